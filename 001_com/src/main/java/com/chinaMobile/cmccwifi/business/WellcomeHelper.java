/*
 * Runs a start-up Wi-Fi check on a dedicated looper thread and reports numeric result codes to a
 * status Handler. startNetworkCheck starts CheckThread once and waits on threadSync until the
 * thread's workHandler exists. It then does one of three things: finishes at once in airplane
 * mode, registers Wi-Fi state and scan listeners on the detector receiver, or posts
 * MSG_PRIOR_CHECK. priorCheck runs on the worker and compares the connected SSID with the
 * last-connected SSID from preferences. From that it finishes, queues pre-login, or posts
 * MSG_CONNECT to reconnect. resultCode and checkFinished are shared by the caller, the listener
 * callbacks and the worker; attachHandler replays the latest code, and release or forceFinish stop
 * the looper.
 */
package com.chinamobile.cmccwifi.business;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.List;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.callback.ClickListener;
import com.chinamobile.cmccwifi.callback.DialogActionListener;
import com.chinamobile.cmccwifi.callback.IntListener;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.receiver.DetectorWifiReceiver;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.WifiUtils;

/**
 * 欢迎页业务实现
 *
 */

@SuppressLint("NewApi")
public class WellcomeHelper {
    private final String logTag = "WellcomHelper";
    /**
     * What-codes handled by workHandler; the scan timeout uses the literal 25 instead of a named
     * constant, so both the post in wifiEnableCallback and the removeMessages calls must keep that
     * value.
     */
    private final int MSG_PRIOR_CHECK = 1;
    private final int MSG_CONNECT = 2;
    private final int MSG_PRE_LOGIN = 4;
    private final int MSG_START_SCAN = 5;
    private final int MSG_REMOVE_WIFI_CALLBACK = 6;
    private final int MSG_REMOVE_SCAN_CALLBACK = 7;
    private final int MSG_CONNECT_TIMEOUT = 8;
    private CMCCManager manager;
    private CMCCApplication app;
    /**
     * Created inside CheckThread.run, so it is null until the worker opens threadSync, and null
     * again after release.
     */
    private Handler workHandler;
    /**
     * Cleared at the start of every check, so codes produced before attachHandler are only kept in
     * resultCode and replayed there.
     */
    private Handler statusHandler;
    /**
     * Set when priorCheck starts so the Wi-Fi and scan callbacks do not queue a second
     * MSG_PRIOR_CHECK; reset by startNetworkCheck.
     */
    private boolean inPriorCheck = false;

    /**
     * Latest result of the check, -1 until some step assigns it; attachHandler sends and returns
     * this value.
     */
    private int resultCode = -1;
    /**
     * Each terminal step copies this into the manager with setIsWellcomCheckFinish;
     * setCheckFinished changes only this field.
     */
    private boolean checkFinished = false;
    /**
     * One-shot handshake between startNetworkCheck and CheckThread; recreated after release nulls
     * it.
     */
    private ConditionVariable threadSync = null;
    /**
     * Connected SSID read by priorCheck and read again by MSG_PRE_LOGIN on the same worker thread.
     */
    private String currentSsid = null;
    /**
     * Loaded from preferences at each startNetworkCheck; lastSecurity is compared with "EAP" and
     * "Open" when reconnecting.
     */
    private String lastConnSsid = "";
    private String lastSecurity = "";
    private WifiManager wifiManager;
    private DetectorWifiReceiver detectorReceiver;

    /**
     * Kept so release can quit the worker; release does nothing while it is still null.
     */
    private Looper threadLooper = null;
    /**
     * Non-null while a worker exists, so repeated startNetworkCheck calls reuse one thread until
     * release clears it.
     */
    private Thread checkThread = null;

