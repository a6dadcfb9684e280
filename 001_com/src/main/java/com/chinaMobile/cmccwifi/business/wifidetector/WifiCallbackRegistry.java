package com.chinamobile.cmccwifi.business.wifidetector;

import com.chinamobile.cmccwifi.callback.TextListener;

/**
 * Connection state callback of a screen, registered on the wifi receiver (or through the
 * WifiDetector): the receiver reports connecting as onTextPair(ssid, bssid), connected as
 * onTextError(ssid, bssid) and disconnected as onText(ssid); this class names them.
 */
public abstract class WifiCallbackRegistry implements TextListener {

	public abstract void onConnecting(String ssid, String bssid);

	public abstract void onConnected(String ssid, String bssid);

	public abstract void onDisconnected(String ssid);

	/**
	 * These TextListener methods are final, so a subclass cannot bypass the mapping and only sees
	 * the named methods.
	 */
	@Override
	public final void onText(String ssid) {
		onDisconnected(ssid);
	}

	@Override
	public final void onTextPair(String ssid, String bssid) {
		onConnecting(ssid, bssid);
	}

	@Override
	public final void onTextError(String ssid, String bssid) {
		// Here onTextError means connected, not a failure.
		onConnected(ssid, bssid);
	}
}
