package com.chinamobile.cmccwifi.manager;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the registered screens when the client goes online (logined) or offline.
 */
public class StateNotifier {

	/** Login state listener of a screen; both methods may run off the UI thread. */
	public static abstract class AppStateListener {
		public void onLogined(String ssid) {
		}

		/** @param fromCountdown true when the session ended by an error or the time running out */
		public void onOffline(String ssid, boolean fromCountdown) {
		}
	}

	private final List<AppStateListener> listeners = new ArrayList<AppStateListener>();

	public void register(AppStateListener listener) {
		synchronized (listeners) {
			// Null and already registered listeners are ignored, so each listener is called once
			// per event.
			if (listener != null && !listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public void unregister(AppStateListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	public void notifyLogined(String ssid) {
		// Listeners are called on a copy, outside the lock, so a listener can register or
		// unregister itself during the call without blocking or breaking the loop.
		for (AppStateListener l : copy()) {
			l.onLogined(ssid);
		}
	}

	public void notifyOffline(String ssid, boolean fromCountdown) {
		for (AppStateListener l : copy()) {
			l.onOffline(ssid, fromCountdown);
		}
	}

	private List<AppStateListener> copy() {
		synchronized (listeners) {
			return new ArrayList<AppStateListener>(listeners);
		}
	}
}
