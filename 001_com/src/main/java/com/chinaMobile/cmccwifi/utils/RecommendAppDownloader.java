/*
 * Downloads recommended app APKs and opens the system installer for them. download checks the app
 * info first. It reuses a local APK whose length is close to the declared size, then holds
 * downloadLock so that only one start runs at a time. It also limits the work to two downloads
 * tracked in downloadingRequests, and it may load the icon on a thread before calling
 * startDownload. startDownload registers the URL under the downloader's request id, shows a
 * progress notification and releases the lock. Its completion callback installs the file, drops
 * the entry and broadcasts a notification clear.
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

import com.zentezo.platform.http.IAspHttpCallbackEx;
import com.zentezo.platform.android.http.HttpDownloadHandler;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.adapter.ImageDownloadTask;
import com.chinamobile.cmccwifi.business.NotificationHelper;
import com.chinamobile.cmccwifi.datamodule.RecommendAppInfoModule;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class RecommendAppDownloader {
	
	/**
	 * Static, so every download and cancel goes through the same downloader and request ids.
	 */
	private static HttpDownloadHandler downloader = new HttpDownloadHandler();
	
	//Integer--->request id
	private static final Map<String, Integer> downloadingRequests = new HashMap<String, Integer>();
	
	// non-empty while a download is being started
	private static final Queue<String> downloadLock = new LinkedList<String>();
	
	/**
	 * getInstance keeps the context from its first call; contexts passed later are ignored.
	 */
	private static RecommendAppDownloader instance;
	
	/**
	 * Codes for the internal main-thread handler. download instead sends MSG_ILLEGAL_APK to the
	 * caller's resultHandler, which must read the code 2 itself.
	 */
	private final int MSG_DOWNLOAD_FAILED = 3;
	
	private final int MSG_ILLEGAL_APK = 2;
	
	private final int MSG_DOWNLOADING = 1;
	
	private final int MSG_WAIT_DOWNLOAD = 4;
	
	private final int MSG_START_DOWNLOAD = 5;
	
	/**
	 * Allowed difference in bytes between a local file and the declared size. For example, a
	 * declared "5" gives 5242880 bytes, and files from 5033165 to 5452595 bytes are accepted.
	 */
	private final int SIZE_TOLERANCE = 209715;
	
	 private Context context;
	
	 private RecommendAppDownloader(Context context) {
		 this.context = context;
	 }
	 
	 /**
	  * Bound to the main looper, so downloader callbacks on any thread can show toasts through it.
	  */
	 private Handler handler = new Handler(Looper.getMainLooper()) {
	        public void handleMessage(android.os.Message msg) {
	        	switch (msg.what) {
				case MSG_DOWNLOADING:
					ToastUtil.showShortTip(context, context.getString(R.string.app_downloading));
					break;
					
				case MSG_ILLEGAL_APK:
					ToastUtil.showShortTip(context, context.getString(R.string.app_unlegal));
					break;
					
				case MSG_DOWNLOAD_FAILED:
					ToastUtil.showShortTip(context, context.getString(R.string.app_download_faild));
					break;
				
				case MSG_WAIT_DOWNLOAD:
					ToastUtil.showShortTip(context, context.getString(R.string.app_wait_download));
					break;
					
				case MSG_START_DOWNLOAD:
					ToastUtil.showShortTip(context, context.getString(R.string.app_start_download));
					break;
				}
	        };
	    };
	
	public static RecommendAppDownloader getInstance(Context context) {
		if(instance == null) {
			instance = new RecommendAppDownloader(context);
		}
		return instance;
	}
	
	public void download(final RecommendAppInfoModule appInfo, final Bitmap bitmap, final Handler resultHandler) {
		RecommendAppInfoModule apkInfo = appInfo;
		
		// A missing URL or file size ends the call at once, with only code 2 sent to
		// resultHandler.
		if(apkInfo == null || TextUtils.isEmpty(apkInfo.getAppDownloadUrl()) || TextUtils.isEmpty(apkInfo.getAppFileSize())) {
			resultHandler.sendEmptyMessage(MSG_ILLEGAL_APK);
			CmccWifiUtils.logMessage("推荐应用下载: apk 信息错误");
			return;
		}
		
		CmccWifiUtils.logMessage("推荐应用下载：apk Url=" + apkInfo.getAppDownloadUrl());
		
		// This duplicate check reads only downloadingRequests; a start still in progress for the
		// same URL is caught later by downloadLock.
		if(isDownloading(appInfo.getAppDownloadUrl())) {
			ToastUtil.showShortTip(context, context.getString(R.string.app_downloading));
			CmccWifiUtils.logMessage("推荐应用下载: 应用正在下载中 apkUrl = " + appInfo.getAppDownloadUrl());
			return;
		}
		
		final String apkUrl = apkInfo.getAppDownloadUrl();
		
		// The declared size is read as megabytes and scaled by 1024*1024; a non-numeric value
		// throws NumberFormatException out of download.
		final double fileSizeBytes = Double.parseDouble(apkInfo.getAppFileSize())*1024*1024;

		// The local name is everything after the last slash, query string included; a URL with no
		// slash uses the whole string.
		String fileName = apkUrl.substring(apkUrl.lastIndexOf("/") + 1);
		
		final String localPath = ApkFileUtil.getApkPath(context, fileName);
		
		if(ApkFileUtil.isFileExists(localPath)) {
			CmccWifiUtils.logMessage("推荐应用下载: 本地apk文件已经存在" + localPath);

            File file = new File(localPath);
			
			// A file outside the tolerance is deleted and downloaded again; one inside it is
			// installed with no network use.
			if(file.length() < fileSizeBytes - SIZE_TOLERANCE || file.length() > fileSizeBytes + SIZE_TOLERANCE) {
				CmccWifiUtils.logMessage("推荐应用下载: 本地apk文件大小不正确" + localPath);
				ApkFileUtil.deleteFile(localPath);
			}else {
				CmccWifiUtils.logMessage("推荐应用下载: 安全本地apk文件" + localPath);

                installApk(Uri.fromFile(file));
                return;
            }
		}
		
		// Only one start may run at a time; a second caller returns silently while the lock holds
		// a URL. Every later exit path clears it again.
		synchronized (downloadLock) {
			if(downloadLock.size() > 0) {
				CmccWifiUtils.logMessage("推荐应用下载:下载锁还未释放");
				return;
			}else {
				downloadLock.add(apkUrl);
				CmccWifiUtils.logMessage("推荐应用下载:添加下载锁");
			}
		}
		
		synchronized (downloadingRequests) {
			// At most two downloads run at once; a third gets the wait toast and releases the
			// start lock.
			if(downloadingRequests.size() >= 2) {
				ToastUtil.showShortTip(context, context.getString(R.string.app_wait_download));
				CmccWifiUtils.logMessage("推荐应用下载: 应用下载已经超过同时最多下载文件限制 apk Url" + appInfo.getAppDownloadUrl());
				synchronized (downloadLock) {
					downloadLock.clear();
					CmccWifiUtils.logMessage("推荐应用下载:释放下载锁");
				}
				
				return;
			}
		}
		
		ToastUtil.showShortTip(context, context.getString(R.string.app_start_download));
		CmccWifiUtils.logMessage("推荐应用下载: 应用开始下载 apk Url" + appInfo.getAppDownloadUrl());
		
		// Without an icon, a thread loads one. Success and failure both post startDownload to
		// resultHandler, so the start lock stays held until that handler runs.
		if(bitmap == null) {
			ImageDownloadTask loader = new ImageDownloadTask(appInfo.getAppIconUrl(), new ImageDownloadTask.ImageDownloadCallback() {
				@Override
				public void onLoadFailed(String url) {
					CmccWifiUtils.logMessage("app icon 加载失败" );

                    resultHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            long startTime = System.currentTimeMillis();

                            startDownload(apkUrl, localPath, null, fileSizeBytes, appInfo, startTime);
                        }
                    });
                }

                @Override
				public void onLoadSuccess(String url, final Bitmap loadedBitmap) {
					resultHandler.post(new Runnable() {
						@Override
						public void run() {
							CmccWifiUtils.logMessage("app icon 加载返回， Bitmap = " + loadedBitmap);
								
							long startTime = System.currentTimeMillis();

                            startDownload(apkUrl, localPath, loadedBitmap, fileSizeBytes, appInfo, startTime);
                        }
					});
				}
			});

            new Thread(loader).start();
		}else {
			long startTime = System.currentTimeMillis();
			
			startDownload(apkUrl, localPath, bitmap, fileSizeBytes, appInfo, startTime);
			
			CmccWifiUtils.logMessage("app icon 不为空");
		}
	}
	
	public void installApk(Uri uri) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// NEW_TASK lets the installer start from a context that need not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
	
	private void startDownload(final String apkUrl, final String localPath, final Bitmap bitmap, final double fileSizeBytes, final RecommendAppInfoModule appInfo, final long startTime) {
        // Checked again because time may pass during the icon load between download's check and
        // this call.
        if (downloadingRequests.containsKey(apkUrl)) {
            CmccWifiUtils.logMessage("推荐应用下载:请求已经存在于下载列表中");
            synchronized (downloadLock) {
                downloadLock.clear();
                CmccWifiUtils.logMessage("推荐应用下载:释放下载锁");
                return;
            }
        }

        // The callbacks run on the downloader's threads; the returned id is stored only when it is
        // not -1.
        int reqId = downloader.downloadFile(apkUrl, null, localPath, new IAspHttpCallbackEx() {
            // Set when the callback is created and used for progress notifications, apart from the
            // startTime shown first.
            private long startTimeMillis = System.currentTimeMillis();
            private int lastPercent = 0;
            @Override
            public void handleRequestComplete(int requestId, int statusCode, Hashtable headers, InputStream responseBodyStream, int bodyLength) {
                CmccWifiUtils.logMessage("推荐应用下载：完成");
            }

            @Override
            public void handleRequestError(int statusCode, int errorCode) {
                final Intent intent = new Intent();
                intent.setAction("com.chinamobile.cmccwifi.DownloadError");
                context.sendBroadcast(intent);
                CmccWifiUtils.logMessage("推荐应用下载错误！");
            }

            @Override
            public void handleProgressChanged(int requestId, int downloadedSize, int totalSize) {
                // Percent uses the declared size, not totalSize. For example, 5242880 of 10485760
                // bytes gives 50, and values past 100 are shown as 99.
                int percent = (int) (downloadedSize * 100 / fileSizeBytes);
                if (percent > 100) {
                    percent = 99;
                }
                // Notifications go out only when progress rises by at least one point, and
                // lastPercent follows even when it falls.
                if (percent - lastPercent < 1) {
                    lastPercent = percent;
                    return;
                }
                lastPercent = percent;
                CmccWifiUtils.logMessage("推荐应用下载: 下载流更新" + percent + "% 请求id=" + requestId);
                NotificationHelper.showDownloadProgressNotification(context, percent, appInfo, bitmap, requestId, startTimeMillis);
            }

            @Override
            public void handleDownloadFileFinish(int requestId, String fileName) {
                NotificationHelper.cancelNotification(context, 13);

                if(ApkFileUtil.isFileExists(fileName)) {
                    File file = new File(fileName);

                    // A zero-length file gives the failure toast; a missing file is only logged.
                    if(file.length() == 0) {
                        handler.sendEmptyMessage(MSG_DOWNLOAD_FAILED);
                    }else {
                        installApk(Uri.fromFile(file));
                    }
                }

                CmccWifiUtils.logMessage("推荐应用下载：文件下载完成 filePath = " + fileName);

                // Removing the entry frees a slot for the two-download limit and lets the same URL
                // be downloaded again.
                synchronized (downloadingRequests) {
                    Integer reqId = downloadingRequests.get(apkUrl);
                    downloadingRequests.remove(apkUrl);

                    clearNotification(reqId);
                }
            }
        });

        // When the downloader refuses (-1) nothing is tracked or notified, but the start lock is
        // still released below.
        if(reqId != -1) {
            synchronized (downloadingRequests) {
                downloadingRequests.put(apkUrl, reqId);
            }

            NotificationHelper.showDownloadProgressNotification(context, 0L, appInfo, bitmap, reqId, startTime);
        }

        synchronized (downloadLock) {
            downloadLock.clear();
            CmccWifiUtils.logMessage("推荐应用下载:释放下载锁");
        }

        CmccWifiUtils.logMessage("推荐应用下载：下载请求id=" + reqId);
    }
	
	public void cancelRequest(int reqId) {
		downloader.cancel(reqId);
	}
	
	public void cancelAll() {
		synchronized (downloadingRequests) {
			// Cancels each tracked request, then empties the map and the start lock so new
			// downloads can begin.
			for(String apkUrl : downloadingRequests.keySet()) {
				cancelRequest(downloadingRequests.get(apkUrl));
			}
			downloadingRequests.clear();
			downloadLock.clear();
			CmccWifiUtils.logMessage("推荐应用下载:清除下载锁");
		}
	}
	
	public Integer[] getDownloadingIds() {
		synchronized (downloadingRequests) {
			// Returns null rather than an empty array when nothing is downloading.
			if(downloadingRequests.size() > 0) {
				Integer[] reqids = new Integer[downloadingRequests.size()];

                downloadingRequests.values().toArray(reqids);

                return reqids;
			}else {
				return null;
			}
		}
	}
	
	public void cancelDownload(int reqId) {
		synchronized (downloadingRequests) {
			// Only tracked ids are cancelled; the URL is found by reverse lookup and dropped, and
			// no notification is cleared here.
			if(downloadingRequests.containsValue(reqId)) {
				cancelRequest(reqId);
				
				String apkUrl = CmccWifiUtils.findKeyByValue(downloadingRequests, reqId);
				
				downloadingRequests.remove(apkUrl);
				
				CmccWifiUtils.logMessage("推荐应用下载：取消" + " " + " reqId=" + reqId);
			}
		}
	}
	
	public boolean isDownloading(String apkUrl) {
		synchronized (downloadingRequests) {
			return downloadingRequests.containsKey(apkUrl);
		}
	}


    public void clearNotification(int reqId) {
        CmccWifiUtils.logMessage("推荐应用下载:下载完成清除通知栏");

        // The request id goes in the req_id extra so the receiver can clear that download's
        // notification.
        Intent intent = new Intent();
        intent.setAction("com.chinamobile.cmccwifi.ClearNotify");
        intent.putExtra("req_id", reqId);
        context.sendBroadcast(intent);
    }
}
