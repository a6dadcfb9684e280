/*
 * Tracks a Wi-Fi login session for a fixed set of carrier SSIDs: it reacts to Wi-Fi disable,
 * disconnect, connect and scan events, posts or cancels status-bar notifications, and runs a
 * once-per-second usage timer alongside a traffic meter. onLoginStart and continueCount start the
 * ticks, which reach alarmReceiver as an "ap.alarm.timer" broadcast carrying timerSuffix, and the
 * receiver writes elapsed time into the shared CMCCState. onLoginEnd and cancelCount tear the
 * ticks down. The disconnect handlers return CMCCKeyValueList updates holding time and traffic per
 * SSID family, and restoreLastUsage later feeds such saved values back into onLoginStart to resume
 * the counters.
 */
package com.chinamobile.cmccwifi.utils;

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

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.business.NotificationHelper;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.datamodule.CMCCKeyValueList;
import com.chinamobile.cmccwifi.datamodule.GovBusinessStatusModule;
import com.chinamobile.cmccwifi.datamodule.NetMeterModule;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.manager.CMCCState;
import com.chinamobile.cmccwifi.manager.PerferceConfiger;
import com.chinamobile.cmccwifi.service.TimerHeartBeatService;

import java.util.List;

/**
 * Holds the shared CMCCState through the CmccStateHolder getter and setter, so the state object
 * can be swapped while the timer keeps writing to whichever instance is current.
 */
public class WlanStateChangeTool implements com.chinamobile.cmccwifi.manager.CmccStateHolder {
	private final String logTag = "WlanStateChangeTool";
	/**
	 * Used for system services, notifications and receiver registration, and cast to
	 * CMCCApplication through getApplicationContext to reach the CMCCManager.
	 */
	private Context context;
	/**
	 * Shared session state: connection status, begin-count time, elapsed logged-in time, cookie
	 * and portal parameters all live here rather than in this object.
	 */
	private CMCCState cmccState;
	/**
	 * Replaced by a fresh meter on every onLoginStart; most methods assume it is non-null.
	 */
	private NetMeterModule netMeter;
	private PerferceConfiger preferenceConfig;
	/**
	 * Stays null until restoreUsageState or notifyAvailableWlan fetches it from the application.
	 */
	private CMCCManager cmccManager;
	

	/* For timer */
	private PendingIntent pendingIntent;//待处理的意图对象
	private AlarmManager alarmManager;//定时提醒的对象
	/**
	 * Appended to the timer action, so this instance's receiver reacts only to tick broadcasts
	 * carrying the same suffix.
	 */
	private String timerSuffix = "";
	/**
	 * Set true only when a tick lands while connected; every start or teardown of the timer resets
	 * it, so isCounting reports whether a tick has arrived since the last (re)start.
	 */
	private boolean counting = false;

	public WlanStateChangeTool(CMCCState cmccState, Context context,
			PerferceConfiger perferceConfiger, String timerSuffix) {
		super();
		this.cmccState = cmccState;
		this.context = context;
		// Seeds the meter with the delta total already kept in cmccState, so traffic counted
		// before this object existed carries over.
		this.netMeter = new NetMeterModule(this.context,
				cmccState.getNetMeterDeltaTotal());
		this.preferenceConfig = perferceConfiger;
		this.timerSuffix = timerSuffix;

	}

	

	/**
	 * 
	 * WLan被关闭
	 * 
	 * @param connectedSsid
	 */
	public void onWifiDisable(String connectedSsid) {
		LogUtil2.logInfo(logTag, "onWifiDisableWork");
		// 通知
		if (cmccState.getmConnState().isConnected(context, connectedSsid)) {
			NotificationHelper.showNotificationWithIcons(context,
					R.drawable.status_bar_switch_apps_wifi_problem_big,
					R.drawable.status_bar_switch_apps_wifi_problem,
					connectedSsid + "已断开");
		}
		// Stops the timer and meter and marks the SSID disconnected before the login result and
		// guide state are reset below.
		onLoginEnd(connectedSsid);
		// 如果有cookie清除cookie
		clearCookie();
		// 状态复位
		cmccState.setPerLoginResult(-1);
		
		cmccState.setCheckGuideState(-1);

		// 取消所有通知
		NotificationHelper.cancelNotification(context,
				R.drawable.status_bar_switch_apps_wifi_on);

		NotificationHelper.cancelNotification(context,
				R.drawable.safety_small_icon);

		NotificationHelper.cancelNotification(context,
				R.drawable.status_bar_switch_apps_wifi_problem);

	}

