/*
 * Reacts to Wi-Fi events for the network ApListActivity is waiting on, its pendingModule. A
 * matching connect cancels message 27, the connect timeout, on the activity's handler, hides the
 * tip, removes the callbacks and refreshes the list. Any disconnect only refreshes.
 */
package com.chinamobile.cmccwifi;

import com.chinamobile.cmccwifi.business.wifidetector.WifiCallbackRegistry;

/**
 * Follows the connection to a network other than CMCC and CMCC-EDU started from the ap list:
 * once it is connected the timeout is dropped, the callbacks removed and the list refreshed;
 * CMCC-AUTO then opens its status page.
 */
public class MyWifiStateCallback extends WifiCallbackRegistry {
	private final ApListActivity activity;

	public MyWifiStateCallback(ApListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onConnecting(String ssid, String bssid) {
	}

	@Override
	public void onConnected(String ssid, String bssid) {
		// Nothing pending, or an event for another SSID, is ignored, so a stray connect cannot
		// cancel the timeout of the pending one.
		if (activity.pendingModule == null || !activity.pendingModule.SSID.equals(ssid)) {
			return;
		}
		activity.handler.removeMessages(27);
		((NetworkActivityGroup) activity.getParent()).hideConnecting();
		activity.removeMyWifiCallback(null);
		activity.requestRefresh();
		// Only CMCC-AUTO moves on to its status page; other networks stay on the refreshed list.
		if ("CMCC-AUTO".equals(ssid)) {
			activity.openStatusPage(ssid);
		}
	}

	@Override
	public void onDisconnected(String ssid) {
		activity.requestRefresh();
	}
}
