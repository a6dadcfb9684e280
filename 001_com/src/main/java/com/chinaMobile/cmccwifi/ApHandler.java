/*
 * Runs on the looper of ApListActivity's handler and turns that activity's numbered messages into
 * UI steps: rebuilding the list, the connect-timeout path, and hiding the connecting tip.
 */
package com.chinamobile.cmccwifi;

import android.os.Handler;
import android.os.Message;

/**
 * Messages of ApListActivity: 8 (refresh) and 32 (scan results) rebuild the list; 27 is the
 * 30-second connect timeout; 31 ends a connection attempt (the connecting tip goes away).
 */
public class ApHandler extends Handler {
	private final ApListActivity activity;

	public ApHandler(ApListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 8:
		case 32:
			// Before createUI ran (the page jumped on to login or status) there is no list.
			if (activity.getParent() != null && activity.findViewById(R.id.listView) != null) {
				activity.updateApList();
			}
			break;
		case 27:
			((NetworkActivityGroup) activity.getParent()).hideConnecting();
			activity.removeMyWifiCallback(null);
			activity.showConnectTimeoutDialog();
			break;
		case 31:
			((NetworkActivityGroup) activity.getParent()).hideConnecting();
			break;
		default:
			break;
		}
	}
}
