/*
 * Downloads the advert image for a FreeBizModule into a local directory, then caches a description
 * of it in shared preferences once the download finishes. downloadAdImage picks the directory
 * through ensureDirectory and builds the file name from the module's resource id. It keeps an
 * existing file only when its MD5 matches the remote one; otherwise it deletes the file and starts
 * a download on the shared HttpDownloadHandler. Each request id is recorded in downloadHandlers,
 * and ImageDownloadCallback drops it again through cancelDownload on error or completion. On
 * completion the callback stores the local path on the module and writes a one-element JSON list
 * under a key chosen by resource code.
 */
package com.chinamobile.cmccwifi.business;

import android.content.Context;
import android.os.Environment;

import com.zentezo.platform.android.http.HttpDownloadHandler;
import com.zentezo.platform.http.IAspHttpCallbackEx;
import com.chinamobile.cmccwifi.datamodule.ScoreActivitesAdvert;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.manager.FreeBizModule;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.JsonUtils;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.SharedPrefs;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 签到页和欢迎页广告图下载器
 * 
 */
public class CheckInAdDownloader {
	private static final String LOG_TAG = "i";


	/**图片文件的主目录*/
	private static final String AD_DIR = Environment.getExternalStorageDirectory().getPath()+"/.cmccwifi/CheckInad";
	/** Http下载管理器 */
	private HttpDownloadHandler downloader = new HttpDownloadHandler();
	/** 保存下载文件时使用的request Id */
	private Map<Integer, HttpDownloadHandler> downloadHandlers = new Hashtable<Integer, HttpDownloadHandler>();
	private static CheckInAdDownloader instance;
	/**
	 * Creates the instance on the first call and returns that same object afterwards, so every
	 * caller shares one downloader and one downloadHandlers map.
	 */
	public static CheckInAdDownloader getInstance() {
		if (instance != null) {
			return instance;
		}
		instance = new CheckInAdDownloader();
		return instance;
	}
	
	
	/**
	 * 开始下载广告图片，如果文件已存在则不再下载。
	 * 
	 * @param context
	 * @param cmccManager
	 * @param freeBizModule
	 */
	public void downloadAdImage(Context context, CMCCManager cmccManager, FreeBizModule freeBizModule) {
			// ensureDirectory returns one of three things: the external ad directory, an "ad"
			// folder under the app's files directory, or null. Only null stops the download.
			String adPath = ensureDirectory(AD_DIR, context);
			if (adPath != null) {// 如果目录存在
				// 构建文件全路径
				String imgTag=freeBizModule.getResouceid().equals("CP0230000014")?"welcomead_image":freeBizModule.getResouceid()+"_image";
				// The welcome-page id CP0230000014 maps to the fixed name welcomead_image, and
				// other ids use their own value, so an id ABC gives <dir>/ABC_image.png. A slash
				// is added only when the directory path does not already end with one.
				String fullImagePath=new StringBuilder()
							.append(!adPath.endsWith("/") ? adPath + "/" : adPath)
							.append(imgTag)
							.append(".")
							.append("png")
							.toString();
				// 询问图片的下载地址
				FreeBizModule.ImageInfo imgInfo = freeBizModule.getImgInfo(context);
				// 检查文件是否已经存在
				if (CmccWifiUtils.isFilePresent(fullImagePath)) {// 如果文件已经存在了
					// For an existing file, the welcome-page image is always deleted so that it is
					// fetched again. Any other image is kept only when the remote MD5 is non-null
					// and matches the local file.
					String remoteMD5 = imgInfo.getImageMD5();
					//通过广告资源码来判断图片是否重复下载
					if(freeBizModule.getResouceid().equals("CP0230000014")){
						//欢迎页图片总是重新下载
						CmccWifiUtils.deleteFileIfExists(fullImagePath);
					} else {
						//本地文件存在并且与远程MD5相同，说明已经下载过
						if (remoteMD5 != null && CmccWifiUtils.isExistingFile(fullImagePath, remoteMD5)) {
							LogUtil2.logInfo(LOG_TAG, "图片文件已存在，不再重复下载 "+fullImagePath+"url="+imgInfo.getImageUrl());
							// When the local copy is kept, the MD5 and path are set directly here,
							// because no download and therefore no callback will follow.
							freeBizModule.setImgFileMD5(remoteMD5);
							freeBizModule.setImgFilePath(fullImagePath);
						} else {
							// A missing or different remote MD5 removes the old file, so the
							// presence check below starts a fresh download.
							CmccWifiUtils.deleteFileIfExists(fullImagePath);//删除已经存在的旧文件
						}
					}
				} // end of   if (CmccWifiUtils.isFilePresent(fullImagePath))
				//如果文件不在了，或者被删除了
				if (!CmccWifiUtils.isFilePresent(fullImagePath)) {
					// 则可以下载了
					freeBizModule.setImgFileMD5(imgInfo.getImageMD5());
					// 配置下载回调函数
					ImageDownloadCallback callback = new ImageDownloadCallback(cmccManager, freeBizModule, context, false);
					// The presence check above covers both a file that never existed and one just
					// deleted. The MD5 is recorded before the download starts, but the path is set
					// only in handleDownloadFileFinish.
					int downImageRequestId = downloader.downloadFile(imgInfo.getImageUrl(), null, fullImagePath,
							callback);
					LogUtil2.logInfo(LOG_TAG, freeBizModule.getResouceid()+" 开始下载图片 downImageRequestId=" + downImageRequestId+"imgurl:"+imgInfo.getImageUrl());
					CmccWifiUtils.logMessage(freeBizModule.getResouceid()+" 开始下载图片 downImageRequestId=" + downImageRequestId);
					// Every request goes through the single downloader, so each map value is that
					// same handler; the request id is the key cancelDownload later matches.
					downloadHandlers.put(downImageRequestId, downloader);
				}
			} else { //目录创建不成功
				LogUtil2.logInfo(LOG_TAG, "目标目录创建不成功，无法下载视频！");
			}
		
	}

	
	/**
	 * 取消下载
	 * 
	 * @param requestId
	 *            -1 表示全部取消
	 */
	private synchronized void cancelDownload(int requestId) {
		// With -1, every tracked request is cancelled on its handler and removed. With any other
		// id, the matching entry is only removed from the map and cancel is not called. An id that
		// is not tracked changes nothing.
		Iterator<Integer> itSelectedresult = downloadHandlers.keySet().iterator();
		while (itSelectedresult.hasNext())
		{
			Integer id = itSelectedresult.next();
			if(requestId == -1) //指示取消全部下载
			{
				Object valueno = downloadHandlers.get(id);
				if (valueno != null)
				{
					LogUtil2.logInfo(LOG_TAG, "取消下载" + id);
					((HttpDownloadHandler)valueno).cancel(id);
					// 移除之
					itSelectedresult.remove();
					downloadHandlers.remove(id);
				}
			} else{
				if(id == requestId) {//找到需要取消的请求
					LogUtil2.logInfo(LOG_TAG, "移除下载" + id);
					//直接移除之
					itSelectedresult.remove();
					downloadHandlers.remove(id);
				}
				
			}
		}
	}
	
