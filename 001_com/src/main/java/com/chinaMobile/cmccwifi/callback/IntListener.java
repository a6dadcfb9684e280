/*
 * Declares one callback that receives a single int value.
 */
package com.chinamobile.cmccwifi.callback;

public interface IntListener {
	public void onInt(int iVal);
}
