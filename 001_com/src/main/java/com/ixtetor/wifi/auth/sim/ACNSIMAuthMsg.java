package com.ixtetor.wifi.auth.sim;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One SIM authentication message: name/value fields in the order they were set.
 */
public class ACNSIMAuthMsg {

	/**
	 * LinkedHashMap keeps first-set order. Setting a key again replaces its value in place.
	 */
	private final Map<String, String> mFields = new LinkedHashMap<String, String>();

	public String getValue(String key) {
		return mFields.get(key);
	}

	public void setValue(String key, String value) {
		mFields.put(key, value);
	}

	public Map<String, String> getAllFields() {
		// This is the live map, not a copy, so changes made through it change the message.
		return mFields;
	}

	@Override
	public String toString() {
		return mFields.toString();
	}
}
