/*
 * Downloads recommended-app APK files and opens the package installer for them. downloadApp checks
 * the app info first. It reuses a local APK whose size is close enough to the declared size.
 * Otherwise it takes a one-slot lock (prepareReqQueue) and checks the limit on parallel downloads,
 * then fetches the icon on a thread if needed and calls appDownload. appDownload starts the HTTP
 * download, records the URL-to-request-id pair in requestMap and releases the lock; its callbacks
 * update a progress notification and, on finish, install the file and drop the map entry. The
 * cancel methods and isREQExists read or trim the same static requestMap.
 */
package com.chinamobile.cmccwifi.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zentezo.platform.android.http.HttpDownloadHandler;
import com.zentezo.platform.http.IAspHttpCallbackEx;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.adapter.ImageDownloadTask;
import com.chinamobile.cmccwifi.business.NotificationHelper;
import com.chinamobile.cmccwifi.datamodule.RecommendAppInfoModule;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class AppDownloadHelper {
	
	private static AppDownloadHelper instance = null;
	private static HttpDownloadHandler downloadHandler = new HttpDownloadHandler();
	private static final String PRE_FIX = "推荐应用下载";
	private Context mContext = null;
	/**
	 * Maps each APK URL being downloaded to the request id returned by downloadHandler. Its size
	 * is what MAX_LIMITED_DOWNLOAD_REQ caps, and every access except appDownload's first
	 * containsKey is synchronized on it.
	 */
	private static  Map<String, Integer> requestMap = new HashMap<String, Integer>();
	/**
	 * Used as a one-slot lock rather than a queue: a non-empty queue means a download is being
	 * prepared. downloadApp refuses new requests until appDownload, the limit check or cancelAll
	 * clears it.
	 */
	private static Queue<String> prepareReqQueue =  new LinkedList<String>();
	private static final int MAX_LIMITED_DOWNLOAD_REQ = 2;
	private final int MSG_DOWNLOADED_FAILED = 3;
	private final int MSG_FILE_UNLEGAL = 2;
	private final int MSG_APP_DOWNLOADING = 1;
	private final int MSG_WAIT_DOWNLOAD = 4;
	private final int MSG_APP_START_DOWNLOAD = 5;
	/**
	 * Tolerance in bytes, either side of the declared size, when an existing local file is
	 * checked.
	 */
	private final int OFFSET = 209715;
	
	/**
	 * Bound to the main looper so the toasts for the MSG_ codes can be requested from download
	 * callback threads.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_DOWNLOADED_FAILED:
				ToastUtil.show(mContext,
						mContext.getString(R.string.app_download_faild));
				break;
			case MSG_FILE_UNLEGAL:
				ToastUtil.show(mContext,
						mContext.getString(R.string.app_unlegal));
				break;
			case MSG_APP_DOWNLOADING:
				ToastUtil.show(mContext,
						mContext.getString(R.string.app_downloading));
				break;
			case MSG_WAIT_DOWNLOAD:
				ToastUtil.show(mContext,
						mContext.getString(R.string.app_wait_download));
				break;
			case MSG_APP_START_DOWNLOAD:
				ToastUtil.show(mContext,
						mContext.getString(R.string.app_start_download));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The Context from the first call is kept for all later toasts, broadcasts and installs.
	 */
	public static AppDownloadHelper getInstance(Context mContext) {
		if (instance == null) {
			instance = new AppDownloadHelper(mContext);
		}
		return instance;
	}

	private AppDownloadHelper(Context ctx) {
		this.mContext = ctx;
	}
	
	/**
	 * The handler must run posted Runnables, because the icon callbacks post appDownload to it.
	 * The method returns quietly when the URL is already downloading, the lock is held or the
	 * limit is reached.
	 */
	public void downloadApp(final RecommendAppInfoModule app,Bitmap iconBitmap,final Handler handler){
		if(app != null &&
				!TextUtils.isEmpty(app.getAppDownloadUrl()) &&
				!TextUtils.isEmpty(app.getAppFileSize())){	
			Utils.writeLog(PRE_FIX + "：apk Url=" + app.getAppDownloadUrl());
			final String apkUrl = app.getAppDownloadUrl();
			if(isREQExists(apkUrl)){
				ToastUtil.show(mContext,
						mContext.getString(R.string.app_downloading));
				Utils.writeLog(PRE_FIX + ": 应用正在下载中 apkUrl = " + app.getAppDownloadUrl());
				return;
			}
			// 获取本地文件储存路径和文件大小
			final double fileSize = Double.parseDouble(app.getAppFileSize()) * 1024 * 1024;
			// The file name is everything after the last slash; if there is no slash, lastIndexOf
			// gives -1 and the whole URL is used.
			final String fileName = apkUrl.substring((apkUrl.lastIndexOf("/")+ 1));
			final String fileStorePath = ApkFileUtil.getApkPath(mContext, fileName);
			//判断本地文件是否存在
			boolean isFileExists = ApkFileUtil.isFileExists(fileStorePath);
			if(isFileExists){
				Utils.writeLog(PRE_FIX + ": 本地apk文件已经存在" + fileStorePath);
				//文件存在判断其是否满足要求
				File file = new File(fileStorePath);
				// A length within OFFSET bytes either side is accepted. For a declared 5242880
				// bytes, 5033165 to 5452595 is installed directly; anything else is deleted and
				// downloaded again.
				if(file.length() < fileSize - OFFSET
						|| file.length() > fileSize + OFFSET){
					//文件大小不满足　则删除重新下载
					Utils.writeLog(PRE_FIX + ": 本地apk文件大小不正确" + fileStorePath);
					ApkFileUtil.deleteFile(fileStorePath);
				}else{
					Utils.writeLog(PRE_FIX + ": 安全本地apk文件" + fileStorePath);
					installApp(Uri.fromFile(file));
					return;
				}
			}
			//获取下载锁，锁未释放则不下载
			synchronized (prepareReqQueue) {
				if(prepareReqQueue.size()>0){
					Utils.writeLog(PRE_FIX+":下载锁还未释放");
					return;
				}else{
					prepareReqQueue.add(apkUrl);
					Utils.writeLog(PRE_FIX+":添加下载锁");
				}
			}
			synchronized (requestMap) {
				// Once two downloads are active, the lock taken above must be released here, or no
				// later request could ever start.
				if (requestMap.size() >= MAX_LIMITED_DOWNLOAD_REQ) {
					ToastUtil.show(mContext,
							mContext.getString(R.string.app_wait_download));
					Utils.writeLog(PRE_FIX
							+ ": 应用下载已经超过同时最多下载文件限制 apk Url"
							+ app.getAppDownloadUrl());
					synchronized (prepareReqQueue) {
						prepareReqQueue.clear();
						Utils.writeLog(PRE_FIX+":释放下载锁");
					}
					return;
				}
			}
			// 下载文件
			ToastUtil.show(mContext,
					mContext.getString(R.string.app_start_download));
			Utils.writeLog(PRE_FIX + ": 应用开始下载 apk Url" + app.getAppDownloadUrl());
			
			// Without an icon, one is fetched on a new thread, and appDownload runs on the
			// caller's handler after success or failure. The lock therefore stays held until the
			// icon call returns.
			if(iconBitmap == null){
				new Thread(new ImageDownloadTask(app.getAppIconUrl(),new ImageDownloadTask.ImageDownloadCallback() {
					
					@Override
					public void onLoadSuccess(String url, final Bitmap bitmap) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								Utils.writeLog("app icon 加载返回， Bitmap = "+String.valueOf(bitmap));
								long startTime = System.currentTimeMillis();
								appDownload(apkUrl,fileStorePath,bitmap,fileSize,app,startTime);
							}
						});
					}
					
					@Override
					public void onLoadFailed(String url) {
						Utils.writeLog("app icon 加载失败");
						handler.post(new Runnable() {
							@Override
							public void run() {
								appDownload(apkUrl,fileStorePath,null,fileSize,app,System.currentTimeMillis());
							}
						});
					}
				})).start();
			}else{
				long startTime = System.currentTimeMillis();
				appDownload(apkUrl, fileStorePath, iconBitmap,
						fileSize, app, startTime);
				Utils.writeLog("app icon 不为空");
			}
			return;
		}
		// Reached only when app is null or its URL or size is empty.
		handler.sendEmptyMessage(MSG_FILE_UNLEGAL); 
		Utils.writeLog(PRE_FIX + ": apk 信息错误");
	}
	
	/**
	 * FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an Activity.
	 */
	public void installApp(final Uri fileUri) {
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(fileUri,
				"application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}
	
	/**
	 * Every path through this method clears prepareReqQueue, so it is where the lock taken in
	 * downloadApp is released.
	 */
	private void appDownload(final String apkUrl,final String storePath,final Bitmap bitmap,
			final double fileSize,final RecommendAppInfoModule app,final long startTime){
		if (requestMap.containsKey(apkUrl)) {
			Utils.writeLog(PRE_FIX + ":请求已经存在于下载列表中");
			synchronized (prepareReqQueue) {
				prepareReqQueue.clear();
				Utils.writeLog(PRE_FIX+":释放下载锁");
			}
		} else {
			int reqId = downloadHandler.downloadFile(apkUrl, null, storePath,
					new IAspHttpCallbackEx() {
						// lastDownloaded holds the last percentage shown. The startTime below is
						// set when the callback is created and hides the parameter, so progress
						// notifications use it while the first notification uses the parameter.
						private int lastDownloaded = 0;
						private long startTime = System.currentTimeMillis();

						@Override
						public void handleRequestHeaders(int reqId,
								int statusCode, Hashtable respHeaders) {
							Utils.writeLog(PRE_FIX + "：请求头");
						}

						@Override
						public void handleRequestError(int reqId, int errorCode) {
							Intent intent = new Intent();
							intent.setAction("com.chinamobile.cmccwifi.DownloadError");
							mContext.sendBroadcast(intent);
							Utils.writeLog(PRE_FIX + "错误！");
						}

						@Override
						public void handleRequestComplete(int reqId,
								int statusCode, Hashtable respHeads,
								InputStream input, int contentLen) {
							Utils.writeLog(PRE_FIX + "：完成");
						}

						@Override
						public void handleProgressChanged(final int reqId,
								int progress, int total) {
							// Percentage is bytes received over the declared size, not over total:
							// 2621440 of 5242880 gives 50. A value above 100 is shown as 99.
							int receive = (int) (progress * 100 / fileSize);
							if (receive > 100) {
								receive = 99;
							}
							// The notification is refreshed only when the percentage rises by at
							// least one point.
							if (receive - lastDownloaded < 1) {
								lastDownloaded = receive;
								return;
							}
							lastDownloaded = receive;
							Utils.writeLog(PRE_FIX + ": 下载流更新" + receive
									+ "%" + " 请求id=" + reqId);
							NotificationHelper.showDownloadProgressNotification(mContext,
									receive, app, bitmap, reqId, startTime);
						}

						@Override
						public void handleDownloadFileFinish(final int reqId,
								String filePath) {
							// 通知栏消息
							NotificationHelper.cancelNotification(mContext, 13);
							// An empty file triggers the failure toast and a non-empty one goes to
							// the installer. Either way the URL then leaves requestMap, so it can
							// be downloaded again.
							if (ApkFileUtil.isFileExists(filePath)) {
								File file = new File(filePath);
								if(file.length() == 0){
									handler.sendEmptyMessage(MSG_DOWNLOADED_FAILED);
								}else{
									installApp(Uri.fromFile(file));
								}
							}
							Utils.writeLog(PRE_FIX + "：文件下载完成 filePath = "
									+ filePath);
							synchronized (requestMap) {
								// 通知下载完成
								Integer id = requestMap.get(apkUrl);
								requestMap.remove(apkUrl);
								clearNotify(id);
							}
						}
					});

			// -1 means no request was started; the URL is then not recorded, but the lock is still
			// released below.
			if (reqId != -1) {
				synchronized (requestMap) {
					requestMap.put(apkUrl, reqId);
				}
				NotificationHelper.showDownloadProgressNotification(mContext, 0L, app, bitmap,
						reqId, startTime);
			}
			synchronized (prepareReqQueue) {
				prepareReqQueue.clear();
				Utils.writeLog(PRE_FIX+":释放下载锁");
			}
			Utils.writeLog(PRE_FIX + "：下载请求id=" + reqId);
		}
	}
	
	public void cancelRequest(int reqId){
		downloadHandler.cancel(reqId);
	}
	
	/**
	 * Cancels every recorded request and clears both the map and the lock, so a preparation that
	 * never finished also stops blocking downloadApp.
	 */
	public void cancelAll(){
		synchronized (requestMap) {
			Iterator<String> iterator = requestMap.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				cancelRequest(requestMap.get(key));
			}
			requestMap.clear();
			prepareReqQueue.clear();
			Utils.writeLog(PRE_FIX+":清除下载锁");
		}
	}
	
	/**
	 * Unknown URLs are ignored; only the map entry is removed and no clear-notification broadcast
	 * is sent.
	 */
	public void cancelDownload(String apkUrl){
		synchronized (requestMap) {
			if (requestMap.containsKey(apkUrl)) {
				cancelRequest(requestMap.get(apkUrl));
				requestMap.remove(apkUrl);
			}
		}
	}
	
	/**
	 * Returns null, not an empty array, when nothing is downloading.
	 */
	public Integer[] getDownloadingAppReqId(){
		synchronized (requestMap) {
			Integer[] reqIdArray = null;
			if(requestMap.size() > 0){
				Integer[] array = new Integer[requestMap.size()];
				reqIdArray = requestMap.values().toArray(array);
			}
			return reqIdArray;
		}
	}
	
	/**
	 * Works from a request id, so the URL key holding that id is looked up by value before the
	 * entry is removed.
	 */
	public void cancelCurrentReq(int reqId){
		synchronized (requestMap) {
			if(requestMap.containsValue(reqId)){
				cancelRequest(reqId);
				String key = Utils.getKeyByValue(requestMap, reqId);
				requestMap.remove(key);
				Utils.writeLog(PRE_FIX + "：取消" + "  reqId=" + reqId);
			}
		}
	}
	
	public boolean isREQExists(String apkUrl){
		synchronized (requestMap) {
			return requestMap.containsKey(apkUrl);
		}
	}
	
	/**
	 * Broadcasts the request id under "req_id" so a receiver can clear that download's
	 * notification.
	 */
	public void clearNotify(int notifyId){
		Utils.writeLog(PRE_FIX+":下载完成清除通知栏");
		Intent intent = new Intent();
		intent.setAction("com.chinamobile.cmccwifi.ClearNotify");
		intent.putExtra("req_id", notifyId);
		mContext.sendBroadcast(intent);
	}
}
