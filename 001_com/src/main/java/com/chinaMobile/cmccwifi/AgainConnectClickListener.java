package com.chinamobile.cmccwifi;

import android.net.wifi.WifiConfiguration;
import android.view.View;

import com.chinamobile.cmccwifi.utils.NetworkUtil;

/**
 * "Connect again" of the connection page: CMCC-AUTO (no portal login) is joined again through
 * its saved configuration; the portal networks ask for the password to log in again.
 */
public class AgainConnectClickListener implements View.OnClickListener {
	private final ConnStateActivity activity;

	public AgainConnectClickListener(ConnStateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Only CMCC-AUTO rejoins through its saved configuration; every other network type asks
		// for the password again.
		if ("CMCC-AUTO".equals(activity.currentNetType)) {
			WifiConfiguration config = NetworkUtil.findConfiguration(activity.wifiManager, "CMCC-AUTO");
			// Without a saved configuration the click does nothing and no connecting tip is shown.
			if (config != null) {
				((NetworkActivityGroup) activity.getParent()).showConnecting("CMCC-AUTO");
				NetworkUtil.enableNetwork(activity.wifiManager, config);
			}
		} else {
			activity.showPasswordDialog(null);
		}
	}
}
