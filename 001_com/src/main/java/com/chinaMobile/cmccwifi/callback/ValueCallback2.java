/*
 * Declares one callback delivering a state, a key and a result object.
 */
package com.chinamobile.cmccwifi.callback;

public interface ValueCallback2 {
	void onValue(int state, String key, Object result);
}