    /**
     * Listener registered only when Wi-Fi was off at start. onClick reports code 2 when no scan
     * results exist yet and arms message 25 for 30000 ms, which ends the check with code 4 unless
     * scanCallback cancels it first; with results present it starts priorCheck directly.
     */
    private ClickListener wifiEnableCallback = new ClickListener() {
        @Override
        public void onClick() {
            CmccWifiUtils.logMessage("收到打开wifi时间" + System.currentTimeMillis());
            LogUtil2.logInfo(logTag, "wifienable_callback time=" + System.currentTimeMillis());
            // A null list and an empty list are both treated as having no scan results yet.
            if (wifiManager.getScanResults() == null || wifiManager.getScanResults().size() == 0) {
                resultCode = 2;
                if (statusHandler != null)
                    statusHandler.sendEmptyMessage(resultCode);
                workHandler.sendEmptyMessageDelayed(25, 30000);
            } else if (!inPriorCheck) {
                workHandler.sendEmptyMessage(MSG_PRIOR_CHECK);
            }
            // Unregistration is queued on the worker in both the success and failure paths, so
            // this listener is removed whichever way Wi-Fi enabling ends.
            workHandler.sendEmptyMessage(MSG_REMOVE_WIFI_CALLBACK);

        }

        @Override
        public void onLongClick() {
            CmccWifiUtils.logMessage(logTag + " 收到打开wifi失败消息");
            LogUtil2.logInfo(logTag, "wifienable_callback onWLANEnableFailed");
            workHandler.sendEmptyMessage(MSG_REMOVE_WIFI_CALLBACK);
        }
    };
    /**
     * Listener registered alongside wifiEnableCallback. onConfirm cancels the pending timeout,
     * reports 15 and starts priorCheck if needed; onCancel ends the check with code 4, the same
     * result the timeout path gives.
     */
    private DialogActionListener scanCallback = new DialogActionListener() {
        @Override
        public void onConfirm() {
            CmccWifiUtils.logMessage("收到系统扫描完成时间" + System.currentTimeMillis());
            // Cancels the 30 s message 25; without this, case 25 would later overwrite the result
            // with 4 and mark the check finished after a successful scan.
            workHandler.removeMessages(25);
            if (statusHandler != null)
                statusHandler.sendEmptyMessage(15);
            if (!inPriorCheck) {
                workHandler.sendEmptyMessage(MSG_PRIOR_CHECK);
            }
            workHandler.sendEmptyMessage(MSG_REMOVE_SCAN_CALLBACK);
        }

        @Override
        public void onCancel() {
            workHandler.removeMessages(25);
            resultCode = 4;
            checkFinished = true;
            if (statusHandler != null)
                statusHandler.sendEmptyMessage(resultCode);
            workHandler.sendEmptyMessage(MSG_REMOVE_SCAN_CALLBACK);
            manager.setIsWellcomCheckFinish(checkFinished);
        }
    };

    /**
     * Only caches the receiver and WifiManager; no thread or listener is set up until
     * startNetworkCheck.
     */
    public WellcomeHelper(CMCCApplication app, CMCCManager manager, PortalLoginManager loginManager) {

        this.manager = manager;
        detectorReceiver = this.manager.getmDetectorWifiReceiver();
        this.app = app;
        wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

    }

