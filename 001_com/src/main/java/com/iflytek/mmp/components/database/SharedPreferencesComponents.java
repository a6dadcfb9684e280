/*
 * Stores or reads one string value in a named SharedPreferences file per component call. exec
 * parses the JSON args, opens the file in private mode through initSharedPreferences, then calls
 * putString or getString. Once a static ExternalSharedPreferences is registered, it handles every
 * read and write for all instances instead of the opened file.
 */
package com.iflytek.mmp.components.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.iflytek.mmp.core.componentsManager.BaseComponents;
import com.iflytek.mmp.core.componentsManager.ComponentsResult;

import org.json.JSONArray;
import org.json.JSONException;

import com.iflytek.common.log.DebugLog;

/**
 * 
 * 处理SharedPreferences相关操作
 */
public class SharedPreferencesComponents extends BaseComponents {

	@Override
	public ComponentsResult exec(String action, String args) {
		ComponentsResult result;

		if (action.equals("putString"))
			try {

				// args is a JSON array: index 0 names the preferences file, 1 is the key and 2 is
				// the value. A missing index or malformed JSON ends in the catch.
				initSharedPreferences(new JSONArray(args).getString(0),
						Context.MODE_PRIVATE);
				putString(new JSONArray(args).getString(1), new JSONArray(args)
						.getString(2));
				result = new ComponentsResult();
			} catch (JSONException ex) {
				DebugLog.i("Exception Info : ", ex.getMessage(), ex);
				result = new ComponentsResult("JSON error", "");
			}
		else if (action.equals("getString"))
			try {
				initSharedPreferences(new JSONArray(args).getString(0),
						Context.MODE_PRIVATE);
				// An absent key yields an empty string, so an absent key and a stored empty string
				// look the same.
				String value = getString(new JSONArray(args).getString(1), "");
				result = new ComponentsResult("OK", value);
			} catch (JSONException ex) {
				DebugLog.i("Exception Info : ", ex.getMessage(), ex);
				result = new ComponentsResult("JSON error", "");
			}
		else
			result = new ComponentsResult("Invalid action",
					"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
		return result;
	}

	/**
	 * When no external store is registered, initSharedPreferences must run first, or
	 * sharedPreferences is still null.
	 */
	public String getString(String key, String defaultValue) {
		if (externalSharedPreferences != null) {
			return externalSharedPreferences.getString(key, defaultValue);
		} else {
			return sharedPreferences.getString(key, defaultValue);
		}
	}

	public void initSharedPreferences(String name, int mode) {
		sharedPreferences = context.getSharedPreferences(name, mode);
		editor = sharedPreferences.edit();
	}

	public void putString(String key, String value) {
		if (externalSharedPreferences != null) {
			externalSharedPreferences.putString(key, value);
		} else {
			editor.putString(key, value);
			// commit writes synchronously before returning.
			editor.commit();
		}
	}

	// 自定义部分
	public SharedPreferences sharedPreferences;
	public SharedPreferences.Editor editor;

	/*
	 * 自定义sharedPreferences相关接口
	 */
	public interface ExternalSharedPreferences {

		public String getString(String key, String defValue);

		public void putString(String key, String value);
	}

	/**
	 * The field is static, so one registration applies to every instance; passing null returns to
	 * the Android-backed path.
	 */
	private static ExternalSharedPreferences externalSharedPreferences; 

	public static void setExternalSharedPreferences(ExternalSharedPreferences externalPrefs) {
		externalSharedPreferences = externalPrefs;
	}
}
