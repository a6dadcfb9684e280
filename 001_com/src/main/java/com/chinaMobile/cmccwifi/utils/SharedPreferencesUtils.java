/*
 * Saves and reads string, int and boolean values in the app-private preferences file "cmccNew",
 * and stores objects as JSON strings. Every method first checks the key and the context: on an
 * empty key or a null context, setters and remove do nothing, and getters return a fixed fallback.
 */
package com.chinamobile.cmccwifi.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class SharedPreferencesUtils {
	
	public static void setValue(Context mContext, String key, String value) {
		if (TextUtils.isEmpty(key))
			return;
		if(mContext==null){
			return;
		}
		SharedPreferences mySharedPreferences = mContext.getSharedPreferences("cmccNew", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		
		editor.putString(key, value);
		// commit writes to disk before it returns, so a read made right after this call sees the
		// new value.
		editor.commit();
	}

	public static void setValue(Context mContext, String key, int value) {
		if (TextUtils.isEmpty(key))
			return;
		if(mContext==null){
			return;
		}
		SharedPreferences mySharedPreferences = mContext.getSharedPreferences("cmccNew", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		
		editor.putInt(key, value);
		editor.commit();
	}
	
	public static void setValue(Context mContext, String key, boolean value) {
		if (TextUtils.isEmpty(key))
			return;
		if(mContext==null){
			return;
		}
		SharedPreferences mySharedPreferences = mContext.getSharedPreferences("cmccNew", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static String getValue(Context mContext, String key, String defValue) {
		if (TextUtils.isEmpty(key)) {
			// The fallbacks here and below ignore defValue, so callers get "", true or -1 even
			// when they passed another default.
			return "";
		}
		if(mContext==null){
			return "";
		}
		SharedPreferences mySharedPreferences = mContext.getSharedPreferences("cmccNew", Context.MODE_PRIVATE);
		return mySharedPreferences.getString(key, defValue);
	}
	
	public static boolean getValue(Context mContext, String key, boolean defValue) {
		if (TextUtils.isEmpty(key)) {
			// For example, getValue(null, "k", false) returns true, not false.
			return true;
		}
		if(mContext==null){
			return true;
		}
		SharedPreferences mySharedPreferences = mContext.getSharedPreferences("cmccNew", Context.MODE_PRIVATE);
		return mySharedPreferences.getBoolean(key, defValue);
	}
	
	public static int getValue(Context mContext, String key, int defValue) {
		if (TextUtils.isEmpty(key))
			return -1;
		if(mContext==null){
			return -1;
		}
		SharedPreferences mySharedPreferences = mContext.getSharedPreferences("cmccNew", Context.MODE_PRIVATE);
		// SharedPreferences throws ClassCastException if this key holds a value of another type,
		// such as a String saved through the String setter.
		return mySharedPreferences.getInt(key, defValue);
	}

	public static void convertToJsonSave(Context context, String key,
			Object object) {
		String jsonString = JsonUtil.EntityToJson(object);
		// The JSON text goes through the String setter, so it is read back with getValue(context,
		// key, defValue) and must then be parsed.
		setValue(context, key, jsonString);
	}
	
	/**
	 * 删除sharedpreferences中存储的对应key值的节点
	 */
	public static void remove(Context context, String key) {
		if (TextUtils.isEmpty(key)) {
			return;
		}
		if(context==null){
			return;
		}
		SharedPreferences sp = context.getSharedPreferences("cmccNew", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// If the key is absent, the commit leaves the file unchanged.
		editor.remove(key);
		editor.commit();
	}
}
