package com.chinamobile.cmccwifi.datamodule;

import java.util.HashSet;
import java.util.Set;

/**
 * Which networks the client is logged in to (by SSID).
 */
public class ConnectionState {
	/**
	 * Guarded by this object's lock; every read and change goes through a synchronized method.
	 */
	private final Set<String> connected = new HashSet<String>();

	public synchronized boolean isConnected(String ssid) {
		// A null SSID is never connected.
		return ssid != null && connected.contains(ssid);
	}

	public synchronized void setConnected(String ssid, boolean isConnected) {
		// A null SSID is ignored, so it can never enter the set.
		if (ssid == null) {
			return;
		}
		if (isConnected) {
			connected.add(ssid);
		} else {
			connected.remove(ssid);
		}
	}
}
