/*
 * Tracks Wi-Fi connect, disconnect and scan events for a set of operator SSIDs and turns them into
 * shared-state changes, status-bar notifications and a per-second usage timer. The connect and
 * disconnect handlers update the shared CMCCState, clear or post notifications, and return
 * CMCCKeyValueList batches of preference keys for the caller to store. loginTimeStart and
 * loginTimeEnd bracket a session: start registers AlarmReceiver, schedules a one-second tick
 * through either a Handler loop or a repeating AlarmManager broadcast, and starts a fresh
 * NetMeterModule; end cancels these and marks the connection down. Each tick recomputes elapsed
 * login time from the begin-count timestamp and updates the traffic meter. cancleCount and
 * conntinueCount pause and resume the timer, and isNeedConntinueCount decides from the SSID, its
 * security and the stored login state whether a session should keep counting.
 */
package com.chinamobile.cmccwifi.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.business.NotificationHelper;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.datamodule.CMCCKeyValueList;
import com.chinamobile.cmccwifi.datamodule.ConnStateModule;
import com.chinamobile.cmccwifi.datamodule.GovBusinessStatusModule;
import com.chinamobile.cmccwifi.datamodule.NetMeterModule;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.utils.RoamingTools;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.Utils;
import com.chinamobile.cmccwifi.utils.WLANUtils;

import java.util.List;

/**
 * <p>
 * WLAN状态切换类
 * <p>
 */
public class WlanStateChangeTool {
	private final String tag = "WlanStateChangeTool";
	/**
	 * Shared connection state; the login time, begin-count time and per-login result kept here are
	 * written by the session methods and read by the tick receiver.
	 */
	private CMCCState mcmccState;
	private Context mctx;
	/**
	 * Traffic meter for the current session. Each loginTimeStart replaces it with a fresh
	 * instance, so the one built in the constructor from the saved delta total is only used until
	 * the first session starts.
	 */
	private NetMeterModule netMeterModule;
	/**
	 * PendingIntent for the tick broadcast. It is non-null once a session has started, and
	 * loginTimeEnd, cancleCount and conntinueCount only cancel the alarm and unregister the
	 * receiver when it is set.
	 */
	private PendingIntent pendIntent;
	private AlarmManager alarmMgr;
	private PendingIntent offwallIntent;
	private PerferceConfiger perferceConfiger;
	/**
	 * Looked up from the application object. handleNotify fetches it again on every call, while
	 * returnBackCMCCSLogin fetches it only when it is still null.
	 */
	private CMCCManager mCMCCManager;
	/**
	 * Suffix appended to the tick action, so each runInGround value gets its own broadcast action
	 * and receiver filter.
	 */
	private String runInGround = "";
	/**
	 * Set to true by the tick receiver when it counts a second while connected, and set back to
	 * false on every register or unregister of the timer.
	 */
	private boolean isTimeReceiver = false;

	public WlanStateChangeTool(CMCCState mcmccState, Context mctx,
			PerferceConfiger perferceConfiger, String runInGround) {
		this.mcmccState = mcmccState;
		this.mctx = mctx;
		// Seeded with the delta total already held in mcmccState, so calls to
		// updateCmccStateForAidl_* made before any session has a meter to read.
		netMeterModule = new NetMeterModule(mctx,
				mcmccState.getNetMeterDeltaTotal());
		this.perferceConfiger = perferceConfiger;
		this.runInGround = runInGround;
	}

	/**
	 * Posts a disconnected notification only if the state still shows netType as connected. It
	 * then ends the session, drops the pre-login cookie, sets per-login and guide state to -1 and
	 * clears the notifications.
	 */
	public void onWifiDisableWork(String netType) {
		RunLogCat.i(tag, "onWifiDisableWork");
		if (mcmccState.getmConnState().isConnected(mctx, netType)) {
			NotificationHelper.myhandleNotify(mctx,
					R.drawable.status_bar_switch_apps_wifi_problem_big,
					R.drawable.status_bar_switch_apps_wifi_problem, netType
							+ "已断开");
		}
		// loginTimeEnd marks netType as disconnected, so the connected check above has to run
		// before it or it would never notify.
		loginTimeEnd(netType);
		clearPreLogin();
		mcmccState.setPerLoginResult(-1);
		mcmccState.setCheckGuideState(-1);
		NotificationHelper.clearNotification(mctx,
				R.drawable.status_bar_switch_apps_wifi_on);
		// 将所有的通知清空
		NotificationHelper.clearNotification(mctx,
				R.drawable.safety_small_icon);
		NotificationHelper.clearNotification(mctx,
				R.drawable.status_bar_switch_apps_wifi_problem);
	}

