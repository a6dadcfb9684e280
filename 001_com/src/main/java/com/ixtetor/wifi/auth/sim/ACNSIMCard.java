package com.ixtetor.wifi.auth.sim;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.ixtetor.wifi.roaming.IxtetorWifiRoaming;
import com.ixtetor.wifi.utility.ACNLog;

/**
 * The SIM's identities as the telephony service gives them; null when they cannot be read.
 */
public class ACNSIMCard {
	private static final String TAG = "ACNSIMCard";

	private static TelephonyManager getTelephonyManager() {
		Context context = IxtetorWifiRoaming.sharedInstance().getContext();
		// Null until the roaming module has a context.
		return context == null ? null
				: (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static String getIMSI() {
		TelephonyManager tm = getTelephonyManager();
		try {
			// Without phone-state permission the platform throws SecurityException, which becomes
			// null here.
			return tm == null ? null : tm.getSubscriberId();
		} catch (SecurityException e) {
			ACNLog.w(TAG, "No permission to read IMSI");
			return null;
		}
	}

	public static String getMSISDN() {
		TelephonyManager tm = getTelephonyManager();
		try {
			// Many SIMs carry no number, so this may be null or empty even with permission.
			return tm == null ? null : tm.getLine1Number();
		} catch (SecurityException e) {
			ACNLog.w(TAG, "No permission to read MSISDN");
			return null;
		}
	}
}
