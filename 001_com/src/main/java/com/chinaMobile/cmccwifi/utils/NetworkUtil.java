package com.chinamobile.cmccwifi.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.chinamobile.cmccwifi.datamodule.MScanResultModule;

import java.util.List;

/**
 * WLAN helpers of the ap list and connection pages: the connected SSID, saved configurations,
 * and making and enabling configurations (open, WEP, PSK, EAP).
 */
public class NetworkUtil {
	/** checkCmcc/checkCmccEdu: already connected, the login page can open. */
	public static final int CHECK_CONNECTED = 1;
	/** checkCmcc/checkCmccEdu: a connection was started, its result comes later. */
	public static final int CHECK_CONNECTING = 2;
	/** checkCmcc/checkCmccEdu: no connection could be started. */
	public static final int CHECK_FAILED = -1;

	/** "EAP", "PSK", "WEP" or "Open", from the network's capabilities. */
	public static String getSecurityType(MScanResultModule module) {
		String capabilities = module == null || module.capabilities == null ? "" : module.capabilities;
		// The order matters: capabilities naming both EAP and PSK count as EAP.
		if (capabilities.contains("EAP")) {
			return "EAP";
		} else if (capabilities.contains("PSK")) {
			return "PSK";
		} else if (capabilities.contains("WEP")) {
			return "WEP";
		}
		return "Open";
	}

