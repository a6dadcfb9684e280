/*
 * Runs in the background to follow Wi-Fi state, start portal pre-login or background auto-login
 * for the SSIDs it knows, run periodic safety and push-message checks, and keep one preference set
 * in step with a foreground process. Receiver callbacks from DetectorWifiReceiver, alarm
 * broadcasts and AIDL calls all feed the shared CMCCState held by backgroudWlanStateChangeTool.
 * They also build CMCCKeyValueList batches that go to mHandler, which applies them to memory and
 * XML and forwards them to the foreground listener. ssidCache and orgStateCache are filled on a
 * separate HandlerThread and read everywhere else. onCreate prepares helpers and alarms, and
 * doinit registers the Wi-Fi receivers only once welcome_versioncode matches the agreed value,
 * from onStart or from the AIDL agreement call.
 */
package com.chinamobile.cmccwifi.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.activity.WelcomeActivity;
import com.chinamobile.cmccwifi.bean.WiFiCheckItemBean;
import com.chinamobile.cmccwifi.bean.WiFiCheckResult;
import com.chinamobile.cmccwifi.business.AuthenPortal;
import com.chinamobile.cmccwifi.business.AuthenPortalForCheck;
import com.chinamobile.cmccwifi.business.FreeBaiduStateHelper;
import com.chinamobile.cmccwifi.business.NotificationHelper;
import com.chinamobile.cmccwifi.business.PerLoginThread;
import com.chinamobile.cmccwifi.business.PerferceConfigerHelper;
import com.chinamobile.cmccwifi.business.PushBizMessageHelper;
import com.chinamobile.cmccwifi.business.TerminalInfoManager;
import com.chinamobile.cmccwifi.business.wifidetector.DetectorWifiReceiver;
import com.chinamobile.cmccwifi.business.wifidetector.ScrenOnListener;
import com.chinamobile.cmccwifi.business.wifidetector.WLANAirPlaneModelListener;
import com.chinamobile.cmccwifi.business.wifidetector.WLANConnectivityListener;
import com.chinamobile.cmccwifi.business.wifidetector.WLANDisableListener;
import com.chinamobile.cmccwifi.business.wifidetector.WLANScanListener;
import com.chinamobile.cmccwifi.datacollection.DataCollectionAgent;
import com.chinamobile.cmccwifi.datamodule.AdAttributeModule;
import com.chinamobile.cmccwifi.datamodule.BizInfoModule;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.datamodule.CMCCKeyValueList;
import com.chinamobile.cmccwifi.datamodule.ErrorMessagesModule;
import com.chinamobile.cmccwifi.datamodule.EventInfoModule;
import com.chinamobile.cmccwifi.datamodule.GovBusinessStatusModule;
import com.chinamobile.cmccwifi.datamodule.LoginInfoModule;
import com.chinamobile.cmccwifi.datamodule.NetMeterModule;
import com.chinamobile.cmccwifi.datamodule.NotifiMessageModule;
import com.chinamobile.cmccwifi.datamodule.PortalResponseObj;
import com.chinamobile.cmccwifi.datamodule.PushMarketingBizInfo;
import com.chinamobile.cmccwifi.datamodule.ReqPushBizMsgModule;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderModule;
import com.chinamobile.cmccwifi.datamodule.SSIDConfigInfo;
import com.chinamobile.cmccwifi.datamodule.SSIDInfoModule;
import com.chinamobile.cmccwifi.datamodule.ScoreActivitesAdvert;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.event.IPushBizMsgCallback;
import com.chinamobile.cmccwifi.event.PerLoginListener;
import com.chinamobile.cmccwifi.http.PortalHttp;
import com.chinamobile.cmccwifi.response.ResponseHeader;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCState;
import com.chinamobile.cmccwifi.manager.CMCCStateForAidl;
import com.chinamobile.cmccwifi.manager.ICMCCService;
import com.chinamobile.cmccwifi.manager.IGetCMCCStateFromFrontGround;
import com.chinamobile.cmccwifi.manager.ILoginCallbackOnServiceListener;
import com.chinamobile.cmccwifi.manager.IPerLoginListener;
import com.chinamobile.cmccwifi.manager.IPerferceOrgUpdateListener;
import com.chinamobile.cmccwifi.manager.IServiceOnLineCheckListener;
import com.chinamobile.cmccwifi.manager.PerferceConfiger;
import com.chinamobile.cmccwifi.manager.ScreenUnlockOnLineCheckThread;
import com.chinamobile.cmccwifi.manager.WlanStateChangeTool;
import com.chinamobile.cmccwifi.provider.CMCCProviderHelper;
import com.chinamobile.cmccwifi.utils.ARPHelper;
import com.chinamobile.cmccwifi.utils.DNSHelper;
import com.chinamobile.cmccwifi.utils.JsonUtil;
import com.chinamobile.cmccwifi.utils.RoamingTools;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.SharedPreferencesUtils;
import com.chinamobile.cmccwifi.utils.Utils;
import com.chinamobile.cmccwifi.utils.WLANUtils;
import com.google.gson.Gson;
import com.qihoo360.mobilesafe.wifiexam.cloudcheck.WifiCloudCheckHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CMCCService extends Service {

    /**
     * Message codes for mHandler. All codes share one switch, so each must differ from the others
     * declared further down (1, 7, 8, 9, 10). Code 2 follows a Wi-Fi connection, 5 follows a
     * foreground login, and 6 carries preference changes that came from the foreground.
     */
    private static final int MSG_WIFI_CONNECTED_CHECK_PUSH_MESSAGE = 2;
    private static final int MSG_LOGINED_CHECK_PUSH_MESSAGE = 5;
    private static final int MSG_UPDATE_PERFERCE_FROM_FONTGROUND = 6;

    /**
     * The service broadcasts this action to itself, and dnsCheckReceiver picks it up. SSID and
     * PRELOGIN_RESULT are the extra keys it reads back; a missing pre-login extra reads as -1.
     */
    public static final String ACTION_DNS_CHECK = "action_dns_check";
    public static final String PRELOGIN_RESULT = "prelogin_result";
    public static final String SSID = "ssid";

    /**
     * Read by cacheSsidUpdateRunnable to get the latest scan results on the cache thread.
     */
    private WifiManager mWifiManager;
    /**
     * Owns the background CMCCState. The foreground replaces that state wholesale through
     * setMcmccState in turnDataToBackgroud, heartBeat and the heartbeat task, so never hold an old
     * reference to it across those calls.
     */
    private WlanStateChangeTool backgroudWlanStateChangeTool;
    private PerferceConfigerHelper perferceConfigerHelper;
    /**
     * Remote callbacks from the foreground process. registerPerferceUpdateAndPerLoginListener sets
     * all three together and the matching unregister clears all three. Each is null when no
     * foreground is attached.
     */
    private IPerLoginListener mperLoginListener;
    private IGetCMCCStateFromFrontGround mgetCMCCStateFromFrontGround;
    private IPerferceOrgUpdateListener mperferceOrgUpdateListener;

    /**
     * Code for preference batches produced in this service. The handler writes them and then also
     * pushes them to the foreground, unlike code 6.
     */
    public static final int MSG_UPDATE_PERFERCE_FROM_BACKGROUND = 7;
    /**
     * cacheSsidUpdateRunnable runs on this thread so that content-provider queries stay off the
     * main thread. The thread is started in onCreate and its looper is quit in onDestroy.
     */
    private HandlerThread cacheSsidUpdateThread = null;
    private Handler cacheSsidUpdateHandler = null;

    /**
     * Foreground listeners told about online/offline changes, but only while the run state is
     * RUN_IN_FOREGROUND. The list does not check for duplicates, so registering the same listener
     * twice notifies it twice.
     */
    private List<IServiceOnLineCheckListener> onlineCheckListenerList = new ArrayList<IServiceOnLineCheckListener>();
    /**
     * Pattern used both for log timestamps and to parse the server timestamp and start/end times
     * in PushBizMsgCallback.
     */
    private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Gate for scheduling pre-login. It starts true and is reset to true on disconnect, Wi-Fi
     * disable and airplane-mode change. connetedWifi clears it as soon as it schedules a pre-login
     * or free-biz message, so repeated connected events for one connection schedule only once.
     */
    private boolean isNeedPerLogin = true;

    public CMCCService() {
    }

    /**
     * A bind with the action "com.zentezo.g3wlan.service" gets the AIDL stub used across
     * processes. Any other bind, including one with no action, gets the local binder, whose
     * getService returns this instance directly.
     */
    @Override
    public IBinder onBind(Intent intent) {
        if (intent.getAction() != null && intent.getAction().equals("com.zentezo.g3wlan.service"))
            return this.mCMCCServiceBinder;
        else
            return mBinder;
    }

    /**
     * Local binder for callers in the same process that need direct access to the service object.
     */
    public class CMCCServiceBinder extends Binder {
        public CMCCService getService() {
            return CMCCService.this;
        }
    }

    /**
     * Handles the result of a PerLoginThread run. It is called on that worker thread through the
     * MSG_PERLOGIN callback, and from startPerlogin by the same route. It records the result,
     * updates roaming and portal state, merges province changes, copies the portal's pre-login
     * parameters, reports everything to the foreground and then starts the DNS check.
     */
    public void perLoginFinishStateUpdate(int prelogin, String ssid) {
        RunLogCat.i("CMCCService", "   perLoginFinish 预登陆结果 " + prelogin);
        Utils.writeLog("CMCCServiceperLoginFinish 预登陆结果 " + prelogin);

        // The result is stored first so that every later read in this method, and in the
        // foreground copy, sees the new value.
        this.backgroudWlanStateChangeTool.getMcmccState().setPerLoginResult(prelogin);

        // Roaming and return-back handling only happen while the background owns the state; in the
        // foreground the UI keeps its own copy.
        if (this.backgroudWlanStateChangeTool.getMcmccState().getRunState() == ConstantDefine.RUN_IN_BACKGROUND) {
            // Result 3 marks roaming outright. For other results the network operator decides: 1
            // sets roaming, 0 clears it, and any other value leaves the flag as it was.
            if (prelogin == 3) {
                this.backgroudWlanStateChangeTool.getMcmccState().setRoaming(true);
            } else {
                // 判断省网还是漫游网
                TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                int checkRoaming = Utils.checkRoamingByNetworkOperator(mTelephonyManager);

                if (checkRoaming == 1) {
                    this.backgroudWlanStateChangeTool.getMcmccState().setRoaming(true);
                } else if (checkRoaming == 0) {
                    this.backgroudWlanStateChangeTool.getMcmccState().setRoaming(false);
                }
            }

            // An SSID counts as "org" only if cacheSsidUpdateRunnable has already found it in the
            // provider. An SSID seen before the cache fills is treated as a plain SSID.
            boolean isORGSSID = this.ssidCache.containsKey(ssid);
            if (prelogin == 0) { // 已经在线
                // For result 0, Utils.isNeedReturnBack decides whether the stored login should be
                // restored. The org status for the SSID, which may be null, is passed along with
                // it.
                if (Utils.isNeedReturnBack(this, this.backgroudWlanStateChangeTool.getMcmccState(), this.perferceConfigerHelper.getmPerferce(), ssid, isORGSSID, this.orgStateCache.get(ssid))) {
                    this.backgroudWlanStateChangeTool.returnBackCMCCSLogin(ssid, this.perferceConfigerHelper.getmPerferce(), isORGSSID, this.orgStateCache.get(ssid));
                }
            }
        }

        // The problem notification is cleared on result 0 whatever the run state is.
        if (prelogin == 0) {
            NotificationHelper.clearNotification(CMCCService.this, R.drawable.status_bar_switch_apps_wifi_problem);
        }

        // Results 1, 2 and 3 reset the portal state. For a plain SSID, Utils.onPortalReset adds
        // the reset keys to updateMap. For an org SSID, the cached status object is reset in
        // place, written to the provider and pushed to the foreground.
        if (prelogin == 2 || prelogin == 1 || prelogin == 3) {
            CMCCKeyValueList updateMap = new CMCCKeyValueList();
            Message msg = new Message();
            msg.what = MSG_UPDATE_PERFERCE_FROM_BACKGROUND;

            boolean isORGSSID = this.ssidCache.containsKey(ssid);
            if (!isORGSSID) {
                updateMap = Utils.onPortalReset(this.backgroudWlanStateChangeTool, updateMap, ssid);
            } else {
                if (this.orgStateCache.get(ssid) != null) {
                    Utils.onPortalResetOrg(this.orgStateCache.get(ssid));

                    CMCCProviderHelper.updateGovBusinessStatusBySsid(getContentResolver(), this.orgStateCache.get(ssid));
                    updateOrgStatus(this.orgStateCache.get(ssid));
                }
            }

            // 省份变化
            String provice = AuthenPortal.getProvinceByAcName();
            boolean ischangeProvince = false;
            if (!"".equals(provice) && !"".equals(this.perferceConfigerHelper.getmPerferce().lastReconiseProvince) && !this.perferceConfigerHelper.getmPerferce().lastReconiseProvince.equals(provice)) {

                RunLogCat.i("AuthenPortal", "省份有变化 provinceOld=" + this.perferceConfigerHelper.getmPerferce().lastReconiseProvince + " currentProvince=" + provice);

                Utils.writeLog("AuthenPortal 省份有变化刷新列表  " + " 更新  getOrgStateCache " + " provinceOld=" + this.perferceConfigerHelper.getmPerferce().lastReconiseProvince + " currentProvince=" + provice);

                CMCCEntity prefKeyValue;
                prefKeyValue = new CMCCEntity();
                prefKeyValue.setKey("lastReconiseProvince");
                prefKeyValue.setValue(provice);
                updateMap.getUpdateList().add(prefKeyValue);

                ischangeProvince = true;

            }

            // The batch is sent even when it is empty; the handler then writes nothing and
            // forwards an empty map.
            msg.obj = updateMap;
            mHandler.sendMessage(msg);

            // The province broadcast waits 1500 ms on the same main looper. The preference message
            // queued just before it is therefore handled first, and receivers see the new
            // province.
            if (ischangeProvince) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intentfinish = new Intent(ConstantDefine.ACTION_PROVINCE_UPDATE);
                        CMCCService.this.sendBroadcast(intentfinish);
                    }
                }, 1500);
            }
        }

        // The portal is a singleton tied to the background tool. It still holds the parameters
        // gathered by the pre-login run that produced this result.
        AuthenPortal portal = AuthenPortal.getInstance(this.backgroudWlanStateChangeTool);
        Map<String, String> connParams = portal.getConnParams_perLogin();
        CMCCKeyValueList keyValues = new CMCCKeyValueList();

        // Result -1 skips the 360 check and leaves both keyValues and the stored pre-login
        // parameters untouched. The foreground still receives an empty map.
        if (prelogin != -1) {
            check360Wifi();

            // Each non-null parameter becomes one CMCCEntity, so the foreground can store them
            // under the same keys; null values are left out.
            if (connParams != null && connParams.size() > 0) {
                RunLogCat.i("CMCCService", "预登陆参数size=" + connParams.size());
                Utils.writeLog("AuthenPortal 预登陆参数size=" + connParams.size());
                Iterator<String> it = connParams.keySet().iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    Object value = connParams.get(key);
                    if (value != null) {
                        CMCCEntity keyvalue = new CMCCEntity();
                        keyvalue.setKey(key);
                        keyvalue.setValue(value);
                        keyValues.getUpdateList().add(keyvalue);
                    }
                }
            }

            // The parameter map is stored as returned, even if it is null or empty.
            this.backgroudWlanStateChangeTool.getMcmccState().setPortalConnParams_perLogin(connParams);
        }

        // 将结果同步到前台
        if (this.mperLoginListener != null) {
            try {
                Utils.writeLog("mperLoginListener 将预登录结果同步到前台");
                Bundle bundle = new Bundle();
                bundle.putSerializable("map", keyValues);

                PortalResponseObj responseobj = portal.getResponseObj();
                bundle.putSerializable("PortalResponseObj_code", responseobj.getCode());

                if (responseobj.getMsg() != null) {
                    bundle.putSerializable("PortalResponseObj_msg", responseobj.getMsg());
                }
                if (responseobj.getRequest() != null) {
                    bundle.putSerializable("PortalResponseObj_request", responseobj.getRequest());
                }
                if (responseobj.getExceptionDetail() != null) {
                    bundle.putSerializable("PortalResponseObj_exception", responseobj.getExceptionDetail());
                }

                mperLoginListener.perLoginResult(prelogin, portal.getWlanServiceUrl() == null ? "" : portal.getWlanServiceUrl(), bundle, portal.getPreCookie() == null ? "" : portal.getPreCookie(), ssid);
            } catch (DeadObjectException e) {
                e.printStackTrace();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 触发DNS检测
        Intent intent = new Intent();
        intent.setAction(ACTION_DNS_CHECK);
        intent.putExtra(SSID, ssid);
        intent.putExtra(PRELOGIN_RESULT, prelogin);
        sendBroadcast(intent);

    }

    private NetWorkAvailableReceiver networkAvailableReceiver;
    private FreeBaiduStateHelper freeBaiduStateHelper;
    /**
     * Kept so that onDestroy can cancel the six-hour push alarm that doinit sets.
     */
    private PendingIntent repeatPushMsgPendIntent;
    private final String TAG = "CMCCService";

    /**
     * The order matters here. Preferences are initialised first because the WlanStateChangeTool
     * constructor reads getmPerferce(), and the HandlerThread must be started before getLooper()
     * is called. The 360 and check-in alarms are set here, but serviceAlarmReceiver, which handles
     * them, is registered only in doinit; until then those broadcasts reach no receiver in this
     * service.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        RunLogCat.i(TAG, "onCreate");
        Utils.writeLog("onCreate");

        this.perferceConfigerHelper = new PerferceConfigerHelper(getApplicationContext());
        this.perferceConfigerHelper.initPerferceModule(false);

        // 初始化wlan状态改变后台面模块
        this.backgroudWlanStateChangeTool = new WlanStateChangeTool(new CMCCState(), this, this.perferceConfigerHelper.getmPerferce(), "Backgroud");

        freeBaiduStateHelper = FreeBaiduStateHelper.getInstance();

        this.mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        cacheSsidUpdateThread = new HandlerThread("cacheSsidUpdateThread");
        cacheSsidUpdateThread.start();

        this.cacheSsidUpdateHandler = new Handler(cacheSsidUpdateThread.getLooper());

        // 定时360检查
        this.checkWifi360();
        /*
         * 定时签到广告检查
         */
        this.checkCheckInAD();

        RoamingTools.init(CMCCService.this);
        IntentFilter dnsFilter = new IntentFilter();
        dnsFilter.addAction(ACTION_DNS_CHECK);
        // This receiver is registered in onCreate rather than doinit, so DNS check broadcasts are
        // handled even before the agreement has been given.
        this.registerReceiver(dnsCheckReceiver, dnsFilter);

        initLocationManager();
    }

    /**
     * Synchronized because it is entered from onStart on the main thread and from agreement() on a
     * binder thread. isInit is tested inside the lock, so only the first qualifying call registers
     * receivers and alarms. Callers must make sure welcome_versioncode already holds the agreed
     * value, as agreement() does before calling.
     */
    protected synchronized void doinit() {
        if (!this.isInit && this.perferceConfigerHelper.getmPerferce().welcome_versioncode == 701216) {
            // The IMSI is read only once across the helper's lifetime.
            if (!this.perferceConfigerHelper.isInitReadImsi()) {
                this.perferceConfigerHelper.initReadImsi();
            }

            // The receiver is seeded with the SSID connected right now, so it can tell a real
            // change from the state it started in.
            String connectedAP = WLANUtils.getConnectedAP(this);
            this.mDetectorWifiReceiver = new DetectorWifiReceiver(connectedAP);
            this.mDetectorWifiReceiver.addonWLANDisabledListener(this.service_wifidisable_callback);
            this.mDetectorWifiReceiver.addWLANDConnectivityListener(this.service_wificonnectivity_callback);
            this.mDetectorWifiReceiver.addWLANDConnectivityListener(this.wifiStateSecurityListener);
            this.mDetectorWifiReceiver.addWLANDConnectivityListener(this.check360WiFiConnectivityListener);
            this.mDetectorWifiReceiver.addWLANAirPlaneModelListener(this.service_airplanemode_callback);
            this.mDetectorWifiReceiver.addWLANScanListener(this.service_wifiScan_callback);
            this.mDetectorWifiReceiver.addScrenOnListener(this.screnOnListener);

            networkAvailableReceiver = new NetWorkAvailableReceiver();

            // Wi-Fi state, connection, scan, connectivity and airplane-mode actions all reach
            // DetectorWifiReceiver, which sends them to the listeners added above. USER_PRESENT
            // drives screnOnListener.
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
            filter.addAction("android.net.wifi.STATE_CHANGE");
            filter.addAction("android.net.wifi.SCAN_RESULTS");
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            filter.addAction("android.intent.action.AIRPLANE_MODE");
            // 屏幕解锁监听
            filter.addAction("android.intent.action.USER_PRESENT");

            registerReceiver(mDetectorWifiReceiver, filter);

            IntentFilter filterNetWork = new IntentFilter();
            filterNetWork.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            registerReceiver(networkAvailableReceiver, filterNetWork);

            // One receiver handles the four timer actions and the two app broadcasts for org-DB
            // updates and service login.
            IntentFilter filterPushmsg = new IntentFilter();
            filterPushmsg.addAction(pushMsgTimerAction);
            filterPushmsg.addAction(heartBeatTimerAction);
            filterPushmsg.addAction(wifi360CheckAction);
            filterPushmsg.addAction(checkinadCheckAction);

            filterPushmsg.addAction(ConstantDefine.ACTION_INITORGDB_UPDATE);
            filterPushmsg.addAction(ConstantDefine.ACTION_LOGIN_STAR_ONSERVICE);

            registerReceiver(serviceAlarmReceiver, filterPushmsg);

            /*
             * 启动定时任务循环，每6小时去获取通知栏数据
             */
            this.lastTimeGetPushMsg = this.perferceConfigerHelper.getmPerferce().last_update_notify_message_time;
            AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);

            Intent pushMsgIntent = new Intent(pushMsgTimerAction);
            pushMsgIntent.putExtra("from", getPushMsg_from_fixedRate);
            // Request code 0 with the fixed-rate source in the extras. The first alarm fires 5 s
            // from now and then repeats every 21600000 ms, which is 6 h. ELAPSED_REALTIME does not
            // wake the device, so an alarm that falls due while asleep is delivered at the next
            // wake.
            this.repeatPushMsgPendIntent = PendingIntent.getBroadcast(this, 0, pushMsgIntent, 0);
            long triggerAtTime = SystemClock.elapsedRealtime() + 5 * 1000;
            alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME, triggerAtTime, 21600000L, this.repeatPushMsgPendIntent);

            // 初始化CMCC-FREE
            SSIDConfigInfo freeSSIDConfig = CMCCProviderHelper.getFreeSSIDConfig(getContentResolver());
            if (freeSSIDConfig != null && freeSSIDConfig.getSsid() != null && freeSSIDConfig.getSsid().length() > 0) {
                RunLogCat.i(TAG, "CMCCService 动态设置CMCC-FREE的SSID freeSSID=" + freeSSIDConfig.getSsid() + "    freeSSIDName=" + freeSSIDConfig.getSsidName());
                Constant.CMCC_FREE = freeSSIDConfig.getSsid();
            }

            Utils.writeLog("CMCCService初始化完毕，lastTimeGetPushMsg=" + this.lastTimeGetPushMsg);
            RunLogCat.i("CMCCService", "初始化完毕 lastTimeGetPushMsg=" + this.lastTimeGetPushMsg);

            // isInit is set before the DNS and ARP listeners are attached. Because the method is
            // synchronized, no other caller can see it half done.
            this.isInit = true;

            // DNS检测结果
            DNSHelper.getInstance(this).addListener(new DNSHelper.DNSListener() {

                @Override
                public void dnsUnsafe(String ssid, String bssid, String dns) {
                    CMCCEntity kvPair = new CMCCEntity();
                    kvPair.setKey("is_cmcc_dns_check_safe");
                    kvPair.setValue(-1);
                    try {
                        CMCCService.this.updateDataToFront(kvPair);

                        Intent unsafeIntent = new Intent();
                        unsafeIntent.setAction("action_dns_unsafe");
                        CMCCService.this.sendBroadcast(unsafeIntent);

                        Intent intentfinish = new Intent(ConstantDefine.ACTION_360_CHECK_WIFI);
                        CMCCService.this.sendBroadcast(intentfinish);

                        // The count of 1 replaces "$num" in the warning text.
                        CMCCService.this.notifyWiFiCheck(1);

                        CMCCService.this.setUpLoadWangDaParams("local_unsafe_dns", "dns unsafe", ssid, bssid, dns);

                    } catch (RemoteException e) {
                    }

                }

                @Override
                public void dnsSafe(String ssid, String bssid, String dns) {

                    CMCCEntity kvPair = new CMCCEntity();
                    kvPair.setKey("is_cmcc_dns_check_safe");
                    kvPair.setValue(1);
                    try {
                        CMCCService.this.updateDataToFront(kvPair);
                    } catch (RemoteException e) {
                    }

                    Intent safeIntent = new Intent();
                    safeIntent.setAction("action_dns_safe");
                    CMCCService.this.sendBroadcast(safeIntent);

                }

            });

            // ARPHelper is given mHandler so its work can post back to the main thread. An ARP
            // change raises the same warning as unsafe DNS and uploads a separate event.
            ARPHelper.initInstance(CMCCService.this, this.mHandler);
            ARPHelper.getInstance().addListener(new ARPHelper.OnARPListChangeListener() {

                @Override
                public void onArpChanged(String ssid, String bssid, String dns) {
                    try {
                        CMCCService.this.notifyWiFiCheck(1);

                        CMCCService.this.setUpLoadWangDaParams("local_unsafe_arp", "arp unsafe", ssid, bssid, dns);
                    } catch (RemoteException e) {
                    }

                }
            });
        }
    }

    /**
     * The base onStartCommand calls onStart, so initialisation is tried on every start request.
     * isInit makes every call after the first a no-op.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        RunLogCat.i(TAG, "onStart()");
        super.onStart(intent, startId);

        if (!this.isInit) {
            doinit();
        }
    }

    /**
     * Only logs and delegates to the base class; the real start-up work happens in onStart.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        RunLogCat.i(TAG, "startCommand");
        return super.onStartCommand(intent, START_STICKY, startId);
    }

    /**
     * Sets a one-shot wake-up alarm 900000 ms (15 min) ahead for HeartbeatTimerTask. Each call
     * replaces the pending heartbeat alarm that has the same intent, so every foreground heartBeat
     * restarts the 15-minute countdown.
     */
    public void doheartBeat() {
        AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(heartBeatTimerAction);
        PendingIntent pendIntent = PendingIntent.getBroadcast(this, 3, intent, 0);

        long triggerAtTime = SystemClock.elapsedRealtime() + 900000L;
        alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, pendIntent);
    }

    /**
     * Repeating 360 check: first run after 5 s, then every 120000 ms. It uses ELAPSED_REALTIME, so
     * it does not wake a sleeping device.
     */
    public void checkWifi360() {
        AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(wifi360CheckAction);
        PendingIntent pendIntent = PendingIntent.getBroadcast(this, 3, intent, 0);

        long triggerAtTime = SystemClock.elapsedRealtime() + 1000 * 5;
        alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME, triggerAtTime, 1000 * 60 * 2,// 检查间隔两分钟
            pendIntent);
    }

    /**
     * Repeating check-in advert fetch: first run after 5 s, then every 43200000 ms (12 h). It uses
     * request code 4 and its own action.
     */
    public void checkCheckInAD() {
        AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(checkinadCheckAction);
        PendingIntent pendIntent = PendingIntent.getBroadcast(this, 4, intent, 0);

        long triggerAtTime = SystemClock.elapsedRealtime() + 1000 * 5;
        alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME, triggerAtTime, 1000 * 60 * 60 * 12,// 12小时
            pendIntent);
    }

    /**
     * All four unregistrations and the alarm cancel share one try block. The first call that
     * throws, for example when doinit never registered its receivers, skips every step after it
     * inside the block.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        RunLogCat.i(TAG, "onDestroy");

        try {
            unregisterReceiver(this.mDetectorWifiReceiver);
            unregisterReceiver(this.networkAvailableReceiver);
            unregisterReceiver(this.dnsCheckReceiver);

            if (this.repeatPushMsgPendIntent != null) {
                AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
                alarmMgr.cancel(this.repeatPushMsgPendIntent);
            }
            unregisterReceiver(this.serviceAlarmReceiver);
        } catch (Exception Ex) {
            Ex.printStackTrace();
        }

        NotificationHelper.clearNotification(CMCCService.this, R.drawable.status_bar_switch_apps_wifi_on);
        NotificationHelper.clearNotification(this, R.drawable.safety_small_icon);

        // clean cacheSsidUpdateRunnable when onDestory ,avoid use the object of
        // CMCCService which is recycle
        if (this.cacheSsidUpdateHandler != null) {
            this.cacheSsidUpdateHandler.removeCallbacks(this.cacheSsidUpdateRunnable);
        }

        // clean cacheSsidUpdateHandler when onDestory ,avoid use the object of
        // CMCCService which is recycle
        if (this.cacheSsidUpdateThread != null) {
            this.cacheSsidUpdateThread.getLooper().quit();
        }

        // The service asks to be started again as its last step of destruction.
        Intent intent = new Intent();
        intent.setClass(this, CMCCService.class);
        startService(intent);
    }

    /**
     * True only while the shared CMCCState says the background owns it. The foreground changes
     * this through turnToFrontgroud and the state it sends back.
     */
    public boolean isRunInBackground() {
        return this.backgroudWlanStateChangeTool.getMcmccState().getRunState() == ConstantDefine.RUN_IN_BACKGROUND;
    }

    private DetectorWifiReceiver mDetectorWifiReceiver;
    private ILoginCallbackOnServiceListener mILoginCallbackOnServiceListener;

    /**
     * On Wi-Fi disable, the scan throttle, free-biz state and pre-login gate are all reset. In the
     * background, onWifiDisableWork also gets the SSID stored as net_type, the network the
     * preferences treat as logged in.
     */
    private WLANDisableListener service_wifidisable_callback = new WLANDisableListener() {
        @Override
        public void onWLANDisable() {
            RunLogCat.i("CMCCService", "service_wifidisable_callback onWLANDisable");
            // 0 makes the next onScanFinish pass its 3-second check straight away.
            lastScanTime = 0;
            freeBaiduStateHelper.clearState();
            isNeedPerLogin = true;

            if (backgroudWlanStateChangeTool.getMcmccState().getRunState() == ConstantDefine.RUN_IN_BACKGROUND) {
                RunLogCat.i("CMCCService", "service_wifidisable_callback onWifiDisableWork  ");
                String loginedSSID = perferceConfigerHelper.getmPerferce().net_type;
                backgroudWlanStateChangeTool.onWifiDisableWork(loginedSSID);
            }
        }
    };

    private WLANAirPlaneModelListener service_airplanemode_callback = new WLANAirPlaneModelListener() {

        @Override
        public void onAirPlaneModeChanger() {
            // AIRPLANE_MODE_ON reads as 1 when airplane mode is on, and the 0 default is used if
            // the setting is missing.
            int flight = Settings.System.getInt(getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
            RunLogCat.i("CMCCService", "service_airplanemode_callback flight=" + flight);

            freeBaiduStateHelper.clearState();
            isNeedPerLogin = true;

            // Disable work runs only when airplane mode turned on while the background owns the
            // state. Turning it off only resets the free-biz state and the pre-login gate.
            if ((backgroudWlanStateChangeTool.getMcmccState().getRunState() == ConstantDefine.RUN_IN_BACKGROUND) && (flight == 1)) {
                String loginedSSID = perferceConfigerHelper.getmPerferce().net_type;
                backgroudWlanStateChangeTool.onWifiDisableWork(loginedSSID);
            } else {
                if ((backgroudWlanStateChangeTool.getMcmccState().getRunState() == ConstantDefine.RUN_IN_BACKGROUND)) {
                } else {

                }
            }
        }
    };

    private WLANConnectivityListener service_wificonnectivity_callback = new WLANConnectivityListener() {

        @Override
        public void connetingWifi(String ssid, String bssid) {
        }

        // Every preference change from one connection is gathered in updateMap and sent as a
        // single handler message further down. This keeps the writes for one event together, in
        // the order they were added.
        @Override
        public void connetedWifi(String ssid, String bssid) {
            CMCCKeyValueList updateMap = new CMCCKeyValueList();
            // Connected work runs for human-readable CMCC SSIDs or cached org SSIDs, and only in
            // the background.
            if ((WLANUtils.isCMCCHumanSSID(ssid) || ssidCache.containsKey(ssid)) && (backgroudWlanStateChangeTool.getMcmccState().getRunState() == ConstantDefine.RUN_IN_BACKGROUND)) {
                RunLogCat.i("CMCCService", "service_wificonnectivity_callback onCMCCSConnectedWork  " + ssid);

                CMCCKeyValueList perferUpdate = backgroudWlanStateChangeTool.onCMCCSConnectedWork(ssid, perferceConfigerHelper.getmPerferce().pref_hot_remind_mode);
                if (perferUpdate != null) {
                    updateMap.getUpdateList().addAll(perferUpdate.getUpdateList());
                }
            }

            CMCCEntity prefKeyValue = new CMCCEntity();
            prefKeyValue.setKey("last_connected_wifi");
            prefKeyValue.setValue(ssid);

            // The scan entry can be null if the connected AP is not in the current scan list. In
            // that case no security key is written and the EAP tests below fail.
            ScanResult scanResult = WLANUtils.getConnectionResult(CMCCService.this);
            if (scanResult != null) {
                CMCCEntity prefKeyValue1 = new CMCCEntity();
                prefKeyValue1.setKey("last_connected_wifi_security");
                prefKeyValue1.setValue(WLANUtils.getScanResultSecurity(scanResult));
                updateMap.getUpdateList().add(prefKeyValue1);
            }

            updateMap.getUpdateList().add(prefKeyValue);

            RunLogCat.i("CMCCService", "connected ssid=" + ssid);
            Utils.writeLog("CMCCService connected ssid=" + ssid);

            // 连接上wifi检查推送消息
            mHandler.sendEmptyMessage(MSG_WIFI_CONNECTED_CHECK_PUSH_MESSAGE);

            // 认证代码 start
            if (("CMCC-AUTO".equals(ssid) || "CMCC".equals(ssid) && scanResult != null && "EAP".equals(WLANUtils.getScanResultSecurity(scanResult.capabilities))) && backgroudWlanStateChangeTool.getMcmccState().getRunState() == ConstantDefine.RUN_IN_BACKGROUND) {
                // For these networks, being connected counts as logged in: terminal info is
                // gathered, the login timer starts at once, and an analytics event is sent only
                // when use_umeng is "1".
                LoginInfoModule loginInfo = new LoginInfoModule(ssid, null, null, null, null, backgroudWlanStateChangeTool.getMcmccState().getmConnState().getLoginTimeLong());
                TerminalInfoManager tm = new TerminalInfoManager(CMCCService.this);
                CMCCKeyValueList updatePerfer = tm.handlerTerminalInfo(loginInfo, perferceConfigerHelper.getmPerferce(), false, ssid, false, "");
                if (updatePerfer != null) {
                    updateMap.getUpdateList().addAll(updatePerfer.getUpdateList());
                }

                backgroudWlanStateChangeTool.loginTimeStart(ssid, 0, 0); // 连接上wifi 设置登陆时间

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("ssidName", ssid);
                if ("1".equals(perferceConfigerHelper.getmPerferce().use_umeng)) {
                    MobclickAgent.onEvent(CMCCService.this, "loginInfo", map);
                }

            }
            // 认证代码 end

            if (Constant.CMCC_FREE.equals(ssid) || ssidCache.containsKey(ssid)) {
                EventInfoModule eventInfoModule;
                if (backgroudWlanStateChangeTool.getMcmccState().getRunState() == ConstantDefine.RUN_IN_BACKGROUND) {
                    eventInfoModule = new EventInfoModule();
                    eventInfoModule.setInfId("cmccfreeConnectSuccess");
                    eventInfoModule.setEventId("-1");

                    String phonenum = "";
                    if (Constant.CMCC_FREE.equals(ssid)) {
                        phonenum = perferceConfigerHelper.getmPerferce().encrypted_free_phone_num;
                    } else {
                        GovBusinessStatusModule orgState = orgStateCache.get(ssid);
                        if (orgState != null) {
                            phonenum = orgState.getPhone_num();
                        }
                    }
                    EventInfoModule.uploadEventInfo(CMCCService.this, ssid, phonenum, eventInfoModule, null, null, null);
                }
            }

            // 更新配置
            Message msg = new Message();
            msg.what = MSG_UPDATE_PERFERCE_FROM_BACKGROUND;
            msg.obj = updateMap;
            mHandler.sendMessage(msg);

            // A missing SSID stops here, after the preferences have been queued, so no DNS or
            // login step runs.
            if (ssid == null || "".equals(ssid)) {
                return;
            }

            // CMCC类型网络，dns检测
            if ("CMCC".equals(ssid) && scanResult != null && !WLANUtils.isOpenProtocal(scanResult) && !"CMCC-WEB".equals(ssid)) {
                Intent intent = new Intent();
                intent.setAction(ACTION_DNS_CHECK);
                intent.putExtra(SSID, ssid);
                sendBroadcast(intent);
            } else {
                boolean isORGSSid = CMCCService.this.ssidCache.containsKey(ssid);
                boolean isCmccNeedPerlogin = true;
                // Auto-login takes priority. Pre-login is considered only when isKeeyLogin fails
                // for this SSID.
                if (isKeeyLogin(ssid)) {
                    RunLogCat.i("CMCCService", "符合自动登录条件");
                    Utils.writeLog("符合自动登录条件 " + ssid);
                    loginInService(); // 自动登陆
                } else {
                    RunLogCat.i("CMCCService", "不符合自动登录条件" + " is_keep_login=" + perferceConfigerHelper.getmPerferce().is_keep_login + "encrypted_phone_num_cmcc=" + perferceConfigerHelper.getmPerferce().encrypted_phone_num_cmcc + "encrypted_password_cmcc empty=" + TextUtils.isEmpty(perferceConfigerHelper.getmPerferce().encrypted_password_cmcc));

                    // && binds tighter than ||, so each group (org or CMCC or free SSID, CMCC-WEB,
                    // CMCC-EDU) needs isNeedPerLogin on its own. A second connected event for
                    // CMCC-EDU after the gate is cleared schedules nothing.
                    if (((isORGSSid) || ("CMCC".equals(ssid) && isCmccNeedPerlogin) || (Constant.CMCC_FREE.equals(ssid))) && isNeedPerLogin || "CMCC-WEB".equals(ssid) && isNeedPerLogin || "CMCC-EDU".equals(ssid) && isNeedPerLogin) {

                        // Result 5 is stored and sent to the foreground before the delayed
                        // message, so the foreground has a value for this SSID while pre-login
                        // runs. Remote failures are only printed.
                        backgroudWlanStateChangeTool.getMcmccState().setPerLoginResult(5);
                        if (mperLoginListener != null) {
                            try {
                                Bundle map = new Bundle();
                                mperLoginListener.perLoginResult(5, "", map, "", ssid);
                            } catch (DeadObjectException e) {
                                e.printStackTrace();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }

                        // CMCC, CMCC-EDU, org SSIDs and CMCC-WEB all schedule MSG_PERLOGIN after 1
                        // s, while the free SSID schedules MSG_FREE_BIZINFO instead. Each branch
                        // clears the gate, and an SSID matching none of them leaves it set.
                        if ("CMCC".equals(ssid) || "CMCC-EDU".equals(ssid)) {
                            Utils.writeLog("CMCC或者CMCC_EDU 启动预登录");
                            Message msgperlogin = Message.obtain(mHandler, MSG_PERLOGIN);
                            msgperlogin.obj = ssid;
                            mHandler.sendMessageDelayed(msgperlogin, 1 * 1000);

                            isNeedPerLogin = false;
                        } else if (Constant.CMCC_FREE.equals(ssid)) {
                            Message msgperlogin = Message.obtain(mHandler, MSG_FREE_BIZINFO);
                            msgperlogin.obj = ssid;
                            mHandler.sendMessageDelayed(msgperlogin, 1 * 1000);

                            isNeedPerLogin = false;
                        } else if (isORGSSid) {
                            Message msgperlogin = Message.obtain(mHandler, MSG_PERLOGIN);
                            msgperlogin.obj = ssid;
                            mHandler.sendMessageDelayed(msgperlogin, 1 * 1000);

                            isNeedPerLogin = false;
                        } else if ("CMCC-WEB".equals(ssid)) {
                            Message msgperlogin = Message.obtain(mHandler, MSG_PERLOGIN);
                            msgperlogin.obj = ssid;
                            mHandler.sendMessageDelayed(msgperlogin, 1 * 1000);

                            isNeedPerLogin = false;
                        }
                    }
                }
            }
        }

        /**
         * 是否满足自动登录条件
         * @param ssid
         * @return
         */
        private boolean isKeeyLogin(String ssid) {
            // True only for "CMCC" or "CMCC-WEB" when is_keep_login is on and that network's
            // stored phone number and password are both non-empty. Every other SSID returns false.
            return ("CMCC".equals(ssid) && perferceConfigerHelper.getmPerferce().is_keep_login && perferceConfigerHelper.getmPerferce().encrypted_phone_num_cmcc != null && !"".equals(perferceConfigerHelper.getmPerferce().encrypted_phone_num_cmcc) && perferceConfigerHelper.getmPerferce().encrypted_password_cmcc != null && !"".equals(perferceConfigerHelper.getmPerferce().encrypted_password_cmcc)) || ("CMCC-WEB".equals(ssid) && perferceConfigerHelper.getmPerferce().is_keep_login && !TextUtils.isEmpty(perferceConfigerHelper.getmPerferce().encrypted_phone_num_cmccweb) && !TextUtils.isEmpty(perferceConfigerHelper.getmPerferce().encrypted_password_cmccweb));
        }

        @Override
        public void disConnetingWifi(String ssid) {
        }

        // A disconnect first cancels app downloads. If no SSID is given and the background state
        // is not connected, it stops there; if still connected, the SSID stored as
        // last_connected_wifi is used instead.
        @Override
        public void disConnetWifi(String ssid) {
            RunLogCat.i("CMCCService", "service_disConnetWifi_callback ssid=" + ssid);
            Utils.writeLog("disConnetWifi service_disConnetWifi_callback ssid=" + ssid);

            Intent intent = new Intent();
            intent.setAction("com.chinamobile.cmccwifi.AppCancelAllDownload");
            getApplicationContext().sendBroadcast(intent);
            Utils.writeLog("推荐应用下载：取消所有下载进程");

            if (ssid == null || "".equals(ssid)) {
                if (!backgroudWlanStateChangeTool.getMcmccState().getmConnState().isConnected()) {
                    return;
                }
                ssid = perferceConfigerHelper.getmPerferce().last_connected_wifi;
            }

            Utils.writeLog("CMCCService service_disConnetWifi_callback ssid=" + ssid);

            // 断连清除预登录信息
            AuthenPortal.getInstance(backgroudWlanStateChangeTool).clearPreLogin();

            // netMeter.end() gives the data used in this session. It stays 0 when no meter exists
            // and is used only for the CMCC-AUTO logout record.
            long onlineDataFlow = 0;
            NetMeterModule netMeter = backgroudWlanStateChangeTool.getNetMeterModule();
            if (netMeter != null) {
                onlineDataFlow = netMeter.end();
            }

            if (Constant.CMCC_FREE.equals(ssid) || ssidCache.containsKey(ssid)) {
                EventInfoModule eventInfoModule;
                if (backgroudWlanStateChangeTool.getMcmccState().getRunState() == ConstantDefine.RUN_IN_BACKGROUND) {
                    eventInfoModule = new EventInfoModule();
                    Map<String, String> map = backgroudWlanStateChangeTool.getMcmccState().getFreeBiz();
                    eventInfoModule.setEventId("-1");
                    eventInfoModule.setInfId("cmccfreeDisconnect");

                    String phonenum = "";
                    if (Constant.CMCC_FREE.equals(ssid)) {
                        phonenum = perferceConfigerHelper.getmPerferce().encrypted_free_phone_num;
                    } else {
                        GovBusinessStatusModule orgState = orgStateCache.get(ssid);
                        if (orgState != null) {
                            phonenum = orgState.getPhone_num();
                        }
                    }

                    // The disconnect event carries the AC name, AC IP and user IP taken from the
                    // free-biz map held in the state.
                    EventInfoModule.uploadEventInfo(CMCCService.this, ssid, phonenum, eventInfoModule, map.get("wlanacname"), map.get("wlanacip"), map.get("wlanuserip"));
                }
            }

            CMCCKeyValueList updateMap = new CMCCKeyValueList();
            if ((WLANUtils.isCMCCHumanSSID(ssid) || ssidCache.containsKey(ssid)) && (backgroudWlanStateChangeTool.getMcmccState().getRunState() == ConstantDefine.RUN_IN_BACKGROUND)) {
                RunLogCat.i("CMCCService", "service_wificonnectivity_callback onCMCCSDisconnectedWork  " + ssid);
                // Disconnected work returns the preference changes to merge. Org status, changed
                // in place by it, is then written to the provider and pushed to the foreground.
                CMCCKeyValueList perferUpdate = backgroudWlanStateChangeTool.onCMCCSDisconnectedWork(ssid, ssidCache.containsKey(ssid), orgStateCache.get(ssid));
                updateMap.getUpdateList().addAll(perferUpdate.getUpdateList());

                if (ssidCache.containsKey(ssid) && orgStateCache.get(ssid) != null) {
                    CMCCProviderHelper.updateGovBusinessStatusBySsid(getContentResolver(), orgStateCache.get(ssid));
                    updateOrgStatus(orgStateCache.get(ssid));
                }
            }

            // Roaming is cleared on every disconnect whatever the run state is.
            backgroudWlanStateChangeTool.getMcmccState().setRoaming(false);

            // For CMCC-AUTO in the background, the logout record uses login time plus logined time
            // when login time is non-zero, otherwise 0. For example, 1000 plus 500 gives 1500.
            if ("CMCC-AUTO".equals(ssid) && (backgroudWlanStateChangeTool.getMcmccState().getRunState() == ConstantDefine.RUN_IN_BACKGROUND)) {
                Long loginTime = backgroudWlanStateChangeTool.getMcmccState().getmConnState().getLoginTimeLong();
                long totalLoginTime = 0;
                if (loginTime != 0) {
                    totalLoginTime = loginTime + backgroudWlanStateChangeTool.getMcmccState().getLoginedTime();
                }
                long loginedTime = backgroudWlanStateChangeTool.getMcmccState().getLoginedTime();
                LoginInfoModule loginInfo = new LoginInfoModule(ssid, totalLoginTime, loginedTime, onlineDataFlow);
                TerminalInfoManager tm = new TerminalInfoManager(CMCCService.this);
                // 断开wifi 保存下线信息
                CMCCKeyValueList perferUpdate = tm.saveLogoutInfo(ssid, loginInfo, perferceConfigerHelper.getmPerferce().last_connected_wifi, perferceConfigerHelper.getmPerferce().pref_logout_info, perferceConfigerHelper.getmPerferce(), false, false, "");
                updateMap.getUpdateList().addAll(perferUpdate.getUpdateList());
            }

            // The login timer ends for human CMCC, roaming and org SSIDs. Other networks never
            // started it in this class.
            if (WLANUtils.isCMCCHumanSSID(ssid) || RoamingTools.isRoamingSSID(CMCCService.this, ssid) || ssidCache.containsKey(ssid)) {
                backgroudWlanStateChangeTool.loginTimeEnd(ssid); // 断开wifi 结束登陆计时
            }

            // Posts only when something changed, unlike connetedWifi, which always posts.
            if (updateMap.getUpdateList().size() > 0) {
                Message msg = new Message();
                msg.what = MSG_UPDATE_PERFERCE_FROM_BACKGROUND;
                msg.obj = updateMap;
                mHandler.sendMessage(msg);
            }

            // The pre-login gate, free-biz state and the online and safety notifications are reset
            // for the next connection.
            isNeedPerLogin = true;
            CMCCService.this.freeBaiduStateHelper.clearState();
            NotificationHelper.clearNotification(CMCCService.this, R.drawable.status_bar_switch_apps_wifi_on);
            NotificationHelper.clearNotification(CMCCService.this, R.drawable.safety_small_icon);
        }

        @Override
        public String fromCallName() {
            return "service_wificonnectivity_callback";
        }

    };

    private WLANScanListener service_wifiScan_callback = new WLANScanListener() {
        @Override
        public void onScanFinish() {
            RunLogCat.i("CMCCService", "service_wifiScan_callback onScanFinish " + " run_state=" + backgroudWlanStateChangeTool.getMcmccState().getRunState());
            // Scan work runs only if 3000 ms have passed since lastScanTime or lastScanTime is 0.
            // The cache refresh is posted to the cache thread so provider queries run off the
            // receiver thread.
            if (lastScanTime == 0 || ((System.currentTimeMillis() - lastScanTime) > 3000)) {
                backgroudWlanStateChangeTool.onScanFinishWork(perferceConfigerHelper.getmPerferce().pref_hot_remind_mode);

                // 扫到新的ORG
                cacheSsidUpdateHandler.post(cacheSsidUpdateRunnable);
            }
        }

        @Override
        public void onScanFalse() {
            RunLogCat.i("CMCCService", "service_wifiScan_callback onScanFalse");

        }

    };

    private long lastScanTime = 0;

    /**
     * Shown when a pre-login on open CMCC returns a non-zero result. Tapping it brings
     * WelcomeActivity to the top without stacking a new copy.
     */
    private void notifyFreeCMCC() {
        Intent intent = new Intent(this, WelcomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
        NotificationHelper.postNotification(CMCCService.this, "打开客户端重新登录", "随E行免费上网已断开", contentIntent, R.drawable.status_bar_switch_apps_wifi_problem_big, R.drawable.status_bar_switch_apps_wifi_problem, 0, true, true, 2);
    }

    /**
     * Marks encrypted_360_results_notify as "true" and clears id 11 and the two status icons, so
     * only the warning is visible. It then posts the warning under id 11 with "$num" replaced by
     * num. The tap target is the MainActivity action when that component resolves, and
     * WelcomeActivity otherwise.
     */
    private void notifyWiFiCheck(int num) throws RemoteException {
        /*
         * 弹出通知， 并更新数据
         */
        Intent intent;
        if (isExistApplication()) {
            intent = new Intent();
            intent.setAction("com.chinamobile.cmccwifi.myaction");
            intent.setData(Uri.parse("info://true"));
        } else {
            intent = new Intent(this, WelcomeActivity.class);
        }

        this.updateDataToFront(new CMCCEntity("encrypted_360_results_notify", "true"));
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationHelper.clearNotification(this, 11);
        NotificationHelper.clearNotification(this, R.drawable.status_bar_switch_apps_wifi_on);
        NotificationHelper.clearNotification(this, R.drawable.safety_small_icon);
        NotificationHelper.postNotification(this, 11, R.drawable.safety_big_icon, R.drawable.safety_small_icon, this.getString(R.string.unsafe_wifi_title), this.getString(R.string.unsafe_wifi_des).replace("$num", String.valueOf(num)), System.currentTimeMillis(), true, contentIntent);
    }

    /**
     * True when the package manager can resolve the named MainActivity component, so the
     * notification opens it through its action.
     */
    private boolean isExistApplication() {
        Intent intent = new Intent();
        intent.setClassName("com.chinamobile.cmccwifi", "com.chinamobile.cmccwifi.MainActivity");
        if (getPackageManager().resolveActivity(intent, 0) != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Called when the heartbeat finds the user online again. In the background, the org lookup
     * uses the SSID connected now, while netType is what gets restored. In the foreground, each
     * listener is told separately, so one dead listener does not stop the others.
     */
    private void onDetectReturnOnline(String netType) {

        if (backgroudWlanStateChangeTool.getMcmccState().getRunState() == ConstantDefine.RUN_IN_BACKGROUND) {
            PerferceConfiger perfer = perferceConfigerHelper.getmPerferce();
            String connectedSSID = WLANUtils.getConnectedAP(this);
            boolean isORGSSID = ssidCache.containsKey(connectedSSID);

            if (Utils.isNeedReturnBack(this, backgroudWlanStateChangeTool.getMcmccState(), perfer, connectedSSID, isORGSSID, this.orgStateCache.get(connectedSSID))) {
                backgroudWlanStateChangeTool.returnBackCMCCSLogin(netType, perfer, isORGSSID, this.orgStateCache.get(connectedSSID));
            }
        }

        if (this.backgroudWlanStateChangeTool.getMcmccState().getRunState() == ConstantDefine.RUN_IN_FOREGROUND) {
            for (int i = 0; i < this.onlineCheckListenerList.size(); i++) {
                try {
                    this.onlineCheckListenerList.get(i).offLine_detectState_logined(netType);
                } catch (DeadObjectException e) {
                    e.printStackTrace();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            return;
        }
    }

    /**
     * Called when the heartbeat sees a portal page while the state still says online. For a plain
     * SSID, a portal page queues the preference reset. In the background, disconnectedByHeardBeat
     * clears the login; in the foreground, the listeners are told instead.
     */
    private void onDetectLogoffPoralPage(String netType, boolean isPortalPage) {

        if (isPortalPage) {
            // 判断非org的ssid才更新perfer都改为false
            boolean isORGSSID = ssidCache.containsKey(netType);
            if (!isORGSSID) {
                CMCCKeyValueList updateMap = new CMCCKeyValueList();
                updateMap = Utils.onPortalReset(backgroudWlanStateChangeTool, updateMap, netType);
                Message msg = new Message();
                msg.what = MSG_UPDATE_PERFERCE_FROM_BACKGROUND;
                msg.obj = updateMap;
                mHandler.sendMessage(msg);
            }
        }

        if (backgroudWlanStateChangeTool.getMcmccState().getRunState() == ConstantDefine.RUN_IN_BACKGROUND) {
            backgroudWlanStateChangeTool.disconnectedByHeardBeat(netType);
        }

        if (backgroudWlanStateChangeTool.getMcmccState().getRunState() == ConstantDefine.RUN_IN_FOREGROUND) {
            for (int i = 0; i < this.onlineCheckListenerList.size(); i++) {
                try {
                    this.onlineCheckListenerList.get(i).logined_detectState_offline(netType, isPortalPage);
                } catch (DeadObjectException e) {
                    e.printStackTrace();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            return;
        }
    }

    /**
     * A new connection drops any cached 360 data. A disconnect blanks the stored 360 results and
     * the update flag, both in preferences and in the foreground.
     */
    private WLANConnectivityListener check360WiFiConnectivityListener = new WLANConnectivityListener() {

        @Override
        public void connetingWifi(String ssid, String bssid) {
        }

        @Override
        public void connetedWifi(String ssid, String bssid) {
            CMCCApplication.mTemp360Data = "";
        }

        @Override
        public void disConnetingWifi(String ssid) {
        }

        @Override
        public void disConnetWifi(String ssid) {

            try {
                CMCCService.this.updateDataToFront(new CMCCEntity("encrypted_360_results", ""));
                CMCCService.this.updateDataToFront(new CMCCEntity("encrypted_360_update_data", ""));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public String fromCallName() {
            return "check360WiFiConnectivityListener";
        }
    };

    private WLANConnectivityListener wifiStateSecurityListener = new WLANConnectivityListener() {

        // Any earlier safety warning (id 11) belongs to the previous network, so it is cleared as
        // soon as a new connection starts.
        @Override
        public void connetingWifi(String ssid, String bssid) {
            NotificationHelper.clearNotification(CMCCService.this, 11);
        }

        @Override
        public void connetedWifi(String ssid, String bssid) {
            WLANUtils.getConnectionResult(CMCCService.this);

            // "<unknown ssid>" is what the platform reports when the SSID cannot be read, so no
            // DNS state is broadcast for it. Any other SSID outside the CMCC set is marked as
            // unchecked.
            if (!"<unknown ssid>".equals(ssid)) {
                if (!CMCCService.this.isCMCCWifi(ssid)) {
                    Utils.writeLog(this.fromCallName() + " connetedWifi ssid=" + ssid);
                    Intent intent = new Intent();
                    intent.setAction("action_dns_uncheck");
                    CMCCService.this.sendBroadcast(intent);
                }
            }

            // ARP monitoring is switched on for the new connection, creating the helper first if
            // doinit has not yet done so.
            if (ARPHelper.getInstance() != null) {
                ARPHelper.getInstance().setNeedTerminate(false);
            } else {
                ARPHelper.initInstance(CMCCService.this, mHandler);
                ARPHelper.getInstance().setNeedTerminate(false);
            }
        }

        @Override
        public void disConnetWifi(String ssid) {
            // A disconnect clears the warning and the DNS state and stops ARP monitoring.
            // is_cmcc_arp_check_safe is reset to 0 only in the in-memory preferences;
            // updateXMLPerferce is not called for it here.
            NotificationHelper.clearNotification(CMCCService.this, 11);
            CMCCService.this.clearDNSState();
            if (ARPHelper.getInstance() != null) {
                ARPHelper.getInstance().setNeedTerminate(true);

                CMCCKeyValueList updateMap = Utils.generateUpdateMap(CMCCService.this, "is_cmcc_arp_check_safe", 0);
                CMCCService.this.perferceConfigerHelper.getmPerferce().updatePerferce(updateMap);
                Utils.writeLog("ARPHelper IS_CMCC_ARP_CHECK_SAFE=" + perferceConfigerHelper.getmPerferce().is_cmcc_arp_check_safe);

            } else {
                ARPHelper.initInstance(CMCCService.this, mHandler);
                ARPHelper.getInstance().setNeedTerminate(true);

                CMCCKeyValueList updateMap = Utils.generateUpdateMap(CMCCService.this, "is_cmcc_arp_check_safe", 0);
                CMCCService.this.perferceConfigerHelper.getmPerferce().updatePerferce(updateMap);
                Utils.writeLog("ARPHelper IS_CMCC_ARP_CHECK_SAFE=" + perferceConfigerHelper.getmPerferce().is_cmcc_arp_check_safe);
            }

        }

        @Override
        public void disConnetingWifi(String ssid) {
        }

        @Override
        public String fromCallName() {
            return "wifiStateSecurityListener";
        }
    };

    private ServiceAlarmReceiver serviceAlarmReceiver = new ServiceAlarmReceiver();
    /**
     * Local binder returned by onBind for binds that lack the AIDL action.
     */
    private IBinder mBinder = new CMCCServiceBinder();

    /**
     * Message codes that share mHandler's switch with the constants declared at the top of the
     * class.
     */
    private final int MSG_PERLOGIN = 1;
    private final int MSG_FREE_BIZINFO = 8;

    private final int MSG_DOEVENT_UPLOAD = 9;
    private final int MSG_KEEP_ONLINE = 10;

    /**
     * isInit guards doinit. A lastTimeGetPushMsg of 0 means no fetch has ever succeeded: the
     * throttles let the next fetch through, and the request sends an empty lastTime.
     */
    private boolean isInit = false;
    private long lastTimeGetPushMsg = 0;

    /**
     * Starts an event upload when a connectivity change leaves Wi-Fi as the only connected
     * network. Plain networks upload at once. Among the portal SSIDs, only "CMCC" with EAP
     * security uploads here; the others upload after login in preLoginAndLogin. For example,
     * "CMCC-EDU" triggers nothing here.
     */
    class NetWorkAvailableReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

                NetworkInfo mobNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                // While mobile data is connected nothing is uploaded, so uploads from this
                // receiver go over Wi-Fi only.
                if (mobNetInfo != null && mobNetInfo.isConnected()) {

                } else {

                    String connectAP = WLANUtils.getConnectedAP(context);

                    if (connectAP != null && wifiNetInfo != null && wifiNetInfo.isConnected()) {

                        if (connectAP == null || !(connectAP.equals("CMCC") || connectAP.equals("CMCC-EDU") || connectAP.equals(Constant.CMCC_FREE) || ssidCache.containsKey(connectAP) || "CMCC-WEB".equals(connectAP))) {
                            Utils.writeLog("普通wifi 或者auto链接上，进行上传上报");
                            CMCCService.this.mHandler.sendEmptyMessage(MSG_DOEVENT_UPLOAD);
                        } else {
                            if (connectAP.equals("CMCC")) {
                                ScanResult scanResult = WLANUtils.getAfterConnectedResult(context);
                                if (scanResult != null && "EAP".equals(WLANUtils.getScanResultSecurity(scanResult.capabilities))) {
                                    RunLogCat.i("CMCCService", "cmcc eap 认证");
                                    Utils.writeLog("cmcc eap 认证，进行上传上报");
                                    CMCCService.this.mHandler.sendEmptyMessage(MSG_DOEVENT_UPLOAD);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Both stay 0.0 until initLocationManager gets a fix, and are written into each event built by
     * setUpLoadWangDaParams.
     */
    private double latitude = 0.0d;
    private double longitude = 0.0d;
    /**
     * Set before the login thread starts and cleared at the end of preLoginAndLogin.
     * loginInService refuses to start a second login while it is true.
     */
    private boolean isLogining = false;
    /**
     * Parses the JSON returned by the 360 check into WiFiCheckResult.
     */
    private Gson gson = new Gson();
    /**
     * Separate formatter used only for the timestamp in uploaded events.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /*
     * 10秒后触发一次权威数据检测
     */
    private void set360CheckWiFi() {
        AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(wifi360CheckAction);
        PendingIntent pendIntent = PendingIntent.getBroadcast(this, 3, intent, 0);

        long triggerAtTime = SystemClock.elapsedRealtime() + 10 * 1000;
        alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, pendIntent);

    }

    private final String wifi360CheckAction = "checkWifi.timer";
    private final String checkinadCheckAction = "checkADforCheckin.timer";

    /**
     * Runs on the main thread. Network work is handed to new threads, and the org cache refresh is
     * posted to the cache thread.
     */
    class ServiceAlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            RunLogCat.e("lxd", "lxd :" + action);

            if (pushMsgTimerAction.equals(action)) {
                // With no "from" extra this is -1, and PushInfoMessageTask fetches nothing because
                // -1 matches no source.
                int from = intent.getIntExtra("from", -1);
                // 通知栏信息拉取
                new Thread(new PushInfoMessageTask(from)).start();
            } else if (heartBeatTimerAction.equals(action)) {
                // 心跳检测
                new Thread(new HeartbeatTimerTask()).start();
            } else if (ConstantDefine.ACTION_INITORGDB_UPDATE.equals(action)) {
                cacheSsidUpdateHandler.post(cacheSsidUpdateRunnable);
                Utils.writeLog("初始化orgssid数据库完成 from service");
                RunLogCat.i("OrgSSIDHelper", "初始化orgssid数据库完成  from service");
            } else if (ConstantDefine.ACTION_LOGIN_STAR_ONSERVICE.equals(action)) {
                loginInService();
            } else if (wifi360CheckAction.equals(action)) {
                // 权威数据检测
                CMCCService.this.check360Wifi();
            } else if (checkinadCheckAction.equals(action)) {
                // 签到广告
                CMCCService.this.checkADforCheckIn();
            }
        }
    }

    /**
     * Entry point for other components to queue preference changes. Going through mHandler means
     * every write is applied on the main thread, in arrival order.
     */
    public void updatePerferce(CMCCKeyValueList updateMap) {
        Message msg = new Message();
        msg.what = MSG_UPDATE_PERFERCE_FROM_BACKGROUND;
        msg.obj = updateMap;
        mHandler.sendMessage(msg);
    }

    /**
     * Sends the status to the foreground under the key "orgStatus". It does nothing when no
     * listener is registered, and remote failures are only printed.
     */
    public void updateOrgStatus(GovBusinessStatusModule module) {
        if (this.mperferceOrgUpdateListener != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("orgStatus", module);
            try {
                this.mperferceOrgUpdateListener.updateOrgStatus(bundle);
            } catch (DeadObjectException e) {
                e.printStackTrace();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public WlanStateChangeTool getBackgroudWlanStateChangeTool() {
        return this.backgroudWlanStateChangeTool;
    }

    /**
     * Returns the live map, not a copy; entries added by a caller are seen by every lookup in this
     * service.
     */
    public Map<String, SSIDInfoModule> getSsidCache() {
        return this.ssidCache;
    }

    public Map<String, GovBusinessStatusModule> getOrgStateCache() {
        return this.orgStateCache;
    }

    public int getFreeBizState() {
        return this.freeBaiduStateHelper.getState();
    }

    /**
     * Clears the free-biz state, runs the search with the screen-density image type, and returns
     * whatever state the helper holds once searchFreeBizMessages returns. It is called from the
     * handler and from getAndWaitFreeBaidu.
     */
    public int waitFreeBaidu() {
        String imgType = Utils.imageType(this);

        this.freeBaiduStateHelper.clearState();
        this.freeBaiduStateHelper.searchFreeBizMessages(this, this.backgroudWlanStateChangeTool.getMcmccState(), this.perferceConfigerHelper.getmPerferce(), imgType);
        return this.freeBaiduStateHelper.getState();
    }

    /**
     * Org SSIDs found in the provider, keyed by SSID. In this class, entries are only ever added.
     */
    private Map<String, SSIDInfoModule> ssidCache = new HashMap<String, SSIDInfoModule>();

    /**
     * Org status for cached org SSIDs in the last recognised province. It is filled by the cache
     * runnable and replaced per SSID by the AIDL updateOrgStatus.
     */
    private Map<String, GovBusinessStatusModule> orgStateCache = new HashMap<String, GovBusinessStatusModule>();

    /**
     * Adds to both caches from the latest scan. First it looks up scanned SSIDs that are not yet
     * cached and are not one of the four built-in names. Then, once a province is known, it loads
     * status for cached SSIDs that have none. For example, scanned "X", "CMCC" and "Y" with X
     * already cached queries only Y.
     */
    private Runnable cacheSsidUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            List<ScanResult> tempList = mWifiManager.getScanResults();

            if (tempList != null && tempList.size() > 0) {
                List<String> nameList = new ArrayList<String>();
                for (int i = 0; i < tempList.size(); i++) {
                    String ssidTemp = tempList.get(i).SSID;

                    if (ssidTemp != null && !("CMCC".equals(ssidTemp)) && !("CMCC-AUTO".equals(ssidTemp)) && !("CMCC-EDU".equals(ssidTemp)) && !(Constant.CMCC_FREE.equals(ssidTemp)) && !ssidCache.containsKey(tempList.get(i).SSID)) {

                        nameList.add(tempList.get(i).SSID);
                    }
                }

                if (nameList.size() > 0) {
                    List<SSIDInfoModule> ssidConfigInfoList = CMCCProviderHelper.searchSsidsByNames(getContentResolver(), nameList);
                    if (ssidConfigInfoList != null && ssidConfigInfoList.size() > 0) {
                        for (int i = 0; i < ssidConfigInfoList.size(); i++) {
                            ssidCache.put(ssidConfigInfoList.get(i).getSsid(), ssidConfigInfoList.get(i));
                        }
                    }
                } else {
                }

                // 更新地域数据
                if ("".equals(perferceConfigerHelper.getmPerferce().lastReconiseProvince)) {
                    // With no recognised province, the status lookup is skipped, so orgStateCache
                    // stays empty until a province is stored.
                    return;
                } else {
                    List<String> nameList_Org = new ArrayList<String>();

                    Iterator<String> iter = ssidCache.keySet().iterator();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        if (!orgStateCache.containsKey(key)) {
                            nameList_Org.add(key);
                        }
                    }

                    if (nameList_Org.size() > 0) {
                        List<GovBusinessStatusModule> orgStatusList = CMCCProviderHelper.queryGovBusinessStatusBySsid(getContentResolver(), nameList_Org, perferceConfigerHelper.getmPerferce().lastReconiseProvince);
                        if (orgStatusList != null && orgStatusList.size() > 0) {
                            for (int i = 0; i < orgStatusList.size(); i++) {
                                orgStateCache.put(orgStatusList.get(i).getSsid(), orgStatusList.get(i));
                            }
                        }
                    } else {

                    }
                }
            } else {

            }
        }
    };

    /**
     * Throttles by source before fetching. A login fetch is dropped within 60000 ms of the last
     * one accepted; a Wi-Fi-connected fetch within 24 h of the last success; a fixed-rate fetch
     * within 21600000 ms (6 h). For example, a fixed-rate alarm 5 h after a success is dropped. It
     * then requests the notification and dialog resources, and PushBizMsgCallback handles the
     * reply.
     */
    private void searchPushBizMessages(String host, int fromCall) {
        try {
            String time;
            RunLogCat.i("CMCCService", "开始获取推送消息 CMCCService" + df.format(new Date()) + " from " + fromCall);
            Utils.writeLog("开始获取推送消息 CMCCService" + df.format(new Date()) + " from " + fromCall);
            if (fromCall == getPushMsg_from_login) {
                // -1 means no login fetch yet. The time is recorded when a fetch is accepted, not
                // when it succeeds.
                if (lastLoginGetPushMsgTime == -1 || (System.currentTimeMillis() - lastLoginGetPushMsgTime) >= 1 * 60 * 1000) {
                    lastLoginGetPushMsgTime = System.currentTimeMillis();
                } else {
                    RunLogCat.i("CMCCService", "登陆后获取推送消息，时间间隔不到1分钟，丢弃这次获取");
                    Utils.writeLog("登陆后获取推送消息，时间间隔不到1分钟，丢弃这次获取");
                    return;
                }
            }

            if (fromCall == getPushMsg_from_wifiConnected) {
                if (lastTimeGetPushMsg == 0 || (System.currentTimeMillis() - lastTimeGetPushMsg) >= 24 * 60 * 60 * 1000) {
                    // 可以取数据
                } else {
                    RunLogCat.i("CMCCService", "普通wifi连接上，间隔上次获取时间不到24小时，丢弃这次获取");
                    Utils.writeLog("普通wifi连接上，间隔上次获取时间不到24小时，丢弃这次获取");
                    return;
                }
            } else if (fromCall == getPushMsg_from_fixedRate) {
                if (lastTimeGetPushMsg == 0 || (System.currentTimeMillis() - lastTimeGetPushMsg) >= 21600000L) {
                    // 可以取数据
                } else {
                    RunLogCat.i("CMCCService", "轮询，间隔上次获取时间不到6小时，丢弃这次获取");
                    Utils.writeLog("轮询，间隔上次获取时间不到6小时，丢弃这次获取");
                    return;
                }
            }

            // The server receives an empty lastTime on the first fetch, otherwise the time of the
            // last success.
            if (lastTimeGetPushMsg == 0) {
                time = "";
            } else {
                time = Utils.formatTime(lastTimeGetPushMsg, "yyyy-MM-dd HH:mm:ss");
            }

            List<ReqPushBizMsgModule> requestPushBizResouceList = new ArrayList<ReqPushBizMsgModule>();

            ReqPushBizMsgModule reqResource;
            // 通知栏
            reqResource = new ReqPushBizMsgModule();
            reqResource.resourceCode = "CP0210000001";
            reqResource.lastTime = time;
            requestPushBizResouceList.add(reqResource);

            // 消息弹框
            reqResource = new ReqPushBizMsgModule();
            reqResource.resourceCode = "CP0220000002";
            reqResource.lastTime = time;
            requestPushBizResouceList.add(reqResource);

            PushBizMessageHelper pushBizMessageHelper = new PushBizMessageHelper(host);
            pushBizMessageHelper.setCallback(new PushBizMsgCallback(host, fromCall));

            String ssid = WLANUtils.getConnectedAP(this);
            // For a connected org SSID, the request carries the org flag and that org's phone
            // number.
            String orgPhoneNum = "";
            boolean isOrg = false;
            GovBusinessStatusModule orgStatus = getOrgStateCache().get(ssid);
            if (orgStatus != null) {
                isOrg = true;
                orgPhoneNum = orgStatus.getPhone_num();
            }
            pushBizMessageHelper.getPushBizMessages(this.getApplicationContext(), "0", requestPushBizResouceList, backgroudWlanStateChangeTool.getMcmccState(), this.perferceConfigerHelper.getmPerferce(), ssid, isOrg, orgPhoneNum);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a background login for CMCC or CMCC-WEB. The credential check uses the CMCC pair when
     * the SSID is "CMCC" and the web pair otherwise. Even with credentials, other SSIDs, an
     * already connected state, or a login already in progress stop it. Synchronized together with
     * isLogining, so only one login thread runs at a time.
     */
    private synchronized void loginInService() {
        final String ssid = WLANUtils.getConnectedAP(this);
        if (perferceConfigerHelper.getmPerferce().is_keep_login && ("CMCC".equals(ssid) ? !TextUtils.isEmpty(perferceConfigerHelper.getmPerferce().encrypted_phone_num_cmcc) && !TextUtils.isEmpty(perferceConfigerHelper.getmPerferce().encrypted_password_cmcc) : !TextUtils.isEmpty(perferceConfigerHelper.getmPerferce().encrypted_phone_num_cmccweb) && !TextUtils.isEmpty(perferceConfigerHelper.getmPerferce().encrypted_password_cmccweb))) {

            if ("CMCC".equals(ssid) || "CMCC-WEB".equals(ssid)) {
                if (backgroudWlanStateChangeTool.getMcmccState().getmConnState().isConnected()) {
                    RunLogCat.i("AuthenPortal", "在线状态");
                    Utils.writeLog("AuthenPortal 在线状态");
                } else {
                    // 登陆
                    if (!isLogining) {
                        Utils.writeLog("启动后台自动登录");
                        RunLogCat.i("AuthenPortal", "启动后台自动登录");
                        isLogining = true;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                RunLogCat.e("lxd", "lxd:startLogin");
                                preLoginAndLogin(ssid);
                            }
                        }).start();
                    } else {
                        Utils.writeLog("后台正在自动登录");
                        RunLogCat.i("AuthenPortal", "后台正在自动登录");
                        return;
                    }
                }
            } else {
                RunLogCat.i("AuthenPortal", "没连上cmcc");
                Utils.writeLog("AuthenPortal 没连上cmcc");
            }
        } else {
            RunLogCat.i("AuthenPortal", "loginInService 账号有误");
            Utils.writeLog("AuthenPortal loginInService 账号有误" + perferceConfigerHelper.getmPerferce().is_keep_login + "------" + perferceConfigerHelper.getmPerferce().encrypted_phone_num_cmccweb + "------" + TextUtils.isEmpty(perferceConfigerHelper.getmPerferce().encrypted_password_cmccweb));
        }
    }

    /**
     * Runs on the login thread. It shows a progress notification under id 101, picks the stored
     * credentials for the SSID and calls loginForKeepOnline. Result 1 is the full success path, 0
     * the already-online path, and anything else the failure path.
     */
    private void preLoginAndLogin(final String ssid) {
        Intent intent = new Intent(this, WelcomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = null;
        // On Honeycomb and later, the helper builder is tried first. NotificationCompat is the
        // fallback whenever it returns null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            notification = Utils.newNotificationBuilder(CMCCService.this, R.drawable.status_bar_switch_apps_wifi_on_big, R.drawable.status_bar_switch_apps_wifi_on, "正在登录中...", 0, "", contentIntent);
            if (notification != null) {
                RunLogCat.i("NotificationHelper", "newNotificationBuilder=" + notification.toString());
            }
        }

        Utils.writeLog("后台自动登录 notification" + notification);

        if (notification == null) {
            notification = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.status_bar_switch_apps_wifi_on).setWhen(0).setContentTitle("自动登录").setContentText("正在登录中...").setContentIntent(contentIntent).build();
        }

        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(101);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(101, notification);

        AuthenPortal portal = AuthenPortal.getInstance(backgroudWlanStateChangeTool);
        String mobibleNo;
        if ("CMCC-WEB".equals(ssid)) {
            mobibleNo = perferceConfigerHelper.getmPerferce().encrypted_phone_num_cmccweb;
        } else {
            mobibleNo = perferceConfigerHelper.getmPerferce().encrypted_phone_num_cmcc;
        }

        String passWord;
        if ("CMCC-WEB".equals(ssid)) {
            passWord = perferceConfigerHelper.getmPerferce().encrypted_password_cmccweb;
        } else {
            passWord = perferceConfigerHelper.getmPerferce().encrypted_password_cmcc;
        }

        // The try flag is computed by Utils.getTryFlag from the stored phone number and two keys
        // produced by Utils.getTryFlagKey.
        String tryFlag = Utils.getTryFlag(mobibleNo, Utils.getTryFlagKey(this, "5B9C03B5AB367B1C6A577BC267ABBB62DDAF438276FC3A85"), Utils.getTryFlagKey(this, "29148D9A7ADEE119DDAF438276FC3A85"));
        // Credentials are URL-encoded before they are sent. judgeRoaming and the preference object
        // are passed so the portal can choose its roaming handling.
        int loginResult = portal.loginForKeepOnline(URLEncoder.encode(mobibleNo), URLEncoder.encode(passWord), Utils.getVersion(CMCCService.this), ConstantDefine.MODE_STATIC_PWD, tryFlag, this, this.backgroudWlanStateChangeTool, this.perferceConfigerHelper.getmPerferce().judgeRoaming, ssid, this.perferceConfigerHelper.getmPerferce());

        Utils.writeLog("后台自动登录 loginResult=" + loginResult);
        RunLogCat.i("AuthenPortal", "后台自动登录 loginResult=" + loginResult);

        // Both 0 and 1 leave the pre-login result at 0.
        if (loginResult == 1 || loginResult == 0) {

            backgroudWlanStateChangeTool.getMcmccState().setPerLoginResult(0);

            if (loginResult == 1) {
                CMCCKeyValueList updateMap;
                Utils.writeLog("自动登录成功");
                RunLogCat.i("AuthenPortal", "自动登录成功");
                updateMap = new CMCCKeyValueList();

                // A successful login records the network, account, logout cookie and parameters,
                // and the login state: 11 for "CMCC", 51 otherwise. The heartbeat later reads
                // these states to decide whether to probe.
                CMCCEntity prefKeyValue = new CMCCEntity();
                prefKeyValue.setKey("login_net");
                prefKeyValue.setValue(ssid);
                updateMap.getUpdateList().add(prefKeyValue);

                prefKeyValue = new CMCCEntity();
                prefKeyValue.setKey("is_logined_operate");
                prefKeyValue.setValue(false);
                updateMap.getUpdateList().add(prefKeyValue);

                prefKeyValue = new CMCCEntity();
                prefKeyValue.setKey("net_type");
                prefKeyValue.setValue(ssid);
                updateMap.getUpdateList().add(prefKeyValue);

                prefKeyValue = new CMCCEntity();
                prefKeyValue.setKey("encrypted_login_name");
                prefKeyValue.setValue(mobibleNo);
                updateMap.getUpdateList().add(prefKeyValue);

                prefKeyValue = new CMCCEntity();
                prefKeyValue.setKey("encrypted_login_pwd");
                prefKeyValue.setValue(passWord);
                updateMap.getUpdateList().add(prefKeyValue);

                prefKeyValue = new CMCCEntity();
                prefKeyValue.setKey("logout_cookie");
                prefKeyValue.setValue(portal.getCookie());
                updateMap.getUpdateList().add(prefKeyValue);

                prefKeyValue = new CMCCEntity();
                prefKeyValue.setKey("logout_param_web");
                prefKeyValue.setValue(portal.getLogoutReq());
                updateMap.getUpdateList().add(prefKeyValue);

                prefKeyValue = new CMCCEntity();
                prefKeyValue.setKey("cmccs_login_state_web");
                prefKeyValue.setValue("CMCC".equals(ssid) ? 11 : 51);
                updateMap.getUpdateList().add(prefKeyValue);

                // If the portal returns no service URL, or an empty one, a fixed default is stored
                // so later calls always have a value.
                String wlanserviceUrl = portal.getWlanServiceUrl();
                if (wlanserviceUrl != null && wlanserviceUrl.length() > 0) {
                    prefKeyValue = new CMCCEntity();
                    prefKeyValue.setKey("wlanservice_url");
                    prefKeyValue.setValue(wlanserviceUrl);
                    updateMap.getUpdateList().add(prefKeyValue);
                } else {
                    prefKeyValue = new CMCCEntity();
                    prefKeyValue.setKey("wlanservice_url");
                    prefKeyValue.setValue("http://203.0.113.10:8002/wlan/WlanService");
                    updateMap.getUpdateList().add(prefKeyValue);
                }

                prefKeyValue = new CMCCEntity();
                prefKeyValue.setKey("last_logined_ip");
                prefKeyValue.setValue(AuthenPortal.getUserIp());
                updateMap.getUpdateList().add(prefKeyValue);

                Message msg = new Message();
                msg.what = MSG_UPDATE_PERFERCE_FROM_BACKGROUND;
                msg.obj = updateMap;
                mHandler.sendMessage(msg);

                // The login timer starts only after the preferences are queued. The login time it
                // sets is then used in the notification text below.
                backgroudWlanStateChangeTool.loginTimeStart(ssid, 0, 0);

                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(101);

                NotificationHelper.clearNotification(CMCCService.this, R.drawable.status_bar_switch_apps_wifi_on);
                NotificationHelper.clearNotification(CMCCService.this, R.drawable.safety_small_icon);
                NotificationHelper.clearNotification(CMCCService.this, R.drawable.status_bar_switch_apps_wifi_problem);

                String loginTime = Utils.formatTime(backgroudWlanStateChangeTool.getMcmccState().getmConnState().getLoginTimeLong(), "HH时mm分");
                // "$time" and "$ssid" in the ticker, and "$SSID" in the title, are replaced with
                // the login time as "HH时mm分" and the SSID.
                String tick = getString(R.string.notify_find_cmcc_and_logined).replace("$time", loginTime).replace("$ssid", ssid);

                String title = getString(R.string.notify_find_cmcc_and_logined_desp).replace("$SSID", ssid);
                NotificationHelper.handleSuccessNotify(CMCCService.this, tick, title, perferceConfigerHelper.getmPerferce().is_realtime_protection_on);

                LoginInfoModule loginInfo = new LoginInfoModule(ssid, mobibleNo, AuthenPortal.getAcName(), AuthenPortal.getUserIp(), AuthenPortal.getAcIp(), backgroudWlanStateChangeTool.getMcmccState().getmConnState().getLoginTimeLong());
                // Terminal info is reported on its own thread, without roaming.
                terminalThreadForCmcc(loginInfo, false);

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("ssidName", ssid);
                mobclickAgentOnEvent(CMCCService.this, "loginInfo", map);

                Utils.writeLog("自动登录后，进行上传上报");
                // The event upload starts after login, which covers the portal SSIDs that
                // NetWorkAvailableReceiver skipped.
                CMCCService.this.mHandler.sendEmptyMessage(MSG_DOEVENT_UPLOAD);

                try {

                    // Pre-login and logout parameters are converted to key/value lists, with null
                    // values left out, so the foreground can copy the background session. Remote
                    // failures are only printed.
                    if (mILoginCallbackOnServiceListener != null) {
                        CMCCKeyValueList perLogin_keyValues;
                        CMCCKeyValueList logout_keyValues;
                        Map<String, String> connParams = portal.getConnParams_perLogin();
                        Map<String, String> logoutParams = portal.getConnParams_logout();
                        perLogin_keyValues = new CMCCKeyValueList();
                        logout_keyValues = new CMCCKeyValueList();

                        if (connParams != null && connParams.size() > 0) {
                            RunLogCat.i("CMCCService", "登录结果参数同步 connParams size=" + connParams.size());
                            Utils.writeLog("AuthenPortal 登录结果参数同步 connParams size=" + connParams.size());
                            Iterator<String> it = connParams.keySet().iterator();
                            while (it.hasNext()) {
                                String key = it.next();
                                Object value = connParams.get(key);
                                if (value != null) {
                                    CMCCEntity keyvalue = new CMCCEntity();
                                    keyvalue.setKey(key);
                                    keyvalue.setValue(value);
                                    perLogin_keyValues.getUpdateList().add(keyvalue);
                                }
                            }
                        }

                        if (logoutParams != null && logoutParams.size() > 0) {
                            RunLogCat.i("CMCCService", "登录结果参数同步 logoutParams size=" + logoutParams.size());
                            Utils.writeLog("AuthenPortal 登录结果参数同步 logoutParams size=" + logoutParams.size());
                            Iterator<String> it = logoutParams.keySet().iterator();
                            while (it.hasNext()) {
                                String key = it.next();
                                Object value = logoutParams.get(key);
                                if (value != null) {
                                    CMCCEntity keyvalue = new CMCCEntity();
                                    keyvalue.setKey(key);
                                    keyvalue.setValue(value);
                                    logout_keyValues.getUpdateList().add(keyvalue);
                                }
                            }
                        }

                        Bundle bundle = new Bundle();
                        bundle.putSerializable("perLoginMap", perLogin_keyValues);
                        bundle.putSerializable("logoutMap", logout_keyValues);
                        mILoginCallbackOnServiceListener.updateLoginStateFromBackGround(true, bundle, "");
                    }

                } catch (DeadObjectException e) {
                    e.printStackTrace();
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // 登陆过了
                Utils.writeLog("自动登录   已经在线");
                RunLogCat.i("AuthenPortal", "自动登录   已经在线");
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(101);// 取消登录消息

                if (Utils.isNeedReturnBack(CMCCService.this, this.backgroudWlanStateChangeTool.getMcmccState(), this.perferceConfigerHelper.getmPerferce(), ssid, false, null)) {
                    backgroudWlanStateChangeTool.returnBackCMCCSLogin(ssid, this.perferceConfigerHelper.getmPerferce(), false, null);

                    try {
                        if (mILoginCallbackOnServiceListener != null) {
                            mILoginCallbackOnServiceListener.updateLoginStateFromBackGround(true, new Bundle(), "");
                        }
                    } catch (DeadObjectException e) {
                        e.printStackTrace();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // 通知在线
                Intent intentfinish = new Intent(ConstantDefine.ACTION_DETECONLINE);
                sendBroadcast(intentfinish);
            }

        } else {
            // On failure, the message for the notification and the foreground comes from the
            // portal response. The failure notification replaces the progress one under id 101.
            Utils.writeLog("自动登录失败");
            RunLogCat.i("AuthenPortal", "自动登录失败");

            PortalResponseObj response = portal.getResponseObj();
            String errorMessage = ErrorMessagesModule.getLoginErrorMessage(CMCCService.this, response);

            Intent intent2 = new Intent(this, WelcomeActivity.class);
            intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent2.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            PendingIntent contentIntent2 = PendingIntent.getActivity(this, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification2 = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                notification2 = Utils.newNotificationBuilder(CMCCService.this, R.drawable.status_bar_switch_apps_wifi_problem_big, R.drawable.status_bar_switch_apps_wifi_problem, "自动登录失败", 0, "", contentIntent2);
                RunLogCat.i("NotificationHelper", "newNotificationBuilder=" + notification.toString());
            }

            if (notification2 == null) {
                notification2 = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.status_bar_switch_apps_wifi_problem).setWhen(0).setContentTitle("自动登录失败").setContentText(errorMessage).setContentIntent(contentIntent).build();
            }
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(101);

            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(101, notification2);

            // Response code 3 turns off auto-login and clears the stored password for that network
            // kind. The next loginInService then fails its credential check instead of retrying
            // the same password.
            int code = response.getCode();
            if (code == 3) {
                CMCCKeyValueList updateMap = new CMCCKeyValueList();

                CMCCEntity prefKeyValue;
                prefKeyValue = new CMCCEntity();
                prefKeyValue.setKey("CMCC".equals(ssid) ? "auto_login_cmcc" : "auto_login_cmccweb");
                prefKeyValue.setValue(false);
                updateMap.getUpdateList().add(prefKeyValue);

                prefKeyValue = new CMCCEntity();
                prefKeyValue.setKey("CMCC".equals(ssid) ? "encrypted_password_cmcc" : "encrypted_password_cmccweb");
                prefKeyValue.setValue("");
                updateMap.getUpdateList().add(prefKeyValue);

                Message msg = new Message();
                msg.what = MSG_UPDATE_PERFERCE_FROM_BACKGROUND;
                msg.obj = updateMap;
                mHandler.sendMessage(msg);
            }

            try {
                if (mILoginCallbackOnServiceListener != null) {
                    mILoginCallbackOnServiceListener.updateLoginStateFromBackGround(false, new Bundle(), errorMessage);
                }
            } catch (DeadObjectException e) {
                e.printStackTrace();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // This is the only place the flag is cleared, so loginInService accepts a new attempt only
        // after this line has run.
        isLogining = false;
    }

    /**
     * Sends the event only when use_umeng is "1", and without attributes when map is null.
     */
    private void mobclickAgentOnEvent(Context ctx, String eventName, HashMap<String, String> map) {
        if ("1".equals(this.perferceConfigerHelper.getmPerferce().use_umeng)) {
            if (map != null) {
                MobclickAgent.onEvent(ctx, eventName, map);
            } else {
                MobclickAgent.onEvent(ctx, eventName);
            }
        }
    }

    /**
     * 终端检测
     */
    private void terminalThreadForCmcc(final LoginInfoModule info, final boolean isRoaming) {

        Thread terminalRunnable = new Thread() {
            @Override
            public void run() {
                if (backgroudWlanStateChangeTool.getMcmccState().getmConnState().isConnected()) {
                    try {
                        Thread.sleep(2 * 1000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }

                    TerminalInfoManager terminalManager = new TerminalInfoManager(CMCCService.this);
                    CMCCKeyValueList updatePerfer = terminalManager.handlerTerminalInfo(info, perferceConfigerHelper.getmPerferce(), isRoaming, "CMCC", false, null);

                    if (updatePerfer != null) {
                        Message msg = new Message();
                        msg.what = MSG_UPDATE_PERFERCE_FROM_BACKGROUND;
                        msg.obj = updatePerfer;
                        mHandler.sendMessage(msg);
                    }
                }

            }
        };
        terminalRunnable.start();
    }

    /**
     * Runs a push fetch only if the user has agreed, either through the stored flag or the state
     * flag, and welcome_versioncode is non-zero and at least the agreed value. Fixed-rate fetches
     * also need a local hour from 9 to 18: an alarm at 20:10 is skipped, its 6-hour repeat at
     * 02:10 too, and 14:10 fetches.
     */
    class PushInfoMessageTask implements Runnable {

        private int fromCall;

        PushInfoMessageTask(int fromCall) {
            this.fromCall = fromCall;
        }

        @Override
        public void run() {

            boolean isNoLongerPromptAgreement = CMCCService.this.perferceConfigerHelper.getmPerferce().is_agree_with_permissions;
            boolean isAgreeWithPermissions = CMCCService.this.backgroudWlanStateChangeTool.getMcmccState().isAgreeWithPermissions();

            if (isNoLongerPromptAgreement || isAgreeWithPermissions) {

                int lastWelcomeVersion = CMCCService.this.perferceConfigerHelper.getmPerferce().welcome_versioncode;
                Date current;
                if (lastWelcomeVersion != 0 && lastWelcomeVersion >= 701216) {
                    // 同意协议才弹广告和通知栏

                    current = new Date(System.currentTimeMillis());
                    if (fromCall == getPushMsg_from_fixedRate && current.getHours() >= 9 && current.getHours() <= 18) {
                        searchPushBizMessages("push.example", fromCall);
                    } else if (fromCall == getPushMsg_from_wifiConnected || fromCall == getPushMsg_from_login) {
                        searchPushBizMessages("push.example", fromCall);
                    }
                } else {
                    RunLogCat.i("CMCCService", "暂未确认立即体验，停止获取推送消息 ");
                }
            } else {
                RunLogCat.i("CMCCService", "暂未同意授权，停止获取推送消息 ");
            }
        }
    }

    /**
     * Push sources. The values 1 and 2 also serve as PendingIntent request codes for the one-shot
     * push alarms, so they do not replace each other or the fixed-rate alarm (code 0).
     */
    private final int getPushMsg_from_fixedRate = 0;
    private final int getPushMsg_from_wifiConnected = 1;
    private final int getPushMsg_from_login = 2;
    private final int do_heartbeat = 3;
    private final int getCheckInADMsg_from_fixedRate = 4;
    /**
     * Actions for the push and heartbeat alarms, matched in ServiceAlarmReceiver.
     */
    private final String pushMsgTimerAction = "pushMsg.timer";
    private final String heartBeatTimerAction = "heartBeat.timer";
    /**
     * Time of the last accepted login fetch; -1 means none yet.
     */
    private long lastLoginGetPushMsgTime = -1;

    /**
     * Compares what the preferences say about the login with what the shared state says, and
     * probes the network if the preferences say logged in. The outcome decides the next alarm.
     */
    class HeartbeatTimerTask implements Runnable {
        @Override
        public void run() {
            Utils.writeLog("心跳在线检测");

            boolean isConnected = false; // 是否在线
            String loginedSSID = "";

            String connectedSSid = WLANUtils.getConnectedAP(CMCCService.this);
            ScanResult scanResult = WLANUtils.getAfterConnectedResult(CMCCService.this);

            // There is no check and no new alarm when no SSID is connected, or when "CMCC" is
            // connected with non-open security whose scan entry was found.
            if (connectedSSid != null && (!"CMCC".equals(connectedSSid) || scanResult == null || WLANUtils.isOpenProtocal(scanResult))) {
                // Each SSID maps to its own stored login state: free 41, CMCC 11, CMCC-EDU 21,
                // roaming 31, org status 41, CMCC-WEB 51. Only a match marks isConnected and sets
                // loginedSSID.
                if (Constant.CMCC_FREE.equals(connectedSSid) && (perferceConfigerHelper.getmPerferce().cmccs_login_state_free == 41)) {
                    isConnected = true;
                    loginedSSID = Constant.CMCC_FREE;
                } else if ("CMCC".equals(connectedSSid) && (perferceConfigerHelper.getmPerferce().cmccs_login_state == 11)) {
                    isConnected = true;
                    loginedSSID = "CMCC";
                } else if ("CMCC-EDU".equals(connectedSSid) && (perferceConfigerHelper.getmPerferce().cmccs_login_state == 21)) {
                    isConnected = true;
                    loginedSSID = "CMCC-EDU";
                } else if (RoamingTools.isRoamingSSID(CMCCService.this, connectedSSid) && (perferceConfigerHelper.getmPerferce().cmccs_login_state == 31)) {
                    isConnected = true;
                    loginedSSID = connectedSSid;
                } else if (getSsidCache().containsKey(connectedSSid)) {
                    if (getOrgStateCache().containsKey(connectedSSid) && (getOrgStateCache().get(connectedSSid).getLogin_state() == 41)) {
                        isConnected = true;
                        loginedSSID = connectedSSid;
                    }
                } else if ("CMCC-WEB".equals(connectedSSid) && (perferceConfigerHelper.getmPerferce().cmccs_login_state_web == 51)) {
                    isConnected = true;
                    loginedSSID = "CMCC-WEB";
                }

                // In the foreground, the UI's state is copied in before isOnLine is read, so the
                // comparison uses the foreground's view.
                if (backgroudWlanStateChangeTool.getMcmccState().getRunState() == ConstantDefine.RUN_IN_FOREGROUND) {
                    try {
                        if (mgetCMCCStateFromFrontGround != null) {
                            CMCCStateForAidl frontState = mgetCMCCStateFromFrontGround.getCMCCState();
                            if (frontState != null) {
                                CMCCState cmccState = CMCCStateForAidl.copyFrom(frontState);
                                backgroudWlanStateChangeTool.setMcmccState(cmccState);
                            }
                        }
                    } catch (DeadObjectException e) {
                        e.printStackTrace();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // isOnLine is what the shared state believes, and isConnected is what the
                // preferences believe. The cases below act on where the probe disagrees with the
                // state.
                boolean isOnLine = backgroudWlanStateChangeTool.getMcmccState().getmConnState().isConnected(CMCCService.this, loginedSSID);
                boolean isNeedCheck = false;

                if (isConnected) {
                    if (perferceConfigerHelper.getmPerferce().cmccs_login_state == 11 || perferceConfigerHelper.getmPerferce().cmccs_login_state == 21 || (perferceConfigerHelper.getmPerferce().cmccs_login_state_free == 41) || (perferceConfigerHelper.getmPerferce().cmccs_login_state == 31) || (getOrgStateCache().get(loginedSSID) != null && (getOrgStateCache().get(loginedSSID).getLogin_state() == 41)) || (perferceConfigerHelper.getmPerferce().cmccs_login_state_web == 51)) {

                        isNeedCheck = true;
                    }
                }

                Utils.writeLog("心跳在线检测   是否需要检测=" + isNeedCheck + "  isConnected=" + isConnected + " cmccs_login_state=" + perferceConfigerHelper.getmPerferce().cmccs_login_state);
                if (isNeedCheck) {
                    // The probe makes a network request. The foreground state is pulled again
                    // afterwards because it may have changed during the wait.
                    AuthenPortalForCheck portal = new AuthenPortalForCheck();
                    int state = portal.detectLoginState(CMCCService.this);
                    if (backgroudWlanStateChangeTool.getMcmccState().getRunState() == ConstantDefine.RUN_IN_FOREGROUND) {
                        try {
                            if (mgetCMCCStateFromFrontGround != null) {
                                CMCCStateForAidl frontState = mgetCMCCStateFromFrontGround.getCMCCState();
                                if (frontState != null) {
                                    CMCCState cmccState = CMCCStateForAidl.copyFrom(frontState);
                                    backgroudWlanStateChangeTool.setMcmccState(cmccState);
                                }
                            }
                        } catch (DeadObjectException e) {
                            e.printStackTrace();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    switch (state) {
                    // -1 is retried at 5-second intervals while netErrorTimes is below 2. At 0 and
                    // 1 a retry is set; at 2 the counter resets and the 15-minute interval
                    // resumes, so three failed probes in a row fall back to the normal interval.
                    case -1:
                        if (netErrorTimes < 2) {
                            netErrorTimes++;
                            AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
                            Intent intent = new Intent(heartBeatTimerAction);
                            PendingIntent pendIntent = PendingIntent.getBroadcast(CMCCService.this, 3, intent, 0);
                            long triggerAtTime = SystemClock.elapsedRealtime() + 5 * 1000;
                            alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, pendIntent);
                        } else {
                            netErrorTimes = 0;

                            AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
                            Intent intent = new Intent(heartBeatTimerAction);
                            PendingIntent pendIntent = PendingIntent.getBroadcast(CMCCService.this, 3, intent, 0);
                            long triggerAtTime = SystemClock.elapsedRealtime() + 900000L;
                            alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, pendIntent);
                        }
                        break;
                    // Probe says online: the counter resets and the next check is in 15 min. If
                    // the state thought it was offline, the login is restored. Either way the
                    // pre-login result becomes 0 and ACTION_DETECONLINE is broadcast.
                    case 1:
                        netErrorTimes = 0;

                        AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
                        Intent intent = new Intent(heartBeatTimerAction);
                        PendingIntent pendIntent = PendingIntent.getBroadcast(CMCCService.this, 3, intent, 0);
                        long triggerAtTime = SystemClock.elapsedRealtime() + 900000L;
                        alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, pendIntent);
                        if (!isOnLine) { // 在线检测变为在线
                            RunLogCat.e("OnLineCheckThread", "后台在线检测  恢复异常断开");
                            backgroudWlanStateChangeTool.getMcmccState().setPerLoginResult(0);
                            onDetectReturnOnline(loginedSSID);
                            Utils.writeLog("心跳在线检测  恢复异常断开");

                            // 通知在线
                            Intent intentfinish = new Intent(ConstantDefine.ACTION_DETECONLINE);
                            sendBroadcast(intentfinish);
                        } else {
                            RunLogCat.e("OnLineCheckThread", "后台在线检测  在线情况正常");
                            Utils.writeLog("心跳在线检测  在线情况正常");
                            backgroudWlanStateChangeTool.getMcmccState().setPerLoginResult(0);

                            // 通知在线
                            Intent intentfinish = new Intent(ConstantDefine.ACTION_DETECONLINE);
                            sendBroadcast(intentfinish);
                        }
                        break;
                    // Portal page while the state thinks it is online: pre-login result 2 and the
                    // logoff path. No alarm is set here, so the next check waits for a heartBeat
                    // call from the foreground.
                    case 0:
                        netErrorTimes = 0;

                        if (isOnLine) { // 在线检测异常跳portal
                            RunLogCat.e("OnLineCheckThread", "后台在线检测 portal页面，异常下线");
                            Utils.writeLog("心跳在线检测 portal页面，异常下线");

                            backgroudWlanStateChangeTool.getMcmccState().setPerLoginResult(2);
                            onDetectLogoffPoralPage(loginedSSID, true);
                        }
                        break;
                    default:
                        break;
                    }
                } else {
                    netErrorTimes = 0;
                }
            }
        }
    }

    /**
     * Consecutive probe errors seen by HeartbeatTimerTask; reset after any other outcome.
     */
    private int netErrorTimes = 0;

    /**
     * AIDL interface for the foreground process. Its methods run on binder threads, not the main
     * thread.
     */
    private final ICMCCService.Stub mCMCCServiceBinder = new ICMCCService.Stub() {

        @Override
        public void turnDataToBackgroud(CMCCStateForAidl cmccStateaidl, int isTurnToBackgroup) throws RemoteException {
            RunLogCat.i("CMCCService", "turnDataToBackgroud cmccStateaidl=" + cmccStateaidl);
            CMCCState mcmccState = CMCCStateForAidl.copyFrom(cmccStateaidl);
            backgroudWlanStateChangeTool.setMcmccState(mcmccState);

            if (backgroudWlanStateChangeTool.getNetMeterModule() != null) {
                backgroudWlanStateChangeTool.getNetMeterModule().setDeltaTotal(mcmccState.getNetMeterDeltaTotal());
            }

            if (isTurnToBackgroup == 1) {
                boolean isNeedConntinueCount = backgroudWlanStateChangeTool.isNeedConntinueCount("CMCCService");
                RunLogCat.i("CMCCService", "turnDataToBackgroud 转换成后台运行状态 ,isNeedConntinueCount=" + isNeedConntinueCount);
                Utils.writeLog("CMCCService turnDataToBackgroud 转换成后台运行状态 ,isNeedConntinueCount=" + isNeedConntinueCount);
                if (isNeedConntinueCount) {
                    backgroudWlanStateChangeTool.conntinueCount("Backgroud");
                }
            }
        }

        @Override
        public CMCCStateForAidl turnToFrontgroud() throws RemoteException {
            backgroudWlanStateChangeTool.updateCmccStateForAidl_fromBackToFront();

            backgroudWlanStateChangeTool.getMcmccState().setRunState(ConstantDefine.RUN_IN_FOREGROUND);

            ScanResult connectedResult = WLANUtils.getAfterConnectedResult(CMCCService.this);
            if (connectedResult != null && (("CMCC".equals(connectedResult.SSID) && "EAP".equals(WLANUtils.getScanResultSecurity(connectedResult.capabilities))) || ("CMCC-AUTO".equals(connectedResult.SSID)))) {
                RunLogCat.i("CMCCService", "cmcc eap");

                if (!backgroudWlanStateChangeTool.getMcmccState().getmConnState().isConnected(CMCCService.this, connectedResult.SSID)) {
                    // 根据当前连接情况重新设置后台线路状态
                    RunLogCat.i("CMCCService", "第一初始化的时候，catuo已连接上时，设置auto已连接上状态");
                    backgroudWlanStateChangeTool.getMcmccState().getmConnState().setConnStatus(CMCCService.this, true, connectedResult.SSID);
                    backgroudWlanStateChangeTool.getMcmccState().getmConnState().setLoginTime(System.currentTimeMillis());
                    backgroudWlanStateChangeTool.getMcmccState().getmConnState().setLogoutTime(0);
                    backgroudWlanStateChangeTool.getMcmccState().setLoginedTime(0);

                    backgroudWlanStateChangeTool.updateCmccStateForAidl_fromBackToFront();
                }
            }

            backgroudWlanStateChangeTool.cancleCount(" backgroudWlanStateChangeTool");

            return CMCCState.copyForAidl(backgroudWlanStateChangeTool.getMcmccState());
        }

        @Override
        public void heartBeat(CMCCStateForAidl cmccStateaidl) throws RemoteException {
            backgroudWlanStateChangeTool.setMcmccState(CMCCStateForAidl.copyFrom(cmccStateaidl));
            doheartBeat();
        }

        @Override
        public void registerOnlineCheckListener(IServiceOnLineCheckListener listener) throws RemoteException {
            try {
                onlineCheckListenerList.add(listener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void unregisterOnlineCheckListener(IServiceOnLineCheckListener listener) throws RemoteException {
            try {
                onlineCheckListenerList.remove(listener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void startPushMsgCheck() throws RemoteException {
            RunLogCat.i("CMCCService", "登陆上 上开启通知栏检查");
            CMCCService.this.check360Wifi();
            // 登录后检查推送消息
            mHandler.sendEmptyMessage(MSG_LOGINED_CHECK_PUSH_MESSAGE);
        }

        @Override
        public void startPerlogin() throws RemoteException {
            String connectedSSID = WLANUtils.getConnectedAP(CMCCService.this);
            ScanResult scanResult = WLANUtils.getAfterConnectedResult(CMCCService.this);

            if (connectedSSID == null || "".equals(connectedSSID) || ("CMCC".equals(connectedSSID) && !WLANUtils.isOpenProtocal(scanResult))) {
            } else {
                if (connectedSSID == null || !("CMCC".equals(connectedSSID) || Constant.CMCC_FREE.equals(connectedSSID) || "CMCC-EDU".equals(connectedSSID) || "CMCC-WEB".equals(connectedSSID) || ssidCache.containsKey(connectedSSID))) {
                } else {
                    RunLogCat.i("CMCCService", "启动预登陆(同意协议)" + connectedSSID);

                    Message msgperlogin = new Message();
                    msgperlogin.what = MSG_PERLOGIN;
                    msgperlogin.obj = connectedSSID;
                    mHandler.sendMessageDelayed(msgperlogin, 1500);
                }
            }
        }

        @Override
        public void updatePerferce(Bundle bundle) throws RemoteException {
            CMCCKeyValueList updateMap = (CMCCKeyValueList) bundle.get("map");
            if (updateMap != null && updateMap.getUpdateList().size() > 0) {
                Message msg = new Message();
                msg.what = MSG_UPDATE_PERFERCE_FROM_FONTGROUND;
                msg.obj = updateMap;
                mHandler.sendMessage(msg);
            }
        }

        @Override
        public PerferceConfiger getInitPerferceConfiger() throws RemoteException {
            return perferceConfigerHelper.getmPerferce();
        }

        @Override
        public void registerPerferceUpdateAndPerLoginListener(IPerferceOrgUpdateListener listener, IPerLoginListener perloginlistener, IGetCMCCStateFromFrontGround getCMCCStateFromFrontGround) throws RemoteException {
            mperferceOrgUpdateListener = listener;
            mperLoginListener = perloginlistener;
            mgetCMCCStateFromFrontGround = getCMCCStateFromFrontGround;
        }

        @Override
        public void unregisterPerferceUpdateAndPerLoginListener() throws RemoteException {
            mperferceOrgUpdateListener = null;
            mperLoginListener = null;
            mgetCMCCStateFromFrontGround = null;
        }

        @Override
        public int getAndWaitFreeBaidu(int isRetry) throws RemoteException {
            try {
                if (isRetry == 1) {
                    return waitFreeBaidu();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return freeBaiduStateHelper.getState();
        }

        @Override
        public String getAndWaitSerialNo(String resourceId, String mobileNo) throws RemoteException {
            return "";
        }

        @Override
        public void clearFreeBizState() {
            freeBaiduStateHelper.clearState();
        }

        @Override
        public void updateOrgStatus(Bundle bundle) throws RemoteException {
            try {
                GovBusinessStatusModule orgStatus = (GovBusinessStatusModule) bundle.getSerializable("orgStatus");
                RunLogCat.i("CMCCService", "前台更新后台orgStatus ssid=" + orgStatus.getSsid());
                Utils.writeLog("前台更新后台orgStatus ssid=" + orgStatus.getSsid());
                orgStateCache.put(orgStatus.getSsid(), orgStatus);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void agreement(int welcomeversion) throws RemoteException {
            try {
                if (CMCCService.this.perferceConfigerHelper.getmPerferce().welcome_versioncode != 701216 && welcomeversion == 701216) {
                    RunLogCat.i("CMCCService", "同意协议，初始化服务");
                    CMCCService.this.perferceConfigerHelper.getmPerferce().welcome_versioncode = welcomeversion;

                    CMCCKeyValueList updateMap = new CMCCKeyValueList();
                    CMCCEntity prefKeyValue = new CMCCEntity();
                    prefKeyValue.setKey("welcome_versioncode");
                    prefKeyValue.setValue(701216);
                    updateMap.getUpdateList().add(prefKeyValue);

                    Message msg = new Message();
                    msg.what = MSG_UPDATE_PERFERCE_FROM_BACKGROUND;
                    msg.obj = updateMap;
                    mHandler.sendMessage(msg);

                    // 触发初始化逻辑
                    doinit();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void registerLoginCallbackOnServiceListener(ILoginCallbackOnServiceListener listener) throws RemoteException {
            mILoginCallbackOnServiceListener = listener;
        }

        @Override
        public void unregisterLoginCallbackOnServiceListener() throws RemoteException {
            mILoginCallbackOnServiceListener = null;
        }

        @Override
        public void checkWiFiSafe() throws RemoteException {
            CMCCService.this.check360Wifi();// 强制360刷新
        }

    };

    /**
     * Created with the looper of the thread that builds the service, the main thread. All queued
     * preference writes are therefore applied one after another on it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CMCCKeyValueList updateMap;
            switch (msg.what) {
            // Pre-login needs the agreed version and is skipped while is_keep_login is on. The
            // SSID captured when the message was scheduled is passed to perLoginFinishStateUpdate
            // with the result.
            case MSG_PERLOGIN:
                if (perferceConfigerHelper.getmPerferce().welcome_versioncode != 701216) {
                } else {
                    if (perferceConfigerHelper.getmPerferce().is_keep_login) {

                    } else {
                        final String ssid = (String) msg.obj;
                        RunLogCat.i("CMCCService", "启动预登陆线程 ssid=" + ssid);
                        Utils.writeLog("CMCCService启动预登陆线程 ssid=" + ssid);
                        new Thread(new PerLoginThread(new PerLoginListener() {
                            @Override
                            public void perLoginFinish(int prelogin) {
                                perLoginFinishStateUpdate(prelogin, ssid);
                            }
                        }, perferceConfigerHelper.getmPerferce().judgeRoaming, backgroudWlanStateChangeTool)).start();
                    }
                }
                break;
            case MSG_WIFI_CONNECTED_CHECK_PUSH_MESSAGE:
                String connectedssid = WLANUtils.getConnectedAP(getApplicationContext());
                CMCCService.this.check360Wifi();
                // For SSIDs other than CMCC, the free SSID, CMCC-EDU and roaming SSIDs, a
                // Wi-Fi-connected push fetch is set 2 s ahead with request code 1.
                // searchPushBizMessages then applies the 24-hour throttle.
                if ("CMCC".equals(connectedssid) || Constant.CMCC_FREE.equals(connectedssid) || "CMCC-EDU".equals(connectedssid) || RoamingTools.isRoamingSSID(CMCCService.this, connectedssid)) {
                } else {
                    RunLogCat.i("CMCCService", "wifi连接上开启通知栏检查");

                    AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
                    Intent intent = new Intent(pushMsgTimerAction);
                    intent.putExtra("from", getPushMsg_from_wifiConnected);
                    PendingIntent pendIntent = PendingIntent.getBroadcast(CMCCService.this, getPushMsg_from_wifiConnected, intent, 0);
                    long triggerAtTime = SystemClock.elapsedRealtime() + 2 * 1000;
                    alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, pendIntent);
                }

                // On open CMCC with no known user IP, AC IP or AC name, a pre-login is run. A
                // non-zero result shows the disconnect notification and runs the portal pre-login
                // again.
                if (WLANUtils.isOpenCMCC(CMCCService.this)) {
                    String userIp = AuthenPortal.getUserIp();
                    String acIp = AuthenPortal.getAcIp();
                    String acName = AuthenPortal.getAcName();
                    if (userIp == null || acIp == null || acName == null) {
                        new Thread(new PerLoginThread(new PerLoginListener() {
                            @Override
                            public void perLoginFinish(int prelogin) {
                                if (prelogin != 0) {
                                    notifyFreeCMCC();
                                    AuthenPortal portal = AuthenPortal.getInstance(CMCCService.this.backgroudWlanStateChangeTool);
                                    portal.preLogin(new PortalHttp(), perferceConfigerHelper.getmPerferce().judgeRoaming);
                                }
                            }
                        }, perferceConfigerHelper.getmPerferce().judgeRoaming, backgroudWlanStateChangeTool)).start();
                    }
                }

                break;

            // Login push fetch 2 s ahead with request code 2, so it does not replace the
            // Wi-Fi-connected alarm.
            case MSG_LOGINED_CHECK_PUSH_MESSAGE:
                AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
                Intent intent = new Intent(pushMsgTimerAction);
                intent.putExtra("from", getPushMsg_from_login);
                PendingIntent pendIntent = PendingIntent.getBroadcast(CMCCService.this, getPushMsg_from_login, intent, 0);
                long triggerAtTime = SystemClock.elapsedRealtime() + 2 * 1000;
                alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, pendIntent);
                break;

            case MSG_FREE_BIZINFO:
                if (perferceConfigerHelper.getmPerferce().welcome_versioncode != 701216) {
                } else {
                    RunLogCat.i("CMCCService", "启动免费广告线程");

                    Utils.writeLog("CMCCService启动免费广告线程");
                    waitFreeBaidu();
                }
                break;

            // Foreground batches are applied to memory and XML only.
            case MSG_UPDATE_PERFERCE_FROM_FONTGROUND:
                if (msg.obj != null) {
                    updateMap = ((CMCCKeyValueList) msg.obj);

                    perferceConfigerHelper.getmPerferce().updatePerferce(updateMap);
                    perferceConfigerHelper.updateXMLPerferce(updateMap);
                }
                break;

            // Background batches are applied to memory and XML, then sent to the foreground under
            // "map". A remote failure is only printed.
            case MSG_UPDATE_PERFERCE_FROM_BACKGROUND:
                if (msg.obj != null) {
                    updateMap = ((CMCCKeyValueList) msg.obj);

                    perferceConfigerHelper.getmPerferce().updatePerferce(updateMap);
                    perferceConfigerHelper.updateXMLPerferce(updateMap);

                    if (mperferceOrgUpdateListener != null) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("map", updateMap);
                        try {
                            mperferceOrgUpdateListener.updatePerferce(bundle);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;

            // Runs the 360 check, then uploads collected events on a new thread, with a request
            // header marked with roaming and, for an org SSID, its phone number.
            case MSG_DOEVENT_UPLOAD:
                check360Wifi();

                final String connectedAP = WLANUtils.getConnectedAP(getApplicationContext());
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean isOrg = false;
                        String orgPhoneNum = "";
                        GovBusinessStatusModule orgStatus = orgStateCache.get(connectedAP);
                        if (orgStatus != null) {
                            isOrg = true;
                            orgPhoneNum = orgStatus.getPhone_num();
                        }

                        DataCollectionAgent.doEventUpload(getApplicationContext(), RequestHeaderModule.initRequestHeader(getApplicationContext(), backgroudWlanStateChangeTool.getMcmccState().isRoaming(), perferceConfigerHelper.getmPerferce(), connectedAP, isOrg, orgPhoneNum));
                    }
                }).start();
                break;

            case MSG_KEEP_ONLINE:
                if (perferceConfigerHelper.getmPerferce().welcome_versioncode != 701216) {
                } else {
                    boolean is_keep_login = perferceConfigerHelper.getmPerferce().is_keep_login;
                }
                break;

            default:
                break;
            }
        }

    };

    /**
     * Does nothing unless open_check is on. On a new thread it builds "dns1,dns2" from DHCP info
     * and calls WifiCloudCheckHelper.doWifiCheck with BSSID, SSID and DNS. Only a non-empty result
     * is stored, parsed by is360WifiSafe and announced with ACTION_360_CHECK_WIFI. Every exception
     * is ignored.
     */
    private synchronized void check360Wifi() {
        RunLogCat.e(TAG, "check360Wifi()");
        Utils.writeLog(CMCCService.class.getSimpleName() + "===perferceConfigerHelper.getmPerferce().open_check==" + perferceConfigerHelper.getmPerferce().open_check);
        if (perferceConfigerHelper.getmPerferce().open_check) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String dns = null;
                        WifiManager mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        DhcpInfo d = mWifiManager.getDhcpInfo();
                        if (d != null) {
                            // Formatter.formatIpAddress turns the integer addresses from DhcpInfo
                            // into dotted strings; an unset server comes out as all zeros.
                            String dns1 = Formatter.formatIpAddress(d.dns1);
                            String dns2 = Formatter.formatIpAddress(d.dns2);
                            dns = dns1 + "," + dns2;
                        }
                        String ssid = WLANUtils.getConnectedWifiInfo(CMCCService.this).getSSID();
                        String bssid = WLANUtils.getConnectedWifiInfo(CMCCService.this).getBSSID();
                        String mExamResult = "";
                        RunLogCat.e(TAG, "check360Wifi()==" + WifiCloudCheckHelper.getInstance(CMCCService.this).doWifiCheck(bssid, ssid, dns));

                        if (!TextUtils.isEmpty(WifiCloudCheckHelper.getInstance(CMCCService.this).doWifiCheck(bssid, ssid, dns))) {
                            mExamResult = WifiCloudCheckHelper.getInstance(CMCCService.this).doWifiCheck(bssid, ssid, dns);
                            CMCCService.this.updateDataToFront(new CMCCEntity("encrypted_360_update_data", "true"));

                            Utils.writeLog(CMCCService.class.getSimpleName() + "===SERVICE==MSG_EXAM_FINISH==" + mExamResult);

                            Intent intentfinish = new Intent(ConstantDefine.ACTION_360_CHECK_WIFI);
                            CMCCService.this.updateDataToFront(new CMCCEntity("encrypted_360_results", mExamResult));

                            RunLogCat.e("is360WifiSafe_is_realtime_protection_on", perferceConfigerHelper.getmPerferce().is_realtime_protection_on + "");

                            is360WifiSafe(mExamResult, ssid, bssid, dns);
                            CMCCService.this.sendBroadcast(intentfinish);
                        }
                    } catch (Exception e) {
                    }

                }
            }).start();
        }

    }

    /**
     * On a new thread, requests the single check-in resource for the connected SSID, adding org
     * data when the SSID has a cached status. Failures are ignored.
     */
    private synchronized void checkADforCheckIn() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String ssid = WLANUtils.getConnectedAP(CMCCService.this);

                    List<ReqPushBizMsgModule> requestPushBizResouceList = new ArrayList<ReqPushBizMsgModule>();
                    ReqPushBizMsgModule reqResource;
                    reqResource = new ReqPushBizMsgModule();
                    reqResource.resourceCode = "CP0230000005"; // 签到
                    requestPushBizResouceList.add(reqResource);

                    PushBizMessageHelper pushBizMessageHelper = new PushBizMessageHelper("push.example");
                    pushBizMessageHelper.setCallback(new PushBizCheckInADMsgCallback("push.example", ssid, CMCCService.this.getApplicationContext()));

                    String orgPhoneNum = "";
                    boolean isOrg = false;
                    GovBusinessStatusModule orgStatus = getOrgStateCache().get(ssid);
                    if (orgStatus != null) {
                        isOrg = true;
                        orgPhoneNum = orgStatus.getPhone_num();
                    }

                    pushBizMessageHelper.getPushBizMessages(CMCCService.this.getApplicationContext(), "0", requestPushBizResouceList, backgroudWlanStateChangeTool.getMcmccState(), perferceConfigerHelper.getmPerferce(), ssid, isOrg, orgPhoneNum);
                } catch (Exception e) {
                }

            }
        }).start();
    }

    /**
     * Handles the check-in reply. Each item whose dates are current becomes a BizInfoModule:
     * attributes are read by code, and the image URL is taken from the density code that matches
     * imgType. Each such item stores the full reply list as JSON under
     * "share_prefer_checkin_area". A failed reply from the primary host falls back to
     * searchPushBizMessages with the backup host.
     */
    class PushBizCheckInADMsgCallback implements IPushBizMsgCallback {
        private String host;
        private int fromCall;
        private String imgType = "hdpi";
        private String ssid;

        PushBizCheckInADMsgCallback(String host, String ssid, Context ctx) {
            this.host = host;
            this.ssid = ssid;
            // Replaces the "hdpi" default with the density that Utils reports for this device.
            this.imgType = Utils.imageType(ctx);
        }

        @Override
        public synchronized void notifyEvent(ResponseHeader header, List<PushMarketingBizInfo> list) {
            try {
                List<BizInfoModule> bizInfostmep = null;
                List<ScoreActivitesAdvert> mlist = new ArrayList<ScoreActivitesAdvert>();
                ScoreActivitesAdvert advert = new ScoreActivitesAdvert();
                String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
                if (header != null && header.getCode() == 0) {
                    df.format(new Date());
                    for (int i = 0; list != null && i < list.size(); i++) {
                        PushMarketingBizInfo pushInfo = list.get(i);
                        // Items that Utils.isOutOfDate reports as outside their start and end
                        // times are logged and skipped.
                        if (!Utils.isOutOfDate(pushInfo.getStartTime(), pushInfo.getEndTime(), TIME_FORMAT)) {
                            BizInfoModule bizInfo = new BizInfoModule();
                            List<AdAttributeModule> attributeList = pushInfo.getAdAttributeList();

                            for (int j = 0; j < attributeList.size(); j++) {
                                AdAttributeModule attr = attributeList.get(j);

                                if ("CPC0002".equals(attr.getAttributeCode())) {
                                    bizInfo.setTitle(attr.getValue());

                                } else if ("CPC0003".equals(attr.getAttributeCode())) {
                                    bizInfo.setMark(attr.getValue());

                                } else if ("CPC0012".equals(attr.getAttributeCode())) {
                                    bizInfo.setHref_url(attr.getValue());

                                } else if ("CPC0004".equals(attr.getAttributeCode())) {
                                    bizInfo.setDetail(attr.getValue());

                                } else if ("CPC0013".equals(attr.getAttributeCode())) {
                                    bizInfo.setHref_detail(attr.getValue());

                                } else if ("CPC0035".equals(attr.getAttributeCode())) {
                                    bizInfo.setImgTitle(attr.getValue());

                                } else if ("CPC0036".equals(attr.getAttributeCode())) {
                                    bizInfo.setImgMark(attr.getValue());

                                } else if ("CPC0037".equals(attr.getAttributeCode())) {
                                    bizInfo.setImgDetail(attr.getValue());

                                } else if ("CPC0045".equals(attr.getAttributeCode()) && "ldpi".equals(imgType)) {
                                    bizInfo.setImgURL(attr.getValue());

                                } else if ("CPC0046".equals(attr.getAttributeCode()) && "mdpi".equals(imgType)) {
                                    bizInfo.setImgURL(attr.getValue());

                                } else if ("CPC0047".equals(attr.getAttributeCode()) && "hdpi".equals(imgType)) {
                                    bizInfo.setImgURL(attr.getValue());

                                } else if ("CPC0048".equals(attr.getAttributeCode()) && "xhdpi".equals(imgType)) {
                                    bizInfo.setImgURL(attr.getValue());

                                } else if ("CPC0049".equals(attr.getAttributeCode())) {
                                    bizInfo.setImgAndroid(attr.getValue());

                                } else if ("CPC0001".equals(attr.getAttributeCode())) {
                                    bizInfo.setAdType(attr.getValue());
                                }
                            }

                            bizInfo.setStartTime(pushInfo.getStartTime());
                            bizInfo.setEndTime(pushInfo.getEndTime());
                            bizInfo.setResouceid(pushInfo.getResouceid());
                            bizInfo.setResourceCode(pushInfo.getResourceCode());
                            bizInfo.setActivityCode(pushInfo.getActivityCode());
                            bizInfo.setPopUpShow(false);

                            if (bizInfostmep == null) {
                                bizInfostmep = new ArrayList<BizInfoModule>();
                            }

                            bizInfostmep.add(bizInfo);

                            advert.setImgUrl(bizInfostmep.get(0).getImgURL());
                            advert.setImgDesc(bizInfostmep.get(0).getImgTitle());
                            advert.setImgWebUrl(bizInfostmep.get(0).getHref_url());
                            mlist.add(advert);

                            String json = JsonUtil.EntityToJson(list);
                            SharedPreferencesUtils.setValue(getApplicationContext(), "share_prefer_checkin_area", json);
                        } else {
                            RunLogCat.i(this.getClass().getName(), "资源已过期，Resouceid=" + pushInfo.getResouceid() + " " + pushInfo.getStartTime() + " - " + pushInfo.getEndTime());
                            Utils.writeLog(this.getClass().getName() + "    资源已过期，Resouceid=" + pushInfo.getResouceid() + " " + pushInfo.getStartTime() + " - " + pushInfo.getEndTime());
                        }
                    }
                } else {
                    if ("push.example".equals(host)) {
                        CMCCService.this.searchPushBizMessages("backup.example", fromCall);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Handles the push reply. Notification items advance lastTimeGetPushMsg from the server
     * timestamp and, if they are current, replace the notification under id 100 and upload a
     * display event. Dialog items are stored as JSON in last_start_message. A failed reply reports
     * the host error and, only from the primary host, retries once on the backup.
     */
    class PushBizMsgCallback implements IPushBizMsgCallback {

        private String host;
        private int fromCall;

        PushBizMsgCallback(String host, int fromCall) {
            this.fromCall = fromCall;
            this.host = host;
        }

        @Override
        public synchronized void notifyEvent(ResponseHeader header, List<PushMarketingBizInfo> list) {
            try {
                if (header != null && header.getCode() == 0) {
                    String time = df.format(new Date());

                    RunLogCat.i("CMCCService", "成功获取通知栏消息时间" + time + " from " + fromCall);
                    Utils.writeLog("成功获取通知栏消息时间" + time + " from " + fromCall);

                    for (int i = 0; list != null && i < list.size(); i++) {
                        PushMarketingBizInfo pushInfo = list.get(i);
                        if ("CP0210000001".equals(pushInfo.getResourceCode())) {
                            ScanResult result = WLANUtils.getAfterConnectedResult(CMCCService.this);
                            if (result != null) {
                                WLANUtils.getHumanReadableSsid(result.SSID);
                            }
                            // The time advances before the date check, so even an expired
                            // notification item counts as a successful fetch. A timestamp that
                            // does not parse ends the whole reply in the catch.
                            lastTimeGetPushMsg = df.parse(header.getTimestamp()).getTime();
                            RunLogCat.i("CMCCService", "通知栏消息");

                            // For example, start 10:00, end 12:00, now 13:00: the item is skipped.
                            if (System.currentTimeMillis() > df.parse(pushInfo.getEndTime()).getTime() || System.currentTimeMillis() < df.parse(pushInfo.getStartTime()).getTime()) {
                                RunLogCat.i("CMCCService", "去掉非有效期内");
                                continue;
                            }

                            NotifiMessageModule notifiMessage = new NotifiMessageModule();
                            List<AdAttributeModule> attributeList = pushInfo.getAdAttributeList();

                            for (int j = 0; j < attributeList.size(); j++) {
                                AdAttributeModule attr = attributeList.get(j);

                                if ("CPC0002".equals(attr.getAttributeCode())) {
                                    notifiMessage.setTitle(attr.getValue());

                                } else if ("CPC0003".equals(attr.getAttributeCode())) {
                                    notifiMessage.setMark(attr.getValue());

                                } else if ("CPC0004".equals(attr.getAttributeCode())) {
                                    notifiMessage.setDetail(attr.getValue());
                                } else if ("CPC0013".equals(attr.getAttributeCode())) {
                                    notifiMessage.setHref_detail(attr.getValue());
                                } else if ("CPC0012".equals(attr.getAttributeCode())) {
                                    notifiMessage.setHref_url(attr.getValue());
                                }
                            }

                            JSONObject atrObjct = new JSONObject();
                            atrObjct.put("resourceCode", pushInfo.getResourceCode());
                            atrObjct.put("activityCode", pushInfo.getActivityCode());
                            atrObjct.put("resouceid", pushInfo.getResouceid());
                            atrObjct.put("title", notifiMessage.getTitle());
                            atrObjct.put("herfTitle", notifiMessage.getHref_detail());
                            atrObjct.put("url", notifiMessage.getHref_url());
                            atrObjct.put("content", notifiMessage.getDetail());

                            Intent intent = new Intent(CMCCService.this, WelcomeActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            intent.putExtra("dialog_msg", atrObjct.toString());
                            PendingIntent contentIntent = PendingIntent.getActivity(CMCCService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                            Notification notification = new NotificationCompat.Builder(CMCCService.this).setSmallIcon(R.drawable.ico_message).setAutoCancel(true).setWhen(0).setContentTitle(notifiMessage.getTitle()).setContentText(notifiMessage.getMark()).setContentIntent(contentIntent).build();
                            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(100);
                            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(100, notification);

                            EventInfoModule eventInfoModule;
                            eventInfoModule = new EventInfoModule();
                            eventInfoModule.setEventId("-1");
                            eventInfoModule.setInfId("noticeBarDisplay");
                            eventInfoModule.setEventMessage(pushInfo.getResourceCode() + ";" + pushInfo.getActivityCode() + ";" + pushInfo.getResouceid());
                            EventInfoModule.uploadEventInfo(CMCCService.this, null, null, eventInfoModule);

                        } else if ("CP0220000002".equals(pushInfo.getResourceCode())) {
                            RunLogCat.i("CMCCService", "启动弹框消息");

                            String title = "";
                            String summary = "";
                            String hrefTitle = "";
                            String hrefUrl = "";
                            String detail = "";

                            List<AdAttributeModule> attributeList = pushInfo.getAdAttributeList();

                            for (int j = 0; j < attributeList.size(); j++) {
                                AdAttributeModule attr = attributeList.get(j);

                                if ("CPC0002".equals(attr.getAttributeCode())) {
                                    title = attr.getValue();
                                } else if ("CPC0003".equals(attr.getAttributeCode())) {
                                    summary = attr.getValue();
                                } else if ("CPC0004".equals(attr.getAttributeCode())) {
                                    detail = attr.getValue();
                                } else if ("CPC0013".equals(attr.getAttributeCode())) {
                                    hrefTitle = attr.getValue();
                                } else if ("CPC0012".equals(attr.getAttributeCode())) {
                                    hrefUrl = attr.getValue();
                                }
                            }

                            JSONObject atrObjct = new JSONObject();
                            atrObjct.put("resourceCode", pushInfo.getResourceCode());
                            atrObjct.put("activityCode", pushInfo.getActivityCode());
                            atrObjct.put("resouceid", pushInfo.getResouceid());
                            atrObjct.put("startTime", pushInfo.getStartTime());
                            atrObjct.put("endTime", pushInfo.getEndTime());

                            atrObjct.put("title", title);
                            atrObjct.put("summary", summary);
                            atrObjct.put("herfTitle", hrefTitle);
                            atrObjct.put("url", hrefUrl);
                            atrObjct.put("content", detail);
                            CMCCKeyValueList updateMap2 = new CMCCKeyValueList();
                            CMCCEntity prefKeyValue2 = new CMCCEntity();
                            prefKeyValue2.setKey("last_start_message");
                            prefKeyValue2.setValue(atrObjct.toString());
                            updateMap2.getUpdateList().add(prefKeyValue2);

                            Message msg2 = new Message();
                            msg2.what = MSG_UPDATE_PERFERCE_FROM_BACKGROUND;
                            msg2.obj = updateMap2;
                            mHandler.sendMessage(msg2);
                        }
                    }

                    // Persisted after every successful reply. If there was no notification item,
                    // the previous time is written again.
                    CMCCKeyValueList updateMap = new CMCCKeyValueList();
                    CMCCEntity prefKeyValue = new CMCCEntity();
                    prefKeyValue.setKey("last_update_notify_message_time");
                    prefKeyValue.setValue(lastTimeGetPushMsg);
                    updateMap.getUpdateList().add(prefKeyValue);

                    Message msg = new Message();
                    msg.what = MSG_UPDATE_PERFERCE_FROM_BACKGROUND;
                    msg.obj = updateMap;
                    mHandler.sendMessage(msg);
                } else {
                    RunLogCat.i("CMCCService", "失败取通知栏消息时间" + df.format(new Date()) + " from " + fromCall);
                    Utils.writeLog("失败取通知栏消息时间" + df.format(new Date()) + " from " + fromCall);

                    Utils.uploadHostError(CMCCService.this, host, "pushMarketingBizInfo.service");
                    if ("push.example".equals(host)) {
                        CMCCService.this.searchPushBizMessages("backup.example", fromCall);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Utils.writeLog("取通知栏消息异常" + e.getMessage());
            }
        }
    }

    /**
     * Reads obj's declared field named field, then that value's declared field named name.
     * getDeclaredField does not search superclasses, and the fields are read without
     * setAccessible. Any failure on the way returns null.
     */
    public static Object getValueInField(Object obj, String field, String name) {
        Object value = null;
        try {
            Object sysDefineObj = obj.getClass().getDeclaredField(field).get(obj);
            value = sysDefineObj.getClass().getDeclaredField(name).get(sysDefineObj);
        } catch (Exception e) {
            RunLogCat.e(CMCCService.class.getSimpleName() + "==" + "getValueInField", "查找失败");
            value = null;
        }
        return value;
    }

    /**
     * 地理位置定位
     */
    private void initLocationManager() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        } else {
            LocationListener locationListener = new LocationListener() {
                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }

                @Override
                public void onLocationChanged(Location location) {
                    if (location != null) {
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                    }
                }
            };
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, locationListener);
            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        }
    }

    /**
     * 解析360返回的结果
     * @param result
     * @param ssid
     * @param bssid
     * @param dns
     */
    private void is360WifiSafe(String result, String ssid, String bssid, String dns) {
        setUpLoadWangDaParams("check_360_result_params", result, ssid, bssid, dns);
        int num = 0;
        WiFiCheckResult wiFiCheckResult = gson.fromJson(result, WiFiCheckResult.class);
        if (wiFiCheckResult.gen_level != 70) {
            Utils.writeLog(CMCCService.class.getSimpleName() + "===SERVICE==MSG_EXAM_FINISH==num==genlevel" + wiFiCheckResult.gen_level);

            RunLogCat.e("is360WifiSafe", wiFiCheckResult.gen_level + "");
        } else {
            num = num + getSafeItemNum(wiFiCheckResult.arp_result);
            num = num + getSafeItemNum(wiFiCheckResult.dns_result);
            num = num + getSafeItemNum(wiFiCheckResult.fake_result);
            num = num + getSafeItemNum(wiFiCheckResult.fishing_result);
            num = num + getSafeItemNum(wiFiCheckResult.icmp_result);
            RunLogCat.e("is360WifiSafe_itemnum", num + "");
            if (num != 0) {
                try {
                    notifyWiFiCheck(num);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns 1 for level 2 or 70 and 0 otherwise, so is360WifiSafe can add the results up.
     */
    private int getSafeItemNum(WiFiCheckItemBean bean) {
        int num = 0;
        if (bean.level == 2 || bean.level == 70) {
            num++;
        } else {
        }
        return num;
    }

    /**
     * Builds the event message as acName;ssid;bssid;dns;time;longitude,latitude;result, with
     * longitude first, and uploads it under InfId.
     */
    private void setUpLoadWangDaParams(String InfId, String reslut, String ssid, String bssid, String dns) {
        EventInfoModule eventInfoModule = new EventInfoModule();
        eventInfoModule.setEventId("-1");
        eventInfoModule.setInfId(InfId);
        Date d = new Date();
        String dateNowStr = sdf.format(d);
        eventInfoModule.setEventMessage(AuthenPortal.getAcName() + ";" + ssid + ";" + bssid + ";" + dns + ";" + dateNowStr + ";" + longitude + "," + latitude + ";" + reslut);
        EventInfoModule.uploadEventInfo(CMCCService.this, null, null, eventInfoModule);
    }

    /**
     * Every screen unlock starts a new online check thread with the current preferences and
     * mHandler.
     */
    private ScrenOnListener screnOnListener = new ScrenOnListener() {
        @Override
        public void onScrenOn() {
            final PerferceConfiger perferce = perferceConfigerHelper.getmPerferce();
            Runnable screenUnlockOnLineCheckRunnable = new ScreenUnlockOnLineCheckThread(CMCCService.this, backgroudWlanStateChangeTool, perferce, mHandler);
            new Thread(screenUnlockOnLineCheckRunnable).start();
        }
    };

    /**
     * Applies the entry twice: first through Utils.generateUpdateMap, then as given. It then sends
     * it to the foreground under "map". XML is not written here. The catch takes every exception,
     * including a missing listener, so no RemoteException ever leaves this method.
     */
    private void updateDataToFront(CMCCEntity entity) throws RemoteException {
        try {
            CMCCService.this.updateDataToFrontFront(entity);

            CMCCKeyValueList updateMap = new CMCCKeyValueList();
            updateMap.getUpdateList().add(entity);
            perferceConfigerHelper.getmPerferce().updatePerferce(updateMap);

            Bundle bundle = new Bundle();
            bundle.putSerializable("map", updateMap);

            mperferceOrgUpdateListener.updatePerferce(bundle);
        } catch (Exception e) {
        }
    }

    /**
     * Applies the entry to in-memory preferences using the value form that Utils.generateUpdateMap
     * produces.
     */
    private void updateDataToFrontFront(CMCCEntity entity) {
        CMCCKeyValueList updateMap = Utils.generateUpdateMap(this, entity.getKey(), entity.getValue());

        perferceConfigerHelper.getmPerferce().updatePerferce(updateMap);
    }

    /** 判断当前应用程序处于前台还是后台 */
    public static boolean isBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        boolean isbackground = false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    isbackground = true;
                } else {
                    Utils.writeLog("前台=====" + appProcess.processName + "");
                }

                break;
            }
        }
        return isbackground;
    }

    /** 读取assets中的json文件 */
    public static String readLocalJson(Context context, String fileName) {
        String resultString = "";
        try {
            InputStream inputStream = context.getResources().getAssets().open(fileName);
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            resultString = new String(buffer, "GB2312");
        } catch (Exception e) {
        }
        return resultString;
    }

    /**
     * Starts the DNS check only for the four CMCC SSIDs, when neither the pre-login result nor the
     * operator marks roaming and the SSID is not a roaming SSID. Everything else broadcasts
     * "action_dns_uncheck". A broadcast from connetedWifi has no result extra, reads -1, and so
     * asks the operator.
     */
    private BroadcastReceiver dnsCheckReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_DNS_CHECK.equals(intent.getAction())) {
                String ssid = intent.getStringExtra(SSID);
                int preLoginResult = intent.getIntExtra(PRELOGIN_RESULT, -1);
                Utils.writeLog("DNSCheck" + " ssid=" + ssid + " | " + "isRoaming=" + backgroudWlanStateChangeTool.getMcmccState().isRoaming() + " | " + "RoamingTool=" + RoamingTools.isRoamingSSID(ssid));
                // 如果是本省网络，即是需要去检查dns，否则直接返回一个否

                // 非本省网络，直接返回否，让别的地方去判断是否置为否
                if (isCMCCWifi(ssid) && !isRoaming(preLoginResult) && !RoamingTools.isRoamingSSID(ssid)) {
                    Intent checkingIntent = new Intent();
                    checkingIntent.setAction("action_dns_checking");
                    CMCCService.this.sendBroadcast(checkingIntent);

                    DNSHelper.getInstance(CMCCService.this).checkDNS();
                    try {
                        CMCCService.this.updateDataToFront(new CMCCEntity("encrypted_360_update_data", "true"));
                    } catch (RemoteException e) {
                    }
                } else {
                    Intent uncheckIntent = new Intent();
                    uncheckIntent.setAction("action_dns_uncheck");
                    CMCCService.this.sendBroadcast(uncheckIntent);
                }
            }
        }

    };

    /**
     * Exact, case-sensitive match against the four CMCC names; null gives false.
     */
    public boolean isCMCCWifi(String ssid) {
        return "CMCC".equals(ssid) || "CMCC-WEB".equals(ssid) || "CMCC-EDU".equals(ssid) || "CMCC-AUTO".equals(ssid);
    }

    /**
     * Resets the DNS key to 0, the value between unsafe (-1) and safe (1).
     */
    public void clearDNSState() {
        CMCCEntity kvPair = new CMCCEntity();
        kvPair.setKey("is_cmcc_dns_check_safe");
        kvPair.setValue(0);
        try {
            CMCCService.this.updateDataToFront(kvPair);
        } catch (RemoteException e) {
        }
    }

    /**
     * Result 3 means roaming without asking the operator. Otherwise only an operator check of 1
     * means roaming, so any other value counts as home. perLoginFinishStateUpdate instead leaves
     * its flag alone for values other than 0 and 1.
     */
    public boolean isRoaming(int preLoginResult) {
        boolean isRoaming = true;
        if (preLoginResult != 3) {
            TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            int checkRoaming = Utils.checkRoamingByNetworkOperator(mTelephonyManager);
            isRoaming = (checkRoaming == 1 ? true : false);
        }
        return isRoaming;
    }

}
