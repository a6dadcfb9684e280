package com.lorleza.geek.sdk.f;

import com.lorleza.geek.sdk.BaseGeekCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects to the Wi-Fi of the current scene. The AP list of a scene comes from the scene service,
 * which is not part of this build, so no connectable AP is ever found.
 */
public class WifiSceneConnector {

	private static WifiSceneConnector instance;

	public boolean hasScene;
	/**
	 * reset replaces the list rather than clearing it, so a reader holding the old list does not
	 * see it change.
	 */
	public List<String> apList = new ArrayList<String>();
	public volatile boolean connecting;

	private WifiSceneConnector() {
	}

	public static synchronized WifiSceneConnector getInstance() {
		if (instance == null) {
			instance = new WifiSceneConnector();
		}
		return instance;
	}

	public void notifyConnectResult(int resultCode) {
		SceneManager.getInstance().notifyCallback(BaseGeekCallback.EVENT_SDK_CONNECT_WIFI, resultCode);
	}

	void connect() {
		try {
			// A null or empty AP list gives no connectable Wi-Fi; any other list gives network not
			// available.
			notifyConnectResult(apList == null || apList.isEmpty()
					? BaseGeekCallback.CONNECT_RESULT_NO_CONNECTABLE_WIFI
					: BaseGeekCallback.CONNECT_RESULT_NETWORK_NOT_AVAILABLE);
		} finally {
			// In finally, so connecting returns to false even if the callback throws.
			connecting = false;
		}
	}

	void reset() {
		hasScene = false;
		connecting = false;
		apList = new ArrayList<String>();
	}
}
