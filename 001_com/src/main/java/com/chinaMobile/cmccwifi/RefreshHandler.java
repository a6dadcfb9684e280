package com.chinamobile.cmccwifi;

import android.os.Handler;
import android.os.Message;

/**
 * Drives the WLAN scans of NotWlanActivity: each message starts a scan and schedules the next one.
 * While the screen is paused or closing no scan starts and the chain stops; onResume starts it
 * again. Pending copies of the message are dropped first, so only one chain runs.
 */
public class RefreshHandler extends Handler {

	/** Time between two scans. */
	static final long REFRESH_INTERVAL = 10000L;

	private final NotWlanActivity activity;

	public RefreshHandler(NotWlanActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		removeMessages(msg.what);
		if (activity.paused || activity.isFinishing()) {
			return;
		}
		// A null manager or WLAN off skips the scan, but the chain still goes on.
		if (activity.wifiManager != null && activity.wifiManager.isWifiEnabled()) {
			activity.wifiManager.startScan();
		}
		// Scheduled even with WLAN off, so scanning starts within 10 seconds after WLAN comes on.
		sendEmptyMessageDelayed(msg.what, REFRESH_INTERVAL);
	}
}
