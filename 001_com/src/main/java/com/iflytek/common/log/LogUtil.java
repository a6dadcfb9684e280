package com.iflytek.common.log;

import android.util.Log;

/**
 * Log of the speech, telephony and web-app parts. Errors and warnings are written while the log is
 * enabled; debug and info lines only when debug mode is on as well.
 */
public final class LogUtil {

	/**
	 * Errors and warnings need only enabled; debug and info need enabled and debugMode together.
	 */
	private static volatile boolean enabled = true;
	private static volatile boolean debugMode = false;

	private LogUtil() {
	}

	public static void setEnabled(boolean on) {
		enabled = on;
	}

	public static void setDebug(boolean debug) {
		debugMode = debug;
	}

	/**
	 * Same effect as setDebug.
	 */
	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static boolean isDebugable() {
		return enabled && debugMode;
	}

	public static void d(String tag, String msg) {
		if (isDebugable()) {
			// String.valueOf logs a null message as "null".
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void debug(String tag, String msg) {
		d(tag, msg);
	}

	public static void info(String tag, String msg) {
		if (isDebugable()) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void w(String tag, String msg) {
		if (enabled) {
			Log.w(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		// Logs with no throwable attached.
		e(tag, msg, null);
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (enabled) {
			Log.e(tag, String.valueOf(msg), tr);
		}
	}

	public static void error(String tag, String msg) {
		e(tag, msg, null);
	}

	public static void error(String tag, String msg, Throwable tr) {
		e(tag, msg, tr);
	}
}