    public void startNetworkCheck() {
        LogUtil2.logInfo(logTag, "wellcomPageNetWrokCheck");
        // Callers must call attachHandler after this method to receive further codes; earlier
        // codes survive only in resultCode.
        statusHandler = null;
        inPriorCheck = false;
        currentSsid = null;
        lastConnSsid = manager.getMperferce().last_connected_wifi;
        lastSecurity = manager.getMperferce().last_connected_wifi_security;
        LogUtil2.logInfo(logTag, "lastConnSsid=" + lastConnSsid);
        CmccWifiUtils.logMessage(logTag + " lastConnSsid=" + lastConnSsid);

        // Clears any SSID chosen by a previous check before this one picks a new one.
        manager.setNeedToExpandSSID(null);
        if (threadSync == null)
            threadSync = new ConditionVariable();
        if (checkThread == null) {
            checkThread = new CheckThread();
            checkThread.start();
            synchronized (threadSync) {
                try {
                    LogUtil2.logDebug(logTag, "priorAndLoginCheckThread thread.start ok " + "  time=" + System.currentTimeMillis());
                    // Waits until CheckThread has assigned workHandler and opened threadSync;
                    // without this, the MSG_PRIOR_CHECK post below could dereference a null
                    // workHandler.
                    threadSync.block();
                } catch (Exception e) {
                }
            }
        }
        // Airplane mode is read with the Settings.Global key through Settings.System, defaulting
        // to 0 when unset; when it is on and the manager flag forbids Wi-Fi in airplane mode, the
        // check ends at once with code 0.
        if (Settings.System.getInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1
                && !CMCCManager.is_wifiUseable_onAirplane) {

            resultCode = 0;
            checkFinished = true;
            if (statusHandler != null) {
                statusHandler.sendEmptyMessage(resultCode);
            }
            manager.setIsWellcomCheckFinish(checkFinished);
        } else {
            WifiManager wifiManager = (WifiManager)app.getSystemService(Context.WIFI_SERVICE);
            boolean isWifiEnable = wifiManager.isWifiEnabled();
            LogUtil2.logInfo(logTag, "isWifiEnable=" + isWifiEnable);
            // With Wi-Fi off only the listeners are registered and code 1 reported; priorCheck is
            // then started later from one of the callbacks.
            if (!isWifiEnable) {
                detectorReceiver.addWifiStateListener(wifiEnableCallback);
                detectorReceiver.addScanListener(scanCallback);
                LogUtil2.logInfo(logTag, "setWifiEnabled time=" + System.currentTimeMillis());
                resultCode = 1;
                if (statusHandler != null)
                    statusHandler.sendEmptyMessage(resultCode);
            } else {
                workHandler.sendEmptyMessage(MSG_PRIOR_CHECK);

            }
        }
    }

