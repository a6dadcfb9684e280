/*
 * Downloads the icon of a recommended app into a folder chosen by network type and keeps the
 * provider row for that app in step with the file on disk. The constructor first asks the provider
 * to delete the stored recommendations for its ssid and flag. download then picks a folder, builds
 * the icon path, compares it with the row already stored, and either keeps the existing file or
 * rewrites the row with an empty local path and starts an HTTP download. DownloadCallback then
 * writes the icon path back into the row when the download finishes.
 */
package com.chinamobile.cmccwifi.business;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Environment;

import com.zentezo.platform.android.http.HttpDownloadHandler;
import com.zentezo.platform.http.IAspHttpCallbackEx;
import com.chinamobile.cmccwifi.datamodule.RecommendAppInfoModule;
import com.chinamobile.cmccwifi.provider.CMCCProviderHelper;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.List;

public class RecommendAppDownloadHelper {
	private static final String TAG = RecommendAppDownloadHelper.class
			.getSimpleName();
	private ContentResolver resolver;
	private Context mContext;
	private String ssid;
	boolean isORGSSID = false;
	/**
	 * Read once when the class loads; it ends with "/", so folder names are appended straight
	 * after it.
	 */
	private final static String APP_DOWNLOAD_PATH = Environment
			.getExternalStorageDirectory().getPath() + "/.cmccwifi/";

	public RecommendAppDownloadHelper(Context mContext, String ssid,
			boolean isORGSSID) {
		this.mContext = mContext;
		this.resolver = mContext.getContentResolver();
		CMCCProviderHelper.deleteRecommendAppInfo(resolver, ssid, isORGSSID);
		this.ssid = ssid;
		this.isORGSSID = isORGSSID;
	}

