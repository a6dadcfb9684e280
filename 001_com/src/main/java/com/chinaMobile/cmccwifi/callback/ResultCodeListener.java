/*
 * Declares one callback delivering a result string with an integer result code.
 */
package com.chinamobile.cmccwifi.callback;

public interface ResultCodeListener {
	void onResult(String result, int resultCode);
}
