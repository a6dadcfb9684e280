package com.chinamobile.cmccwifi.business.wifidetector;

import android.net.wifi.SupplicantState;

/**
 * Supplicant callback: the WifiDetector hands on each supplicant state change, with the
 * supplicant error (WifiManager.ERROR_AUTHENTICATING) or -1.
 */
public interface WifiCallback {
	/**
	 * Called on the ui handler's thread, once for each registered callback.
	 */
	void onSupplicantStateChanged(SupplicantState state, int error);
}
