package com.chinamobile.cmccwifi.utils;

/**
 * Tagged logging of the screens, through {@link RunLogCat}.
 */
public class LogUtil {

	public static void d(String tag, String msg) {
		RunLogCat.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		RunLogCat.e(tag, msg);
	}

	public static void i(String tag, String msg) {
		RunLogCat.i(tag, msg);
	}

	public static void logDebug(String tag, String msg) {
		RunLogCat.d(tag, msg);
	}
}
