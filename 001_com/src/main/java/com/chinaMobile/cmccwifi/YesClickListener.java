package com.chinamobile.cmccwifi;

import android.view.View;

/**
 * "Yes" of the "no WLAN" prompt: no hotspot is around, so WLAN is switched off and the prompt
 * closes.
 */
public class YesClickListener implements View.OnClickListener {

	private final NotWlanActivity activity;

	public YesClickListener(NotWlanActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// WLAN is switched off only when a WifiManager exists and WLAN is on.
		if (activity.wifiManager != null && activity.wifiManager.isWifiEnabled()) {
			activity.wifiManager.setWifiEnabled(false);
		}
		// Dismissed before finish so the dialog window does not leak.
		if (activity.dialog != null) {
			activity.dialog.dismiss();
		}
		activity.finish();
	}
}
