package com.chinamobile.cmccwifi;

import com.chinamobile.cmccwifi.listener.WifiEventListener;

/**
 * WLAN on/off from the main screen: off is shown in the group's top popup, on starts the
 * detection of the page again.
 */
public class MainStateListenerImpl implements WifiEventListener {
	private final NetworkActivityGroup group;

	public MainStateListenerImpl(NetworkActivityGroup group) {
		this.group = group;
	}

	@Override
	public void onWifiEnabled() {
		// Hide the WLAN-off tip before refresh, so the page does not keep showing it while
		// detection runs again.
		group.detectorView.hide();
		group.refresh();
	}

	@Override
	public void onWifiDisabled() {
		group.detectorView.showTip(group.getString(R.string.open_wlan_tips), false);
	}
}
