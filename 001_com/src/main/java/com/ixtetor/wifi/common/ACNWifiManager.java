package com.ixtetor.wifi.common;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.ixtetor.wifi.roaming.IxtetorWifiRoaming;

/**
 * The device's Wi-Fi connection and DHCP information; null where Wi-Fi is not available.
 */
public class ACNWifiManager {

	private static ACNWifiManager instance;

	/**
	 * synchronized, so two threads cannot create two instances.
	 */
	public static synchronized ACNWifiManager getInstance() {
		if (instance == null) {
			instance = new ACNWifiManager();
		}
		return instance;
	}

	private WifiManager getWifiManager() {
		Context context = IxtetorWifiRoaming.sharedInstance().getContext();
		// The context is read on each call; this is null until the roaming module has one.
		return context == null ? null
				: (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public WifiInfo getWifiInfo() {
		WifiManager wm = getWifiManager();
		return wm == null ? null : wm.getConnectionInfo();
	}

	public DhcpInfo getDhcpInfo() {
		WifiManager wm = getWifiManager();
		return wm == null ? null : wm.getDhcpInfo();
	}
}
