package com.chinamobile.cmccwifi;

import com.chinamobile.cmccwifi.business.wifidetector.WifiCallbackRegistry;

/**
 * Connection changes for the connection state page while it is shown.
 */
public class WifiListener extends WifiCallbackRegistry {
	private final ConnStateActivity activity;

	public WifiListener(ConnStateActivity activity) {
		this.activity = activity;
	}

	/**
	 * Connecting is ignored; the page only reacts once a network is connected or disconnected.
	 */
	@Override
	public void onConnecting(String ssid, String bssid) {
	}

	@Override
	public void onConnected(String ssid, String bssid) {
		activity.onConnectedNet(ssid);
	}

	@Override
	public void onDisconnected(String ssid) {
		activity.onDisconnectedNet(ssid);
	}
}