	/** "\"CMCC\"" -> "CMCC"; null stays null. */
	public static String trimQuotes(String ssid) {
		if (ssid == null) {
			return null;
		}
		// Android reports text SSIDs in double quotes. Unquoted SSIDs, and a lone quote, stay as
		// they are.
		if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			return ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	/** The SSID of the WLAN connected now, or null. */
	public static String getConnectedSsid(Context context) {
		// The WifiManager is taken from the application context so that no activity is held by it.
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return getConnectedSsid(wm, cm);
	}

	private static String getConnectedSsid(WifiManager wm, ConnectivityManager cm) {
		if (wm == null || cm == null) {
			return null;
		}
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Only a connected WLAN counts. While connecting or disconnected the answer is null, even
		// if WifiInfo still names an SSID.
		if (info == null || !info.isConnected()) {
			return null;
		}
		WifiInfo wifiInfo = wm.getConnectionInfo();
		if (wifiInfo == null || wifiInfo.getSSID() == null) {
			return null;
		}
		return trimQuotes(wifiInfo.getSSID());
	}

	public static boolean isConnectedTo(Context context, String ssid) {
		return ssid != null && ssid.equals(getConnectedSsid(context));
	}

	public static boolean isConnectedTo(WifiManager wm, ConnectivityManager cm, String ssid) {
		return ssid != null && ssid.equals(getConnectedSsid(wm, cm));
	}

	/** The saved configuration of ssid, or null. */
	public static WifiConfiguration findConfiguration(WifiManager wm, String ssid) {
		if (wm == null || ssid == null) {
			return null;
		}
		List<WifiConfiguration> configs = wm.getConfiguredNetworks();
		if (configs == null) {
			return null;
		}
		for (WifiConfiguration config : configs) {
			// Saved SSIDs are quoted, so they are compared without their quotes.
			if (ssid.equals(trimQuotes(config.SSID))) {
				return config;
			}
		}
		return null;
	}

	/** The highest priority of the saved configurations except the one of exceptSsid (null: none). */
	public static int getMaxPriority(WifiManager wm, String exceptSsid) {
		// This starts at 0, so with no saved networks, or only negative priorities, the result is
		// 0.
		int max = 0;
		List<WifiConfiguration> configs = wm.getConfiguredNetworks();
		if (configs != null) {
			for (WifiConfiguration config : configs) {
				// Skipping the network's own entry keeps it from outbidding itself on every
				// enable. E.g. if it holds 5 and the others hold 3, it gets 4, not 6.
				if (exceptSsid != null && exceptSsid.equals(trimQuotes(config.SSID))) {
					continue;
				}
				if (config.priority > max) {
					max = config.priority;
				}
			}
		}
		return max;
	}

	/** Makes config the preferred network and connects to it. */
	public static boolean enableNetwork(WifiManager wm, WifiConfiguration config) {
		// The priority is one above every other saved network, e.g. others at 3 and 5 give 6, so
		// the system prefers this one.
		config.priority = getMaxPriority(wm, trimQuotes(config.SSID)) + 1;
		wm.updateNetwork(config);
		// true disables the other saved networks, so the device connects to this one only.
		boolean ok = wm.enableNetwork(config.networkId, true);
		wm.reconnect();
		return ok;
	}

	/** A PEAP configuration (as CMCC-AUTO uses) with the account and password. */
	public static WifiConfiguration createEapConfig(String ssid, String identity, String password) {
		WifiConfiguration config = new WifiConfiguration();
		// WifiConfiguration takes a text SSID in double quotes.
		config.SSID = "\"" + ssid + "\"";
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
		WifiEnterpriseConfig eap = new WifiEnterpriseConfig();
		eap.setEapMethod(WifiEnterpriseConfig.Eap.PEAP);
		eap.setPhase2Method(WifiEnterpriseConfig.Phase2.MSCHAPV2);
		eap.setIdentity(identity);
		eap.setPassword(password);
		config.enterpriseConfig = eap;
		return config;
	}

	/** An open, WEP or PSK configuration of the scanned network, as its capabilities say. */
	public static WifiConfiguration createConfig(MScanResultModule module, String password) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + module.SSID + "\"";
		String security = getSecurityType(module);
		if ("WEP".equals(security)) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			if (password != null) {
				int length = password.length();
				// 10, 26 or 58 hex digits are a hex key, anything else a text key.
				if ((length == 10 || length == 26 || length == 58) && password.matches("[0-9A-Fa-f]*")) {
					config.wepKeys[0] = password;
				} else {
					config.wepKeys[0] = "\"" + password + "\"";
				}
			}
			config.wepTxKeyIndex = 0;
		} else if ("PSK".equals(security)) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			if (password != null) {
				// WifiConfiguration takes a passphrase in double quotes.
				config.preSharedKey = "\"" + password + "\"";
			}
		} else {
			// Anything not WEP or PSK, EAP included, gets an open configuration.
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}
		return config;
	}

	/** Connects to CMCC: see checkNetwork. */
	public static int checkCmcc(Context context, String ssid) {
		return checkNetwork(context, ssid);
	}

	/** Connects to CMCC-EDU: see checkNetwork. */
	public static int checkCmccEdu(Context context, String ssid) {
		return checkNetwork(context, ssid);
	}

	/**
	 * CHECK_CONNECTED when ssid is connected now; else starts a connection to its saved (or a
	 * new open) configuration: CHECK_CONNECTING, or CHECK_FAILED when the system refuses it.
	 */
	private static int checkNetwork(Context context, String ssid) {
		if (isConnectedTo(context, ssid)) {
			return CHECK_CONNECTED;
		}
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// With WLAN off, this fails at once rather than turning WLAN on.
		if (wm == null || !wm.isWifiEnabled()) {
			return CHECK_FAILED;
		}
		WifiConfiguration config = findConfiguration(wm, ssid);
		if (config != null) {
			return enableNetwork(wm, config) ? CHECK_CONNECTING : CHECK_FAILED;
		}
		config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		// A new network has no saved entry yet, so no SSID is skipped.
		config.priority = getMaxPriority(wm, null) + 1;
		int networkId = wm.addNetwork(config);
		// -1 means the system refused to add the network.
		if (networkId == -1) {
			return CHECK_FAILED;
		}
		wm.enableNetwork(networkId, true);
		wm.reconnect();
		// Only a newly added network is saved here; a configuration found above is already stored.
		wm.saveConfiguration();
		return CHECK_CONNECTING;
	}
}
