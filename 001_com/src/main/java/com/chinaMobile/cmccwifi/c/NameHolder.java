/*
 * Holds one mutable name string, null until a caller sets it.
 */
package com.chinamobile.cmccwifi.c;

public class NameHolder {
	public String name;
}