	 /**
	  * Returns preference updates that save the elapsed time and traffic under keys chosen by SSID
	  * family, written only if a session was connected and a meter exists, and it always appends
	  * is_logined_operate=false. Example: leaving "CMCC-WEB" after 120000 ms yields
	  * last_logined_time_count_web=120000, last_logined_netmeter_count_web set to the meter delta,
	  * then is_logined_operate=false.
	  */
	 public CMCCKeyValueList onCmccDisconnected(String connectedSsid,boolean isTimerValid, GovBusinessStatusModule govBusinessStatusModule){
		 LogUtil2.logInfo(logTag, "onCMCCSDisconnectedWork");
		 CMCCKeyValueList retValue = new CMCCKeyValueList();
		 // This check must run before onLoginEnd below, because onLoginEnd marks the connection as
		 // disconnected.
		 if(cmccState.getmConnState().isConnected() && netMeter != null){
			 NotificationHelper.showNotificationWithIcons(context,
						R.drawable.status_bar_switch_apps_wifi_problem_big,
						R.drawable.status_bar_switch_apps_wifi_problem,
						connectedSsid + "已断开");
			 // && binds tighter than ||, so the "Open" security check applies only to plain
			 // "CMCC"; "CMCC-EDU" and roaming SSIDs match whatever their security.
			 if("CMCC".equals(connectedSsid) && "Open".equals(preferenceConfig.last_connected_wifi_security)
					 || "CMCC-EDU".equals(connectedSsid) || RoamingTools.isRoamingSsid(context, connectedSsid)){
				 CMCCEntity entity = new CMCCEntity();
				 entity.setKey("last_logined_time_count");
				 entity.setValue(cmccState.getLoginedTime());
				 retValue.getUpdateList().add(entity);
				 
				 entity = new CMCCEntity();
				 entity.setKey("last_logined_netmeter_count");
				 entity.setValue(netMeter.getDeltaTotal());
				 retValue.getUpdateList().add(entity);
			 }else if(Constant.freeSsid.equals(connectedSsid)){
				 CMCCEntity entity = new CMCCEntity();
				 entity.setKey("last_logined_time_count_free");
				 entity.setValue(cmccState.getLoginedTime());
				 retValue.getUpdateList().add(entity);
				 
				 entity = new CMCCEntity();
				 entity.setKey("last_logined_netmeter_count_free");
				 entity.setValue(netMeter.getDeltaTotal());
				 retValue.getUpdateList().add(entity);
				 
			 }else if("CMCC-WEB".equals(connectedSsid)){
				 CMCCEntity entity = new CMCCEntity();
				 entity.setKey("last_logined_time_count_web");
				 entity.setValue(cmccState.getLoginedTime());
				 retValue.getUpdateList().add(entity);
				 
				 entity = new CMCCEntity();
				 entity.setKey("last_logined_netmeter_count_web");
				 entity.setValue(netMeter.getDeltaTotal());
				 retValue.getUpdateList().add(entity);
			 }else if(isTimerValid && govBusinessStatusModule != null){
				 govBusinessStatusModule.setLast_logined_time_count(cmccState.getLoginedTime());
				 govBusinessStatusModule.setLast_logined_netmeter_count(netMeter.getDeltaTotal());
			 }
			 LogUtil2.logInfo(
						logTag,
						connectedSsid + "常断开，使用时间"
								+ cmccState.getLoginedTime() + " 使用流量"
								+ netMeter.getDeltaTotal());
			 
			 CmccWifiUtils.logMessage(connectedSsid + "断开，使用时间"
						+ cmccState.getLoginedTime() + " 使用流量"
						+ netMeter.getDeltaTotal());

				Intent intent = new Intent(
						"com.chinamobile.cmccwifi.wlanexeption");
				context.sendBroadcast(intent);
		 }
		// 状态复位
		cmccState.setPerLoginResult(-1);
		// Drops portal parameters gathered for the ended login so a later login starts without
		// them.
		cmccState.getPortalConnParams_perLogin().clear();
		onLoginEnd(connectedSsid);
		clearCookie();
		cmccState.setCheckGuideState(-1);
		// 取消所有通知
			NotificationHelper.cancelNotification(context,
					R.drawable.status_bar_switch_apps_wifi_on);

		NotificationHelper.cancelNotification(context,
					R.drawable.safety_small_icon);
		
		// Added on every path, so even a call with no live session returns a one-entry list.
		CMCCEntity entity = new CMCCEntity();
		entity.setKey("is_logined_operate");
		entity.setValue(false);
		retValue.getUpdateList().add(entity);
		return retValue;
		
	 }
	/**
	 * 
	 * 连接上CMCC
	 * 
	 * @param connectedSsid
	 */
	public CMCCKeyValueList onCmccConnected(String connectedSsid, String showNotifyWhenNecessary) {
		// Returns updates only for directly authenticated networks (CMCC-AUTO, or CMCC with EAP
		// security), starting the counters from zero; any other network returns null, so callers
		// must handle null as "nothing to save".
		LogUtil2.logInfo(logTag, "on_CMCC_CONNECTED");
		
		// The scan entry of the current connection supplies the capabilities string that decides
		// EAP versus other security.
		ScanResult currentScanResult = WifiUtils.getConnectionScanResult(context);

		if (CmccWifiUtils.isConnectedToSsid(context,
				"CMCC-AUTO")) {
			LogUtil2.logInfo(logTag, "auto conneted");
			// 状态复位
			cmccState.setPerLoginResult(-1);
			cmccState.getPortalConnParams_perLogin().clear();
			// 时间计数开始
			onLoginStart(connectedSsid, 0, 0);
			CMCCKeyValueList retValue = new CMCCKeyValueList();
			CMCCEntity entity = new CMCCEntity();
		    entity.setKey("is_logined_operate");
		    entity.setValue(false);
		    retValue.getUpdateList().add(entity);
		    
		    entity = new CMCCEntity();
		    entity.setKey("net_type");
		    entity.setValue("CMCC-AUTO");
		    retValue.getUpdateList().add(entity);
			return retValue;
		} else if (currentScanResult != null
				&& CmccWifiUtils.isConnectedToSsid(context,
						"CMCC")
				&& "EAP".equals(WifiUtils
						.getSecurityTypeFromCapabilities(currentScanResult.capabilities))) {
			LogUtil2.logInfo(logTag, "cmcc eap conneted");
			// 状态复位
			cmccState.setPerLoginResult(-1);
			cmccState.getPortalConnParams_perLogin().clear();

			// 时间计数开始
			onLoginStart(connectedSsid, 0, 0);
			CMCCKeyValueList retValue = new CMCCKeyValueList();
			CMCCEntity entity = new CMCCEntity();
		    entity.setKey("is_logined_operate");
		    entity.setValue(false);
		    retValue.getUpdateList().add(entity);
		    
		    entity = new CMCCEntity();
		    entity.setKey("net_type");
		    entity.setValue("CMCC");
		    retValue.getUpdateList().add(entity);
			return retValue;
		} else {
			LogUtil2.logInfo(logTag, "CMCC connected.");

				// showNotifyWhenNecessary must not be null; only the exact string "1" enables the
				// availability notice.
				if (showNotifyWhenNecessary.equals("1")) {
					notifyAvailableWlan();
				}
				return null;
		}
	}