	/**
	 * Builds a list of preference updates for the caller to store. When a session was live, it
	 * saves elapsed time and traffic under a key pair chosen by SSID. The plain SSID (only when
	 * the last security was "Open"), -EDU and roaming SSIDs share the unsuffixed keys; the free
	 * SSID uses the _free keys and -WEB uses the _web keys. Organisation networks write into
	 * orgStatusModule instead of the list.
	 */
	public CMCCKeyValueList onCMCCSDisconnectedWork(String ssid,
			boolean isOrg, GovBusinessStatusModule orgStatusModule) {
		RunLogCat.i(tag, "onCMCCSDisconnectedWork");
		CMCCKeyValueList updateMap = new CMCCKeyValueList();
		// The snapshot has to be taken before loginTimeEnd below resets the meter and the
		// connection status.
		if(mcmccState.getmConnState().isConnected()
		          && netMeterModule != null) 
		{
			NotificationHelper.myhandleNotify(mctx,
					R.drawable.status_bar_switch_apps_wifi_problem_big,
					R.drawable.status_bar_switch_apps_wifi_problem, ssid
							+ "已断开");
			// 保存上次使用的时间和流量
			if (("CMCC".equals(ssid) && "Open"
					.equals(perferceConfiger.last_connected_wifi_security))
					|| "CMCC-EDU".equals(ssid)
					|| RoamingTools.isRoamingSSID(mctx, ssid)) {
				CMCCEntity prefKeyValue = new CMCCEntity();
				prefKeyValue.setKey("last_logined_time_count");
				prefKeyValue.setValue(mcmccState.getLoginedTime());
				updateMap.getUpdateList().add(prefKeyValue);
				CMCCEntity prefKeyValue1 = new CMCCEntity();
				prefKeyValue1.setKey("last_logined_netmeter_count");
				prefKeyValue1.setValue(netMeterModule.getDeltaTotal());
				updateMap.getUpdateList().add(prefKeyValue1);
			
			} else if (Constant.CMCC_FREE.equals(ssid)) {
				CMCCEntity prefKeyValue = new CMCCEntity();
				prefKeyValue.setKey("last_logined_time_count_free");
				prefKeyValue.setValue(mcmccState.getLoginedTime());
				updateMap.getUpdateList().add(prefKeyValue);
				CMCCEntity prefKeyValue1 = new CMCCEntity();
				prefKeyValue1.setKey("last_logined_netmeter_count_free");
				prefKeyValue1.setValue(netMeterModule.getDeltaTotal());
				updateMap.getUpdateList().add(prefKeyValue1);

			} else if ("CMCC-WEB".equals(ssid)) {
				CMCCEntity prefKeyValue = new CMCCEntity();
				prefKeyValue.setKey("last_logined_time_count_web");
				prefKeyValue.setValue(mcmccState.getLoginedTime());
				updateMap.getUpdateList().add(prefKeyValue);
				CMCCEntity prefKeyValue1 = new CMCCEntity();
				prefKeyValue1.setKey("last_logined_netmeter_count_web");
				prefKeyValue1.setValue(netMeterModule.getDeltaTotal());
				updateMap.getUpdateList().add(prefKeyValue1);

			} else if (isOrg && orgStatusModule != null) {
				orgStatusModule.setLast_logined_time_count(mcmccState
						.getLoginedTime());
				orgStatusModule.setLast_logined_netmeter_count(netMeterModule
						.getDeltaTotal());
			}
			RunLogCat.i(tag,
					ssid + "常断开，使用时间" + mcmccState.getLoginedTime()
							+ " 使用流量" + netMeterModule.getDeltaTotal());
			Utils.writeLog(ssid + "断开，使用时间" + mcmccState.getLoginedTime()
					+ " 使用流量" + netMeterModule.getDeltaTotal());
			// The exception broadcast is sent only when a connected session was actually ended
			// here.
			Intent intent = new Intent("com.chinamobile.cmccwifi.wlanexeption");
			mctx.sendBroadcast(intent);
		}

		// The reset from here on runs whether or not any usage was saved above.
		mcmccState.setPerLoginResult(-1);
		mcmccState.getPortalConnParams_perLogin().clear();
		loginTimeEnd(ssid);
		clearPreLogin();
		mcmccState.setCheckGuideState(-1);
		NotificationHelper.clearNotification(mctx,
				R.drawable.status_bar_switch_apps_wifi_on);
		// 将所有的通知清空
		NotificationHelper.clearNotification(mctx,
				R.drawable.safety_small_icon);
		// is_logined_operate=false is appended on every call, so the returned list is never empty.
		CMCCEntity prefKeyValue = new CMCCEntity();
		prefKeyValue
				.setKey("is_logined_operate");
		prefKeyValue.setValue(false);
		updateMap.getUpdateList().add(prefKeyValue);
		return updateMap;
	}

