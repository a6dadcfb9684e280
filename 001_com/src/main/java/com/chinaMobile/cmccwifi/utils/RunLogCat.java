package com.chinamobile.cmccwifi.utils;

import android.util.Log;

/**
 * The app's logcat wrapper: every level goes to logcat while {@link #isDebug} is on.
 */
public class RunLogCat {
	/**
	 * Public and writable at run time; while false, no level writes anything.
	 */
	public static boolean isDebug = true;

	public static void v(String tag, String msg) {
		if (isDebug) {
			// A null message is logged as the text "null".
			Log.v(tag, String.valueOf(msg));
		}
	}

	public static void d(String tag, String msg) {
		if (isDebug) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (isDebug) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void w(String tag, String msg) {
		if (isDebug) {
			Log.w(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (isDebug) {
			Log.e(tag, String.valueOf(msg));
		}
	}
}
