/*
 * Watches Wi-Fi state for the detector screen and reacts to it. The constructor registers four
 * runtime listeners (Wi-Fi enabled, disabled, connectivity and airplane mode) on the shared
 * DetectorWifiReceiver, and distroy removes them again. Each listener posts numeric codes to the
 * caller's UI handler and forwards events to the registered WifiDetectorUIListener objects. Slower
 * work, such as saving and uploading login info and connect or disconnect events, is posted to a
 * private HandlerThread. Opening Wi-Fi runs as a chain: openWifiMsg posts code 12, then openWifi
 * adds one-shot listeners, then a successful enable triggers a scan, then the scan result is
 * reported.
 */
package com.chinamobile.cmccwifi.business.wifidetector;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.Settings;

import com.chinamobile.cmccwifi.business.FreeBizDownloadHelper;
import com.chinamobile.cmccwifi.business.TerminalInfoManager;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.datamodule.CMCCKeyValueList;
import com.chinamobile.cmccwifi.datamodule.EventInfoModule;
import com.chinamobile.cmccwifi.datamodule.GovBusinessStatusModule;
import com.chinamobile.cmccwifi.datamodule.LoginInfoModule;
import com.chinamobile.cmccwifi.datamodule.NetMeterModule;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.receiver.DetectorWifiReceiver;
import com.chinamobile.cmccwifi.callback.ClickListener;
import com.chinamobile.cmccwifi.callback.DialogActionListener;
import com.chinamobile.cmccwifi.callback.ReadyListener;
import com.chinamobile.cmccwifi.callback.TextListener;
import com.chinamobile.cmccwifi.callback.WaitListener;
import com.chinamobile.cmccwifi.provider.CMCCProviderHelper;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.Utils;
import com.chinamobile.cmccwifi.utils.WLANUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CMCCWifiDetectorControl {
	/**
	 * Log tag for every RunLogCat and Utils.writeLog call in this class.
	 */
	private String tag = "CMCCWifiDetectorViewControl";
	
	private CMCCApplication mcontext;
	private WifiManager mWifiManager;
	private CMCCManager manager;
	
	/**
	 * Observers that updateUI notifies. Callers add and remove them through addUpdateUI and
	 * removeUpdateUI.
	 */
	private List<WifiDetectorUIListener> uiUpdateList;
	private DetectorWifiReceiver mdetectorWifiReceiver;
	/**
	 * Handler supplied by the caller. This class sends it only bare codes such as 0, 1, 2, 4, 5,
	 * 6, 9, 17, 21, 25 and 27, and their meaning is decided by that handler.
	 */
	private Handler muiHandler;
	
	
	/** airplanMode on没打开wifi退出应用时标志为true,否则false*/
	private boolean isEverAirPlanModeAndWifiDisable = false;
	
	/**
	 * Codes for the worker handler mHandler. Codes 12 and 13 (open Wi-Fi and scan) are used as
	 * literals rather than constants.
	 */
	private final int MSG_AUTOUPLOAD = 2;
	private final int MSG_AUTOSAVE = 3;
	private final int MSG_runtime_disconnect = 4;
	private final int MSG_runtime_connect = 5;
	private HandlerThread runTimeThread;
	/**
	 * Handler bound to runTimeThread's looper, so the terminal-info saving, event uploads,
	 * enabling and scanning it dispatches all run off the caller's thread, one at a time in
	 * posting order.
	 */
	private Handler mHandler;

	
	// run Runtime layar's runtime------------------------------ 
	private  WaitListener runtime_airplanemode_callback =
			new WaitListener(){

				@Override
				public void onWait() {
					// Reads the global airplane-mode setting again on each change event rather
					// than trusting the receiver's event, and treats any value other than 1 as
					// off.
					int flight = Settings.System.getInt(mcontext.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
					RunLogCat.i(tag, "runtime_airplanemode_callback flight=" + flight);
					// AIRPLANE_MODE_ON is 1 when on and 0 when off. When it is on and wifi cannot
					// be used in it, the flag is set, which mutes the wifi enable, disable and
					// connectivity callbacks until it is turned off.
					if(flight ==1 && CMCCManager.is_wifiUseable_onAirplane == false){//开启,进入无网络界面
						isEverAirPlanModeAndWifiDisable = true;
						// In the foreground the disable work that runtime_wifidisable_callback
						// would normally do is run here directly, because that callback is muted
						// once the flag is set.
						if(manager.getCmccState().getRunState() == ConstantDefine.RUN_IN_FOREGROUND){//如果没打开wifi退出应用,并且是前台运行时,除了要主动更改标志位,还要实现更改标志位之后的逻辑
							RunLogCat.i(tag," 标志位设置，视为异常下线  ");
							String loginedSSID = manager.getMperferce().net_type;
    						manager.getFrontGroudWlanStateChangeTool().onWifiDisable(loginedSSID);
						}
						muiHandler.sendEmptyMessage(0);
						updateUI(null,9);
					}
					else{//关闭
						isEverAirPlanModeAndWifiDisable = false;
						muiHandler.sendEmptyMessage(1);
					}
				}};
	
				
	/**
	 * Runtime listener for Wi-Fi enabling. onLongClick handles an enable failure and onClick a
	 * successful enable, matching their log text.
	 */
	private ClickListener runtime_wifienable_callback = new ClickListener() {
		
		@Override
		public void onLongClick() {// 开启wifi失败则跳转开启wifi界面
			Utils.writeLog("runtime_wifienable_callback 收到打开wifi失败消息");
			RunLogCat.i(tag, "runtime_wifienable_callback onWLANEnableFailed");
			// Marks the welcome check as finished even on failure, so the flow does not wait for
			// it.
			manager.setIsWellcomCheckFinish(true); // 是否完成了欢迎界面检测
			// Code 2 is sent when the last page was the AP page, otherwise 17. UI listeners get
			// event 2 in both cases, the same as for a disable.
			if (manager.getCmccState().getLastPage() == ConstantDefine.SHOW_AP_PAGE) {
				muiHandler.sendEmptyMessage(2);
			} else {
				muiHandler.sendEmptyMessage(17);
			}
			updateUI(null,2);
		}
		
		@Override
		public void onClick() {
			{
				if(isEverAirPlanModeAndWifiDisable){
					//do no thing
				}else{
					RunLogCat.i(tag, "runtime_wifienable_callback onWLANEnable " + " time=" + System.currentTimeMillis());
					updateUI(null,1);
				}
			}
		}
	};

	// 应用运行时监听wifi开关状态改变,如果有输入界面停留监听切换开关状态各种情况
	private ReadyListener runtime_wifidisable_callback = new ReadyListener() {

		// Skipped entirely while airplane mode blocks Wi-Fi. Otherwise it updates the UI like an
		// enable failure, runs the foreground disable work for the logged-in network type, and
		// cancels any download in FreeBizDownloadHelper.
		@Override
		public void onReady() {
			if (isEverAirPlanModeAndWifiDisable) {
				// 飞行模式下关闭wifi不处理
			} else {
				RunLogCat.i(tag, "runtime_wifidisable_callback onWLANDisable");
				if (manager.getCmccState().getLastPage() == ConstantDefine.SHOW_AP_PAGE) {
					muiHandler.sendEmptyMessage(2);
				} else {
					muiHandler.sendEmptyMessage(17);
				}
				updateUI(null,2);

				{
					if(manager.getCmccState().getRunState() == ConstantDefine.RUN_IN_FOREGROUND){//如果禁用wifi,并且是前台运行时
						RunLogCat.i(tag," onWifiDisableWork  ");
						String loginedSSID = mcontext.getCMCCManager().getMperferce().net_type;
	            		manager.getFrontGroudWlanStateChangeTool().onWifiDisable(loginedSSID);
					}
				}
				FreeBizDownloadHelper.getInstance().cancleDownload();
			}

		}
	};

	/**
	 * Runtime connectivity listener. Going by its logs, onTextError reports a connect and onText
	 * reports a disconnect. Both do nothing beyond clearing the portal record while the airplane
	 * flag is set.
	 */
	private TextListener runtime_wificonnectivity_callback = new TextListener() {

		@Override
		public void onTextPair(String SSID, String BSSID) {
		}

		@Override
		public void onTextError(String SSID, String BSSID) {
			if (isEverAirPlanModeAndWifiDisable == false) {
				
				// Foreground connect handling applies to CMCC human-readable SSIDs and to SSIDs in
				// the org cache. Any preference changes the state tool returns are saved at once.
				if((WLANUtils.isCMCCHumanSSID(SSID) || manager.getOrgSsidCache().containsKey(SSID))
						&& manager.getCmccState().getRunState() == ConstantDefine.RUN_IN_FOREGROUND){
					RunLogCat.i(tag," onCMCCSConnectedWork  "+ SSID);
					CMCCKeyValueList perferUpdate = manager.getFrontGroudWlanStateChangeTool().onCmccConnected(SSID, manager.getMperferce().pref_hot_remind_mode);
					if(perferUpdate != null){
						mcontext.updatePerferce(perferUpdate);						
					}
					// CMCC-AUTO或EAP认证的CMCC连接后开始计时
					if("CMCC-AUTO".equals(SSID)){
						// Session timing starts at once for CMCC-AUTO. For plain CMCC it starts
						// only when the current connection's scan result reports EAP security, so
						// a portal-style CMCC connection does not start timing here.
						manager.getFrontGroudWlanStateChangeTool().onLoginStart(SSID, 0, 0);
						muiHandler.sendEmptyMessage(27);
					}else if("CMCC".equals(SSID)){
						ScanResult scanResult = WLANUtils.getConnectionResult(mcontext);
						if (scanResult != null && "EAP".equals(WLANUtils.getScanResultSecurity(scanResult.capabilities))) {
							manager.getFrontGroudWlanStateChangeTool().onLoginStart(SSID, 0, 0);
							muiHandler.sendEmptyMessage(27);
						}
					}
				}
				RunLogCat.i(tag, "runtime_wificonnectivity_callback connetedWifi  " + SSID);
				// Posted for every connect, whatever the SSID. The worker decides whether an event
				// is uploaded.
				Message msg = new Message();
				msg.what = MSG_runtime_connect;
				msg.obj = SSID;
				mHandler.sendMessage(msg);
				if("CMCC-AUTO".equals(SSID) 
						&& manager.getCmccState().getRunState() == ConstantDefine.RUN_IN_FOREGROUND){
					// The CMCC-AUTO terminal-info upload is delayed by 1000 ms after the connect
					// event.
					mHandler.sendEmptyMessageDelayed(MSG_AUTOUPLOAD, 1000);
				}

			}
		}

		public void disConnetingWifi(String SSID) {
		}

		@Override
		public void onText(String SSID) {
			// Runs before the airplane check, so the portal record is cleared on every disconnect.
			manager.clearPortalPerlogin();// 清空portal记录
			if (isEverAirPlanModeAndWifiDisable == false) {
				
				if("CMCC-AUTO".equals(SSID) && 
						manager.getCmccState().getRunState() == ConstantDefine.RUN_IN_FOREGROUND){//如果是CMCC-AUTO断开则进行流量统计返回
					// The meter's end() value is taken on the listener's thread before posting.
					// With no meter the flow is 0, and the long is boxed into msg.obj for
					// MSG_AUTOSAVE to unbox.
					NetMeterModule netMeter = manager.getFrontGroudWlanStateChangeTool().getNetMeter();
					long onlineDataFlow = netMeter != null ? netMeter.end() : 0;
					mHandler.sendMessage(mHandler.obtainMessage(MSG_AUTOSAVE, onlineDataFlow));
				}
				
				// A null SSID yields a null obj, which makes the worker fall back to
				// last_connected_wifi.
				Message msg = new Message();
				msg.what = MSG_runtime_disconnect;
				msg.obj =SSID;
				mHandler.sendMessage(msg);
				// In the background no logout work is done for human SSIDs, and only the meter is
				// stopped.
				if (WLANUtils.isCMCCHumanSSID(SSID) && manager.getCmccState().getRunState() == ConstantDefine.RUN_IN_BACKGROUND) {
					manager.getFrontGroudWlanStateChangeTool().stopMeter();
				}
				manager.getCmccState().setRoaming(false);
				RunLogCat.i(tag, "runtime_wificonnectivity_callback disConnetWifi  " + SSID);
				FreeBizDownloadHelper.getInstance().cancleDownload();

			}
		}

		public String fromCallName() {
			return "Control runtime_wificonnectivity_callback";
		}
	};
	
	
	
	//-----------------------------------------------------------
	//run Operate Layar's runtime------------------------------
	 private ClickListener operator_openwifi_enable_callback = new ClickListener() {

		 // One-shot listener for a user-triggered enable. Both the enable and disable listeners
		 // are removed first, so whichever fires ends the attempt. A successful enable then
		 // schedules code 25 after 30 s and starts the scan chain.
		 @Override
		 	public void onClick() {		
			 RunLogCat.i(tag, "operator_openwifi_enable_callback onWLANEnable");
			 mdetectorWifiReceiver.removeWifiStateListener(operator_openwifi_enable_callback);
			 mdetectorWifiReceiver.removeWifiDisabledListener(operator_openwifi_disable_callback);	
			 muiHandler.sendEmptyMessage(5);
			 muiHandler.sendEmptyMessageDelayed(25, 30*1000);			 
			 scanWifiMsg();
		 }

		 @Override
		 public void onLongClick() {
			mdetectorWifiReceiver.removeWifiStateListener(operator_openwifi_enable_callback);
			 mdetectorWifiReceiver.removeWifiDisabledListener(operator_openwifi_disable_callback);	
		 	Utils.writeLog("operator_openwifi_enable_callback 收到打开wifi失败消息");
		 	RunLogCat.i(tag, "operator_openwifi_enable_callback onWLANEnableFailed");
		 	if (manager.getCmccState().getLastPage() == ConstantDefine.SHOW_AP_PAGE) {
		 		muiHandler.sendEmptyMessage(2);
		 	} else {
		 		muiHandler.sendEmptyMessage(17);
		 	}
		 	updateUI(null,2);
		 }
	 };

	 /**
	  * Enable attempt ended by a disable. It tears down the same one-shot pair and reports code 4.
	  */
	 private ReadyListener operator_openwifi_disable_callback = new ReadyListener() {

		@Override
		public void onReady() {
			RunLogCat.i(tag, "operator_openwifi_disable_callback onWLANDisable");
			mdetectorWifiReceiver.removeWifiStateListener(operator_openwifi_enable_callback);
			mdetectorWifiReceiver.removeWifiDisabledListener(operator_openwifi_disable_callback);		
			 muiHandler.sendEmptyMessage(4);
			 
		}
	
	};

	 private DialogActionListener operator_wifiScan_callback = new DialogActionListener() {

		 // One-shot scan listener added by scanWifi. It removes itself on success or failure, so
		 // each scan request gets one report: code 9 plus UI event 0 on success, code 6 on
		 // failure.
		 @Override
		 public void onConfirm() {
				RunLogCat.i(tag, "operator_wifiScan_callback onScanFinish");
				 mdetectorWifiReceiver.removeScanListener(operator_wifiScan_callback);
			 muiHandler.sendEmptyMessage(9);
			 updateUI(null,0);
		 }
	
		 @Override
		 public void onCancel() {
			 RunLogCat.i(tag, "operator_wifiScan_callback onScanFalse");
				 mdetectorWifiReceiver.removeScanListener(operator_wifiScan_callback);
			 muiHandler.sendEmptyMessage(6);
		 }

	};

	
	/**
	 * Sets the airplane flag from the current setting before any listener is registered, so the
	 * first callbacks are already gated correctly. It then starts the worker thread. distroy must
	 * be called to unregister and stop it.
	 */
	public CMCCWifiDetectorControl(CMCCApplication context,Handler uiHandler,DetectorWifiReceiver detectorWifiReceiver){
		RunLogCat.i(tag, "new CMCCWifiDetectorControl");
		uiUpdateList = new ArrayList<WifiDetectorUIListener>();
		mcontext = context;
		muiHandler = uiHandler;
		mdetectorWifiReceiver = detectorWifiReceiver;
		int flight = Settings.System.getInt(mcontext.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
		if(flight ==1){
			//开启且飞行模式下不可用，开启无网络模式
			if(CMCCManager.is_wifiUseable_onAirplane == false){
				isEverAirPlanModeAndWifiDisable = true;
			}
		}
		mWifiManager = (WifiManager) mcontext
				.getSystemService(Context.WIFI_SERVICE);
		manager = mcontext.getCMCCManager();
		//添加事件监听
		mdetectorWifiReceiver.addWifiStateListener(runtime_wifienable_callback);
		mdetectorWifiReceiver.addWifiDisabledListener(runtime_wifidisable_callback);
		mdetectorWifiReceiver.addConnectionListener(runtime_wificonnectivity_callback);
		mdetectorWifiReceiver.addAirplaneModeListener(runtime_airplanemode_callback);
		
		
		 // runTimeThread初始化 in runtime WLAN handler stage
		runTimeThread = new HandlerThread("frontRunTimeThread");
		// The thread must be started before getLooper, which waits for the looper to exist.
		runTimeThread.start();
		
		mHandler = new Handler(runTimeThread.getLooper()) {

 			@Override
 			public void handleMessage(Message msg) {
 				// Builds a CMCC-AUTO logout record. The login time is loginTime plus the logged-in
 				// duration, or 0 when no login time was recorded; for example 1000 and 60 give
 				// 1060.
 				super.handleMessage(msg);
 				switch (msg.what) {
 
 				case MSG_AUTOSAVE: {
 					long onlineDataFlow = (Long) msg.obj;
 					Long loginTime = manager.getCmccState().getmConnState().getLoginTimeLong();
 					LoginInfoModule loginInfo = new LoginInfoModule("CMCC-AUTO",
 							loginTime != 0 ? (loginTime + manager.getCmccState().getLoginedTime()) : 0,manager.getCmccState().getLoginedTime(), onlineDataFlow);
 					TerminalInfoManager tm = new TerminalInfoManager(mcontext);
 					CMCCKeyValueList updatePerfer = tm.saveLogoutInfo("CMCC-AUTO", loginInfo,
 							manager.getMperferce().last_connected_wifi,
 							manager.getMperferce().pref_logout_info,manager.getMperferce(), false, false,"");
 					if(updatePerfer != null){
						mcontext.updatePerferce(updatePerfer);						
					}
 					break;
 				}
 				case MSG_AUTOUPLOAD: {
 					// Uploads CMCC-AUTO terminal info using the stored login time, saves any
 					// returned preference changes, then logs a "loginInfo" analytics event.
 					LoginInfoModule loginInfo = new LoginInfoModule("CMCC-AUTO", null, null,null,null,
 							manager.getCmccState().getmConnState().getLoginTimeLong());
 					TerminalInfoManager tm = new TerminalInfoManager(mcontext);
 					CMCCKeyValueList updatePerfer = tm.handlerTerminalInfo(loginInfo,manager.getMperferce(),false,"CMCC-AUTO",false,"");
 					if(updatePerfer != null){
						mcontext.updatePerferce(updatePerfer);						
					}
 					HashMap<String,String> map = new HashMap<String,String>();
					map.put("ssidName", "CMCC-AUTO");
					manager.mobclickAgentOnEvent(mcontext, "loginInfo", map);
 					break;
 				} 
 				case MSG_runtime_disconnect:{
 					String SSID;
 					// A null SSID falls back to the last connected network, but only while the
 					// connection state still reports connected. Otherwise nothing is done.
 					if(msg.obj == null){
 						if  (manager.getCmccState().getmConnState().isConnected() == false) {
 							break;
 	 					}
 						SSID = manager.getMperferce().last_connected_wifi;
 					}
 					else{
 						SSID = (String)msg.obj; 						
 					}
 					
 					// Computed once and reused for both the event upload and the logout work
 					// below.
 					boolean isorg = manager.getOrgSsidCache().containsKey(SSID);
 					if (Constant.CMCC_FREE.equals(SSID) || isorg){
 						if(manager.getCmccState().getRunState() == ConstantDefine.RUN_IN_FOREGROUND){
 							EventInfoModule eventInfoModule = new EventInfoModule();
 							Map<String, String> map = manager.getCmccState().getFreeBiz();
 							eventInfoModule.setEventId("-1");
 							eventInfoModule.setInfId("cmccfreeDisconnect");
 							String phonenum = "";
 							if(Constant.CMCC_FREE.equals(SSID)){
 								phonenum = Utils.getCMCCFreePhoneNum(manager);
 							}else{
 								GovBusinessStatusModule orgState = manager.getOrgStateCache().get(SSID);
								if(orgState != null){
									phonenum = orgState.getPhone_num();
								}
 							}
 							// The AC name, AC IP and user IP come from the free-business map and
 							// may be missing, in which case map.get passes null.
 							EventInfoModule.uploadEventInfo(mcontext,SSID,phonenum,eventInfoModule, 
 									map.get("wlanacname"),map.get("wlanacip"),map.get("wlanuserip"));
 						}
 					}
 					
 					if (WLANUtils.isCMCCHumanSSID(SSID) || isorg) {
 						if(manager.getCmccState().getRunState() == ConstantDefine.RUN_IN_FOREGROUND){
 							RunLogCat.i(tag," onCMCCSDisconnectedWork  "+ SSID);
 							// Updates from the state tool and the is_logined_operate=false entry
 							// are merged, so one updatePerferce call saves them all.
 							CMCCKeyValueList updateMap = new CMCCKeyValueList();
 							CMCCKeyValueList perferUpdate = manager.getFrontGroudWlanStateChangeTool().onCmccDisconnected(SSID, isorg, manager.getOrgStateCache().get(SSID));
 							if(perferUpdate != null){
								updateMap.getUpdateList().addAll(perferUpdate.getUpdateList());						
							}
 							
 							// For org SSIDs the cached status is written to the provider and
 							// pushed to the background handling, and only when a cache entry
 							// exists.
 							if(isorg){
 								if(manager.getOrgStateCache().get(SSID) != null){
 									CMCCProviderHelper.updateGovBusinessStatusBySsid(mcontext.getContentResolver(), manager.getOrgStateCache().get(SSID));
 									mcontext.updateOrgForBackground(manager.getOrgStateCache().get(SSID));
 								}
 							}
 							
 							CMCCEntity prefKeyValue = new CMCCEntity();  
 							prefKeyValue.setKey("is_logined_operate"); 
 							prefKeyValue.setValue(false);
 							updateMap.getUpdateList().add(prefKeyValue);
 							mcontext.updatePerferce(updateMap);
 						}
 					}
 				break;	
 				}
 				case MSG_runtime_connect:{
 					// Connect events are uploaded only for CMCC_FREE or org-cached SSIDs in the
 					// foreground. Unlike disconnects, no AC or user IP is sent.
 					if(msg.obj != null){
 						String SSID = (String)msg.obj;
 						if (Constant.CMCC_FREE.equals(SSID) || manager.getOrgSsidCache().containsKey(SSID)){
 							if(manager.getCmccState().getRunState() == ConstantDefine.RUN_IN_FOREGROUND){
 								EventInfoModule eventInfoModule = new EventInfoModule();
 								eventInfoModule.setInfId("cmccfreeConnectSuccess");
 								eventInfoModule.setEventId("-1");
 								String phonenum = "";
 	 							if(Constant.CMCC_FREE.equals(SSID)){
 	 								phonenum = Utils.getCMCCFreePhoneNum(manager);
 	 							}else{
 	 								GovBusinessStatusModule orgState = manager.getOrgStateCache().get(SSID);
 									if(orgState != null){
 										phonenum = orgState.getPhone_num();
 									}
 	 							}
 								EventInfoModule.uploadEventInfo(mcontext,SSID,phonenum,eventInfoModule,null,null,null);
 							}
 						}
 					}
 					
 				break;	
 				}
 				case 12:
 					openWifi();
 					break;
 				case 13:
 					scanWifi();
 					break;
 				default:
 					break;

 				}
 			}
 		};
	}

	/**
	 * Shows code 0 when airplane mode blocks Wi-Fi and code 2 when Wi-Fi is off. Otherwise it
	 * sends nothing, and later listener events drive the UI.
	 */
	public void initDetectorView(){
		RunLogCat.i(tag, "initDetectorView()");
		
		if(Settings.System.getInt(mcontext.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) ==1
				&& CMCCManager.is_wifiUseable_onAirplane == false){//开启飞行模式且不支持模式下开wifi
			muiHandler.sendEmptyMessage(0);
		}else{//关闭飞行模式
			boolean iswifiEnable = mWifiManager.isWifiEnabled();
			if (!iswifiEnable) {// 未开wifi，跳转开wifi界面
				muiHandler.sendEmptyMessage(2);
			}
		}
	}
	
	/**
	 * Entry point for opening Wi-Fi. Enabling runs on the worker thread through code 12.
	 */
	public void openWifiMsg(){
		if(mHandler != null){
			mHandler.sendEmptyMessage(12);
		}
	}
	
	private void openWifi(){
		RunLogCat.i(tag, "openWifi");
		// The one-shot listeners are registered before the enable request, so a quick state change
		// is not missed.
		mdetectorWifiReceiver.addWifiStateListener(operator_openwifi_enable_callback);
		mdetectorWifiReceiver.addWifiDisabledListener(operator_openwifi_disable_callback);
		WLANUtils.enableWLAN(mWifiManager);// 异步打开wifi
		// Arms a timeout through Utils when the asynchronous enable is requested.
		Utils.setEnableWLANTimeout(mcontext);
	}
	
	private void scanWifiMsg(){
		RunLogCat.i(tag, "scanWifiMsg");
		mHandler.sendEmptyMessage(13);
	}

	/**
	 * Registers the one-shot scan listener before startScan so the result is caught.
	 */
	private void scanWifi(){
		RunLogCat.i(tag, "scanWifi");
		mdetectorWifiReceiver.addScanListener(operator_wifiScan_callback);
		mWifiManager.startScan();
	}
	
	/**
	 * 退出欢迎界面需要展示的功能
	 * @param ishiddenView
	 */
	public void backToList(boolean ishiddenView){
		// Sends code 21 with the flag boxed as a Boolean in obj for the UI handler to read.
		Message msg = muiHandler.obtainMessage();
		msg.what = 21;
		msg.obj = ishiddenView;
		muiHandler.sendMessage(msg);
	}
	
	/*
	 * 自行添加对WIFIDetectorView的更改，不要在onCreat和onResume中添加
	 */
	public void addUpdateUI(WifiDetectorUIListener uiListener){
		RunLogCat.i(tag, "addUpdateUI");
		uiUpdateList.add(uiListener);
	}
	
	public void removeUpdateUI(WifiDetectorUIListener uiListener){
		RunLogCat.i(tag, "removeUpdateUI");
		uiUpdateList.remove(uiListener);
	}
	
	public void removeALLUpdateUI(){
		RunLogCat.i(tag, "removeALLUpdateUI");
		uiUpdateList.clear();
	}
	
	
	/**
	 * Notifies observers in the order they were added and runs on the calling listener's thread.
	 * The ssid argument is null at every call site in this class.
	 */
	private void updateUI(String ssid,int wifiEvent){
		RunLogCat.i(tag, "updateUI");
		if(uiUpdateList == null){
			return;
		}
		for(int i = 0;i < uiUpdateList.size();i++){
			uiUpdateList.get(i).updateUI(ssid, wifiEvent);
		}
	}
	
	/**
	 * Clears observers, unregisters all four runtime listeners and quits the worker looper, which
	 * drops messages still queued such as a pending delayed upload. One-shot operator listeners
	 * that are still registered are not removed here.
	 */
	public void distroy(){
		RunLogCat.i(tag, "distroy()");
		uiUpdateList.clear();
		mdetectorWifiReceiver.removeWifiStateListener(runtime_wifienable_callback);
		mdetectorWifiReceiver.removeWifiDisabledListener(runtime_wifidisable_callback);
		mdetectorWifiReceiver.removeConnectionListener(runtime_wificonnectivity_callback);
		mdetectorWifiReceiver.removeAirplaneModeListener(runtime_airplanemode_callback);
		if(runTimeThread != null){
			runTimeThread.getLooper().quit();
		}
	}
	
	
}