    /**
     * 优选检测：根据当前连接的wifi和上次连接的ssid决定预登陆、自动登录、优选附着或结束检测
     */
    public void priorCheck() {
        // Runs on CheckThread, reached through MSG_PRIOR_CHECK posted by startNetworkCheck or a
        // listener callback.
        LogUtil2.logInfo(logTag, "priorCheck()");
        inPriorCheck = true;

        CmccWifiUtils.logMessage(logTag + " priorCheck() lastConnSsid=" + lastConnSsid);
        // The empty branch lets the method continue only when lastConnSsid is empty or one of the
        // five listed SSIDs; any other previous SSID ends the check here without assigning
        // resultCode or messaging statusHandler.
        if (("".equals(lastConnSsid) || "CMCC".equals(lastConnSsid)
                || "CMCC-EDU".equals(lastConnSsid)
                || "CMCC-AUTO".equals(lastConnSsid) || Constant.freeSsid.equals(lastConnSsid))) {
        } else {
            inPriorCheck = true;
            checkFinished = true;
            // 完成欢迎页检测
            manager.setIsWellcomCheckFinish(true);
            return;
        }
        currentSsid = WifiUtils.getConnectedSsid(app);

        // Connected to any other network: code 14 is sent with the SSID as msg.obj, the only
        // status message in this class that carries an object.
        if (currentSsid != null && (!currentSsid.equals("CMCC") && !currentSsid.equals("CMCC-EDU")) && !currentSsid.equals(Constant.freeSsid) && !currentSsid.equals("CMCC-AUTO")) {
            LogUtil2.logInfo(logTag, "有wifi连接，非cmcc,非edu 则不优选附着");
            resultCode = 14;
            checkFinished = true;
            if (statusHandler != null) {
                Message msg = statusHandler.obtainMessage();
                msg.what = resultCode;
                msg.obj = currentSsid;
                statusHandler.sendMessage(msg);
            }
            manager.setIsWellcomCheckFinish(checkFinished);
            return;
        }
        boolean isOpen = WifiUtils.isOpenNetwork(WifiUtils.getCurrentScanResult(app));

        /*
         * 已连接上cmcc，且是开放wifi，未进行预登陆，且未开启自动登陆，进行预登陆
         */
        if (currentSsid != null && currentSsid.equals("CMCC") && isOpen
                && manager.getCmccState().getPerLoginResult() == -1 && !manager.getMperferce().auto_login_cmcc) {
            // Pre-login is only queued and the method keeps going. For example, when connected to
            // open "CMCC" with last SSID "CMCC", no roaming and auto-login off, MSG_PRE_LOGIN is
            // queued and the branch below also sends 15 and finishes.
            workHandler.sendEmptyMessage(MSG_PRE_LOGIN);
        }
        /*
         * 已连接上开放的CMCC或者CMCC-EDU，且与上次连接的ssid相同
         */
        if (currentSsid != null && (currentSsid.equals("CMCC") && isOpen || currentSsid.equals("CMCC-EDU"))) {
            // If the connected SSID differs from lastConnSsid, control falls through to the
            // scan-result checks, where a non-null currentSsid always reaches the final else and
            // ends with code 15.
            if (currentSsid.equals(lastConnSsid)) {
                // A roaming status of 1 skips auto-login: roaming is recorded, the last SSID is
                // marked for expansion and the check ends with 15.
                if (CmccWifiUtils.getRoamingStatus((TelephonyManager) app.getSystemService(Service.TELEPHONY_SERVICE)) == 1) {
                    manager.getCmccState().setRoaming(true);
                    resultCode = 15;
                    manager.setNeedToExpandSSID(lastConnSsid);
                    checkFinished = true;
                    if (statusHandler != null)
                        statusHandler.sendEmptyMessage(resultCode);
                    manager.setIsWellcomCheckFinish(checkFinished);
                    return;
                }
                manager.getCmccState().setRoaming(false);
                /*
                 * 如果目前连接的是CMCC 且是开放wifi，且开启了自动登陆
                 * 或者当前连接的是CMCC-EDU，且开启了自动登陆
                 * 而且当前手机号密码均不为空，则进入自动登陆流程。
                 */
                if ((currentSsid.equals("CMCC") && isOpen && manager.getMperferce().auto_login_cmcc && manager.getMperferce().encrypted_phone_num_cmcc.length() != 0 && manager.getMperferce().encrypted_password_cmcc.length() != 0)
                        || (currentSsid.equals("CMCC-EDU") && manager.getMperferce().auto_login_cmccedu && manager.getMperferce().encrypted_phone_num_cmccedu.length() != 0 && manager.getMperferce().encrypted_password_cmccedu.length() != 0)) {
                    LogUtil2.logInfo(logTag, "自动登陆 ，进入自动登陆流程" + currentSsid);
                    resultCode = 10;
                    if (statusHandler != null)
                        statusHandler.sendEmptyMessage(resultCode);
                } else {
                    LogUtil2.logInfo(logTag, "优选为 非自动登录" + lastConnSsid);
                    resultCode = 15;
                    manager.setNeedToExpandSSID(lastConnSsid);
                    checkFinished = true;
                    if (statusHandler != null)
                        statusHandler.sendEmptyMessage(resultCode);
                    manager.setIsWellcomCheckFinish(checkFinished);
                }
                return;
            }
        } else if (currentSsid != null && (currentSsid.equals("CMCC-AUTO") || (currentSsid.equals("CMCC") && !isOpen))) {
            resultCode = 15;
            checkFinished = true;
            if (statusHandler != null)
                statusHandler.sendEmptyMessage(resultCode);
            manager.setIsWellcomCheckFinish(checkFinished);
            return;
        } else if (currentSsid != null && (currentSsid.equals(Constant.freeSsid))) {
            resultCode = 15;
            checkFinished = true;
            if (statusHandler != null)
                statusHandler.sendEmptyMessage(resultCode);
            // The free SSID is marked for expansion only when no free phone number has been
            // stored.
            if("".equals(manager.getMperferce().encrypted_free_phone_num)){
            	manager.setNeedToExpandSSID(currentSsid);
            }
            manager.setIsWellcomCheckFinish(checkFinished);
            return;
        }

        // Reached when not connected, or when connected to open "CMCC" or "CMCC-EDU" that differs
        // from lastConnSsid.
        List<ScanResult> scanResults = ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getScanResults();
        boolean containsScanResults = WifiUtils.containsSsid(scanResults, lastConnSsid);

        // Not connected and the last SSID is absent from the scan: nothing to reconnect to, so the
        // check ends with 15.
        if ((currentSsid == null) && !containsScanResults) {
            resultCode = 15;
            checkFinished = true;
            if (statusHandler != null)
                statusHandler.sendEmptyMessage(resultCode);
            manager.setIsWellcomCheckFinish(checkFinished);
        } else if ((currentSsid == null) && ("CMCC".equals(lastConnSsid)
                || "CMCC-EDU".equals(lastConnSsid)
                || "CMCC-AUTO".equals(lastConnSsid) || Constant.freeSsid.equals(lastConnSsid))) {
            LogUtil2.logInfo(logTag, "无wifi连接,cmcc或者edu,free优选，则进行优选附着");
            if (workHandler != null) {
                workHandler.sendEmptyMessage(MSG_CONNECT);
            }
        } else {
            LogUtil2.logInfo(logTag, "无wifi连接,cmcc不优选，欢迎页检测结束");
            resultCode = 15;
            checkFinished = true;
            if (statusHandler != null)
                statusHandler.sendEmptyMessage(resultCode);
            manager.setIsWellcomCheckFinish(checkFinished);
        }
    }

