/*
 * Fetches an ad's image and, for video ads, its video into a storage folder, reuses files already
 * on disk whose MD5 matches, and records finished ads through CMCCProviderHelper. download names
 * each file by resource id, deletes the old record and starts each missing file on one shared
 * HttpDownloadHandler, keeping the request id in downRequestMap. Each DownloadCallback posts a
 * notification, drops its id from the map and, on success, waits 2 seconds before dbOperaterWrite
 * checks MD5s and writes the record. A video ad is written only once both its image and video
 * paths are set on the shared FreeBizModule. dbOperaterWrite and the map cleanup are synchronized
 * because the delay threads call them as well as the caller.
 */
package com.chinamobile.cmccwifi.business;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;

import com.zentezo.platform.android.http.HttpDownloadHandler;
import com.zentezo.platform.http.IAspHttpCallbackEx;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.manager.FreeBizModule;
import com.chinamobile.cmccwifi.provider.CMCCProviderHelper;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.Utils;

import java.io.File;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class FreeBizDownloadHelper {
	private static final String TAG = FreeBizDownloadHelper.class
			.getSimpleName();

	/**
	 * Preferred folder on external storage; ensureDir falls back to an "ad" folder under the app's
	 * files directory when this one can't be used.
	 */
	private static final String FREEBIZ_DOWNLOAD_PATH = Environment
			.getExternalStorageDirectory().getPath() + "/.cmccwifi/ad";
	private static FreeBizDownloadHelper instance;
	/**
	 * Maps each request id returned by downloadFile to the handler that started it; entries leave
	 * through the callbacks or through cancleDownload.
	 */
	private Map<Integer, HttpDownloadHandler> downRequestMap = new Hashtable<Integer, HttpDownloadHandler>();
	/**
	 * One handler starts every download, so every value in downRequestMap is this same object.
	 */
	private HttpDownloadHandler down = new HttpDownloadHandler();

	/**
	 * Creates the single instance on first call and returns it afterwards.
	 */
	public static FreeBizDownloadHelper getInstance() {

		if (instance != null) {
			return instance;
		} else {
			instance = new FreeBizDownloadHelper();
			return instance;
		}

	}

	public void download(Context mContext, CMCCManager cmccManager,
			FreeBizModule freeBizModule) {

		if (freeBizModule.isVideoAd()) {
			RunLogCat.i(TAG, "adType: 视频广告 ");
		} else {
			RunLogCat.i(TAG, "adType: 图片广告 ");
		}
		// For a video ad a missing or empty type becomes "mp4", so resource id 42 gives
		// "42_video.mp4"; image files always end in "_image.png".
		String videoFileType = freeBizModule.getVideoFileType();
		if (freeBizModule.isVideoAd()
				&& (videoFileType == null || videoFileType.length() == 0)) {
			videoFileType = "mp4";
		}
		// May be the external folder, the fallback folder or null.
		String filePath = ensureDir(FREEBIZ_DOWNLOAD_PATH, mContext);

		if (filePath != null) {
			String videoFileName = freeBizModule.getResouceid() + "_video."
					+ videoFileType;
			String imgFileName = freeBizModule.getResouceid() + "_image.png";
			// The fallback comes from getAbsolutePath without a trailing slash, so one is added
			// before the file names are joined.
			if (!filePath.endsWith("/")) {
				filePath = filePath + "/";
			}
			videoFileName = filePath + videoFileName;
			imgFileName = filePath + imgFileName;

			// 判断文件是否已存在并且MD5校验成功。

			FreeBizModule.ImageInfo imgInfo = freeBizModule.getImgInfo(mContext);
			// Reuse check runs when the image or the video is already on disk. A file whose MD5 is
			// null or does not match is deleted here, so the download step below fetches it again.
			if (Utils.isFileExist(imgFileName)
					|| (freeBizModule.isVideoAd() && Utils
							.isFileExist(videoFileName))) {

				// A matching video only has its path set here; dbOperaterWrite still skips the
				// save until the image path is set too, which the image branch below may do.
				if (freeBizModule.isVideoAd()) {
					String videoMD5 = freeBizModule.getVideoFileMD5();
					if (videoMD5 != null
							&& Utils.md5Check(videoFileName, videoMD5)) {
						RunLogCat.i(TAG, "视频文件已存在，不再重复下载 " + videoFileName
								+ "url=" + freeBizModule.getVidoURL());
						// 文件已存在且校验成功
						freeBizModule.setVideoFilePath(videoFileName);
						dbOperaterWrite(mContext, cmccManager, freeBizModule,
								null);
					} else {
						Utils.deleteFile(videoFileName);
					}

				}

				// A null MD5 counts as a failed check here, so the image is deleted and downloaded
				// again.
				String imgMD5 = imgInfo.getImageMD5();
				if (imgMD5 != null && Utils.md5Check(imgFileName, imgMD5)) {
					RunLogCat.i(TAG, "图片文件已存在，不再重复下载 " + imgFileName
							+ "url=" + imgInfo.getImageUrl());
					// 文件已存在
					freeBizModule.setImgFileMD5(imgMD5);
					// With the path and MD5 set, dbOperaterWrite can verify and save the record at
					// once without downloading.
					freeBizModule.setImgFilePath(imgFileName);
					dbOperaterWrite(mContext, cmccManager, freeBizModule, null);
				} else {
					Utils.deleteFile(imgFileName);
				}

			}

			// 开始下载文件
			if (freeBizModule.isVideoAd() && !Utils.isFileExist(videoFileName)) {
				// 先删除数据库中的旧记录
				dbOperaterWrite(mContext, null, null, freeBizModule
						.getResouceid());
				// isVideoType true makes the callback store the finished path as the video path
				// and word its notifications for video.
				DownloadCallback downAdCallback = new DownloadCallback(
						cmccManager, freeBizModule, mContext, true);
				// The returned id is the one the callback later receives, so storing it lets the
				// callback remove its own entry.
				int downVideoRequestId = down.downloadFile(freeBizModule
						.getVidoURL(), null, videoFileName, downAdCallback);

				RunLogCat.i(TAG, freeBizModule.getResouceid() + " 开始下载视频"
						+ " downVideoRequestId=" + downVideoRequestId);
				Utils.writeLog(freeBizModule.getResouceid() + " 开始下载视频"
						+ " downVideoRequestId=" + downVideoRequestId);// 写入运行日志
				downRequestMap.put(downVideoRequestId, down);
			}
			// True when the image was never downloaded or was just deleted for a bad MD5.
			if (!Utils.isFileExist(imgFileName)) {
				// 先删除数据库中的旧记录
				dbOperaterWrite(mContext, null, null, freeBizModule
						.getResouceid());
				// The expected MD5 is kept on the module so dbOperaterWrite can check the
				// downloaded file against it.
				freeBizModule.setImgFileMD5(imgInfo.getImageMD5());
				DownloadCallback downAdCallback = new DownloadCallback(
						cmccManager, freeBizModule, mContext, false);
				int downImageRequestId = down.downloadFile(imgInfo
						.getImageUrl(), null, imgFileName, downAdCallback);
				RunLogCat.i(TAG, freeBizModule.getResouceid() + " 开始下载图片"
						+ " downImageRequestId=" + downImageRequestId
						+ "imgurl:" + imgInfo.getImageUrl());
				Utils.writeLog(freeBizModule.getResouceid() + " 开始下载图片"
						+ " downImageRequestId=" + downImageRequestId);// 写入运行日志
				downRequestMap.put(downImageRequestId, down);
			}

		} else {
			// No folder could be made, so nothing is downloaded and no record is touched.
			RunLogCat.i(TAG, "目标目录创建不成功，无法下载视频！");
		}
	}

	/**
	 * A requestid of -1 cancels every tracked download on its handler and empties the map; any
	 * other id only removes that entry without cancelling, which suits callbacks whose request has
	 * already ended. Example: map {5, 6} with requestid 5 leaves {6}.
	 */
	private synchronized void cancleAllDownloadOrRemoveDownloadById(
			int requestid) {
		Iterator<Integer> keys = downRequestMap.keySet().iterator();
		while (keys.hasNext()) {
			Integer key = keys.next();
			if (requestid == -1) {
				Object down = downRequestMap.get(key);
				if (down != null) {
					RunLogCat.i(TAG, "取消下载" + key);
					((HttpDownloadHandler) down).cancel(key);
					keys.remove();
					downRequestMap.remove(key);
				}
			} else {
				if (key == requestid) {
					RunLogCat.i(TAG, "移除下载" + key);
					keys.remove();
					downRequestMap.remove(key);
				}
			}
		}
	}

	/**
	 * Cancels and forgets every download still in the map.
	 */
	public void cancleDownload() {
		cancleAllDownloadOrRemoveDownloadById(-1);
	}

	/**
	 * One instance per file request; the image and video callbacks of one download call share the
	 * same FreeBizModule, so each sees the path the other sets.
	 */
	class DownloadCallback implements IAspHttpCallbackEx {

		private FreeBizModule freeBizModule;
		private Context mContext;
		private boolean isVideoType = false;
		private CMCCManager cmccManager;

		DownloadCallback(CMCCManager cmccManager,
				FreeBizModule freeBizModule, Context mContext,
				boolean isVideoType) {
			this.freeBizModule = freeBizModule;
			this.mContext = mContext;
			this.isVideoType = isVideoType;
			this.cmccManager = cmccManager;
		}

		/**
		 * On failure no path is set and nothing is written to the database; the entry is removed
		 * and a notification names the request id.
		 */
		@Override
		public void handleRequestError(int requestId, int errorCode) {
			RunLogCat.i(TAG, "handleRequestError " + requestId + " " + errorCode);

			cancleAllDownloadOrRemoveDownloadById(requestId);

			if (isVideoType) {
				Utils.writeLog("视频下载失败！");// 写入运行日志
				notifyDownloadResult(mContext, "视频下载失败！requestId="
						+ requestId);
			} else {
				Utils.writeLog("图片下载失败！");// 写入运行日志
				notifyDownloadResult(mContext, "图片下载失败！requestId="
						+ requestId);
			}

		}

		/**
		 * Sets the path on the shared module before the delayed write, so a write triggered by the
		 * other file's callback can also see it.
		 */
		@Override
		public void handleDownloadFileFinish(int requestId, String filePath) {
			RunLogCat.i(TAG, "handleDownloadFileFinish " + requestId + " "
					+ filePath);
			Utils.writeLog("下载完成  " + requestId + " " + filePath);// 写入运行日志
			if (isVideoType) {
				freeBizModule.setVideoFilePath(filePath);
				notifyDownloadResult(mContext, "视频下载完成");
			} else {
				freeBizModule.setImgFilePath(filePath);

				notifyDownloadResult(mContext, "图片下载完成");
			}

			cancleAllDownloadOrRemoveDownloadById(requestId);
			// 延迟2s后校验文件的MD5并写入数据库。
			Thread delayMd5 = new Thread() {
				@Override
				public void run() {
					RunLogCat.i(TAG, "延迟2S");
					try {
						// The write waits 2000 ms; an interruption is ignored, so the write then
						// simply runs sooner.
						Thread.sleep(2000);
					} catch (InterruptedException e) {

					}

					// Verifies the MD5 of every path set so far and saves the record only if the
					// required paths are present.
					dbOperaterWrite(mContext, cmccManager,
							freeBizModule, null);
				}
			};
			delayMd5.start();
		}

		/**
		 * Body and progress are not needed because downloadFile writes the file itself and reports
		 * through handleDownloadFileFinish.
		 */
		@Override
		public void handleRequestComplete(int requestId, int statusCode,
				Hashtable headers, InputStream body, int size) {

		}

		@Override
		public void handleProgressChanged(int requestId, int downloaded,
				int total) {

		}

		@Override
		public void handleRequestHeaders(int requestId, int statusCode,
				Hashtable headers) {

		}

	}

	/**
	 * Saves savefreeBizModule when it is non-null and deletes the record for deleteResouceId when
	 * that is non-null; both can happen in one call, and download passes only one. A save needs
	 * every required path non-empty; an MD5 that is null skips that file's check. On success the
	 * old record with the same resource id is deleted, all ad-state flags are cleared and the new
	 * record is added.
	 */
	private synchronized void dbOperaterWrite(Context mContext,
			CMCCManager cmccManager, FreeBizModule savefreeBizModule,
			String deleteResouceId) {
		ContentResolver resolver = mContext.getContentResolver();
		if (savefreeBizModule != null) {
			if (savefreeBizModule.isVideoAd()) {
				if (savefreeBizModule.getVideoFilePath() != null
						&& savefreeBizModule.getVideoFilePath().length() > 0
						&& savefreeBizModule.getImgFilePath() != null
						&& savefreeBizModule.getImgFilePath().length() > 0) {
					RunLogCat.i(TAG, "视频广告 saveFreeBizModule "
							+ savefreeBizModule.getResouceid());
					// Fails when either expected MD5 is set and its file does not match.
					if ((savefreeBizModule.getImgFileMD5() != null && !Utils
							.md5Check(savefreeBizModule.getImgFilePath(),
									savefreeBizModule.getImgFileMD5()))
							|| (savefreeBizModule.getVideoFileMD5() != null && !Utils
									.md5Check(savefreeBizModule
											.getVideoFilePath(),
											savefreeBizModule.getVideoFileMD5()))) {
						RunLogCat.i(TAG, "saveFreeBizModule MD5校验失败！  "
								+ savefreeBizModule.getResouceid());
						Utils.writeLog("saveFreeBizModule MD5校验失败！  "
								+ savefreeBizModule.getResouceid());// 写入运行日志
						notifyDownloadResult(mContext, "MD5校验失败！");
					} else {
						// 先删除视频广告记录。
						CMCCProviderHelper.deleteVideoAd(resolver,
								savefreeBizModule.getResouceid());
						// 先把之前的显示广告标记清除
						CMCCProviderHelper.clearAdState(resolver);
						// 再新增.
						CMCCProviderHelper.addVideoAd(resolver,
								savefreeBizModule);
						RunLogCat.i(TAG, "图片和视频全部下载完成！"
								+ savefreeBizModule.getVideoFilePath());
						Utils.writeLog("图片和视频全部下载完成！"
								+ savefreeBizModule.getVideoFilePath());// 写入运行日志

						// 通知马上使用，现在是给cmccfree用
						if (Constant.CMCC_FREE.equals(savefreeBizModule
								.getSsid())
								&& cmccManager != null) {
							// The manager gets whatever FreeBizLoader picks from the database,
							// which is the first usable unexpired ad and not necessarily the one
							// just saved.
							cmccManager.setFreeBizModule(FreeBizLoader
									.getInstance().getVideo(resolver, mContext,
											Constant.CMCC_FREE));
						}
						notifyDownloadResult(mContext, "图片和视频全部下载完成！");
					}

				}
			} else {
				// An image ad needs only its image path; the video fields play no part.
				if (savefreeBizModule.getImgFilePath() != null
						&& savefreeBizModule.getImgFilePath().length() > 0) {
					RunLogCat.i(TAG, "图片广告 saveFreeBizModule "
							+ savefreeBizModule.getResouceid());
					if (savefreeBizModule.getImgFileMD5() != null
							&& !Utils.md5Check(
									savefreeBizModule.getImgFilePath(),
									savefreeBizModule.getImgFileMD5())) {
						RunLogCat.i(TAG, "saveFreeBizModule MD5校验失败！  "
								+ savefreeBizModule.getResouceid());
						Utils.writeLog("saveFreeBizModule MD5校验失败！  "
								+ savefreeBizModule.getResouceid());// 写入运行日志
						notifyDownloadResult(mContext, "MD5校验失败！");
					} else {
						// 先删除视频广告记录。
						CMCCProviderHelper.deleteVideoAd(resolver,
								savefreeBizModule.getResouceid());
						// 先把之前的显示广告标记清除
						CMCCProviderHelper.clearAdState(resolver);
						// 再新增.
						CMCCProviderHelper.addVideoAd(resolver,
								savefreeBizModule);
						RunLogCat.i(TAG, "图片下载完成！"
								+ savefreeBizModule.getImgFilePath());
						Utils.writeLog("图片下载完成！"
								+ savefreeBizModule.getImgFilePath());// 写入运行日志

						// 通知马上使用，现在是给cmccfree用
						if (Constant.CMCC_FREE.equals(savefreeBizModule
								.getSsid())
								&& cmccManager != null) {
							cmccManager.setFreeBizModule(FreeBizLoader
									.getInstance().getVideo(resolver, mContext,
											Constant.CMCC_FREE));
						}
						notifyDownloadResult(mContext, "图片下载完成！");
					}

				}
			}
		}
		// download uses this to clear a resource's old record before fetching its files, so a
		// half-downloaded ad is never left recorded.
		if (deleteResouceId != null) {
			CMCCProviderHelper.deleteVideoAd(resolver, deleteResouceId);
		}

	}

	/**
	 * 获得广告视频资源存储目录，不存在则创建
	 */
	private String ensureDir(String filePath, Context mContext) {
		// 没有sdcard或创建失败，则使用/data/data/packagename/files/ad/
		File f = new File(filePath);
		// Uses the external folder when it already exists or can be created.
		if (f.exists() || f.mkdirs()) {
			return filePath;
		} else {
			File filesDir = mContext.getFilesDir();
			if (filesDir != null) {
				File adsDir = new File(filesDir, "ad");
				if (adsDir.exists()) {
					return adsDir.getAbsolutePath();
				} else {
					// The fallback path is returned whether or not mkdirs succeeded.
					if (adsDir.mkdirs()) {
						return adsDir.getAbsolutePath();
					} else {
						return adsDir.getAbsolutePath();
					}
				}
			}
		}
		// Reached only when the external folder fails and getFilesDir returns null.
		return null;
	}

	/**
	 * Every call uses the notification id R.drawable.logo, so each message replaces the previous
	 * one; tapping it sends the "cmccwifi.download.notify" broadcast.
	 */
	private void notifyDownloadResult(Context ctx, String despText) {

		long time = System.currentTimeMillis();
		Intent intentNotify = new Intent("cmccwifi.download.notify");
		PendingIntent pi = PendingIntent.getBroadcast(ctx, 0, intentNotify, 0);
		Notification nf = null;
		// From Honeycomb on, Utils builds the notification; if it returns null, or on older
		// systems, the NotificationCompat path below is used instead.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {

			nf = Utils
					.newNotificationBuilder(
							ctx,
							R.drawable.status_bar_switch_apps_wifi_problem_big,
							R.drawable.status_bar_switch_apps_wifi_problem,
							despText, time, "", pi);
			RunLogCat.i("NotificationHelper", "newNotificationBuilder="
					+ nf);
			if (nf != null) {
				NotificationManager notificationManager = (NotificationManager) ctx
						.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.notify(R.drawable.logo, nf);
			}
		}
		if (nf == null) {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					ctx);
			nf = builder.setSmallIcon(
					R.drawable.status_bar_switch_apps_wifi_problem)
					.setAutoCancel(true).setWhen(time).setContentTitle(
							despText).setContentText("")
					.setContentIntent(pi).build();

			NotificationManager notificationManager = (NotificationManager) ctx
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(R.drawable.logo, nf);
		}

	}

}
