package com.iflytek.viafly.log;

import android.content.Context;

import com.iflytek.common.log.LogUtil;

/**
 * Hands out the one BlcLogger of the process.
 */
public final class LogManager {

    private static BlcLogger sLogger;

    private LogManager() {
    }

    /**
     * Keeps the application context, so the logger never holds an Activity. The first caller
     * decides the file location.
     */
    public static synchronized BlcLogger getLogger(Context context) {
        if (sLogger == null) {
            sLogger = new BlcLogger(context.getApplicationContext());
        }
        return sLogger;
    }

    public static void setDebug(boolean debug) {
        LogUtil.setDebug(debug);
    }
}
