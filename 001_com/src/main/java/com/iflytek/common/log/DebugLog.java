package com.iflytek.common.log;

import android.util.Log;

/**
 * Switchable log of the web-app core and its components: every call goes to android.util.Log
 * while logging is on, nothing while it is off.
 */
public final class DebugLog {

	/**
	 * On by default, unlike DebugLog2. Volatile, so a switch made on one thread is seen by all.
	 */
	private static volatile boolean logEnabled = true;

	private DebugLog() {
	}

	public static boolean isLogEnabled() {
		return logEnabled;
	}

	public static void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}

	/**
	 * Has the same effect as setLogEnabled.
	 */
	public static void setDebug(boolean debug) {
		logEnabled = debug;
	}

	public static void d(String tag, String msg) {
		debug(tag, msg, null);
	}

	public static void d(String tag, String msg, Throwable tr) {
		debug(tag, msg, tr);
	}

	public static void debug(String tag, String msg) {
		debug(tag, msg, null);
	}

	public static void debug(String tag, String msg, Throwable tr) {
		if (logEnabled) {
			// String.valueOf turns a null message into "null", so Log always gets a text. A null
			// tr logs no stack trace.
			Log.d(tag, String.valueOf(msg), tr);
		}
	}

	public static void i(String tag, String msg) {
		i(tag, msg, null);
	}

	public static void i(String tag, String msg, Throwable tr) {
		if (logEnabled) {
			Log.i(tag, String.valueOf(msg), tr);
		}
	}

	public static void w(String tag, String msg) {
		warn(tag, msg, null);
	}

	public static void w(String tag, String msg, Throwable tr) {
		warn(tag, msg, tr);
	}

	public static void warn(String tag, String msg) {
		warn(tag, msg, null);
	}

	public static void warn(String tag, String msg, Throwable tr) {
		if (logEnabled) {
			Log.w(tag, String.valueOf(msg), tr);
		}
	}

	public static void e(String tag, String msg) {
		error(tag, msg, null);
	}

	public static void e(String tag, String msg, Throwable tr) {
		error(tag, msg, tr);
	}

	public static void error(String tag, String msg) {
		error(tag, msg, null);
	}

	public static void error(String tag, String msg, Throwable tr) {
		if (logEnabled) {
			Log.e(tag, String.valueOf(msg), tr);
		}
	}
}
