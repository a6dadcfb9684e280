package com.chinamobile.cmccwifi.datamodule;

import java.io.Serializable;

/**
 * One setting as a key and its value (String, Boolean, Integer, Long, ...). Lists of these
 * (CMCCKeyValueList) are handed to the preference store, which writes each value by its type.
 */
public class CMCCEntity implements Serializable {
	/**
	 * Fixed so stored entries stay readable when fields are added.
	 */
	private static final long serialVersionUID = 1L;

	private String key;
	private Object value;

	public CMCCEntity() {
	}

	public CMCCEntity(String key, Object value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	@Override
	public String toString() {
		// For example "wifi_on=true"; a null value prints as "null".
		return key + "=" + value;
	}
}
