/*
 * Static helpers for the screens and the service. Most of them forward one-to-one to
 * CmccWifiUtils, so their behaviour on null or failing input is that of the target method. Some
 * work is done here: splitting long log text, building RewriteDialog dialogs, and writing
 * CMCCKeyValueList settings either through the application or key by key. The others are composing
 * the per-SSID reset entries, checking the active network type, reading an EAP identity from saved
 * Wi-Fi configurations, parsing flow texts and listing installed packages. No state is held; every
 * call works only on its arguments and the Context's system services.
 */
package com.chinamobile.cmccwifi.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;

import com.chinamobile.cmccwifi.RewriteDialog;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.datamodule.CMCCKeyValueList;
import com.chinamobile.cmccwifi.datamodule.GovBusinessStatusModule;
import com.chinamobile.cmccwifi.datamodule.InstallPackageInfo;
import com.chinamobile.cmccwifi.datamodule.PackageInfoModule;
import com.chinamobile.cmccwifi.event.OnButtonClickListener;
import com.chinamobile.cmccwifi.manager.CmccStateHolder;
import com.chinamobile.cmccwifi.manager.PerferceHolder;
import com.chinamobile.cmccwifi.manager.PerferceUpdater;
import com.chinamobile.cmccwifi.manager.CMCCState;
import com.chinamobile.cmccwifi.manager.PerferceConfiger;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Common helpers of the screens and the service: logging, dialogs, settings, device facts,
 * dates, reflection and the login-state rules. Where a rule is the same as in
 * {@link CmccWifiUtils} it is taken from there.
 */
public class Utils {
	private static final String TAG = "Utils";

	// ------------------------------------------------------------------ logging

	public static void writeLog(String msg) {
		// writeLog and log both go straight to CmccWifiUtils.logMessage, adding no tag or level of
		// their own.
		CmccWifiUtils.logMessage(msg);
	}

	public static void log(String msg) {
		CmccWifiUtils.logMessage(msg);
	}

	/** Long texts are cut into logcat-sized pieces. */
	public static void writeLargeLog(String msg) {
		// A null text is logged as the word null instead of failing on length().
		if (msg == null) {
			CmccWifiUtils.logMessage("null");
			return;
		}
		// Pieces of 3000 characters: a 7000-character text logs as 0–3000, 3000–6000 and
		// 6000–7000, and Math.min keeps the last substring inside the string. An empty text logs
		// nothing because the loop never runs.
		int step = 3000;
		for (int i = 0; i < msg.length(); i += step) {
			CmccWifiUtils.logMessage(msg.substring(i, Math.min(msg.length(), i + step)));
		}
	}

	public static void writeLogTime(String msg) {
		CmccWifiUtils.writeTimingLog(msg);
	}

	public static void writeCrashLog(String msg) {
		CmccWifiUtils.assertNotEmpty(msg);
	}

	// ------------------------------------------------------------------ statistics

	public static void MobclickAgentonClick(Context context, String eventId, HashMap<String, String> map) {
		// Event reporting is done entirely by CmccWifiUtils; the map is passed on as given.
		CmccWifiUtils.reportEventWithMap(context, eventId, map);
	}

	public static void MobclickAgentonResume(Context context) {
		CmccWifiUtils.reportPageResume(context);
	}

	public static void MobclickAgentonPause(Context context) {
		CmccWifiUtils.reportPagePause(context);
	}

	/** Counts a click on a page entry (event id with the entry's name). */
	public static void setUpLoadWangDaParams(Context context, String eventId, String... labels) {
		CmccWifiUtils.reportEvent(context, eventId, labels);
	}

	public static void uploadHostError(Context context, String host, String service) {
		CmccWifiUtils.reportServiceError(context, host, service);
	}

	public static boolean isCPAChannel(String channel) {
		return CmccWifiUtils.isStatisticsChannel(channel);
	}

	/** Channels of terminal (phone maker) builds, which get updates through the maker. */
	public static boolean isTerminalChanelCode(String channel) {
		// Locale.US keeps the lowercasing independent of the device locale. For example,
		// "Terminal_x" matches, while null and "myterminal" do not.
		return channel != null && channel.toLowerCase(Locale.US).startsWith("terminal");
	}

	public static String getChanelCode(Context context) {
		return CmccWifiUtils.getChannelCode(context);
	}

	// ------------------------------------------------------------------ dialogs

