package com.cmcc.sso.sdk.util;

import android.content.Context;

/**
 * The SDK client's shared preferences.
 */
public final class SpUtils {

    /**
     * One preferences file for all SDK client keys, e.g. logFileIndex.
     */
    private static final String FILE = "cmcc_sso_sdk";

    private SpUtils() {
    }

    public static String get4Sp(Context context, String key, String def) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(key, def);
    }

    public static void save2Sp(Context context, String key, String value) {
        // commit() writes synchronously, so the value is stored when this returns and the caller's
        // thread waits for it.
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static int getInt(Context context, String key, int def) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getInt(key, def);
    }

    public static void saveInt(Context context, String key, int value) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }
}
