package com.chinamobile.cmccwifi.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import com.chinamobile.cmccwifi.callback.RetryListener;
import com.chinamobile.cmccwifi.listener.ConfirmListener;

/**
 * Helpers of the login and connection screens: their settings (in the app's preference file),
 * dialogs, network and SIM checks, logging and statistics.
 */
public class AppUtils {
	private static final String PREF = CmccWifiUtils.PREF_NAME;

	private static SharedPreferences prefs(Context context) {
		// Every settings helper reads and writes this one file, so the same key gives the same
		// value through any of them.
		return context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
	}

	// ------------------------------------------------------------------ settings

	public static boolean getBooleanPref(Context context, String key, boolean def) {
		return prefs(context).getBoolean(key, def);
	}

	public static boolean getPrefBoolean(Context context, String key, boolean def) {
		return getBooleanPref(context, key, def);
	}

	public static boolean getBooleanSetting(Context context, String key, boolean def) {
		return getBooleanPref(context, key, def);
	}

	public static void putBooleanPref(Context context, String key, boolean value) {
		// commit writes at once and blocks until the file is written, also when called on the main
		// thread.
		prefs(context).edit().putBoolean(key, value).commit();
	}

	public static void putPrefBoolean(Context context, String key, boolean value) {
		putBooleanPref(context, key, value);
	}

	public static void putBooleanSetting(Context context, String key, boolean value) {
		putBooleanPref(context, key, value);
	}

	/** The stored text, or "" when there is none. */
	public static String getStringPref(Context context, String key) {
		// Returns "" when the key is missing, while the variants with def return def, which may be
		// null.
		return prefs(context).getString(key, "");
	}

	public static String getStringPref(Context context, String key, String def) {
		return prefs(context).getString(key, def);
	}

	public static String getPref(Context context, String key) {
		return getStringPref(context, key);
	}

	public static String getStringPrefOrDefault(Context context, String key, String def) {
		return prefs(context).getString(key, def);
	}

	public static String getPrefString(Context context, String key, String def) {
		return getStringPrefOrDefault(context, key, def);
	}

	public static String getPreferenceString(Context context, String key, String def) {
		return getStringPrefOrDefault(context, key, def);
	}

	public static String getSettingString(Context context, String key, String def) {
		return getStringPrefOrDefault(context, key, def);
	}

	public static void putStringPref(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	public static void putPrefString(Context context, String key, String value) {
		putStringPref(context, key, value);
	}

	public static void putSettingString(Context context, String key, String value) {
		putStringPref(context, key, value);
	}

	// ------------------------------------------------------------------ dialogs

	/** One-button dialog; the button runs the click listener. */
	public static Dialog createDialog(Context context, String title, String message, String buttonText,
			final View.OnClickListener listener) {
		return CmccWifiUtils.showRewriteDialog(context, title, message, true, buttonText, null, new RetryListener() {
			@Override
			public void onRetry() {
				// The listener is called with a null View, so it must not use its argument.
				if (listener != null) {
					listener.onClick(null);
				}
			}

			@Override
			public void onGiveUp() {
			}
		});
	}

	public static Dialog createConfirmDialog(Context context, String title, String message, boolean cancelable,
			String okText, String cancelText, final ConfirmListener listener) {
		return CmccWifiUtils.showRewriteDialog(context, title, message, cancelable, okText, cancelText,
				new RetryListener() {
					@Override
					public void onRetry() {
						if (listener != null) {
							// onRetry maps to positive and onGiveUp to negative.
							listener.onPositive();
						}
					}

					@Override
					public void onGiveUp() {
						if (listener != null) {
							listener.onNegative();
						}
					}
				});
	}

	public static Dialog showRewriteDialog(Context context, String title, String message, boolean cancelable,
			String okText, String cancelText, RetryListener listener) {
		return CmccWifiUtils.showRewriteDialog(context, title, message, cancelable, okText, cancelText, listener);
	}

	public static Dialog createProgressDialog(Context context, String title, String message, String buttonText,
			View.OnClickListener listener) {
		return CmccWifiUtils.createProgressDialog(context, title, message, buttonText, listener);
	}

	// ------------------------------------------------------------------ network and sim

	/**
	 * Whether a request can go out for this network type: WLAN types need WLAN connected, others
	 * any connection.
	 */
	public static boolean checkNetwork(Context context, String netType) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// Without a connected active network the answer is false whatever netType is.
		if (info == null || !info.isConnected()) {
			return false;
		}
		// A netType starting with "CMCC" (e.g. "CMCC-EDU") needs the active network to be Wi-Fi.
		// Any other netType, including null, accepts any connected type.
		if (netType != null && netType.startsWith("CMCC")) {
			return info.getType() == ConnectivityManager.TYPE_WIFI;
		}
		return true;
	}

