package com.cmcc.aoe.util;

/**
 * Log output of the push SDK (logcat, tag prefix "AOE"). Test info only goes out when switched on.
 */
public final class Log {

    /**
     * Off by default, which keeps showTestInfo silent.
     */
    public static boolean testInfoEnabled = false;

    private Log() {
    }

    public static void d(String tag, String msg) {
        // String.valueOf writes a null message as "null".
        android.util.Log.d("AOE." + tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        android.util.Log.i("AOE." + tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e("AOE." + tag, String.valueOf(msg));
    }

    public static void showTestInfo(String tag, String msg) {
        // Same output as d(), but only while the switch is on.
        if (testInfoEnabled) {
            android.util.Log.d("AOE." + tag, String.valueOf(msg));
        }
    }

    /** Always logged. */
    public static void mustPrint(String tag, String msg) {
        android.util.Log.i("AOE." + tag, String.valueOf(msg));
    }
}