	public static Dialog createDialogWithChoice(Context context, String title, String message, boolean cancelable,
			String okText, String cancelText, OnButtonClickListener listener) {
		RewriteDialog rd = new RewriteDialog();
		// With an empty or null title, setTitle is skipped and the title stays as RewriteDialog
		// has it.
		if (!TextUtils.isEmpty(title)) {
			rd.setTitle(title);
		}
		rd.setMessage(message);
		rd.setButton1_text(okText);
		rd.setButton2_text(cancelText);
		// alertDialog creates the Dialog, so the cancelable flag can only be applied to its result
		// afterwards.
		Dialog dialog = rd.alertDialog(context, listener);
		dialog.setCancelable(cancelable);
		return dialog;
	}

	/** The same dialog, with a verification-code image from the url when asked. */
	public static Dialog createDialogWithChoice(Context context, String title, String message, boolean cancelable,
			String okText, String cancelText, OnButtonClickListener listener, boolean needVerifyCode, String url) {
		// Only construction differs from the other overload: the verification-code flag and the
		// image url go to the constructor.
		RewriteDialog rd = new RewriteDialog(needVerifyCode, url);
		if (!TextUtils.isEmpty(title)) {
			rd.setTitle(title);
		}
		rd.setMessage(message);
		rd.setButton1_text(okText);
		rd.setButton2_text(cancelText);
		Dialog dialog = rd.alertDialog(context, listener);
		dialog.setCancelable(cancelable);
		return dialog;
	}

	public static Dialog createDialog(Context context, String title, String message, boolean cancelable,
			String okText, String cancelText, OnButtonClickListener listener) {
		// Plain alias of createDialogWithChoice with the same arguments.
		return createDialogWithChoice(context, title, message, cancelable, okText, cancelText, listener);
	}

	public static Dialog createProgressDialog(Context context, String title, String message, String buttonText,
			View.OnClickListener listener) {
		return CmccWifiUtils.createProgressDialog(context, title, message, buttonText, listener);
	}

	public static Dialog createProgressDialog(Context context, String title, String message, String buttonText,
			View.OnClickListener listener, boolean cancelable, android.content.DialogInterface.OnCancelListener cancelListener) {
		// The dialog from CmccWifiUtils gets the cancelable flag afterwards. A null cancelListener
		// is not passed on, so no listener is replaced.
		Dialog dialog = CmccWifiUtils.createProgressDialog(context, title, message, buttonText, listener);
		dialog.setCancelable(cancelable);
		if (cancelListener != null) {
			dialog.setOnCancelListener(cancelListener);
		}
		return dialog;
	}

	/** A dialog of the whole width holding the given view. */
	public static Dialog createFullDialog(Context context, View view) {
		Dialog dialog = new Dialog(context, com.chinamobile.cmccwifi.R.style.FullHeightDialog);
		// requestWindowFeature has to come before setContentView, because Android rejects feature
		// requests once content is added. Removing the title bar lets the view fill the dialog.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		// The window's layout params are changed in place and written back. Only the width is set,
		// from index 0 of getScreenWidthAndHeight, so the height stays as the FullHeightDialog
		// style gives it.
		android.view.WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = getScreenWidthAndHeight(context)[0];
		dialog.getWindow().setAttributes(lp);
		return dialog;
	}

	public static Notification newNotificationBuilder(Context context, int largeIcon, int smallIcon, String text,
			long when, String title, PendingIntent intent) {
		return CmccWifiUtils.buildNotification(context, largeIcon, smallIcon, text, when, title, intent);
	}

	// ------------------------------------------------------------------ settings

	public static void setStringFieldVal(Context context, String key, String value) {
		CmccWifiUtils.saveObjectValue(context, key, value);
	}

	public static void setBoolFieldVal(Context context, String key, boolean value) {
		CmccWifiUtils.saveObjectValue(context, key, value);
	}

	public static void setIntFieldVal(Context context, String key, int value) {
		CmccWifiUtils.saveObjectValue(context, key, value);
	}

	public static void setLongFieldVal(Context context, String key, long value) {
		CmccWifiUtils.saveObjectValue(context, key, value);
	}

	/** Clears a stored string setting. */
	public static void deleteFieldVal(Context context, String key) {
		// Writes an empty string under the key; no entry is removed.
		CmccWifiUtils.saveObjectValue(context, key, "");
	}

