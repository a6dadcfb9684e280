/*
 * Provides a lazily created single instance that writes and reads long values in the private
 * MM_SDK_INFO preferences file, always going through the application context.
 */
package com.chinaMobile.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsHelper {
	
	private static SharedPrefsHelper instance = null;
	
	private SharedPrefsHelper () {
		
	}
	
	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public  static SharedPrefsHelper getInstance() {
		if (instance == null) {
			instance = new SharedPrefsHelper();
		}
		
		return instance;
	}
	
	public boolean putLong(Context context, String name, long value) {
		// The application context avoids holding the caller's context.
		SharedPreferences sPref = context.getApplicationContext().getSharedPreferences(
				"MM_SDK_INFO", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sPref.edit();
		editor.putLong(name, value);
		// commit writes synchronously and returns whether the write succeeded, and that result is
		// passed back to the caller.
		return  editor.commit();
	}
	
	public long getLong(Context context, String name) {
		SharedPreferences sPref = context.getApplicationContext().getSharedPreferences(
				"MM_SDK_INFO", Context.MODE_PRIVATE);
		// A name that was never stored reads as 0.
		return sPref.getLong(name, 0L);
	}

}
