package com.chinamobile.cmccwifi.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Storage of the hotspot pages' own data: a preference file of string sets.
 */
public class HotspotStore {
	/**
	 * The preference file name; renaming it drops every set stored before.
	 */
	private static final String FILE = "hotspot_store";
	private static HotspotStore instance;
	private final SharedPreferences prefs;

	/**
	 * Synchronized so two threads can't build two stores at once; the application context is kept
	 * so no activity is held by the singleton.
	 */
	public static synchronized HotspotStore getInstance(Context context) {
		if (instance == null) {
			instance = new HotspotStore(context.getApplicationContext());
		}
		return instance;
	}

	private HotspotStore(Context context) {
		prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	public Set<String> getSet(String key) {
		// The set from getStringSet must not be changed by callers, so a copy is returned; an
		// absent key gives an empty set.
		return new HashSet<String>(prefs.getStringSet(key, new HashSet<String>()));
	}

	public void putSet(String key, Set<String> values) {
		// commit writes before returning, so a following getSet sees the new values.
		prefs.edit().putStringSet(key, values).commit();
	}
}
