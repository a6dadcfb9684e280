/*
 * Builds the list of rotating banner ads for the discovery page from a BannerAdBean, either
 * synchronously from a cached bean or asynchronously after a network request. requestBannerAds
 * packs the device and network fields of a RequestHeaderModule into a parameter map and enqueues
 * the query. The result is handed to notifyBannerAds, which reports through AdCallback. Both the
 * cached and the network path end in buildAdList. That method drops entries outside their time
 * window or carrying another resource code, and turns each remaining entry's attribute list into a
 * ScoreActivitesAdvert.
 */
package com.chinamobile.cmccwifi.business;

import android.app.Activity;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.api.ApiClient;
import com.chinamobile.cmccwifi.api.ApiService;
import com.chinamobile.cmccwifi.bean.BannerAdBean;
import com.chinamobile.cmccwifi.datamodule.AdAttributeModule;
import com.chinamobile.cmccwifi.datamodule.PushMarketingBizInfo;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderModule;
import com.chinamobile.cmccwifi.datamodule.ScoreActivitesAdvert;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.manager.FreeBizModule;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.WifiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BannerAdHelper {

    // 轮播图广告模块资源编码
    private static final String RESOURCE_CODE = "CP0230000006";
    /**
     * Used in two ways: getBannerAds looks up a cached BannerAdBean under this string, and
     * requestBannerAds derives the cache key it sends with the query from it, so the two paths
     * share one key source.
     */
    private static final String ACTION_ACQ_BANWER = "https://portal.example:7443/discoveryPageConfig/adRotationChart/getAdRotationChart";

    /**
     * onSuccess can receive null as well as a list, meaning no bean, no resource list, or no entry
     * that passed the filters; onError only carries the message from the network layer.
     */
    public interface AdCallback {

        void onSuccess(List<ScoreActivitesAdvert> ads);

        void onError(String message);

    }

    /**
     * 获取广告列表
     */
    public List<ScoreActivitesAdvert> getBannerAds(Activity activity) {
        // Needs no network: returns whatever buildAdList makes of the cached bean, or null when
        // nothing is cached under the URL or no cached entry matches.
        BannerAdBean adBean = CMCCApplication.instance.getConfigHelper()
                .getCachedBean(ACTION_ACQ_BANWER, BannerAdBean.class);
        if (adBean != null) {
            return buildAdList(adBean, activity);
        }
        return null;
    }

    /**
     * 请求轮播图广告信息
     */
    public void requestBannerAds(final Activity activity, final CMCCManager cmccManager, final AdCallback callback) {
        // The header is built from the roaming flag, the manager's preferences and the currently
        // connected SSID; its getters supply most of the request parameters below.
        RequestHeaderModule headerModule = RequestHeaderModule.initRequestHeader(activity,
                cmccManager.getCmccState().isRoaming(), cmccManager.getMperferce(), WifiUtils.getConnectedSsid(activity),
                false, "");
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("sequence", headerModule.getSequence());
        map.put("version", headerModule.getVersion());
        map.put("timestamp", headerModule.getTimestamp());
        map.put("terminalType", headerModule.getTerminalType());
        map.put("iccid", headerModule.getIccid());
        map.put("imsi", headerModule.getImsi());
        map.put("imei", headerModule.getImei());
        map.put("ua", headerModule.getUa());
        map.put("screen", headerModule.getScreen());
        map.put("osPlatform", headerModule.getOsPlatform());
        map.put("osVersion", headerModule.getOsVersion());
        map.put("appVersion", headerModule.getAppVersion());
        map.put("appName", headerModule.getAppName());
        map.put("wlanSsid", headerModule.getWlanSsid());
        map.put("apMac", headerModule.getWlanMacAddress());
        map.put("mac", headerModule.getMac());
        map.put("provinceId", headerModule.getProvinceId());
        map.put("wlanRssi", headerModule.getWlanRssi());
        map.put("lac", headerModule.getLac());
        map.put("channelCode", headerModule.getChannelCode());
        map.put("ak", headerModule.getAk());
        map.put("mobileNo", headerModule.getMobileNo());
        // These two values are fixed for every request; resourceCode is the same constant that
        // buildAdList later requires, so only entries with that code can reach the callback.
        map.put("status", "0");
        map.put("resourceCode", RESOURCE_CODE);
        // The key is resolved from the URL and the bean class and passed alongside the parameters,
        // tying the response to the same key getBannerAds reads.
        String cacheKey = ApiClient.resolveCacheKey(ACTION_ACQ_BANWER, BannerAdBean.class);
        ApiClient.getInstance().createService(ApiService.class).queryBannerAds(cacheKey, map)
                .enqueue(new ApiClient.BannerAdCallback<BannerAdBean>() {

                    @Override
                    protected void onSuccess(BannerAdBean result) {
                        // A successful response is filtered and reported through notifyBannerAds;
                        // on error the message is forwarded only when a callback was given.
                        notifyBannerAds(result, activity, callback);
                    }

                    @Override
                    protected void onError(String msg) {
                        if (callback != null) {
                            callback.onError(msg);
                        }
                    }

                });
    }

    /**
     * With a null callback the result is discarded; otherwise onSuccess is called exactly once,
     * with null when the bean or its resource list is missing, and this method never calls
     * onError.
     */
    private void notifyBannerAds(BannerAdBean adBean, Activity activity, AdCallback callback) {
        if (callback == null) {
            return;
        }
        if (adBean == null || adBean.getOccupiedResourceList() == null) {
            callback.onSuccess(null);
            return;
        }
        LogUtil2.logInfo("BannerAdHelper", "成功获取视频广告消息");
        CmccWifiUtils.logMessage("成功获取视频广告消息");
        List<ScoreActivitesAdvert> data = buildAdList(adBean, activity);
        // buildAdList returns null rather than an empty list when no entry survives, so
        // onSuccess(null) here also stands for an empty result.
        if (data != null) {
            callback.onSuccess(data);
        } else {
            callback.onSuccess(null);
        }
    }

    /**
     * Walks the resource list in order and keeps an entry only if it is inside its start–end time
     * and its resource code equals RESOURCE_CODE. For example, with three entries where one has
     * expired, one has another code and one matches, the result holds one advert; with no match it
     * returns null.
     */
    private List<ScoreActivitesAdvert> buildAdList(BannerAdBean adBean, Activity activity) {
        List<ScoreActivitesAdvert> datas = null;
        if (adBean == null || adBean.getOccupiedResourceList() == null) {
            return null;
        }
        List<PushMarketingBizInfo> occupiedResourceList = adBean
                .getOccupiedResourceList();
        // Output order follows the server's list order, since entries are appended as they are
        // visited.
        for (int i = 0; i < occupiedResourceList.size(); i++) {
            PushMarketingBizInfo pushMarketingBizInfo = occupiedResourceList
                    .get(i);
            // 判断是否过期
            boolean isDue = CmccWifiUtils.isOutsideTimeRange(
                    pushMarketingBizInfo.getStartTime(),
                    pushMarketingBizInfo.getEndTime(), "yyyy-MM-dd HH:mm:ss");
            // Entries outside their start–end window are skipped before the resource code is
            // checked. The pattern uses HH (24-hour clock), so times are read accordingly.
            if (isDue) {
                LogUtil2.logInfo("BannerAdHelper", "资源已过期，ResourceId="
                        + pushMarketingBizInfo.getResouceid() + " "
                        + pushMarketingBizInfo.getStartTime() + " - "
                        + pushMarketingBizInfo.getEndTime());
                CmccWifiUtils
                        .logMessage("BannerAdHelper    资源已过期，ResourceId="
                                + pushMarketingBizInfo.getResouceid() + " "
                                + pushMarketingBizInfo.getStartTime() + " - "
                                + pushMarketingBizInfo.getEndTime());
                // Expired entries are only logged; they never reach the attribute parsing below.
                continue;
            }
            String ResourceCode = pushMarketingBizInfo.getResourceCode();
            // Entries with any other resource code, including a null code, are skipped without
            // logging.
            if (RESOURCE_CODE.equals(ResourceCode)) {
                LogUtil2.logInfo("BannerAdHelper", "图片消息");
                // Per-density image URLs go into this module, while description, link, activity
                // code and the three imp ids go straight onto the advert.
                FreeBizModule module = new FreeBizModule();
                ScoreActivitesAdvert info = new ScoreActivitesAdvert();
                info.setActivityCode(pushMarketingBizInfo.getActivityCode());
                List<AdAttributeModule> adAttributeList = pushMarketingBizInfo
                        .getAdAttributeList();
                // Each attribute is matched by its code; unknown codes are ignored, and if a code
                // appears twice the later value overwrites the earlier one.
                for (int j = 0; j < adAttributeList.size(); j++) {
                    AdAttributeModule adAttributeModule = adAttributeList
                            .get(j);
                    if ("CPC0035".equals(adAttributeModule
                            .getAttributeCode())) {// 图片描述
                        info.setImgDesc(adAttributeModule.getValue());
                    } else if ("CPC0012".equals(adAttributeModule
                            .getAttributeCode())) {// 图片跳转链接
                        info.setImgWebUrl(adAttributeModule.getValue());
                    } else if ("CPC0045".equals(adAttributeModule
                            .getAttributeCode())) {// ldpi_URL图片路径，低分辨率
                        module.setImgURL_ldpi(adAttributeModule.getValue());
                    } else if ("CPC0046".equals(adAttributeModule
                            .getAttributeCode())) {// mdpi_URL图片路径，中等分辨率
                        module.setImgURL_mdpi(adAttributeModule.getValue());
                    } else if ("CPC0047".equals(adAttributeModule
                            .getAttributeCode())) {// hdpi_URL图片路径，高分辨率
                        module.setImgURL_hdpi(adAttributeModule.getValue());
                    } else if ("CPC0048".equals(adAttributeModule
                            .getAttributeCode())) {// xhdpi_URL图片路径，超高分辨率
                        module.setImgURL_xhdpi(adAttributeModule.getValue());
                    } else if ("CPC9901".equals(adAttributeModule
                            .getAttributeCode())) {// imptabId
                        info.setImptabId(adAttributeModule.getValue());
                    } else if ("CPC9902".equals(adAttributeModule
                            .getAttributeCode())) {// impmedId
                        info.setImpmedId(adAttributeModule.getValue());
                    } else if ("CPC9903".equals(adAttributeModule
                            .getAttributeCode())) {// impbuyerId
                        info.setImpbuyerId(adAttributeModule.getValue());
                    }
                }
                // The image URL is chosen only after all attributes are read, so the order of the
                // density attributes in the list does not matter; the activity is passed to the
                // module's getImgURL.
                info.setImgUrl(module.getImgURL(activity));
                // The list is created lazily on the first match, which is why a result with no
                // matches is null instead of empty.
                if (datas == null) {
                    datas = new ArrayList<ScoreActivitesAdvert>();
                }
                datas.add(info);
            }
        }
        return datas;
    }

}
