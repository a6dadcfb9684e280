/*
 * Holds one database row as a map from column name to string value; ACNDatabase.getRecord and
 * getRecords fill it, and callers read it by column name, where setValue returns the value it
 * replaced.
 */
package com.ixtetor.wifi.database;

import java.util.HashMap;

public class ACNDatabaseRecord {

    private HashMap<String, String> mKeyValuePairs;

    public ACNDatabaseRecord() {
        mKeyValuePairs = new HashMap<String, String>();
    }

    public String getValue(String key) {
        return mKeyValuePairs.get(key);
    }

    public String setValue(String key, String value) {
       return mKeyValuePairs.put(key, value);
    }

}
