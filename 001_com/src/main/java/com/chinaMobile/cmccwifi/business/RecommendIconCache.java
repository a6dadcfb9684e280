/*
 * Keeps a local copy of each recommended app's icon on disk and keeps the recommend-app provider
 * rows in step with those files. The constructor clears the provider rows for the given ssid and
 * mode. refreshRecommendIcon then picks a directory and compares the stored row for the app with
 * the expected local path. It either reuses a present file, or replaces the row and starts a
 * download. IconDownloadCallback writes the local path into the row once a download finishes. The
 * ssid and orgSsidMode fields are shared by the directory choice, the provider calls and the
 * callback.
 */
package com.chinamobile.cmccwifi.business;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Environment;

import com.zentezo.platform.android.http.HttpDownloadHandler;
import com.zentezo.platform.http.IAspHttpCallbackEx;
import com.chinamobile.cmccwifi.datamodule.RecommendAppInfoModule;
import com.chinamobile.cmccwifi.provider.CMCCProviderHelper;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.LogUtil2;

import java.io.File;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.List;

public class RecommendIconCache {
    /**
     * A hidden folder on external storage; each mode's subdirectory name is appended to it.
     */
    private static final String cacheDir = Environment
            .getExternalStorageDirectory().getPath() + "/.cmccwifi/";
    private final static String tag = "av";

    private ContentResolver resolver;
    private Context context;
    private String ssid;
    boolean orgSsidMode = false;

    public RecommendIconCache(Context ctx, String newSsid, boolean isOrg) {
	context = ctx;
	resolver = ctx.getContentResolver();
	// Rows are deleted before the fields are set, so each new instance starts with no stored rows
	// for its ssid and mode.
	CMCCProviderHelper.deleteRecommendAppInfo(resolver, newSsid, isOrg);
	ssid = newSsid;
	orgSsidMode = isOrg;
    }

    public void refreshRecommendIcon(RecommendAppInfoModule recommendApp) {
	String targetDir = null;
	// Org mode uses "orgssid_recommend_app". An ssid of "CMCC-FREE" gives
	// "CMCC-FREE_recommend_app". Any other ssid, including null, gives "activitis_recommend_app".
	if (orgSsidMode) {
	    targetDir = cacheDir + "orgssid_recommend_app";
	    targetDir = ensureDir(targetDir);
	} else {
	    if (ssid != null && ssid.equals("CMCC-FREE")) {
		targetDir = cacheDir + ssid + "_recommend_app";
		targetDir = ensureDir(targetDir);
	    } else {
		targetDir = cacheDir + "activitis_recommend_app";
		targetDir = ensureDir(targetDir);
	    }
	}

	// A null directory means neither external nor internal storage could be used; then nothing is
	// stored or downloaded, and only a log line is written.
	if (targetDir != null) {
	    String imgFileUrl = recommendApp.getAppIconUrl();
	    // Example: package "com.a.b" with an icon URL ending "icon.png" gives "com.a.b_image.png".
	    // The URL must contain a dot, or substring(-1) throws.
	    String tempImg = recommendApp.getPackageName()
		    + "_image"
		    + imgFileUrl.substring(imgFileUrl.lastIndexOf("."),
			    imgFileUrl.length());
	    String targetImgLocalPath = targetDir;
	    // Paths built from cacheDir and those from getFilesDir both lack a trailing slash, so one
	    // is added here.
	    if (!targetImgLocalPath.endsWith("/")) {
		targetImgLocalPath += "/";
	    }
	    targetImgLocalPath = targetImgLocalPath + tempImg;
	    List<RecommendAppInfoModule> queryList = CMCCProviderHelper
		    .queryRecommendAppInfoByPackageName(resolver,
			    recommendApp.getSsid(),
			    recommendApp.getPackageName(), orgSsidMode);
	    // With one row whose path matches and whose file exists, the row is updated and reused.
	    // With one row whose path matches but whose file is missing, the row is replaced and the
	    // icon downloaded. With one row pointing elsewhere, the old file is deleted, the row
	    // replaced and the icon downloaded. With several rows or none, the row is written fresh
	    // and the icon downloaded.
	    if (queryList != null && queryList.size() > 0) {
		if (queryList.size() == 1) {
		    RecommendAppInfoModule module = queryList.get(0);
		    if (module.getLocalIconUrl() != null
			    && module.getLocalIconUrl().equals(
				    targetImgLocalPath)) {
			if (CmccWifiUtils
				.isFilePresent(module.getLocalIconUrl())) {		    
				recommendApp.setLocalIconUrl(module
					.getLocalIconUrl());
				CMCCProviderHelper.updateRecommendAppInfo(
					resolver, recommendApp,
					recommendApp.getSsid(),
					recommendApp.getPackageName(),
					orgSsidMode);
			} else {
			    // The local path is cleared before the row is re-added, so the row holds no icon
			    // path until the download callback sets one.
			    recommendApp.setLocalIconUrl("");
			    CMCCProviderHelper
				    .deleteRecommendAppInfo(resolver,
					    module.getSsid(),
					    module.getPackageName(),
					    orgSsidMode);
			    CMCCProviderHelper
				    .addRecommendAppInfo(resolver, recommendApp,
					    orgSsidMode);

			    downloadIcon(recommendApp, targetImgLocalPath);
			}

		    } else {
			// The file at the old path is removed before the row is replaced, so the row no longer
			// refers to it.
			if(CmccWifiUtils.isFilePresent(module.getLocalIconUrl())){
			    CmccWifiUtils.deleteFileIfExists(module.getLocalIconUrl());
			}
			recommendApp.setLocalIconUrl("");
			CMCCProviderHelper.deleteRecommendAppInfo(
				resolver, module.getSsid(),
				module.getPackageName(), orgSsidMode);
			CMCCProviderHelper.addRecommendAppInfo(resolver, recommendApp,
				orgSsidMode);
			downloadIcon(recommendApp, targetImgLocalPath);
		    }

		} else {
		    recommendApp.setLocalIconUrl("");
		    CMCCProviderHelper.deleteRecommendAppInfo(resolver,
			    recommendApp.getSsid(),
			    recommendApp.getPackageName(), orgSsidMode);
		    CMCCProviderHelper.addRecommendAppInfo(resolver, recommendApp,
			    orgSsidMode);
		    downloadIcon(recommendApp, targetImgLocalPath);
		}

	    } else {
		recommendApp.setLocalIconUrl("");
		CMCCProviderHelper.addRecommendAppInfo(resolver, recommendApp,
			orgSsidMode);
		downloadIcon(recommendApp, targetImgLocalPath);
	    }

	} else {
	    LogUtil2.logInfo(tag, "目标目录创建不成功，无法下载应用图标！");
	    CmccWifiUtils.logMessage(tag
		    + "    " + "目标目录创建不成功，无法下载应用图标！");
	}

    }

