/*
 * Declares one callback that receives an integer error code.
 */
package com.chinamobile.cmccwifi.callback;

public interface ErrorCodeListener {
	void onError(int errorCode);
}
