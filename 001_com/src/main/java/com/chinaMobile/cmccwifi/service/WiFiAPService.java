package com.chinamobile.cmccwifi.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.chinamobile.cmccwifi.callback.ErrorCodeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches the state of the phone's own hotspot (the system's WIFI_AP_STATE_CHANGED broadcast)
 * and hands each new state to the registered callbacks: 10 disabling, 11 disabled, 12 enabling,
 * 13 enabled, 14 failed.
 */
public class WiFiAPService {

	public static final String ACTION_WIFI_AP_STATE_CHANGED = "android.net.wifi.WIFI_AP_STATE_CHANGED";
	public static final String EXTRA_WIFI_AP_STATE = "wifi_state";

	private static final List<ErrorCodeListener> callbacks = new ArrayList<ErrorCodeListener>();
	private static boolean registered = false;

	private static final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ACTION_WIFI_AP_STATE_CHANGED.equals(intent.getAction())) {
				// 14 (failed) is used when the broadcast has no state extra.
				int state = intent.getIntExtra(EXTRA_WIFI_AP_STATE, 14);
				// Delivered on the main thread in registration order, with the list locked while
				// it is walked.
				synchronized (callbacks) {
					for (ErrorCodeListener callback : callbacks) {
						callback.onError(state);
					}
				}
			}
		}
	};

	/** Starts watching (once per process, on the application context). */
	public static synchronized void init(Context context) {
		// Registered only once; the receiver is private and never unregistered here, so it stays
		// for the life of the process.
		if (!registered) {
			context.getApplicationContext().registerReceiver(receiver, new IntentFilter(ACTION_WIFI_AP_STATE_CHANGED));
			registered = true;
		}
	}

	public static void registerStateCallback(ErrorCodeListener callback) {
		synchronized (callbacks) {
			// A callback already in the list (by equals) is not added again. Nothing removes
			// callbacks, so they stay referenced.
			if (!callbacks.contains(callback)) {
				callbacks.add(callback);
			}
		}
	}
}