    /**
     * 设置状态回调，并立即发送当前的检测结果
     */
    public int attachHandler(Handler handler) {
        // The current code is sent before the handler is stored, so a handler attached before any
        // step has run receives -1; handler must not be null.
        handler.sendEmptyMessage(resultCode);
        this.statusHandler = handler;
        return resultCode;
    }

    /**
     * Prepares a looper, builds workHandler on it, opens threadSync to release startNetworkCheck,
     * then loops until release quits the looper.
     */
    private class CheckThread extends Thread {
        @Override
        public void run() {
            LogUtil2.logInfo(logTag, "priorAndLoginCheckThread thread start run ... " + " time=" + System.currentTimeMillis());
            Looper.prepare();
            threadLooper = Looper.myLooper();
            // This Handler binds to the looper prepared on this thread, so every case below,
            // including priorCheck, runs on CheckThread and not on the caller's thread.
            workHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case MSG_PRIOR_CHECK:
                            priorCheck();
                            break;
                        case MSG_CONNECT: {
                            if (statusHandler != null) {
                                // Code 15 is sent before reconnecting, so the status handler
                                // receives it even when the branches below later send 10, 16 or
                                // 18.
                                statusHandler.sendEmptyMessage(15);
                            }
                            // EAP networks need a saved WifiConfiguration. If none exists but
                            // credentials are stored, one is built and saved; if there is still
                            // none, the case breaks without a result and the check stays open.
                            if (lastConnSsid.equals("CMCC-AUTO") || (lastConnSsid.equals("CMCC") && lastSecurity.equals("EAP"))) {

                                boolean isWifiConfigExit = false;
                                WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
                                WifiConfiguration conf = WifiUtils.findConfigBySsidAndSecurity(wifiManager, lastConnSsid, "EAP");
                                if (conf != null) {
                                    isWifiConfigExit = true;
                                }

                                String userName;
                                String userPassword;
                                if(lastConnSsid.equals("CMCC-AUTO")) {
                                    userName = manager.getMperferce().encrypted_CMCC_AUTO_USERNAME;
                                    // A null stored password is treated as empty, so the length
                                    // check below skips building a configuration.
                                    userPassword = manager.getMperferce().encrypted_CMCC_AUTO_PASS == null ? ""
                                            : manager.getMperferce().encrypted_CMCC_AUTO_PASS;
                                } else { //CMCC
                                    userName = manager.getMperferce().encrypted_CMCC_PEAP_USERNAME;
                                    userPassword = manager.getMperferce().encrypted_CMCC_PEAP_PASS == null ? ""
                                            : manager.getMperferce().encrypted_CMCC_PEAP_PASS;
                                }
                                if (!isWifiConfigExit && userName.length() > 0 && userPassword.length() > 0) {
                                    WifiConfiguration config = WifiUtils.buildEapConfig(lastConnSsid, userName, userPassword);
                                    // New configuration gets priority one above the highest
                                    // existing one, e.g. highest 7 gives 8.
                                    config.priority = WifiUtils.getMaxPriority(wifiManager, null) + 1;
                                    wifiManager.addNetwork(config);
                                    wifiManager.saveConfiguration();
                                    isWifiConfigExit = true;
                                }
                                if (!isWifiConfigExit) {
                                    LogUtil2.logInfo(logTag, "上次连接的是" + "CMCC-AUTO 或者cmcc eap，没有找到配置，启动时不自动连接");
                                    break;
                                }
                            }
                            // A return of 1 leads to login or finish, 2 arms a 30 s timeout, and
                            // any other value ends the check with 18.
                            int isConnect = WifiUtils.connectToSsid(app, lastConnSsid, lastSecurity);
                            LogUtil2.logInfo(logTag, "WLANUtils.connect " + lastConnSsid);
                            // The free SSID is marked for expansion only without a stored free
                            // phone number; every other reconnected SSID is always marked.
                            if (Constant.freeSsid.equals(lastConnSsid) && "".equals(manager.getMperferce().encrypted_free_phone_num)) {
                            	manager.setWellcomeNeedToExpandSSID(lastConnSsid);
                            }else if(Constant.freeSsid.equals(lastConnSsid)){// 已绑定账号，不设置
                            	
                            }else{
                            	manager.setWellcomeNeedToExpandSSID(lastConnSsid);
                            }
                            if (1 == isConnect) {
                                // Grouped as (open "CMCC" with auto-login and both credentials) or
                                // ("CMCC-EDU" with auto-login and both credentials); only then is
                                // code 10 sent and the check left open.
                                if (lastConnSsid.equals("CMCC")
                                        && "Open".equals(lastSecurity)
                                        && manager.getMperferce().auto_login_cmcc
                                        && manager.getMperferce().encrypted_phone_num_cmcc.length() != 0
                                        && manager.getMperferce().encrypted_password_cmcc.length() != 0
                                        || lastConnSsid.equals("CMCC-EDU")
                                        && manager.getMperferce().auto_login_cmccedu
                                        && manager.getMperferce().encrypted_phone_num_cmccedu.length() != 0
                                        && manager.getMperferce().encrypted_password_cmccedu.length() != 0) {
                                    LogUtil2.logInfo(logTag, "cmcc open,edu 优选，cmcc open,edu已连接上  且自动登录，，则进行登陆");
                                    resultCode = 10;
                                    if (statusHandler != null)
                                        statusHandler.sendEmptyMessage(resultCode);
                                } else if ((lastConnSsid.equals("CMCC")
                                        || lastConnSsid.equals("CMCC-EDU"))) {
                                    resultCode = 15;
                                    manager.setNeedToExpandSSID(lastConnSsid);
                                    checkFinished = true;
                                    if (statusHandler != null)
                                        statusHandler.sendEmptyMessage(resultCode);
                                    manager.setIsWellcomCheckFinish(checkFinished);
                                } else if ("CMCC-AUTO".equals(lastConnSsid)) {
                                    // Reconnected "CMCC-AUTO" is the only path that sends code 16.
                                    resultCode = 16;
                                    LogUtil2.logInfo(logTag, "auto已连接上，优选cmcc-auto");
                                    checkFinished = true;
                                    if (statusHandler != null)
                                        statusHandler.sendEmptyMessage(resultCode);
                                    manager.setIsWellcomCheckFinish(checkFinished);
                                } else {
                                    resultCode = 15;
                                    if (statusHandler != null)
                                        statusHandler.sendEmptyMessage(resultCode);
                                    checkFinished = true;
                                    manager.setIsWellcomCheckFinish(true);
                                }
                            } else if (2 == isConnect) {
                                LogUtil2.logInfo(logTag, "开始连接");
                                // After 30000 ms MSG_CONNECT_TIMEOUT marks the check finished
                                // without sending any code to statusHandler.
                                workHandler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, 30 * 1000);
                            } else {
                                LogUtil2.logInfo(logTag, "未连接，连接失败");
                                resultCode = 18;
                                if (statusHandler != null)
                                    statusHandler.sendEmptyMessage(resultCode);
                                checkFinished = true;
                                manager.setIsWellcomCheckFinish(true);
                            }
                        }
                        break;
                        case MSG_PRE_LOGIN: {
                            // Pre-login runs on a separate thread. The callback records roaming
                            // for result 3, resets the expand SSID for result 0, stores the
                            // result, updates the AIDL state and broadcasts the login-finish
                            // action.
                            if (currentSsid != null && currentSsid.equals("CMCC")) {
                                new Thread(new PerLoginThread(new IntListener() {
                                    @Override
                                    public void onInt(int result) {
                                        LogUtil2.logInfo(logTag, "预登陆结果 " + result);
                                        CmccWifiUtils.logMessage("预登陆结果 " + result);
                                        // 3: 在漫游点
                                        if (result == 3) {
                                            manager.getCmccState().setRoaming(true);
                                        } else {
                                            manager.getCmccState().setRoaming(false);
                                        }
                                        if (result == 0) {
                                            manager.resetNeedToExpandSSID();
                                        }

                                        manager.getFrontGroudWlanStateChangeTool().getCmccState().setPerLoginResult(result);
                                        manager.updateCmccStateForAidl();
                                        app.onAppToBackground(false);
                                        Intent intent = new Intent(ConstantDefine.actionLoginFinish);
                                        app.sendBroadcast(intent);
                                    }
                                }, manager.getMperferce().judgeRoaming,manager.getFrontGroudWlanStateChangeTool())).start();
                            }
                            break;
                        }
                        case MSG_START_SCAN:
                            WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
                            wifiManager.startScan();
                            break;
                        case MSG_REMOVE_WIFI_CALLBACK:
                            LogUtil2.logInfo(logTag, "remove wifienable_callback");
                            detectorReceiver.removeWifiStateListener(wifiEnableCallback);
                            break;
                        case MSG_REMOVE_SCAN_CALLBACK:
                            detectorReceiver.removeScanListener(scanCallback);
                            break;
                        case MSG_CONNECT_TIMEOUT:
                            checkFinished = true;
                            manager.setIsWellcomCheckFinish(true);
                            break;
                        // Scan timeout armed by wifiEnableCallback: ends with code 4 and
                        // unregisters the scan listener directly instead of by message.
                        case 25:
                            resultCode = 4;
                            checkFinished = true;
                            if (statusHandler != null)
                                statusHandler.sendEmptyMessage(resultCode);
                            detectorReceiver.removeScanListener(scanCallback);
                            manager.setIsWellcomCheckFinish(checkFinished);
                            break;
                    }
                }
            };
            synchronized (threadSync) {
                LogUtil2.logError(logTag, "priorAndLoginCheckThreadSyncCond thread notify ...");
                // Opened only after workHandler is assigned, which is what lets the blocked
                // startNetworkCheck safely post to it.
                threadSync.open();
                LogUtil2.logError(logTag, "priorAndLoginCheckThreadSyncCond thread notify ok");
            }
            // Processes messages until release calls threadLooper.quit; any messages still
            // pending, such as a connect timeout, are discarded then.
            Looper.loop();
        }
    }

    public void setCheckFinished(boolean isFinished) {
        // Updates only the local flag; the manager's finished state is not touched here.
        checkFinished = isFinished;
    }

    /**
     * 释放资源
     */
    public void release() {
        LogUtil2.logInfo(logTag, "结束欢迎线程");
        try {
            // Acts only once the worker has started; clearing checkThread and threadSync lets the
            // next startNetworkCheck create a fresh thread and ConditionVariable.
            if (threadLooper != null) {
                LogUtil2.logInfo(logTag, "释放欢迎线程资源");
                detectorReceiver.removeWifiStateListener(wifiEnableCallback);
                detectorReceiver.removeScanListener(scanCallback);
                threadLooper.quit();
                workHandler = null;
                statusHandler = null;
                checkThread = null;
                threadSync = null;
                checkFinished = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 强制关闭欢迎页
     */
    public void forceFinish() {
        // Code 15 is stored for later attachHandler calls, but no message is sent and the
        // manager's finished flag is not updated here.
        resultCode = 15;
        checkFinished = true;
        this.release();
    }
}
