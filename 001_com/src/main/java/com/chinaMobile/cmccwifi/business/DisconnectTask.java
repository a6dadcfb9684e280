package com.chinamobile.cmccwifi.business;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.chinamobile.cmccwifi.manager.StateManager;
import com.chinamobile.cmccwifi.utils.NetworkUtil;

/**
 * Disconnects the WLAN connected now in a thread: a logged-in network is logged out of through
 * the portal first, then the network is disabled. The callback gets the result on the main
 * thread.
 */
public class DisconnectTask extends Thread {
	private static final String TAG = "DisconnectTask";

	/** Result of a DisconnectTask, on the main thread. */
	public interface Callback {
		/**
		 * @param ssid the network that was connected (null if none)
		 * @param success the logout (if any) and the disabling went through
		 */
		void onDisconnectFinished(String ssid, boolean success);
	}

	private final Callback callback;
	private final StateManager stateManager;
	private final Context context;

	public DisconnectTask(Callback callback, StateManager stateManager, Context context) {
		this.callback = callback;
		this.stateManager = stateManager;
		// Application context, so the thread does not keep an activity alive while it runs.
		this.context = context.getApplicationContext();
	}

	@Override
	public void run() {
		final String ssid = NetworkUtil.getConnectedSsid(context);
		// Stays true when no network is connected, because having nothing to disconnect counts as
		// success.
		boolean success = true;
		if (ssid != null) {
			// Logs out only when the app counts as logged in to this SSID or its traffic monitor
			// runs. Other networks are only disabled.
			if (stateManager.getState().getConnectionState().isConnected(ssid)
					|| stateManager.getTrafficMonitor().isRunning()) {
				success = stateManager.logout(ssid);
			}
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiConfiguration config = NetworkUtil.findConfiguration(wm, ssid);
			if (config != null && config.networkId != -1) {
				// disableNetwork is evaluated first, so the network is disabled even when the
				// logout failed.
				success = wm.disableNetwork(config.networkId) && success;
			} else {
				// With no saved configuration, or a networkId of -1, the current connection is
				// only dropped.
				success = wm.disconnect() && success;
			}
		}
		Log.i(TAG, "disconnect " + ssid + " success=" + success);
		final boolean result = success;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (callback != null) {
					callback.onDisconnectFinished(ssid, result);
				}
			}
		});
	}
}