	/**
	 * A connection to the -AUTO SSID, or to the plain SSID with EAP security, counts as logged in
	 * right away. The method resets per-login state, starts the timer from zero and returns
	 * is_logined_operate=false plus a literal net_type. Any other connection returns null and may
	 * only show a discovery notification.
	 */
	public CMCCKeyValueList onCMCCSConnectedWork(String ssid,
			String pref_hot_remind_mode) {
		RunLogCat.i(tag, "on_CMCC_CONNECTED");
		CMCCKeyValueList updateMap = null;
		// May be null; the EAP branch checks it before reading capabilities.
		ScanResult scanResult = WLANUtils.getConnectionResult(mctx);
		if (Utils.isCMCCConnected(mctx, "CMCC-AUTO")) {
			RunLogCat.i(tag, "auto conneted");
			mcmccState.setPerLoginResult(-1);
			mcmccState.getPortalConnParams_perLogin().clear();
			// The timer is keyed by the ssid argument, while the stored net_type is the literal
			// below.
			loginTimeStart(ssid, 0, 0);
			updateMap = new CMCCKeyValueList();
			CMCCEntity prefKeyValue = new CMCCEntity();
			prefKeyValue.setKey("is_logined_operate");
			prefKeyValue.setValue(false);
			updateMap.getUpdateList().add(prefKeyValue);
			prefKeyValue = new CMCCEntity();
			prefKeyValue.setKey("net_type");
			prefKeyValue.setValue("CMCC-AUTO");
			updateMap.getUpdateList().add(prefKeyValue);
		} else if (scanResult != null
				&& Utils.isCMCCConnected(mctx, "CMCC")
				&& "EAP".equals(WLANUtils.getScanResultSecurity(scanResult.capabilities)))
		{
			RunLogCat.i(tag, "cmcc eap conneted");
			mcmccState.setPerLoginResult(-1);
			mcmccState.getPortalConnParams_perLogin().clear();
			loginTimeStart(ssid, 0, 0);
			updateMap = new CMCCKeyValueList();
			CMCCEntity prefKeyValue = new CMCCEntity();
			prefKeyValue
					.setKey("is_logined_operate");
			prefKeyValue.setValue(false);
			updateMap.getUpdateList().add(prefKeyValue);
			prefKeyValue = new CMCCEntity();
			prefKeyValue.setKey("net_type");
			prefKeyValue.setValue("CMCC");
			updateMap.getUpdateList().add(prefKeyValue);
			return updateMap;

		} else {
			RunLogCat.i(tag, "CMCC connected.");
			// pref_hot_remind_mode must be non-null, because equals is called on it; only "1"
			// shows the notification.
			if (pref_hot_remind_mode.equals("1")) {
				handleNotify();
			}
		}
		return updateMap;
	}

	/**
	 * Shows a discovery notification only when Wi-Fi is enabled, the state is not connected, no
	 * access point is associated and the remind mode is "1".
	 */
	public void onScanFinishWork(String pref_hot_remind_mode) {
		RunLogCat.i(tag, "onScanFinishWork");
		if (Settings.System.getInt(mctx.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0) == 1) {
			WifiManager mWifiManager = (WifiManager) mctx
					.getSystemService(Context.WIFI_SERVICE);
			boolean iswifiEnable = mWifiManager.isWifiEnabled();
			if (!iswifiEnable) {
				return;
			}
		}
		// 如果当前关闭了WLAN,则不通知
		WifiManager wifiManager = (WifiManager) mctx
				.getSystemService(Context.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled()) {
			RunLogCat.i(tag, "WLAN未打开，不通知");
			return;
		}
		ConnStateModule mConnState = mcmccState.getmConnState();
		if (!mConnState.isConnected()) {
			// A null result means the device is not associated with any network. A device sitting
			// on some other network therefore gets no discovery notification.
			String netType = WLANUtils.getConnectedAP(mctx);
			if (netType == null) {
				if (pref_hot_remind_mode.equals("1")) {
					handleNotify();
				}
			}
		}
	}

	/**
	 * Uses the same remind-mode gate as onScanFinishWork, without the Wi-Fi or connection checks.
	 */
	public void notifyFindCmcc(String pref_hot_remind_mode) {
		if (pref_hot_remind_mode.equals("1")) {
			handleNotify();
		}

	}

	/**
	 * Unlike onWifiDisableWork, it posts the disconnected notification unconditionally after
	 * clearing the old ones. It then ends the session without resetting the per-login result or
	 * the cookie.
	 */
	public void disconnectedByHeardBeat(String netType) {
		NotificationHelper.clearNotification(mctx,
				R.drawable.status_bar_switch_apps_wifi_on);
		NotificationHelper.clearNotification(mctx,
				R.drawable.status_bar_switch_apps_wifi_problem);
		NotificationHelper.myhandleNotify(mctx,
				R.drawable.status_bar_switch_apps_wifi_problem_big,
				R.drawable.status_bar_switch_apps_wifi_problem, netType
						+ "已断开");
		loginTimeEnd(netType);

	}

	/**
	 * Picks the saved time and traffic pair for the SSID: free SSID first, then organisation, then
	 * the plain, -AUTO, -EDU or roaming SSIDs, then -WEB. An SSID matching none restores nothing.
	 * Because the organisation check comes before the plain list, an organisation SSID that is
	 * also roaming restores the organisation values.
	 */
	public void returnBackCMCCSLogin(String connectedSSID,
			PerferceConfiger perferceConfiger, boolean isOrg,
			GovBusinessStatusModule orgStatusModule) {
		if (Constant.CMCC_FREE.equals(connectedSSID)) {
			returnBackCMCCSLogin(connectedSSID,
					perferceConfiger.last_logined_time_count_free,
					perferceConfiger.last_logined_netmeter_count_free);
		} else if (isOrg && orgStatusModule != null) {
			returnBackCMCCSLogin(connectedSSID,
					orgStatusModule.getLast_logined_time_count(),
					orgStatusModule.getLast_logined_netmeter_count());
		} else if ("CMCC".equals(connectedSSID)
				|| "CMCC-AUTO".equals(connectedSSID)
				|| "CMCC-EDU".equals(connectedSSID)
				|| RoamingTools.isRoamingSSID(mctx, connectedSSID)) {
			returnBackCMCCSLogin(connectedSSID,
					perferceConfiger.last_logined_time_count,
					perferceConfiger.last_logined_netmeter_count);

		} else if ("CMCC-WEB".equals(connectedSSID)) {
			returnBackCMCCSLogin(connectedSSID,
					perferceConfiger.last_logined_time_count_web,
					perferceConfiger.last_logined_netmeter_count_web);
		}
	}

