/*
 * Keeps a running count per event and package in a private SharedPreferences file, under keys of
 * the form event:package, e.g. download_start:com.example.app. There is one instance per process.
 */
package com.chinamobile.dm.android.a;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts the download events of each package (download_start, download_finish, install_finish,
 * auto_start, ...), kept in preferences so they can be reported later.
 */
public class DownloadHelper {
    private static final String PREFS = "dm_events";
    private static DownloadHelper instance;
    private final SharedPreferences prefs;

    private DownloadHelper(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized DownloadHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadHelper(context);
        }
        return instance;
    }

    /**
     * Reads the current count (0 if absent) and stores it plus one. apply writes to disk in the
     * background, but later reads through this prefs object already see the new value.
     */
    public void countEvent(String event, String packageName) {
        String key = event + ":" + packageName;
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
    }

    /**
     * Returns 0 for an event never counted; a null package gives the key event:null.
     */
    public int getEventCount(String event, String packageName) {
        return prefs.getInt(event + ":" + packageName, 0);
    }
}
