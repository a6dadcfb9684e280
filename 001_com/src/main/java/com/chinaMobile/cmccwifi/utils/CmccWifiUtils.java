/*
 * Static helpers shared across the app, with a little static state. Log paths and a debug switch
 * decide whether log lines also go to files. A cached IMSI and IMEI are used when the
 * TelephonyManager gives nothing, and the time of the last accepted click is kept. Settings go
 * through saveObjectValue, which prefers the application's PerferceUpdater to writing the
 * preference file directly. Login-state checks read PerferceConfiger's per-SSID state fields or
 * the org module. The reflection helpers walk up the class chain and turn every failure into null
 * or false.
 */
package com.chinamobile.cmccwifi.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.chinaMobile.MobileAgent;
import com.chinamobile.cmccwifi.callback.RetryListener;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.datamodule.CMCCKeyValueList;
import com.chinamobile.cmccwifi.datamodule.GovBusinessStatusModule;
import com.chinamobile.cmccwifi.datamodule.LauncherAndRecommendAppModule;
import com.chinamobile.cmccwifi.datamodule.PackageInfoModule;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.manager.CmccStateHolder;
import com.chinamobile.cmccwifi.manager.PerferceHolder;
import com.chinamobile.cmccwifi.manager.PerferceUpdater;
import com.chinamobile.cmccwifi.manager.CMCCState;
import com.chinamobile.cmccwifi.manager.PerferceConfiger;
import com.chinamobile.cmccwifi.view.RewriteDialog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's common helpers: logging, preferences, device and SIM facts, dates, dialogs,
 * reflection, files and the login-state rules shared by the service and the screens.
 */
public class CmccWifiUtils {
	private static final String TAG = "CmccWifiUtils";

	public static final String DATE_PATTERN = "yyyy-MM-dd";
	/** Written only while {@link #isLogToFile} is on. */
	public static String logPath = Environment.getExternalStorageDirectory().getPath() + "/cmccwifi/log/cmccwifi_log.txt";
	/**
	 * Written by logWarning and writeTimingLog, and by appendRoamingLog for the roaming path. Like
	 * logPath, they are written only while isLogToFile is on, because appendToFile checks it.
	 */
	public static String timingLogPath = Environment.getExternalStorageDirectory().getPath() + "/cmccwifi/log/cmccwifi_time.txt";
	public static String uploadEventLogPath = Environment.getExternalStorageDirectory().getPath() + "/cmccwifi/log/upload_event.txt";
	public static String roamingLogPath = Environment.getExternalStorageDirectory().getPath() + "/cmccwifi/log/roaming.txt";
	/** Debug switch: when on, log lines are also appended to the files above. */
	public static boolean isLogToFile = false;

	/** Preference file the settings screens write with saveString/saveBoolean/... */
	public static final String PREF_NAME = "g3wlan_pref";

	/**
	 * Minimum gap in milliseconds between two clicks accepted by isIntervalElapsed. lastClickTime
	 * holds the elapsedRealtime of the last accepted click and starts at 0.
	 */
	private static final long CLICK_INTERVAL = 1000;
	private static long lastClickTime = 0;

	/**
	 * The last non-empty IMSI and IMEI read by refreshSimInfo. getImsi and getImei fall back to
	 * them when the TelephonyManager gives null or throws.
	 */
	private static String cachedImsi;
	private static String cachedImei;

	// ------------------------------------------------------------------ logging

	public static void logMessage(String msg) {
		// The plain logging aliases below all end here. RunLogCat always gets the line, and the
		// log file gets it only while isLogToFile is on.
		RunLogCat.i(TAG, msg);
		appendToFile(logPath, msg);
	}

	public static void writeLog(String msg) {
		logMessage(msg);
	}

	public static void log(String msg) {
		logMessage(msg);
	}

	public static void printLog(String msg) {
		logMessage(msg);
	}

	public static void logInfo(String msg) {
		logMessage(msg);
	}

	public static void logWarning(String msg) {
		// Warnings go to the timing log file, not to logPath.
		RunLogCat.w(TAG, msg);
		appendToFile(timingLogPath, msg);
	}

	public static void writeTimingLog(String msg) {
		// Same destination as logWarning, but at info level.
		RunLogCat.i(TAG, msg);
		appendToFile(timingLogPath, msg);
	}

	/**
	 * The caller chooses the path; with a null path the line goes to RunLogCat only.
	 */
	public static void logMessageWithTag(String msg, String path) {
		RunLogCat.i(TAG, msg);
		appendToFile(path, msg);
	}

	public static void appendRoamingLog(String tag, String msg) {
		RunLogCat.i(TAG, tag + " " + msg);
		// Tag and message are joined by one space, the same way in RunLogCat and in the roaming
		// file.
		appendToFile(roamingLogPath, tag + " " + msg);
	}

	/** Logs a message that should never be empty, e.g. an exception text. */
	public static void assertNotEmpty(String msg) {
		// Null and empty messages are logged as a fixed text, so the error line is never blank.
		if (msg == null || msg.length() == 0) {
			RunLogCat.e(TAG, "empty message");
		} else {
			RunLogCat.e(TAG, msg);
		}
	}

	/**
	 * synchronized so that lines from several threads do not interleave in the file. Each call
	 * creates missing folders, opens the file in append mode, writes one line stamped with the
	 * time to the millisecond, and closes the file.
	 */
	private static synchronized void appendToFile(String path, String msg) {
		if (!isLogToFile || path == null) {
			return;
		}
		FileWriter writer = null;
		try {
			File file = new File(path);
			if (file.getParentFile() != null && !file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			writer = new FileWriter(file, true);
			writer.write(formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss.SSS") + " " + msg + "\n");
		} catch (Exception e) {
			// File errors are caught and only reported to logcat, so logging does not throw IO
			// errors at its callers.
			Log.w(TAG, "log file: " + e.getMessage());
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (Exception e) {
				}
			}
		}
	}

	// ------------------------------------------------------------------ statistics

	public static void reportEvent(Context context, String eventId, String[] labels) {
		if (context == null || eventId == null) {
			return;
		}
		// Labels become the keys label0, label1 and so on, in order, and null labels turn into
		// empty strings: {"a", null} gives label0=a and label1 empty. MobclickAgent gets the map,
		// MobileAgent only the event id.
		HashMap<String, String> map = new HashMap<String, String>();
		if (labels != null) {
			for (int i = 0; i < labels.length; i++) {
				map.put("label" + i, labels[i] == null ? "" : labels[i]);
			}
		}
		MobclickAgent.onEvent(context, eventId, map);
		MobileAgent.onEvent(context, eventId);
	}

	public static void logEvent(Context context, String eventId, String[] labels) {
		reportEvent(context, eventId, labels);
	}

	public static void trackEvent(Context context, String eventId, String[] labels) {
		reportEvent(context, eventId, labels);
	}

	public static void logEventWithLabel(Context context, String eventId, String ssid, String[] labels) {
		reportSsidEvent(context, eventId, ssid, labels);
	}

	public static void reportSsidEvent(Context context, String eventId, String ssid, String[] labels) {
		// The SSID becomes label0 and the other labels move up by one: ssid X with {"a"} gives
		// label0=X and label1=a. A null labels array gives only the SSID.
		String[] all = new String[(labels == null ? 0 : labels.length) + 1];
		all[0] = ssid == null ? "" : ssid;
		for (int i = 1; i < all.length; i++) {
			all[i] = labels[i - 1];
		}
		reportEvent(context, eventId, all);
	}

	public static void reportEventWithMap(Context context, String eventId, HashMap<String, String> map) {
		if (context == null || eventId == null) {
			return;
		}
		// A null map sends the event with no attributes instead of an empty map.
		if (map == null) {
			MobclickAgent.onEvent(context, eventId);
		} else {
			MobclickAgent.onEvent(context, eventId, map);
		}
	}

	public static void reportPageResume(Context context) {
		if (context != null) {
			// Both analytics SDKs get the resume, to be paired with reportPagePause; a null
			// context does nothing.
			MobclickAgent.onResume(context);
			MobileAgent.onResume(context);
		}
	}

	public static void reportPagePause(Context context) {
		if (context != null) {
			MobclickAgent.onPause(context);
			MobileAgent.onPause(context);
		}
	}

	/** Records that a platform service on a host failed (event "host_error"). */
	public static void reportServiceError(Context context, String host, String service) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("host", host == null ? "" : host);
		map.put("service", service == null ? "" : service);
		// The failure goes into the app log as well as into the host_error event; null host or
		// service appear as empty strings in the event.
		logMessage("service error host=" + host + " service=" + service);
		reportEventWithMap(context, "host_error", map);
	}

