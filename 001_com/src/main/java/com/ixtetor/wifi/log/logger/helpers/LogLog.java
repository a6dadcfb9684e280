package com.ixtetor.wifi.log.logger.helpers;

import android.util.Log;

/**
 * Reports problems of the logging code itself.
 */
public class LogLog {

	/**
	 * A fixed tag keeps faults of the logger apart from the tags callers log under.
	 */
	private static final String TAG = "ixtetor.log";

	public static void error(String msg, Throwable t) {
		Log.e(TAG, msg, t);
	}
}