	/**
	 * Built once per download, so each result is applied to the module and context that started
	 * it.
	 */
	class ImageDownloadCallback implements IAspHttpCallbackEx {
		private boolean forceDownload = false;
		private FreeBizModule freeBizModule;
		private Context context;
		private CMCCManager cmccManager;
		ImageDownloadCallback(CMCCManager cmccManager, FreeBizModule freeBizModule, Context context, boolean forceDownload) {
			this.freeBizModule = freeBizModule;
			this.context = context;
			this.forceDownload = forceDownload;
			this.cmccManager = cmccManager;
		}

		@Override
		public void handleRequestError(int requestId, int statusCode) {
			LogUtil2.logInfo(LOG_TAG, "handleRequestError " + requestId + " " + statusCode);
			// A failed download only stops being tracked: the module keeps the MD5 set before the
			// download but receives no image path.
			cancelDownload(requestId);
			CmccWifiUtils.logMessage("图片下载失败！");
			showStatus(context, "图片下载失败！requestId="+requestId);
		}

		@Override
		public void handleDownloadFileFinish(int requestId, String path) {
			LogUtil2.logInfo(LOG_TAG, "handleDownloadFileFinish " + requestId + " " + path);
			CmccWifiUtils.logMessage("下载完成  " + requestId+" "+path);
			//保存下载
			freeBizModule.setImgFilePath(path);
			// The cached JSON is always a one-element list, and its imgUrl holds the local file
			// path rather than a web address.
			List<ScoreActivitesAdvert> scoreActivitesAdverts = new ArrayList<ScoreActivitesAdvert>();
			ScoreActivitesAdvert scoreActivitesAdvert = new ScoreActivitesAdvert();
			scoreActivitesAdvert.setImgUrl(freeBizModule.getImgFilePath());//图片本地路径
			scoreActivitesAdvert.setImgDesc(freeBizModule.getImgTitle());
			scoreActivitesAdvert.setImgWebUrl(freeBizModule.getImgLink());
			scoreActivitesAdvert.setEndTime(freeBizModule.getEndTime());
			scoreActivitesAdverts.add(scoreActivitesAdvert);
			showStatus(context, "图片下载完成");
			//完成了一次下载
			cancelDownload(requestId);

			new Thread(){
				@Override
				public void run() {
					LogUtil2.logInfo(LOG_TAG,"延迟2S");
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
					}
				}
			}.start();
			//缓存下载
			if (freeBizModule.getResourceCode().equals("CP0230000014")) {// 欢迎页广告缓存
				// The welcome-page code CP0230000014 is cached under the welcome key and
				// CP0230000007 under the check-in key. Any other resource code leaves the image on
				// disk and the path on the module but caches nothing.
				String welcomeAdAreaStr = JsonUtils.toJson(scoreActivitesAdverts);
				SharedPrefs.putString(context, "share_prefer_welcome_ad_area", welcomeAdAreaStr);
			} else if (freeBizModule.getResourceCode().equals("CP0230000007")) {// 签到页广告图缓存
				String checkInAdAreaStr = JsonUtils.toJson(scoreActivitesAdverts);
				SharedPrefs.putString(context, "share_prefer_checkin_ad_area", checkInAdAreaStr);
			}

		}