	public static void reportPlatformError(Context context, String host, String service) {
		reportServiceError(context, host, service);
	}

	public static void recordRequestFailure(Context context, String host, String service) {
		reportServiceError(context, host, service);
	}

	public static boolean isStatisticsChannel(String channel) {
		// Case is ignored: "CPA01" and "cpa" both count, and null does not.
		return channel != null && channel.toLowerCase(Locale.US).startsWith("cpa");
	}

	// ------------------------------------------------------------------ preferences

	private static SharedPreferences prefs(Context context) {
		// The private file named PREF_NAME, used by clearString and by the fallback branch of
		// saveObjectValue.
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static void saveString(Context context, String key, String value) {
		// This and all the save and put aliases below pass the boxed value to saveObjectValue.
		saveObjectValue(context, key, value);
	}

	public static void clearString(Context context, String key) {
		if (context == null || key == null) {
			return;
		}
		// The removal is committed straight to the file and does not pass through the
		// PerferceUpdater route that saveObjectValue prefers.
		prefs(context).edit().remove(key).commit();
	}

	public static void saveBoolean(Context context, String key, boolean value) {
		saveObjectValue(context, key, value);
	}

	public static void saveInt(Context context, String key, int value) {
		saveObjectValue(context, key, value);
	}

	public static void saveLong(Context context, String key, long value) {
		saveObjectValue(context, key, value);
	}

	public static void putInt(Context context, String key, int value) {
		saveObjectValue(context, key, value);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		saveObjectValue(context, key, value);
	}

	public static void savePreferenceString(Context context, String key, String value) {
		saveObjectValue(context, key, value);
	}

	public static void savePreferenceInt(Context context, String key, int value) {
		saveObjectValue(context, key, value);
	}

	public static void savePreferenceLong(Context context, String key, long value) {
		saveObjectValue(context, key, value);
	}

	public static void savePreferenceBoolean(Context context, String key, boolean value) {
		saveObjectValue(context, key, value);
	}

	/**
	 * Stores one setting the way the rest of the app reads it: through the manager's preference
	 * sync when the application is up (this also updates the in-memory PerferceConfiger), else
	 * straight into the preference file.
	 */
	public static void saveObjectValue(Context context, String key, Object value) {
		// A null context and a null or empty key are ignored, and nothing is written.
		if (context == null || TextUtils.isEmpty(key)) {
			return;
		}
		// The list is built before the check but is used only when the application is a
		// PerferceUpdater.
		CMCCKeyValueList list = buildKeyValueList(context, key, value);
		Context app = context.getApplicationContext();
		if (app instanceof PerferceUpdater) {
			((PerferceUpdater) app).updatePerferce(list);
			// Returns without touching the file; where the value ends up is decided by the
			// PerferceUpdater.
			return;
		}
		SharedPreferences.Editor editor = prefs(context).edit();
		// Fallback: each type goes to its matching put method, null removes the key, and any other
		// object is stored as its toString().
		if (value instanceof String) {
			editor.putString(key, (String) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value == null) {
			editor.remove(key);
		} else {
			editor.putString(key, value.toString());
		}
		// commit writes synchronously, so the value is on disk when this method returns.
		editor.commit();
	}

	public static CMCCKeyValueList buildKeyValueList(Context context, String key, Object value) {
		// A one-entry update list, the same shape that clearLoginParams fills.
		CMCCKeyValueList list = new CMCCKeyValueList();
		CMCCEntity entity = new CMCCEntity();
		entity.setKey(key);
		entity.setValue(value);
		// The value keeps the type it was given, for example an Integer for saveInt.
		list.getUpdateList().add(entity);
		return list;
	}

	public static void saveDnsConfig(Context context, String dnsConfig) {
		// Null is stored as an empty string; the key is never removed.
		saveObjectValue(context, "dns_config_server", dnsConfig == null ? "" : dnsConfig);
	}

	// ------------------------------------------------------------------ login state rules

	/** Login-state codes stored after a successful login (11, 21, 31, 41, 51: by login mode). */
	public static boolean isLoginedState(int state) {
		// Any other code counts as not logged in, including the 0 written by clearLoginParams and
		// resetGovBusinessStatus.
		return state == 11 || state == 21 || state == 31 || state == 41 || state == 51;
	}

	/**
	 * Whether the session recorded for this SSID was still logged in when the app last saw it,
	 * so that on returning to that SSID the last usage (time, traffic) is restored.
	 */
	public static boolean shouldRestoreLogin(Context context, CMCCState state, PerferceConfiger perference, String ssid,
			boolean isOrgSsid, GovBusinessStatusModule orgState) {
		if (perference == null || ssid == null) {
			return false;
		}
		// The order of checks matters. The free SSID and org networks have their own state fields
		// and are matched before the field shared by CMCC, CMCC-AUTO, CMCC-EDU and roaming SSIDs,
		// so an org SSID named CMCC still reads the org state. Unknown SSIDs give false.
		if (Constant.freeSsid.equals(ssid)) {
			return isLoginedState(perference.cmccs_login_state_free);
		}
		if (isOrgSsid) {
			// A null org module counts as not logged in.
			return orgState != null && isLoginedState(orgState.getLogin_state());
		}
		// Roaming SSIDs are recognised only when a context is given.
		if ("CMCC".equals(ssid) || "CMCC-AUTO".equals(ssid) || "CMCC-EDU".equals(ssid)
				|| (context != null && RoamingTools.isRoamingSsid(context, ssid))) {
			return isLoginedState(perference.cmccs_login_state);
		}
		if ("CMCC-WEB".equals(ssid)) {
			return isLoginedState(perference.cmccs_login_state_web);
		}
		return false;
	}

	public static boolean isAbnormallyOffline(Context context, CMCCState state, PerferceConfiger perference, String ssid,
			boolean isOrgSsid, GovBusinessStatusModule orgState) {
		return shouldRestoreLogin(context, state, perference, ssid, isOrgSsid, orgState);
	}

	public static boolean isLoginNeeded(Context context, CMCCState state, PerferceConfiger perference, String ssid,
			boolean isOrgSsid, GovBusinessStatusModule orgState) {
		return shouldRestoreLogin(context, state, perference, ssid, isOrgSsid, orgState);
	}

	/**
	 * After a portal reset the saved logout parameters and login state of the SSID are no longer
	 * valid: adds entries that clear them to the list and returns it.
	 */
	public static CMCCKeyValueList clearLoginParams(CmccStateHolder tool, CMCCKeyValueList list, String ssid) {
		// A null list is replaced by a new one, so the result is never null.
		if (list == null) {
			list = new CMCCKeyValueList();
		}
		// Three key sets, chosen by SSID: the free SSID, CMCC-WEB, and every other SSID, which
		// shares the plain keys. Each set resets the login state to 0 and empties the logout
		// parameter and cookie.
		if (Constant.freeSsid.equals(ssid)) {
			list.getUpdateList().add(new CMCCEntity("cmccs_login_state_free", Integer.valueOf(0)));
			list.getUpdateList().add(new CMCCEntity("logout_param_free", ""));
			list.getUpdateList().add(new CMCCEntity("logout_cookie_free", ""));
		} else if ("CMCC-WEB".equals(ssid)) {
			list.getUpdateList().add(new CMCCEntity("cmccs_login_state_web", Integer.valueOf(0)));
			list.getUpdateList().add(new CMCCEntity("logout_param_web", ""));
			list.getUpdateList().add(new CMCCEntity("logout_cookie_web", ""));
		} else {
			list.getUpdateList().add(new CMCCEntity("cmccs_login_state", Integer.valueOf(0)));
			list.getUpdateList().add(new CMCCEntity("logout_param", ""));
			list.getUpdateList().add(new CMCCEntity("logout_cookie", ""));
		}
		// The in-memory pre-cookie is cleared at once. The list entries take effect only when the
		// caller applies the returned list.
		if (tool != null && tool.getCmccState() != null) {
			tool.getCmccState().setPreCookie(null);
		}
		return list;
	}

	public static void resetGovBusinessStatus(GovBusinessStatusModule status) {
		if (status == null) {
			return;
		}
		// Clears the login state and logout data and zeroes the last-login time and counters, all
		// on the object in memory; nothing is written here.
		status.setLogin_state(0);
		status.setLogout_param("");
		status.setLogout_cookie("");
		status.setLast_logined_time(0);
		status.setLast_logined_time_count(0);
		status.setLast_logined_netmeter_count(0);
	}

	/**
	 * Whether a network that reaches the platform is up: mobile data, or a WLAN that is not an
	 * operator hotspot still waiting for portal login. Shows a toast when not and asked to.
	 */
	public static boolean isLoginRequired(Context context, CmccStateHolder manager, boolean showTip) {
		boolean available = false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// No active network, or one that is not connected, gives false. Non-Wi-Fi types count as
		// available. On Wi-Fi, SSIDs outside the list count at once, while CMCC, CMCC-EDU,
		// CMCC-WEB and the free SSID need the connection state to report that SSID connected.
		// CMCC-AUTO is not in the list, so it counts as available.
		if (info != null && info.isConnected()) {
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				String ssid = getConnectedSsid(context);
				boolean operatorSsid = "CMCC".equals(ssid) || "CMCC-EDU".equals(ssid) || "CMCC-WEB".equals(ssid)
						|| Constant.freeSsid.equals(ssid);
				if (!operatorSsid) {
					available = true;
				} else if (manager != null && manager.getCmccState() != null
						&& manager.getCmccState().getmConnState() != null) {
					// Without a manager or its connection state, an SSID from the list stays
					// unavailable.
					available = manager.getCmccState().getmConnState().isConnected(context, ssid);
				}
			} else {
				available = true;
			}
		}
		if (!available && showTip) {
			// The tip is shown only for a false result and only when showTip is set.
			ToastUtil.showShortTip(context, context.getString(com.chinamobile.cmccwifi.R.string.no_available_network));
		}
		return available;
	}

	/**
	 * Any connected network of any type counts; no SSID checks are made.
	 */
	public static boolean isActiveNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isMobileDataEnabled(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getMobileDataEnabled is called by reflection, walking up the class chain with private
		// methods allowed; any failure or non-Boolean result gives false.
		return invokeBooleanMethod(cm, "getMobileDataEnabled");
	}

	public static String getPhoneNumber(PerferceHolder manager) {
		return getFreePhoneNum(manager);
	}

	/** The phone number the free SSID was logged in with. */
	public static String getFreePhoneNum(PerferceHolder manager) {
		if (manager == null || manager.getMperferce() == null) {
			return "";
		}
		PerferceConfiger p = manager.getMperferce();
		// The encrypted number wins when it is set; otherwise the typed number is used, with null
		// turned into "". No manager or no preferences also gives "".
		if (!TextUtils.isEmpty(p.encrypted_free_phone_num)) {
			return p.encrypted_free_phone_num;
		}
		return p.free_phone_num_input == null ? "" : p.free_phone_num_input;
	}

	/** Asks the manager to fetch the headline news when the user turned them on. */
	public static void loadHeadlines(PerferceHolder manager) {
		if (manager == null || manager.getMperferce() == null) {
			return;
		}
		logMessage("loadHeadlines isOpenHeadline=" + manager.getMperferce().isOpenHeadline);
	}

	// ------------------------------------------------------------------ wlan

	public static boolean isCmccWifiConnected(Context context) {
		String ssid = getConnectedSsid(context);
		// Any SSID starting with CMCC counts, and so does a roaming SSID; null, meaning no Wi-Fi
		// network, gives false.
		return ssid != null && (ssid.startsWith("CMCC") || RoamingTools.isRoamingSsid(context, ssid));
	}

	/** SSID of the connected WLAN without quotes, or null. */
	public static String getConnectedSsid(Context context) {
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm == null ? null : wm.getConnectionInfo();
		// A networkId of -1 means no network is associated, even when an SSID string is still
		// reported.
		if (info == null || info.getSSID() == null || info.getNetworkId() == -1) {
			return null;
		}
		// Only the quotes are removed: "\"CMCC\"" gives CMCC.
		return info.getSSID().replace("\"", "");
	}

	public static boolean isConnectedToSsid(Context context, String ssid) {
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wm == null) {
			return false;
		}
		WifiInfo info = wm.getConnectionInfo();
		if (info == null || info.getSSID() == null) {
			return false;
		}
		String current = info.getSSID().replace("\"", "");
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Both conditions must hold: the WifiInfo SSID matches, and the Wi-Fi NetworkInfo reports
		// connected. An associated network that is not yet fully connected gives false.
		return current.equals(ssid) && ni != null && ni.isConnected();
	}

