/*
 * Declares callbacks for a string result, a keyed on/off flag and an error message.
 */
package com.chinamobile.cmccwifi.callback;

public interface StringListener {
	public void onString(String result);
	
	public void onStringFlag(String key, boolean on);
	
	public void onStringError(String msg);
}
