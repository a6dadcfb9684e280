package com.chinamobile.cmccwifi.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.TrafficStats;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.datamodule.ConnectionState;
import com.chinamobile.cmccwifi.datamodule.DataInfo;
import com.chinamobile.cmccwifi.datamodule.PackageList;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.receiver.DetectorWifiReceiver;
import com.chinamobile.cmccwifi.utils.AppUtils;
import com.chinamobile.cmccwifi.utils.WifiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * State of the network pages (ap list, login, connection state, hotspot list): the login and
 * portal state of the current WLAN, where the user is in the pages, the traffic monitor of the
 * login, the shared wifi receiver, and the login and logout through CMCCManager.
 */
public class StateManager {
	private static final String TAG = "StateManager";
	/** Sent to the handler given to login: arg1 is CMCCManager's login result (0 success). */
	public static final int MSG_LOGIN_RESULT = 40;
	private static final String PREF = "state_manager";

	private final CMCCApplication app;
	private final State state = new State();
	private final AppState appState;
	private final NetworkState networkState = new NetworkState();
	private final Controller controller = new Controller();
	private final TrafficMonitor trafficMonitor = new TrafficMonitor();
	private final StateNotifier notifier = new StateNotifier();
	private DetectorWifiReceiver wifiReceiver;
	private List bizList;
	/**
	 * Volatile because login sets it on the calling thread, the login thread clears it, and isIdle
	 * reads it from any thread.
	 */
	private volatile boolean busy = false;

	public StateManager(CMCCApplication app) {
		this.app = app;
		this.appState = new AppState(app);
	}

	// ------------------------------------------------------------------ state of the login

	/** Login and portal state of the current WLAN. */
	public class State {
		/** Portal state of the connection: 0 online, 1/2 portal page, 3 phone user, 4/5 none; -1 unknown. */
		private int firewallState = -1;
		/**
		 * Stays 0 until a login or logout sets it; logging out of an SSID other than CMCC or
		 * CMCC-EDU sets it back to 0.
		 */
		private int loginState = 0;
		private boolean phoneUser;
		private final List<String> loginRecords = new ArrayList<String>();
		private int currentPage;
		private int currentTab;
		private int currentActivity;
		private String currentNetType;
		private boolean roaming;
		private PackageList packageList;
		private int authType;
		private final ConnectionState connectionState = new ConnectionState();
		private Bitmap verifyCodeImage;

		public int getFirewallState() {
			return firewallState;
		}

		public void setFirewallState(int firewallState) {
			this.firewallState = firewallState;
		}

		public int getLoginState() {
			return loginState;
		}

		public void setLoginState(int loginState) {
			this.loginState = loginState;
		}

		public boolean isPhoneUser() {
			return phoneUser;
		}

		public void setPhoneUser(boolean phoneUser) {
			this.phoneUser = phoneUser;
		}

		public TrafficMonitor getMonitor() {
			return trafficMonitor;
		}

		/** SSIDs logged in to by this client, the latest last. */
		public List<String> getLoginRecords() {
			return loginRecords;
		}

		public boolean isExpenseLogin() {
			return loginState == ConstantDefine.LOGIN_EXPENSE;
		}

		public int getCurrentPage() {
			return currentPage;
		}

		public void setCurrentPage(int currentPage) {
			this.currentPage = currentPage;
		}

		public int getCurrentTab() {
			return currentTab;
		}

		public void setCurrentTab(int currentTab) {
			this.currentTab = currentTab;
		}

		public int getCurrentActivity() {
			return currentActivity;
		}

		public void setCurrentActivity(int currentActivity) {
			this.currentActivity = currentActivity;
		}

		public String getCurrentNetType() {
			return currentNetType;
		}

		public void setCurrentNetType(String currentNetType) {
			this.currentNetType = currentNetType;
		}

		public boolean isRoaming() {
			return roaming;
		}

		public void setRoaming(boolean roaming) {
			this.roaming = roaming;
		}

		public PackageList getPackageList() {
			return packageList;
		}

		public void setPackageList(PackageList packageList) {
			this.packageList = packageList;
		}

		public int getAuthType() {
			return authType;
		}

		public void setAuthType(int authType) {
			this.authType = authType;
		}

		public ConnectionState getConnectionState() {
			return connectionState;
		}

		public Bitmap getVerifyCodeImage() {
			return verifyCodeImage;
		}

		public void setVerifyCodeImage(Bitmap verifyCodeImage) {
			this.verifyCodeImage = verifyCodeImage;
		}
	}

	// ------------------------------------------------------------------ state of the app

