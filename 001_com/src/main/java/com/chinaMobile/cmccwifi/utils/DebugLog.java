package com.chinamobile.cmccwifi.utils;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Logging and small helpers of the receivers.
 */
public class DebugLog {

	public static void log(String msg) {
		CmccWifiUtils.logMessage(msg);
	}

	public static String formatTime(long time, String pattern) {
		return CmccWifiUtils.formatDate(time, pattern);
	}

	/**
	 * After downloads were cancelled: removes the download notifications whose download no
	 * longer runs (the downloader numbers its notifications by request id).
	 */
	public static void refreshDownloadNotification(Context context) {
		Integer[] running = RecommendAppDownloader.getInstance(context).getDownloadingIds();
		int count = running == null ? 0 : running.length;
		CmccWifiUtils.logMessage("refreshDownloadNotification running=" + count);
		// Notifications are cancelled only when nothing runs any more, and then only the one with
		// the downloader's tag and id 0. While any download runs, none is removed.
		if (count == 0) {
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(RecommendAppDownloader.class.getSimpleName(), 0);
		}
	}
}
