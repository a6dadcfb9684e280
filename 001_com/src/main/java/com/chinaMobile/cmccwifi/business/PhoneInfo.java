package com.chinamobile.cmccwifi.business;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.chinamobile.cmccwifi.manager.CMCCApplication;

/**
 * Identity of the phone (IMEI, IMSI) read once from the application's TelephonyManager.
 */
public class PhoneInfo {
	private static PhoneInfo instance;
	private String imei;
	private String imsi;

	public static synchronized PhoneInfo getInstance() {
		if (instance == null) {
			instance = new PhoneInfo(CMCCApplication.appContext);
		}
		return instance;
	}

	private PhoneInfo(Context context) {
		if (context == null) {
			return;
		}
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				imei = tm.getDeviceId();
				imsi = tm.getSubscriberId();
			}
		} catch (SecurityException e) {
			imei = null;
		}
	}

	/** The IMEI, or "" when it cannot be read. */
	public String getImei() {
		return imei == null ? "" : imei;
	}

	public String getImsi() {
		return imsi == null ? "" : imsi;
	}
}
