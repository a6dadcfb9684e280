// Stand-in for the settings interface of the speech engine library, which no registry serves.
package com.iflytek.yd.util;

public interface ISettings {

    String getString(String key);

    int getInt(String key, int defValue);

    void setSetting(String key, String value);
}
