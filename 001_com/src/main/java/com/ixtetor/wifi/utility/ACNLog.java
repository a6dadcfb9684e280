package com.ixtetor.wifi.utility;

import android.util.Log;

/**
 * Log front of the roaming SDK: writes to android.util.Log under the caller's tag; a Throwable is
 * written with its stack trace.
 */
public class ACNLog {

	public static int d(String tag, String msg) {
		// String.valueOf turns a null message into "null", since Log.d throws on a null message.
		return Log.d(tag, String.valueOf(msg));
	}

	public static int d(String tag, Throwable t) {
		return Log.d(tag, String.valueOf(t), t);
	}

	public static int i(String tag, String msg) {
		return Log.i(tag, String.valueOf(msg));
	}

	public static int w(String tag, String msg) {
		return Log.w(tag, String.valueOf(msg));
	}

	public static int e(String tag, String msg) {
		return Log.e(tag, String.valueOf(msg));
	}

	public static int e(String tag, Throwable t) {
		return Log.e(tag, String.valueOf(t), t);
	}
}
