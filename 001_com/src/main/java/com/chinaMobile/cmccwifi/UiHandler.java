/*
 * Dispatches NetworkActivityGroup's numbered messages. Setup and detection go to the group.
 * Refresh messages reach the ap page, which is found through the LocalActivityManager under the id
 * "ap". Clicks choose the connection or login page by connection state, and connect messages
 * enable a saved Wi-Fi configuration.
 */
package com.chinamobile.cmccwifi;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.chinamobile.cmccwifi.utils.NetworkUtil;

/**
 * Messages of NetworkActivityGroup: 16 the deferred setup (initWork); 0 the detection of the
 * page; 9 a refresh of the ap list; 8 and 18 a network named by the pages (obj is its SSID)
 * whose ap list row is brought up to date; 10 an ap item clicked on another page (opens the
 * connection page of a logged-in network, else the login page); 7 and 26 a connection (again)
 * to CMCC-AUTO, 15 a connection to a pending network (obj is its SSID).
 */
public class UiHandler extends Handler {
	private final NetworkActivityGroup group;

	public UiHandler(NetworkActivityGroup group) {
		this.group = group;
	}

	private ApListActivity apPage() {
		// Null when the "ap" activity was never started or is not an ApListActivity; refresh
		// messages are then dropped.
		Activity a = group.getLocalActivityManager().getActivity("ap");
		return a instanceof ApListActivity ? (ApListActivity) a : null;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 16:
			group.initWork();
			break;
		case 0:
			group.initDetectorView();
			break;
		case 8:
		case 9:
		case 18: {
			ApListActivity page = apPage();
			if (page != null) {
				page.requestRefresh();
			}
			break;
		}
		case 10: {
			String ssid = (String) msg.obj;
			// obj must be a String SSID. A connected network opens the "conn" page, any other the
			// "login" page, both with the same ssid.
			if (group.stateManager.getState().getConnectionState().isConnected(ssid)) {
				group.switchActivity("conn", false, ssid);
			} else {
				group.switchActivity("login", false, ssid);
			}
			break;
		}
		case 7:
		case 15:
		case 26:
			connect((String) msg.obj);
			break;
		default:
			break;
		}
	}

	/** Enables the saved configuration of ssid and shows the connecting tip. */
	private void connect(String ssid) {
		WifiManager wm = (WifiManager) group.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiConfiguration config = NetworkUtil.findConfiguration(wm, ssid);
		// Without a saved configuration nothing is enabled and no connecting tip is shown; the
		// group's handleEscape takes over.
		if (config == null) {
			Log.i("UiHandler", "no configuration of " + ssid);
			group.handleEscape(ssid);
			return;
		}
		group.showConnecting(ssid);
		NetworkUtil.enableNetwork(wm, config);
	}
}
