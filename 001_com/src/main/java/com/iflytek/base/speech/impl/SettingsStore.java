package com.iflytek.base.speech.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.iflytek.yd.util.ISettings;

/**
 * Named settings of the speech engines, each kept in the shared preferences file
 * "speech_settings_" + name.
 */
public final class SettingsStore {

    private SettingsStore() {
    }

    public static Object get(Context context, String name) {
        // Each name gets its own private file; for example, the name msc uses
        // "speech_settings_msc".
        final SharedPreferences prefs = context.getSharedPreferences("speech_settings_" + name,
                Context.MODE_PRIVATE);
        return new ISettings() {
            @Override
            public String getString(String key) {
                // Null when the key has never been set.
                return prefs.getString(key, null);
            }

            @Override
            public int getInt(String key, int defValue) {
                return prefs.getInt(key, defValue);
            }

            @Override
            public void setSetting(String key, String value) {
                // commit writes the change before returning.
                prefs.edit().putString(key, value).commit();
            }
        };
    }
}