	public static void setListEntity(Context context, List<CMCCEntity> list) {
		// The list is wrapped in a CMCCKeyValueList so that both overloads share one write path.
		// list must not be null here, because addAll runs before the other overload's null check.
		CMCCKeyValueList kv = new CMCCKeyValueList();
		kv.getUpdateList().addAll(list);
		setListEntity(context, kv);
	}

	public static void setListEntity(Context context, CMCCKeyValueList list) {
		if (context == null || list == null) {
			return;
		}
		// When the Application implements PerferceUpdater, the whole list goes through it in one
		// call and nothing is written here. Otherwise each entity is saved under its own key
		// through CmccWifiUtils.
		Context app = context.getApplicationContext();
		if (app instanceof PerferceUpdater) {
			((PerferceUpdater) app).updatePerferce(list);
			return;
		}
		for (CMCCEntity e : list.getUpdateList()) {
			CmccWifiUtils.saveObjectValue(context, e.getKey(), e.getValue());
		}
	}

	public static CMCCKeyValueList generateUpdateMap(Context context, String key, Object value) {
		return CmccWifiUtils.buildKeyValueList(context, key, value);
	}

	/** "a=1&b=2" back into the map it was saved from. */
	public static Map<String, String> restoreParams(String params) {
		return CmccWifiUtils.parseQueryParams(params);
	}

	// ------------------------------------------------------------------ login state rules

	public static boolean isNeedReturnBack(Context context, CMCCState state, PerferceConfiger perference, String ssid,
			boolean isOrgSsid, GovBusinessStatusModule orgState) {
		// The restore decision is made entirely by CmccWifiUtils.shouldRestoreLogin, from the
		// state, settings, SSID and organisation status given.
		return CmccWifiUtils.shouldRestoreLogin(context, state, perference, ssid, isOrgSsid, orgState);
	}

	/** After a portal reset: entries that clear the SSID's saved logout data and login state. */
	public static CMCCKeyValueList onPortalReset(CmccStateHolder tool, CMCCKeyValueList list, String ssid) {
		// A null list starts a new one, so callers may pass null or add to a list they are
		// building for one batched write.
		if (list == null) {
			list = new CMCCKeyValueList();
		}
		// There are three key families. The free SSID (Constant.freeSsid) and CMCC-WEB have
		// suffixed keys; every other SSID, including null, shares the unsuffixed keys. Each family
		// gets login state 0 and an empty logout param and cookie; for example, "CMCC-WEB" adds
		// cmccs_login_state_web=0, logout_param_web="" and logout_cookie_web="".
		if (com.chinamobile.cmccwifi.define.Constant.freeSsid.equals(ssid)) {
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
		// Entries are only added, not stored; the caller still has to write them, for example with
		// setListEntity.
		return list;
	}

	public static void onPortalResetOrg(GovBusinessStatusModule status) {
		CmccWifiUtils.resetGovBusinessStatus(status);
	}

	public static boolean isNetworkeAvailable(Context context, CmccStateHolder manager, boolean showTip) {
		// The result comes from CmccWifiUtils.isLoginRequired, given the holder and the showTip
		// flag.
		return CmccWifiUtils.isLoginRequired(context, manager, showTip);
	}

	/** type 1: mobile data connected; 0: wifi connected; else any connection. */
	public static boolean isNetworkAvail(Context context, int type) {
		// If there is no ConnectivityManager or no connected active network, the result is false
		// for every type.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return false;
		}
		// Only the active network is checked. With wifi active, type 1 gives false even if mobile
		// data is also up, and any other type value, such as 2, gives true once something is
		// connected.
		if (type == 1) {
			return info.getType() == ConnectivityManager.TYPE_MOBILE;
		} else if (type == 0) {
			return info.getType() == ConnectivityManager.TYPE_WIFI;
		}
		return true;
	}

	public static boolean isCMCCConnected(Context context, String ssid) {
		return CmccWifiUtils.isConnectedToSsid(context, ssid);
	}

	public static String getCMCCFreePhoneNum(PerferceHolder manager) {
		return CmccWifiUtils.getFreePhoneNum(manager);
	}