	/**
	 * Skipped entirely when the manager is present and its last login type is the free type.
	 * Otherwise it restarts the timer from the saved values, clears the notifications and posts a
	 * success notification naming the SSID and the login time.
	 */
	private void returnBackCMCCSLogin(String netType, long lastUseTime,
			long lastUseNetMeterCount) {
		if(mctx !=null && mCMCCManager == null ){
           mCMCCManager = ((CMCCApplication) mctx.getApplicationContext())
			.getCMCCManager();
		}
		if(mCMCCManager == null || ConstantDefine.LAST_OPEN_CMCC_LOGIN_TYPE_FREE != mCMCCManager.getMperferce().last_open_cmcc_login_type){
		RunLogCat.i(tag, netType + "恢复上次使用时间" + lastUseTime + " 上次使用流量"
				+ lastUseNetMeterCount);
		Utils.writeLog(netType + "恢复上次使用时间" + lastUseTime + " 上次使用流量"
				+ lastUseNetMeterCount);
		// 时间相关恢复
		loginTimeStart(netType, lastUseTime, lastUseNetMeterCount);
		NotificationHelper.clearNotification(mctx,
				R.drawable.status_bar_switch_apps_wifi_on);
		// 将所有的通知清空
		NotificationHelper.clearNotification(mctx,
				R.drawable.safety_small_icon);
		NotificationHelper.clearNotification(mctx,
				R.drawable.status_bar_switch_apps_wifi_problem);
		// On this restore path loginTimeStart does not set the login time when lastUseTime is
		// positive, so the time shown is the login time stored earlier.
		String time = Utils.formatTime(
				mcmccState.getmConnState().getLoginTimeLong(), "HH时mm分");
		String tick = mctx.getString(R.string.notify_find_cmcc_and_logined)
				.replace("$time", time).replace("$ssid", netType);
		String title = mctx
				.getString(R.string.notify_find_cmcc_and_logined_desp)
				.replace("$SSID", netType);
	    // The lookup above can leave the manager null, in which case no success notification is
	    // posted.
	    if(mCMCCManager != null){
				NotificationHelper.handleSuccessNotify(mctx, tick, title,
						mCMCCManager.getMperferce().is_realtime_protection_on);
			}
		}
	}

	/**
	 * 根据扫描到的信号在状态栏中显示对应的通知
	 */
	private void handleNotify() {
		// Chooses one notification by priority from the latest scan results: organisation or free
		// SSID first, then -WEB, then plain, then -EDU, then free. Each branch also requires Wi-Fi
		// to be enabled, and when nothing matches the problem notification is cleared. Text set in
		// preferences is used unless it is empty, in which case a string resource is used.
		mCMCCManager = ((CMCCApplication) mctx.getApplicationContext())
				.getCMCCManager();
		WifiManager mWifiManager = (WifiManager) mctx
				.getSystemService(Context.WIFI_SERVICE);
		List<ScanResult> scans = mWifiManager.getScanResults();
		ScanResult cmccScan = WLANUtils.isAPFound(scans, "CMCC");
		ScanResult cmccWebScan = WLANUtils.isAPFound(scans, "CMCC-WEB");
		ScanResult eduScan = WLANUtils.isAPFound(scans, "CMCC-EDU");
		ScanResult freeScan = WLANUtils.isAPFound(scans, Constant.CMCC_FREE);
		boolean isOrgSSid = WLANUtils.isOrgSSID(mctx, scans);
		boolean isWifiEnable = mWifiManager.isWifiEnabled();
		// 类似于校园网的信号
		if ((isOrgSSid || freeScan != null) && isWifiEnable) { // 搜索到组织网络或免费的信号
			String contentText = perferceConfiger.find_chinamobile_freewlan;
			if ("".equals(contentText)) {
				contentText = mctx.getText(R.string.notify_find_free_cmcc)
						.toString();
			}
			String title = perferceConfiger.find_chinamobile_freewlan_title;
			if ("".equals(title)) {
				title = mctx.getText(R.string.notify_find_cmcc_desp).toString();
			}
			// When already associated with the plain or -WEB SSID, connected, and on the free
			// login type, the free notification is not shown.
			String connectdSSid = WLANUtils.getConnectedAP(mctx);
            //已经连接到cmcc上了,不用显示图标了
			if (connectdSSid != null
					&& ("CMCC".equals(connectdSSid) || "CMCC-WEB"
							.equals(connectdSSid))
					&& mcmccState.getmConnState().isConnected()
					&& ConstantDefine.LAST_OPEN_CMCC_LOGIN_TYPE_FREE == perferceConfiger.last_open_cmcc_login_type) {
				return;
			} else {
				Utils.writeLog("WlanStateChangeTool====mCMCCManager===" + mCMCCManager);
				 NotificationHelper.handleFreeNotify(mctx, contentText, title,
									perferceConfiger.cmccs_login_state_free,
									mcmccState.getmConnState().isConnected(),mCMCCManager);
				 return;
			}
		} else if (cmccWebScan != null && isWifiEnable) {// 搜索到网页认证的信号
			String contentText = perferceConfiger.find_chinamobile_wlan; //   系统通知栏发现mobile
			if ("".equals(contentText)) {
				contentText = mctx.getText(R.string.notify_find_cmcc)
						.toString();
			}
			String title = perferceConfiger.find_chinamobile_wlan_title;
			if ("".equals(title)) {
				title = mctx.getText(R.string.notify_find_cmcc_desp).toString();
			}
			NotificationHelper.handleCMCCNotify(
					mctx,
					contentText,
					title,
					perferceConfiger.cmccs_login_state_web,
					mcmccState
							.getmConnState().isConnected(),mCMCCManager);
		} else if (cmccScan != null && isWifiEnable) { // 搜索到CMCC的信号
			String contentText = perferceConfiger.find_chinamobile_wlan; //   系统通知栏发现mobile
			if ("".equals(contentText)) {
				contentText = mctx.getText(R.string.notify_find_cmcc)
						.toString();
			}
			String title = perferceConfiger.find_chinamobile_wlan_title;
			if ("".equals(title)) {
				title = mctx.getText(R.string.notify_find_cmcc_desp).toString();
			}
			NotificationHelper.handleCMCCNotify(
					mctx,
					contentText,
					title,
					perferceConfiger.cmccs_login_state,
					mcmccState
							.getmConnState().isConnected(),mCMCCManager);
		} else if (eduScan != null && isWifiEnable) {// 搜索到教育网的信号
			// The -EDU branch uses a fixed string resource and reads the same cmccs_login_state as
			// the plain SSID.
			NotificationHelper
					.handleCMCCNotify2(
							mctx,
							R.string.notify_find_cmccedu,
							perferceConfiger.cmccs_login_state,
							mcmccState
									.getmConnState().isConnected(),mCMCCManager);
		} else if (freeScan != null && isWifiEnable) {
			NotificationHelper
					.handleCMCCNotify2(
							mctx,
							R.string.notify_find_cmccedu,
							perferceConfiger.cmccs_login_state_free,
							mcmccState
									.getmConnState().isConnected(),mCMCCManager);
		} else {
			NotificationHelper.clearNotification(mctx,
					R.drawable.status_bar_switch_apps_wifi_problem);
		}
	}

