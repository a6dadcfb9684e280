package com.iflytek.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;

/**
 * Network state and small device helpers of the web-app screens and components.
 */
public final class NetworkUtil {

	private NetworkUtil() {
	}

	/**
	 * Available can be true before the connection is made. Any exception gives false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			return info != null && info.isAvailable();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Needs a made connection, not just an available one. An exception from the system service
	 * reaches the caller.
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Whether a service of this app answers the given intent action (registered in the manifest).
	 */
	public static boolean isActionRegistered(Context context, String action) {
		Intent intent = new Intent(action);
		// Limited to this package, so other apps' services answering the action do not count.
		intent.setPackage(context.getPackageName());
		List<ResolveInfo> list = context.getPackageManager().queryIntentServices(intent, 0);
		return list != null && !list.isEmpty();
	}

	public static int dipToPx(Context context, float dip) {
		// Rounds half up, e.g. 3 dip at density 1.5 gives 4.5 + 0.5, so 5 px.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