	public static boolean isActiveNetworkAvailable(Context context) {
		return CmccWifiUtils.isActiveNetworkAvailable(context);
	}

	public static boolean isSsidConnected(Context context, String ssid) {
		return CmccWifiUtils.isConnectedToSsid(context, ssid);
	}

	public static boolean isPhoneNumberAvailable(TelephonyManager tm) {
		return !TextUtils.isEmpty(getPhoneNumber(tm));
	}

	/** The SIM's own number without the +86 prefix, or "". */
	public static String getPhoneNumber(TelephonyManager tm) {
		String number = null;
		try {
			// getLine1Number can throw SecurityException without the phone permission; that counts
			// as no number.
			number = tm.getLine1Number();
		} catch (Exception e) {
			number = null;
		}
		if (number == null) {
			return "";
		}
		// Only the exact "+86" prefix is removed; a number in any other form is returned
		// unchanged.
		if (number.startsWith("+86")) {
			number = number.substring(3);
		}
		return number;
	}

	public static boolean isAndroid4() {
		// API level 14 and later.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	public static int convertDipToPixels(Context context, float dip) {
		return CmccWifiUtils.dpToPx(context, dip);
	}

	// ------------------------------------------------------------------ helpers of the ap list and hotspot pages

	/** One-button tip dialog of the ap list. */
	public static Dialog createTipDialog(Context context, String title, String message, String buttonText,
			View.OnClickListener listener) {
		return createDialog(context, title, message, buttonText, listener);
	}

	public static Dialog createAlertDialog(Context context, String title, String message, boolean cancelable,
			String okText, String cancelText, ConfirmListener listener) {
		return createConfirmDialog(context, title, message, cancelable, okText, cancelText, listener);
	}

	/** A value of the app's configuration settings (such as "use_umeng"), or "". */
	public static String getConfigValue(Context context, String key) {
		return getStringPref(context, key);
	}

	public static String getPreference(Context context, String key) {
		return getStringPref(context, key);
	}

	public static String getPreferenceOrDefault(Context context, String key, String def) {
		return getStringPrefOrDefault(context, key, def);
	}

	public static boolean getBooleanPreference(Context context, String key, boolean def) {
		return getBooleanPref(context, key, def);
	}

	public static void putBooleanPreference(Context context, String key, boolean value) {
		putBooleanPref(context, key, value);
	}

	public static String getModel() {
		return Build.MODEL;
	}

	/** The dialogs of Android 4 and later use the new input layout. */
	public static boolean useNewDialogLayout() {
		return isAndroid4();
	}

	public static boolean hasGpsDevice(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// getAllProviders includes disabled providers, so true means the device has GPS, not that
		// GPS is on.
		return lm != null && lm.getAllProviders() != null && lm.getAllProviders().contains(LocationManager.GPS_PROVIDER);
	}

	/** 1 for a China Mobile SIM (46000, 46002, 46007), 0 for another operator's, -1 without a SIM. */
	public static int getSimOperator(TelephonyManager tm) {
		// No TelephonyManager, or a SIM that is absent, locked or otherwise not ready, gives -1.
		if (tm == null || tm.getSimState() != TelephonyManager.SIM_STATE_READY) {
			return -1;
		}
		String operator = tm.getSimOperator();
		if (operator == null || operator.length() == 0) {
			return -1;
		}
		// Only these three codes give 1; any other non-empty code gives 0.
		if ("46000".equals(operator) || "46002".equals(operator) || "46007".equals(operator)) {
			return 1;
		}
		return 0;
	}

	// ------------------------------------------------------------------ logging and statistics

	public static void log(String msg) {
		CmccWifiUtils.logMessage(msg);
	}

	public static void logDebug(String msg) {
		CmccWifiUtils.logMessage(msg);
	}

	public static void logMessage(String msg) {
		CmccWifiUtils.logMessage(msg);
	}

	public static void reportEvent(Context context, String eventId, String[] labels) {
		CmccWifiUtils.reportEvent(context, eventId, labels);
	}
}
