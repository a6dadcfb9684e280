/*
 * Runs as a background Android Service that watches Wi-Fi, connectivity, alarm and unlock events.
 * It drives portal pre-login, automatic login, heartbeat online checks, Wi-Fi safety checks and
 * marketing-message fetches, and reports results to the foreground client through AIDL callbacks
 * and broadcasts. Most preference changes go through mHandler as
 * MSG_UPDATE_PERFERCE_FROM_BACKGROUND with a CMCCKeyValueList, so they are applied in memory,
 * written to XML and mirrored to the foreground in posting order. Shared state lives in
 * backgroudWlanStateChangeTool's CMCCState, in ssidCache and orgStateCache, and in the
 * PerferceConfiger from perferceConfigerHelper. Receivers and the push alarm are set up only by
 * doInit, which waits until welcome_versioncode equals 701216; agreement() makes that switch and
 * then calls doInit.
 */
package com.chinamobile.cmccwifi.manager;

import android.annotation.SuppressLint;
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
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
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
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.chinaMobile.MobileAgent;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.callback.DialogActionListener;
import com.chinamobile.cmccwifi.callback.ReadyListener;
import com.chinamobile.cmccwifi.callback.IntListener;
import com.chinamobile.cmccwifi.callback.MarketingListener;
import com.chinamobile.cmccwifi.callback.SimpleListener;
import com.chinamobile.cmccwifi.callback.TextListener;
import com.chinamobile.cmccwifi.callback.WaitListener;
import com.chinamobile.cmccwifi.callback.WifiScanListener;
import com.chinamobile.cmccwifi.activity.WelcomeActivity;
import com.chinamobile.cmccwifi.bean.ScenesBean;
import com.chinamobile.cmccwifi.bean.WiFiCheckItemBean;
import com.chinamobile.cmccwifi.bean.WiFiCheckResult;
import com.chinamobile.cmccwifi.business.PerferceConfigerHelper;
import com.chinamobile.cmccwifi.business.PerLoginThread;
import com.chinamobile.cmccwifi.business.PushBizRequester;
import com.chinamobile.cmccwifi.business.TerminalInfoManager;
import com.chinamobile.cmccwifi.business.FreeBaiduStateHelper;
import com.chinamobile.cmccwifi.business.NotificationHelper2;
import com.chinamobile.cmccwifi.business.NotificationHelper;
import com.chinamobile.cmccwifi.business.PortalAuthenticator;
import com.chinamobile.cmccwifi.business.LoginStateDetector;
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
import com.chinamobile.cmccwifi.datamodule.SceneData;
import com.chinamobile.cmccwifi.datamodule.SceneUnitData;
import com.chinamobile.cmccwifi.datamodule.ScoreActivitesAdvert;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.network.LoginRequest;
import com.chinamobile.cmccwifi.response.ResponseHeader;
import com.chinamobile.cmccwifi.provider.CMCCProviderHelper;
import com.chinamobile.cmccwifi.receiver.DetectorWifiReceiver;
import com.chinamobile.cmccwifi.datacollection.EventUploader;
import com.chinamobile.cmccwifi.utils.RoamingTools;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.SharedPrefs;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.WifiUtils;
import com.chinamobile.cmccwifi.utils.WlanStateChangeTool;
import com.chinamobile.cmccwifi.utils.DNSHelper;
import com.chinamobile.cmccwifi.utils.JsonUtils;
import com.chinamobile.cmccwifi.utils.ArpHelper;
import com.google.gson.Gson;
import com.qihoo360.mobilesafe.wifiexam.cloudcheck.WifiCloudCheckHelper;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 监控Wifi变化状态的后台程序
 */
public class CMCCService extends Service {

    /**
     * Handler message codes. mHandler dispatches on msg.what alone, so every MSG_ value must stay
     * distinct from the others, including the public 7 and the instance constants 1, 8, 9 and 10
     * declared below.
     */
    private static final int MSG_GEEK_LOOP = 11;
    private static final int MSG_QUERY_RESULT = 12;
    // 定时处理消息
    private static final int MSG_SCAN_CMCC_WIFI = 13;
    private final String TAG = "CMCCService";
    /**
     * Public, so it can be reached from outside the class. Besides applying the update in memory
     * and XML, the handler forwards the same list to the foreground listener.
     */
    public static final int MSG_UPDATE_PERFERCE_FROM_BACKGROUND = 7;
    /**
     * no.2 通知栏消息检测
     */
    private static final int MSG_WIFI_CONNECTED_CHECK_PUSH_MESSAGE = 2;
    /**
     * no.5 登陆后 检查通知栏消息
     */
    private static final int MSG_LOGINED_CHECK_PUSH_MESSAGE = 5;
    /**
     * no.6 前台数据同步
     */
    private static final int MSG_UPDATE_PERFERCE_FROM_FOREGROUND = 6;
    /**
     * no.1 预登陆
     */
    private final int MSG_PERLOGIN = 1;
    /**
     * no.8 启动免费广告线程
     */
    private final int MSG_FREE_BIZINFO = 8;
    /**
     * no.9 上传事件数据
     */
    private final int MSG_DO_EVENT_UPLOAD = 9;
    /**
     * no.10 启动在线检测
     */
    private final int MSG_KEEP_ONLINE = 10;
    /**
     * Foreground listeners that are told when the heartbeat detects a logoff or a return online.
     * They are only called while the run state is RUN_STATE_FOREGROUND. The list is changed from
     * binder calls and walked by index from the heartbeat worker.
     */
    private List<IServiceOnLineCheckListener> onlineCheckListenerList = new ArrayList<IServiceOnLineCheckListener>();
    /**
     * 对象初始化标记
     */
    private boolean isInit = false;
    /**
     * Extra keys and action of the in-process DNS-check broadcast. perLoginFinishStateUpdate and
     * the connect callback send it, and dnsCheckReceiver consumes it.
     */
    public static final String SSID = "ssid";
    /**
     * 预登陆结果
     */
    public static final String PRELOGIN_RESULT = "prelogin_result";
    public static final String ACTION_DNS_CHECK = "action_dns_check";
    /**
     * Owns the CMCCState shared with the foreground. It is created in onCreate after reSetValue.
     * The state is replaced as a whole through setCmccState whenever the foreground hands its copy
     * over (turnDataToBackgroud, heartBeat, heartbeat pulls).
     */
    private WlanStateChangeTool backgroudWlanStateChangeTool;
    private ScenesBean bean;
    private FreeBaiduStateHelper freeBaiduStateHelper;
    /**
     * Application-context WifiManager, read by the cache refresh and the scan report.
     */
    private WifiManager mWifiManager;

    /**
     * 最后获取推送消息时间
     */
    private long lastTimeGetPushMsg = 0L;
    /**
     * Shared by searchPushBizMessages and PushMsgCallback. It formats log times and parses server
     * timestamps in the yyyy-MM-dd HH:mm:ss pattern.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * 从间隔接口进行推送的请求
     */
    private final int getPushMsg_from_fixedRate = 0;
    /**
     * 从wifi连接上进行推送的请求
     */
    private final int getPushMsg_from_wifiConnected = 1;
    /**
     * 从登陆成功后进行推送的请求
     */
    private final int getPushMsg_from_login = 2;
    /**
     * 心跳检测
     */
    private final int do_heartbeat = 3;
    /**
     * Broadcast actions for the alarms below. serviceAlarmReceiver handles them only after doInit
     * has registered it. The three push sources 0, 1 and 2 double as PendingIntent request codes,
     * so the fixed-rate, wifi-connected and login alarms never replace one another.
     */
    private final String pushMsgTimerAction = "pushMsg.timer";
    private final String heartBeatTimerAction = "heartBeat.timer";
    private final String wifi360CheckAction = "checkWifi.timer";
    private final String checkinadCheckAction="checkADforCheckin.timer";

    /**
     * -1 means no login-triggered fetch has happened yet. Otherwise it holds the wall-clock millis
     * of the last one, used for the 60-second throttle in searchPushBizMessages.
     */
    private long lastLoginGetPushMsgTime = -1;

    /**
     * 是否需要预登陆标记,防止成功登陆后再次预登陆
     **/
    private boolean isNeedPerLogin = true;
    private PerferceConfigerHelper perferceConfigerHelper;
    /**
     * Foreground callbacks. This one, mperLoginListener and mgetCMCCStateFromFrontGround are set
     * together by registerPerferceUpdateAndPerLoginListener and nulled together on unregister.
     * They stay null until a client registers, so every use must allow for null.
     */
    private IPerferceOrgUpdateListener mperferceOrgUpdateListener;
    /**
     * 系统的位置服务
     */
    private LocationManager mLocationManager;
    /**
     * 百度位置服务
     */
    private LocationClient mLocationClient;
    private IPerLoginListener mperLoginListener;
    private PendingIntent repeatPushMsgPendIntent;
    private NetworkAvailableReceiver networkAvailableReceiver;
    private IGetCMCCStateFromFrontGround mgetCMCCStateFromFrontGround;
    private IGeekUpdateWifiListListener mIGeekUpdateWifiListListener; // 发送wifi数据给前台的接口
    private ILoginCallbackOnServiceListener mILoginCallbackOnServiceListener;

    /**
     * 0 lets the scan callback run immediately; the Wi-Fi-disabled callback resets it to 0.
     */
    private long lastScanTime = 0;
    /**
     * Maps SSID to SSIDInfoModule for scanned networks found in the provider's org SSID table; the
     * fixed CMCC names and the free SSID are never added. Membership in this map is how the whole
     * service decides that an SSID is an org SSID.
     */
    private Map<String, SSIDInfoModule> ssidCache = new HashMap<String, SSIDInfoModule>();
    /**
     * Maps SSID to GovBusinessStatusModule for the last recognised province. It is filled for
     * SSIDs already in ssidCache, or pushed from the foreground through updateOrgStatus. The
     * getters below hand out these live maps, not copies.
     */
    private Map<String, GovBusinessStatusModule> orgStateCache = new HashMap<String, GovBusinessStatusModule>();
    private boolean isStartQueryWifi = false;
    private boolean isInitGeekSDK = false;

    // 查询缓存的线程
    private HandlerThread cacheSsidUpdateThread;
    /**
     * Posts to cacheSsidUpdateThread, so the provider queries in cacheSsidUpdateRunnable run off
     * the main thread. Its pending work is removed and its looper quit in onDestroy.
     */
    private Handler cacheSsidUpdateHandler;

    private DetectorWifiReceiver mDetectorWifiReceiver;
    /**
     * Fills the two caches step by step from the latest scan results. Example: a scan showing
     * CMCC, ShopA and ShopB, with ShopA already cached, sends only ShopB to searchSsidsByNames;
     * CMCC is always skipped. Entries are only ever added and never evicted, so an SSID stays
     * cached for the service's lifetime.
     */
    private Runnable cacheSsidUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            List<ScanResult> scanResults = mWifiManager.getScanResults();
            if (scanResults != null && scanResults.size() > 0) {
                List<String> ssidNames = new ArrayList<String>();
                for (int i = 0; i < scanResults.size(); i++) {
                    String ssid = scanResults.get(i).SSID;
                    if (ssid != null && !"CMCC".equals(ssid) && !"CMCC-AUTO".equals(ssid) && !"CMCC-EDU".equals(ssid)
                            && !Constant.freeSsid.equals(ssid) && !ssidCache.containsKey(scanResults.get(i).SSID)) {
                        ssidNames.add(scanResults.get(i).SSID);
                    }
                }
                // Only names not yet cached reach the provider. A null or empty answer leaves the
                // cache as it was, so the same names are queried again on the next refresh.
                if (ssidNames.size() > 0) {
                    List<SSIDInfoModule> tempCache = CMCCProviderHelper.searchSsidsByNames(getContentResolver(),
                            ssidNames);
                    if (tempCache != null && tempCache.size() > 0) {
                        for (int i = 0; i < tempCache.size(); i++) {
                            ssidCache.put(tempCache.get(i).getSsid(), tempCache.get(i));
                        }
                    }
                }
                // Org status is keyed by province, so it is looked up only once a province has
                // been recognised. Then every cached SSID that still lacks a status is queried in
                // one batch.
                if (!"".equals(perferceConfigerHelper.getmPerferce().lastReconiseProvince)) {
                    // 需要更新缓存
                    List<String> needUpdateOrgSsid = new ArrayList<String>();
                    for (String ssid : ssidCache.keySet()) {
                        if (!orgStateCache.containsKey(ssid)) {
                            needUpdateOrgSsid.add(ssid);
                        }
                    }
                    if (needUpdateOrgSsid.size() > 0) {
                        List<GovBusinessStatusModule> statuslist = CMCCProviderHelper.queryGovBusinessStatusBySsid(
                                getContentResolver(), needUpdateOrgSsid, perferceConfigerHelper.getmPerferce().lastReconiseProvince);
                        if (statuslist != null && statuslist.size() > 0) {
                            for (int i = 0; i < statuslist.size(); i++) {
                                orgStateCache.put(statuslist.get(i).getSsid(), statuslist.get(i));
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * 获取账号相关
     */
    private String geekUid;
    /**
     * 连接上的wifi SSID
     */
    private String geekOnlineSSID;
    /**
     * 连接上的wifi BSSID
     */
    private String geekOnlineBSSID;
    private NotificationHelper2 mGeekNotifiHelper;// 极客的推送消息
    private IGeekOnlineCallback mIGeekOnlineCallback;// 极客连接场景后的反馈借口

    /**
     * Registered on the LocalBroadcastManager in onCreate, so only senders in this process reach
     * it. A missing PRELOGIN_RESULT extra gives -1, which isRoaming treats like any non-3 status,
     * falling back to the telephony roaming flag. Only CMCC-family SSIDs that are neither roaming
     * nor roaming SSIDs get a DNS check; everything else produces the uncheck broadcast.
     */
    private BroadcastReceiver dnsCheckReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_DNS_CHECK.equals(action)) {
                String ssid = intent.getStringExtra(SSID);
                int status = intent.getIntExtra(PRELOGIN_RESULT, -1);
                CmccWifiUtils.logMessage("DNSCheck ssid=" + ssid + " | isRoaming="
                        + CMCCService.this.backgroudWlanStateChangeTool.getCmccState().isRoaming() + " | RoamingTool="
                        + RoamingTools.isRoamingSsid(ssid));
                if (isCMCCWifi(ssid) && !isRoaming(status) && !RoamingTools.isRoamingSsid(ssid)) {
                    Intent checkingIntent = new Intent();
                    checkingIntent.setAction("action_dns_checking");
                    sendBroadcast(checkingIntent);
                    DNSHelper.getInstance(CMCCService.this).checkDNS();

                    // Tells the foreground that safety data changed. A failure to reach it is
                    // ignored, because updateDataToFront already swallows its own errors.
                    try {
                        updateDataToFront(new CMCCEntity("encrypted_360_update_data", "true"));
                    } catch (RemoteException e) {
                    }
                } else {
                    Intent uncheckIntent = new Intent();
                    uncheckIntent.setAction("action_dns_uncheck");
                    sendBroadcast(uncheckIntent);
                }
            }
        }
    };

    /**
     * Dispatches the alarm and internal actions registered in doInit. Push fetches and heartbeats
     * move to a fresh thread each time. The org-cache refresh goes to cacheSsidUpdateHandler, and
     * check360Wifi and checkADforCheckIn start their own workers.
     */
    private BroadcastReceiver serviceAlarmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil2.logError("lxd", "lxd :" + action);
            if (pushMsgTimerAction.equals(action)) {
                // The from extra selects the throttle rule in searchPushBizMessages. A missing
                // extra gives -1, which matches none of the three sources, so PushMsgFetcher ends
                // without fetching.
                int from = intent.getIntExtra("from", -1);
                new Thread(new PushMsgFetcher(from)).start();
            } else if (heartBeatTimerAction.equals(action)) {
                new Thread(new HeartBeatOnlineCheck()).start();
            } else if (ConstantDefine.ACTION_ORG_SSID_INITED.equals(action)) {
                cacheSsidUpdateHandler.post(cacheSsidUpdateRunnable);
                CmccWifiUtils.logMessage("初始化orgssid数据库完成 from service");
                LogUtil2.logInfo("OrgSSIDHelper", "初始化orgssid数据库完成  from service");
            } else if (ConstantDefine.ACTION_LOGIN_IN_SERVICE.equals(action)) {
                loginInService();
            } else if (wifi360CheckAction.equals(action)) {
                check360Wifi();
            } else if (checkinadCheckAction.equals(action)){
                checkADforCheckIn();
            } else if ("com.chinamobile.geek.online".equals(action)) {
            }
        }
    };

