package com.chinamobile.cmccwifi.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.text.TextUtils;

import com.chinamobile.cmccwifi.R;
import com.ixtetor.wifi.roaming.IxtetorRoamingLoader;
import com.ixtetor.wifi.roaming.RoamingEntry;

/**
 * Charged (expense) networks: the roaming partners' SSIDs, and their tariff text.
 */
public class ExpenseUtil {

	public static boolean isCmccSsid(String ssid) {
		return WifiUtils.isCmccSsid(ssid);
	}

	public static boolean isRoamSsid(String ssid) {
		return RoamingTools.isRoamingSsid(ssid);
	}

	/** A scan result of a charged roaming network; false for null. */
	public static boolean isExpenseAp(ScanResult result) {
		return result != null && RoamingTools.isRoamingSsid(result.SSID);
	}

	/** The tariff of a roaming network as its roaming configuration gives it, or null. */
	public static String getExpense(String netType) {
		// Any failure of the roaming loader gives null, the same as a network with no tariff.
		try {
			IxtetorRoamingLoader loader = IxtetorRoamingLoader.getInstance();
			if (loader != null) {
				RoamingEntry entry = loader.getConfig(netType);
				if (entry != null) {
					return entry.getValue();
				}
			}
		} catch (Exception e) {
			CmccWifiUtils.logMessage("getExpense " + e.getMessage());
		}
		return null;
	}

	/** The tip shown on the connection page: the tariff when known, else the default broadcast. */
	public static String formatTips(Context context, String expense, boolean roaming) {
		// A null or empty tariff gives the default broadcast text.
		if (TextUtils.isEmpty(expense)) {
			return context.getString(R.string.broadcast_text);
		}
		// Only roaming networks get the charge standard prefix, e.g. "<charge_standard>:
		// <tariff>". Others show the tariff alone.
		return (roaming ? context.getString(R.string.charge_standard) + ": " : "") + expense;
	}
}
