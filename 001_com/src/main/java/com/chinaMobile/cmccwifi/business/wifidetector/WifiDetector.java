package com.chinamobile.cmccwifi.business.wifidetector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.receiver.DetectorWifiReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * Network detector of the network pages: follows WLAN on/off, scans, connections and the
 * supplicant, and reports them to the callback of the page shown (setCallback), to the
 * registered state callbacks (through the shared DetectorWifiReceiver) and to the supplicant
 * callbacks. Callbacks run on the ui handler's thread.
 */
public class WifiDetector {
	private static final String TAG = "WifiDetector";

	private final CMCCApplication app;
	private final Handler uiHandler;
	private final DetectorWifiReceiver wifiReceiver;
	private final WifiManager wifiManager;
	private DetectorCallback callback;
	private final List<WifiCallbackRegistry> stateCallbacks = new ArrayList<WifiCallbackRegistry>();
	private final List<WifiCallback> supplicantCallbacks = new ArrayList<WifiCallback>();
	/** Set by startDetect, cleared by reset: only a detection in progress reports scan results. */
	private boolean detecting = false;
	private boolean destroyed = false;

	/**
	 * Registered on the shared receiver in the constructor and removed in destroy. It forwards
	 * only connected and disconnected to the page callback and ignores connecting.
	 */
	private final WifiCallbackRegistry connectionForwarder = new WifiCallbackRegistry() {
		@Override
		public void onConnecting(String ssid, String bssid) {
		}

		@Override
		public void onConnected(final String ssid, String bssid) {
			// The callback is read once, so a setCallback(null) between the check and the post
			// causes no null dereference. A runnable already posted still reaches the callback
			// captured here.
			final DetectorCallback c = callback;
			if (c != null) {
				uiHandler.post(new Runnable() {
					public void run() {
						c.onConnected(ssid);
					}
				});
			}
		}

		@Override
		public void onDisconnected(final String ssid) {
			final DetectorCallback c = callback;
			if (c != null) {
				uiHandler.post(new Runnable() {
					public void run() {
						c.onDisconnected(ssid);
					}
				});
			}
		}
	};

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
				SupplicantState state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
				// -1 when the intent carries no supplicant error.
				int error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
				List<WifiCallback> copy;
				// Dispatch works on a copy, so a callback may add or remove callbacks during the
				// loop without a ConcurrentModificationException.
				synchronized (supplicantCallbacks) {
					copy = new ArrayList<WifiCallback>(supplicantCallbacks);
				}
				for (WifiCallback c : copy) {
					c.onSupplicantStateChanged(state, error);
				}
			} else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
				if (detecting && callback != null) {
					// Cleared before reporting, so only the first scan result after startDetect is
					// reported. Scan results arriving while not detecting are ignored.
					detecting = false;
					callback.onScanFinished();
				}
			} else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
				// A missing extra reads as WIFI_STATE_UNKNOWN, which reports nothing.
				int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
				if (state == WifiManager.WIFI_STATE_DISABLED && callback != null) {
					callback.onWifiDisabled();
				}
			}
		}
	};

	public WifiDetector(CMCCApplication app, Handler uiHandler, DetectorWifiReceiver wifiReceiver) {
		this.app = app;
		this.uiHandler = uiHandler;
		this.wifiReceiver = wifiReceiver;
		this.wifiManager = (WifiManager) app.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		// Registered with uiHandler, so onReceive runs on the ui handler's thread.
		app.registerReceiver(receiver, filter, null, uiHandler);
		// Without a shared receiver, the connection forwarder and the state callbacks are never
		// called.
		if (wifiReceiver != null) {
			wifiReceiver.addConnectionListener(connectionForwarder);
		}
	}

	/** Drops the detection in progress, so its results reach no callback. */
	public void reset() {
		detecting = false;
	}

	public void setCallback(DetectorCallback callback) {
		this.callback = callback;
	}

	/** Checks WLAN: off is reported at once, else a scan is started whose end is reported. */
	public void startDetect() {
		// After destroy the receiver is unregistered, so no scan result could be reported.
		if (destroyed) {
			return;
		}
		if (!wifiManager.isWifiEnabled()) {
			Log.i(TAG, "startDetect: wifi disabled");
			if (callback != null) {
				callback.onWifiDisabled();
			}
			return;
		}
		detecting = true;
		// If the scan cannot start, detection ends at once and no onScanFinished follows.
		if (!wifiManager.startScan()) {
			detecting = false;
		}
	}

	public void addStateCallback(WifiCallbackRegistry c) {
		synchronized (stateCallbacks) {
			// The list keeps each callback only once.
			if (!stateCallbacks.contains(c)) {
				stateCallbacks.add(c);
			}
		}
		if (wifiReceiver != null) {
			wifiReceiver.addConnectionListener(c);
		}
	}

	public void removeStateCallback(WifiCallbackRegistry c) {
		synchronized (stateCallbacks) {
			stateCallbacks.remove(c);
		}
		if (wifiReceiver != null) {
			wifiReceiver.removeConnectionListener(c);
		}
	}

	public void addSupplicantCallback(WifiCallback c) {
		synchronized (supplicantCallbacks) {
			// Null callbacks and duplicates are ignored.
			if (c != null && !supplicantCallbacks.contains(c)) {
				supplicantCallbacks.add(c);
			}
		}
	}

	public void removeSupplicantCallback(WifiCallback c) {
		synchronized (supplicantCallbacks) {
			supplicantCallbacks.remove(c);
		}
	}

	/** Unregisters everything this detector registered. */
	public void destroy() {
		destroyed = true;
		detecting = false;
		callback = null;
		try {
			// Throws IllegalArgumentException when already unregistered, as on a second destroy.
			// That case is only logged.
			app.unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			Log.i(TAG, "receiver not registered");
		}
		if (wifiReceiver != null) {
			// Listeners leave the shared receiver before the list is cleared. Clearing the list
			// first would leave them registered there.
			wifiReceiver.removeConnectionListener(connectionForwarder);
			synchronized (stateCallbacks) {
				for (WifiCallbackRegistry c : stateCallbacks) {
					wifiReceiver.removeConnectionListener(c);
				}
			}
		}
		synchronized (stateCallbacks) {
			stateCallbacks.clear();
		}
		synchronized (supplicantCallbacks) {
			supplicantCallbacks.clear();
		}
	}
}