    private IBinder mBinder = new CMCCServiceBinder();
    /**
     * Created in a field initializer, so it binds to the looper of the thread that constructs the
     * service, which is the main thread for a Service. Every case below runs there. Posting here
     * puts preference updates from binder, receiver and worker threads into one order.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Pre-login runs only after the agreement value 701216 is stored and while
                // keep-login is off; otherwise the message is dropped silently. msg.obj must be
                // the SSID string, because the listener hands the status back together with that
                // SSID.
                case MSG_PERLOGIN:
                    if (perferceConfigerHelper.getmPerferce().welcome_versioncode == 701216
                            && !perferceConfigerHelper.getmPerferce().is_keep_login) {
                        final String ssid = (String) msg.obj;
                        LogUtil2.logInfo(TAG, "启动预登陆线程 ssid=" + ssid);
                        CmccWifiUtils.logMessage("CMCCService" + "启动预登陆线程 ssid=" + ssid);
                        new Thread(new PerLoginThread(new IntListener() {
                            @Override
                            public void onInt(int status) {
                                perLoginFinishStateUpdate(status, ssid);
                            }
                        }, perferceConfigerHelper.getmPerferce().judgeRoaming, backgroudWlanStateChangeTool)).start();
                    }
                    break;
                // Sent on every Wi-Fi connect. Ordinary networks arm a one-shot push-fetch alarm
                // 2*1000 = 2000 ms out with request code 1. CMCC, CMCC-EDU, the free SSID and
                // roaming SSIDs skip it. The fetch itself is still limited to once per 24 hours by
                // searchPushBizMessages.
                case MSG_WIFI_CONNECTED_CHECK_PUSH_MESSAGE:
                    String ssidName = WifiUtils.getConnectedSsid(getApplicationContext());
                    check360Wifi();
                    if (!"CMCC".equals(ssidName) && !Constant.freeSsid.equals(ssidName) && !"CMCC-EDU".equals(ssidName) && !RoamingTools.isRoamingSsid(CMCCService.this, ssidName)) {
                        LogUtil2.logInfo(TAG, "wifi连接上开启通知栏检查");
                        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                        Intent i = new Intent(pushMsgTimerAction);
                        i.putExtra("from", getPushMsg_from_wifiConnected);
                        PendingIntent pi = PendingIntent.getBroadcast(CMCCService.this, getPushMsg_from_wifiConnected,
                                i, 0);
                        long firstTime = SystemClock.elapsedRealtime();
                        firstTime += 2 * 1000;
                        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, pi);
                    }
                    // On the open portal, a missing user IP, AC IP or AC name means the portal
                    // parameters are not known. A new pre-login is then run, and any non-zero
                    // status posts the disconnected notification and calls authenticate with a
                    // fresh LoginRequest.
                    if (WifiUtils.isCmccOpenPortal(CMCCService.this)
                            && (PortalAuthenticator.getUserIp() == null
                            || PortalAuthenticator.getAcIp() == null || PortalAuthenticator
                            .getAcName() == null)) {
                        new Thread(new PerLoginThread(new IntListener() {
                            @Override
                            public void onInt(int status) {
                                if (status != 0) {
                                    notifyFreeCMCC();
                                    PortalAuthenticator.getInstance(backgroudWlanStateChangeTool).authenticate(
                                            new LoginRequest(), perferceConfigerHelper.getmPerferce().judgeRoaming);
                                }
                            }
                        }, perferceConfigerHelper.getmPerferce().judgeRoaming, backgroudWlanStateChangeTool)).start();
                    }
                    break;
                // Request code 2 keeps this alarm apart from the wifi-connected (1) and fixed-rate
                // (0) alarms. searchPushBizMessages then drops the fetch if another login fetch
                // ran within the last 60 seconds.
                case MSG_LOGINED_CHECK_PUSH_MESSAGE: {
                    AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    Intent i = new Intent(pushMsgTimerAction);
                    i.putExtra("from", getPushMsg_from_login);
                    PendingIntent pi = PendingIntent.getBroadcast(CMCCService.this, getPushMsg_from_login, i, 0);
                    long firstTime = SystemClock.elapsedRealtime();
                    firstTime += 2 * 1000;
                    am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, pi);
                    break;
                }
                // Changes that came from the foreground are applied to memory and XML but not sent
                // back, so they do not echo through the foreground's own listener.
                case MSG_UPDATE_PERFERCE_FROM_FOREGROUND:
                    if (msg.obj != null) {
                        CMCCKeyValueList data = (CMCCKeyValueList) msg.obj;
                        perferceConfigerHelper.getmPerferce().updatePerferce(data);
                        perferceConfigerHelper.updateXMLPerferce(data);
                        LogUtil2.logInfo(TAG, "isUseGeekSDK:" + perferceConfigerHelper.getmPerferce().isUseGeekSDK);
                    }
                    break;
                // Main sink for background changes. Each list is applied to memory, then to XML,
                // then sent to the foreground through mperferceOrgUpdateListener when one is
                // registered; a RemoteException is only logged.
                case MSG_UPDATE_PERFERCE_FROM_BACKGROUND:
                    if (msg.obj != null) {
                        CMCCKeyValueList data = (CMCCKeyValueList) msg.obj;
                        perferceConfigerHelper.getmPerferce().updatePerferce(data);
                        perferceConfigerHelper.updateXMLPerferce(data);
                        // 跟前台进行同步
                        if (mperferceOrgUpdateListener != null) {
                            Bundle b = new Bundle();
                            b.putSerializable("map", data);
                            try {
                                mperferceOrgUpdateListener.updatePerferce(b);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                // Gated by the same agreement value as pre-login. It calls waitFreeBaidu directly
                // on this handler's thread and discards the returned state.
                case MSG_FREE_BIZINFO:
                    if (perferceConfigerHelper.getmPerferce().welcome_versioncode == 701216) {
                        LogUtil2.logInfo(TAG, "启动免费广告线程");
                        CmccWifiUtils.logMessage("CMCCService" + "启动免费广告线程");
                        waitFreeBaidu();
                    }
                    break;
                // The SSID is read on the handler thread, and the header is built and uploaded on
                // a worker. The org phone number and the exist flag come from orgStateCache, so an
                // SSID with no cached status uploads with an empty number and exist false.
                case MSG_DO_EVENT_UPLOAD:
                    check360Wifi();
                    final String currentSsid = WifiUtils.getConnectedSsid(getApplicationContext());
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String phoneNum = "";
                            boolean exist = false;
                            GovBusinessStatusModule status = orgStateCache.get(currentSsid);
                            if (status != null) {
                                phoneNum = status.getPhone_num();
                                exist = true;
                            }
                            RequestHeaderModule h = RequestHeaderModule.initRequestHeader(getApplicationContext(),
                                    backgroudWlanStateChangeTool.getCmccState().isRoaming(),
                                    perferceConfigerHelper.getmPerferce(), currentSsid, exist, phoneNum);
                            EventUploader.upload(getApplicationContext(), h);
                        }
                    }).start();
                    break;
                // msg.obj is a JSON string, forwarded under the GeekData key. Nothing is sent when
                // no wifi-list listener is registered.
                case MSG_QUERY_RESULT:
                    if (msg.obj != null) {
                        Bundle b = new Bundle();
                        b.putString("GeekData", (String) msg.obj);
                        if (mIGeekUpdateWifiListListener != null) {
                            try {
                                mIGeekUpdateWifiListListener.sendUpdateWifListCallback(b);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                // Loop that posts itself again. During hours 8, 9, 16 and 17 a scan report is
                // sent; otherwise the check repeats in 4*60*1000 = 240000 ms. Example: at 10:30
                // the next attempt is 10:34, and the first attempt inside a window falls in the
                // first minutes after 16:00.
                case MSG_SCAN_CMCC_WIFI:
                    Calendar calendar = Calendar.getInstance();
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    if ((8 == hour || 9 == hour || 16 == hour || 17 == hour)) {
                        timingScanWifi();
                    } else {
                        mHandler.sendEmptyMessageDelayed(MSG_SCAN_CMCC_WIFI, 4 * 60 * 1000);
                    }
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * AIDL stub returned by onBind for cross-process clients. Its methods run on binder threads.
     * Preference updates are handed to mHandler, while CMCCState and the caches are touched
     * directly from here.
     */
    private final ICMCCService.Stub mCMCCServiceBinder = new ICMCCService.Stub() {
        @Override
        public String getAndWaitSerialNo(String uid, String account) throws RemoteException {
            return "";
        }

        @Override
        public void turnDataToBackgroud(CMCCStateForAidl cmccStateaidl, int entranceID) throws RemoteException {
            LogUtil2.logInfo(TAG, "App进入后台了。。。。。");
            SharedPrefs.putBoolean(CMCCService.this, "app_is_frontgroud", false);
            LogUtil2.logInfo(TAG, "turnDataToBackgroud cmccStateaidl=" + cmccStateaidl);
            CMCCState cmccState = CMCCStateForAidl.copyFrom(cmccStateaidl);
            backgroudWlanStateChangeTool.setCmccState(cmccState);
            if (backgroudWlanStateChangeTool.getNetMeter() != null) {
                backgroudWlanStateChangeTool.getNetMeter().setDeltaTotal(cmccState.getNetMeterDeltaTotal());
            }
            if (entranceID == 1) {
                boolean isNeedContinue = backgroudWlanStateChangeTool.isNeedContinueCount();
                LogUtil2.logInfo(TAG, "turnDataToBackgroud 转换成后台运行状态 ,isNeedConntinueCount=" + isNeedContinue);
                CmccWifiUtils.logMessage(TAG + " turnDataToBackgroud 转换成后台运行状态 ,isNeedConntinueCount=" + isNeedContinue);
                if (isNeedContinue) {
                    backgroudWlanStateChangeTool.continueCount("Backgroud");
                }
            }

        }

        @Override
        public CMCCStateForAidl turnToFrontgroud() throws RemoteException {
            LogUtil2.logInfo(TAG, "App进入前台运行了。。。。。。。。。。。");
            SharedPrefs.putBoolean(CMCCService.this, "app_is_frontgroud", true);
            backgroudWlanStateChangeTool.syncNetMeterDelta();
            backgroudWlanStateChangeTool.getCmccState().setRunState(ConstantDefine.RUN_STATE_FOREGROUND);
            ScanResult connedWifiScanResult = WifiUtils.getCurrentScanResult(CMCCService.this);
            if (connedWifiScanResult != null && (("CMCC".equals(connedWifiScanResult.SSID) && "EAP".equals(WifiUtils
                    .getSecurityTypeFromCapabilities(connedWifiScanResult.capabilities)))
                    || "CMCC-AUTO".equals(connedWifiScanResult.SSID))) {
                LogUtil2.logInfo(TAG, "cmcc eap");
                if (!backgroudWlanStateChangeTool.getCmccState().getmConnState()
                        .isConnected(CMCCService.this, connedWifiScanResult.SSID)) {
                    LogUtil2.logInfo(TAG, "第一初始化的时候，auto已连接上时，设置auto已连接上状态");
                    backgroudWlanStateChangeTool.getCmccState().getmConnState()
                            .setConnStatus(CMCCService.this, true, connedWifiScanResult.SSID);
                    backgroudWlanStateChangeTool.getCmccState().getmConnState().setLoginTime(System.currentTimeMillis());
                    backgroudWlanStateChangeTool.getCmccState().getmConnState().setLogoutTime(0L);
                    backgroudWlanStateChangeTool.getCmccState().setLoginedTime(0L);
                    backgroudWlanStateChangeTool.syncNetMeterDelta();
                }
            }
            // Background counting stops once the foreground owns the state; it starts again in
            // turnDataToBackgroud.
            backgroudWlanStateChangeTool.cancelCount(" backgroudWlanStateChangeTool");
            return CMCCState.copyForAidl(backgroudWlanStateChangeTool.getCmccState());
        }

        @Override
        public void heartBeat(CMCCStateForAidl cmccStateaidl) throws RemoteException {
            backgroudWlanStateChangeTool.setCmccState(CMCCStateForAidl.copyFrom(cmccStateaidl));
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
            LogUtil2.logInfo(TAG, "登陆上 上开启通知栏检查");
            check360Wifi();
            // 发送
            mHandler.sendEmptyMessage(MSG_LOGINED_CHECK_PUSH_MESSAGE);

        }

        @Override
        public void startPerlogin() throws RemoteException {
            String ssid = WifiUtils.getConnectedSsid(CMCCService.this);
            ScanResult connedWifiScanResult = WifiUtils.getCurrentScanResult(CMCCService.this);
            if (ssid == null || "".equals(ssid)) {
                return;
            }
            // 连接加密的CMCC时不启动预登陆线程
            if ("CMCC".equals(ssid) && !WifiUtils.isOpenNetwork(connedWifiScanResult)) {
                return;
            }

            if ("CMCC".equals(ssid) || Constant.freeSsid.equals(ssid) || "CMCC-EDU".equals(ssid) || "CMCC-WEB".equals(ssid)
                    || ssidCache.containsKey(ssid)) {
                LogUtil2.logInfo(TAG, "启动预登陆(同意协议)" + ssid);
                Message m = new Message();
                m.what = MSG_PERLOGIN;
                m.obj = ssid;
                mHandler.sendMessageDelayed(m, 1500);
            }
        }

        @Override
        public void updatePerferce(Bundle b) throws RemoteException {
            CMCCKeyValueList data = (CMCCKeyValueList) b.get("map");
            if (data != null) {
                if (data.getUpdateList().size() > 0) {
                    Message msg = new Message();
                    msg.what = MSG_UPDATE_PERFERCE_FROM_FOREGROUND;
                    msg.obj = data;
                    mHandler.sendMessage(msg);
                }
            }
        }

        @Override
        public PerferceConfiger getInitPerferceConfiger() throws RemoteException {
            return perferceConfigerHelper.getmPerferce();
        }

        @Override
        public void registerPerferceUpdateAndPerLoginListener(IPerferceOrgUpdateListener perferceUpdateListener,
                                                              IPerLoginListener mperLoginListener, IGetCMCCStateFromFrontGround getCMCCState) throws RemoteException {
            mperferceOrgUpdateListener = perferceUpdateListener;
            CMCCService.this.mperLoginListener = mperLoginListener;
            mgetCMCCStateFromFrontGround = getCMCCState;

        }

        @Override
        public void unregisterPerferceUpdateAndPerLoginListener() throws RemoteException {
            mperferceOrgUpdateListener = null;
            mperLoginListener = null;
            mgetCMCCStateFromFrontGround = null;
        }

        @Override
        public int getAndWaitFreeBaidu(int waitStyle) throws RemoteException {
            if (waitStyle == 1) {
                try {
                    return waitFreeBaidu();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return freeBaiduStateHelper.getState();
        }

        @Override
        public void clearFreeBizState() {
            freeBaiduStateHelper.clearState();
        }

        @Override
        public void updateOrgStatus(Bundle b) throws RemoteException {
            try {
                GovBusinessStatusModule statusModule = (GovBusinessStatusModule) b.getSerializable("orgStatus");
                LogUtil2.logInfo(TAG, "前台更新后台orgStatus ssid=" + statusModule.getSsid());
                CmccWifiUtils.logMessage("前台更新后台orgStatus ssid=" + statusModule.getSsid());
                orgStateCache.put(statusModule.getSsid(), statusModule);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void agreement(int versioncode) throws RemoteException {
            try {
                if (perferceConfigerHelper.getmPerferce().welcome_versioncode != 701216
                        && versioncode == 701216) {
                    LogUtil2.logInfo(TAG, "同意协议，初始化服务");
                    perferceConfigerHelper.getmPerferce().welcome_versioncode = versioncode;
                    CMCCKeyValueList data = new CMCCKeyValueList();
                    CMCCEntity tem = new CMCCEntity();
                    tem.setKey("welcome_versioncode");
                    tem.setValue(701216);
                    data.getUpdateList().add(tem);
                    Message msg = new Message();
                    msg.what = MSG_UPDATE_PERFERCE_FROM_BACKGROUND;
                    msg.obj = data;
                    mHandler.sendMessage(msg);
                    doInit();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void registerLoginCallbackOnServiceListener(ILoginCallbackOnServiceListener loginCallbackOnService)
                throws RemoteException {
            mILoginCallbackOnServiceListener = loginCallbackOnService;
        }

        @Override
        public void unregisterLoginCallbackOnServiceListener() throws RemoteException {
            mILoginCallbackOnServiceListener = null;
        }

        @Override
        public void checkWiFiSafe() throws RemoteException {
            check360Wifi();
        }

        @Override
        public void registerGeekUpdateWifiListListener(IGeekUpdateWifiListListener mIGeekUpdateWifiListListener)
                throws RemoteException {
            CMCCService.this.mIGeekUpdateWifiListListener = mIGeekUpdateWifiListListener;

        }

        @Override
        public void geekOnline(Bundle b, IGeekOnlineCallback callback) throws RemoteException {
            LogUtil2.logInfo("CMCCService", "wifi列表点击事件传递过来了");
            mIGeekOnlineCallback = callback;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        if (intent.getAction() != null && intent.getAction().equals("com.zentezo.g3wlan.service")) {
            return mCMCCServiceBinder;
        } else {
            return mBinder;
        }

    }

    /**
     * Handles a pre-login status. It updates roaming and the saved session, clears or resets
     * parameters on failure statuses, forwards portal parameters to the foreground and ends with a
     * local ACTION_DNS_CHECK broadcast. The code branches on 0, 1, 2, 3 and -1.
     */
    public void perLoginFinishStateUpdate(int status, String ssid) {
        LogUtil2.logInfo(TAG, "   perLoginFinish 预登陆结果 " + status);
        CmccWifiUtils.logMessage("CMCCService" + "perLoginFinish 预登陆结果 " + status);
        backgroudWlanStateChangeTool.getCmccState().setPerLoginResult(status);
        boolean needUpdate = false;
        // Roaming and session restore are decided here only while the service owns the state.
        // Status 3 forces roaming. Otherwise telephony status 1 sets it true and 0 sets it false;
        // any other value leaves the flag as it was.
        if (backgroudWlanStateChangeTool.getCmccState().getRunState() == ConstantDefine.RUN_STATE_BACKGROUND) {
            if (status == 3) {
                backgroudWlanStateChangeTool.getCmccState().setRoaming(true);
            } else {
                int roaming = CmccWifiUtils.getRoamingStatus((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
                if (roaming == 1) {
                    backgroudWlanStateChangeTool.getCmccState().setRoaming(true);
                } else if (roaming == 0) {
                    backgroudWlanStateChangeTool.getCmccState().setRoaming(false);
                }
            }
            boolean isCMCCOrgSSID = ssidCache.containsKey(ssid);
            // Only status 0 may restore the previous session. shouldRestoreLogin decides, using
            // this SSID's org membership and cached status.
            if (status == 0
                    && CmccWifiUtils.shouldRestoreLogin(this, backgroudWlanStateChangeTool.getCmccState(),
                    perferceConfigerHelper.getmPerferce(), ssid, isCMCCOrgSSID, orgStateCache.get(ssid))) {
                backgroudWlanStateChangeTool.restoreLastUsage(ssid, perferceConfigerHelper.getmPerferce(), isCMCCOrgSSID,
                        orgStateCache.get(ssid));
            }
        }
        if (status == 0) {
            NotificationHelper.cancelNotification(CMCCService.this, R.drawable.status_bar_switch_apps_wifi_problem);
        }
        // Statuses 1, 2 and 3 wipe login state. A non-org SSID clears its login parameters into
        // keyValueList. An org SSID instead has its GovBusinessStatusModule reset, written to the
        // provider and pushed to the foreground.
        if (status == 2 || status == 1 || status == 3) {
            CMCCKeyValueList keyValueList = new CMCCKeyValueList();
            Message msg = new Message();
            msg.what = MSG_UPDATE_PERFERCE_FROM_BACKGROUND;
            if (!ssidCache.containsKey(ssid)) {
                keyValueList = CmccWifiUtils.clearLoginParams(backgroudWlanStateChangeTool, keyValueList, ssid);
            } else {
                if (orgStateCache.get(ssid) != null) {
                    CmccWifiUtils.resetGovBusinessStatus(orgStateCache.get(ssid));
                    CMCCProviderHelper.updateGovBusinessStatusBySsid(getContentResolver(), orgStateCache.get(ssid));
                    updateOrgStatus(orgStateCache.get(ssid));
                }
            }
            // A province change is recorded only when the new AC region code and the stored
            // province are both non-empty and different. A first recognition, coming from an empty
            // stored value, is not handled here.
            String province = PortalAuthenticator.getAcRegionCode();
            if (!"".equals(province) && !"".equals(perferceConfigerHelper.getmPerferce().lastReconiseProvince)
                    && !perferceConfigerHelper.getmPerferce().lastReconiseProvince.equals(province)) {
                LogUtil2.logInfo("AuthenPortal", "省份有变化 provinceOld=" + perferceConfigerHelper.getmPerferce().lastReconiseProvince + " currentProvince="
                        + province);
                CmccWifiUtils.logMessage("AuthenPortal 省份有变化刷新列表  更新  getOrgStateCache  provinceOld="
                        + perferceConfigerHelper.getmPerferce().lastReconiseProvince + " currentProvince=" + province);
                CMCCEntity tem = new CMCCEntity();
                tem.setKey("lastReconiseProvince");
                tem.setValue(province);
                keyValueList.getUpdateList().add(tem);
                needUpdate = true;
            }
            msg.obj = keyValueList;
            // The list is posted even when empty. The province broadcast waits 1500 ms, so the
            // handler has applied lastReconiseProvince before receivers react.
            mHandler.sendMessage(msg);
            if (needUpdate) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent(ConstantDefine.ACTION_PROVINCE_CHANGED);
                        sendBroadcast(i);
                    }
                }, 1500);
            }
        }
        PortalAuthenticator authenticator = PortalAuthenticator.getInstance(backgroudWlanStateChangeTool);
        Map<String, String> connMap = authenticator.getPerLoginParams();
        CMCCKeyValueList data = new CMCCKeyValueList();
        // -1 skips the safety check and the parameter copy. Any other status copies each non-null
        // pre-login parameter into data and stores the whole map on the state.
        if (status != -1) {
            check360Wifi();
            // 更新数据
            if (connMap != null && connMap.size() > 0) {
                LogUtil2.logInfo(TAG, "预登陆参数size=" + connMap.size());
                CmccWifiUtils.logMessage("AuthenPortal " + "预登陆参数size=" + connMap.size());
                Set<String> set = connMap.keySet();
                for (String key : set) {
                    Object value = connMap.get(key);
                    if (value != null) {
                        CMCCEntity p = new CMCCEntity();
                        p.setKey(key);
                        p.setValue(value);
                        data.getUpdateList().add(p);
                    }
                }
            }
            backgroudWlanStateChangeTool.getCmccState().setPortalConnParams_perLogin(connMap);
        }

        // The foreground receives the status, the service URL and cookie (an empty string when
        // null), and the last portal response split into separate bundle entries. Any failure
        // while building or sending this is swallowed.
        if (mperLoginListener != null) {
            try {
                CmccWifiUtils.logMessage("mperLoginListener " + "将预登录结果同步到前台");
                Bundle connBundle = new Bundle();
                connBundle.putSerializable("map", data);
                PortalResponseObj ro = authenticator.takeLastResponse();
                connBundle.putSerializable("PortalResponseObj_code", ro.getCode());
                if (ro.getMsg() != null)
                    connBundle.putSerializable("PortalResponseObj_msg", ro.getMsg());
                if (ro.getRequest() != null)
                    connBundle.putSerializable("PortalResponseObj_request", ro.getRequest());
                if (ro.getExceptionDetail() != null)
                    connBundle.putSerializable("PortalResponseObj_exception", ro.getExceptionDetail());
                mperLoginListener.perLoginResult(status, authenticator.getServiceUrl() == null ? "" : authenticator.getServiceUrl(), connBundle,
                        authenticator.getPreCookieValue() == null ? "" : authenticator.getPreCookieValue(), ssid);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Sent last, so dnsCheckReceiver sees the pre-login result already recorded above.
        Intent i = new Intent();
        i.setAction(CMCCService.ACTION_DNS_CHECK);
        i.putExtra(CMCCService.SSID, ssid);
        i.putExtra(CMCCService.PRELOGIN_RESULT, status);
        localBroadcastManager.sendBroadcast(i);
    }

    @SuppressLint("SimpleDateFormat")
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil2.logInfo("CMCCService", "CMCCService  onCreate");
        CmccWifiUtils.logMessage("onCreate");
        perferceConfigerHelper = new PerferceConfigerHelper(getApplicationContext());
        // 初始化文件配置
        perferceConfigerHelper.initPerferceModule(false);
        reSetValue();

        LogUtil2.logInfo(TAG, "cmccs_login_state_web:" + perferceConfigerHelper.getmPerferce().cmccs_login_state_web);

        // The tool starts with a fresh CMCCState. The foreground later supplies its own copy
        // through turnDataToBackgroud or heartBeat.
        backgroudWlanStateChangeTool = new WlanStateChangeTool(new CMCCState(), this,
                perferceConfigerHelper.getmPerferce(), "Backgroud");

        freeBaiduStateHelper = FreeBaiduStateHelper.getInstance();
        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // Dedicated looper for cache refreshes; onDestroy quits it.
        cacheSsidUpdateThread = new HandlerThread("cacheSsidUpdateThread");
        cacheSsidUpdateThread.start();
        cacheSsidUpdateHandler = new Handler(cacheSsidUpdateThread.getLooper());
        checkWifi360();
        checkCheckInAD();
        RoamingTools.isRoamingAvailable(this);

        // Must be assigned before anything sends ACTION_DNS_CHECK. perLoginFinishStateUpdate and
        // the connect callback use it without a null check.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction(ACTION_DNS_CHECK);
        localBroadcastManager.registerReceiver(dnsCheckReceiver, localIntentFilter);
        initLocationManager();
    }

    private LocalBroadcastManager localBroadcastManager;

    /**
     * Same hour window as MSG_SCAN_CMCC_WIFI. Inside hours 8, 9, 16 or 17 it scans at once;
     * otherwise the first check is deferred by 240000 ms.
     */
    private void setAlarmManager() {
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        if ((8 == hour || 9 == hour || 16 == hour || 17 == hour)) {
            timingScanWifi();
        } else {
            mHandler.sendEmptyMessageDelayed(MSG_SCAN_CMCC_WIFI, 4 * 60 * 1000);
        }
    }

    /**
     * Cancels any pending scan tick. The loop restarts only through setAlarmManager or a new
     * MSG_SCAN_CMCC_WIFI.
     */
    public void removeAlarmHandler() {
        mHandler.removeMessages(MSG_SCAN_CMCC_WIFI);
    }

    /**
     * Posts the scan report as JSON when it lists at least one network. An empty or missing list
     * and a network error both retry in 240000 ms. A response with status 1 removes pending ticks,
     * and any other parsed response posts nothing. In both cases the loop stops until it is
     * restarted.
     */
    public void timingScanWifi() {
        SceneData data = scanCMCCWifi();
        Gson gson = new Gson();
        LogUtil2.logInfo(TAG, "gson:" + gson.toJson(data).toString());
        if (data.getList() != null && data.getList().size() > 0) {
            OkHttpUtils.postString().url("http://service.example/sign/userInfo/checkIsPopupSceneServices")
                    .content(new Gson().toJson(data)).mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    LogUtil2.logInfo(TAG, "执行错误了。。。。");
                    mHandler.sendEmptyMessageDelayed(MSG_SCAN_CMCC_WIFI, 4 * 60 * 1000);
                }

                @Override
                public void onResponse(String response, int id) {
                    LogUtil2.logInfo(TAG, "response:" + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        if (status.equals("1")) {
                            LogUtil2.logInfo(TAG, "发送通知。。。");
                            Intent mIntent = new Intent(CMCCService.this, WelcomeActivity.class);
                            mIntent.putExtra("isDiscovery", true);
                            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            PendingIntent pIntent = PendingIntent.getActivity(CMCCService.this, 30, mIntent, 0);
                            if (mGeekNotifiHelper == null) {
                                mGeekNotifiHelper = new NotificationHelper2(CMCCService.this);
                            }
                            removeAlarmHandler();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        } else {
            mHandler.sendEmptyMessageDelayed(MSG_SCAN_CMCC_WIFI, 4 * 60 * 1000);
        }
    }

    /**
     * cmcc wifi场景统计
     */
    public SceneData scanCMCCWifi() {
        SceneData data = new SceneData();
        data.setUserId(getPhoneNumber());
        if (mWifiManager != null && mWifiManager.isWifiEnabled()) {
            List<SceneUnitData> list = new ArrayList<SceneUnitData>();
            List<ScanResult> tempList = mWifiManager.getScanResults();
            if (tempList != null && tempList.size() > 0) {
                for (ScanResult result : tempList) {
                    if (((result.SSID.equals(Constant.freeSsid) || result.SSID.equals("CMCC-WEB") || result.SSID
                            .equals("CMCC-EDU")) && "Open".equals(WifiUtils.getSecurityTypeFromCapabilities(result.capabilities)))
                            || (result.SSID.equals("CMCC") && "EAP".equals(WifiUtils
                            .getSecurityTypeFromCapabilities(result.capabilities)))) {
                        SceneUnitData unit = new SceneUnitData();
                        unit.setSsid(result.SSID);
                        unit.setMac(result.BSSID);
                        list.add(unit);
                    }
                }
            }
            data.setList(list);
        }
        return data;
    }

    /**
     * Reads the encrypted account JSON and uses its key field as the number. A missing or empty
     * entry gives an empty string.
     */
    private String getPhoneNumber() {
        String savePhoneNum = "";
        String umcJsonStr = SharedPrefs.getEncryptedString(this, "sp_key_account_info", "");
        if (!TextUtils.isEmpty(umcJsonStr)) {
            CMCCEntity entity = JsonUtils.fromJson(umcJsonStr, CMCCEntity.class);
            savePhoneNum = entity.getKey();
            LogUtil2.logInfo(TAG, "CommonUtils ## umc savedNum =" + savePhoneNum);
        }
        return savePhoneNum;
    }

    /**
     * Sets the three login-state fields to 12, 52 and 42 in memory at once, and queues the same
     * values for XML and the foreground. It runs on every onCreate, so a restarted service always
     * starts from these values.
     */
    private void reSetValue() {
        perferceConfigerHelper.getmPerferce().cmccs_login_state_web = 52;
        perferceConfigerHelper.getmPerferce().cmccs_login_state = 12;
        perferceConfigerHelper.getmPerferce().cmccs_login_state_free = 42;
        CMCCKeyValueList updateEntityList = new CMCCKeyValueList();
        CMCCEntity cmccs_login_state = new CMCCEntity();
        cmccs_login_state.setKey("cmccs_login_state");
        cmccs_login_state.setValue(12);
        updateEntityList.getUpdateList().add(cmccs_login_state);
        CMCCEntity cmccs_login_state_web = new CMCCEntity();
        cmccs_login_state_web.setKey("cmccs_login_state_web");
        cmccs_login_state_web.setValue(52);
        updateEntityList.getUpdateList().add(cmccs_login_state_web);
        CMCCEntity cmccs_login_state_free = new CMCCEntity();
        cmccs_login_state_free.setKey("cmccs_login_state_free");
        cmccs_login_state_free.setValue(42);
        updateEntityList.getUpdateList().add(cmccs_login_state_free);
        updatePerferce(updateEntityList);
    }

    private synchronized void initGeekSDK() {
    }

    /**
     * Keeps objects whose quality is at least 3. Example: qualities 2, 3 and 5 keep the last two.
     * An entry without an integer quality raises JSONException and is skipped.
     */
    private JSONArray filterGeekWifi(JSONArray array) {
        JSONArray mArray = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject obj = (JSONObject) array.get(i);
                int quality = obj.getInt("quality");
                if (quality >= 3) {
                    mArray.put(obj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return mArray;
    }

    /**
     * Each filter entry is two substrings joined by a tilde, and an object is dropped when its
     * JSON text contains both. Example: the entry a~b removes any object whose text holds a and b
     * anywhere, even in different fields. Every entry must contain a tilde.
     */
    private JSONArray filterData(JSONArray array, String[] filterData) {
        JSONArray mArray = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject obj = (JSONObject) array.get(i);
                String ObjString = obj.toString();
                boolean exist = false;
                for (int j = 0; j < filterData.length; j++) {
                    String[] temp = filterData[j].split("~");
                    // Both parts are matched against the whole serialized object, so keys and
                    // values both count.
                    if (ObjString.contains(temp[0]) && ObjString.contains(temp[1])) {
                        exist = true;
                    }
                }
                if (!exist) {
                    mArray.put(obj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return mArray;
    }

    /**
     * Returned for in-process binds, so callers can reach the service object directly.
     */
    public class CMCCServiceBinder extends Binder {
        public CMCCService getService() {
            return CMCCService.this;
        }
    }

    /**
     * Creates and starts the location client once, with high-accuracy mode, GPS off, bd09ll
     * coordinates and address lookup. Later calls only request a new fix while the client is still
     * started. BdLocationListener stops the client after a usable fix, so later calls then do
     * nothing.
     */
    public void startLocationClient() {
        if (null == mLocationClient) {
            mLocationClient = new LocationClient(getApplicationContext());
            mLocationClient.registerLocationListener(new BdLocationListener());
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
            option.setOpenGps(false);
            option.setCoorType("bd09ll");
            option.setIsNeedAddress(true);

            mLocationClient.setLocOption(option);
            mLocationClient.start();
            mLocationClient.requestLocation();
        } else {
            if (mLocationClient != null && mLocationClient.isStarted()) {
                mLocationClient.requestLocation();
            }
        }
    }

    /**
     * Synchronized, and made to run once by isInit. Without the stored agreement value 701216 it
     * returns without setting isInit, so agreement() can run it later. It wires
     * DetectorWifiReceiver listeners, registers the three receivers, arms the 6-hour push alarm,
     * applies the provider's free SSID and attaches the DNS and ARP listeners.
     */
    protected synchronized void doInit() {
        if (isInit) {
            return;
        }
        LogUtil2.logDebug(TAG, "doInit");
        if (perferceConfigerHelper.getmPerferce().welcome_versioncode == 701216) {

            if (!perferceConfigerHelper.isInitReadImsi()) {
                perferceConfigerHelper.initReadImsi();
            }
            // DetectorWifiReceiver is seeded with the SSID connected at this moment.
            String curSsid = WifiUtils.getConnectedSsid(CMCCService.this);
            mDetectorWifiReceiver = new DetectorWifiReceiver(curSsid);
            // The same DetectorWifiReceiver event reaches every listener added with
            // addConnectionListener: the login handling, the safety-state reset and the
            // safety-result reset.
            mDetectorWifiReceiver.addWifiDisabledListener(service_wifidisable_callback);
            mDetectorWifiReceiver.addConnectionListener(service_wificonnectivity_callback);
            mDetectorWifiReceiver.addConnectionListener(wifiStateSecurityListener);
            mDetectorWifiReceiver.addConnectionListener(check360WiFiConnectivityListener);
            mDetectorWifiReceiver.addAirplaneModeListener(service_airplanemode_callback);
            mDetectorWifiReceiver.addScanListener(service_wifiScan_callback);
            mDetectorWifiReceiver.addUserPresentListener(screnOnListener);
            networkAvailableReceiver = new NetworkAvailableReceiver();

            IntentFilter mFilter = new IntentFilter();
            mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            mFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            mFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            mFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
            mFilter.addAction(Intent.ACTION_USER_PRESENT);
            // One filter covers Wi-Fi state, network state, scan results, connectivity, airplane
            // mode and user present. Connectivity is also delivered separately to
            // networkAvailableReceiver.
            registerReceiver(mDetectorWifiReceiver, mFilter);

            IntentFilter networkFilter = new IntentFilter();
            networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

            registerReceiver(networkAvailableReceiver, networkFilter);

            // The alarms armed in onCreate (safety check and check-in advert) are handled only
            // from this registration on.
            IntentFilter serviceFilter = new IntentFilter();
            serviceFilter.addAction(pushMsgTimerAction);
            serviceFilter.addAction(heartBeatTimerAction);
            serviceFilter.addAction(wifi360CheckAction);
            serviceFilter.addAction(checkinadCheckAction);
            serviceFilter.addAction(ConstantDefine.ACTION_ORG_SSID_INITED);
            serviceFilter.addAction(ConstantDefine.ACTION_LOGIN_IN_SERVICE);
            registerReceiver(serviceAlarmReceiver, serviceFilter);
            lastTimeGetPushMsg = perferceConfigerHelper.getmPerferce().last_update_notify_message_time;

            // Fixed-rate push alarm. It fires first at 5000 ms, then every 6*60*60*1000 = 21600000
            // ms, without waking the device. It is kept in repeatPushMsgPendIntent so onDestroy
            // can cancel it, and PushMsgFetcher drops ticks outside hours 9 to 18.
            AlarmManager pusAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            Intent pushMsgIntent = new Intent(pushMsgTimerAction);
            pushMsgIntent.putExtra("from", getPushMsg_from_fixedRate);
            repeatPushMsgPendIntent = PendingIntent.getBroadcast(CMCCService.this, 0, pushMsgIntent, 0);

            long firstTime = SystemClock.elapsedRealtime();
            long elapsedRealtime = firstTime + 5 * 1000;
            pusAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, elapsedRealtime, 6 * 60 * 60 * 1000,
                    repeatPushMsgPendIntent);
            // Replaces the global free SSID name when the provider has a non-empty value. Every
            // later comparison with Constant.freeSsid in this class sees the new name.
            SSIDConfigInfo freeSSIDConfigInfo = CMCCProviderHelper.getFreeSSIDConfig(getContentResolver());
            if (null != freeSSIDConfigInfo && null != freeSSIDConfigInfo.getSsid()
                    && freeSSIDConfigInfo.getSsid().length() > 0) {
                LogUtil2.logInfo(TAG, "CMCCService 动态设置CMCC-FREE的SSID freeSSID=" + freeSSIDConfigInfo.getSsid()
                        + "    freeSSIDName=" + freeSSIDConfigInfo.getSsidName());
                Constant.freeSsid = freeSSIDConfigInfo.getSsid();
            }
            CmccWifiUtils.logMessage("CMCCService" + "初始化完毕，lastTimeGetPushMsg=" + lastTimeGetPushMsg);
            LogUtil2.logInfo(TAG, "初始化完毕 lastTimeGetPushMsg=" + lastTimeGetPushMsg);
            // Set before the DNS and ARP listeners are attached. Because doInit is synchronized, a
            // second run still cannot start in between.
            isInit = true;
            // DNS results are written to is_cmcc_dns_check_safe as 1 for safe and -1 for unsafe;
            // clearDNSState writes 0. An unsafe result also raises the safety notification with a
            // count of 1, sends analytics events and uploads an event with the message in the
            // fourth field.
            DNSHelper.getInstance(CMCCService.this).addListener(new DNSHelper.DNSListener() {
                @Override
                public void dnsSafe(String ssid, String mac, String message) {
                    CMCCEntity tem = new CMCCEntity();
                    tem.setKey("is_cmcc_dns_check_safe");
                    tem.setValue(1);

                    try {
                        updateDataToFront(tem);
                    } catch (RemoteException e) {
                    }
                    Intent i = new Intent();
                    i.setAction("action_dns_safe");
                    sendBroadcast(i);
                }

                @Override
                public void dnsUnsafe(String ssid, String mac, String message) {
                    CMCCEntity tem = new CMCCEntity();
                    tem.setKey("is_cmcc_dns_check_safe");
                    tem.setValue(-1);
                    try {
                        updateDataToFront(tem);
                        Intent i = new Intent();
                        i.setAction("action_dns_unsafe");
                        sendBroadcast(i);
                        Intent wifiCheckIntent = new Intent(ConstantDefine.ACTION_WIFI_CHECK_RESULT);
                        sendBroadcast(wifiCheckIntent);
                        notifyWiFiCheck(1);
                        MobclickAgent.onEvent(CMCCService.this, "local_unsafe_dns");
                        MobileAgent.onEvent(CMCCService.this, "local_unsafe_dns");
                        setUpLoadWangDaParams("local_unsafe_dns", "dns unsafe", ssid, mac, message);
                    } catch (RemoteException e) {
                    }

                }
            });
            // ARP tampering is handled like unsafe DNS: safety notification with count 1,
            // analytics events, and an event upload with the subnet in the wifitype field.
            ArpHelper.init(this, mHandler);
            ArpHelper.getInstance().addTamperListener(new ArpHelper.ArpTamperListener() {

                @Override
                public void onArpTampered(String ssid, String bssid, String subnet) {
                    try {
                        notifyWiFiCheck(1);
                        MobclickAgent.onEvent(CMCCService.this, "local_unsafe_arp");
                        MobileAgent.onEvent(CMCCService.this, "local_unsafe_arp");
                        setUpLoadWangDaParams("local_unsafe_arp", "arp unsafe", ssid, bssid, subnet);
                    } catch (RemoteException e) {
                    }
                }
            });
        }

    }

    @Override
    public void onStart(Intent intent, int startId) {
        LogUtil2.logInfo(TAG, "onStart()");
        super.onStart(intent, startId);
        if (isInit) {
            return;
        }
        doInit();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil2.logInfo(TAG, "startCommand");
        doInit();
        return super.onStartCommand(intent, 1, startId);

    }

    /**
     * 配置心跳
     */
    public void doheartBeat() {
        // One-shot wake-up alarm 15*60*1000 = 900000 ms out, with request code 3. A new call
        // replaces the pending one, so heartbeats never stack.
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(heartBeatTimerAction);
        PendingIntent pi = PendingIntent.getBroadcast(CMCCService.this, do_heartbeat, i, 0);
        long firstTime = SystemClock.elapsedRealtime();
        firstTime += 15 * 60 * 1000;
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, pi);
    }

    /**
     * Repeating safety check every 2*60*1000 = 120000 ms, first after 5000 ms, without waking the
     * device. It shares request code 3 with the heartbeat, but the different action keeps the two
     * PendingIntents apart.
     */
    public void checkWifi360() {
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(wifi360CheckAction);
        PendingIntent pi = PendingIntent.getBroadcast(CMCCService.this, do_heartbeat, i, 0);
        long firstTime = SystemClock.elapsedRealtime();
        firstTime += 5 * 1000;
        am.setRepeating(AlarmManager.ELAPSED_REALTIME, firstTime, 2 * 60 * 1000, pi);
    }
    /**
     * Repeats every 12*60*60*1000 = 43200000 ms, first after 5000 ms, with its own request code 4.
     */
    public void checkCheckInAD() {
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(checkinadCheckAction);
        PendingIntent pi = PendingIntent.getBroadcast(CMCCService.this, 4, i, 0);
        long firstTime = SystemClock.elapsedRealtime();
        firstTime += 5 * 1000;
        am.setRepeating(AlarmManager.ELAPSED_REALTIME, firstTime, 12 * 60 * 60 * 1000, pi);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil2.logInfo(TAG, "onDestroy");
        try {
            unregisterReceiver(mDetectorWifiReceiver);
            unregisterReceiver(networkAvailableReceiver);
            localBroadcastManager.unregisterReceiver(dnsCheckReceiver);
            if (repeatPushMsgPendIntent != null) {
                ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(repeatPushMsgPendIntent);
            }
            unregisterReceiver(serviceAlarmReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        NotificationHelper.cancelNotification(this, R.drawable.status_bar_switch_apps_wifi_on);
        NotificationHelper.cancelNotification(this, R.drawable.safety_small_icon);

        if (mGeekNotifiHelper != null) {
            mGeekNotifiHelper.cancelNotification(8);
            mGeekNotifiHelper.cancelNotification(9);
        }
        if (cacheSsidUpdateHandler != null) {
            cacheSsidUpdateHandler.removeCallbacks(cacheSsidUpdateRunnable);
        }
        if (cacheSsidUpdateThread != null) {
            cacheSsidUpdateThread.getLooper().quit();
        }
        // Restarts the service right after destruction, so a stop alone does not keep it stopped.
        Intent i = new Intent();
        i.setClass(this, CMCCService.class);
        startService(i);
    }

    private synchronized void check360Wifi() {
        LogUtil2.logError("CMCCService", "check360Wifi()");
        CmccWifiUtils.logMessage(CMCCService.class.getSimpleName() + "===perferceConfigerHelper.getmPerferce().open_check=="
                + perferceConfigerHelper.getmPerferce().open_check);
        if (!perferceConfigerHelper.getmPerferce().open_check) {
            return;
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                String dns = null;
                try {
                    WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(
                            Context.WIFI_SERVICE);
                    DhcpInfo info = wifiManager.getDhcpInfo();
                    if (info != null) {
                        dns = Formatter.formatIpAddress(info.dns1) + ","
                                + Formatter.formatIpAddress(info.dns2);

                    }
                    String ssid = WifiUtils.getConnectedWifiInfo(CMCCService.this).getSSID();
                    String bssid = WifiUtils.getConnectedWifiInfo(CMCCService.this).getBSSID();
                    LogUtil2.logError("CMCCService", "check360Wifi()" + "==" + WifiCloudCheckHelper.getInstance(CMCCService.this).doWifiCheck(bssid, ssid, dns));
                    // doWifiCheck is called separately for the log, for the test and for the value
                    // used, so the three results come from separate calls.
                    if (!TextUtils.isEmpty(WifiCloudCheckHelper.getInstance(CMCCService.this).doWifiCheck(bssid, ssid, dns))) {
                        String jsonResult = WifiCloudCheckHelper.getInstance(CMCCService.this).doWifiCheck(bssid, ssid, dns);
                        updateDataToFront(new CMCCEntity("encrypted_360_update_data", "true"));
                        CmccWifiUtils.logMessage(CMCCService.class.getSimpleName() + "===" + "SERVICE==" + "MSG_EXAM_FINISH" + "==" + jsonResult);
                        Intent wifi360Result = new Intent(ConstantDefine.ACTION_WIFI_CHECK_RESULT);
                        updateDataToFront(new CMCCEntity("encrypted_360_results", jsonResult));
                        LogUtil2.logError("is360WifiSafe_is_realtime_protection_on", perferceConfigerHelper.getmPerferce().is_realtime_protection_on + "");
                        is360WifiSafe(jsonResult, ssid, dns, bssid);
                        sendBroadcast(wifi360Result);
                    }
                } catch (Exception e) {
                }
            }

        }).start();
    }

    /**
     * 检查广告
     */
    private synchronized void checkADforCheckIn() {
        // Requests the single check-in advert resource on a worker. The org phone number is added
        // when the connected SSID has a cached status. Results go to CheckinAdCallback, and
        // exceptions are dropped.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String ssidName = WifiUtils.getConnectedSsid(CMCCService.this);
                    List<ReqPushBizMsgModule> resourceCodes = new ArrayList<ReqPushBizMsgModule>();
                    ReqPushBizMsgModule checkinAdResource = new ReqPushBizMsgModule();
                    checkinAdResource.resourceCode = "CP0230000005";
                    resourceCodes.add(checkinAdResource);
                    PushBizRequester requester = new PushBizRequester("service.example");
                    requester.setCallback(new CheckinAdCallback("service.example", ssidName, getApplicationContext()));
                    String phoneNum = "";
                    boolean isOrgSsid = false;
                    if (getOrgStateCache().get(ssidName) != null) {
                        phoneNum = getOrgStateCache().get(ssidName).getPhone_num();
                        isOrgSsid = true;
                    }
                    requester.sendPushRequest(getApplicationContext(), "0", resourceCodes, backgroudWlanStateChangeTool.getCmccState(),
                            perferceConfigerHelper.getmPerferce(), ssidName, isOrgSsid, phoneNum);
                } catch (Exception e) {
                }

            }
        }).start();
    }

    /**
     * An item counts as 1 when its level is 70 or 2, and as 0 otherwise.
     */
    private int getSafeItemNum(WiFiCheckItemBean item) {
        return (70 == item.level || 2 == item.level) ? 1 : 0;
    }

    /**
     * Builds a semicolon-separated message in the order AC name, ssid, bssid, wifitype, time,
     * longitude,latitude, eventMessage. Example: AC1;CMCC;aa:bb;open;<time>;1.5,2.5;dns unsafe.
     * The coordinates stay 0.0,0.0 until a location update arrives.
     */
    private void setUpLoadWangDaParams(String infId, String eventMessage, String ssid, String bssid,
                                       String wifitype) {
        EventInfoModule eventInfo = new EventInfoModule();
        eventInfo.setEventId("-1");
        eventInfo.setInfId(infId);

        Date date = new Date();
        String dateSimpleString = sdf.format(date);
        StringBuilder messageBuilder = new StringBuilder();
        messageBuilder.append(PortalAuthenticator.getAcName());
        messageBuilder.append(";");
        messageBuilder.append(ssid);
        messageBuilder.append(";");
        messageBuilder.append(bssid);
        messageBuilder.append(";");
        messageBuilder.append(wifitype);
        messageBuilder.append(";");
        messageBuilder.append(dateSimpleString);
        messageBuilder.append(";");
        messageBuilder.append(longitude + "," + latitude);
        messageBuilder.append(";");
        messageBuilder.append(eventMessage);
        eventInfo.setEventMessage(messageBuilder.toString());

        EventInfoModule.uploadEventInfo(CMCCService.this, null, null, eventInfo);
    }

    private Gson gson = new Gson();

    /**
     * Always uploads the raw result first. The DNS string lands in the bssid slot and the BSSID in
     * the wifitype slot of setUpLoadWangDaParams. Counting happens only for gen_level 70, where
     * each of the five items adds 1 at level 70 or 2. Example: arp 70, dns 2 and the rest 0 give
     * num 2, so the notification shows 2; num 0 posts nothing.
     */
    private void is360WifiSafe(String jsonResult, String ssid, String dns, String bssid) {
        // 360上传数据
        setUpLoadWangDaParams("check_360_result_params", jsonResult, ssid, dns, bssid);
        MobclickAgent.onEvent(CMCCService.this, "check_360_result_params");
        MobileAgent.onEvent(CMCCService.this, "check_360_result_params");
        WiFiCheckResult wifiCheckResult = gson.fromJson(jsonResult, WiFiCheckResult.class);
        if (wifiCheckResult.gen_level != 70) {
            CmccWifiUtils.logMessage(CMCCService.class.getSimpleName() + "===" + "SERVICE==" + "MSG_EXAM_FINISH" + "==" + "num==" + "genlevel" + wifiCheckResult.gen_level);
            LogUtil2.logError("is360WifiSafe", "" + wifiCheckResult.gen_level);
        } else {
            int num = 0;
            num += getSafeItemNum(wifiCheckResult.arp_result);
            num += getSafeItemNum(wifiCheckResult.dns_result);
            num += getSafeItemNum(wifiCheckResult.fake_result);
            num += getSafeItemNum(wifiCheckResult.fishing_result);
            num += getSafeItemNum(wifiCheckResult.icmp_result);
            LogUtil2.logError("is360WifiSafe_itemnum", "" + num);
            if (0 != num) {
                try {
                    notifyWiFiCheck(num);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 依次查找outer和inner字段，返回inner字段的值，失败时返回null
     */
    public static Object getValueInField(Object instance, String outerName, String innerName) {
        Object o = null;
        try {
            Field f = instance.getClass().getDeclaredField(outerName);
            o = f.get(instance);
            f = o.getClass().getDeclaredField(innerName);
            o = f.get(o);
        } catch (Exception e) {
            LogUtil2.logError(CMCCService.class.getSimpleName() + "==" +
                    "getValueInField", "查找失败");
            o = null;
        }
        return o;

    }

    /**
     * Subscribes the same listener to the network provider and then the GPS provider, with a 1000
     * ms minimum interval and no distance threshold. Latitude and longitude are seeded from each
     * provider's last known fix, and GPS is read second, so its fix wins when both exist. Missing
     * permission or a missing provider is logged, and the other provider is still tried.
     */
    private void initLocationManager() {
        LocationListener mListener = new LocationListener() {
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
        if (null == mLocationManager) {
            mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        }
        if (null != mLocationManager) {
            if (null != mLocationManager && null != mListener) {
                try {
                    LogUtil2.logInfo("BBB", "provider:" + LocationManager.NETWORK_PROVIDER);
                    mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000L, 0F, mListener);
                    Location location = mLocationManager
                            .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    LogUtil2.logInfo("CMCCService", "Location;" + location);
                    if (location != null) {
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                    }
                } catch (SecurityException e) {
                    Log.i(TAG, "fail to request location update, ignore", e);
                } catch (IllegalArgumentException e) {
                    Log.d(TAG, "provider does not exist " + e.getMessage());
                }
                try {
                    LogUtil2.logInfo("BBB", "provider:" + LocationManager.GPS_PROVIDER);
                    mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0F, mListener);
                    Location location = mLocationManager
                            .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (location != null) {
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                    }
                } catch (SecurityException e) {
                    Log.i(TAG, "fail to request location update, ignore", e);
                } catch (IllegalArgumentException e) {
                    Log.d(TAG, "provider does not exist " + e.getMessage());
                }
                Log.d(TAG, "startReceivingLocationUpdates");
            }
        }
    }

    /**
     * Applies the entity to the in-memory config twice, once through buildKeyValueList and once
     * directly, then pushes it to the foreground. When no foreground listener is registered, the
     * push throws inside the try while the in-memory change stays. Despite the throws clause,
     * nothing reaches the caller.
     */
    private void updateDataToFront(CMCCEntity entity) throws RemoteException {
        try {
            updateDataToFrontFront(entity);
            CMCCKeyValueList data = new CMCCKeyValueList();
            data.getUpdateList().add(entity);
            perferceConfigerHelper.getmPerferce().updatePerferce(data);
            Bundle b = new Bundle();
            b.putSerializable("map", data);
            mperferceOrgUpdateListener.updatePerferce(b);
        } catch (Exception e) {
        }

    }

    /**
     * Applies the list from CmccWifiUtils.buildKeyValueList to memory only; there is no XML write
     * and no foreground push.
     */
    private void updateDataToFrontFront(CMCCEntity entity) {
        CMCCKeyValueList data = CmccWifiUtils.buildKeyValueList(this, entity.getKey(), entity.getValue());
        perferceConfigerHelper.getmPerferce().updatePerferce(data);
    }

    /**
     * Looks for this package's process among the running ones. IMPORTANCE_BACKGROUND returns true
     * and any other importance returns false; not finding the process also returns false.
     */
    public static boolean isBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    return true;
                } else {
                    CmccWifiUtils.logMessage("前台=====" + appProcess.processName);
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Reads an asset in one read sized by available() and decodes it as GB2312. Any error returns
     * an empty string.
     */
    public static String readLocalJson(Context context, String fileName) {
        String json = "";
        try {
            InputStream is = context.getResources().getAssets().open(fileName);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            json = new String(buffer, "GB2312");
        } catch (Exception ex) {
        }
        return json;
    }

    /**
     * Handles a detected logoff. A portal page on a non-org SSID clears that SSID's saved login
     * parameters through the handler. Then, depending on who owns the state, the background tool
     * records the disconnect or each foreground listener is told.
     */
    private void onDetectLogoffPoralPage(String ssid, boolean portalPage) {
        // clear data
        if (portalPage && !ssidCache.containsKey(ssid)) {
            CMCCKeyValueList data = new CMCCKeyValueList();
            data = CmccWifiUtils.clearLoginParams(backgroudWlanStateChangeTool, data, ssid);
            Message msg = new Message();
            msg.what = MSG_UPDATE_PERFERCE_FROM_BACKGROUND;
            msg.obj = data;
            mHandler.sendMessage(msg);
        }
        if (backgroudWlanStateChangeTool.getCmccState().getRunState() == ConstantDefine.RUN_STATE_BACKGROUND) {
            backgroudWlanStateChangeTool.onWifiDisconnected(ssid);
        }
        if (backgroudWlanStateChangeTool.getCmccState().getRunState() == ConstantDefine.RUN_STATE_FOREGROUND) {
            for (int i = 0; i < onlineCheckListenerList.size(); i++) {
                try {
                    onlineCheckListenerList.get(i).logined_detectState_offline(ssid, portalPage);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Posts the disconnected notification. It reopens WelcomeActivity, clearing activities above
     * it, and reuses a top instance.
     */
    private void notifyFreeCMCC() {
        Intent intent = new Intent(this, WelcomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        NotificationHelper.postNotificationToId(this, "打开客户端重新登录", "随E行免费上网已断开", PendingIntent.getActivity(this, 0, intent, 0),
                R.drawable.status_bar_switch_apps_wifi_problem_big, R.drawable.status_bar_switch_apps_wifi_problem, 0, true, true,
                2);
    }

    private void notifyWiFiCheck(int num) throws RemoteException {
        Intent intent = null;
        if (isExistApplication()) {
            intent = new Intent();
            intent.setAction("com.chinamobile.cmccwifi.myaction");
            intent.setData(Uri.parse("info://true"));
        } else {
            intent = new Intent(this, WelcomeActivity.class);
        }
        updateDataToFront(new CMCCEntity("encrypted_360_results_notify", "true"));

        // FLAG_UPDATE_CURRENT means an existing matching PendingIntent keeps its identity but
        // takes these extras.
        PendingIntent pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationHelper.cancelNotification(this, 11);
        NotificationHelper.cancelNotification(CMCCService.this, R.drawable.status_bar_switch_apps_wifi_on);
        NotificationHelper.cancelNotification(CMCCService.this, R.drawable.safety_small_icon);
        NotificationHelper.showNotificationWithIntent(this, 11, R.drawable.safety_big_icon,
                R.drawable.safety_small_icon, getString(R.string.unsafe_wifi_title),
                getString(R.string.unsafe_wifi_des).replace("$num", num + ""), System.currentTimeMillis(), true, pi);
    }

    /**
     * True when the package manager can resolve MainActivity by its explicit class name.
     */
    private boolean isExistApplication() {
        Intent intent = new Intent();
        intent.setClassName("com.chinamobile.cmccwifi", "com.chinamobile.cmccwifi.activity.MainActivity");
        PackageManager pm = getPackageManager();
        ResolveInfo info = pm.resolveActivity(intent, 0);
        return null != info;
    }

    /**
     * Counterpart of the logoff handler for a return online. In background mode it may restore the
     * previous session, judged on the currently connected SSID's org data. In foreground mode it
     * tells every listener.
     */
    private void onDetectReturnOnline(String ssid) {
        if (backgroudWlanStateChangeTool.getCmccState().getRunState() == ConstantDefine.RUN_STATE_BACKGROUND) {
            PerferceConfiger perferceConfiger = perferceConfigerHelper.getmPerferce();
            String currentSsid = WifiUtils.getConnectedSsid(this);
            boolean isCMCCOrgSSID = ssidCache.containsKey(currentSsid);
            if (CmccWifiUtils.shouldRestoreLogin(this, backgroudWlanStateChangeTool.getCmccState(), perferceConfiger,
                    currentSsid, isCMCCOrgSSID, orgStateCache.get(currentSsid))) {
                backgroudWlanStateChangeTool.restoreLastUsage(ssid, perferceConfiger, isCMCCOrgSSID,
                        orgStateCache.get(currentSsid));
            }
        }
        if (backgroudWlanStateChangeTool.getCmccState().getRunState() == ConstantDefine.RUN_STATE_FOREGROUND) {
            for (int i = 0; i < onlineCheckListenerList.size(); i++) {
                try {
                    onlineCheckListenerList.get(i).offLine_detectState_logined(ssid); // 检测到登录成功
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Entry point for background preference changes. The work is deferred to mHandler, so nothing
     * is applied yet when this returns.
     */
    public void updatePerferce(CMCCKeyValueList datas) {
        Message msg = new Message();
        msg.what = MSG_UPDATE_PERFERCE_FROM_BACKGROUND;
        msg.obj = datas;
        mHandler.sendMessage(msg);
    }

    /**
     * Sends the status to the foreground under orgStatus when a listener exists; errors are only
     * logged.
     */
    public void updateOrgStatus(GovBusinessStatusModule statusModule) {
        if (mperferceOrgUpdateListener != null) {
            Bundle b = new Bundle();
            b.putSerializable("orgStatus", statusModule);
            try {
                mperferceOrgUpdateListener.updateOrgStatus(b);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public WlanStateChangeTool getBackgroudWlanStateChangeTool() {
        return backgroudWlanStateChangeTool;
    }

    /**
     * These getters return the live maps, which the cache thread, the handler and worker threads
     * also use.
     */
    public Map<String, SSIDInfoModule> getSsidCache() {
        return ssidCache;
    }

    public Map<String, GovBusinessStatusModule> getOrgStateCache() {
        return orgStateCache;
    }

    // 启动免费广告
    public int waitFreeBaidu() {
        // Clears the state before each run, so the returned value reflects only this preLogin.
        String deisty = CmccWifiUtils.getDensityFolder(CMCCService.this);
        freeBaiduStateHelper.clearState();
        freeBaiduStateHelper.preLogin(CMCCService.this, backgroudWlanStateChangeTool.getCmccState(),
                perferceConfigerHelper.getmPerferce(), deisty);
        return freeBaiduStateHelper.getState();
    }

    /**
     * 拉取通知栏信息
     *
     * @param tapPae
     * @param from
     */
    private void searchPushBizMessages(String tapPae, int from) {
        // Applies a throttle by source before requesting. Login fetches need 60000 ms since the
        // last login fetch. Wifi-connect fetches need 24 hours, and fixed-rate fetches 6 hours,
        // since the last successful notification-bar fetch; 0 means none yet and always passes.
        // Example: 5 hours after the last fetch, both a fixed-rate and a wifi-connect call are
        // dropped.
        try {
            LogUtil2.logInfo(TAG, "开始获取推送消息 CMCCService" + df.format(new Date()) + " from " + from);
            CmccWifiUtils.logMessage("开始获取推送消息 CMCCService" + df.format(new Date()) + " from " + from);
            // Wall-clock millis, the same base as lastTimeGetPushMsg, which is parsed from a
            // server timestamp.
            long elapsedRealtime = System.currentTimeMillis();
            if (from == getPushMsg_from_login) {
                if (lastLoginGetPushMsgTime != -1 && (elapsedRealtime - lastLoginGetPushMsgTime < 60 * 1000)) {
                    LogUtil2.logInfo(TAG, "登陆后获取推送消息，时间间隔不到1分钟，丢弃这次获取");
                    CmccWifiUtils.logMessage("登陆后获取推送消息，时间间隔不到1分钟，丢弃这次获取");
                    return;
                } else {
                    // The login timestamp is recorded before the request, so a login fetch that
                    // fails still blocks another for 60 seconds.
                    lastLoginGetPushMsgTime = elapsedRealtime;
                }
            }
            if (from == getPushMsg_from_wifiConnected && lastTimeGetPushMsg != 0
                    && (elapsedRealtime - lastTimeGetPushMsg < 24 * 60 * 60 * 1000)) {
                LogUtil2.logInfo(TAG, "普通wifi连接上，间隔上次获取时间不到24小时，丢弃这次获取");
                CmccWifiUtils.logMessage("普通wifi连接上，间隔上次获取时间不到24小时，丢弃这次获取");
                return;
            } else if (from == getPushMsg_from_fixedRate && lastTimeGetPushMsg != 0
                    && (elapsedRealtime - lastTimeGetPushMsg < 6 * 60 * 60 * 1000)) {
                LogUtil2.logInfo(TAG, "轮询，间隔上次获取时间不到6小时，丢弃这次获取");
                CmccWifiUtils.logMessage("轮询，间隔上次获取时间不到6小时，丢弃这次获取");
                return;
            }

            // 上次获取通知栏的时间
            String startSearchTime = "";
            // The last fetch time becomes the lastTime filter of both resource codes. It stays
            // empty when no fetch has succeeded yet.
            if (lastTimeGetPushMsg != 0) {
                startSearchTime = CmccWifiUtils.formatDate(lastTimeGetPushMsg, "yyyy-MM-dd HH:mm:ss");
            }
            List<ReqPushBizMsgModule> resourceCodes = new ArrayList<ReqPushBizMsgModule>();
            // CP0210000001 通知栏 CP0220000002 PUSH窗
            ReqPushBizMsgModule notificationBarResource = new ReqPushBizMsgModule();
            notificationBarResource.resourceCode = "CP0210000001";
            notificationBarResource.lastTime = startSearchTime;
            resourceCodes.add(notificationBarResource);

            ReqPushBizMsgModule pushWindowResource = new ReqPushBizMsgModule();
            pushWindowResource.resourceCode = "CP0220000002";
            pushWindowResource.lastTime = startSearchTime;
            resourceCodes.add(pushWindowResource);

            // PushMsgCallback gets the host and the source, so a failure can retry once against
            // the fallback host with the same throttle source.
            PushBizRequester requester = new PushBizRequester(tapPae);
            requester.setCallback(new PushMsgCallback(tapPae, from));
            String ssidName = WifiUtils.getConnectedSsid(CMCCService.this);
            String phoneNum = "";
            boolean isOrgSsid = false;
            if (getOrgStateCache().get(ssidName) != null) {
                phoneNum = getOrgStateCache().get(ssidName).getPhone_num();
                isOrgSsid = true;
            }
            requester.sendPushRequest(getApplicationContext(), "0", resourceCodes, backgroudWlanStateChangeTool.getCmccState(),
                    perferceConfigerHelper.getmPerferce(), ssidName, isOrgSsid, phoneNum);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prevents overlapping automatic logins. It is set under loginInService's lock and cleared at
     * the end of preLoginAndLogin on the worker.
     */
    private boolean isLogining = false;

    /**
     * Starts an automatic login only when all of these hold: keep-login is on, credentials are
     * stored for this SSID (CMCC uses the cmcc pair, anything else the cmccweb pair), the SSID is
     * CMCC or CMCC-WEB, the state is not connected and no login is running. The login itself runs
     * on a new thread.
     */
    private synchronized void loginInService() {
        final String ssid = WifiUtils.getConnectedSsid(CMCCService.this);
        if (!perferceConfigerHelper.getmPerferce().is_keep_login
                || TextUtils.isEmpty("CMCC".equals(ssid) ? perferceConfigerHelper.getmPerferce().encrypted_phone_num_cmcc : perferceConfigerHelper.getmPerferce().encrypted_phone_num_cmccweb)
                || TextUtils.isEmpty("CMCC".equals(ssid) ? perferceConfigerHelper.getmPerferce().encrypted_password_cmcc : perferceConfigerHelper.getmPerferce().encrypted_password_cmccweb)) {
            LogUtil2.logInfo("AuthenPortal", "loginInService 账号有误");
            CmccWifiUtils.logMessage("AuthenPortal" + " loginInService 账号有误"
                    + perferceConfigerHelper.getmPerferce().is_keep_login + "------"
                    + perferceConfigerHelper.getmPerferce().encrypted_phone_num_cmccweb);
            return;
        }
        if (!"CMCC".equals(ssid) && !"CMCC-WEB".equals(ssid)) {
            LogUtil2.logInfo("AuthenPortal", "没连上cmcc");
            CmccWifiUtils.logMessage("AuthenPortal" + " 没连上cmcc");
            return;
        }
        // The connected flag comes from the CMCCState, not from a network probe.
        if (backgroudWlanStateChangeTool.getCmccState().getmConnState().isConnected()) {
            LogUtil2.logInfo("AuthenPortal", "在线状态");
            CmccWifiUtils.logMessage("AuthenPortal" + " 在线状态");
            return;
        }
        if (isLogining) {
            CmccWifiUtils.logMessage("后台正在自动登录");
            LogUtil2.logInfo("AuthenPortal", "后台正在自动登录");
            return;
        }
        CmccWifiUtils.logMessage("启动后台自动登录");
        LogUtil2.logInfo("AuthenPortal", "启动后台自动登录");
        isLogining = true;
        new Thread(new Runnable() {

            @Override
            public void run() {
                LogUtil2.logError("lxd", "lxd:startLogin");
                preLoginAndLogin(ssid);
            }
        }).start();

    }

    /**
     * Runs on the worker started by loginInService. It shows notification 101 while logging in,
     * then logs in with the stored credentials. Status 1 is treated as a new login, 0 as already
     * online, and anything else as a failure. isLogining is cleared at the very end.
     */
    private void preLoginAndLogin(final String ssid) {
        // logining
        Intent intent = new Intent(this, WelcomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = null;
        // On HONEYCOMB and later the helper builds the notification. If it returns null, or on
        // older releases, a NotificationCompat fallback is used. Id 101 is cancelled before
        // notify, so the progress entry is posted again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Notification loginingNotifi = CmccWifiUtils.buildNotification(this,
                    R.drawable.status_bar_switch_apps_wifi_on_big, R.drawable.status_bar_switch_apps_wifi_on,
                    "正在登录中...", 0, "", pendingIntent);
            if (loginingNotifi != null) {
                LogUtil2.logInfo("NotificationHelper", "newNotificationBuilder="
                        + loginingNotifi.toString());
                notification = loginingNotifi;
            }
        }
        CmccWifiUtils.logMessage("后台自动登录" + " notification" + notification);
        if (notification == null) {
            NotificationCompat.Builder normalBuild = new NotificationCompat.Builder(
                    CMCCService.this).setSmallIcon(R.drawable.status_bar_switch_apps_wifi_on).setWhen(0)
                    .setContentTitle("自动登录").setContentText("正在登录中...").setContentIntent(pendingIntent);
            Notification normalNotifi = normalBuild.build();
            notification = normalNotifi;
        }
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(101);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(101, notification);

        PortalAuthenticator authenticator = PortalAuthenticator.getInstance(backgroudWlanStateChangeTool);
        final String phonenum = "CMCC-WEB".equals(ssid) ? perferceConfigerHelper.getmPerferce().encrypted_phone_num_cmccweb
                : perferceConfigerHelper.getmPerferce().encrypted_phone_num_cmcc;
        final String pwdString = "CMCC-WEB".equals(ssid) ? perferceConfigerHelper.getmPerferce().encrypted_password_cmccweb
                : perferceConfigerHelper.getmPerferce().encrypted_password_cmcc;
        // The plain phone number is recovered from the stored encrypted value using keys derived
        // by decryptWithPackage. The encrypted values, URL-encoded, are what loginForKeepOnline
        // receives as account and password.
        String phone = CmccWifiUtils.decryptWithSecret(phonenum,
                CmccWifiUtils.decryptWithPackage(this, "5B9C03B5AB367B1C6A577BC267ABBB62DDAF438276FC3A85"),
                CmccWifiUtils.decryptWithPackage(this, "29148D9A7ADEE119DDAF438276FC3A85"));
        int status = authenticator.loginForKeepOnline(URLEncoder.encode(phonenum), URLEncoder.encode(pwdString),
                CmccWifiUtils.getVersionName(this), ConstantDefine.LOGIN_TYPE, phone,
                CMCCService.this, backgroudWlanStateChangeTool, perferceConfigerHelper.getmPerferce().judgeRoaming, ssid,
                perferceConfigerHelper.getmPerferce());
        CmccWifiUtils.logMessage("后台自动登录" + " loginResult=" + status);
        LogUtil2.logInfo("AuthenPortal", "后台自动登录 loginResult=" + status);
        if (status == 1 || status == 0) {
            boolean alreadyOnline = false;
            // Both success outcomes set the pre-login result to 0.
            backgroudWlanStateChangeTool.getCmccState().setPerLoginResult(0);
            if (status == 1) {
                CmccWifiUtils.logMessage("自动登录成功");
                LogUtil2.logInfo("AuthenPortal", "自动登录成功");
            } else {
                // Already online: the progress notification is cancelled, and the previous usage
                // may be restored, treated as a non-org SSID. The foreground is then told of the
                // login, and ACTION_ONLINE_STATE_CHANGED is broadcast.
                alreadyOnline = true;
                CmccWifiUtils.logMessage("自动登录   已经在线");
                LogUtil2.logInfo("AuthenPortal", "自动登录   已经在线");
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(101);
                if (CmccWifiUtils.shouldRestoreLogin(this, backgroudWlanStateChangeTool.getCmccState(),
                        perferceConfigerHelper.getmPerferce(), ssid, false, null)) {
                    backgroudWlanStateChangeTool.restoreLastUsage(ssid, perferceConfigerHelper.getmPerferce(), false, null);
                    try {
                        if (mILoginCallbackOnServiceListener != null) {
                            mILoginCallbackOnServiceListener.updateLoginStateFromBackGround(true, new Bundle(), "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                // 通知前台更新状态
                sendBroadcast(new Intent(ConstantDefine.ACTION_ONLINE_STATE_CHANGED));
            }
            // A new login stores, in one handler message, the login net, the encrypted
            // credentials, the logout cookie and form, and the web login state (11 for CMCC, 51
            // otherwise). It also stores the service URL, falling back to Constant.wlanServiceUrl,
            // and the user IP. It then starts the tool's session and shows the logged-in
            // notification.
            if (!alreadyOnline) {
                CMCCKeyValueList updateData = new CMCCKeyValueList();
                CMCCEntity loginNetEntity = new CMCCEntity();
                loginNetEntity.setKey("login_net");
                loginNetEntity.setValue(ssid);
                updateData.getUpdateList().add(loginNetEntity);
                CMCCEntity isLoginedOperateEntity = new CMCCEntity();
                isLoginedOperateEntity.setKey("is_logined_operate");
                isLoginedOperateEntity.setValue(false);
                updateData.getUpdateList().add(isLoginedOperateEntity);
                CMCCEntity netTypeEntity = new CMCCEntity();
                netTypeEntity.setKey("net_type");
                netTypeEntity.setValue(ssid);
                updateData.getUpdateList().add(netTypeEntity);
                CMCCEntity loginNameEntity = new CMCCEntity();
                loginNameEntity.setKey("encrypted_login_name");
                loginNameEntity.setValue(phonenum);
                updateData.getUpdateList().add(loginNameEntity);
                CMCCEntity pwdEntity = new CMCCEntity();
                pwdEntity.setKey("encrypted_login_pwd");
                pwdEntity.setValue(pwdString);
                updateData.getUpdateList().add(pwdEntity);
                // 认证登出相关参数
                CMCCEntity logoutCookieEntity = new CMCCEntity();
                logoutCookieEntity.setKey("logout_cookie");
                logoutCookieEntity.setValue(authenticator.getPreCookie());
                updateData.getUpdateList().add(logoutCookieEntity);
                CMCCEntity logoutParamEntity = new CMCCEntity();
                logoutParamEntity.setKey("logout_param_web");
                logoutParamEntity.setValue(authenticator.buildFormParams());
                updateData.getUpdateList().add(logoutParamEntity);
                CMCCEntity cmccsEntity = new CMCCEntity();
                cmccsEntity.setKey("cmccs_login_state_web");
                cmccsEntity.setValue("CMCC".equals(ssid) ? 11 : 51);
                updateData.getUpdateList().add(cmccsEntity);
                String url = authenticator.getServiceUrl();
                if (url != null && url.length() > 0) {
                    CMCCEntity wlanServiceUrl = new CMCCEntity();
                    wlanServiceUrl.setKey("wlanservice_url");
                    wlanServiceUrl.setValue(url);
                    updateData.getUpdateList().add(wlanServiceUrl);
                } else {
                    CMCCEntity wlanServiceUrl = new CMCCEntity();
                    wlanServiceUrl.setKey("wlanservice_url");
                    wlanServiceUrl.setValue(Constant.wlanServiceUrl);
                    updateData.getUpdateList().add(wlanServiceUrl);
                }
                CMCCEntity last_logined_ip = new CMCCEntity();
                last_logined_ip.setKey("last_logined_ip");
                last_logined_ip.setValue(PortalAuthenticator.getUserIp());
                updateData.getUpdateList().add(last_logined_ip);
                Message msg = new Message();
                msg.what = MSG_UPDATE_PERFERCE_FROM_BACKGROUND;
                msg.obj = updateData;
                mHandler.sendMessage(msg);
                backgroudWlanStateChangeTool.onLoginStart(ssid, 0, 0);
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(101);
                NotificationHelper.cancelNotification(CMCCService.this, R.drawable.status_bar_switch_apps_wifi_on);
                NotificationHelper.cancelNotification(CMCCService.this, R.drawable.safety_small_icon);
                NotificationHelper.cancelNotification(CMCCService.this, R.drawable.status_bar_switch_apps_wifi_problem);
                String timeterString = CmccWifiUtils.formatDate(backgroudWlanStateChangeTool.getCmccState().getmConnState()
                        .getLoginTimeLong(), "HH时mm分");
                NotificationHelper.showSafetyNotification(CMCCService.this,
                        getString(R.string.notify_find_cmcc_and_logined).replace("$time", timeterString)
                                .replace("$ssid", ssid),
                        getString(R.string.notify_find_cmcc_and_logined_desp).replace("$SSID", ssid),
                        perferceConfigerHelper.getmPerferce().is_realtime_protection_on);
                // Terminal info is reported from its own thread after a 2-second wait, and an
                // event upload is queued on the handler.
                terminalThreadForCmcc(new LoginInfoModule(ssid, phonenum, PortalAuthenticator.getAcName(),
                        PortalAuthenticator.getUserIp(), PortalAuthenticator.getAcIp(), backgroudWlanStateChangeTool.getCmccState().getmConnState()
                        .getLoginTimeLong()), false);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("ssidName", ssid);
                mobclickAgentOnEvent(CMCCService.this, "loginInfo", map);
                CmccWifiUtils.logMessage("自动登录后，进行上传上报");
                mHandler.sendEmptyMessage(MSG_DO_EVENT_UPLOAD);
                // Both parameter maps are copied with null values skipped, then sent under
                // perLoginMap and logoutMap with the success flag.
                try {
                    if (mILoginCallbackOnServiceListener != null) {
                        Map<String, String> perloginMap = authenticator.getPerLoginParams();
                        Map<String, String> loginMap = authenticator.getLoginParams();
                        CMCCKeyValueList perLoginDataList = new CMCCKeyValueList();
                        CMCCKeyValueList loginDataList = new CMCCKeyValueList();
                        if (perloginMap != null && perloginMap.size() > 0) {
                            LogUtil2.logInfo("CMCCService", "登录结果参数同步 connParams size=" + perloginMap.size());
                            CmccWifiUtils.logMessage("AuthenPortal" + " 登录结果参数同步 connParams size="
                                    + perloginMap.size());
                            Set<String> set = perloginMap.keySet();
                            for (String key : set) {
                                Object value = perloginMap.get(key);
                                if (value != null) {
                                    CMCCEntity p = new CMCCEntity();
                                    p.setKey(key);
                                    p.setValue(value);
                                    perLoginDataList.getUpdateList().add(p);
                                }
                            }
                        }
                        if (loginMap != null && loginMap.size() > 0) {
                            LogUtil2.logInfo("CMCCService", "登录结果参数同步 logoutParams size=" + loginMap.size());
                            CmccWifiUtils.logMessage("AuthenPortal" + " 登录结果参数同步 logoutParams size=" + loginMap.size());
                            Set<String> set = loginMap.keySet();
                            for (String key : set) {
                                Object value = loginMap.get(key);
                                if (value != null) {
                                    CMCCEntity p = new CMCCEntity();
                                    p.setKey(key);
                                    p.setValue(value);
                                    loginDataList.getUpdateList().add(p);
                                }
                            }
                        }
                        Bundle connBundle = new Bundle();
                        connBundle.putSerializable("perLoginMap", perLoginDataList);
                        connBundle.putSerializable("logoutMap", loginDataList);
                        mILoginCallbackOnServiceListener.updateLoginStateFromBackGround(true, connBundle, "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else {

            // Failure: notification 101 is replaced with the failure notification, and the error
            // text is taken from the last portal response.
            CmccWifiUtils.logMessage("自动登录失败");
            LogUtil2.logInfo("AuthenPortal", "自动登录失败");
            PortalResponseObj obj = authenticator.takeLastResponse();
            String errorStr = ErrorMessagesModule.getLoginErrorMessage(this, obj);

            Intent i = new Intent(CMCCService.this, WelcomeActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            PendingIntent pIntent = PendingIntent.getActivity(CMCCService.this, 0, i,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            Notification loginFailNotificaton = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                loginFailNotificaton = CmccWifiUtils.buildNotification(CMCCService.this,
                        R.drawable.status_bar_switch_apps_wifi_problem_big,
                        R.drawable.status_bar_switch_apps_wifi_problem, "自动登录失败", 0, "", pIntent);
                LogUtil2.logInfo("NotificationHelper", "newNotificationBuilder="
                        + notification.toString());

            }
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(101);
            if (loginFailNotificaton == null) {
                loginFailNotificaton = new NotificationCompat.Builder(CMCCService.this)
                        .setSmallIcon(R.drawable.status_bar_switch_apps_wifi_problem).setWhen(0)
                        .setContentTitle("自动登录").setContentText("自动登录失败").setContentIntent(pIntent).build();
            }
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(101, loginFailNotificaton);
            int errorCode = obj.getCode();
            CMCCKeyValueList updateData = new CMCCKeyValueList();
            // Error code 3 turns off auto-login for this SSID and clears its stored password.
            // loginInService then refuses until new credentials are saved.
            if (errorCode == 3) {
                // 密码不正确
                updateData.getUpdateList().add(
                        new CMCCEntity("CMCC".equals(ssid) ? "auto_login_cmcc" : "auto_login_cmccweb",
                                Boolean.valueOf(false)));
                updateData.getUpdateList().add(
                        new CMCCEntity("CMCC".equals(ssid) ? "encrypted_password_cmcc" : "encrypted_password_cmccweb", ""));
                Message msg = new Message();
                msg.what = MSG_UPDATE_PERFERCE_FROM_BACKGROUND;
                msg.obj = updateData;
                mHandler.sendMessage(msg);
            }
            try {
                if (mILoginCallbackOnServiceListener != null) {
                    mILoginCallbackOnServiceListener.updateLoginStateFromBackGround(false, new Bundle(), errorStr);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        isLogining = false;

    }

    /**
     * Sends the analytics event only when use_umeng is the string 1. A null map sends the plain
     * event.
     */
    private void mobclickAgentOnEvent(Context context, String event, HashMap<String, String> hashMap) {
        if ("1".equals(perferceConfigerHelper.getmPerferce().use_umeng)) {
            if (hashMap != null) {
                MobclickAgent.onEvent(context, event, hashMap);
            } else {
                MobclickAgent.onEvent(context, event);
            }
        }
    }

    /**
     * Acts only when the state is connected: it waits 2000 ms, builds terminal info for CMCC and
     * queues any returned updates on the handler.
     */
    private void terminalThreadForCmcc(final LoginInfoModule loginInfoModule, final boolean Logoutlogin) {
        new Thread() {
            @Override
            public void run() {
                if (backgroudWlanStateChangeTool.getCmccState().getmConnState().isConnected()) {
                    try {
                        sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    CMCCKeyValueList datas = new TerminalInfoManager(CMCCService.this).handlerTerminalInfo(
                            loginInfoModule, perferceConfigerHelper.getmPerferce(), Logoutlogin, "CMCC", false, null);
                    if (datas != null) {
                        Message msg = new Message();
                        msg.what = MSG_UPDATE_PERFERCE_FROM_BACKGROUND;
                        msg.obj = datas;
                        mHandler.sendMessage(msg);
                    }
                }
            }
        }.start();
    }

    /**
     * One-shot wake-up safety check 10000 ms out. Its PendingIntent matches checkWifi360's
     * (request code 3, same action), so setting it replaces that repeating alarm.
     */
    private void set360CheckWiFi() {
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(wifi360CheckAction);
        PendingIntent pi = PendingIntent.getBroadcast(CMCCService.this, 3, i, 0);
        long firstTime = SystemClock.elapsedRealtime();
        firstTime += 10 * 1000;
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, pi);
    }

    /**
     * On each connectivity change, a connected mobile network queues an event upload. On Wi-Fi,
     * the CMCC family, the free SSID and org SSIDs upload only for EAP CMCC, while other networks
     * upload right away. Portal logins queue their upload in preLoginAndLogin instead.
     */
    class NetworkAvailableReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil2.logDebug(TAG, "NetWorkAvailableReceiver");
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (mobNetInfo != null && mobNetInfo.isConnected()) {
                    // 数据网络
                    LogUtil2.logInfo(TAG, "数据网络，埋点上传");
                    mHandler.sendEmptyMessage(MSG_DO_EVENT_UPLOAD);
                } else {
                    String ssid = WifiUtils.getConnectedSsid(context);
                    if (ssid == null || wifiNetInfo == null || !wifiNetInfo.isConnected()) {
                        return;
                    }
                    if (ssid.equals("CMCC") || ssid.equals("CMCC-EDU") || ssid.equals(Constant.freeSsid) || ssidCache.containsKey(ssid) || "CMCC-WEB".equals(ssid)) {

                        if (ssid.equals("CMCC")) {
                            ScanResult curScanResult = WifiUtils.getCurrentScanResult(context);
                            if (curScanResult != null && "EAP".equals(WifiUtils.getSecurityTypeFromCapabilities(curScanResult.capabilities))) {
                                LogUtil2.logInfo(TAG, "cmcc eap 认证");
                                CmccWifiUtils.logMessage("cmcc eap 认证，进行上传上报");
                                mHandler.sendEmptyMessage(MSG_DO_EVENT_UPLOAD);
                            }
                        }
                    } else {
                        // 其他wifi
                        CmccWifiUtils.logMessage("普通wifi 或者auto链接上，进行上传上报");
                        LogUtil2.logDebug(TAG, "普通wifi 或者auto链接上，进行上传上报");
                        mHandler.sendEmptyMessage(MSG_DO_EVENT_UPLOAD);
                    }

                }
            }
        }
    }

    /**
     * Handles the push response. The ssid field holds the host passed in as url, and it is
     * compared with the primary host to allow one fallback retry.
     */
    class PushMsgCallback implements MarketingListener {
        private int fetchSource;
        private String ssid;

        PushMsgCallback(String url, int from) {
            fetchSource = from;
            ssid = url;
        }

        @Override
        public synchronized void onMarketingList(ResponseHeader header, List<PushMarketingBizInfo> bizInfos) {
            try {
                // Code 0 means success. For notification-bar items, the last fetch time becomes
                // the server timestamp. Items inside their start-end window are shown as
                // notification 100, replacing the previous one, and reported as noticeBarDisplay.
                // Push-window items are stored as JSON under last_start_message.
                if (header != null && header.getCode() == 0) {
                    String date = df.format(new Date());
                    LogUtil2.logInfo(TAG, "成功获取通知栏消息时间" + date + " from " + fetchSource);
                    CmccWifiUtils.logMessage("成功获取通知栏消息时间" + date + " from " + fetchSource);
                    // 解析bizInfos 保存最后一次更新的时间
                    for (int i = 0; bizInfos != null && i < bizInfos.size(); i++) {
                        PushMarketingBizInfo bizInfo = bizInfos.get(i);
                        if ("CP0210000001".equals(bizInfo.getResourceCode())) {
                            lastTimeGetPushMsg = df.parse(header.getTimestamp()).getTime();
                            LogUtil2.logInfo(TAG, "通知栏消息");
                            long now = System.currentTimeMillis();
                            long endTime = df.parse(bizInfo.getEndTime()).getTime();
                            long startTime = df.parse(bizInfo.getStartTime()).getTime();
                            // An item is shown only when now lies between its start and end time,
                            // inclusive. A parse error stops the whole callback through the outer
                            // catch.
                            if (now > endTime || now < startTime) {
                                LogUtil2.logInfo(TAG, "去掉非有效期内");
                            } else {
                                NotifiMessageModule module = new NotifiMessageModule();
                                List<AdAttributeModule> list = bizInfo.getAdAttributeList();
                                for (int j = 0; j < list.size(); j++) {
                                    AdAttributeModule mModule = list.get(j);
                                    if ("CPC0002".equals(mModule.getAttributeCode())) {
                                        module.setTitle(mModule.getValue());
                                    } else if ("CPC0003".equals(mModule.getAttributeCode())) {
                                        module.setMark(mModule.getValue());
                                    } else if ("CPC0004".equals(mModule.getAttributeCode())) {
                                        module.setDetail(mModule.getValue());
                                    } else if ("CPC0013".equals(mModule.getAttributeCode())) {
                                        module.setHref_detail(mModule.getValue());
                                    } else if ("CPC0012".equals(mModule.getAttributeCode())) {
                                        module.setHref_url(mModule.getValue());
                                    }
                                }
                                JSONObject detialJson = new JSONObject();
                                detialJson.put("resourceCode", bizInfo.getResourceCode());
                                detialJson.put("activityCode", bizInfo.getActivityCode());
                                detialJson.put("resouceid", bizInfo.getResouceid());
                                detialJson.put("title", module.getTitle());
                                detialJson.put("herfTitle", module.getHref_detail());
                                detialJson.put("url", module.getHref_url());
                                detialJson.put("content", module.getDetail());

                                Intent dialogIntent = new Intent(CMCCService.this, WelcomeActivity.class);
                                dialogIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                dialogIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                // The dialog JSON travels as the dialog_msg extra with
                                // ACTION_GET_CONTENT. With request code 0 and FLAG_UPDATE_CURRENT,
                                // the newest message replaces the extras of the earlier
                                // notification's intent.
                                dialogIntent.setAction(Intent.ACTION_GET_CONTENT);
                                dialogIntent.putExtra("dialog_msg", detialJson.toString());
                                PendingIntent pIntent = PendingIntent.getActivity(CMCCService.this, 0,
                                        dialogIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                Notification noti = new NotificationCompat.Builder(CMCCService.this)
                                        .setSmallIcon(R.drawable.ico_message).setAutoCancel(true).setWhen(0)
                                        .setContentTitle(module.getTitle()).setContentText(module.getMark())
                                        .setContentIntent(pIntent).build();
                                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(100);
                                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(100, noti);
                                EventInfoModule eventInfo = new EventInfoModule();
                                eventInfo.setEventId("-1");
                                eventInfo.setInfId("noticeBarDisplay");
                                eventInfo.setEventMessage(bizInfo.getResourceCode() + ";" + bizInfo.getActivityCode() + ";" + bizInfo.getResouceid());

                                EventInfoModule.uploadEventInfo(CMCCService.this, null, null, eventInfo);
                            }
                        } else if ("CP0220000002".equals(bizInfo.getResourceCode())) {
                            LogUtil2.logInfo(TAG, "启动弹框消息");
                            List<AdAttributeModule> list = bizInfo.getAdAttributeList();
                            String herfDetialString="";
                            String urlString="";
                            String herfTitleString="";
                            String summary="";
                            String title="";
                            for (int j = 0; j < list.size(); j++) {
                                AdAttributeModule mModule = list.get(j);
                                if ("CPC0002".equals(mModule.getAttributeCode())) {
                                    title=mModule.getValue();
                                } else if ("CPC0003".equals(mModule.getAttributeCode())) {
                                    summary=mModule.getValue();
                                } else if ("CPC0004".equals(mModule.getAttributeCode())) {
                                    herfDetialString=mModule.getValue();
                                } else if ("CPC0013".equals(mModule.getAttributeCode())) {
                                    herfTitleString=mModule.getValue();
                                } else if ("CPC0012".equals(mModule.getAttributeCode())) {
                                    urlString=mModule.getValue();
                                }
                            }
                            JSONObject detialJson = new JSONObject();
                            detialJson.put("resourceCode", bizInfo.getResourceCode());
                            detialJson.put("activityCode", bizInfo.getActivityCode());
                            detialJson.put("resouceid", bizInfo.getResouceid());
                            detialJson.put("startTime", bizInfo.getStartTime());
                            detialJson.put("endTime", bizInfo.getEndTime());
                            detialJson.put("title", title);
                            detialJson.put("summary", summary);
                            detialJson.put("herfTitle", herfTitleString);
                            detialJson.put("url", urlString);
                            detialJson.put("content", herfDetialString);
                              // 将弹框信息缓存到本地
                                CMCCKeyValueList updateData = new CMCCKeyValueList();
                                CMCCEntity temp= new CMCCEntity();
                                temp.setKey("last_start_message");
                                temp.setValue(detialJson.toString());
                                updateData.getUpdateList().add(temp);
                                Message m = new Message();
                                m.what = MSG_UPDATE_PERFERCE_FROM_BACKGROUND;
                                m.obj = updateData;
                                mHandler.sendMessage(m);

                        }
                    }
                    // The fetch time is stored even when no notification-bar item arrived; in that
                    // case the previous value is stored again.
                    CMCCKeyValueList updateData = new CMCCKeyValueList();
                    CMCCEntity pushMsgTime = new CMCCEntity();
                    pushMsgTime.setKey("last_update_notify_message_time");
                    pushMsgTime.setValue(lastTimeGetPushMsg);
                    updateData.getUpdateList().add(pushMsgTime);
                    Message msg = new Message();
                    msg.what = MSG_UPDATE_PERFERCE_FROM_BACKGROUND;
                    msg.obj = updateData;
                    mHandler.sendMessage(msg);
                } else {
                    // Failure: the platform error is reported, and only from the primary host is
                    // the same source fetched once from the fallback host. A fallback failure does
                    // not retry again.
                    LogUtil2.logInfo(TAG, "失败取通知栏消息时间" + df.format(new Date()) + " from " + fetchSource);
                    CmccWifiUtils.logMessage("失败取通知栏消息时间" + df.format(new Date()) + " from " + fetchSource);
                    CmccWifiUtils.reportPlatformError(CMCCService.this, "service.example:7443", "pushMarketingBizInfo.service");

                    if ("service.example".equals(ssid)) {
                        searchPushBizMessages("fallback.example", fetchSource);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                CmccWifiUtils.logMessage("取通知栏消息异常" + e.getMessage());
            }
        }
    }

    /**
     * 轮询检测是否有通知栏消息任务线程
     *
     */
    class PushMsgFetcher implements Runnable {
        private int fetchSource;

        PushMsgFetcher(int from) {
            fetchSource = from;
        }

        @Override
        public void run() {
            // Stops unless permission was agreed, either in the stored config or in the state, and
            // welcome_versioncode is at least 701216. Fixed-rate ticks fetch only while the hour
            // is 9 through 18, so 18:59 still fetches and 19:00 does not. Wifi-connect and login
            // sources fetch at any hour.
            boolean isAgree = perferceConfigerHelper.getmPerferce().is_agree_with_permissions;
            boolean isAgree2 = backgroudWlanStateChangeTool.getCmccState().isAgreeWithPermissions();
            if (!isAgree && !isAgree2) {
                LogUtil2.logInfo(TAG, "暂未同意授权，停止获取推送消息 ");
                return;
            }
            int agreeVerion = perferceConfigerHelper.getmPerferce().welcome_versioncode;
            if (agreeVerion == 0 || agreeVerion < 701216) {
                LogUtil2.logInfo(TAG, "暂未确认立即体验，停止获取推送消息 ");
                return;
            }
            Date date = new Date(System.currentTimeMillis());
            // 轮询只在上午九点到下午六点内获取
            if (fetchSource == getPushMsg_from_fixedRate && date.getHours() >= 9 && date.getHours() <= 18) {
                searchPushBizMessages("service.example", fetchSource);
            }
            else if (fetchSource == getPushMsg_from_wifiConnected || fetchSource == getPushMsg_from_login) {
                searchPushBizMessages("service.example", fetchSource);
            }
        }
    }

    /**
     * Handles the check-in advert response. Expired entries are skipped, and for the others a
     * BizInfoModule is built while the full response list is saved as JSON under
     * share_prefer_checkin_area. fetchSource is never assigned and stays 0, so after a
     * primary-host failure the fallback searchPushBizMessages call is throttled as a fixed-rate
     * fetch.
     */
    class CheckinAdCallback implements MarketingListener {
        private int fetchSource;
        private String host;
        private String ssid;
        private String density = "hdpi";

        CheckinAdCallback(String tapPae, String ssid, Context context) {
            host = tapPae;
            this.ssid = ssid;
            density = CmccWifiUtils.getDensityFolder(context);
        }

        @Override
        public synchronized void onMarketingList(ResponseHeader header, List<PushMarketingBizInfo> bizInfos) {
            try {
                List<ScoreActivitesAdvert> adList = new ArrayList<ScoreActivitesAdvert>();
                ScoreActivitesAdvert advert = new ScoreActivitesAdvert();
                if (header != null && header.getCode() == 0) {
                    List<BizInfoModule> lists = null;
                    for (int i = 0; bizInfos != null && i < bizInfos.size(); i++) {
                        PushMarketingBizInfo bizInfo = bizInfos.get(i);

                        String startTime = bizInfo.getStartTime();
                        String endTime = bizInfo.getEndTime();
                        String df = "yyyy-MM-dd HH:mm:ss";
                        if (CmccWifiUtils.isOutsideTimeRange(startTime, endTime, df)) {
                            // 时间已过期
                            LogUtil2.logInfo(getClass().getName(), "资源已过期，Resouceid=" + bizInfo.getResouceid() + " "
                                    + bizInfo.getStartTime() + " - " + bizInfo.getEndTime());
                            CmccWifiUtils.logMessage(getClass().getName() + "    资源已过期，Resouceid=" + bizInfo.getResouceid() + " "
                                    + bizInfo.getStartTime() + " - " + bizInfo.getEndTime());
                            continue;
                        }

                        BizInfoModule biz = new BizInfoModule();
                        List<AdAttributeModule> list = bizInfo.getAdAttributeList();
                        for (int j = 0; j < list.size(); j++) {
                            AdAttributeModule mModule = list.get(j);
                            if ("CPC0002".equals(mModule.getAttributeCode())) {
                                biz.setTitle(mModule.getValue());
                            } else if ("CPC0003".equals(mModule.getAttributeCode())) {
                                biz.setMark(mModule.getValue());
                            } else if ("CPC0012".equals(mModule.getAttributeCode())) {
                                biz.setHref_url(mModule.getValue());
                            } else if ("CPC0004".equals(mModule.getAttributeCode())) {
                                biz.setDetail(mModule.getValue());
                            } else if ("CPC0013".equals(mModule.getAttributeCode())) {
                                biz.setHref_detail(mModule.getValue());
                            } else if ("CPC0035".equals(mModule.getAttributeCode())) {
                                biz.setImgTitle(mModule.getValue());
                            } else if ("CPC0036".equals(mModule.getAttributeCode())) {
                                biz.setImgMark(mModule.getValue());
                            } else if ("CPC0037".equals(mModule.getAttributeCode())) {
                                biz.setImgDetail(mModule.getValue());
                            } else if ("CPC0045".equals(mModule.getAttributeCode()) && "ldpi".equals(density)) {
                                biz.setImgURL(mModule.getValue());
                            } else if ("CPC0046".equals(mModule.getAttributeCode()) && "mdpi".equals(density)) {
                                biz.setImgURL(mModule.getValue());
                            } else if ("CPC0047".equals(mModule.getAttributeCode()) && "hdpi".equals(density)) {
                                biz.setImgURL(mModule.getValue());
                            } else if ("CPC0048".equals(mModule.getAttributeCode()) && "xhdpi".equals(density)) {
                                biz.setImgURL(mModule.getValue());
                            } else if ("CPC0049".equals(mModule.getAttributeCode())) {
                                biz.setImgAndroid(mModule.getValue());
                            } else if ("CPC0001".equals(mModule.getAttributeCode())) {
                                biz.setAdType(mModule.getValue());
                            }
                        }
                        biz.setStartTime(bizInfo.getStartTime());
                        biz.setEndTime(bizInfo.getEndTime());
                        biz.setResouceid(bizInfo.getResouceid());
                        biz.setResourceCode(bizInfo.getResourceCode());
                        biz.setActivityCode(bizInfo.getActivityCode());
                        biz.setPopUpShow(false);

                        if (lists == null) {
                            lists = new ArrayList<BizInfoModule>();
                        }
                        lists.add(biz);

                        advert.setImgUrl(lists.get(0).getImgURL());
                        advert.setImgDesc(lists.get(0).getImgTitle());
                        advert.setImgWebUrl(lists.get(0).getHref_url());
                        adList.add(advert);
                        // The whole bizInfos list is written on each kept entry, so every
                        // iteration stores the same value.
                        String json = JsonUtils.toJson(bizInfos);
                        SharedPrefs.putString(getApplicationContext(), "share_prefer_checkin_area", json);
                    }
                } else {
                    if ("service.example".equals(host)) {
                        searchPushBizMessages("fallback.example", fetchSource);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * wlan连接上后 进行心跳间隔检查线程
     *
     */
    class HeartBeatOnlineCheck implements Runnable {
        @Override
        public void run() {

            // Skips when nothing is connected or the network is an encrypted CMCC. result is true
            // when the connected SSID's own login state shows the logged-in value: free 41, CMCC
            // 11, CMCC-EDU 21, roaming 31, org status 41, CMCC-WEB 51. An org SSID without a
            // cached status leaves result false.
            CmccWifiUtils.logMessage("心跳在线检测");
            boolean result = false;
            boolean need = false;
            String ssid = "";
            String connectedSsid = WifiUtils.getConnectedSsid(CMCCService.this);
            ScanResult curScanResult = WifiUtils.getCurrentScanResult(CMCCService.this);
            if (connectedSsid == null || ("CMCC".equals(connectedSsid) && curScanResult != null && (!WifiUtils.isOpenNetwork(curScanResult)))) {
                return;
            }
            if ((Constant.freeSsid.equals(connectedSsid)
                    && perferceConfigerHelper.getmPerferce().cmccs_login_state_free == 41)) {
                ssid = Constant.freeSsid;
                result = true;
            } else if ("CMCC".equals(connectedSsid) && perferceConfigerHelper.getmPerferce().cmccs_login_state == 11) {
                ssid = "CMCC";
                result = true;

            } else if ("CMCC-EDU".equals(connectedSsid) && perferceConfigerHelper.getmPerferce().cmccs_login_state == 21) {
                result = true;
                ssid = "CMCC-EDU";
            } else if (RoamingTools.isRoamingSsid(CMCCService.this, connectedSsid) && perferceConfigerHelper.getmPerferce().cmccs_login_state == 31) {
                ssid = connectedSsid;
                result = true;
            } else {
                if (ssidCache.containsKey(connectedSsid)) {
                    if (getOrgStateCache().containsKey(connectedSsid)
                            && getOrgStateCache().get(connectedSsid).getLogin_state() == 41) {
                        result = true;
                        ssid = connectedSsid;
                    }
                } else if ("CMCC-WEB".equals(connectedSsid) && perferceConfigerHelper.getmPerferce().cmccs_login_state_web == 51) {
                    result = true;
                    ssid = "CMCC-WEB";
                } else {
                    result = false;
                }
            }
            // In foreground mode the client's state is pulled first, so isConnected below reflects
            // what the foreground holds. A failed pull keeps the service's copy.
            if (backgroudWlanStateChangeTool.getCmccState().getRunState() == ConstantDefine.RUN_STATE_FOREGROUND) {
                if (mgetCMCCStateFromFrontGround != null) {
                    try {
                        CMCCStateForAidl mCMCCStateForAidl = mgetCMCCStateFromFrontGround.getCMCCState();
                        if (mCMCCStateForAidl != null) {
                            CMCCState state = CMCCStateForAidl.copyFrom(mCMCCStateForAidl);
                            backgroudWlanStateChangeTool.setCmccState(state);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // need is true exactly when result is, because every case that sets result also meets
            // one of these checks.
            boolean isConneted = backgroudWlanStateChangeTool.getCmccState().getmConnState().isConnected(CMCCService.this, ssid);
            // 账号登陆了 并且wifi连接上 才进行在线检测
            if (result
                    && ((perferceConfigerHelper.getmPerferce().cmccs_login_state == 11)
                    || (perferceConfigerHelper.getmPerferce().cmccs_login_state == 21)
                    || (perferceConfigerHelper.getmPerferce().cmccs_login_state_free == 41)
                    || (perferceConfigerHelper.getmPerferce().cmccs_login_state == 31)
                    || (null != getOrgStateCache().get(ssid) && getOrgStateCache().get(ssid).getLogin_state() == 41) || (perferceConfigerHelper
                    .getmPerferce().cmccs_login_state_web == 51))) {

                need = true;
            } else {
                need = false;
            }
            CmccWifiUtils.logMessage("心跳在线检测" + "   是否需要检测=" + need + "  isConnected=" + result + " cmccs_login_state="
                    + perferceConfigerHelper.getmPerferce().cmccs_login_state);
            if (need) {
                int status = new LoginStateDetector().detectLoginState();

                // The state is pulled again after detection, so the branches below compare against
                // the client's latest state.
                if (backgroudWlanStateChangeTool.getCmccState().getRunState() == ConstantDefine.RUN_STATE_FOREGROUND) {
                    if (mgetCMCCStateFromFrontGround != null) {
                        try {
                            CMCCStateForAidl mCMCCStateForAidl = mgetCMCCStateFromFrontGround.getCMCCState();
                            if (mCMCCStateForAidl != null) {
                                CMCCState state = CMCCStateForAidl.copyFrom(mCMCCStateForAidl);
                                backgroudWlanStateChangeTool.setCmccState(state);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                switch (status) {
                    // Status 1 arms the 15-minute heartbeat again. If the state had this SSID as
                    // disconnected, the session is treated as restored through
                    // onDetectReturnOnline; either way ACTION_ONLINE_STATE_CHANGED is broadcast.
                    case 1:
                        netErrorTimes = 0;
                        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                        Intent i = new Intent(heartBeatTimerAction);
                        PendingIntent pi = PendingIntent.getBroadcast(CMCCService.this, do_heartbeat, i, 0);
                        long firstTime = SystemClock.elapsedRealtime();
                        firstTime += 15 * 60 * 1000;
                        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, pi);
                        if (!isConneted) {
                            LogUtil2.logError("OnLineCheckThread", "后台在线检测  恢复异常断开");
                            backgroudWlanStateChangeTool.getCmccState().setPerLoginResult(0);
                            onDetectReturnOnline(ssid);

                            CmccWifiUtils.logMessage("心跳在线检测  恢复异常断开");
                            Intent backonlineIntent = new Intent(ConstantDefine.ACTION_ONLINE_STATE_CHANGED);
                            sendBroadcast(backonlineIntent);
                        } else {
                            LogUtil2.logError("OnLineCheckThread", "后台在线检测  在线情况正常");
                            CmccWifiUtils.logMessage("心跳在线检测  在线情况正常");
                            backgroudWlanStateChangeTool.getCmccState().setPerLoginResult(0);
                            Intent backonlineIntent = new Intent(ConstantDefine.ACTION_ONLINE_STATE_CHANGED);
                            sendBroadcast(backonlineIntent);
                        }
                        break;
                    // Status 0 reports a logoff only when the state still thought it was
                    // connected. No new alarm is set, so the heartbeat chain stops until
                    // doheartBeat is called again.
                    case 0:
                        netErrorTimes = 0;
                        if (isConneted) {
                            LogUtil2.logError("OnLineCheckThread", "后台在线检测 portal页面，异常下线");
                            CmccWifiUtils.logMessage("心跳在线检测 portal页面，异常下线");
                            backgroudWlanStateChangeTool.getCmccState().setPerLoginResult(2);
                            onDetectLogoffPoralPage(ssid, true);
                        }
                        break;
                    // Network errors retry after 5000 ms at most twice, then wait 15 minutes.
                    // Counts 0 and 1 retry and become 1 and 2; count 2 resets to 0 and sets the
                    // long alarm.
                    case -1:
                        if (netErrorTimes < 2) {
                            netErrorTimes++;
                            AlarmManager retryAm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                            Intent retryIntent = new Intent(heartBeatTimerAction);
                            PendingIntent retryPi = PendingIntent.getBroadcast(CMCCService.this, do_heartbeat, retryIntent, 0);
                            long retryTime = SystemClock.elapsedRealtime();
                            retryTime += 5000;
                            retryAm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, retryTime, retryPi);

                        } else {
                            netErrorTimes = 0;
                            AlarmManager nextAm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                            Intent nextIntent = new Intent(heartBeatTimerAction);
                            PendingIntent nextPi = PendingIntent.getBroadcast(CMCCService.this, do_heartbeat, nextIntent, 0);
                            long nextTime = SystemClock.elapsedRealtime();
                            nextTime += 15 * 60 * 1000;
                            nextAm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, nextTime, nextPi);
                        }
                        break;
                }
            } else {
                netErrorTimes = 0;
            }
        }
    }

    /**
     * Counts consecutive -1 results from the heartbeat; any other outcome resets it.
     */
    private int netErrorTimes = 0;

    /**
     * Last known coordinates from initLocationManager. They stay 0.0 until a fix arrives; the
     * location callbacks write them and setUpLoadWangDaParams reads them.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;

    /**
     * Retries at most twice when the location type is 62, 63 or 167: retryCount starts at 1 and a
     * request is sent while it is below 3. A fix with latitude and longitude above 1 and a city
     * name resets the counter and stops the client. Every callback also shows a toast with the
     * city.
     */
    private class BdLocationListener implements BDLocationListener {
        private int retryCount = 1;

        @Override
        public void onReceiveLocation(BDLocation location) {
            LogUtil2.logInfo(TAG, "bdLocation:" + location.getCity());
            ToastUtil.showShortTip(CMCCService.this, "定位的城市："+location.getCity());
            if (location.getLocType() == 62 || location.getLocType() == 63 || location.getLocType() == 167) {
                if (mLocationClient != null && mLocationClient.isStarted() && (this.retryCount < 3)) {
                    mLocationClient.requestLocation();
                    this.retryCount += 1;
                }
                return;
            }
            double lat = location.getLatitude();
            double lon = location.getLongitude();
            String code = location.getCityCode();
            String address = location.getAddrStr();
            String city = location.getCity();
            if ((lat > 1) && (lon > 1) && (!TextUtils.isEmpty(city))) {
                this.retryCount = 1;
                if ((mLocationClient != null) && (mLocationClient.isStarted())) {
                    mLocationClient.stop();
                }
            }
        }

        @Override
        public void onReceivePoi(BDLocation location) {
        }

    }

    /**
     * 监听屏幕唤醒 检测在线状态
     */
    private SimpleListener screnOnListener = new SimpleListener() {

        @Override
        public void onDone() {
            // On user unlock, runs an online check on a new thread with the shared tool, config
            // and handler.
            PerferceConfiger configer = perferceConfigerHelper.getmPerferce();
            ScreenUnlockOnLineCheckThread scrace = new ScreenUnlockOnLineCheckThread(CMCCService.this,
                    backgroudWlanStateChangeTool,
                    configer, mHandler);
            new Thread(scrace).start();
        }
    };
    /**
     * Wi-Fi turned off: resets the scan timing, the free-login state and the pre-login flag. In
     * background mode the tool records the disable for the last net_type.
     */
    private ReadyListener service_wifidisable_callback = new ReadyListener() {
        @Override
        public void onReady() {

            LogUtil2.logInfo(TAG, "service_wifidisable_callback onWLANDisable");
            lastScanTime = 0;
            freeBaiduStateHelper.clearState();
            isNeedPerLogin = true;
            if (backgroudWlanStateChangeTool.getCmccState().getRunState() == ConstantDefine.RUN_STATE_BACKGROUND) {
                LogUtil2.logInfo(TAG, "service_wifidisable_callback onWifiDisableWork  ");
                String ssid = perferceConfigerHelper.getmPerferce().net_type;
                backgroudWlanStateChangeTool.onWifiDisable(ssid);
            }

        }

    };

    /**
     * Resets the same flags on every airplane-mode change. The disable is recorded only when the
     * mode is now on (1) and the service owns the state.
     */
    private WaitListener service_airplanemode_callback = new WaitListener() {
        @Override
        public void onWait() {
            int flag = Settings.System.getInt(getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
            LogUtil2.logInfo(TAG, "service_airplanemode_callback flight=" + flag);
            freeBaiduStateHelper.clearState();
            isNeedPerLogin = true;
            if (backgroudWlanStateChangeTool.getCmccState().getRunState() == ConstantDefine.RUN_STATE_BACKGROUND && flag == 1) {
                String ssid = perferceConfigerHelper.getmPerferce().net_type;
                backgroudWlanStateChangeTool.onWifiDisable(ssid);
            }

        }

    };

    /**
     * Runs scan handling and a cache refresh when lastScanTime is 0 or more than 3000 ms old.
     */
    private DialogActionListener service_wifiScan_callback = new DialogActionListener() {
        @Override
        public void onConfirm() {
            if (lastScanTime == 0 || System.currentTimeMillis() - lastScanTime > 3000) {
                backgroudWlanStateChangeTool.onScanFinished(perferceConfigerHelper.getmPerferce().pref_hot_remind_mode);
                cacheSsidUpdateHandler.post(cacheSsidUpdateRunnable);
            }
        }

        @Override
        public void onCancel() {
        }
    };

    /**
     * onText handles a disconnect and onTextError a connect, as delivered by DetectorWifiReceiver;
     * onTextPair is ignored.
     */
    private TextListener service_wificonnectivity_callback = new TextListener() {

        @Override
        public void onText(String ssid) {
            LogUtil2.logInfo(TAG, "service_disConnetWifi_callback ssid=" + ssid);
            CmccWifiUtils.logMessage("disConnetWifi service_disConnetWifi_callback ssid=" + ssid);
            // 断开网络时取消应用下载
            Intent intent = new Intent();
            intent.setAction("com.chinamobile.cmccwifi.AppCancelAllDownload");
            getApplicationContext().sendBroadcast(intent);
            CmccWifiUtils.logMessage("推荐应用下载：取消所有下载进程");

            // An empty SSID is handled only while the state still shows connected, with
            // last_connected_wifi used as the SSID.
            if (ssid == null || "".equals(ssid)) {
                if (!backgroudWlanStateChangeTool.getCmccState().getmConnState().isConnected())
                    return;
                ssid = perferceConfigerHelper.getmPerferce().last_connected_wifi;
            }
            CmccWifiUtils.logMessage(TAG + " service_disConnetWifi_callback ssid=" + ssid);
            // Every disconnect clears the portal session and ends the traffic meter; delta feeds
            // the CMCC-AUTO logout record.
            PortalAuthenticator.getInstance(backgroudWlanStateChangeTool).clearSession();
            NetMeterModule netmodule = backgroudWlanStateChangeTool.getNetMeter();
            long delta = 0;
            if (netmodule != null) {
                delta = netmodule.end();
            }
            // For the free SSID and org SSIDs in background mode, a disconnect event is uploaded
            // with the free-login AC name, AC IP and user IP.
            if ((Constant.freeSsid.equals(ssid) || ssidCache.containsKey(ssid))
                    && backgroudWlanStateChangeTool.getCmccState().getRunState() == ConstantDefine.RUN_STATE_BACKGROUND) {
                EventInfoModule event = new EventInfoModule();
                Map<String, String> params = backgroudWlanStateChangeTool.getCmccState().getFreeBiz();
                event.setEventId("-1");
                event.setInfId("cmccfreeDisconnect");
                String phoneNum = "";
                if (Constant.freeSsid.equals(ssid)) {
                    phoneNum = perferceConfigerHelper.getmPerferce().encrypted_free_phone_num;
                } else {
                    GovBusinessStatusModule status = orgStateCache.get(ssid);
                    if (status != null) {
                        phoneNum = status.getPhone_num();
                    }
                }
                EventInfoModule.uploadEventInfo(CMCCService.this, ssid, phoneNum, event,
                        params.get("wlanacname"), params.get("wlanacip"),
                        params.get("wlanuserip"));
            }
            CMCCKeyValueList py = new CMCCKeyValueList();
            // Background CMCC or org disconnects collect updates from the tool. An org status the
            // tool changed is also written to the provider and pushed to the foreground.
            if ((WifiUtils.isCmccSsid(ssid) || ssidCache.containsKey(ssid))
                    && backgroudWlanStateChangeTool.getCmccState().getRunState() == ConstantDefine.RUN_STATE_BACKGROUND) {
                LogUtil2.logInfo(TAG, "service_wificonnectivity_callback onCMCCSDisconnectedWork  " + ssid);

                CMCCKeyValueList temp = backgroudWlanStateChangeTool.onCmccDisconnected(ssid, ssidCache.containsKey(ssid),
                        orgStateCache.get(ssid));
                py.getUpdateList().addAll(temp.getUpdateList());

                if (ssidCache.containsKey(ssid) && orgStateCache.get(ssid) != null) {
                    CMCCProviderHelper.updateGovBusinessStatusBySsid(getContentResolver(), orgStateCache.get(ssid));
                    updateOrgStatus(orgStateCache.get(ssid));
                }
            }
            backgroudWlanStateChangeTool.getCmccState().setRoaming(false);

            // For CMCC-AUTO, the second LoginInfoModule argument is login time plus logged time,
            // or 0 when no login time was recorded. The meter delta is passed last.
            if ("CMCC-AUTO".equals(ssid) && backgroudWlanStateChangeTool.getCmccState().getRunState() == ConstantDefine.RUN_STATE_BACKGROUND) {
                Long loginTime = backgroudWlanStateChangeTool.getCmccState().getmConnState().getLoginTimeLong();
                LoginInfoModule loginInfoModule = new LoginInfoModule(ssid, loginTime == 0 ? 0 : backgroudWlanStateChangeTool.getCmccState()
                        .getmConnState().getLoginTimeLong() + backgroudWlanStateChangeTool.getCmccState().getLoginedTime(),
                        backgroudWlanStateChangeTool.getCmccState().getLoginedTime(), delta);

                CMCCKeyValueList temp = new TerminalInfoManager(CMCCService.this).saveLogoutInfo(ssid, loginInfoModule,
                        perferceConfigerHelper.getmPerferce().last_connected_wifi, perferceConfigerHelper.getmPerferce().pref_logout_info,
                        perferceConfigerHelper.getmPerferce(), false, false, "");
                py.getUpdateList().addAll(temp.getUpdateList());
            }

            if (WifiUtils.isCmccSsid(ssid) || RoamingTools.isRoamingSsid(CMCCService.this, ssid) || ssidCache.containsKey(ssid)) {
                backgroudWlanStateChangeTool.onLoginEnd(ssid);
            }

            // All changes collected in py go out in one handler message, and only if there are
            // any.
            if (py.getUpdateList().size() > 0) {
                Message m = new Message();
                m.what = MSG_UPDATE_PERFERCE_FROM_BACKGROUND;
                m.obj = py;
                mHandler.sendMessage(m);
            }
            isNeedPerLogin = true;
            freeBaiduStateHelper.clearState();
            NotificationHelper.cancelNotification(CMCCService.this, R.drawable.status_bar_switch_apps_wifi_on);
            NotificationHelper.cancelNotification(CMCCService.this, R.drawable.safety_small_icon);
        }

        @Override
        public void onTextError(String ssid, String bssid) {
            LogUtil2.logInfo(TAG, "初始化GeekSDK:" + perferceConfigerHelper.getmPerferce().isUseGeekSDK);
            CMCCKeyValueList py = new CMCCKeyValueList();
            if ((WifiUtils.isCmccSsid(ssid) || ssidCache.containsKey(ssid))
                    && backgroudWlanStateChangeTool.getCmccState().getRunState() == ConstantDefine.RUN_STATE_BACKGROUND) {
                LogUtil2.logInfo(TAG, "service_wificonnectivity_callback onCMCCSConnectedWork  " + ssid);
                CMCCKeyValueList temp = backgroudWlanStateChangeTool.onCmccConnected(ssid, perferceConfigerHelper.getmPerferce().pref_hot_remind_mode);
                if (temp != null) {
                    py.getUpdateList().addAll(temp.getUpdateList());

                }
            }

            CMCCEntity t = new CMCCEntity();
            t.setKey("last_connected_wifi");
            t.setValue(ssid);
            // The security type is saved only when a scan result for the connection is found.
            ScanResult c = WifiUtils.getConnectionScanResult(CMCCService.this);
            if (c != null) {
                CMCCEntity sec = new CMCCEntity();
                sec.setKey("last_connected_wifi_security");
                sec.setValue(WifiUtils.getSecurityType(c));
                py.getUpdateList().add(sec);
            }
            py.getUpdateList().add(t);
            LogUtil2.logInfo(TAG, "connected ssid=" + ssid);
            CmccWifiUtils.logMessage(TAG + " connected ssid=" + ssid);

            // This message also runs check360Wifi and, on the open portal, the parameter recovery
            // in mHandler.
            mHandler.sendEmptyMessage(MSG_WIFI_CONNECTED_CHECK_PUSH_MESSAGE);
            boolean isAutoQucikLogin = false;
            // CMCC-AUTO and EAP CMCC authenticate at the Wi-Fi layer, so counting and terminal
            // reporting start right away.
            if ("CMCC-AUTO".equals(ssid)
                    || ("CMCC".equals(ssid) && c != null && "EAP".equals(WifiUtils.getSecurityTypeFromCapabilities(c.capabilities)))) {
                isAutoQucikLogin = true;
            }
            if (isAutoQucikLogin
                    && backgroudWlanStateChangeTool.getCmccState().getRunState() == ConstantDefine.RUN_STATE_BACKGROUND) {
                LoginInfoModule loginInfoModule = new LoginInfoModule(ssid, null, null, null, null, backgroudWlanStateChangeTool
                        .getCmccState().getmConnState().getLoginTimeLong());
                CMCCKeyValueList temp = new TerminalInfoManager(CMCCService.this).handlerTerminalInfo(loginInfoModule,
                        perferceConfigerHelper.getmPerferce(), false, ssid, false, "");
                if (temp != null)
                    py.getUpdateList().addAll(temp.getUpdateList());
                backgroudWlanStateChangeTool.onLoginStart(ssid, 0, 0);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("ssidName", ssid);
                mobclickAgentOnEvent(CMCCService.this, "loginInfo", map);
            }

            if ((Constant.freeSsid.equals(ssid) || ssidCache.containsKey(ssid))
                    && backgroudWlanStateChangeTool.getCmccState().getRunState() == ConstantDefine.RUN_STATE_BACKGROUND) {
                EventInfoModule event = new EventInfoModule();
                event.setInfId("cmccfreeConnectSuccess");
                event.setEventId("-1");
                String phoneNum = "";
                if (Constant.freeSsid.equals(ssid)) {
                    phoneNum = perferceConfigerHelper.getmPerferce().encrypted_free_phone_num;
                } else {
                    GovBusinessStatusModule status = orgStateCache.get(ssid);
                    if (status != null) {
                        phoneNum = status.getPhone_num();
                    }
                }
                EventInfoModule.uploadEventInfo(CMCCService.this, ssid, phoneNum, event, null, null, null);

            }
            // Posted even when py holds only the last-connected entries.
            Message updateMessage = new Message();
            updateMessage.what = MSG_UPDATE_PERFERCE_FROM_BACKGROUND;
            updateMessage.obj = py;
            mHandler.sendMessage(updateMessage);
            // An empty SSID stops here, after the updates above were queued.
            if (ssid == null || "".equals(ssid)) {
                return;
            }
            // Encrypted CMCC skips portal login and goes straight to the DNS check. The broadcast
            // carries no pre-login status, so dnsCheckReceiver sees -1.
            if ("CMCC".equals(ssid) && c != null && !WifiUtils.isOpenNetwork(c) && !"CMCC-WEB".equals(ssid)) {
                Intent i = new Intent();
                i.setAction(CMCCService.ACTION_DNS_CHECK);
                i.putExtra(CMCCService.SSID, ssid);
                localBroadcastManager.sendBroadcast(i);
            } else {
                boolean isOrgSSID = ssidCache.containsKey(ssid);
                if (isAutoLoginCondition(ssid)) {
                    LogUtil2.logInfo(TAG, "符合自动登录条件");
                    CmccWifiUtils.logMessage("符合自动登录条件 " + ssid);
                    loginInService();
                } else {
                    LogUtil2.logInfo(TAG, "不符合自动登录条件" + " is_keep_login=" + perferceConfigerHelper.getmPerferce().is_keep_login
                            + "encrypted_phone_num_cmcc=" + perferceConfigerHelper.getmPerferce().encrypted_phone_num_cmcc);
                    // isNeedPerLogin lets only the first connect after a reset schedule pre-login.
                    // It is set back to true on disconnect, on Wi-Fi off and on airplane changes.
                    // Unknown non-org SSIDs never get past this check.
                    if (((ssidCache.containsKey(ssid) || "CMCC".equals(ssid) || Constant.freeSsid.equals(ssid)) && isNeedPerLogin)
                            || ("CMCC-WEB".equals(ssid) && isNeedPerLogin) || ("CMCC-EDU".equals(ssid) && isNeedPerLogin)) {
                        // 通知前台更新状态
                        backgroudWlanStateChangeTool.getCmccState().setPerLoginResult(5);
                        if (mperLoginListener != null) {
                            try {
                                mperLoginListener.perLoginResult(5, "", new Bundle(), "",
                                        ssid);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        if (("CMCC".equals(ssid) || "CMCC-EDU".equals(ssid))) {
                            CmccWifiUtils.logMessage("CMCC或者CMCC_EDU 启动预登录");
                            Message msg = Message.obtain(mHandler, MSG_PERLOGIN);
                            msg.obj = ssid;
                            mHandler.sendMessageDelayed(msg, 1000);
                            isNeedPerLogin = false;
                        } else if (Constant.freeSsid.equals(ssid)) {
                            Message msg = Message.obtain(mHandler, MSG_FREE_BIZINFO);
                            msg.obj = ssid;
                            mHandler.sendMessageDelayed(msg, 1000);
                            isNeedPerLogin = false;
                        } else {
                            if (isOrgSSID) {
                                Message msg = Message.obtain(mHandler, MSG_PERLOGIN);
                                msg.obj = ssid;
                                mHandler.sendMessageDelayed(msg, 1000);
                                isNeedPerLogin = false;
                            } else if ("CMCC-WEB".equals(ssid)) {
                                Message msg = Message.obtain(mHandler, MSG_PERLOGIN);
                                msg.obj = ssid;
                                mHandler.sendMessageDelayed(msg, 1000);
                                isNeedPerLogin = false;
                            }
                        }
                    }
                }

            }
        }

        @Override
        public void onTextPair(String ssid, String bssid) {
        }

        // True for CMCC or CMCC-WEB when keep-login is on and that network's stored phone number
        // and password are both non-empty; && binds tighter than ||, so each SSID is paired with
        // its own credentials.
        private boolean isAutoLoginCondition(String ssid) {
            if (("CMCC".equals(ssid))
                    && (perferceConfigerHelper.getmPerferce().is_keep_login
                    && perferceConfigerHelper.getmPerferce().encrypted_phone_num_cmcc != null
                    && !"".equals(perferceConfigerHelper.getmPerferce().encrypted_phone_num_cmcc)
                    && perferceConfigerHelper.getmPerferce().encrypted_password_cmcc != null && !"".equals(perferceConfigerHelper
                    .getmPerferce().encrypted_password_cmcc))
                    ||
                    ("CMCC-WEB".equals(ssid)) && (perferceConfigerHelper.getmPerferce().is_keep_login
                            && !TextUtils.isEmpty(perferceConfigerHelper
                            .getmPerferce().encrypted_phone_num_cmccweb) && !TextUtils.isEmpty(perferceConfigerHelper
                            .getmPerferce().encrypted_password_cmccweb))) {
                return true;
            }
            return false;
        }
    };

    /**
     * onText clears the stored safety result and update flag, so a new network starts without the
     * previous result. onTextError resets CMCCApplication.userAgent.
     */
    private TextListener check360WiFiConnectivityListener = new TextListener() {

        @Override
        public void onText(String result) {
            // 清除上次的360检测数据
            try {
                CMCCService.this.updateDataToFront(new CMCCEntity("encrypted_360_results", ""));
                CMCCService.this.updateDataToFront(new CMCCEntity("encrypted_360_update_data", ""));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onTextError(String ssid, String stack) {
            CMCCApplication.userAgent = "";
        }

        @Override
        public void onTextPair(String ssid, String bssid) {
        }

    };

    /**
     * onText clears the safety notification, the DNS state and the ARP flag, and suspends ARP
     * checks. onTextError resumes ARP checks and, for a named non-CMCC network, broadcasts that no
     * DNS check applies. ArpHelper is initialised first when it is absent.
     */
    private TextListener wifiStateSecurityListener = new TextListener() {

        @Override
        public void onText(String ssid) {
            NotificationHelper.cancelNotification(CMCCService.this, 11);
            clearDNSState();
            if (ArpHelper.getInstance() != null) {
                ArpHelper.getInstance().setSuspended(true);
                CMCCKeyValueList items = CmccWifiUtils.buildKeyValueList(CMCCService.this, "is_cmcc_arp_check_safe",
                        Integer.valueOf(0));
                perferceConfigerHelper.getmPerferce().updatePerferce(items);
                CmccWifiUtils.logMessage("ARPHelper IS_CMCC_ARP_CHECK_SAFE=" + perferceConfigerHelper.getmPerferce()
                        .is_cmcc_arp_check_safe);
            } else {
                ArpHelper.init(CMCCService.this, mHandler);
                ArpHelper.getInstance().setSuspended(true);
                CMCCKeyValueList items = CmccWifiUtils.buildKeyValueList(CMCCService.this, "is_cmcc_arp_check_safe",
                        Integer.valueOf(0));
                perferceConfigerHelper.getmPerferce().updatePerferce(items);
                CmccWifiUtils.logMessage("ARPHelper IS_CMCC_ARP_CHECK_SAFE=" + perferceConfigerHelper.getmPerferce()
                        .is_cmcc_arp_check_safe);
            }
        }

        @Override
        public void onTextError(String connetedWifi, String stacktrace) {
            if (!"<unknown ssid>".equals(connetedWifi) && (!isCMCCWifi(connetedWifi))) {
                CmccWifiUtils.logMessage(getName() + " connetedWifi ssid=" + connetedWifi);
                Intent intent = new Intent();
                intent.setAction("action_dns_uncheck");
                sendBroadcast(intent);
            }

            if (ArpHelper.getInstance() != null) {
                ArpHelper.getInstance().setSuspended(false);
            } else {
                ArpHelper.init(CMCCService.this, mHandler);
                ArpHelper.getInstance().setSuspended(false);
            }

        }

        @Override
        public void onTextPair(String keyStr, String value) {
            NotificationHelper.cancelNotification(CMCCService.this, 11);
        }

        public String getName() {
            return "wifiStateSecurityListener";
        }
    };

    /**
     * Matches exactly CMCC, CMCC-WEB, CMCC-EDU and CMCC-AUTO; the free SSID and roaming SSIDs are
     * not included.
     */
    public boolean isCMCCWifi(String connetedWifi) {
        return ("CMCC".equals(connetedWifi)
                || ("CMCC-WEB".equals(connetedWifi))
                || ("CMCC-EDU".equals(connetedWifi)) || "CMCC-AUTO"
                .equals(connetedWifi));
    }

    /**
     * Writes 0, neither the safe 1 nor the unsafe -1, to memory and to the foreground.
     */
    public void clearDNSState() {
        CMCCEntity tem = new CMCCEntity();
        tem.setKey("is_cmcc_dns_check_safe");
        tem.setValue(0);
        try {
            updateDataToFront(tem);
        } catch (RemoteException e) {
        }
    }

    /**
     * Status 3 means roaming without asking telephony. Otherwise only a telephony roaming status
     * of 1 returns true.
     */
    public boolean isRoaming(int status) {
        if (status == 3) {
            return true;
        }
        TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        int roaming = CmccWifiUtils.getRoamingStatus(telMgr);
        if (roaming == 1) {
            return true;
        }
        return false;
    }

    public void connectSceneWifi() {
    }
}
