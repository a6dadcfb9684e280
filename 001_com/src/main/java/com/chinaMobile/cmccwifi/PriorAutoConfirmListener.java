package com.chinamobile.cmccwifi;

import android.net.wifi.WifiConfiguration;

import com.chinamobile.cmccwifi.listener.ConfirmListener;
import com.chinamobile.cmccwifi.utils.NetworkUtil;

/**
 * Answer to "prefer CMCC-AUTO?": yes gives the saved CMCC-AUTO configuration the highest
 * priority, so the phone joins it before the other networks.
 */
public class PriorAutoConfirmListener implements ConfirmListener {
	private final ConnStateActivity activity;

	public PriorAutoConfirmListener(ConnStateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPositive() {
		WifiConfiguration config = NetworkUtil.findConfiguration(activity.wifiManager, "CMCC-AUTO");
		if (config != null) {
			// One above the highest priority found; for example, a highest of 7 gives CMCC-AUTO 8.
			config.priority = NetworkUtil.getMaxPriority(activity.wifiManager, "CMCC-AUTO") + 1;
			activity.wifiManager.updateNetwork(config);
			// saveConfiguration writes the updated priority to the stored configuration list.
			activity.wifiManager.saveConfiguration();
		}
	}

	@Override
	public void onNegative() {
	}
}
