package com.chinamobile.cmccwifi.listener;

/**
 * WLAN switched on or off, as the main screen hands it on to its pages.
 */
public interface WifiEventListener {
	void onWifiEnabled();

	void onWifiDisabled();
}