	/** Starts the timer that reports an enable-WLAN request that did not finish in time. */
	public static void scheduleEnableWlanTimeout(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The broadcast is limited to this package. The same intent with request code 0 and
		// FLAG_UPDATE_CURRENT makes repeated calls replace the one pending alarm instead of adding
		// more.
		Intent intent = new Intent("g3wlan.operator.enablewlan.timeout");
		intent.setPackage(context.getPackageName());
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// Fires 15 seconds later on the elapsed-time clock, waking the device if needed.
		am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 15000, pi);
	}

	public static void onWifiEnabled(Context context) {
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi is turned on, and the timeout armed, only when it is off; a radio that is already
		// on is left alone.
		if (wm != null && !wm.isWifiEnabled()) {
			wm.setWifiEnabled(true);
			scheduleEnableWlanTimeout(context);
		}
	}

	/** Whether CMCC or CMCC-AUTO has an EAP configuration without its identity. */
	public static boolean isEapCredentialMissing(Context context) {
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		List<WifiConfiguration> configs = null;
		try {
			// getConfiguredNetworks can throw SecurityException when the app lacks the permission;
			// that, like a null list, gives false.
			configs = wm.getConfiguredNetworks();
		} catch (SecurityException e) {
			return false;
		}
		if (configs == null) {
			return false;
		}
		for (WifiConfiguration c : configs) {
			String ssid = c.SSID == null ? "" : c.SSID.replace("\"", "");
			// Only WPA_EAP configurations of CMCC or CMCC-AUTO are checked. The first one without
			// an identity, or without an enterprise config, returns true.
			if (("CMCC".equals(ssid) || "CMCC-AUTO".equals(ssid)) && c.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)) {
				String identity = c.enterpriseConfig == null ? null : c.enterpriseConfig.getIdentity();
				if (TextUtils.isEmpty(identity)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The current scan results as a JSON array of {ssid, mac, level}. */
	public static String buildScanResultJson(Context context) {
		JSONArray array = new JSONArray();
		try {
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			List<ScanResult> results = wm == null ? null : wm.getScanResults();
			if (results != null) {
				// Each result becomes one object with BSSID as mac. An exception stops the loop,
				// and the entries added before it are still returned.
				for (ScanResult r : results) {
					JSONObject o = new JSONObject();
					o.put("ssid", r.SSID);
					o.put("mac", r.BSSID);
					o.put("level", r.level);
					array.put(o);
				}
			}
		} catch (Exception e) {
			logMessage("buildScanResultJson " + e.getMessage());
		}
		return array.toString();
	}

	// ------------------------------------------------------------------ device and sim

	public static String getImei(TelephonyManager tm) {
		String imei = null;
		try {
			// getDeviceId may throw, for example without permission. That counts as null, so the
			// cached IMEI from refreshSimInfo is used, and "" when there is none.
			imei = tm == null ? null : tm.getDeviceId();
		} catch (Exception e) {
			imei = null;
		}
		if (imei == null) {
			imei = cachedImei;
		}
		return imei == null ? "" : imei;
	}

	public static String getImei(Context context) {
		return getImei((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
	}

	public static String getDeviceId(TelephonyManager tm) {
		return getImei(tm);
	}

	public static String getImsi(TelephonyManager tm) {
		String imsi = null;
		try {
			// Same fallback as getImei: the subscriber id, else the cached IMSI, else "".
			imsi = tm == null ? null : tm.getSubscriberId();
		} catch (Exception e) {
			imsi = null;
		}
		if (imsi == null) {
			imsi = cachedImsi;
		}
		return imsi == null ? "" : imsi;
	}

	/** Reads the SIM identifiers again, e.g. after the SIM changed. */
	public static void refreshSimInfo(TelephonyManager tm) {
		// The caches are cleared first so that the reads below return fresh values rather than the
		// old cached ones; an empty read leaves its cache null.
		cachedImsi = null;
		cachedImei = null;
		String imsi = getImsi(tm);
		String imei = getImei(tm);
		cachedImsi = imsi.length() > 0 ? imsi : null;
		cachedImei = imei.length() > 0 ? imei : null;
	}

	public static String getSimSerialNumber(TelephonyManager tm) {
		try {
			String s = tm == null ? null : tm.getSimSerialNumber();
			return s == null ? "" : s;
		} catch (Exception e) {
			return "";
		}
	}

	public static boolean isSimReady(TelephonyManager tm) {
		// Only SIM_STATE_READY counts; a null tm gives false.
		return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	static boolean isChinaMobileOperator(String operator) {
		// Exact match against a fixed list of five codes; null gives false.
		return operator != null && (operator.equals("46000") || operator.equals("46002") || operator.equals("46004")
				|| operator.equals("46007") || operator.equals("46008"));
	}

	/** The SIM is issued by China Mobile (by SIM operator, else by IMSI prefix). */
	public static boolean isChinaMobileSim(TelephonyManager tm) {
		if (tm == null) {
			return false;
		}
		// The SIM operator code is tried first. When it does not match, the first five characters
		// of the IMSI are checked, and that IMSI may be the cached one.
		if (isChinaMobileOperator(tm.getSimOperator())) {
			return true;
		}
		String imsi = getImsi(tm);
		return imsi.length() >= 5 && isChinaMobileOperator(imsi.substring(0, 5));
	}

	public static boolean isHomeOperatorSim(TelephonyManager tm) {
		return isChinaMobileSim(tm);
	}

	public static boolean isNonCmccMobile(TelephonyManager tm) {
		// True for a ready SIM that is not recognised; no SIM, or a SIM that is not ready, gives
		// false.
		return isSimReady(tm) && !isChinaMobileSim(tm);
	}

	/** The phone is not registered on a China Mobile network (another operator or abroad). */
	public static boolean isNotMobileNetwork(TelephonyManager tm) {
		// Uses the code of the registered network, so the SIM's own operator plays no part; a null
		// tm counts as true.
		return tm == null || !isChinaMobileOperator(tm.getNetworkOperator());
	}

	/** 1: roaming abroad, 0: at home, -1: unknown (no network operator). */
	public static int getRoamingStatus(TelephonyManager tm) {
		if (tm == null) {
			return -1;
		}
		String network = tm.getNetworkOperator();
		// A missing code, or one shorter than three characters, gives -1.
		if (TextUtils.isEmpty(network) || network.length() < 3) {
			return -1;
		}
		// Only the first three characters decide: a code starting with 460 gives 0, and any other
		// code of at least three characters gives 1.
		return network.startsWith("460") ? 0 : 1;
	}

	public static String getLacCode(TelephonyManager tm) {
		try {
			// getCellLocation may throw or return a non-GSM location, and a null tm throws as
			// well; all three cases give "".
			Object loc = tm.getCellLocation();
			if (loc instanceof GsmCellLocation) {
				return String.valueOf(((GsmCellLocation) loc).getLac());
			}
		} catch (Exception e) {
		}
		return "";
	}

	public static String getDeviceModel() {
		return Build.MODEL == null ? "" : Build.MODEL;
	}

	public static String getAndroidRelease() {
		return Build.VERSION.RELEASE;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getSdkVersion() {
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	public static String getPlatformName(Context context) {
		return "Android";
	}

	public static String getVersionName(Context context) {
		try {
			// The versionName of this package; a missing name or a failed lookup gives "".
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getAppVersion(Context context) {
		return getVersionName(context);
	}

	public static String getChannelCode(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				// Reads the UMENG_CHANNEL meta-data from the manifest. A value of any type is
				// turned into text; missing meta-data gives "".
				Object v = info.metaData.get("UMENG_CHANNEL");
				if (v != null) {
					return v.toString();
				}
			}
		} catch (Exception e) {
		}
		return "";
	}

	public static String getChannel(Context context) {
		return getChannelCode(context);
	}

	public static String getMacAddress(Context context) {
		try {
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wm == null ? null : wm.getConnectionInfo();
			if (info != null && info.getMacAddress() != null) {
				return info.getMacAddress();
			}
		} catch (Exception e) {
		}
		return "";
	}

	public static String getIpAddress() {
		try {
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			while (en != null && en.hasMoreElements()) {
				Enumeration<InetAddress> addrs = en.nextElement().getInetAddresses();
				while (addrs.hasMoreElements()) {
					InetAddress a = addrs.nextElement();
					// Returns the first non-loopback IPv4 address in interface enumeration order;
					// when there is none, or on error, it gives "".
					if (!a.isLoopbackAddress() && a instanceof Inet4Address) {
						return a.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
		}
		return "";
	}

	/** Request key: MD5 of IMEI, IMSI and package name. */
	public static String buildAuthKey(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// An empty IMEI or IMSI adds nothing to the joined string that is hashed.
		return Md5Utils.md5(getImei(tm) + getImsi(tm) + context.getPackageName());
	}

	public static boolean isRooted() {
		String[] paths = { "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su", "/data/local/xbin/su",
				"/data/local/bin/su" };
		for (String p : paths) {
			// One existing path from the list is enough; nothing is executed.
			if (new File(p).exists()) {
				return true;
			}
		}
		return false;
	}

	/** Phones (by brand) that get the alternate dialog layout. */
	public static boolean isDeviceAllowed() {
		String m = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.US);
		// Matched as a substring of the lowercased manufacturer; a null manufacturer gives false.
		return m.contains("meizu");
	}

	public static boolean isGpsEnabled(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return false;
		}
		List<String> providers = lm.getAllProviders();
		return providers != null && providers.contains(LocationManager.GPS_PROVIDER);
	}

	// ------------------------------------------------------------------ screen

	public static int dpToPx(Context context, float dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 1.5 gives 15,
		// and 3dp at 1.5 gives 5 (4.5 + 0.5).
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dip2px(Context context, float dp) {
		return dpToPx(context, dp);
	}

	public static float dpToPxPlain(Context context, float dp) {
		// An unrounded float result, unlike dpToPx.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	/** {width, height} of the screen in pixels. */
	public static int[] getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Index 0 is the width and index 1 the height.
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	public static DisplayMetrics getDisplayMetrics(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// The platform's status_bar_height dimen, looked up by name; 0 when the system does not
		// define it.
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/** The image folder suffix the servers use for this screen density. */
	public static String getDensityFolder(Context context) {
		int dpi = context.getResources().getDisplayMetrics().densityDpi;
		// Each bucket includes its upper density: 240 dpi gives hdpi and 241 gives xhdpi; anything
		// above the xhigh density gives xxhdpi.
		if (dpi <= DisplayMetrics.DENSITY_LOW) {
			return "ldpi";
		} else if (dpi <= DisplayMetrics.DENSITY_MEDIUM) {
			return "mdpi";
		} else if (dpi <= DisplayMetrics.DENSITY_HIGH) {
			return "hdpi";
		} else if (dpi <= DisplayMetrics.DENSITY_XHIGH) {
			return "xhdpi";
		}
		return "xxhdpi";
	}

	/** App icon size: a quarter of the screen width less margins, at most 72dp. */
	public static int getIconSizePx(Activity activity) {
		int width = getScreenSize(activity)[0];
		// A 1080 px wide screen at density 3 gives 270 - 72 = 198, which is below the cap of 216
		// (72dp), so the result is 198.
		int size = width / 4 - dpToPx(activity, 24);
		return Math.min(size, dpToPx(activity, 72));
	}

	public static int computeSampleSize(BitmapFactory.Options options, int maxWidth, int maxPixels) {
		return calculateSampleSize(options, maxWidth, maxPixels);
	}

	/** Smallest power of two that brings the picture under the width and pixel limits. */
	public static int calculateSampleSize(BitmapFactory.Options options, int maxWidth, int maxPixels) {
		int sample = 1;
		int w = options.outWidth;
		int h = options.outHeight;
		// Doubles the sample until both limits hold; a limit of 0 or less is ignored. For
		// 4000x3000 with maxWidth 1000 and maxPixels 1000000, sample 2 is still 2000 wide, while 4
		// gives 1000x750 = 750000, so the result is 4.
		while ((maxWidth > 0 && w / sample > maxWidth) || (maxPixels > 0 && (long) (w / sample) * (h / sample) > maxPixels)) {
			sample *= 2;
		}
		return sample;
	}

	public static byte[] bitmapToPngBytes(Bitmap bmp, boolean recycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The quality of 100 has no effect for PNG, which is lossless. With recycle set, the
		// bitmap cannot be used after this call.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (recycle) {
			bmp.recycle();
		}
		return out.toByteArray();
	}

	// ------------------------------------------------------------------ dialogs

	public static Dialog showRewriteDialog(Context context, String title, String message, boolean cancelable,
			String okText, String cancelText, RetryListener listener) {
		RewriteDialog rd = new RewriteDialog();
		// An empty title is not passed on, while the message and both button texts always are.
		if (!TextUtils.isEmpty(title)) {
			rd.setTitle(title);
		}
		rd.setTipText(message);
		rd.setConfirmText(okText);
		rd.setCancelText(cancelText);
		// The dialog is only built and returned; show() is not called here.
		Dialog dialog = rd.buildDialog(context, listener);
		dialog.setCancelable(cancelable);
		return dialog;
	}

	/** Waiting dialog form: title, message, a button text and its click listener. */
	public static Dialog showRewriteDialog(Context context, String title, String message, String buttonText,
			View.OnClickListener listener) {
		// This overload takes a View.OnClickListener instead of a RetryListener and builds the
		// spinner dialog of createProgressDialog, not the confirm dialog.
		return createProgressDialog(context, title, message, buttonText, listener);
	}

	public static Dialog createTipDialog(Context context, String title, String message, String buttonText,
			View.OnClickListener listener) {
		return createProgressDialog(context, title, message, buttonText, listener);
	}

	/** A dialog over the whole screen width holding the view. */
	public static Dialog createFullWidthDialog(Context context, View view) {
		// requestWindowFeature has to come before setContentView. The width is set to the full
		// screen width in pixels afterwards.
		Dialog dialog = new Dialog(context, com.chinamobile.cmccwifi.R.style.FullHeightDialog);
		dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = getScreenSize(context)[0];
		dialog.getWindow().setAttributes(lp);
		return dialog;
	}

	public static Dialog createAlertDialog(Context context, String title, String message, boolean cancelable,
			String okText, String cancelText, RetryListener listener) {
		// The create, show and get variants that take a RetryListener all build the same
		// RewriteDialog through showRewriteDialog.
		return showRewriteDialog(context, title, message, cancelable, okText, cancelText, listener);
	}

	public static Dialog createConfirmDialog(Context context, String title, String message, boolean cancelable,
			String okText, String cancelText, RetryListener listener) {
		return showRewriteDialog(context, title, message, cancelable, okText, cancelText, listener);
	}

	public static Dialog createTipDialog(Context context, String title, String message, boolean cancelable,
			String okText, String cancelText, RetryListener listener) {
		return showRewriteDialog(context, title, message, cancelable, okText, cancelText, listener);
	}

	public static Dialog createMessageDialog(Context context, String title, String message, boolean cancelable,
			String okText, String cancelText, RetryListener listener) {
		return showRewriteDialog(context, title, message, cancelable, okText, cancelText, listener);
	}

	public static Dialog createDialog(Context context, String title, String message, boolean cancelable,
			String okText, String cancelText, RetryListener listener) {
		return showRewriteDialog(context, title, message, cancelable, okText, cancelText, listener);
	}

	public static Dialog showConfirmDialog(Context context, String title, String message, boolean cancelable,
			String okText, String cancelText, RetryListener listener) {
		return showRewriteDialog(context, title, message, cancelable, okText, cancelText, listener);
	}

	public static Dialog getProgressDialog(Context context, String title, String message, boolean cancelable,
			String okText, String cancelText, RetryListener listener) {
		return showRewriteDialog(context, title, message, cancelable, okText, cancelText, listener);
	}

	/** One button, cancelable as asked, and a listener for when the dialog is cancelled. */
	public static Dialog createCancelableDialog(Context context, String title, String message, String okText,
			RetryListener listener, boolean cancelable, android.content.DialogInterface.OnCancelListener cancelListener) {
		Dialog dialog = showRewriteDialog(context, title, message, cancelable, okText, null, listener);
		dialog.setOnCancelListener(cancelListener);
		return dialog;
	}

	public static Dialog createClickDialog(Context context, String title, String message, String okText,
			RetryListener listener) {
		// Never cancelable; createCancelableDialog gives a dialog that back can close.
		return showRewriteDialog(context, title, message, false, okText, null, listener);
	}

	/**
	 * A waiting dialog with a spinner; the button (when given) runs the click listener.
	 */
	public static Dialog createProgressDialog(Context context, String title, String message, String buttonText,
			View.OnClickListener listener) {
		RewriteDialog rd = new RewriteDialog();
		// The custom view is a padded horizontal row holding a spinner and the message text, 12dp
		// apart.
		android.widget.LinearLayout view = new android.widget.LinearLayout(context);
		view.setOrientation(android.widget.LinearLayout.HORIZONTAL);
		view.setGravity(android.view.Gravity.CENTER_VERTICAL);
		int pad = dpToPx(context, 12);
		view.setPadding(pad, pad, pad, pad);
		view.addView(new android.widget.ProgressBar(context));
		TextView text = new TextView(context);
		text.setPadding(pad, 0, 0, 0);
		text.setText(message);
		view.addView(text);
		rd.setTitle(title);
		rd.setCustomView(view);
		final View.OnClickListener click = listener;
		// The given button text becomes RewriteDialog's cancel text, so its click reaches the
		// listener through onGiveUp; onRetry does nothing.
		rd.setCancelText(buttonText);
		Dialog dialog = rd.buildDialog(context, new RetryListener() {
			@Override
			public void onRetry() {
			}

			@Override
			public void onGiveUp() {
				if (click != null) {
					// The click listener receives a null view.
					click.onClick(null);
				}
			}
		});
		// Always cancelable, whatever the button does.
		dialog.setCancelable(true);
		return dialog;
	}

	public static Dialog showWaitingDialog(Context context, String title, String message, String buttonText,
			View.OnClickListener listener) {
		return createProgressDialog(context, title, message, buttonText, listener);
	}

	/** Builds a status-bar notification with a large and a small icon. */
	public static Notification buildNotification(Context context, int largeIcon, int smallIcon, String text, long when,
			String title, PendingIntent intent) {
		Notification.Builder builder = new Notification.Builder(context);
		builder.setSmallIcon(smallIcon);
		try {
			builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon));
		} catch (Exception e) {
		}
		builder.setTicker(text);
		builder.setContentText(text);
		// An empty title falls back to the app name, and a when of 0 below is replaced by the
		// current time.
		builder.setContentTitle(TextUtils.isEmpty(title) ? context.getString(com.chinamobile.cmccwifi.R.string.app_name) : title);
		builder.setWhen(when == 0 ? System.currentTimeMillis() : when);
		builder.setContentIntent(intent);
		return builder.getNotification();
	}

	// ------------------------------------------------------------------ launching

	public static void openWebviewActivity(Context context, String url) {
		if (context == null || TextUtils.isEmpty(url)) {
			return;
		}
		Intent intent = new Intent();
		// The class is named by a string, so if that activity is not declared the failure only
		// shows up as an exception from startActivity.
		intent.setClassName(context, "com.chinamobile.cmccwifi.activity.WebViewActivity");
		intent.putExtra("url", url);
		// Contexts that are not activities, such as a service or the application, need
		// FLAG_ACTIVITY_NEW_TASK to start an activity.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static boolean hasLauncherActivity(PackageManager pm, String packageName) {
		return getLaunchIntent(pm, packageName) != null;
	}

	public static Intent getLaunchIntent(PackageManager pm, String packageName) {
		try {
			// A lookup error gives null, the same as a package without a launcher entry.
			return pm.getLaunchIntentForPackage(packageName);
		} catch (Exception e) {
			return null;
		}
	}

	/** The MAIN/LAUNCHER activity of the package, found by querying the launcher activities. */
	public static Intent getLaunchIntentByQuery(PackageManager pm, String packageName) {
		Intent query = new Intent(Intent.ACTION_MAIN);
		query.addCategory(Intent.CATEGORY_LAUNCHER);
		query.setPackage(packageName);
		List<ResolveInfo> list = pm.queryIntentActivities(query, 0);
		if (list == null || list.isEmpty()) {
			return null;
		}
		// When a package has several launcher activities the first match is used; the intent names
		// it explicitly and carries NEW_TASK.
		ResolveInfo ri = list.get(0);
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	public static Intent getMainLaunchIntent(PackageManager pm, String packageName) {
		Intent intent = getLaunchIntentByQuery(pm, packageName);
		// The query result is preferred, and getLaunchIntentForPackage is the fallback when the
		// query finds nothing.
		return intent != null ? intent : getLaunchIntent(pm, packageName);
	}

	public static void fillAppInfo(PackageManager pm, LauncherAndRecommendAppModule module) {
		try {
			// A package that is not installed throws NameNotFoundException, which marks the module
			// not installed and leaves its name unchanged; otherwise the name is replaced by the
			// installed app's label.
			ApplicationInfo info = pm.getApplicationInfo(module.getPackageName(), 0);
			module.setAppName(pm.getApplicationLabel(info).toString());
			module.setApkInstalled(true);
		} catch (Exception e) {
			module.setApkInstalled(false);
		}
	}

	/** Installed packages; only user-installed ones when asked. */
	public static List<PackageInfo> getInstalledAppList(PackageManager pm, boolean userOnly) {
		List<PackageInfo> all = pm.getInstalledPackages(0);
		List<PackageInfo> result = new ArrayList<PackageInfo>();
		for (PackageInfo p : all) {
			// Packages without applicationInfo count as user apps and are kept.
			boolean system = p.applicationInfo != null && (p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
			if (!userOnly || !system) {
				result.add(p);
			}
		}
		return result;
	}

	public static boolean isMailAppInstalled(PackageManager pm, Uri uri) {
		// True when any activity handles ACTION_SENDTO for the uri, for example a mailto: URI.
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
		return list != null && !list.isEmpty();
	}

	public static void uninstallApp(Context context, String packageName) {
		// Opens the system uninstall screen, where the user still confirms.
		Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void installApk(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Started in a new task, so a context that is not an activity works too.
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** Whether a URL suffix names a file to download rather than a page. */
	public static boolean isUrlSuffix(String suffix, Context context) {
		if (suffix == null) {
			return false;
		}
		String s = suffix.toLowerCase(Locale.US);
		// Lowercased first, so ".APK" matches as well.
		return s.endsWith(".apk") || s.endsWith(".zip") || s.endsWith(".rar") || s.endsWith(".mp3") || s.endsWith(".mp4");
	}

	// ------------------------------------------------------------------ strings and numbers

	public static boolean isValidPhoneNumber(String phone) {
		return isMobileNumber(phone);
	}

	public static int getRoamingState(TelephonyManager tm) {
		return getRoamingStatus(tm);
	}

	public static String readStreamAsString(InputStream in, String charset) {
		return readStreamContent(in, charset);
	}

	/** Whether the named class declares the method. */
	public static boolean hasMethod(String className, String methodName, Class[] types) {
		try {
			// Only methods declared on that class itself count; any failure, including a missing
			// class, gives false.
			Class.forName(className).getDeclaredMethod(methodName, types);
			return true;
		} catch (Throwable e) {
			return false;
		}
	}

	/**
	 * The old client of the app still installed: 0 none, 1 installed (to be removed, see
	 * OldVersionHelper).
	 */
	public static int getAspireClientType(PackageManager pm) {
		try {
			// Installed means the package info lookup succeeds; any exception gives 0.
			pm.getPackageInfo("com.zentezo.g3wlan.client", 0);
			return 1;
		} catch (Exception e) {
			return 0;
		}
	}

	/** Mobile numbers of the operator's number ranges. */
	public static boolean isMobileNumber(String phone) {
		if (phone == null) {
			return false;
		}
		// The whole string must be one of the listed prefixes followed by exactly 8 digits, with
		// no spaces, separators or country code.
		return Pattern.compile("^((13[4-9])|(147)|(15[0-2,7-9])|(178)|(18[2-4,7-8])|(198))\\d{8}$").matcher(phone).matches();
	}

	/** Any mainland mobile number. */
	public static boolean isPhoneNumber(String phone) {
		// Looser than isMobileNumber: a 1, then a digit from 3 to 9, then nine more digits,
		// checked after trimming; isMobileNumber does not trim.
		return phone != null && Pattern.compile("^1[3-9]\\d{9}$").matcher(phone.trim()).matches();
	}

	public static boolean isUrl(String url) {
		// http or https in any case, then "://" and at least one non-space character, checked
		// after trimming.
		return url != null && Pattern.compile("^(https?)://[^\\s]+$", Pattern.CASE_INSENSITIVE).matcher(url.trim()).matches();
	}

	/** Full-width characters to half-width. */
	public static String toHalfWidth(String input) {
		if (input == null) {
			return null;
		}
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// 12288 is the full-width space and becomes ' '. The range 65281 to 65374 is the
			// full-width ASCII block and is shifted down by 65248: '！' (65281) becomes '!' (33).
			if (c[i] == 12288) {
				c[i] = ' ';
			} else if (c[i] > 65280 && c[i] < 65375) {
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}

	/** Chinese punctuation to ASCII, and brackets normalised. */
	public static String normalizePunctuation(String str) {
		if (str == null) {
			return null;
		}
		// replaceAll takes regexes, but these characters have no special meaning in them, so they
		// are replaced literally; trimming happens last.
		str = str.replaceAll("【", "[").replaceAll("】", "]").replaceAll("！", "!").replaceAll("：", ":");
		return str.trim();
	}

	/** "a=1&b=2" (also "?a=1...") into a map. */
	public static Map<String, String> parseQueryParams(String query) {
		Map<String, String> map = new HashMap<String, String>();
		if (query == null) {
			return map;
		}
		int q = query.indexOf('?');
		if (q >= 0) {
			query = query.substring(q + 1);
		}
		for (String pair : query.split("&")) {
			// Empty pieces, from "&&" or a trailing '&', are skipped.
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			if (eq < 0) {
				map.put(pair, "");
			} else {
				// Splits at the first '=' only, so "a=b=c" gives a mapped to "b=c".
				map.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return map;
	}

	public static HashMap<String, String> parseUrlParams(String url) {
		HashMap<String, String> map = new HashMap<String, String>();
		Map<String, String> raw = parseQueryParams(url);
		for (Map.Entry<String, String> e : raw.entrySet()) {
			String v = e.getValue();
			try {
				// A value that fails to decode, for example one with a stray '%', is kept raw;
				// keys are never decoded.
				v = URLDecoder.decode(v, "UTF-8");
			} catch (Exception ex) {
			}
			map.put(e.getKey(), v);
		}
		return map;
	}

	/** The wlan service address in a portal guide page (the "wlanserviceurl" value). */
	public static String parseWlanServiceUrl(String html) {
		if (html == null) {
			return null;
		}
		// Case-insensitive. The value may follow '=' or ':' with an optional quote, and it stops
		// at a quote, whitespace, '>', '&' or ';'. Only the first match counts.
		Matcher m = Pattern.compile("wlanserviceurl\\s*[=:]\\s*[\"']?([^\"'\\s>&;]+)", Pattern.CASE_INSENSITIVE).matcher(html);
		return m.find() ? m.group(1) : null;
	}

	public static <K, V> K findKeyByValue(Map<K, V> map, V value) {
		if (map == null) {
			return null;
		}
		for (Map.Entry<K, V> e : map.entrySet()) {
			// Null-aware equality. When several keys map to the value, the first in the map's
			// iteration order wins.
			if (e.getValue() == null ? value == null : e.getValue().equals(value)) {
				return e.getKey();
			}
		}
		return null;
	}

	public static String readStreamContent(InputStream in, String charset) {
		if (in == null) {
			return "";
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			// A null charset means UTF-8. Read or charset errors are logged and give "". The
			// stream is not closed here.
			return new String(out.toByteArray(), charset == null ? "UTF-8" : charset);
		} catch (Exception e) {
			logMessage("readStreamContent " + e.getMessage());
			return "";
		}
	}

	/** Bytes as "12,345 KB" style text with the given decimal pattern. */
	public static String formatTraffic(long bytes, String pattern) {
		DecimalFormat df = new DecimalFormat(pattern);
		// Below 1024 bytes the result is plain B, and below 1 MiB the pattern formats KB. From
		// 1048576 bytes on, MB always uses "#.##" and ignores the pattern: 1536 with "#.0" gives
		// 1.5KB, and 3145728 gives 3MB.
		if (bytes < 1024) {
			return bytes + "B";
		} else if (bytes < 1024 * 1024) {
			return df.format(bytes / 1024.0) + "KB";
		}
		return new DecimalFormat("#.##").format(bytes / 1048576.0) + "MB";
	}

	/** Total received and sent bytes since boot: {rx, tx}. */
	public static Vector<Long> getTrafficStats() {
		Vector<Long> v = new Vector<Long>();
		long rx = TrafficStats.getTotalRxBytes();
		long tx = TrafficStats.getTotalTxBytes();
		// slots 0, 1: mobile; slots 2, 3: all interfaces (NetMeterModule reads 2 and 3)
		v.add(Math.max(0L, TrafficStats.getMobileRxBytes()));
		v.add(Math.max(0L, TrafficStats.getMobileTxBytes()));
		// Negative totals, which the platform reports when a count is unsupported, become 0.
		v.add(rx < 0 ? 0 : rx);
		v.add(tx < 0 ? 0 : tx);
		return v;
	}

	/** Groups the packages by kind: old time, old flow, new flow, standard and unknown. */
	public static Map<String, List<PackageInfoModule>> classifyPackages(List<PackageInfoModule> list) {
		Map<String, List<PackageInfoModule>> map = new HashMap<String, List<PackageInfoModule>>();
		if (list == null) {
			return map;
		}
		for (PackageInfoModule p : list) {
			String key;
			// Inner types 1 to 3 decide first. Any other inner type falls through to pkgType,
			// where "1" gives standard_pkg and anything else, null included, gives unknow_pkg.
			switch (p.getPkgInnerType()) {
			case 1:
				key = "old_time_pkg";
				break;
			case 2:
				key = "old_flow_pkg";
				break;
			case 3:
				key = "new_flow_pkg";
				break;
			default:
				key = "1".equals(p.getPkgType()) ? "standard_pkg" : "unknow_pkg";
			}
			// Lists are created on first use, so the map holds only the kinds present; a null or
			// empty input gives an empty map.
			List<PackageInfoModule> l = map.get(key);
			if (l == null) {
				l = new ArrayList<PackageInfoModule>();
				map.put(key, l);
			}
			l.add(p);
		}
		return map;
	}

	// ------------------------------------------------------------------ encryption of stored values

	public static String encryptWithAppKey(String value) {
		// TextCrypto does the work; decryptWithAppKey is its counterpart.
		return TextCrypto.encrypt(value);
	}

	/** A value that does not decrypt (a default, or one stored before encryption) is kept as read. */
	public static String decryptWithAppKey(String value) {
		String plain = TextCrypto.decrypt(value);
		return plain == null ? value : plain;
	}

	/**
	 * The encoded constants the callers pass are kept as they are: no decoding is provided here,
	 * so the value is handed back unchanged.
	 */
	public static String decryptWithPackage(Context context, String encoded) {
		return encoded;
	}

	/** Hands the value back unchanged; see {@link #decryptWithPackage}. */
	public static String decryptWithSecret(String value, String key, String iv) {
		return value;
	}

	// ------------------------------------------------------------------ dates

	public static String formatDate(long time, String pattern) {
		// A new SimpleDateFormat per call, so no instance of that non-thread-safe class is shared
		// between threads; Locale.CHINA fixes the formatting locale.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
	}

	public static String formatTime(long time, String pattern) {
		return formatDate(time, pattern);
	}

	public static String getCurrentDateTime() {
		return formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
	}

	public static String getCurrentTime() {
		return formatDate(System.currentTimeMillis(), "HH:mm:ss.SSS");
	}

	public static String getCurrentDate() {
		return formatDate(System.currentTimeMillis(), DATE_PATTERN);
	}

	public static String getTodayDate() {
		return formatDate(System.currentTimeMillis(), "yyyyMMdd");
	}

	public static long getCurrentTimeMillis() {
		return System.currentTimeMillis();
	}

	/** Whether the stored date (yyyy-MM-dd ...) is of an earlier day than today. */
	public static boolean isNewDay(String date) {
		if (date == null || date.length() < 10) {
			return true;
		}
		// yyyy-MM-dd text sorts like dates, so an earlier stored day compares smaller than today
		// and a later one gives false. Null or text shorter than 10 characters counts as a new
		// day.
		return getCurrentDate().compareTo(date.substring(0, 10)) > 0;
	}

	/** Whole minutes between two times. */
	public static long getDuration(long start, long end) {
		// Integer division truncates: 119999 ms gives 1 minute, and an end before the start gives
		// a negative count.
		return (end - start) / 60000;
	}

	/** Milliseconds as HH:mm:ss. */
	public static String formatElapsedTime(long millis) {
		long s = millis / 1000;
		// Hours are not capped at 24: 90061000 ms gives 25:01:01.
		return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, (s % 3600) / 60, s % 60);
	}

	/** Milliseconds as "x小时y分" (or "y分" under an hour). */
	public static String formatChineseDuration(long millis) {
		// Seconds are dropped: 3725000 ms is 62 minutes, which gives 1小时2分.
		long minutes = millis / 60000;
		long hours = minutes / 60;
		minutes = minutes % 60;
		if (hours > 0) {
			return hours + "小时" + minutes + "分";
		}
		return minutes + "分";
	}

	public static String formatDuration(long millis) {
		return formatChineseDuration(millis);
	}

	/** True when now is before start or after end (times in the given pattern); bad times count as outside. */
	public static boolean isOutsideTimeRange(String start, String end, String pattern) {
		SimpleDateFormat df = new SimpleDateFormat(pattern, Locale.CHINA);
		try {
			long now = System.currentTimeMillis();
			// Parse failures, including a null start or end, are caught and count as outside.
			long s = df.parse(start).getTime();
			long e = df.parse(end).getTime();
			return now < s || now > e;
		} catch (Exception ex) {
			return true;
		}
	}

	/** Guards against repeated clicks: true when the interval since the last accepted click passed. */
	public static synchronized boolean isIntervalElapsed() {
		long now = SystemClock.elapsedRealtime();
		// Uses elapsedRealtime, so wall-clock changes do not matter. A rejected click does not
		// move lastClickTime, so rapid clicks are measured from the last accepted one;
		// synchronized because that time is shared state.
		if (now - lastClickTime < CLICK_INTERVAL) {
			return false;
		}
		lastClickTime = now;
		return true;
	}

	// ------------------------------------------------------------------ files

	public static boolean isFilePresent(String path) {
		// A null or empty path is false without touching the file system.
		return path != null && path.length() > 0 && new File(path).exists();
	}

	public static boolean fileExists(String path) {
		return isFilePresent(path);
	}

	public static boolean isFileExists(String path) {
		return isFilePresent(path);
	}

	public static void deleteFileIfExists(String path) {
		if (isFilePresent(path)) {
			new File(path).delete();
		}
	}

	/** The file exists and its MD5 equals the expected one (case ignored). */
	public static boolean isExistingFile(String path, String md5) {
		if (!isFilePresent(path) || md5 == null) {
			return false;
		}
		// Compares the text from Md5Utils.fileMd5 with the expected value ignoring case; a null
		// expected MD5 gives false.
		return md5.equalsIgnoreCase(Md5Utils.fileMd5(path));
	}

	public static boolean copyAssetToFile(Context context, String destPath, String assetName) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getAssets().open(assetName);
			File dest = new File(destPath);
			// Missing parent folders are created, and an existing file is overwritten.
			if (dest.getParentFile() != null) {
				dest.getParentFile().mkdirs();
			}
			out = new FileOutputStream(dest);
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			// Any exception is logged and gives false; the streams are closed in finally either
			// way.
			return true;
		} catch (Exception e) {
			logMessage("copyAssetToFile " + e.getMessage());
			return false;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (Exception e) {
			}
		}
	}

	// ------------------------------------------------------------------ reflection

	public static boolean isClassAvailable(String className) {
		try {
			// Throwable is caught, so class-loading errors also give false, not only
			// ClassNotFoundException.
			Class.forName(className);
			return true;
		} catch (Throwable e) {
			return false;
		}
	}

	public static Object invokeStaticMethodByName(String className, String methodName, Class[] types, Object[] args) {
		try {
			Class<?> c = Class.forName(className);
			// getMethod finds public methods only, inherited ones included, and invoke with a null
			// target needs the method to be static. Any failure is logged and gives null, the same
			// as a method that returns null.
			Method m = c.getMethod(methodName, types);
			return m.invoke(null, args);
		} catch (Throwable e) {
			logMessage("invokeStatic " + className + "." + methodName + " " + e);
			return null;
		}
	}

	public static Object callPublicMethod(Object target, String methodName, Class[] types, Object[] args) {
		if (target == null) {
			// A null target gives null without logging.
			return null;
		}
		try {
			// Public methods only, looked up on the runtime class.
			Method m = target.getClass().getMethod(methodName, types);
			return m.invoke(target, args);
		} catch (Throwable e) {
			logMessage("callPublicMethod " + methodName + " " + e);
			return null;
		}
	}

	public static boolean hasDeclaredMethod(Object target, String methodName, Class[] types) {
		if (target == null) {
			return false;
		}
		try {
			// Only methods declared on the runtime class itself count; inherited methods give
			// false.
			target.getClass().getDeclaredMethod(methodName, types);
			return true;
		} catch (Throwable e) {
			return false;
		}
	}

	/** Calls a method declared on the object's class or a superclass, private ones included. */
	public static Object invokeInstanceMethod(Object target, String methodName, Class[] types, Object[] args) {
		if (target == null) {
			return null;
		}
		Class<?> c = target.getClass();
		while (c != null) {
			try {
				// Searches from the runtime class upward, and NoSuchMethodException moves the
				// search to the superclass. Any other failure, such as wrong arguments or an
				// exception inside the method, is logged and gives null. setAccessible lets
				// private methods run.
				Method m = c.getDeclaredMethod(methodName, types);
				m.setAccessible(true);
				return m.invoke(target, args);
			} catch (NoSuchMethodException e) {
				c = c.getSuperclass();
			} catch (Throwable e) {
				logMessage("invokeInstanceMethod " + methodName + " " + e);
				return null;
			}
		}
		return null;
	}

	public static Object invokeMethod(Object target, String methodName, Class[] types, Object[] args) {
		return invokeInstanceMethod(target, methodName, types, args);
	}

	public static boolean invokeBooleanMethod(Object target, String methodName) {
		Object r = invokeInstanceMethod(target, methodName, null, null);
		// Anything but a Boolean true gives false: a missing method, a null result or an
		// exception.
		return r instanceof Boolean && (Boolean) r;
	}

	public static Object getFieldValue(Object target, String fieldName) {
		if (target == null) {
			return null;
		}
		try {
			// Public fields, inherited ones included, are tried first; then comes the
			// declared-field search up the class chain, which also reaches private fields.
			Field f = target.getClass().getField(fieldName);
			return f.get(target);
		} catch (Throwable e) {
			return getDeclaredFieldValue(target, fieldName);
		}
	}

	/** Reads a field declared on the object's class or a superclass, private ones included. */
	public static Object getDeclaredFieldValue(Object target, String fieldName) {
		if (target == null) {
			return null;
		}
		Class<?> c = target.getClass();
		while (c != null) {
			try {
				Field f = c.getDeclaredField(fieldName);
				f.setAccessible(true);
				return f.get(target);
			} catch (NoSuchFieldException e) {
				// A missing field moves the search up one class; any other failure gives null
				// without logging.
				c = c.getSuperclass();
			} catch (Throwable e) {
				return null;
			}
		}
		return null;
	}
}
