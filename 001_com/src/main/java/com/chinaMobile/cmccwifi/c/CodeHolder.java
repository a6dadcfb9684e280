/*
 * Wraps one int code in a public field set at construction.
 */
package com.chinamobile.cmccwifi.c;

public class CodeHolder {
	public int code;

	public CodeHolder(int code) {
		this.code = code;
	}
}
