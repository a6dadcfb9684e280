package com.chinamobile.cmccwifi.business.wifidetector;

/**
 * Result of a WifiDetector run, handed to the callback of the page that is shown.
 */
public interface DetectorCallback {
	/** WLAN is switched off. */
	void onWifiDisabled();

	/** A scan finished and its results can be read. */
	void onScanFinished();

	/**
	 * Posted to the ui handler by the detector's connection forwarder.
	 */
	void onConnected(String ssid);

	void onDisconnected(String ssid);
}
