/*
 * Holds one mutable string, set by the constructor or left null.
 */
package com.chinamobile.cmccwifi.c;

public class StringHolder {
	public String text;

	public StringHolder(String text) {
		this.text = text;
	}

	public StringHolder() {
	}
}
