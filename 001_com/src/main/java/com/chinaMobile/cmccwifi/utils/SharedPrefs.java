/*
 * Wraps Android SharedPreferences in static helpers over three stores: the fixed "sp_package_info"
 * file for plain typed values, the "sp_wlan_encry_info" file whose strings pass through
 * CmccWifiUtils app-key encryption, and a file named after the app's package. Every call reopens
 * its store by name. Writes use commit, so a value is on disk when a put returns. The put methods
 * are static synchronized, so they serialize on the class. An empty key or a null context makes
 * puts and removes do nothing, and makes getters return a fixed fallback instead of the caller's
 * default.
 */
package com.chinamobile.cmccwifi.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class SharedPrefs {
	
	/**
	 * commit blocks until the write finishes and returns a success flag, which all the put methods
	 * here ignore.
	 */
	public static synchronized void putString(Context context, final String key, final String value) {
		if (TextUtils.isEmpty(key)) {
			return;
		}
		if(context == null){
			return;
		}
		SharedPreferences.Editor editor = context.getSharedPreferences("sp_package_info", Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	public static synchronized void putInt(Context context, final String key, final int value) {
		if (TextUtils.isEmpty(key)) {
			return;
		}
		if(context == null){
			return;
		}
		SharedPreferences.Editor editor = context.getSharedPreferences("sp_package_info", Context.MODE_PRIVATE).edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	public static synchronized void putBoolean(Context context, final String key, final boolean value) {
		if (TextUtils.isEmpty(key)) {
			return;
		}
		if(context == null){
			return;
		}
		SharedPreferences.Editor editor = context.getSharedPreferences("sp_package_info", Context.MODE_PRIVATE).edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	/**
	 * With an empty key or a null context this returns "" rather than defValue; only a missing key
	 * yields defValue.
	 */
	public static String getString(Context context, final String key, final String defValue) {
		if (TextUtils.isEmpty(key)) {
			return "";
		}
		if(context == null){
			return "";
		}
		SharedPreferences sp = context.getSharedPreferences("sp_package_info", Context.MODE_PRIVATE);
		return sp.getString(key, defValue);
	}

	/**
	 * For an empty key or a null context the fallback is true, not def, so a caller passing false
	 * as def still gets true in that case.
	 */
	public static boolean getBoolean(Context context, final String key, final boolean def) {
		if (TextUtils.isEmpty(key)) {
			return true;
		}
		if(context == null){
			return true;
		}
		return context.getSharedPreferences("sp_package_info", Context.MODE_PRIVATE).getBoolean(key, def);
	}
	
	/**
	 * getInt and getLong fall back to -1 on bad input, and a caller cannot tell that apart from a
	 * stored -1.
	 */
	public static int getInt(Context context, final String key, final int def) {
		if (TextUtils.isEmpty(key)) {
			return -1;
		}
		if(context == null){
			return -1;
		}
		SharedPreferences sp = context.getSharedPreferences("sp_package_info", Context.MODE_PRIVATE);
		return sp.getInt(key, def);
	}
	
	public static synchronized void putLong(Context context, final String key, final long value) {
		if (TextUtils.isEmpty(key)) {
			return;
		}
		if(context == null){
			return;
		}
		SharedPreferences.Editor editor = context.getSharedPreferences("sp_package_info", Context.MODE_PRIVATE).edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public static long getLong(Context context, final String key, final long def) {
		if (TextUtils.isEmpty(key)) {
			return -1;
		}
		if(context == null){
			return -1;
		}
		return context.getSharedPreferences("sp_package_info", Context.MODE_PRIVATE).getLong(key, def);
	}

	/**
	 * Removing a key that is absent still commits and leaves the store unchanged.
	 */
	public static void removePreference(Context context, final String key) {
		if (TextUtils.isEmpty(key)) {
			return;
		}
		if(context == null){
			return;
		}
		SharedPreferences.Editor editor = context.getSharedPreferences("sp_package_info", Context.MODE_PRIVATE).edit();
		editor.remove(key);
		editor.commit();
	}
	
	/**
	 * The value is encrypted before it is stored, so this file holds only encrypted strings. It
	 * must be read back with getEncryptedString, because getString reads a different file.
	 */
	public static synchronized void putEncryptedString(Context context, final String key, final String value) {
		if (TextUtils.isEmpty(key)) {
			return;
		}
		if(context == null){
			return;
		}
		SharedPreferences.Editor editor = context.getSharedPreferences("sp_wlan_encry_info", Context.MODE_PRIVATE).edit();
		editor.putString(key, CmccWifiUtils.encryptWithAppKey(value));
		editor.commit();
	}
	
	/**
	 * When the key is missing, defValue is also passed through decryptWithAppKey, so a default is
	 * decrypted just like a stored value.
	 */
	public static String getEncryptedString(Context context, final String key, final String defValue) {
		if (TextUtils.isEmpty(key)) {
			return "";
		}
		if(context == null){
			return "";
		}
		SharedPreferences sp = context.getSharedPreferences("sp_wlan_encry_info", Context.MODE_PRIVATE);
		String value = sp.getString(key, defValue);
		return CmccWifiUtils.decryptWithAppKey(value);
	}
	
    public static synchronized void putAppString(Context context, final String key, final String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if(context == null){
            return;
        }
        // This store is named by getPackageName() and is separate from "sp_package_info", so the
        // same key used with putString and putAppString holds two independent values.
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }
    
    public static String getAppString(Context context, final String key, final String defValue) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        if(context == null){
            return "";
        }
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return sp.getString(key, defValue);
    }

}