	public void loginTimeStart(String netType, long lastUseTime,
			long lastUseNetMeterCount) {
		// Delegates with isRecoverFreeAccount set to false.
		loginTimeStart(netType, lastUseTime, lastUseNetMeterCount, false);
	}

	/**
	 * Marks netType as connected and sets the timing base. With lastUseTime > 0 the elapsed time
	 * continues: the begin time is set to now - lastUseTime, so with 90000 a tick 5 s later yields
	 * 95000. Otherwise the login time and begin time are set to now and the elapsed time to 0.
	 */
	public void loginTimeStart(String netType, long lastUseTime,
			long lastUseNetMeterCount, boolean isRecoverFreeAccount) {
		mcmccState.getmConnState().setConnStatus(mctx, true, netType);
		if (lastUseTime > 0) {
			mcmccState.setLoginedTime(lastUseTime);
			mcmccState.getmConnState().setBeginCountTime(
					System.currentTimeMillis() - lastUseTime);
			RunLogCat
					.i(tag,
							"使用时间大于0  "
									+ "处于恢复状态  "
									+ "当前时间"
									+ Utils.formatTime(
											System.currentTimeMillis(),
											"yyyy-MM-dd hh:mm:ss")
									+ "  相对开始计时时间="
									+ Utils.formatTime(mcmccState
											.getmConnState()
											.getBeginCountTime(),
											"yyyy-MM-dd hh:mm:ss"));
		} else {
			mcmccState.getmConnState().setLoginTime(
					System.currentTimeMillis());
			mcmccState.setLoginedTime(0);
			mcmccState.getmConnState().setBeginCountTime(
					System.currentTimeMillis());
		}

		// A running session has a logout time of 0; loginTimeEnd sets it again.
		mcmccState.getmConnState().setLogoutTime(0);
		// Tears down the previous session's alarm, Handler loop and receiver first, so a repeated
		// call does not leave the old tick running next to the new one. An exception from
		// unregistering a receiver that is not registered is swallowed.
		if (pendIntent != null && alarmMgr != null && AlarmReceiver != null) {
			RunLogCat.i(tag, "注销 AlarmReceiver");
			alarmMgr.cancel(pendIntent);
			handler.removeMessages(0);
			if (offwallIntent != null) {
				RunLogCat.i(tag, "注销 积分墙定时器");
				alarmMgr.cancel(offwallIntent);
			}
			try {
				mctx.unregisterReceiver(AlarmReceiver);
				isTimeReceiver = false;
			} catch (Exception e) {

			}
		}
		// 注册该接口
		IntentFilter filter = new IntentFilter();
		// The receiver also handles the offline message, which ends the session when a heartbeat
		// cannot be sent.
		filter.addAction("ap.alarm.timer" + runInGround);
		filter.addAction("com.chinamobile.cmccwifi.SendOfflineMsg");
		mctx.registerReceiver(AlarmReceiver, filter);
		RunLogCat.i(tag, "注册 AlarmReceiver");

		// 时间相关初始化
		alarmMgr = (AlarmManager) mctx.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent("ap.alarm.timer"
				+ runInGround);
		// Request code 0 with the same action matches the PendingIntent built in conntinueCount,
		// so cancelling either one stops the alarm from the other.
		pendIntent = PendingIntent.getBroadcast(mctx, 0, // requestCode
				intent, 0);
		// Interval of 1000 ms, with the first tick one interval from now.
		long intervalMills = 1 * 1000;
		long triggerAtTime = SystemClock.elapsedRealtime()
				+ (intervalMills * 1);
		// On API 19 and above the one-second tick comes from the Handler loop instead of
		// AlarmManager. The Handler loop is stopped by removeMessages(0) here and in loginTimeEnd;
		// cancleCount leaves it running for conntinueCount.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			handler.sendEmptyMessageDelayed(0, (intervalMills * 1));
		} else {
			alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME,
					triggerAtTime, intervalMills, pendIntent);
		}
		isTimeReceiver = false;
		// Each session gets a new meter started from lastUseNetMeterCount, which is 0 for a fresh
		// session.
		netMeterModule = new NetMeterModule(mctx);
		// 流量相关初始化
		netMeterModule.start(lastUseNetMeterCount);
		Utils.writeLog("netType"+perferceConfiger.last_open_cmcc_login_type
				+" loginTime="+mcmccState.getmConnState().getTime()+" offer_wall_card_time="+perferceConfiger.offer_wall_card_time);
		// 增加心跳定时器
		if (ConstantDefine.LAST_OPEN_CMCC_LOGIN_TYPE_FREE == perferceConfiger.last_open_cmcc_login_type   
					&& WLANUtils.isOpenCMCC(mctx)) {
				RunLogCat.i(tag, "注册 积分墙定时器");
				Intent service = new Intent(mctx, TimerHeartBeatService.class);
		        mctx.startService(service);
			}
		
	}
	/**
	 * Converts the configured heartbeat minutes to milliseconds, with 0 falling back to 2 minutes.
	 * For example, 5 gives 300000 and 0 gives 120000.
	 */
	private long getHeartBeatTime(){
		int TIMER_LENGTH = perferceConfiger.offer_wall_heart_beat_time;
		RunLogCat.i(tag,"获取到平台配置的心跳间隔:"+TIMER_LENGTH);
		if(TIMER_LENGTH == 0){
			RunLogCat.i(tag,"没有获取到平台配置的心跳间隔");
			TIMER_LENGTH = 2;
		}
		return TIMER_LENGTH*60*1000;
		
	}
	public void resetNetMeterModule() {
		// Relies on netMeterModule being non-null; the constructor always sets one.
		netMeterModule.end();

	}

	/**
	 * The alarm, Handler loop, receiver and heartbeat service are torn down only if a session was
	 * started. Ending the meter, marking netType disconnected and stamping the logout time happen
	 * on every call.
	 */
	public void loginTimeEnd(String netType) {
		// stopService runs even if unregisterReceiver throws, because it is outside the try
		// block.
		if (pendIntent != null && alarmMgr != null && AlarmReceiver != null) {
			RunLogCat.i(tag, "loginTimeEnd 注销 AlarmReceiver");
			alarmMgr.cancel(pendIntent);
			handler.removeMessages(0);
			try {
				mctx.unregisterReceiver(AlarmReceiver);
				isTimeReceiver = false;
			} catch (Exception e) {

			}
			//停止服务
			Intent service = new Intent(mctx, TimerHeartBeatService.class);
			mctx.stopService(service);
		}
		resetNetMeterModule();
		mcmccState.getmConnState().setConnStatus(mctx, false, netType);
		mcmccState.getmConnState().setLogoutTime(
				System.currentTimeMillis());

	}

	public void clearPreLogin() {
		mcmccState.setPreCookie(null);

	}

	/**
	 * Creates a meter if none exists, so a delta total is always written into the state.
	 */
	public void updateCmccStateForAidl_fromBackToFront() {
		if (netMeterModule == null) {
			RunLogCat.i("updateCmccStateForAidl_fromBackToFront",
					"netMeterModule=null");
			netMeterModule = new NetMeterModule(mctx);
		}
		mcmccState.setNetMeterDeltaTotal(netMeterModule.getDeltaTotal());

	}

	public void updateCmccStateForAidl_fromFrontToBack() {

		// When there is no meter, the state's delta total is left unchanged.
		if (netMeterModule != null) {
			mcmccState.setNetMeterDeltaTotal(netMeterModule.getDeltaTotal());
		}

	}

	/**
	 * Returns false when no access point is associated, no scan result is available, or the state
	 * does not show netType as connected. A free login on the open plain SSID returns true early.
	 * Otherwise any one of the flags below is enough to return true. For example, the plain SSID
	 * with Open security, cmccs_login_state 11 and the not-free login type gives iscmccLogined =
	 * true.
	 */
	public boolean isNeedConntinueCount(String tag) {
		boolean flag = false;
		String netType = WLANUtils.getConnectedAP(mctx);
		if (netType == null) {
			Utils.writeLog("isNeedConntinueCount  无法取得netType");
			return flag;
		}
		ScanResult scanResult = WLANUtils.getAfterConnectedResult(mctx);
		if (scanResult == null) {
			Utils.writeLog("isNeedConntinueCount  无法取得scanResult");
			return flag;
		}
		if (!mcmccState.getmConnState().isConnected(mctx, netType)) {
			Utils.writeLog("isNeedConntinueCount  继续计时false 2");
			return flag;
		}
		

		
		boolean iscmccFreeLogined = false;
		boolean iscmccLogined, isfreeLogined, isautoLogined, iscmceapLogined, isEduLogined, isRoamLogined,iscmccweblogined;
		 // -WEB counts only with login state 51 and the not-free login type.
		 if ("CMCC-WEB".equals(netType)
				&& perferceConfiger.cmccs_login_state_web == 51
				&&ConstantDefine.LAST_OPEN_CMCC_LOGIN_TYPE_NOT_FREE ==  perferceConfiger.last_open_cmcc_login_type) {
		iscmccweblogined = true;
		}else{
		iscmccweblogined = false;
		}
		if ("CMCC".equals(netType)
				&& "Open".equals(WLANUtils.getScanResultSecurity(scanResult.capabilities))
				&& perferceConfiger.cmccs_login_state == 11
				&&ConstantDefine.LAST_OPEN_CMCC_LOGIN_TYPE_NOT_FREE ==  perferceConfiger.last_open_cmcc_login_type) {
			
			iscmccLogined = true;
		}else{
		iscmccLogined = false;
		}
		if ("CMCC".equals(netType)
				&& "Open".equals(WLANUtils.getScanResultSecurity(scanResult.capabilities))
				&& ConstantDefine.LAST_OPEN_CMCC_LOGIN_TYPE_FREE ==  perferceConfiger.last_open_cmcc_login_type) {
			
			iscmccFreeLogined = true;
			Utils.writeLog("isNeedConntinueCount  继续计时1true");
			return iscmccFreeLogined;
		}
		
		if (Constant.CMCC_FREE.equals(netType)
				&& perferceConfiger.cmccs_login_state_free == 41) {
			isfreeLogined = true;
		}else{
		isfreeLogined = false;
		}
		
		// -AUTO always counts once the connection checks above have passed.
		isautoLogined = "CMCC-AUTO".equals(netType);
		if ("CMCC".equals(netType)
				&& "EAP".equals(WLANUtils.getScanResultSecurity(scanResult.capabilities))){
			iscmceapLogined = true;
		}else{
		iscmceapLogined = false;
		}
		
		if ("CMCC-EDU".equals(netType)
				&& perferceConfiger.cmccs_login_state == 21) {
			isEduLogined = true;
		}else{
		isEduLogined = false;
		} 
		
		// Roaming counts when either the SSID is a roaming one or the state's roaming flag is set,
		// combined with login state 31.
		if ((RoamingTools.isRoamingSSID(mctx, netType) || mcmccState
				.isRoaming())
				&& perferceConfiger.cmccs_login_state == 31) {
			isRoamLogined = true;
		}else{
		isRoamLogined = false;
		}
	
		
		if(iscmccFreeLogined || iscmccLogined || isautoLogined
				||  isEduLogined ||isRoamLogined || isfreeLogined
				||  iscmceapLogined|| iscmccweblogined){
			Utils.writeLog("isNeedConntinueCount  继续计时2true");
			return true;
		}
				
				
		// Logged only when every check above has failed.
		Utils.writeLog("isNeedConntinueCount  security="
				+ WLANUtils.getScanResultSecurity(scanResult.capabilities)
				+ " perferceConfiger.cmccs_login_state="
				+ perferceConfiger.cmccs_login_state); 
		Utils.writeLog("isNeedConntinueCount  继续计时false 1");
		return flag;
		
	}

	/**
	 * Pauses only the AlarmManager tick and the receiver, and does nothing for the free login
	 * type. pendIntent and alarmMgr stay set, so conntinueCount and loginTimeEnd still find them.
	 */
	public void cancleCount(String form) {
	
		if(ConstantDefine.LAST_OPEN_CMCC_LOGIN_TYPE_FREE != perferceConfiger.last_open_cmcc_login_type
		&& pendIntent != null && alarmMgr != null && AlarmReceiver != null) {
			RunLogCat.i(tag, "cancleCount 注销 AlarmReceiver " + " from " + form);
			alarmMgr.cancel(pendIntent);
			try {
				mctx.unregisterReceiver(AlarmReceiver);
				isTimeReceiver = false;
			} catch (Exception e) {
	
			}
		}
	}

	/**
	 * Restarts the meter from the saved delta total when it is positive, then reschedules the
	 * one-second AlarmManager tick on every API level. For the free login type on the open plain
	 * SSID, it ends the session and broadcasts offline detection. It finally registers the
	 * receiver for the tick action only, without the offline message.
	 */
	public void conntinueCount(String form) {
		RunLogCat.i(tag, "conntinueCount 继续计时计流量   " + "from" + form);
		if (mcmccState.getNetMeterDeltaTotal() > 0
				&& getNetMeterModule() != null) {

			getNetMeterModule().start(mcmccState.getNetMeterDeltaTotal());
		}
		if (pendIntent != null && alarmMgr != null && AlarmReceiver != null) {
			RunLogCat.i(tag, "conntinueCount 注销 AlarmReceiver " + " from" + form);
			alarmMgr.cancel(pendIntent);
			try {
				mctx.unregisterReceiver(AlarmReceiver);
				isTimeReceiver = false;
			} catch (Exception e) {

			}
		}
		RunLogCat.i(tag, "注册 AlarmReceiver " + " from" + form);
		alarmMgr = (AlarmManager) mctx.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent("ap.alarm.timer"
				+ runInGround);
		pendIntent = PendingIntent.getBroadcast(mctx, 0, // requestCode
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		long intervalMills = 1000;
		long triggerAtTime = SystemClock.elapsedRealtime()
				+ (intervalMills * 1);
		alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME, triggerAtTime,
				intervalMills, pendIntent);
		isTimeReceiver = false;
		
		//关闭免费账号在断开再连的时候
		if(ConstantDefine.LAST_OPEN_CMCC_LOGIN_TYPE_FREE == perferceConfiger.last_open_cmcc_login_type){
		String netType = WLANUtils.getConnectedAP(mctx);
		
		ScanResult scanResult = WLANUtils.getAfterConnectedResult(mctx);
		if (scanResult == null) {
			Utils.writeLog("ConntinueCount  无法取得scanResult");
			return;
		}
		
		boolean iscmccFreeLogined = false;
		
		if ("CMCC".equals(netType)
				&& "Open".equals(WLANUtils.getScanResultSecurity(scanResult.capabilities))
				&&ConstantDefine.LAST_OPEN_CMCC_LOGIN_TYPE_FREE ==  perferceConfiger.last_open_cmcc_login_type) {
			
			iscmccFreeLogined = true;
			
		}
	// loginTimeEnd here cancels the alarm scheduled above, because both PendingIntents match.
	if(netType != null && mcmccState.getmConnState().isConnected(mctx, netType) 
		&& iscmccFreeLogined)
	{
				mcmccState.setPerLoginResult(-1);
				loginTimeEnd(netType);
				Intent offline = new Intent(
						ConstantDefine.ACTION_DETECOFFLINE);
				mctx.sendBroadcast(offline);// 检测用户是否断网
		}	
			
		}
		 
		// 注册该接口
		IntentFilter filter = new IntentFilter();
		filter.addAction("ap.alarm.timer" + runInGround);
		mctx.registerReceiver(AlarmReceiver, filter);
		
		
				
	}

	public PendingIntent getPendIntent() {
		return pendIntent;
	}

	public void setPendIntent(PendingIntent pendIntent) {
		this.pendIntent = pendIntent;
	}

	public NetMeterModule getNetMeterModule() {
		return netMeterModule;
	}

	public void setNetMeterModule(NetMeterModule netMeterModule) {
		this.netMeterModule = netMeterModule;
	}

	public CMCCState getMcmccState() {
		return mcmccState;
	}

	public void setMcmccState(CMCCState mcmccState) {
		this.mcmccState = mcmccState;
	}

	/**
	 * True only between a tick counted while connected and the next register or unregister of the
	 * timer.
	 */
	public boolean isTimeReceiver() {
		return isTimeReceiver;
	}

	public Context getMctx() {
		return mctx;
	}
	 // 每秒发送一次计时广播
	 private Handler handler = new Handler(){
			
			// Each message broadcasts a tick and schedules itself again 1000 ms later, so the loop
			// runs until removeMessages(0). The no-argument Handler binds to the Looper of the
			// thread that constructs this tool.
			public void handleMessage(Message msg) {
				Intent intent = new Intent("ap.alarm.timer"
						+ runInGround);
				mctx.sendBroadcast(intent);
				handler.sendEmptyMessageDelayed(0, 1000);
				
			}
	 };
	 
      /**
       * On a tick while connected, elapsed time is now minus the begin-count time; a begin time 90
       * s ago gives 90000 ms. The meter is also updated on each tick. The offline message resets
       * the session and broadcasts offline detection and a stop-count event. Any exception is
       * printed and does not leave onReceive.
       */
      private BroadcastReceiver AlarmReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();

				// A null action throws here and is caught by the catch below.
				if (action.equals("ap.alarm.timer"
						+ runInGround)) {
				    RunLogCat.i("WlanStateChangeTool"+"ap.alarm.timer", "======" 
			    		     + mcmccState.getmConnState().isConnected());
					if (mcmccState.getmConnState().isConnected()) {
						RunLogCat.i("WlanStateChangeTool"+"onReceive", "======");
						isTimeReceiver = true;
						long loginedTime = System.currentTimeMillis()
								- mcmccState.getmConnState().getBeginCountTime();
						netMeterModule.update();
						mcmccState.setLoginedTime(loginedTime);
						
					}
				
				} 
				else if(
				action.equals("ap.alarm.timerscore_heart_beat")){
					// 心跳广播在此不处理
				} 
				
				else if ("com.chinamobile.cmccwifi.SendOfflineMsg".equals(action)) {
					RunLogCat.i(tag, "MSG_SEND_OFFLINE当前网络不可用,无法发送心跳");
					mcmccState.setPerLoginResult(-1);
					NotificationHelper.clearNotification(mctx,
							R.drawable.status_bar_switch_apps_wifi_on);
					// 将所有的通知清空
					NotificationHelper.clearNotification(mctx,
							R.drawable.safety_small_icon);
					// handleNotify runs before loginTimeEnd, so it still sees the connection as up
					// when it decides on the free-network notification.
					handleNotify();
					loginTimeEnd(WLANUtils.getConnectedAP(mctx));
					Intent intent1 = new Intent(
							ConstantDefine.ACTION_DETECOFFLINE);
					mctx.sendBroadcast(intent1);// 检测用户是否断网
					
					//通知积分墙停止计时
					Intent intent2 = new Intent("offer_wall_stop_count_time");
					mctx.sendBroadcast(intent2);
				} 
				
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	};
}