		@Override
		public void handleProgressChanged(int requestId, int progress, int totalSize) {
		}

		@Override
		public void handleRequestComplete(int requestId, int statusCode, Hashtable headers, InputStream inputStream,
				int contentLength) {
		}
	}
	/**
	 * 执行目录存在的保证操作
	 * 
	 * @param path
	 * @return 1.如果原本存在则返回path. 2.如果原本没有，创建后成功则返回path.3.如果新建失败，返回/data/data
	 *         目录包内的目录，用完毕应该删除之. 4.如果包内目录创建失败，则返回null.
	 */
	private String ensureDirectory(String path, Context context) {
		// When the directory already exists or mkdirs succeeds, the given path is returned
		// unchanged. Only when both fail does it fall back to an "ad" folder under getFilesDir(),
		// returning null if that folder cannot be found or created.
		File rootDir = new File(path);
		String finalPath = null;
		if ((!rootDir.exists()) && !rootDir.mkdirs()) {
			rootDir = context.getFilesDir();
			if (rootDir != null) {
				File adRootDir = new File(rootDir, "ad");
				if (adRootDir.exists()) {
					finalPath = adRootDir.getAbsolutePath();
				} else {
					if (adRootDir.mkdirs()) {
						finalPath = adRootDir.getAbsolutePath();
					}
				}
			}
		} else {
			finalPath = path;
		}

		return finalPath;
	}



	
	// 状态提示，目前不做任何处理
	private void showStatus(Context context, String Msg) {
	}



	
}
