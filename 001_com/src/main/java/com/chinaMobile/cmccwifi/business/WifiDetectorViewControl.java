/*
 * Bridges Wi-Fi broadcasts from a DetectorWifiReceiver to a UI Handler and a list of
 * ResultCodeListener callbacks. The receiver callbacks do the quick work and post numeric codes to
 * uiHandler. Slower work goes to frontRunHandler, which runs on its own HandlerThread: login and
 * logout records, event uploads, preference sync, enabling Wi-Fi and scanning. The airplaneModeOn
 * flag is set at construction and by the airplane callback, and it cuts most of the permanent
 * callbacks short. Opening Wi-Fi chains one-shot listeners: openWifi adds enable and disable
 * listeners, a successful enable removes them and requests a scan, and the scan callback removes
 * itself and reports to the UI.
 */
package com.chinamobile.cmccwifi.business;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.Settings;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.callback.ClickListener;
import com.chinamobile.cmccwifi.callback.DialogActionListener;
import com.chinamobile.cmccwifi.callback.ReadyListener;
import com.chinamobile.cmccwifi.callback.ResultCodeListener;
import com.chinamobile.cmccwifi.callback.TextListener;
import com.chinamobile.cmccwifi.callback.WaitListener;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.datamodule.CMCCKeyValueList;
import com.chinamobile.cmccwifi.datamodule.EventInfoModule;
import com.chinamobile.cmccwifi.datamodule.GovBusinessStatusModule;
import com.chinamobile.cmccwifi.datamodule.LoginInfoModule;
import com.chinamobile.cmccwifi.datamodule.NetMeterModule;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.provider.CMCCProviderHelper;
import com.chinamobile.cmccwifi.receiver.DetectorWifiReceiver;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.WifiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WifiDetectorViewControl {

    private String tag = "CMCCWifiDetectorViewControl";
    // 相关固定模块
    private CMCCApplication application;
    private DetectorWifiReceiver wifiReceiver;
    private WifiManager wifiManager;
    private CMCCManager cmccManager;
    // Handler
    private Handler uiHandler;
    /**
     * Owns the looper behind frontRunHandler; destroy quits that looper, after which
     * frontRunHandler no longer handles messages.
     */
    private HandlerThread frontRunThread;
    private Handler frontRunHandler;

    // 飞行模式信息
    private boolean airplaneModeOn = false; // 飞行模式状态
    // 消息Code
    private final int msgWifiOpenFailed = 2; // 打开wifi失败
    private final int msgRoaming = 3;
    /**
     * msgDisconnect and msgConnect are matched in the frontRunHandler switch, whose other cases
     * use the literal codes 2, 3, 12 and 13. Those codes go to a different handler from
     * msgWifiOpenFailed, so equal numbers do not clash.
     */
    private final int msgDisconnect = 4; // 断开后
    private final int msgConnect = 5; // 连接后

    // UI更新回调
    private List<ResultCodeListener> uiUpdateListeners = new ArrayList<ResultCodeListener>();

    /**
     * Registers the four runtime callbacks and starts the background thread, so destroy must be
     * called to undo both.
     */
    public WifiDetectorViewControl(CMCCApplication context, Handler handler, DetectorWifiReceiver receiver) {
        super();
        LogUtil2.logInfo(tag, "new CMCCWifiDetectorControl");
        application = context;
        uiHandler = handler;
        wifiReceiver = receiver;
        // 设置飞行模式
        if (Settings.System.getInt(application.getContentResolver(), Settings.System.AIRPLANE_MODE_ON,
                0) == 1 && !CMCCManager.is_wifiUseable_onAirplane) {
            // Airplane mode only counts when the static flag says Wi-Fi is unusable in it; for
            // example, a setting of 1 with that flag true leaves airplaneModeOn false.
            airplaneModeOn = true;
        }
        wifiManager = (WifiManager) application.getSystemService(Context.WIFI_SERVICE);
        cmccManager = application.getCmccManager();
        // 注册Receiver监听
        wifiReceiver.addWifiStateListener(wifiEnableCallback);
        wifiReceiver.addWifiDisabledListener(wifiDisableCallback);
        wifiReceiver.addConnectionListener(wifiConnectivityCallback);
        wifiReceiver.addAirplaneModeListener(airplaneModeCallback);

        // The thread must be started before getLooper is called, because HandlerThread.getLooper
        // waits until the thread has created its looper.
        frontRunThread = new HandlerThread("frontRunTimeThread");
        frontRunThread.start();
        frontRunHandler = new Handler(frontRunThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Every case runs on frontRunThread, so building terminal info, uploading events
                // and syncing preferences stay off the thread that posts the message.
                switch (msg.what) {
                    // Posted with a one-second delay by onTextError after CMCC-AUTO connects while
                    // online. It builds a login record stamped with the connection's login time,
                    // stores whatever key-value list the collector returns, then logs an analytics
                    // event for the SSID.
                    case 2: // 登录信息
                        LoginInfoModule loginInfo = new LoginInfoModule("CMCC-AUTO", null, null, null, null,
                                cmccManager.getCmccState().getmConnState().getLoginTimeLong());
                        TerminalInfoManager terminalInfoCollector = new TerminalInfoManager(
                                application);
                        CMCCKeyValueList list = terminalInfoCollector
                                .handlerTerminalInfo(loginInfo, cmccManager.getMperferce(), false,
                                        "CMCC-AUTO", false, "");

                        // A null list means there is nothing to store, so preference sync is
                        // skipped.
                        if (null != list) {
                            application.syncPerferce(list);
                        }

                        // 友盟统计
                        HashMap<String, String> mhashMap = new HashMap<String, String>();
                        mhashMap.put("ssidName", "CMCC-AUTO");
                        cmccManager.mobclickAgentOnEvent(application, "loginInfo", mhashMap);
                        break;
                    case 3: // 注销信息
                        
                        // msg.obj must be the Long byte count that onText posts with code 3; an
                        // empty obj cannot be unboxed into the long.
                        long totalFlow = (Long) msg.obj;
                        
                        Long loginTime = cmccManager.getCmccState().getmConnState().getLoginTimeLong();
                        // Logout time is the login time plus the time spent logged in, or 0 when
                        // no login time was recorded; for example, 1000 and 60 give 1060, while a
                        // login time of 0 gives 0.
                        Long logoutTime = loginTime != 0 ? loginTime + cmccManager.getCmccState().getLoginedTime() : 0;
                        LoginInfoModule logoutInfo = new LoginInfoModule("CMCC-AUTO", logoutTime, cmccManager.getCmccState()
                                .getLoginedTime(), totalFlow);
                        TerminalInfoManager logoutInfoCollector = new TerminalInfoManager(application);
                        CMCCKeyValueList logoutList = logoutInfoCollector
                                .saveLogoutInfo("CMCC-AUTO", logoutInfo, cmccManager.getMperferce().last_connected_wifi,
                                        cmccManager.getMperferce().pref_logout_info, cmccManager.getMperferce(), false, false, "");
                        if (null != logoutList) {
                            application.syncPerferce(logoutList);
                        }
                        break;
                    // msg.obj is the disconnected SSID from onText. With no SSID, the last
                    // connected one is used, but only while the connection state still says
                    // connected; otherwise the message is dropped.
                    case msgDisconnect:
                        String disSsid = null;
                        if(msg.obj == null) {
                            if(!cmccManager.getCmccState().getmConnState().isConnected()) {
                                return;
                            }
                            disSsid = cmccManager.getMperferce().last_connected_wifi;
                        } else {
                            disSsid = (String) msg.obj;
                        }
                        // SSIDs in the manager's org SSID cache share both the event upload and
                        // the disconnect bookkeeping below with the free SSID.
                        boolean isOrgSsid = cmccManager.getOrgSsidCache().containsKey(disSsid);

                        // The disconnect event is uploaded only while online. The free SSID takes
                        // its phone number from CmccWifiUtils and an org SSID from its cached
                        // status; the empty default stays when the cache holds no status.
                        if ((Constant.freeSsid.equals(disSsid) || isOrgSsid) && cmccManager.getCmccState().getRunState() == ConstantDefine.stateOnline) {
                            EventInfoModule eventInfoModule = new EventInfoModule();
                            Map<String, String> map = cmccManager.getCmccState().getFreeBiz();
                            eventInfoModule.setEventId("-1");
                            eventInfoModule.setInfId("cmccfreeDisconnect");
                            String phone_num = "";

                            if(Constant.freeSsid.equals(disSsid)) {
                                phone_num = CmccWifiUtils.getPhoneNumber(cmccManager);
                            } else {
                                GovBusinessStatusModule gModule = cmccManager.getOrgStateCache().get(disSsid);
                                if(null != gModule) {
                                    phone_num = gModule.getPhone_num();
                                }
                            }
                            EventInfoModule.uploadEventInfo(application, disSsid, phone_num,
                                    eventInfoModule, map.get("wlanacname"), map.get("wlanacip"), map.get("wlanuserip"));
                        }
                        // This is a separate test from the one above. Any SSID that WifiUtils
                        // counts as its own, plus org SSIDs, gets the bookkeeping, so it can run
                        // even when no event was uploaded.
                        if ((WifiUtils.isCmccSsid(disSsid) || isOrgSsid) && cmccManager.getCmccState().getRunState() == ConstantDefine.stateOnline) {
                            LogUtil2.logInfo(tag, " onCMCCSDisconnectedWork  " + disSsid);
                            // Gathers every preference change into one list so syncPerferce is
                            // called once per disconnect.
                            CMCCKeyValueList disconnectList = new CMCCKeyValueList();
                            CMCCKeyValueList listCMCC = cmccManager.getFrontGroudWlanStateChangeTool()
                                                             .onCmccDisconnected(disSsid, isOrgSsid, cmccManager.getOrgStateCache().get(disSsid));
                            if (null != listCMCC) {
                                disconnectList.getUpdateList().addAll(listCMCC.getUpdateList());
                            }
                            // The org status is written through the content provider before it is
                            // pushed to the application.
                            if(isOrgSsid && cmccManager.getOrgStateCache().get(disSsid) != null) {
                                CMCCProviderHelper.updateGovBusinessStatusBySsid(application.getContentResolver(), cmccManager.getOrgStateCache().get(disSsid));
                                application.pushOrgStatus(cmccManager.getOrgStateCache().get(disSsid));
                            }
                            // Appended on every disconnect that reaches this branch, so the
                            // logged-in-operation flag is cleared even when the state tool returns
                            // no list.
                            CMCCEntity exitOperation = new CMCCEntity();
                            exitOperation.setKey("is_logined_operate");
                            exitOperation.setValue(false);
                            disconnectList.getUpdateList().add(exitOperation);
                            application.syncPerferce(disconnectList);
                        }
                        break;
                    case msgConnect:
                        String connectedSsid = null;
                        // A connect message without an SSID is dropped.
                        if(msg.obj == null) {
                            return;
                        } else {
                            connectedSsid = (String) msg.obj;
                        }
                        // Only the free SSID and org SSIDs upload a connect event, and only while
                        // online; the access-controller fields are passed as null here, unlike on
                        // disconnect.
                        if (Constant.freeSsid.equals(connectedSsid) || cmccManager.getOrgSsidCache().containsKey(connectedSsid)) {
                            if (cmccManager.getCmccState().getRunState() == ConstantDefine.stateOnline) {
                                EventInfoModule eventInfoModule = new EventInfoModule();
                                eventInfoModule.setInfId("cmccfreeConnectSuccess");
                                eventInfoModule.setEventId("-1");
                                String phone_num = "";

                                if(Constant.freeSsid.equals(connectedSsid)) {
                                    phone_num = CmccWifiUtils.getPhoneNumber(cmccManager);
                                } else {
                                    GovBusinessStatusModule gModule = cmccManager.getOrgStateCache().get(connectedSsid);
                                    if(null != gModule) {
                                        phone_num = gModule.getPhone_num();
                                    }
                                }
                                EventInfoModule.uploadEventInfo(application, connectedSsid, phone_num,
                                        eventInfoModule, null, null, null);
                            }
                        }
                        break;
                    
                    // Codes 12 and 13 come from requestOpenWifi and requestScanWifi, so enabling
                    // Wi-Fi and starting a scan happen on frontRunThread.
                    case 12: // 打开wifi
                        openWifi();
                        break;
                    case 13: // 扫描wifi
                        scanWifi();
                        break;
                }

            }
        };
    }

    /**
     * Reports only blocking states: it posts 0 to uiHandler when airplane mode makes Wi-Fi
     * unusable, otherwise msgWifiOpenFailed when Wi-Fi is off, and nothing when Wi-Fi is on. It
     * reads the system setting directly rather than airplaneModeOn.
     */
    public void initDetectorView() {
        LogUtil2.logInfo(tag, "initDetectorView()");
        if (Settings.System.getInt(application.getContentResolver(), Settings.System.AIRPLANE_MODE_ON,
                0) == 1 && !CMCCManager.is_wifiUseable_onAirplane) {
            uiHandler.sendEmptyMessage(0);
            return;
        }

        if (!wifiManager.isWifiEnabled()) {
            uiHandler.sendEmptyMessage(msgWifiOpenFailed);
            return;
        }
    }

    /**
     * Only queues code 12; the actual enable happens in openWifi on frontRunThread.
     */
    public void requestOpenWifi() {
        if (frontRunHandler != null) {
            frontRunHandler.sendEmptyMessage(12);
        }
    }

    /**
     * The one-shot listeners are added before enableWifi so they are in place when the state
     * broadcast arrives; whichever of their callbacks fires removes both.
     */
    private void openWifi() {
        LogUtil2.logInfo(tag, "openWifi");
        wifiReceiver.addWifiStateListener(openWifiEnableCallback);
        wifiReceiver.addWifiDisabledListener(openWifiDisableCallback);
        WifiUtils.enableWifi(wifiManager);// 开启wifi
        CmccWifiUtils.scheduleEnableWlanTimeout(application);
    }

    private void requestScanWifi() {
        LogUtil2.logInfo(tag, "scanWifiMsg");
        frontRunHandler.sendEmptyMessage(13);
    }

    /**
     * wifiScanCallback removes itself on either outcome, so each scan request registers it exactly
     * once.
     */
    private void scanWifi() {
        LogUtil2.logInfo(tag, "scanWifi");
        wifiReceiver.addScanListener(wifiScanCallback);
        wifiManager.startScan();
    }

    /**
     * ui 更新
     */
    public void addUpdateUI(ResultCodeListener uiUpdate) {
        LogUtil2.logInfo(tag, "addUpdateUI");
        uiUpdateListeners.add(uiUpdate);
    }

    public void removeAllUpdateUI() {
        LogUtil2.logInfo(tag, "removeALLUpdateUI");
        uiUpdateListeners.clear();
    }

    /**
     * Calls the listeners in list order on the caller's thread. The codes sent are 0 for a
     * finished scan, 1 for Wi-Fi enabled, 2 for enable failed or Wi-Fi disabled, and 9 for
     * airplane mode on.
     */
    private void updateUI(String data, int code) {
        LogUtil2.logInfo(tag, "updateUI");
        if (uiUpdateListeners == null) {
            return;
        }
        for (int i = 0; i < uiUpdateListeners.size(); i++) {
            uiUpdateListeners.get(i).onResult(data, code);
        }
    }

    /**
     * The listener removals mirror the constructor's four registrations. The one-shot open and
     * scan listeners are not touched here and stay registered until their own callbacks fire.
     */
    public void destroy() {
        LogUtil2.logInfo(tag, "destroy()");
        uiUpdateListeners.clear();
        wifiReceiver.removeWifiStateListener(wifiEnableCallback);
        wifiReceiver.removeWifiDisabledListener(wifiDisableCallback);
        wifiReceiver.removeConnectionListener(wifiConnectivityCallback);
        wifiReceiver.removeAirplaneModeListener(airplaneModeCallback);
        if (frontRunThread != null) {
            // Quitting the looper discards pending messages, so a delayed login record (code 2)
            // still queued is dropped.
            frontRunThread.getLooper().quit();
        }
    }

    /**
     * 飞行模式回调接口
     */
    private WaitListener airplaneModeCallback = new WaitListener() {
        @Override
        public void onWait() {
            // Re-reads the system setting on every notice and keeps airplaneModeOn in step,
            // because the enable, disable and connectivity callbacks test that flag.
            int flight = Settings.System.getInt(application.getContentResolver(),
                    Settings.System.AIRPLANE_MODE_ON, 0);
            LogUtil2.logInfo(tag, "runtime_airplanemode_callback flight=" + flight);
            if (flight == 1 && !CMCCManager.is_wifiUseable_onAirplane) {// 飞行模式
                airplaneModeOn = true;
                // Entering airplane mode while online is reported to the state tool as Wi-Fi being
                // disabled, using the SSID stored in net_type.
                if (cmccManager.getCmccState().getRunState() == ConstantDefine.stateOnline) {
                    LogUtil2.logInfo(tag, " 标志位设置，视为异常下线  ");
                    String connetedSsid = cmccManager.getMperferce().net_type;
                    cmccManager.getFrontGroudWlanStateChangeTool().onWifiDisable(connetedSsid);
                }
                // Posts 0 for airplane on (wifi unusable in it) and 1 otherwise. Only the former
                // notifies listeners.
                uiHandler.sendEmptyMessage(0);
                updateUI(null, 9);
            } else {// 非飞行模式
                airplaneModeOn = false;
                uiHandler.sendEmptyMessage(1);
            }
        }
    };

    /**
     * Wifi使能状态回调接口
     */
    private ClickListener wifiEnableCallback = new ClickListener() {

        // Enable notices are ignored while airplane mode blocks Wi-Fi; failure notices in
        // onLongClick are handled regardless.
        @Override
        public void onClick() {
            if (airplaneModeOn == true) {
                return;
            }
            LogUtil2.logInfo(tag,
                    "runtime_wifienable_callback onWLANEnable  time="
                            + System.currentTimeMillis());
            updateUI(null, 1);
        }

        @Override
        public void onLongClick() {
            CmccWifiUtils.logMessage("runtime_wifienable_callback 收到打开wifi失败消息");
            LogUtil2.logInfo(tag, "runtime_wifienable_callback onWLANEnableFailed");
            // A failed enable marks the welcome check finished. The UI then gets msgWifiOpenFailed
            // if the last page was the logged-in one, otherwise code 17, and listeners get code 2.
            cmccManager.setIsWellcomCheckFinish(true);
            if (cmccManager.getCmccState().getLastPage() == ConstantDefine.stateLoggedIn) {
                uiHandler.sendEmptyMessage(msgWifiOpenFailed);
            } else {
                uiHandler.sendEmptyMessage(17);

            }
            updateUI(null, 2);
        }
    };
    /**
     * Wifi禁用状态回调接口
     */
    private ReadyListener wifiDisableCallback = new ReadyListener() {

        @Override
        public void onReady() {
            // In airplane mode the disable is expected, so nothing is reported and ad downloads
            // are left alone.
            if (airplaneModeOn == true) {
                return;
            }
            LogUtil2.logInfo(tag, "runtime_wifidisable_callback onWLANDisable");
            if (cmccManager.getCmccState().getLastPage() == ConstantDefine.stateLoggedIn) {
                uiHandler.sendEmptyMessage(msgWifiOpenFailed);
            } else {
                uiHandler.sendEmptyMessage(17);
            }
            updateUI(null, 2);
            // When online, the state tool records the loss of Wi-Fi for the SSID stored in
            // net_type before pending ad downloads are cancelled.
            if (cmccManager.getCmccState().getRunState() == ConstantDefine.stateOnline) {
                LogUtil2.logInfo(tag, " onWifiDisableWork  ");
                String connetedSsid = application.getCmccManager().getMperferce().net_type;
                cmccManager.getFrontGroudWlanStateChangeTool().onWifiDisable(connetedSsid);

            }
            AdDownloader.getInstance().cancelAll();

        }
    };

    /**
     * Wifi连接监听回调接口
     */
    private TextListener wifiConnectivityCallback = new TextListener() {

        /**
         * 当断开wifi连接时，调用该函数
         *
         * @param disConnetWifi
         *            已经断开的wifi名称
         */
        @Override
        public void onText(String disConnetWifi) {
            // Runs before the airplane check, so the portal pre-login is cleared on every
            // disconnect notice.
            cmccManager.clearPortalPerlogin();
            if (airplaneModeOn == true) {
                return;
            }
            // For CMCC-AUTO while online, the meter is ended here and its byte total posted as
            // code 3; a missing meter gives a total of 0.
            if("CMCC-AUTO".equals(disConnetWifi) && cmccManager.getCmccState().getRunState() == ConstantDefine.stateOnline) {
                NetMeterModule netMeter = cmccManager.getFrontGroudWlanStateChangeTool().getNetMeter();
                long totalFlow = 0;
                if(null != netMeter) {
                    totalFlow = netMeter.end();
                }
                frontRunHandler.sendMessage(frontRunHandler.obtainMessage(3, Long.valueOf(totalFlow)));
            }
            
            // Posted right after code 3 without delay, and the handler thread takes messages in
            // order, so the logout record is written before the disconnect bookkeeping runs.
            Message msg = new Message();
            msg.what = msgDisconnect;
            msg.obj = disConnetWifi;
            frontRunHandler.sendMessage(msg);
            
            // When idle rather than online, the meter of an own SSID is stopped without recording
            // logout flow.
            if(WifiUtils.isCmccSsid(disConnetWifi) && cmccManager.getCmccState().getRunState() == ConstantDefine.stateIdle) {
                cmccManager.getFrontGroudWlanStateChangeTool().stopMeter();
            }
            
            // Roaming is reset on every disconnect that gets past the airplane check.
            cmccManager.getCmccState().setRoaming(false);
            LogUtil2.logInfo(tag, "runtime_wificonnectivity_callback disConnetWifi  "
                    + disConnetWifi);
            AdDownloader.getInstance().cancelAll();
        }

        /**
         * 当连接wifi成功时，调用该函数
         *
         * @param connetedWifi
         *            已经连接成功的wifi名称
         */

        @Override
        public void onTextError(String connetedWifi, String wifiInfo) {
            if (airplaneModeOn == true) {
                return;
            }
            // For own or org SSIDs while online, the state tool records the connection with the
            // hot-remind mode. A login start is then recorded for CMCC-AUTO, or for CMCC only when
            // its scan result reports EAP security, and each of these posts 27 to the UI.
            if (WifiUtils.isCmccSsid(connetedWifi) || cmccManager
                    .getOrgSsidCache().containsKey(connetedWifi)) {
                if (cmccManager.getCmccState().getRunState() == ConstantDefine.stateOnline) {
                    LogUtil2.logInfo(tag, " onCMCCSConnectedWork  " + connetedWifi);
                    CMCCKeyValueList listCMCC = cmccManager.getFrontGroudWlanStateChangeTool().onCmccConnected(
                            connetedWifi, cmccManager.getMperferce().pref_hot_remind_mode);
                    if (null != listCMCC) {
                        application.syncPerferce(listCMCC);
                    }
                    if("CMCC-AUTO".equals(connetedWifi)) {
                        cmccManager.getFrontGroudWlanStateChangeTool().onLoginStart(connetedWifi, 0L, 0L);
                        uiHandler.sendEmptyMessage(27);
                    } else if("CMCC".equals(connetedWifi)) {
                        ScanResult result = WifiUtils.getConnectionScanResult(application);
                        if(null != result) {
                            if("EAP".equals(WifiUtils.getSecurityTypeFromCapabilities(result.capabilities))) {
                                cmccManager.getFrontGroudWlanStateChangeTool().onLoginStart(connetedWifi, 0L, 0L);
                                uiHandler.sendEmptyMessage(27);
                            }
                        }
                    }
                }
            }
            LogUtil2.logInfo(tag,
                    "runtime_wificonnectivity_callback connetedWifi  " + connetedWifi);
            // The connect message is sent for every SSID; the background handler drops it unless
            // the SSID is the free SSID or an org SSID.
            Message msg = new Message();
            msg.what = msgConnect;
            msg.obj = connetedWifi;
            frontRunHandler.sendMessage(msg);
            
            if("CMCC-AUTO".equals(connetedWifi) && cmccManager.getCmccState().getRunState() == ConstantDefine.stateOnline) {
                // The one-second delay places the login record (code 2) after the connect message
                // that is already queued.
                frontRunHandler.sendEmptyMessageDelayed(2, 1000);
            }
        }

        @Override
        public void onTextPair(String preBssid, String desBssid) {
        }
    };

    /**
     * 打开Wifi时的使能回调接口
     */
    private ClickListener openWifiEnableCallback = new ClickListener() {

        @Override
        public void onClick() {
            LogUtil2.logInfo(tag, "operator_openwifi_enable_callback onWLANEnable");
            // Both one-shot listeners are removed first, so later enable or disable broadcasts
            // reach only the permanent callbacks.
            wifiReceiver.removeWifiStateListener(openWifiEnableCallback);
            wifiReceiver.removeWifiDisabledListener(openWifiDisableCallback);

            // Posts 5 at once and 25 after 30 seconds, then starts a scan through the background
            // thread.
            uiHandler.sendEmptyMessage(5);

            // 30秒后发送延迟消息
            uiHandler.sendEmptyMessageDelayed(25, 30 * 1000);

            // 扫描wifi
            requestScanWifi();
        }

        @Override
        public void onLongClick() {
            // Removal happens here too, so a failed enable also ends the one-shot registration
            // before the failure is reported like the permanent callback does.
            wifiReceiver.removeWifiStateListener(openWifiEnableCallback);
            wifiReceiver.removeWifiDisabledListener(openWifiDisableCallback);

            CmccWifiUtils.logMessage("operator_openwifi_enable_callback 收到打开wifi失败消息");
            LogUtil2.logInfo(tag, "operator_openwifi_enable_callback onWLANEnableFailed");
            if (cmccManager.getCmccState().getLastPage() == ConstantDefine.stateLoggedIn) {
                uiHandler.sendEmptyMessage(msgWifiOpenFailed);
            } else {
                uiHandler.sendEmptyMessage(17);
            }
            updateUI(null, 2);
        }
    };

    /**
     * 打开Wifi时的禁用回调接口
     */
    private ReadyListener openWifiDisableCallback = new ReadyListener() {

        @Override
        public void onReady() {

            LogUtil2.logInfo(tag, "operator_openwifi_disable_callback onWLANDisable");
            wifiReceiver.removeWifiStateListener(openWifiEnableCallback);
            wifiReceiver.removeWifiDisabledListener(openWifiDisableCallback);
            // Wi-Fi going off during the open attempt only posts 4 to the UI; no listener code is
            // sent.
            uiHandler.sendEmptyMessage(4);
        }
    };

    /**
     * Wifi扫描回调接口
     */
    private DialogActionListener wifiScanCallback = new DialogActionListener() {
        @Override
        public void onConfirm() {
            LogUtil2.logInfo(tag, "operator_wifiScan_callback onScanFinish");
            // Removed first on both outcomes, so one scan gives one report: on success, 9 to the
            // UI and listener code 0.
            wifiReceiver.removeScanListener(wifiScanCallback);
            uiHandler.sendEmptyMessage(9);
            updateUI(null, 0);
        }

        @Override
        public void onCancel() {
            LogUtil2.logInfo(tag, "operator_wifiScan_callback onScanFalse");
            wifiReceiver.removeScanListener(wifiScanCallback);
            // A failed scan posts 6 to the UI and does not notify listeners.
            uiHandler.sendEmptyMessage(6);
        }
    };

}
