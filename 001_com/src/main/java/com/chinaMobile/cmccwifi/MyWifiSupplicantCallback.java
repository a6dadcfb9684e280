package com.chinamobile.cmccwifi;

import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;

import com.chinamobile.cmccwifi.business.wifidetector.WifiCallback;

/**
 * Supplicant callback of a connection started from the ap list: an authentication error (a
 * wrong password) ends the attempt at once with the timeout dialog, which offers to enter the
 * password again.
 */
public class MyWifiSupplicantCallback implements WifiCallback {
	private final ApListActivity activity;

	public MyWifiSupplicantCallback(ApListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSupplicantStateChanged(SupplicantState state, int error) {
		if (error != WifiManager.ERROR_AUTHENTICATING) {
			return;
		}
		// Remove, then send at once: the pending 30-second timeout becomes an immediate one, and
		// only one 27 stays queued.
		activity.handler.removeMessages(27);
		activity.handler.sendEmptyMessage(27);
	}
}
