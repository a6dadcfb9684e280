package com.cmic.cmccssolibrary.util;

import android.content.Context;

public final class PrefsUtils {
    /**
     * Separate from the SSO SDK's file (cmcc_sso_sdk); keys in one are not seen by the other.
     */
    private static final String FILE = "cmic_sso_library";

    private PrefsUtils() {
    }

    public static String getString(Context context, String key, String def) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(key, def);
    }

    public static void putString(Context context, String key, String value) {
        // commit() blocks until written; remove works the same way.
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static void remove(Context context, String key) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().remove(key).commit();
    }
}
