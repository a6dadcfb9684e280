/*
 * Static wrappers over android.util.Log, one per level, taking tag and message in Log's order.
 */
package com.chinamobile.cmccwifi.utils;

import android.util.Log;

public class LogUtil2 {

	public static void logVerbose(String TAG, String message) {
		Log.v(TAG, message);
	}

	public static void logDebug(String TAG, String message) {
		Log.d(TAG, message);
	}

	public static void logWarn(String TAG, String message) {
		// Null messages are dropped here and in logError and logInfo; logVerbose and logDebug pass
		// them to Log unchecked.
		if (message == null) {
			return;
		}
		Log.w(TAG, message);
	}

	public static void logError(String TAG, String message) {
		if (message == null) {
			return;
		}
		Log.e(TAG, message);

	}

	public static void logInfo(String TAG, String message) {
		if (message == null) {
			return;
		}
		Log.i(TAG, message);

	}

}
