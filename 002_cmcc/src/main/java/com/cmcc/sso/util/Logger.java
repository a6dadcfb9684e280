package com.cmcc.sso.util;

import android.util.Log;

/**
 * Log output of the SSO SDK and its service core. Everything goes to logcat under one tag and can
 * be switched off as a whole (the client passes its setting on with every request).
 */
public final class Logger {

    /**
     * Whatever tag a caller passes, all output goes under this one logcat tag. The caller's tag
     * becomes part of the message text instead.
     */
    private static final String TAG = "CMCC_SSO";

    /**
     * This is volatile so that a switch made on one thread is seen at once by logging on every
     * other thread.
     */
    private static volatile boolean enabled = true;

    private Logger() {
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isLogEnabled() {
        return enabled;
    }

    public static void enableLog() {
        enabled = true;
    }

    public static void disableLog() {
        enabled = false;
    }

    public static void debug(String msg) {
        if (enabled) {
            // String.valueOf turns a null message into the text "null" rather than passing null to
            // Log.
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(TAG, tag + ": " + msg);
        }
    }

    public static void info(String msg) {
        if (enabled) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void info(String tag, String msg) {
        if (enabled) {
            Log.i(TAG, tag + ": " + msg);
        }
    }

    public static void warn(String msg) {
        if (enabled) {
            Log.w(TAG, String.valueOf(msg));
        }
    }

    public static void error(String msg) {
        if (enabled) {
            Log.e(TAG, String.valueOf(msg));
        }
    }

    public static void log(String msg) {
        debug(msg);
    }

    public static void logDebug(String msg) {
        debug(msg);
    }

    public static void logInfo(String msg) {
        info(msg);
    }

    public static void logError(String msg) {
        error(msg);
    }
}