	/** Whether the user logs in with the SIM (a China Mobile SIM is ready and SIM login is set). */
	public static boolean isSIMAuth(Context context) {
		// Needs a ready SIM that CmccWifiUtils recognises as China Mobile, and then a connected
		// SSID of CMCC-AUTO. The SIM checks return false before the wifi state is read.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (!CmccWifiUtils.isSimReady(tm) || !CmccWifiUtils.isChinaMobileSim(tm)) {
			return false;
		}
		return "CMCC-AUTO".equals(CmccWifiUtils.getConnectedSsid(context));
	}

	/** The identity configured for an EAP network of this SSID. */
	public static String getConfigUserName(Context context, WifiManager wifiManager, String ssid, String keyMgmt) {
		List<WifiConfiguration> configs = null;
		// getConfiguredNetworks can throw SecurityException when permission is lacking. That case,
		// like a null list, yields an empty string, so callers cannot tell no match from no
		// access.
		try {
			configs = wifiManager.getConfiguredNetworks();
		} catch (SecurityException e) {
			return "";
		}
		if (configs == null) {
			return "";
		}
		for (WifiConfiguration c : configs) {
			// Saved SSIDs are stored inside double quotes; stripping them lets a saved network
			// match the plain ssid argument.
			String s = c.SSID == null ? "" : c.SSID.replace("\"", "");
			// When keyMgmt is EAP, the saved network must also allow WPA_EAP; any other keyMgmt,
			// including null, accepts the first network with this SSID. The first match ends the
			// search, and a missing enterprise config or identity returns an empty string.
			if (s.equals(ssid) && (!"EAP".equals(keyMgmt) || c.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP))) {
				String id = c.enterpriseConfig == null ? null : c.enterpriseConfig.getIdentity();
				return id == null ? "" : id;
			}
		}
		return "";
	}

	/** Starts the timer that reports an enable-WLAN request that did not finish in time. */
	public static void setEnableWLANTimeout(Context context) {
		CmccWifiUtils.scheduleEnableWlanTimeout(context);
	}

	/** Kept encoded: no decoding of the hidden constants is provided, the value comes back as given. */
	public static String getTryFlagKey(Context context, String encoded) {
		return CmccWifiUtils.decryptWithPackage(context, encoded);
	}

	public static String getTryFlag(String value, String key, String iv) {
		return CmccWifiUtils.decryptWithSecret(value, key, iv);
	}

	// ------------------------------------------------------------------ device and sim

	public static String getImei(TelephonyManager tm) {
		return CmccWifiUtils.getImei(tm);
	}

	public static String getImsi(TelephonyManager tm) {
		return CmccWifiUtils.getImsi(tm);
	}

	public static String getIccid(TelephonyManager tm) {
		return CmccWifiUtils.getSimSerialNumber(tm);
	}

	public static boolean hasSim(TelephonyManager tm) {
		return CmccWifiUtils.isSimReady(tm);
	}

	public static boolean isChinaMobilePhone(TelephonyManager tm) {
		return CmccWifiUtils.isChinaMobileSim(tm);
	}

	public static boolean isRoamingEnvironment(TelephonyManager tm) {
		// True only when the status is exactly 1; checkRoamingByNetworkOperator below hands back
		// the raw status.
		return CmccWifiUtils.getRoamingStatus(tm) == 1;
	}

	public static int checkRoamingByNetworkOperator(TelephonyManager tm) {
		return CmccWifiUtils.getRoamingStatus(tm);
	}

	public static String getModel() {
		return CmccWifiUtils.getDeviceModel();
	}

	public static String getOsVersion() {
		return CmccWifiUtils.getOsVersion();
	}

	public static String getOsPlatform(Context context) {
		return CmccWifiUtils.getPlatformName(context);
	}

	public static String getVersion(Context context) {
		return CmccWifiUtils.getVersionName(context);
	}

	public static int getVersionCode(Context context) {
		try {
			// Flag 0 asks for no extra package data. Any failure, including a missing package,
			// yields 0 in place of a version code.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	public static boolean isNewVersionPhone() {
		return CmccWifiUtils.isDeviceAllowed();
	}

	public static boolean hasGPSDevice(Context context) {
		return CmccWifiUtils.isGpsEnabled(context);
	}

	/**
	 * Identical to hasGPSDevice; only the case of the name differs.
	 */
	public static boolean hasGpsDevice(Context context) {
		return CmccWifiUtils.isGpsEnabled(context);
	}

	// ------------------------------------------------------------------ screen

	public static int dip2px(Context context, float dp) {
		return CmccWifiUtils.dpToPx(context, dp);
	}

	/**
	 * Same conversion as dip2px.
	 */
	public static int dipToPx(Context context, float dp) {
		return CmccWifiUtils.dpToPx(context, dp);
	}

	/**
	 * Index 0 is the width, which is how createFullDialog reads it.
	 */
	public static int[] getScreenWidthAndHeight(Context context) {
		return CmccWifiUtils.getScreenSize(context);
	}

	public static DisplayMetrics getScreen(Activity activity) {
		return CmccWifiUtils.getDisplayMetrics(activity);
	}

	public static DisplayMetrics getDisplayMetrics(Activity activity) {
		return CmccWifiUtils.getDisplayMetrics(activity);
	}

	public static int computeIconSize(Activity activity) {
		return CmccWifiUtils.getIconSizePx(activity);
	}

	public static String imageType(Context context) {
		return CmccWifiUtils.getDensityFolder(context);
	}

	// ------------------------------------------------------------------ apps

	public static void startWebView(Context context, String url) {
		CmccWifiUtils.openWebviewActivity(context, url);
	}

	public static Intent getBrowserIntent(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// FLAG_ACTIVITY_NEW_TASK lets the intent be started from a non-Activity context, such as a
		// service.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	public static Intent getLauncherIntent(PackageManager pm, String packageName) {
		return CmccWifiUtils.getLaunchIntent(pm, packageName);
	}

	public static Intent getLauncherIntent2(PackageManager pm, String packageName) {
		return CmccWifiUtils.getLaunchIntentByQuery(pm, packageName);
	}

	public static boolean isApkInstalled(PackageManager pm, String packageName) {
		try {
			// getPackageInfo throws NameNotFoundException for an absent package. Catching
			// Exception also turns any other failure into false.
			pm.getPackageInfo(packageName, 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean IsInstalledMailApk(PackageManager pm, Uri uri) {
		return CmccWifiUtils.isMailAppInstalled(pm, uri);
	}

	public static void fillPackageInfo(PackageManager pm, InstallPackageInfo info) {
		try {
			// A failure is logged and leaves info partly filled: if the icon lookup fails after
			// the label is set, the name stays set but the icon does not.
			ApplicationInfo ai = pm.getApplicationInfo(info.getPackageName(), 0);
			info.setAppName(pm.getApplicationLabel(ai).toString());
			info.setIcon(pm.getApplicationIcon(ai));
		} catch (Exception e) {
			writeLog("fillPackageInfo " + e.getMessage());
		}
	}

	public static List<InstallPackageInfo> getInstalledPackages(PackageManager pm, boolean userOnly) {
		List<InstallPackageInfo> list = new ArrayList<InstallPackageInfo>();
		// Each PackageInfo becomes an InstallPackageInfo with name, label and icon. Packages whose
		// lookup fails are still added, with only the package name filled in.
		for (PackageInfo p : CmccWifiUtils.getInstalledAppList(pm, userOnly)) {
			InstallPackageInfo info = new InstallPackageInfo();
			info.setPackageName(p.packageName);
			fillPackageInfo(pm, info);
			list.add(info);
		}
		return list;
	}

	public static void uninstallApp(Context context, String packageName) {
		CmccWifiUtils.uninstallApp(context, packageName);
	}

	public static void installApk(Context context, String path) {
		CmccWifiUtils.installApk(context, path);
	}

	public static boolean isContainSuffix(String suffix, Context context) {
		return CmccWifiUtils.isUrlSuffix(suffix, context);
	}

	public static Map<String, List<PackageInfoModule>> getAllKingOfPkg(List<PackageInfoModule> list) {
		return CmccWifiUtils.classifyPackages(list);
	}

	// ------------------------------------------------------------------ strings, numbers, dates

	public static boolean checkPhoneNum(String phone) {
		// Forwards to isMobileNumber, while isMobileNO below forwards to a different check,
		// isPhoneNumber.
		return CmccWifiUtils.isMobileNumber(phone);
	}

	public static boolean isMobileNO(String phone) {
		return CmccWifiUtils.isPhoneNumber(phone);
	}

	public static boolean isUrl(String url) {
		return CmccWifiUtils.isUrl(url);
	}

	public static String ToDBC(String input) {
		return CmccWifiUtils.toHalfWidth(input);
	}

	public static String stringFilter(String str) {
		return CmccWifiUtils.normalizePunctuation(str);
	}

	public static <K, V> K getKeyByValue(Map<K, V> map, V value) {
		return CmccWifiUtils.findKeyByValue(map, value);
	}

	public static String inputStream2String(InputStream in, String encode) {
		return CmccWifiUtils.readStreamContent(in, encode);
	}

	/**
	 * Same call as inputStream2String.
	 */
	public static String generateString(InputStream in, String encode) {
		return CmccWifiUtils.readStreamContent(in, encode);
	}

	public static String formatSize(long size, String pattern) {
		return CmccWifiUtils.formatTraffic(size, pattern);
	}

	/**
	 * A flow text such as "120.5MB" split into {amount, unit}; null when there is no number.
	 */
	public static String[] convertFlow(String flow) {
		if (flow == null) {
			return null;
		}
		// Takes the first number, with an optional decimal part, and the letters that follow it.
		// For example, " 120.5 MB " trims to "120.5 MB" and gives {"120.5", "MB"}, and "30" gives
		// {"30", ""}. Group 2 holds only the fraction and is skipped. Text without digits, such as
		// "MB", gives null.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("([0-9]+(\\.[0-9]+)?)\\s*([A-Za-z]*)").matcher(flow.trim());
		if (!m.find()) {
			return null;
		}
		return new String[] { m.group(1), m.group(3) };
	}

	public static String formatTime(long time, String pattern) {
		return CmccWifiUtils.formatDate(time, pattern);
	}

	public static String getNowTime() {
		return CmccWifiUtils.getCurrentDateTime();
	}

	public static String getNowDate() {
		return CmccWifiUtils.getCurrentDate();
	}

	public static long getMinutesTime(long start, long end) {
		return CmccWifiUtils.getDuration(start, end);
	}

	/** Milliseconds as HH:mm:ss. */
	public static String dateFormat(long millis) {
		return CmccWifiUtils.formatElapsedTime(millis);
	}

	/** Milliseconds as "x小时y分". */
	public static String dateFormat2(long millis) {
		return CmccWifiUtils.formatChineseDuration(millis);
	}

	public static boolean isOutOfDate(String start, String end, String pattern) {
		return CmccWifiUtils.isOutsideTimeRange(start, end, pattern);
	}

	// ------------------------------------------------------------------ files

	public static boolean isFileExist(String path) {
		return CmccWifiUtils.isFilePresent(path);
	}

	public static void deleteFile(String path) {
		CmccWifiUtils.deleteFileIfExists(path);
	}

	public static boolean md5Check(String path, String md5) {
		// Both the path and the expected md5 go to CmccWifiUtils.isExistingFile, which decides the
		// result.
		return CmccWifiUtils.isExistingFile(path, md5);
	}

	// ------------------------------------------------------------------ reflection

	public static boolean classSupported(String className) {
		// Whether the class can be loaded is decided by CmccWifiUtils.isClassAvailable; nothing is
		// cached here.
		return CmccWifiUtils.isClassAvailable(className);
	}

	public static Object callStaticMethod(String className, String methodName, Class[] types, Object[] args) {
		return CmccWifiUtils.invokeStaticMethodByName(className, methodName, types, args);
	}

	public static Object callMethod(Object target, String methodName, Class[] types, Object[] args) {
		// callMethod and callDeclaredMethod forward to different CmccWifiUtils helpers,
		// callPublicMethod and invokeInstanceMethod.
		return CmccWifiUtils.callPublicMethod(target, methodName, types, args);
	}

	public static Object callDeclaredMethod(Object target, String methodName, Class[] types, Object[] args) {
		return CmccWifiUtils.invokeInstanceMethod(target, methodName, types, args);
	}

	public static boolean methodSupported(Object target, String methodName, Class[] types) {
		return CmccWifiUtils.hasDeclaredMethod(target, methodName, types);
	}

	public static Object getFieldValue(Object target, String fieldName) {
		return CmccWifiUtils.getFieldValue(target, fieldName);
	}

	public static Object getFieldValueInAllSuper(Object target, String fieldName) throws NoSuchFieldException, IllegalAccessException {
		// Unlike the other reflection helpers, this one declares NoSuchFieldException and
		// IllegalAccessException, so callers must handle them.
		return CmccWifiUtils.getDeclaredFieldValue(target, fieldName);
	}
}