	/**
	 * Offers the availability notice only when Wi-Fi is on, no session is active and the device is
	 * not associated with any SSID.
	 */
	public void onScanFinished(String showNotifyWhenNecessary) {
		LogUtil2.logInfo(logTag, "onScanFinishWork");
		if (android.provider.Settings.System.getInt(context.getContentResolver(),
				Settings.Global.AIRPLANE_MODE_ON, 0) == 1
				&& !((WifiManager) context

				.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled())
			return;
		if (!((WifiManager) context
				.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled()) {
			LogUtil2.logInfo(logTag, "WLAN未打开，不通知");
			return;
		}
		
		// A logged-in session needs no "network found" notice.
		if(cmccState.getmConnState().isConnected())
		return;
		String connectedSsid = WifiUtils.getConnectedSsid(context);

		// Being associated with some network, even one outside this class's SSIDs, also suppresses
		// the notice.
		if (connectedSsid != null) {
			return;
		}

			if (showNotifyWhenNecessary.equals("1")) {
				notifyAvailableWlan();
			}
	}
/**
 * Same notice as onScanFinished but without its Wi-Fi, session or association checks.
 */
public void handleScanFlag(String showNotifyWhenNecessary){
	if (showNotifyWhenNecessary.equals("1")) {
		notifyAvailableWlan();
	}
}
	/**
	 * 
	 * wifi断开连接
	 */
	public void onWifiDisconnected(String connectedSsid) {
		// 通知
	 NotificationHelper.cancelNotification(context,
				R.drawable.status_bar_switch_apps_wifi_on);
	 // Both the "logged in" and the old "problem" notices are removed before the fresh disconnect
	 // notice is posted.
	 NotificationHelper.cancelNotification(context,
				R.drawable.status_bar_switch_apps_wifi_problem);
		
		 // Unlike onWifiDisable, the disconnect notice here is posted unconditionally.
		 NotificationHelper.showNotificationWithIcons(context,
					R.drawable.status_bar_switch_apps_wifi_problem_big,
					R.drawable.status_bar_switch_apps_wifi_problem,
					connectedSsid + "已断开");

		onLoginEnd(connectedSsid);

	}

	/**
	 * 
	 * <br>
	 * 恢复上次登录的计时与流量状态
	 * 
	 */
	public void restoreLastUsage(String connectedSSID, PerferceConfiger preferenceConfig, boolean isTimerValid, GovBusinessStatusModule govBusinessStatusModule) {
		// Checks run in order: free SSID, then the gov-business module when the timer is valid,
		// then the CMCC family, then CMCC-WEB. A CMCC SSID with a valid timer and module therefore
		// restores the module values, and an SSID matching none of these restores nothing. The
		// preferenceConfig parameter shadows the field.
		if (Constant.freeSsid.equals(connectedSSID)) {
			restoreUsageState(connectedSSID,
					preferenceConfig.last_logined_time_count_free,
					preferenceConfig.last_logined_netmeter_count_free);
		} else if (isTimerValid && govBusinessStatusModule != null){
			restoreUsageState(connectedSSID,
					govBusinessStatusModule.getLast_logined_time_count(),
					govBusinessStatusModule.getLast_logined_netmeter_count());
		} else if ( "CMCC".equals(connectedSSID) || "CMCC-AUTO".equals(connectedSSID) 
				|| "CMCC-EDU".equals(connectedSSID) || RoamingTools.isRoamingSsid(context, connectedSSID)){
			restoreUsageState(connectedSSID,
					preferenceConfig.last_logined_time_count,
					preferenceConfig.last_logined_netmeter_count);
		} else if ("CMCC-WEB".equals(connectedSSID)) {
			restoreUsageState(connectedSSID,
					preferenceConfig.last_logined_time_count_web,
					preferenceConfig.last_logined_netmeter_count_web);
		}
	}

	private void restoreUsageState(String connectedSSID, long loginTime,
			long loginTotal) {
		// Lazily fetches the manager once; the later null checks cover a context whose application
		// yields none.
		if(context != null && cmccManager == null){
			CMCCApplication app = (CMCCApplication) context
					.getApplicationContext();
			cmccManager = app.getCmccManager();
		}
		// With the defaultLevel login type nothing is restored and no notice is shown.
		if(cmccManager != null && ConstantDefine.defaultLevel == cmccManager.getMperferce().last_open_cmcc_login_type){
			return ;
		}
		LogUtil2.logInfo(
				logTag,
				connectedSSID + "恢复上次使用时间"
						+ loginTime + " 上次使用流量"
						+ loginTotal);
		
		CmccWifiUtils.logMessage(connectedSSID + "恢复上次使用时间"
				+ loginTime + " 上次使用流量"
				+ loginTotal);
		// A positive loginTime makes onLoginStart backdate the begin-count time so the timer
		// resumes from the saved value.
		onLoginStart(connectedSSID, loginTime, loginTotal);
		NotificationHelper.cancelNotification(context,
				R.drawable.status_bar_switch_apps_wifi_on);
		NotificationHelper.cancelNotification(context,
				R.drawable.safety_small_icon);
		NotificationHelper.cancelNotification(context,
				R.drawable.status_bar_switch_apps_wifi_problem);
		// The formatted time replaces "$time" and the SSID replaces "$ssid" in the content and
		// "$SSID" in the title of the resource strings.
		String formateConnectedTime = CmccWifiUtils.formatDate(cmccState.getmConnState()
				.getLoginTimeLong(), "HH时mm分");
		String notifyContent = context.getString(R.string.notify_find_cmcc_and_logined);
		String notifyTitle = context.getString(R.string.notify_find_cmcc_and_logined_desp);

		notifyContent = notifyContent.replace("$time",
				formateConnectedTime);
		notifyContent = notifyContent.replace("$ssid",
				connectedSSID);
		notifyTitle = notifyTitle.replace("$SSID",
				connectedSSID);
		// The safety notice needs the manager's realtime-protection flag, so it is skipped when no
		// manager is available.
		if(cmccManager != null)
			NotificationHelper.showSafetyNotification(context, notifyContent, notifyTitle, cmccManager.getMperferce().is_realtime_protection_on);
			
	}

	

	/**
	 * 
	 * 通知用户找到CMCC
	 */
	private void notifyAvailableWlan() {

		// Unlike restoreUsageState, this refreshes cmccManager on every call.
		CMCCApplication mCmccApp = (CMCCApplication) context
				.getApplicationContext();
		cmccManager = mCmccApp.getCmccManager();
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		List<ScanResult> scanResults = wifiManager.getScanResults();

		ScanResult tempScanResult = WifiUtils.findScanResultBySsid(
				scanResults, "CMCC");
		
		ScanResult tempScanResultWeb = WifiUtils.findScanResultBySsid(
				scanResults, "CMCC-WEB");

		ScanResult tempScanResultEdu = WifiUtils.findScanResultBySsid(
				scanResults, "CMCC-EDU");

		ScanResult tempScanResultFree = WifiUtils.findScanResultBySsid(
				scanResults, Constant.freeSsid);

		// Looks across the whole scan list for organisation SSIDs; the per-SSID lookups above only
		// feed the later branches.
		boolean isCMCCExist = WifiUtils.containsOrgSsid(context, scanResults);
		boolean isWifiOpened = wifiManager.isWifiEnabled();
		// Priority order: organisation or free SSID, then CMCC-WEB, then CMCC, then CMCC-EDU. With
		// Wi-Fi off, or none of them seen, only the problem notification is cancelled.
		if ((isCMCCExist || tempScanResultFree != null) && isWifiOpened) {

			String notifyContent = preferenceConfig.find_chinamobile_freewlan;

			// An empty preference string falls back to the bundled resource text; the title falls
			// back the same way.
			if ("".equals(notifyContent)) {
				notifyContent = context.getText(
						R.string.notify_find_free_cmcc).toString();
			}

			String notifyTitle = preferenceConfig.find_chinamobile_freewlan_title;

			if ("".equals(notifyTitle))
				notifyTitle = context.getText(
						R.string.notify_find_cmcc_desp).toString();

			String connectedSsid = WifiUtils.getConnectedSsid(context);

			// An active CMCC or CMCC-WEB session under the defaultLevel login type gets no notice
			// at all.
			if (connectedSsid != null
					&& ("CMCC".equals(connectedSsid) || "CMCC-WEB"
							.equals(connectedSsid))
					&& cmccState.getmConnState().isConnected()) {
				if (ConstantDefine.defaultLevel == preferenceConfig.last_open_cmcc_login_type) {
					return;
				}
			}
			CmccWifiUtils.logMessage("WlanStateChangeTool====mCMCCManager===" + cmccManager);
			// Only this branch uses the quiet variant and the free-network login state.
			NotificationHelper.handleCMCCNotifyHtmlQuiet(context, notifyContent,
					notifyTitle,
					preferenceConfig.cmccs_login_state_free,
					cmccState.getmConnState().isConnected(), cmccManager);
			
		} else if (tempScanResultWeb != null && isWifiOpened) {

			String notifyContent = preferenceConfig.find_chinamobile_wlan;

			if ("".equals(notifyContent))
				notifyContent = context
						.getText(R.string.notify_find_cmcc).toString();

			String notifyTitle = preferenceConfig.find_chinamobile_wlan_title;

			if ("".equals(notifyTitle))
				notifyTitle = context.getText(
						R.string.notify_find_cmcc_desp).toString();

			 NotificationHelper.handleCMCCNotifyHtml(context, notifyContent,
			 notifyTitle, preferenceConfig.cmccs_login_state_web,
			 cmccState.getmConnState().isConnected(), cmccManager);
		} else if (tempScanResult != null && isWifiOpened) {

			String notifyContent = preferenceConfig.find_chinamobile_wlan;

			if ("".equals(notifyContent))
				notifyContent = context
						.getText(R.string.notify_find_cmcc).toString();

			String notifyTitle = preferenceConfig.find_chinamobile_wlan_title;

			if ("".equals(notifyTitle))
				notifyTitle = context.getText(
						R.string.notify_find_cmcc_desp).toString();

			 NotificationHelper.handleCMCCNotifyHtml(context, notifyContent,
			 notifyTitle, preferenceConfig.cmccs_login_state,
			 cmccState.getmConnState().isConnected(), cmccManager);
		} else if (tempScanResultEdu != null && isWifiOpened) {
			 // CMCC-EDU uses a fixed resource string instead of preference-provided text.
			 NotificationHelper.handleCMCCNotify(context,
			 R.string.notify_find_cmccedu,
			 preferenceConfig.cmccs_login_state,
			 cmccState.getmConnState().isConnected(), cmccManager);
		} else {
			NotificationHelper.cancelNotification(context,
					R.drawable.status_bar_switch_apps_wifi_problem);
		}
	}

	/**
	 * 
	 * <br>
	 * 开始登录的时间计数
	 */
	public void onLoginStart(String connectedSsid, long logtinedTimeLong,
			long loginedNetmeterLong) {

		// Marks the SSID connected first, because the timer receiver counts only while the state
		// reports a connection.
		cmccState.getmConnState().setConnStatus(context, true,
				connectedSsid);
		// Resuming case: with logtinedTimeLong=300000 at time T, begin-count becomes T-300000, so
		// a tick 1000 ms later computes 301000. The login time is left untouched here.
		if (logtinedTimeLong > 0) {
			cmccState.setLoginedTime(logtinedTimeLong);
			cmccState.getmConnState().setBeginCountTime(
					System.currentTimeMillis() - logtinedTimeLong);
			LogUtil2.logInfo(logTag, "使用时间大于0  处于恢复状态  当前时间"
					+ CmccWifiUtils.formatDate(System.currentTimeMillis(),
							"yyyy-MM-dd hh:mm:ss") + "  相对开始计时时间="
					+ CmccWifiUtils.formatDate(cmccState.getmConnState()
							.getBeginCountTime(), "yyyy-MM-dd hh:mm:ss"));
		} else {
			// Fresh session: the login time and begin-count time are both set to now and the
			// elapsed time to 0.
			cmccState.getmConnState()
					.setLoginTime(System.currentTimeMillis());
			cmccState.setLoginedTime(0);
			cmccState.getmConnState().setBeginCountTime(
					System.currentTimeMillis());
		}
		cmccState.getmConnState().setLogoutTime(0);

		// Tears down any previous timer and receiver first, so calling onLoginStart again leaves a
		// single receiver and a single tick source.
		if (pendingIntent != null && alarmManager != null
				&& alarmReceiver != null) {
			LogUtil2.logInfo(logTag, "注销 AlarmReceiver");
			alarmManager.cancel(pendingIntent);
			timerHandler.removeMessages(0);
			try {
				context.unregisterReceiver(alarmReceiver);
				counting = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Receiver
		IntentFilter filter = new IntentFilter();
		// This registration also listens for the offline action, which continueCount's
		// registration does not.
		filter.addAction("ap.alarm.timer" + timerSuffix);
		filter.addAction("com.chinamobile.cmccwifi.SendOfflineMsg");

		registerAlarmReceiver(filter);
		LogUtil2.logInfo(logTag, "注册 AlarmReceiver");
		// timer
		alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent("ap.alarm.timer" + timerSuffix);
		// Request code 0 with the same action yields the same PendingIntent each time, so later
		// cancel calls match it.
		pendingIntent = PendingIntent.getBroadcast(context, 0,
				intent, 0);

		
		// Used only by the pre-KitKat alarm branch.
		long timeNow = SystemClock.elapsedRealtime() + 1000;
		// On KitKat and later a Handler loop supplies the 1000 ms ticks, since repeating alarms
		// are inexact there; older versions use a repeating elapsed-realtime alarm.
		if(Build.VERSION.SDK_INT  >= Build.VERSION_CODES.KITKAT){   
			timerHandler.sendEmptyMessageDelayed(0, 1000);  
		}else{  
			alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, timeNow,
					1000, pendingIntent);  
		}  
		counting = false;
		// net meter
		netMeter = new NetMeterModule(context);
		netMeter.start(loginedNetmeterLong);

		CmccWifiUtils.logMessage("netType"
				+ preferenceConfig.last_open_cmcc_login_type + " loginTime="
				+ cmccState.getmConnState().getTime()
				+ " offer_wall_card_time="
				+ preferenceConfig.offer_wall_card_time);
		// The heartbeat service starts only for the defaultLevel login type on an open portal;
		// onLoginEnd stops it.
		if (ConstantDefine.defaultLevel == preferenceConfig.last_open_cmcc_login_type) {
			 if (WifiUtils.isCmccOpenPortal(context)) {
			LogUtil2.logInfo(logTag, "注册 积分墙定时器");
			Intent commWallOpenIntent = new Intent(context, TimerHeartBeatService.class);
			context.startService(commWallOpenIntent);

			 }
		}
	}


	// 每隔1000ms发送一次计时广播
	private Handler timerHandler = new Handler() {
		// Re-posts itself every 1000 ms until removeMessages(0) is called, which happens only in
		// onLoginStart and onLoginEnd. Being built with the no-arg constructor, it needs a Looper
		// on the thread that creates this object.
		@Override
		public void handleMessage(Message msg) {
			Intent intent = new Intent("ap.alarm.timer" + timerSuffix);
			context.sendBroadcast(intent);
			timerHandler.sendEmptyMessageDelayed(0, 1000);
		}
	};
	/**
	 * 
	 * <br>
	 * 停止流量统计
	 */
	public void stopMeter() {
		netMeter.end();
	}

	/**
	 * 
	 * <br>
	 * 结束时间计数
	 */
	public void onLoginEnd(String connectedSsid) {

		// The guard skips the cancel and unregister when no timer was ever set up; the meter is
		// still ended and the state still updated below.
		if (pendingIntent != null && alarmManager != null
				&& alarmReceiver != null) {
			LogUtil2.logInfo(logTag, "loginTimeEnd 注销 AlarmReceiver");

			alarmManager.cancel(pendingIntent);
			timerHandler.removeMessages(0);
			try {
				counting = false;
				
				// Stops the heartbeat service started by onLoginStart; it sits inside the try
				// because unregistering a receiver that is not registered throws.
				Intent commWallOpenIntent = new Intent(context, TimerHeartBeatService.class);
				context.stopService(commWallOpenIntent);
				context.unregisterReceiver(alarmReceiver);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Runs even without a timer, so netMeter must be non-null here.
		netMeter.end();
		cmccState.getmConnState().setConnStatus(context, false,
				connectedSsid);
		// Logout time is stamped last, after the connection has been marked down.
		cmccState.getmConnState().setLogoutTime(System.currentTimeMillis());
	}

	public void clearCookie() {
		// Clears the stored cookie so the next login does not reuse it.
		cmccState.setPreCookie(null);
	}

	/**
	 * Handles both the per-second tick and the offline signal; any exception is printed and
	 * swallowed so a failing tick cannot crash the app.
	 */
	private BroadcastReceiver alarmReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context receiverContext, Intent intent) {
			try{
			String action = intent.getAction();
			if (action.equals("ap.alarm.timer" + timerSuffix)) {
				LogUtil2.logInfo(logTag + "ap.alarm.timer", "======" + cmccState.getmConnState().isConnected());
				if (cmccState.getmConnState().isConnected()) {
					LogUtil2.logInfo(logTag + "onReceive", "======");
					counting = true;
					// Elapsed time is recomputed from the begin-count time on every tick, not
					// accumulated: begin at T0 and a tick at T0+65000 store 65000.
					long conntinueTime = System.currentTimeMillis()
							- cmccState.getmConnState().getBeginCountTime();

					netMeter.update();

					cmccState.setLoginedTime(conntinueTime);
				}

			} else if ("com.chinamobile.cmccwifi.SendOfflineMsg".equals(action)) {
				LogUtil2.logInfo(logTag, "MSG_SEND_OFFLINE" + "当前网络不可用," + "无法发送心跳");
				cmccState.setPerLoginResult(-1);
	
				// 取消所有通知
				NotificationHelper.cancelNotification(context,
						R.drawable.status_bar_switch_apps_wifi_on);
	
				NotificationHelper.cancelNotification(context,
						R.drawable.safety_small_icon);
	
				notifyAvailableWlan();
				
				
				String connectedSsid = WifiUtils.getConnectedSsid(context);
				// Unregisters this very receiver from inside its own onReceive, so no further
				// ticks arrive until the timer is started again.
				onLoginEnd(connectedSsid);
				
				Intent logoutIntent = new Intent(ConstantDefine.ACTION_LOGOUT);
				context.sendBroadcast(logoutIntent);
				
				Intent offIntent = new Intent("offer_wall_stop_count_time");
				context.sendBroadcast(offIntent);
	
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		}
	};

	/**
	 * Always writes a delta into cmccState, creating a meter first if none exists.
	 */
	public void syncNetMeterDelta() {
		if (netMeter == null) {

			LogUtil2.logInfo("updateCmccStateForAidl_fromBackToFront",
					"netMeterModule=null");
			netMeter = new NetMeterModule(context);
		}
		cmccState.setNetMeterDeltaTotal(netMeter.getDeltaTotal());
	}

	/**
	 * Same as syncNetMeterDelta but leaves cmccState untouched when there is no meter.
	 */
	public void syncNetMeterDeltaIfNotNull() {
		
		if (netMeter != null) {
			cmccState.setNetMeterDeltaTotal(netMeter.getDeltaTotal());
		}
	}


	/* 判断是否需要继续进行计时 */
	public boolean isNeedContinueCount() {
		// Returns true only when the connected SSID is marked connected in the state and at least
		// one of the network/login-type conditions below holds. Example: on "CMCC-AUTO" the auto
		// flag is true and the result is true.
		boolean needContinueCount = false;
		// 获得连接的wifiName
		String netType = WifiUtils.getConnectedSsid(context);
		// Without a connected SSID or its scan entry there is nothing to match against, so
		// counting does not continue.
		if (netType == null) {
			CmccWifiUtils.logMessage("isNeedConntinueCount  无法取得netType");
			return false;
		}

		ScanResult scanResult = WifiUtils.getCurrentScanResult(context);
		if (scanResult == null) {
			CmccWifiUtils.logMessage("isNeedConntinueCount  无法取得scanResult");
			return false;
		}

		if (cmccState.getmConnState().isConnected(context, netType)) {
			boolean continueMessage_CornWeb = false;
			boolean continueMessage_CornOpenCMCC = false;
			boolean continueMessage_TimerOpenCMCC = false;
			boolean continueMessage_FreeWlan = false;
			boolean continueMessage_CMCCAuto = false;
			boolean continueMessage_CMCCEap = false;
			boolean continueMessage_CMCCEDU = false;
			boolean continueMessage_roaming = false;
			// CMCC-WEB 且登录类型为 lastType
			continueMessage_CornWeb = (("CMCC-WEB"
					.equals(netType))
					&& (preferenceConfig.cmccs_login_state_web == 51)
					&& (ConstantDefine.lastType == preferenceConfig.last_open_cmcc_login_type));

			// 开放的CMCC 且登录类型为 lastType
			continueMessage_CornOpenCMCC = (("CMCC"
					.equals(netType))
					&& ("Open".equals(WifiUtils
							.getSecurityTypeFromCapabilities(scanResult.capabilities)))
					&& (preferenceConfig.cmccs_login_state == 11)
					&& (ConstantDefine.lastType == preferenceConfig.last_open_cmcc_login_type));

			// 开放的CMCC 且登录类型为 defaultLevel
			continueMessage_TimerOpenCMCC = (("CMCC"
					.equals(netType))
					&& ("Open".equals(WifiUtils
							.getSecurityTypeFromCapabilities(scanResult.capabilities))) && (ConstantDefine.defaultLevel == preferenceConfig.last_open_cmcc_login_type));

			// 判断是否为免费WIFI
			continueMessage_FreeWlan = ((Constant.freeSsid
					.equals(netType)) && (preferenceConfig.cmccs_login_state_free == 41));
			// 判断是否为CMCC自动登录
			continueMessage_CMCCAuto = "CMCC-AUTO"
					.equals(netType);
			// 判断是否为CMCC EAP登录
			continueMessage_CMCCEap = "CMCC"
					.equals(netType)
					&& "EAP"
							.equals(WifiUtils
									.getSecurityTypeFromCapabilities(scanResult.capabilities));
			// 判断当前WIFI为CMCC-EDU
			continueMessage_CMCCEDU = ("CMCC-EDU"
					.equals(netType))
					&& (preferenceConfig.cmccs_login_state == 21);
			// Roaming counts if either the SSID is a known roaming one or the state already flags
			// roaming, in both cases with login state 31.
			continueMessage_roaming = (RoamingTools.isRoamingSsid(context,
					netType) || cmccState.isRoaming())
					&& preferenceConfig.cmccs_login_state == 31;

			// If no condition holds, the method returns false here; otherwise it falls through to
			// the true returns below.
			if (continueMessage_CornOpenCMCC || continueMessage_CornWeb
					|| continueMessage_CMCCAuto || continueMessage_CMCCEDU
					|| continueMessage_roaming || continueMessage_FreeWlan
					|| continueMessage_CMCCEap || continueMessage_TimerOpenCMCC) {
				needContinueCount = false;
			} else {
				needContinueCount = false;
				CmccWifiUtils.logMessage("isNeedConntinueCount  security="
						+ WifiUtils
								.getSecurityTypeFromCapabilities(scanResult.capabilities)
						+ " perferceConfiger.cmccs_login_state="
						+ preferenceConfig.cmccs_login_state);
				CmccWifiUtils.logMessage("isNeedConntinueCount  继续计时false 1");
				return needContinueCount;

			}

			// Both remaining paths return true; they differ only in the log line written.
			if (continueMessage_TimerOpenCMCC) {
				needContinueCount = true;
				CmccWifiUtils.logMessage("isNeedConntinueCount  继续计时1true");
				return needContinueCount;
			}

			needContinueCount = true;
			CmccWifiUtils.logMessage("isNeedConntinueCount  继续计时2true");
			return needContinueCount;
		} else {
			CmccWifiUtils.logMessage("isNeedConntinueCount  继续计时false 2");
			needContinueCount = false;
			return needContinueCount;
		}
	}

	/* 取消通信计时 */
	public void cancelCount(String comeFrom) {

		// With the defaultLevel login type counting is never cancelled here.
		if (ConstantDefine.defaultLevel == preferenceConfig.last_open_cmcc_login_type) {
			return;
		}

		// 取消计时

		if (pendingIntent != null && alarmManager != null
				&& alarmReceiver != null) {
			LogUtil2.logInfo(logTag, "cancelCount 注销 AlarmReceiver  from "
					+ comeFrom);

			// Only the alarm and receiver are removed; the Handler tick loop started by
			// onLoginStart is not stopped here.
			alarmManager.cancel(pendingIntent);

			try {
				context.unregisterReceiver(alarmReceiver);
				counting = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/* 继续进行计时 */
	public void continueCount(String comeFrom) {
		LogUtil2.logInfo(logTag, "conntinueCount 继续计时计流量   from" + comeFrom);

		// The meter resumes from the saved delta only when that delta is positive and a meter
		// exists.
		if (cmccState.getNetMeterDeltaTotal() > 0
				&& getNetMeter() != null) {
			getNetMeter().start(cmccState.getNetMeterDeltaTotal());
		}

		// Removes any existing alarm and receiver before re-arming, so the receiver is not
		// registered twice.
		if (pendingIntent != null
				&& alarmManager != null
				&& alarmReceiver != null) {

			LogUtil2.logInfo(logTag, "conntinueCount 注销 AlarmReceiver  from"
					+ comeFrom);

			alarmManager.cancel(pendingIntent);
			try {
				context.unregisterReceiver(alarmReceiver);
				counting = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		LogUtil2.logInfo(logTag, "注册 AlarmReceiver  from" + comeFrom);
		alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent("ap.alarm.timer" + timerSuffix);

		// FLAG_UPDATE_CURRENT keeps the existing PendingIntent but refreshes its extras.
		pendingIntent = PendingIntent.getBroadcast(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		long triggerAtTime = SystemClock.elapsedRealtime() + 1000;

		// Always uses a repeating alarm, whatever the SDK level, unlike onLoginStart.
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, triggerAtTime,
				1000, pendingIntent);
		counting = false;
		
		// Under the defaultLevel login type, a live session on open CMCC is ended here and a
		// logout broadcast is sent.
		if (ConstantDefine.defaultLevel == preferenceConfig.last_open_cmcc_login_type) {
			
		
			String netType = WifiUtils.getConnectedSsid(context);
			ScanResult scanResult = WifiUtils.getCurrentScanResult(context);
			// This early return also skips the receiver registration at the end of the method.
			if (scanResult == null) {
				CmccWifiUtils.logMessage("ConntinueCount  无法取得scanResult");
				return;
			}
		
			boolean showOffline = ("CMCC".equals(netType))
					&& ("Open".equals(WifiUtils.getSecurityTypeFromCapabilities(scanResult.capabilities)))
					&& (ConstantDefine.defaultLevel == preferenceConfig.last_open_cmcc_login_type);
			if (netType != null && (cmccState.getmConnState().isConnected(context, netType))) {
				if (showOffline) {
					cmccState.setPerLoginResult(-1);
					onLoginEnd(netType);
					Intent finishIntent = new Intent(ConstantDefine.ACTION_LOGOUT);
					context.sendBroadcast(finishIntent);
				}
			}
		}

		// Only the tick action is registered here; the offline action is heard only after
		// onLoginStart.
		IntentFilter filter = new IntentFilter();
		filter.addAction("ap.alarm.timer" + timerSuffix);

		registerAlarmReceiver(filter);
	}

	private void registerAlarmReceiver(IntentFilter filter) {
		// From Android 13 the not-exported flag is passed, so the receiver accepts no broadcasts
		// from other apps.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(alarmReceiver, filter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(alarmReceiver, filter);
		}
	}

	public NetMeterModule getNetMeter() {
		return netMeter;
	}

	public void setNetMeter(NetMeterModule netMeter) {
		this.netMeter = netMeter;
	}

	public CMCCState getCmccState() {
		return cmccState;
	}

	public void setCmccState(CMCCState cmccState) {
		this.cmccState = cmccState;
	}

	/**
	 * True once a tick has landed while connected since the last timer start or teardown.
	 */
	public boolean isCounting() {
		return counting;
	}

	public Context getContext() {
		return context;
	}

}
