/*
 * Downloads an advert image for a FreeBizModule into a hidden folder on external storage, or into
 * an app-private "ad" folder when that folder cannot be made, and saves the result as JSON in
 * shared preferences. download picks the file name, keeps an existing file whose MD5 matches the
 * expected one, and otherwise starts a download handled by a DownloadCallback. Each started
 * request id stays in downRequestMap until the callback removes it on finish or error, or until
 * cancleDownload cancels everything. On finish the callback stores a one-entry advert list under a
 * preference key chosen by resource code.
 */
package com.chinamobile.cmccwifi.business;

import android.content.Context;
import android.os.Environment;

import com.zentezo.platform.android.http.HttpDownloadHandler;
import com.zentezo.platform.http.IAspHttpCallbackEx;
import com.chinamobile.cmccwifi.datamodule.ScoreActivitesAdvert;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.manager.FreeBizModule;
import com.chinamobile.cmccwifi.utils.JsonUtil;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.SharedPreferencesUtils;
import com.chinamobile.cmccwifi.utils.Utils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CheckInADDownloadHelper {
	private static final String TAG = CheckInADDownloadHelper.class
			.getSimpleName();
	/**
	 * Created on the first getInstance call and reused after that; the public constructor can
	 * still make separate instances.
	 */
	private static CheckInADDownloadHelper instance = null;
	private static final String FREEBIZ_DOWNLOAD_PATH = Environment
			.getExternalStorageDirectory().getPath() + "/.cmccwifi/CheckInad";
	/**
	 * Maps each running request id to the handler that started it, so that a cancel-all can call
	 * cancel(id) on the right handler.
	 */
	private Map<Integer, HttpDownloadHandler> downRequestMap = new Hashtable<Integer, HttpDownloadHandler>();

	/**
	 * One handler serves every download of this instance, so every value in downRequestMap is this
	 * same object.
	 */
	private HttpDownloadHandler down;

	public CheckInADDownloadHelper() {
		down = new HttpDownloadHandler();
	}

	public static CheckInADDownloadHelper getInstance() {
		if (instance != null)
			return instance;

		instance = new CheckInADDownloadHelper();
		return instance;
	}

	class DownloadCallback implements IAspHttpCallbackEx {

		private FreeBizModule freeBizModule;
		private Context mContext;
		private boolean isVideoType = false;
		private CMCCManager cmccManager;

		DownloadCallback(CMCCManager cmccManager,
				FreeBizModule freeBizModule, Context conText,
				boolean isVideoType) {
			this.freeBizModule = freeBizModule;
			this.mContext = conText;
			this.isVideoType = isVideoType;
			this.cmccManager = cmccManager;
		}

		@Override
		public void handleRequestComplete(int requestId, int status,
				Hashtable headers, InputStream input, int length) {

		}

		@Override
		public void handleRequestError(int requestId, int errcode) {
			RunLogCat.i(TAG, "handleRequestError " + requestId + " " + errcode);
			// Dropping the failed id keeps downRequestMap limited to requests that are still
			// running.
			cancleAllDownloadOrRemoveDownloadById(requestId);
			Utils.writeLog("图片下载失败！");
			notifyDownloadResult(mContext, "图片下载失败！requestId=" + requestId);

		}

		@Override
		public void handleDownloadFileFinish(int requestId, String filePath) {
			RunLogCat.i(TAG, "handleDownloadFileFinish " + requestId + " "
					+ filePath);
			Utils.writeLog("下载完成  " + requestId + " " + filePath);
			freeBizModule.setImgFilePath(filePath);
			List<ScoreActivitesAdvert> list = new ArrayList<ScoreActivitesAdvert>();
			ScoreActivitesAdvert saa = new ScoreActivitesAdvert();
			// The advert's image URL is set to the local file path just written, not to the remote
			// URL.
			saa.setImgUrl(freeBizModule.getImgFilePath());
			saa.setImgDesc(freeBizModule.getImgTitle());
			saa.setImgWebUrl(freeBizModule.getImgLink());
			saa.setEndTime(freeBizModule.getEndTime());
			list.add(saa);
			notifyDownloadResult(mContext, "图片下载完成");
			cancleAllDownloadOrRemoveDownloadById(requestId);

			// The thread only sleeps for two seconds and nothing joins it, so the preference write
			// below is not delayed.
			Thread delayMd5 = new Thread() {
				public void run() {
					RunLogCat.i(TAG, "延迟2S");
					try {
						Thread.sleep(2000L);
					} catch (InterruptedException e) {
					}
				}
			};
			delayMd5.start();

			// Only these two resource codes are saved, and any other code finishes without a
			// write; each write replaces the single-entry JSON list stored under that key.
			if (freeBizModule.getResourceCode().equals("CP0230000014")) {
				String jsonString = JsonUtil.EntityToJson(list);
				SharedPreferencesUtils.setValue(mContext,
						"share_prefer_welcome_ad_area", jsonString);
			} else if (freeBizModule.getResourceCode().equals("CP0230000007")) {
				String jsonString = JsonUtil.EntityToJson(list);
				SharedPreferencesUtils.setValue(mContext,
						"share_prefer_checkin_ad_area", jsonString);
			}

		}

		@Override
		public void handleProgressChanged(int requestId, int progess, int total) {

		}

		@Override
		public void handleRequestHeaders(int requestId, int code, Hashtable headers) {

		}

	}

	public void download(Context mContext, CMCCManager cmccManager,
			FreeBizModule freeBizModule) {
		String filePath = FREEBIZ_DOWNLOAD_PATH;
		// The result is either the external folder, the internal fallback folder, or null when
		// neither could be created.
		filePath = ensureDir(filePath, mContext);

		if (filePath != null) {
			String imgFileName;
			// CP0230000014 always uses the same name, welcomead_image.png; any other id, for
			// example "X", gives "X_image.png".
			if (freeBizModule.getResouceid().equals("CP0230000014")) {
				imgFileName = "welcomead_image.png";
			} else {
				imgFileName = freeBizModule.getResouceid() + "_image.png";
			}
			// ensureDir can return getAbsolutePath() without a trailing slash, so a separator is
			// added before the name is appended.
			if (!filePath.endsWith("/")) {
				filePath += "/";
			}
			imgFileName = filePath + imgFileName;

			FreeBizModule.ImageInfo imginfo = freeBizModule.getImgInfo(mContext);

			if (Utils.isFileExist(imgFileName)) {
				String fileMd5 = imginfo.getImageMD5();
				// For CP0230000014 an existing file is always deleted, so it is downloaded again
				// on every call; other ids keep the file only when an expected MD5 is present and
				// matches.
				if (freeBizModule.getResouceid().equals("CP0230000014")) {
					Utils.deleteFile(imgFileName);
				} else if (fileMd5 != null && Utils.md5Check(imgFileName, fileMd5)) {
					RunLogCat.i(TAG, "图片文件已存在，不再重复下载 " + imgFileName
							+ "url=" + imginfo.getImageUrl());

					freeBizModule.setImgFileMD5(fileMd5);
					freeBizModule.setImgFilePath(imgFileName);
				} else
					Utils.deleteFile(imgFileName);

			}

			// This check runs again after any delete above, so a download starts only when no
			// matching file was kept.
			if (!Utils.isFileExist(imgFileName)) {
				// The expected MD5 is recorded on the module before the download starts.
				freeBizModule.setImgFileMD5(imginfo.getImageMD5());
				DownloadCallback downAdCallback = new DownloadCallback(
						cmccManager, freeBizModule, mContext, false);
				int downImageRequestId = down.downloadFile(
						imginfo.getImageUrl(), null, imgFileName,
						downAdCallback);

				RunLogCat.i(TAG, freeBizModule.getResouceid()
						+ " 开始下载图片 downImageRequestId=" + downImageRequestId
						+ "imgurl:" + imginfo.getImageUrl());
				Utils.writeLog(freeBizModule.getResouceid()
						+ " 开始下载图片 downImageRequestId=" + downImageRequestId);
				// The id returned by downloadFile is the key that the callback later passes to
				// remove this entry.
				downRequestMap.put(downImageRequestId, down);

			}

		} else {
			RunLogCat.i(TAG, "目标目录创建不成功，无法下载视频！");
		}

	}

	/**
	 * With -1, cancels and drops every tracked request; with any other id, only drops that entry
	 * without cancelling it, as the callbacks do once a request has ended. It is synchronized so
	 * that callbacks and cancleDownload do not walk the map at the same time.
	 */
	private synchronized void cancleAllDownloadOrRemoveDownloadById(
			int requestid) {
		Iterator<Integer> iterator = downRequestMap.keySet().iterator();
		while (iterator.hasNext()) {
			Integer key = iterator.next();

			if (requestid == -1) {// 取消请求操作
				Object object = downRequestMap.get(key);
				if (object != null) {
					RunLogCat.i(TAG, "取消下载" + key);
					((HttpDownloadHandler) object).cancel(key);
					iterator.remove();
					downRequestMap.remove(key);
				}
			} else {
				// The Integer key is unboxed here, so values are compared, not references.
				if (key == requestid) {
					RunLogCat.i(TAG, "移除下载" + key);
					iterator.remove();
					downRequestMap.remove(key);
				}
			}
		}
	}

	public void cancleDownload() {
		cancleAllDownloadOrRemoveDownloadById(-1);
	}

	/**
	 * Returns filePath if it exists or can be created; otherwise uses an "ad" folder under the
	 * app's internal files directory, creating it if needed, and returns null only when that also
	 * fails.
	 */
	private String ensureDir(String filePath, Context mContext) {
		File file = new File(filePath);
		if (!file.exists()) {
			if (!file.mkdirs()) {
				File folder = mContext.getFilesDir();
				if (folder != null) {
					file = new File(folder, "ad");
					if (file.exists()) {
						return file.getAbsolutePath();
					} else {
						if (file.mkdirs()) {
							return file.getAbsolutePath();
						} else {
							return null;
						}

					}
				} else {
					return null;
				}
			}
		}

		return filePath;
	}

	private void notifyDownloadResult(Context mContext, String notifyText) {
	}

}
