package com.chinamobile.cmccwifi;

import com.chinamobile.cmccwifi.business.wifidetector.WifiCallbackRegistry;

/**
 * Follows the connection to CMCC or CMCC-EDU started from the ap list: once the pending
 * network is connected, the timeout and this callback are removed and the login page opens.
 */
public class ConnectStateCallback extends WifiCallbackRegistry {
	private final ApListActivity activity;

	public ConnectStateCallback(ApListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onConnecting(String ssid, String bssid) {
	}

	@Override
	public void onConnected(String ssid, String bssid) {
		// Connections to other networks are ignored, so only the pending SSID opens the login
		// page.
		if (activity.pendingModule == null || !activity.pendingModule.SSID.equals(ssid)) {
			return;
		}
		// Drop the timeout (27) and this callback first, so neither fires again for this attempt.
		activity.handler.removeMessages(27);
		NetworkActivityGroup ng = (NetworkActivityGroup) activity.getParent();
		ng.getWifiDetector().removeStateCallback(this);
		ng.hideConnecting();
		activity.updateConnectState();
		activity.openLoginPage(ssid);
	}

	@Override
	public void onDisconnected(String ssid) {
	}
}
