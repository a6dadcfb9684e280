package com.chinamobile.cmccwifi;

import android.app.Activity;

import com.chinamobile.cmccwifi.business.wifidetector.DetectorCallback;

/**
 * Detector callback of the connection state page: connection changes of its network update
 * the page (timer and buttons).
 */
public class ConnCallback implements DetectorCallback {
	private final NetworkActivityGroup group;

	public ConnCallback(NetworkActivityGroup group) {
		this.group = group;
	}

	private ConnStateActivity page() {
		Activity a = group.getLocalActivityManager().getActivity("conn");
		return a instanceof ConnStateActivity ? (ConnStateActivity) a : null;
	}

	@Override
	public void onWifiDisabled() {
		// Unlike the ap page, WLAN off also ends the session display, using the page's own type
		// since this event carries no SSID.
		group.detectorView.showTip(group.getString(R.string.open_wlan_tips), true);
		ConnStateActivity page = page();
		if (page != null) {
			page.onDisconnectedNet(page.getNetType());
		}
	}

	@Override
	public void onScanFinished() {
	}

	@Override
	public void onConnected(String ssid) {
		ConnStateActivity page = page();
		if (page != null) {
			page.onConnectedNet(ssid);
		}
	}

	@Override
	public void onDisconnected(String ssid) {
		ConnStateActivity page = page();
		if (page != null) {
			page.onDisconnectedNet(ssid);
		}
	}
}
