/*
 * Wraps one string in a public mutable field set by its constructor.
 */
package com.chinamobile.cmccwifi.c;

public class TextHolder {
	public String text;

	public TextHolder(String text) {
		this.text = text;
	}
}