	/** Where the user is in the app, and the location settings of the hotspot pages. */
	public static class AppState {
		private int lastPage = ConstantDefine.LAST_PAGE_NONE;
		private int currentState;
		private int currentPage;
		private int autoSwitchMode;
		private final LocationState locationState;
		private final LocationHelper locationHelper;

		AppState(Context context) {
			locationState = new LocationState(context);
			locationHelper = new LocationHelper(context);
		}

		public int getLastPage() {
			return lastPage;
		}

		public void setLastPage(int lastPage) {
			this.lastPage = lastPage;
		}

		public int getCurrentState() {
			return currentState;
		}

		public void setCurrentState(int currentState) {
			this.currentState = currentState;
		}

		public int getCurrentPage() {
			return currentPage;
		}

		public void setCurrentPage(int currentPage) {
			this.currentPage = currentPage;
		}

		public int getAutoSwitchMode() {
			return autoSwitchMode;
		}

		/** Which networks the client switches to by itself after an offline by error. */
		public void setAutoSwitchMode(int autoSwitchMode) {
			this.autoSwitchMode = autoSwitchMode;
		}

		public LocationState getLocationState() {
			return locationState;
		}

		public LocationHelper getLocationHelper() {
			return locationHelper;
		}
	}

	/** Whether any location provider (GPS or network) is switched on. */
	public static class LocationState {
		private final Context context;

		LocationState(Context context) {
			this.context = context;
		}

		/**
		 * A missing LocationManager or any exception from the provider check counts as disabled.
		 */
		public boolean isEnabled() {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			if (lm == null) {
				return false;
			}
			try {
				return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
						|| lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			} catch (Exception e) {
				return false;
			}
		}
	}

	/**
	 * Gets location ready: prepare(true) checks that a provider is on to locate with (and marks
	 * locating as started), prepare(false) marks it finished.
	 */
	public static class LocationHelper {
		private final Context context;
		private boolean locating;

		LocationHelper(Context context) {
			this.context = context;
		}

		/**
		 * prepare(false) always returns true. prepare(true) reads the providers again on every
		 * call, so a provider switched on in the settings counts on the next call.
		 */
		public boolean prepare(boolean start) {
			if (!start) {
				locating = false;
				return true;
			}
			locating = new LocationState(context).isEnabled();
			return locating;
		}

		public boolean isLocating() {
			return locating;
		}
	}

	// ------------------------------------------------------------------ network state

	/** Online and offline marks of the SSIDs, kept with the connection state. */
	public class NetworkState {
		public void markLogined(String ssid) {
			state.getConnectionState().setConnected(ssid, true);
			state.setFirewallState(0);
		}

		public void markOffline(String ssid) {
			state.getConnectionState().setConnected(ssid, false);
			// Stops the monitor only when it is counting this SSID; a null or different SSID
			// leaves it running.
			if (ssid != null && ssid.equals(trafficMonitor.getSsid())) {
				trafficMonitor.stop();
			}
		}

		/** Reads the WLAN again: a network no longer connected is no longer logged in. */
		public void refresh() {
			String current = WifiUtils.getConnectedSsid(app);
			// Loops over a copy of the records. Records are kept and only lose their connected
			// mark. With no WLAN connected (current null), every record is marked offline.
			for (String ssid : new ArrayList<String>(state.getLoginRecords())) {
				if (!ssid.equals(current)) {
					state.getConnectionState().setConnected(ssid, false);
				}
			}
		}
	}

	/** Keeps the login of a network going again when its monitor was lost. */
	public class Controller {
		private String connecting;

		/** Restarts the monitor of a login that is still on (after the process was killed). */
		public void recover(String ssid) {
			Log.i(TAG, "recover " + ssid);
			// Counting restarts from now, so time and traffic from before the process restart are
			// lost.
			state.getConnectionState().setConnected(ssid, true);
			trafficMonitor.start(ssid);
		}

		/** The network that a connection is being made to. */
		public void markConnecting(String ssid) {
			connecting = ssid;
		}

		public String getConnecting() {
			return connecting;
		}
	}

	/** Online time and traffic of the current login, counted from its start. */
	public static class TrafficMonitor {
		private boolean running;
		private String ssid;
		private final DataInfo dataInfo = new DataInfo();
		private long rxStart;
		private long txStart;

		/**
		 * The device totals at this moment become the base, and the reported byte counts go back
		 * to 0.
		 */
		public synchronized void start(String ssid) {
			this.ssid = ssid;
			running = true;
			dataInfo.setLoginTime(System.currentTimeMillis());
			rxStart = TrafficStats.getTotalRxBytes();
			txStart = TrafficStats.getTotalTxBytes();
			dataInfo.setRxBytes(0);
			dataInfo.setTxBytes(0);
		}

		public synchronized void stop() {
			running = false;
			ssid = null;
			// The last byte counts are kept; only the login time is cleared to 0.
			dataInfo.setLoginTime(0);
		}

