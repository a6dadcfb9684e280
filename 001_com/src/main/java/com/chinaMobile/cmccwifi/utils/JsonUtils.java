package com.chinamobile.cmccwifi.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON conversion through Gson (the list formats of the app are in {@link JsonUtil}).
 */
public class JsonUtils {
	/**
	 * A Gson instance can be shared between threads, so one serves every call.
	 */
	private static final Gson gson = new Gson();

	public static String toJson(Object obj) {
		return gson.toJson(obj);
	}

	/** null for null or malformed text. */
	public static <T> T fromJson(String json, Class<T> clazz) {
		if (json == null) {
			return null;
		}
		try {
			return gson.fromJson(json, clazz);
		} catch (Exception e) {
			// Malformed text gives null like missing text, so callers can't tell the two apart.
			CmccWifiUtils.logMessage("fromJson " + e.getMessage());
			return null;
		}
	}

	public static <T> T fromJson(String json, Type type) {
		if (json == null) {
			return null;
		}
		try {
			return gson.fromJson(json, type);
		} catch (Exception e) {
			CmccWifiUtils.logMessage("fromJson " + e.getMessage());
			return null;
		}
	}
}
