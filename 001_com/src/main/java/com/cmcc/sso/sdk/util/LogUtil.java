package com.cmcc.sso.sdk.util;

import android.util.Log;

/**
 * Log output of the SSO SDK's client side (logcat, one tag, can be switched off).
 */
public final class LogUtil {

    private static final String TAG = "CMCC_SSO_SDK";
    /**
     * Volatile so a switch made on one thread is seen by logging on others; on by default.
     */
    private static volatile boolean enabled = true;

    private LogUtil() {
    }

    public static void enableLog() {
        enabled = true;
    }

    public static void disableLog() {
        enabled = false;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void debug(String msg) {
        if (enabled) {
            // String.valueOf logs a null message as "null".
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void info(String msg) {
        if (enabled) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void info(String tag, String msg) {
        if (enabled) {
            // The given tag goes into the text; all output stays under the one TAG.
            Log.i(TAG, tag + ": " + msg);
        }
    }

    public static void error(String msg) {
        if (enabled) {
            Log.e(TAG, String.valueOf(msg));
        }
    }
}
