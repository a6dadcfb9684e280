package com.lorleza.geek.sdk.internal;

import com.lorleza.geek.sdk.GeekCallback;
import com.lorleza.geek.sdk.f.SceneManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * AP data of the SDK, and the listeners that hand the results of online and offline to the
 * callback given at init. The SDK keeps no AP data in this build, so a query gives an empty array.
 */
public class ApDataQuery {

	public static JSONArray query(JSONObject params) {
		if (params == null) {
			// Null params are rejected even though the result does not depend on their contents.
			throw new IllegalArgumentException("params is null");
		}
		return new JSONArray();
	}

	/**
	 * Hands the result of an online attempt to the callback as event EVENT_WIFI_ONLINE.
	 */
	public static class OnlineListener {
		public void onResult(int resultCode) {
			// Results reach the callback given at init; when no callback is set they are dropped.
			SceneManager.getInstance().notifyCallback(GeekCallback.EVENT_WIFI_ONLINE, resultCode);
		}
	}

	/**
	 * Hands the result of an offline attempt to the callback as event EVENT_WIFI_OFFLINE.
	 */
	public static class OfflineListener {
		public void onResult(int resultCode) {
			SceneManager.getInstance().notifyCallback(GeekCallback.EVENT_WIFI_OFFLINE, resultCode);
		}
	}
}
