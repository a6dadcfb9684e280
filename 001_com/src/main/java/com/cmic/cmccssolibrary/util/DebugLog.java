package com.cmic.cmccssolibrary.util;

import android.util.Log;

public final class DebugLog {
    /**
     * Off by default; setEnabled switches output for all tags at once.
     */
    private static boolean enabled = false;

    private DebugLog() {
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
