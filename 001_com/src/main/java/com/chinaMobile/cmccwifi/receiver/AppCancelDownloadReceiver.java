/*
 * Handles four broadcast actions about recommended-app downloads: cancel one download by request
 * id, cancel all downloads, a download error (treated exactly like cancel-all), and clearing one
 * notification. The downloader is told first in each branch that involves it. The notification
 * work then runs on a Handler 500 ms later, so the refresh sees the updated download state. Only
 * the single-cancel branch also shows a toast and records an analytics event through the
 * application's CMCCManager.
 */
package com.chinamobile.cmccwifi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.business.NotificationHelper;
import com.chinamobile.cmccwifi.datamodule.EventInfoModule;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.DebugLog;
import com.chinamobile.cmccwifi.utils.RecommendAppDownloader;
import com.chinamobile.cmccwifi.utils.ToastUtil;

public class AppCancelDownloadReceiver extends BroadcastReceiver {
	
	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * constructs the receiver; all delayed runnables run on that looper.
	 */
	private Handler handler=new Handler();
	private CMCCManager cmccManager;
	
	@Override
	public void onReceive(final Context context, Intent intent) {
		String action = intent.getAction();		
		if("com.chinamobile.cmccwifi.AppCancelDownload".equals(action)){
			// Falls back to -1 when the extra is absent, and that -1 is passed on unchanged to
			// cancelDownload and cancelNotification.
			final int reqId = intent.getIntExtra("req_id", -1);
			DebugLog.log("推荐应用下载：广播接收器接收取消下载请求req=" + reqId);
			RecommendAppDownloader.getInstance(context).cancelDownload(reqId);
			//清除通知栏,等待状态刷新
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					NotificationHelper.cancelNotification(context, reqId);
					DebugLog.refreshDownloadNotification(context);
					ToastUtil.showToast(context, "应用下载已取消");
					// The application context must be a CMCCApplication, otherwise this cast
					// throws inside the delayed runnable.
					cmccManager = ((CMCCApplication) context.getApplicationContext()).getCmccManager();
					cmccManager.mobclickAgentOnEvent(context, "click_cancel_download", null);
					EventInfoModule.uploadEventInfo(context, null, null, new EventInfoModule("-1", "click_cancel_download", ""));	
				}
			}, 500);
		}else if("com.chinamobile.cmccwifi.AppCancelAllDownload".equals(action)){
			// Ids are read before cancelAll, so the runnable clears notifications for the
			// downloads as they stood before cancelling.
			final Integer[] integers = RecommendAppDownloader.getInstance(context).getDownloadingIds();
			RecommendAppDownloader.getInstance(context).cancelAll();
			//清除通知栏,等待状态刷新
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// A null id array only skips the per-id clearing; the notification refresh
					// below still runs.
					if(integers!=null){
						for (Integer i : integers) {
							NotificationHelper.cancelNotification(context, i);
						}
					}
					DebugLog.refreshDownloadNotification(context);
				}
			}, 500);
		}else if("com.chinamobile.cmccwifi.DownloadError".equals(action)){
			// Same sequence as cancel-all: snapshot ids, cancel everything, then clear their
			// notifications after the delay.
			final Integer[] integers = RecommendAppDownloader.getInstance(context).getDownloadingIds();
			RecommendAppDownloader.getInstance(context).cancelAll();
			//清除通知栏,等待状态刷新
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(integers!=null){
						for (Integer i : integers) {
							NotificationHelper.cancelNotification(context, i);
						}
					}
					DebugLog.refreshDownloadNotification(context);
				}
			}, 500);
		}
		else if("com.chinamobile.cmccwifi.ClearNotify".equals(action)){
			// This branch never calls the downloader; it only removes the notification for this
			// id, or for -1 if the extra is missing.
			final int reqId = intent.getIntExtra("req_id", -1);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					NotificationHelper.cancelNotification(context, reqId);
					DebugLog.log("推荐应用下载：广播接收器清除notify id=" + reqId);
					DebugLog.refreshDownloadNotification(context);
				}
			}, 500);
		}
	}
	
}
