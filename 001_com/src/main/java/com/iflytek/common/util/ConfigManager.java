package com.iflytek.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Process-wide key/value settings of the web app and speech parts, kept in the shared
 * preferences file "iflytek_config". init must run before getInstance.
 */
public final class ConfigManager {

	private static final String PREFS_NAME = "iflytek_config";
	/**
	 * Null until init runs. getInstance before init returns null.
	 */
	private static ConfigManager instance;

	private final SharedPreferences prefs;

	private ConfigManager(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized void init(Context context) {
		if (instance == null) {
			// Keeps the application context, not an Activity. A second init is ignored, even with
			// another context.
			instance = new ConfigManager(context.getApplicationContext());
		}
	}

	public static synchronized ConfigManager getInstance() {
		return instance;
	}

	public String getString(String key) {
		// Null when the key is absent.
		return prefs.getString(key, null);
	}

	public void putString(String key, String value) {
		// commit writes synchronously and blocks the calling thread until the file is written.
		prefs.edit().putString(key, value).commit();
	}

	public long getLong(String key, long defValue) {
		return prefs.getLong(key, defValue);
	}

	public void putLong(String key, long value) {
		prefs.edit().putLong(key, value).commit();
	}
}
