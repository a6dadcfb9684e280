package com.chinamobile.cmccwifi.utils;

import android.content.Context;

import com.chinamobile.cmccwifi.bean.CacheBean;

import java.io.Serializable;

/**
 * The app's configuration and response cache: values and beans stored by key (mostly the URL of
 * the request that returned them) in an {@link ACache}.
 */
public class AppConfigHelper {
	private final ACache cache;

	public AppConfigHelper(Context context) {
		// Every helper uses the one shared ACache of the app's cache folder.
		cache = ACache.get(context);
	}

	public String getValue(String key) {
		return cache.getAsString(key);
	}

	public String getString(String key) {
		return cache.getAsString(key);
	}

	public void putValue(String key, String value) {
		cache.put(key, value);
	}

	public void putBean(String key, Serializable bean) {
		// Stored without a lifetime, so it never expires.
		cache.put(key, bean);
	}

	/** Stores the bean under the key for saveTimeSeconds; after that it reads as absent. */
	public void put(String key, Serializable bean, int saveTimeSeconds) {
		cache.put(key, bean, saveTimeSeconds);
	}

	public Object getAsObject(String key) {
		return cache.getAsObject(key);
	}

	public Object getCachedBean(String key) {
		return cache.getAsObject(key);
	}

	/** The bean stored under the key when it is of the asked type, else null. */
	public <T> T getCachedBean(String key, Class<T> clazz) {
		Object o = cache.getAsObject(key);
		// isInstance is false for null, so an absent or expired entry and one of another type all
		// give null.
		return clazz.isInstance(o) ? clazz.cast(o) : null;
	}

	public <T> T loadBean(String key, Class<T> clazz) {
		return getCachedBean(key, clazz);
	}

	public <T extends CacheBean> T getBean(String key, Class<T> clazz) {
		return getCachedBean(key, clazz);
	}

	public void remove(String key) {
		cache.remove(key);
	}

	/** Takes the key's entry out of the cache (e.g. an account's data on logout). */
	public void addExcludedKey(String key) {
		// A null key is ignored. The entry is only removed and the key is not remembered, so a
		// later put under it stores again.
		if (key != null) {
			cache.remove(key);
		}
	}
}
