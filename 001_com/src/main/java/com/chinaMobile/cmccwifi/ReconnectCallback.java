package com.chinamobile.cmccwifi;

import com.chinamobile.cmccwifi.business.DisconnectTask;
import com.chinamobile.cmccwifi.datamodule.MScanResultModule;

/**
 * After the monitored CMCC / CMCC-EDU session was disconnected for a switch, connects to the
 * network the user picked.
 */
public class ReconnectCallback implements DisconnectTask.Callback {
	private final ApListActivity activity;
	private final MScanResultModule module;
	private final String password;

	public ReconnectCallback(ApListActivity activity, MScanResultModule module, String password) {
		this.activity = activity;
		this.module = module;
		this.password = password;
	}

	@Override
	public void onDisconnectFinished(String ssid, boolean success) {
		if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
		}
		// Connects even when the disconnect failed; the ssid of the ended session is passed along.
		activity.setEnableNetwork(module, password, ssid);
	}
}
