package com.iflytek.common.log;

import android.os.SystemClock;
import android.util.Log;

/**
 * Timing log of the speech engine: each line carries the milliseconds since the last markStart.
 */
public final class DebugLog2 {

	private static volatile boolean enabled = false;
	/**
	 * 0 means no mark has been made, and lines are then logged without a time.
	 */
	private static long startTime = 0;

	private DebugLog2() {
	}

	public static void setEnabled(boolean on) {
		enabled = on;
	}

	public static void markStart() {
		startTime = SystemClock.elapsedRealtime();
	}

	/**
	 * After reset, lines carry no time until the next markStart.
	 */
	public static void reset() {
		startTime = 0;
	}

	/**
	 * For example, 250 ms after markStart a message reads "[250ms] msg".
	 */
	private static String stamp(String msg) {
		return startTime == 0 ? String.valueOf(msg)
				: "[" + (SystemClock.elapsedRealtime() - startTime) + "ms] " + msg;
	}

	public static void verbose(String tag, String msg) {
		if (enabled) {
			Log.v(tag, stamp(msg));
		}
	}

	public static void d(String tag, String msg) {
		debug(tag, msg);
	}

	public static void debug(String tag, String msg) {
		if (enabled) {
			Log.d(tag, stamp(msg));
		}
	}

	public static void info(String tag, String msg) {
		if (enabled) {
			Log.i(tag, stamp(msg));
		}
	}

	public static void w(String tag, String msg) {
		warn(tag, msg);
	}

	/**
	 * Warnings are logged even while the log is disabled.
	 */
	public static void warn(String tag, String msg) {
		Log.w(tag, stamp(msg));
	}

	public static void warn(String tag, String msg, Throwable tr) {
		Log.w(tag, stamp(msg), tr);
	}
}
