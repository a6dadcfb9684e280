package com.chinamobile.cmccwifi.manager;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.chinamobile.cmccwifi.utils.LogUtil2;

import java.lang.reflect.Method;

/**
 * Opens the phone's own WLAN hotspot (the system's hidden setWifiApEnabled call): the WLAN is
 * switched off first, since the two can't run together. The final state arrives through the
 * system's hotspot state broadcast.
 */
public class WifiAPManager {

	private static final String TAG = "WifiAPManager";
	private final WifiManager wifiManager;
	private final Context context;

	public WifiAPManager(WifiManager wifiManager, Context context) {
		this.wifiManager = wifiManager;
		this.context = context;
	}

	/**
	 * @param hidden whether the hotspot's name is hidden
	 * @return whether the system took the request
	 */
	public boolean openWifiAP(String ssid, String password, boolean hidden) {
		// The hotspot can't start while the WLAN is on. setWifiEnabled only requests the
		// switch-off and doesn't wait for it.
		if (wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(false);
		}
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = ssid;
		config.preSharedKey = password;
		config.hiddenSSID = hidden;
		config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
		// WPA2-PSK with CCMP; the password is the pre-shared key.
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		try {
			// setWifiApEnabled is hidden from the SDK, so it is looked up by reflection. A system
			// without it ends in the catch and returns false.
			Method method = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
			Object result = method.invoke(wifiManager, config, true);
			// Any result other than Boolean TRUE, including null, counts as refused.
			return Boolean.TRUE.equals(result);
		} catch (Exception e) {
			LogUtil2.logError(TAG, "openWifiAP " + e);
			return false;
		}
	}
}