		public synchronized boolean isRunning() {
			return running;
		}

		public synchronized String getSsid() {
			return ssid;
		}

		/** The data of the running login, with the traffic read now. */
		public synchronized DataInfo getDataInfo() {
			if (running) {
				long rx = TrafficStats.getTotalRxBytes();
				long tx = TrafficStats.getTotalTxBytes();
				// When the device counters drop below the base, the last values are kept rather
				// than giving a negative count. Example: base rx 1,000 and now 1,500 gives 500
				// bytes.
				if (rx >= rxStart && tx >= txStart) {
					dataInfo.setRxBytes(rx - rxStart);
					dataInfo.setTxBytes(tx - txStart);
				}
			}
			return dataInfo;
		}
	}

	// ------------------------------------------------------------------ accessors of the parts

	public State getState() {
		return state;
	}

	public AppState getAppState() {
		return appState;
	}

	public NetworkState getNetworkState() {
		return networkState;
	}

	public Controller getController() {
		return controller;
	}

	public TrafficMonitor getTrafficMonitor() {
		return trafficMonitor;
	}

	public StateNotifier getNotifier() {
		return notifier;
	}

	public List getBizList() {
		return bizList;
	}

	public void setBizList(List bizList) {
		this.bizList = bizList;
	}

	/** No login or logout is running. */
	public boolean isIdle() {
		return !busy;
	}

	/**
	 * The shared wifi receiver of the network pages: CMCCManager's registered one; without a
	 * manager an own one, registered on first use.
	 */
	public synchronized DetectorWifiReceiver getWifiReceiver() {
		// CMCCManager's receiver wins whenever it exists, even if an own one was registered
		// earlier; that own one stays registered until release.
		CMCCManager manager = app.getCMCCManager();
		if (manager != null && manager.getmDetectorWifiReceiver() != null) {
			return manager.getmDetectorWifiReceiver();
		}
		// Created and registered once; the method is synchronized so two pages can't register two
		// receivers.
		if (wifiReceiver == null) {
			wifiReceiver = new DetectorWifiReceiver(WifiUtils.getConnectedSsid(app));
			IntentFilter filter = new IntentFilter();
			filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
			filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
			filter.addAction(Intent.ACTION_USER_PRESENT);
			app.registerReceiver(wifiReceiver, filter);
		}
		return wifiReceiver;
	}

	/** Unregisters the own wifi receiver (CMCCManager's stays with the manager). */
	public synchronized void release() {
		if (wifiReceiver != null) {
			try {
				// unregisterReceiver throws IllegalArgumentException for a receiver that isn't
				// registered; the field is cleared either way.
				app.unregisterReceiver(wifiReceiver);
			} catch (IllegalArgumentException e) {
				Log.i(TAG, "wifiReceiver not registered");
			}
			wifiReceiver = null;
		}
	}

	/** The detector popup is shown on the ap list unless the user is logged in. */
	public boolean shouldShowDetector() {
		// Logged in here means the traffic monitor is running, not the value of loginState.
		return !trafficMonitor.isRunning();
	}

	/** Clears the login data of the previous session (package list, verify code). */
	public void resetState() {
		state.setPackageList(null);
		state.setVerifyCodeImage(null);
	}

	/**
	 * Key events that the app handles for every page: none consumes the keys; the menu key is
	 * passed on.
	 */
	public boolean handleKeyDown(int keyCode, KeyEvent event) {
		// Always false, so every key goes on to the page's own handling.
		return false;
	}

	// ------------------------------------------------------------------ login and logout

