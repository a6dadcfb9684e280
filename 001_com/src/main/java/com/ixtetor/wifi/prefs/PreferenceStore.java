package com.ixtetor.wifi.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named SharedPreferences file with commit-on-write setters.
 */
public class PreferenceStore {

	private final SharedPreferences prefs;

	public PreferenceStore(Context context, String name) {
		prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public int getInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	public boolean putInt(String key, int value) {
		// commit blocks until the file is written and returns whether the write succeeded.
		return prefs.edit().putInt(key, value).commit();
	}
}