	public void download(RecommendAppInfoModule recommendAppInfoModule) {
		RecommendAppInfoModule recommendApp;
		String targetPath;
		// Folder choice: with the flag set, orgssid_recommend_app; for ssid "CMCC-FREE",
		// CMCC-FREE_recommend_app; for any other ssid, activitis_recommend_app. ensureDir may hand
		// back an internal-storage folder instead, or null.
		if (isORGSSID) {
			targetPath = ensureDir(APP_DOWNLOAD_PATH
					+ "orgssid_recommend_app");
		} else {
			if (ssid != null && ssid.equals("CMCC-FREE")) {
				targetPath = ensureDir(APP_DOWNLOAD_PATH + ssid
						+ "_recommend_app");
			} else {
				targetPath = ensureDir(APP_DOWNLOAD_PATH
						+ "activitis_recommend_app");
			}
		}
		if (targetPath != null) {
			String iconURL = recommendAppInfoModule.getAppIconUrl();

			String imgName = recommendAppInfoModule.getPackageName() + "_image"
					+ iconURL.substring(iconURL.lastIndexOf("."), iconURL.length());

			String path = targetPath;
			// Neither branch of ensureDir returns a trailing separator, so one is added here.
			if (!path.endsWith("/")) {
				path += "/";
			}

			// 存储图片的路径
			String imgFileName = path + imgName;
			if (!isInsideDir(targetPath, imgFileName)) {
				RunLogCat.i(TAG, "图标文件路径无效，无法下载应用图标！" + imgFileName);
				Utils.writeLog(TAG + "    图标文件路径无效，无法下载应用图标！" + imgFileName);
				return;
			}
			// Looks up by the module's own ssid, which can differ from the helper's ssid field.
			List<RecommendAppInfoModule> oldRecommendAppInfoList = CMCCProviderHelper
					.queryRecommendAppInfoByPackageName(resolver,
							recommendAppInfoModule.getSsid(),
							recommendAppInfoModule.getPackageName(), isORGSSID);
			if (oldRecommendAppInfoList != null
					&& oldRecommendAppInfoList.size() > 0) {

				// With exactly one stored row, there are three cases. If the stored path differs
				// from the new one, the old file is replaced. If it matches and the file exists,
				// the row is updated with no download. If there is no stored path, the final else
				// runs.
				if (oldRecommendAppInfoList.size() == 1) {
					recommendApp = oldRecommendAppInfoList.get(0);

					if (recommendApp.getLocalIconUrl() != null
							&& !recommendApp.getLocalIconUrl()
									.equals(imgFileName)) {
						if (Utils.isFileExist(recommendApp.getLocalIconUrl())) {
							Utils.deleteFile(recommendApp.getLocalIconUrl());
						}

						// The row is inserted with an empty local path, so it points at no file
						// until the download callback fills the path in.
						recommendAppInfoModule.setLocalIconUrl("");
						CMCCProviderHelper.deleteRecommendAppInfo(resolver,
								recommendApp.getSsid(),
								recommendApp.getPackageName(), isORGSSID);
						CMCCProviderHelper.addRecommendAppInfo(resolver,
								recommendAppInfoModule, isORGSSID);
						downloadImg(recommendAppInfoModule, imgFileName);

					} else if (recommendApp.getLocalIconUrl() != null
							&& recommendApp.getLocalIconUrl()
									.equals(imgFileName)) {
						if (Utils.isFileExist(recommendApp.getLocalIconUrl())) {
							// Db是有这个图标并且本地图片存在
							recommendAppInfoModule.setLocalIconUrl(recommendApp
									.getLocalIconUrl());
							CMCCProviderHelper.updateRecommendAppInfo(resolver,
									recommendAppInfoModule,
									recommendAppInfoModule.getSsid(),
									recommendAppInfoModule.getPackageName(),
									isORGSSID);

						} else {
							// Db有这个图标但是本地图片不存在
							// 重新下载
							recommendAppInfoModule.setLocalIconUrl("");

							CMCCProviderHelper.deleteRecommendAppInfo(resolver,
									recommendApp.getSsid(),
									recommendApp.getPackageName(), isORGSSID);
							CMCCProviderHelper.addRecommendAppInfo(resolver,
									recommendAppInfoModule, isORGSSID);
							downloadImg(recommendAppInfoModule, imgFileName);
						}

					} else {

						if (Utils.isFileExist(recommendApp.getLocalIconUrl())) {
							Utils.deleteFile(recommendApp.getLocalIconUrl());
						}
						recommendAppInfoModule.setLocalIconUrl("");
						CMCCProviderHelper.deleteRecommendAppInfo(resolver,
								recommendApp.getSsid(),
								recommendApp.getPackageName(), isORGSSID);
						CMCCProviderHelper.addRecommendAppInfo(resolver,
								recommendAppInfoModule, isORGSSID);
						downloadImg(recommendAppInfoModule, imgFileName);
					}

				} else {
					// With several rows for this package, they are deleted and one fresh row is
					// inserted.
					recommendAppInfoModule.setLocalIconUrl("");
					CMCCProviderHelper.deleteRecommendAppInfo(resolver,
							recommendAppInfoModule.getSsid(),
							recommendAppInfoModule.getPackageName(), isORGSSID);
					CMCCProviderHelper.addRecommendAppInfo(resolver,
							recommendAppInfoModule, isORGSSID);
					downloadImg(recommendAppInfoModule, imgFileName);
				}
			} else {

				// With no stored row, a row is inserted and the icon is fetched.
				recommendAppInfoModule.setLocalIconUrl("");
				CMCCProviderHelper.addRecommendAppInfo(resolver,
						recommendAppInfoModule, isORGSSID);
				downloadImg(recommendAppInfoModule, imgFileName);

			}
		} else {
			// 目标目录出问题，无法下载图标
			RunLogCat.i(TAG, "目标目录创建不成功，无法下载应用图标！");
			Utils.writeLog(TAG + "    目标目录创建不成功，无法下载应用图标！");
		}
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before comparing. Adding the separator stops
	 * a sibling folder from matching: base /x/app does not accept /x/app2/f. An IOException counts
	 * as outside, so the download is skipped.
	 */
	private static boolean isInsideDir(String dir, String fileName) {
		try {
			String base = new File(dir).getCanonicalPath();
			String target = new File(fileName).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Returns the requested path if it exists or can be made. Otherwise it falls back to a
	 * subfolder of the app's internal files directory. Without the flag, that subfolder is named
	 * from ssid, so ssid "Home" gives files/Home_recommend_app and a null ssid gives
	 * null_recommend_app. Returns null when the files directory is null or both attempts fail.
	 */
	private String ensureDir(String filePath) {
		File targetFile = new File(filePath);

		if (targetFile.exists() || targetFile.mkdirs()) {
			// 如果目标目录存在或者正常创建完成，使用该目录
			return filePath;
		}

		File targetDir = mContext.getFilesDir();
		if (targetDir == null) {
			return null;
		}

		if (isORGSSID) {
			targetFile = new File(targetDir, "orgssid_recommend_app");
		} else {
			targetFile = new File(targetDir, ssid + "_recommend_app");
		}
		if (targetFile.exists() || targetFile.mkdirs()) {
			// 如果目标目录存在或者正常创建完成，使用该目录
			return targetFile.getAbsolutePath();
		}

		return null;
	}

	/**
	 * Any old file is removed first, so the download writes a fresh copy. The second check skips
	 * the download if the delete did not take effect.
	 */
	private void downloadImg(RecommendAppInfoModule appModule, String imgName) {

		if (Utils.isFileExist(imgName)) {
			Utils.deleteFile(imgName);
		}
		if (!Utils.isFileExist(imgName)) {
			// 下载图片
			RunLogCat.i(TAG, "图片下载中..." + imgName);
			Utils.writeLog(TAG + "    图片下载中..." + imgName);
			HttpDownloadHandler down = new HttpDownloadHandler();
			down.downloadFile(appModule.getAppIconUrl(), null, imgName,
					new DownloadCallback(appModule, imgName));

		}

	}

	/**
	 * An inner class, so it reads the outer resolver, ssid and isORGSSID of the helper that
	 * started the download.
	 */
	class DownloadCallback implements IAspHttpCallbackEx {

		private String imgFileName;
		private RecommendAppInfoModule recommendAppInfoModule;

		DownloadCallback(RecommendAppInfoModule recommendAppInfoModule,
				String imgFileName) {
			this.imgFileName = imgFileName;
			this.recommendAppInfoModule = recommendAppInfoModule;
		}

		@Override
		public synchronized void handleDownloadFileFinish(final int requestId,
				final String filePath) {

			RunLogCat.i(TAG, "handleDownloadFileFinish " + requestId + " "
					+ filePath + "  " + isORGSSID);
			Utils.writeLog(TAG + "    handleDownloadFileFinish " + requestId
					+ " " + filePath + "  " + isORGSSID);
			// Stores the path computed in download, not the filePath reported here. The row update
			// is keyed by the helper's ssid field.
			recommendAppInfoModule.setLocalIconUrl(imgFileName);
			Utils.writeLog("更新推荐" + recommendAppInfoModule.getAppName()
					+ " 描述" + recommendAppInfoModule.getAppSummary());
			CMCCProviderHelper.updateRecommendAppInfo(resolver,
					recommendAppInfoModule, ssid,
					recommendAppInfoModule.getPackageName(), isORGSSID);
		}

		@Override
		public void handleRequestComplete(final int requestId,
				final int statusCode, final Hashtable Headers,
				final InputStream input, final int contentLength) {
			Utils.writeLog(TAG + "    handleRequestComplete " + requestId + " "
					+ statusCode + " " + Headers + " " + input + " "
					+ contentLength);
		}

		@Override
		public synchronized void handleRequestError(int requestId, int code) {
			RunLogCat.i(TAG, "handleRequestError " + requestId + " " + code);
			Utils.writeLog(TAG + "    handleRequestError " + requestId + " "
					+ code);
		}

		/**
		 * Progress is ignored.
		 */
		@Override
		public void handleProgressChanged(int requestId, int downloadedSize,
				int totalSize) {

		}

		@Override
		public void handleRequestHeaders(int requestId, int statusCode,
				final Hashtable Headers) {
			Utils.writeLog(TAG + "    handleRequestHeaders " + requestId + " "
					+ statusCode + " " + Headers);
		}
	}
}
