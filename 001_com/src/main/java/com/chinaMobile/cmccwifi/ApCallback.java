package com.chinamobile.cmccwifi;

import android.app.Activity;

import com.chinamobile.cmccwifi.business.wifidetector.DetectorCallback;

/**
 * Detector callback of the ap list page: WLAN off is shown in the top popup, the end of a scan
 * and each connection change update the list.
 */
public class ApCallback implements DetectorCallback {
	private final NetworkActivityGroup group;

	public ApCallback(NetworkActivityGroup group) {
		this.group = group;
	}

	/**
	 * Null when "ap" is not started or is not an ApListActivity; every callback then does nothing.
	 */
	private ApListActivity page() {
		Activity a = group.getLocalActivityManager().getActivity("ap");
		return a instanceof ApListActivity ? (ApListActivity) a : null;
	}

	@Override
	public void onWifiDisabled() {
		// Passes false where the connection and login pages pass true; the list itself is not
		// touched.
		group.detectorView.showTip(group.getString(R.string.open_wlan_tips), false);
	}

	@Override
	public void onScanFinished() {
		ApListActivity page = page();
		if (page != null) {
			page.stopScanAnimation();
			page.requestUpdateApList();
		}
	}

	@Override
	public void onConnected(String ssid) {
		ApListActivity page = page();
		if (page != null) {
			page.requestRefresh();
		}
	}

	@Override
	public void onDisconnected(String ssid) {
		ApListActivity page = page();
		if (page != null) {
			page.requestRefresh();
		}
	}
}
