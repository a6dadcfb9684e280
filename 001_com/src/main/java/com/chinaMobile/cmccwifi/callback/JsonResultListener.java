/*
 * Declares start and finish callbacks around delivery of a keyed JSON object with its URI.
 */
package com.chinamobile.cmccwifi.callback;

import org.json.JSONObject;

public interface JsonResultListener {
	public void onStart();
	public void onJsonResult(String key, String uri, JSONObject obj);
	public void onFinish();
}