    /**
     * Returns the path unchanged if the directory exists or mkdirs succeeds. Otherwise it falls
     * back to a mode-named folder under the app's files directory, or returns null if that cannot
     * be made either. In non-org mode the fallback name is built from ssid even when the external
     * name was "activitis_recommend_app".
     */
    private String ensureDir(String path) {
	File f = new File(path);
	if (!f.exists()) {
	    boolean maked = f.mkdirs();
	    if (!maked) {
		// fall back to the app's internal files directory
		File fileDir = context.getFilesDir();
		if (fileDir != null) {
		    if (orgSsidMode) {
			f = new File(fileDir, "orgssid_recommend_app");
		    } else {
			f = new File(fileDir, ssid + "_recommend_app");
		    }
		    if (f.exists()) {
			path = f.getAbsolutePath();
		    } else {
			boolean mkResult = f.mkdirs();
			if (mkResult) {
			    path = f.getAbsolutePath();
			}else{
                return null;
            }
		    }
		} else {
		    return null;
		}
	    }
	}
	return path;
    }

    private void downloadIcon(RecommendAppInfoModule recommendApp,
	    String targetImgLocalPath) {
	// An existing file at the target is deleted first. The check below is then true unless the
	// deletion failed, in which case no download starts.
	if ((CmccWifiUtils
		.isFilePresent(targetImgLocalPath))) {
	    CmccWifiUtils.deleteFileIfExists(targetImgLocalPath);
	}
	if (!CmccWifiUtils.isFilePresent(targetImgLocalPath)) {

	    LogUtil2.logInfo(tag, "图片下载中..." + targetImgLocalPath);
	    CmccWifiUtils.logMessage(tag + "    " + "图片下载中..."
		    + targetImgLocalPath);

	    HttpDownloadHandler handler = new HttpDownloadHandler();
	    IconDownloadCallback downloadcb = new IconDownloadCallback(
		    recommendApp, targetImgLocalPath);
	    // The download runs through HttpDownloadHandler; its outcome reaches the callback rather
	    // than this method.
	    handler.downloadFile(recommendApp.getAppIconUrl(), null,
		    targetImgLocalPath, downloadcb);
	}
    }

    class IconDownloadCallback implements IAspHttpCallbackEx {
	private String localPath;
	private RecommendAppInfoModule module;

	IconDownloadCallback(RecommendAppInfoModule recommendModule,
		String targetImgLocalPath) {
	    localPath = targetImgLocalPath;
	    module = recommendModule;
	}

	/**
	 * Only logs; the provider row is updated in handleDownloadFileFinish.
	 */
	@Override
	public void handleRequestComplete(int requestId, int httpStatusCode,
		Hashtable responseHeaders, InputStream inputStream,
		int contentLength) {
	    CmccWifiUtils.logMessage(tag
		    + "    " + "handleRequestComplete " + requestId + " "
		    + httpStatusCode + " " + responseHeaders + " "
		    + inputStream + " " + contentLength);
	}

	@Override
	public synchronized void handleRequestError(int requestId, int errorCode) {
	    LogUtil2.logInfo(tag, "handleRequestError " + requestId + " " + errorCode);
	    CmccWifiUtils.logMessage(tag
		    + "    " + "handleRequestError " + requestId + " " + errorCode);
	}

	@Override
	public void handleProgressChanged(int requestId, int downloadedSize, int totalSize) {

	}

	@Override
	public synchronized void handleDownloadFileFinish(int requestId, String filePath) {
	    LogUtil2.logInfo(tag, "handleDownloadFileFinish " + requestId + " "
		    + filePath + "  " + orgSsidMode);
	    CmccWifiUtils.logMessage(tag
		    + "    " + "handleDownloadFileFinish " + requestId + " "
		    + filePath + "  " + orgSsidMode);
	    // Stores the expected path computed before the download, not the filePath argument. The
	    // row is keyed by this cache's ssid rather than the module's own ssid.
	    module.setLocalIconUrl(localPath);
	    CmccWifiUtils.logMessage("更新推荐"
		    + module.getAppName() + " 描述"+module.getAppSummary());
	    CMCCProviderHelper.updateRecommendAppInfo(resolver, module, ssid,
		    module.getPackageName(), orgSsidMode);
	}

    }
}
