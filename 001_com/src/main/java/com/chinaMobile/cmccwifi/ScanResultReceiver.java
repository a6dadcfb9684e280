package com.chinamobile.cmccwifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Scan results for NotWlanActivity: once an operator hotspot (SSID starting with CMCC) shows up,
 * the "no WLAN" prompt is out of date, so it closes.
 */
public class ScanResultReceiver extends BroadcastReceiver {

	private final NotWlanActivity activity;

	public ScanResultReceiver(NotWlanActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Other actions are ignored, and so is a page that has no WifiManager.
		if (!WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())
				|| activity.wifiManager == null) {
			return;
		}
		List<ScanResult> results = activity.wifiManager.getScanResults();
		// A null list is treated as no hotspot found.
		if (results == null) {
			return;
		}
		for (ScanResult result : results) {
			// The prefix check is case-sensitive, and any SSID starting with CMCC counts (e.g.
			// CMCC-AUTO). The first match ends the loop.
			if (result.SSID != null && result.SSID.startsWith("CMCC")) {
				// The dialog is dismissed before finishing so its window is not leaked.
				if (activity.dialog != null && activity.dialog.isShowing()) {
					activity.dialog.dismiss();
				}
				activity.finish();
				return;
			}
		}
	}
}
