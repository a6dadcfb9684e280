package com.chinamobile.cmccwifi;

import com.chinamobile.cmccwifi.business.wifidetector.DetectorCallback;
import com.chinamobile.cmccwifi.define.ConstantDefine;

/**
 * Detector callback of the login page: when WLAN goes off or the network to log in to is lost,
 * there is nothing to log in to, so the group goes back to the ap list.
 */
public class LoginCallback implements DetectorCallback {
	private final NetworkActivityGroup group;

	public LoginCallback(NetworkActivityGroup group) {
		this.group = group;
	}

	private void backToList() {
		// Record the ap list as last page before switching, so the stored page matches the shown
		// one.
		group.stateManager.getAppState().setLastPage(ConstantDefine.SHOW_AP_PAGE);
		group.switchActivity("ap", false, null);
	}

	@Override
	public void onWifiDisabled() {
		group.detectorView.showTip(group.getString(R.string.open_wlan_tips), true);
		backToList();
	}

	@Override
	public void onScanFinished() {
	}

	@Override
	public void onConnected(String ssid) {
	}

	@Override
	public void onDisconnected(String ssid) {
		backToList();
	}
}
