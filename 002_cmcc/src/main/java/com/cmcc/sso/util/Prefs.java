package com.cmcc.sso.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SSO core's own shared preferences file.
 */
public final class Prefs {

    /**
     * Renaming this file leaves values already stored under the old name unreadable.
     */
    public static final String FILE_NAME = "cmcc_sso_config";

    private Prefs() {
    }

    private static SharedPreferences sp(Context context) {
        // MODE_PRIVATE limits the file to this app's own uid.
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String def) {
        return sp(context).getString(key, def);
    }

    public static void putString(Context context, String key, String value) {
        // commit writes to disk before it returns, so the calling thread blocks on file I/O. Its
        // success flag is not passed on to the caller.
        sp(context).edit().putString(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return sp(context).getBoolean(key, def);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).commit();
    }

    public static long getLong(Context context, String key, long def) {
        return sp(context).getLong(key, def);
    }

    public static void putLong(Context context, String key, long value) {
        sp(context).edit().putLong(key, value).commit();
    }

    /**
     * These overloads are aliases of the typed methods and share the same file and keys.
     */
    public static String get(Context context, String key, String def) {
        return getString(context, key, def);
    }

    public static boolean get(Context context, String key, boolean def) {
        return getBoolean(context, key, def);
    }

    public static void put(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static void put(Context context, String key, boolean value) {
        putBoolean(context, key, value);
    }

    public static String getValue(Context context, String key, String def) {
        return getString(context, key, def);
    }

    public static void remove(Context context, String key) {
        sp(context).edit().remove(key).commit();
    }
}
