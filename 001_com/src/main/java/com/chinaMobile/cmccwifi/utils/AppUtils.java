package com.chinamobile.cmccwifi.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.chinamobile.cmccwifi.define.PerferceKeyMap;

/**
 * Small helpers of the older screens (root package): preferences and settings by key, and device
 * checks. A preference key is stored in the file that PerferceKeyMap names for it, so these
 * screens and the PerferceConfiger read the same values; keys without a file go to the default
 * preferences. Settings are a separate store of their own.
 */
public class AppUtils {

	private static final String TAG = "AppUtils";

	/** File of the values the older screens call settings (not preferences). */
	static final String SETTINGS_FILE = "cmcc_settings";

	private static SharedPreferences prefs(Context context, String key) {
		String file = PerferceKeyMap.mperferceKeyXmlFileMap.get(key);
		if (file == null || "DefaultPreference".equals(file)) {
			return PreferenceManager.getDefaultSharedPreferences(context);
		}
		return context.getSharedPreferences(file, Context.MODE_MULTI_PROCESS);
	}

	private static SharedPreferences settings(Context context) {
		return context.getSharedPreferences(SETTINGS_FILE, Context.MODE_PRIVATE);
	}

	public static String getPrefString(Context context, String key, String defValue) {
		return prefs(context, key).getString(key, defValue);
	}

	public static void putPrefString(Context context, String key, String value) {
		prefs(context, key).edit().putString(key, value).commit();
	}

	public static boolean getPrefBoolean(Context context, String key, boolean defValue) {
		return prefs(context, key).getBoolean(key, defValue);
	}

	public static void putPrefBoolean(Context context, String key, boolean value) {
		prefs(context, key).edit().putBoolean(key, value).commit();
	}

	public static String getSettingString(Context context, String key, String defValue) {
		return settings(context).getString(key, defValue);
	}

	public static void putSettingString(Context context, String key, String value) {
		settings(context).edit().putString(key, value).commit();
	}

	/** Android 4 (API 14) and later get the newer dialog layouts. */
	public static boolean isAndroid4() {
		return Build.VERSION.SDK_INT >= 14;
	}

	public static void log(String message) {
		LogUtil2.logInfo(TAG, message);
	}
}
