/*
 * Chooses the ad to show for an SSID from the ads stored through CMCCProviderHelper, and removes
 * stored ads that can no longer be shown. queryAvailableAd scans every stored ad. Ads outside
 * their time window, or missing a required file, go through removeInvalidAd, which deletes their
 * files from disk. The first usable ad in query order is returned, but the scan goes on so that
 * later invalid ads are still removed.
 */
package com.chinamobile.cmccwifi.business;

import android.content.ContentResolver;
import android.content.Context;

import com.chinamobile.cmccwifi.manager.FreeBizModule;
import com.chinamobile.cmccwifi.provider.CMCCProviderHelper;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.LogUtil2;

import java.util.List;

public class FreeAdSelector {

    private final static String logTag = "t";
    private static FreeAdSelector instance = null;

    /**
     * Returns the shared instance, creating it on first use; the private constructor stops other
     * classes from making their own.
     */
    public static FreeAdSelector getInstance() {
        if (instance == null) {
            instance = new FreeAdSelector();
        }
        return instance;
    }

    private FreeAdSelector() {
    }

    /**
     * Returns null when the query gives nothing or every ad is invalid. A video ad needs a video
     * path and an image path, each non-empty and present on disk; an image ad needs only the
     * image. Start and end times are read with the pattern yyyy-MM-dd HH:mm:ss.
     */
    public FreeBizModule queryAvailableAd(ContentResolver resolver, Context context,
            String freeSsid) {

        LogUtil2.logInfo(logTag, "查询广告信息 from db" + freeSsid);
        CmccWifiUtils.logMessage("查询广告信息 from db" + freeSsid);
        List<FreeBizModule> ads = CMCCProviderHelper.queryVideoAd(resolver, freeSsid);
        FreeBizModule module = null;
        if (ads != null && ads.size() > 0) {
            LogUtil2.logInfo(logTag, "查询到广告信息 " + ads.size() + "条");
            CmccWifiUtils.logMessage("查询到广告信息 " + ads.size() + "条");

            for (FreeBizModule item : ads) {

                if (CmccWifiUtils.isOutsideTimeRange(item.getStartTime(), item.getEndTime(),
                        "yyyy-MM-dd HH:mm:ss")) {
                    removeInvalidAd(resolver, item);
                    continue;
                }

                if (item.isVideoAd()) {
                    if (item.getVideoFilePath() != null && item.getVideoFilePath().length() > 0
                            && item.getImgFilePath() != null && item.getImgFilePath().length() > 0
                            && (CmccWifiUtils.isFilePresent(item.getVideoFilePath())
                            && CmccWifiUtils.isFilePresent(item.getImgFilePath()))) {
                        LogUtil2.logInfo(logTag, "找到可用视频广告：" + item.getVideoFilePath());
                        CmccWifiUtils.logMessage("找到可用视频广告：" + item.getVideoFilePath());
                        // Only the first valid ad is kept; later valid ads stay stored and are not
                        // touched.
                        if (module == null) {
                            module = item;
                        }

                    } else {
                        removeInvalidAd(resolver, item);
                    }

                } else {
                    if (item.getImgFilePath() != null && item.getImgFilePath().length() > 0
                            && CmccWifiUtils.isFilePresent(item.getImgFilePath())) {
                        LogUtil2.logInfo(logTag, "找到可用图片广告：" + item.getImgFilePath());
                        CmccWifiUtils.logMessage("找到可用图片广告：" + item.getImgFilePath());
                        if (module == null) {
                            module = item;
                        }

                    } else {
                        removeInvalidAd(resolver, item);
                    }

                }
            }

        }
        return module;
    }

    /**
     * Calls CMCCProviderHelper.deleteVideoAd, which is given nothing that names this item, then
     * deletes each of the item's files whose path is non-empty.
     */
    private void removeInvalidAd(ContentResolver resolver, FreeBizModule item) {
        CMCCProviderHelper.deleteVideoAd();
        if (item.getVideoFilePath() != null && item.getVideoFilePath().length() > 0) {
            CmccWifiUtils.deleteFileIfExists(item.getVideoFilePath());
        }
        if (item.getImgFilePath() != null
                && item.getImgFilePath().length() > 0) {
            CmccWifiUtils.deleteFileIfExists(item.getImgFilePath());
        }
    }

}
