package com.evledex.scanlib.util;

import android.util.Log;

/**
 * Log of the scan SDK; every line goes out under the SDK's tag, tagged calls add their own tag in
 * front of the message.
 */
public final class LogUtil2 {

    private static final String TAG = "ScanLib";

    private LogUtil2() {
    }

    /**
     * Writes the message at debug level under the SDK tag.
     */
    public static void buildTag(String msg) {
        // Only logs the message; String.valueOf turns null into "null".
        Log.d(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void warn(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void debugTagged(String tag, String msg) {
        // E.g. tag "RequestFactory" gives "[RequestFactory] POST ..." under the tag "ScanLib".
        Log.d(TAG, "[" + tag + "] " + msg);
    }

    public static void infoTagged(String tag, String msg) {
        Log.i(TAG, "[" + tag + "] " + msg);
    }

    public static void errorTagged(String tag, String msg) {
        Log.e(TAG, "[" + tag + "] " + msg);
    }

    public static void errorThrowable(Throwable t) {
        // The message is the throwable's toString; the stack trace is attached to the entry.
        Log.e(TAG, String.valueOf(t), t);
    }
}