	/**
	 * Logs in to the portal of ssid with a phone number and password in a thread; the result is
	 * sent to handler as MSG_LOGIN_RESULT. type "02" is the static password, else the dynamic one.
	 */
	public void login(final Context context, final String phoneNum, final String ssid, final String type,
			final String password, final Handler handler) {
		// Set before the thread starts, so isIdle turns false at once; it is cleared in finally
		// even when CMCCManager throws.
		busy = true;
		new Thread() {
			@Override
			public void run() {
				// Stays -1 when there is no manager or the login threw; the handler still receives
				// a message.
				int result = -1;
				try {
					CMCCManager manager = app.getCMCCManager();
					if (manager != null) {
						int mode = "02".equals(type) ? ConstantDefine.MODE_STATIC_PWD : ConstantDefine.MODE_RANDOM_PWD;
						result = manager.login(app, phoneNum, password, mode, "", ssid, false);
					}
				} catch (Exception e) {
					Log.e(TAG, "login " + ssid, e);
				} finally {
					busy = false;
				}
				// Only result 0 marks the SSID logged in. This runs on the background thread
				// before the handler hears of it, so listeners run off the UI thread.
				if (result == 0) {
					onLogined(ssid);
				}
				if (handler != null) {
					Message msg = handler.obtainMessage(MSG_LOGIN_RESULT, result, 0, ssid);
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	/** Marks ssid logged in: records, monitor, listeners. */
	public void onLogined(String ssid) {
		// Login state and auth type change only for CMCC and CMCC-EDU; other SSIDs keep the
		// previous values.
		if ("CMCC".equals(ssid)) {
			state.setLoginState(ConstantDefine.LOGIN_CMCC);
			state.setAuthType(ConstantDefine.AUTH_TYPE_CMCC);
		} else if ("CMCC-EDU".equals(ssid)) {
			state.setLoginState(ConstantDefine.LOGIN_CMCC_EDU);
			state.setAuthType(ConstantDefine.AUTH_TYPE_CMCC_EDU);
		}
		// Removing and then adding avoids duplicates and moves this SSID to the end as the latest.
		state.getLoginRecords().remove(ssid);
		state.getLoginRecords().add(ssid);
		networkState.markLogined(ssid);
		// Restarting the monitor resets its time and byte counts for this login.
		trafficMonitor.start(ssid);
		AppUtils.putStringPref(app, "login_net", ssid);
		notifier.notifyLogined(ssid);
	}

	/**
	 * Logs out of ssid through the portal (blocking, call off the UI thread) and marks it
	 * offline. Returns whether the portal confirmed the logout.
	 */
	public boolean logout(String ssid) {
		// Runs on the calling thread; busy is cleared in finally even when the manager throws.
		busy = true;
		boolean ok = false;
		try {
			CMCCManager manager = app.getCMCCManager();
			ok = manager != null && manager.logout(app, ssid);
		} catch (Exception e) {
			Log.e(TAG, "logout " + ssid, e);
		} finally {
			busy = false;
		}
		// The state is set to logged out whatever the portal answered, even when ok is false or
		// the call threw.
		if ("CMCC".equals(ssid)) {
			state.setLoginState(ConstantDefine.LOGOUT_CMCC);
		} else if ("CMCC-EDU".equals(ssid)) {
			state.setLoginState(ConstantDefine.LOGOUT_CMCC_EDU);
		} else {
			state.setLoginState(0);
		}
		networkState.markOffline(ssid);
		// Stops the monitor even when it was counting another SSID, which markOffline alone would
		// leave running.
		trafficMonitor.stop();
		// false marks a logout the user asked for, not one caused by an error or a timeout.
		notifier.notifyOffline(ssid, false);
		return ok;
	}

	/** Takes up a login that is still on after the process was restarted. */
	public void recoverLogin(String ssid) {
		controller.recover(ssid);
		// Adds the SSID only if it is missing; unlike onLogined, an existing record is not moved
		// to the end.
		if (!state.getLoginRecords().contains(ssid)) {
			state.getLoginRecords().add(ssid);
		}
	}

	/** Shows a notification whose text is the string res with $SSID replaced. */
	public void showNotification(int textRes, String ssid) {
		// A null SSID becomes an empty string in the text.
		String text = app.getString(textRes).replace("$SSID", ssid == null ? "" : ssid);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm == null) {
			return;
		}
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Without a launch intent, the notification has no tap action.
		PendingIntent pi = intent == null ? null : PendingIntent.getActivity(app, 0, intent, 0);
		Notification notification = new Notification.Builder(app).setSmallIcon(R.drawable.icon)
				.setContentTitle(app.getString(R.string.app_name)).setContentText(text).setContentIntent(pi)
				.setAutoCancel(true).getNotification();
		// The string resource is used as the notification id, so a new notice with the same text
		// resource replaces the earlier one.
		nm.notify(textRes, notification);
	}

	// ------------------------------------------------------------------ values and location

	public String getValue(String key) {
		return AppUtils.getStringPrefOrDefault(app, key, null);
	}

	public void removeValue(String key) {
		AppUtils.putStringPref(app, key, null);
	}

	/**
	 * Saves the locate mode chosen on the hotspot pages; pending marks that the user was sent to
	 * the settings and the mode is to be used on return.
	 */
	public void setLocateMode(int mode, boolean pending) {
		// commit writes at once, so the values are already stored when the user comes back from
		// the settings.
		app.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit().putInt("locate_mode", mode)
				.putBoolean("locate_pending", pending).commit();
	}

	public void openLocationSettings() {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		// NEW_TASK is needed to start an activity from the application context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			// If the settings page can't be opened, the failure is only logged.
			app.startActivity(intent);
		} catch (Exception e) {
			Log.e(TAG, "openLocationSettings", e);
		}
	}
}
