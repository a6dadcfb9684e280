package com.ixtetor.wifi.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named key/value config file of the SDK, kept as a SharedPreferences file of that name.
 */
public class ACNConfigFile {

	private final SharedPreferences mPrefs;

	public ACNConfigFile(Context context, String name) {
		mPrefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * The stored value, or null when there is none.
	 */
	public String getValue(String key) {
		return mPrefs.getString(key, null);
	}

	public void setValue(String key, String value) {
		// commit is synchronous, and a null value removes the key.
		mPrefs.edit().putString(key, value).commit();
	}
}
