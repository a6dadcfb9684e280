/*
 * Runs the app-wide setup and links the screens to a background CMCCService over AIDL. onCreate
 * sets the static instance fields and starts the analytics, crash, push and HTTP libraries.
 * initApplication starts and binds the service. Once it connects, onServiceConnected pulls the
 * service's state, builds the CMCCManager from it and registers four callback stubs, so the
 * service can ask for the foreground state and push preference updates, pre-login results and
 * login results. The remaining methods forward calls to the bound service. A DeadObjectException
 * from any of them leads to deadObjectRestart, which drops the service and the manager and reopens
 * the welcome screen.
 */
package com.chinamobile.cmccwifi.manager;

import android.app.Activity;
import android.app.Application;
import android.app.LocalActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.zentezo.yellowpage.main.App;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.chinaMobile.MobileAgent;
import com.chinamobile.cmccwifi.activity.AoeCallback;
import com.chinamobile.cmccwifi.activity.WelcomeActivity;
import com.chinamobile.cmccwifi.business.PortalAuthenticator;
import com.chinamobile.cmccwifi.business.OrgSsidHelper;
import com.chinamobile.cmccwifi.business.update.UpdateManager;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.datamodule.CMCCKeyValueList;
import com.chinamobile.cmccwifi.datamodule.GetWLANPackageRespDataModule;
import com.chinamobile.cmccwifi.datamodule.GovBusinessStatusModule;
import com.chinamobile.cmccwifi.datamodule.NetMeterModule;
import com.chinamobile.cmccwifi.datamodule.PortalResponseObj;
import com.chinamobile.cmccwifi.datamodule.TerminalInfoModule;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.event.IApplicationReadyListenter;
import com.chinamobile.cmccwifi.event.IBizCallback;
import com.chinamobile.cmccwifi.event.IfinishPerLoginForAuthportal;
import com.chinamobile.cmccwifi.http.CMCCWifiAuthException;
import com.chinamobile.cmccwifi.response.ResponseHeader;
import com.chinamobile.cmccwifi.utils.ACache;
import com.chinamobile.cmccwifi.utils.AppConfigHelper;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.CrashHandler;
import com.chinamobile.cmccwifi.utils.RoamingTools;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.Utils;
import com.cmcc.aoe.sdk.AoeHelperInternal;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Both the application object and a catch-all uncaught-exception handler. The manager and service
 * fields are shared between the UI thread and binder threads, so several methods are synchronized.
 */
public class CMCCApplication extends Application implements
        Thread.UncaughtExceptionHandler, PerferceUpdater {
    private String tag = "CMCCApplication";
    /**
     * Null until onServiceConnected builds it, and null again after deadObjectRestart or
     * onTerminate. Many methods below use it without a null check and depend on the surrounding
     * catch blocks.
     */
    private CMCCManager manager;

    public LocationClient mLocationClient;// 定位
    /**
     * Set in onServiceConnected and cleared only by deadObjectRestart. onServiceDisconnected
     * leaves the old binder in place.
     */
    private ICMCCService cmccService;

    /** Name of the account a login was last started with (set by the login windows). */
    private String currentPageName;

    public void setCurrentPageName(String currentPageName) {
        this.currentPageName = currentPageName;
    }

    public String getCurrentPageName() {
        return currentPageName;
    }

    /** The bound CMCCService, null until the service is connected. */
    public ICMCCService getCmccService() {
        return cmccService;
    }
    private boolean initResult;
    /**
     * One instance of each callback stub lives as long as the application. The same objects are
     * registered again on every new service connection.
     */
    private PerferceOrgUpdateListener perferceUpdateListener = new PerferceOrgUpdateListener();
    private PerLoginListener perLoginListener = new PerLoginListener();
    private GetCMCCStateFromFrontGround getCmccStateFrontGround = new GetCMCCStateFromFrontGround();
    private LoginCallbackOnServiceListener loginCallbackOnServiceListener = new LoginCallbackOnServiceListener();
    public LocalActivityManager activityManage;

    /**
     * Passed to MobileAgent.init only when the manifest channel is a CPA channel.
     */
    private final String appKey = "YOUR_MOBILEAGENT_APP_KEY";

    public static boolean fromBackground = false;
    public static String currentSSID = null;

    public static String mTemp360Data = "";
    /**
     * Created lazily by getmCache.
     */
    private ACache mCache;

    private WebView webView;

    /**
     * Created after the service connects and registers a scan receiver. onTerminate unregisters
     * that receiver.
     */
    private OrgSsidHelper orgSsidHelper;
    public boolean misMywifiConnected = false;// 是否已经连上过我的wifi
    public boolean isLogin = false;
    private boolean isOfferWallLogin;//是否从offerwall调用的登录
    public boolean isShowAuthPermission = true;
    /**
     * Message code that updatePerferce posts and mHandler handles. No other code is used.
     */
    public static final int MSG_UPDATE_PERFERCE = 1;
    /**
     * Single slot set by registerPerLoginFinishToLogin. perLoginResult notifies it once per
     * pre-login result.
     */
    private IfinishPerLoginForAuthportal perLoginFinishToLogin;
    /** Waits for the pre-login result on behalf of a portal login (PortalAuthenticator). */
    private com.chinamobile.cmccwifi.callback.PortalResponseListener authenPortalListener;

    /** The running application (the same object under the names the screens use). */
    public static CMCCApplication sharedApp;
    /**
     * Set in onCreate to the same object as sharedApp and capp.
     */
    public static CMCCApplication instance;
    /**
     * Set in onCreate. It is null before the application is created.
     */
    public static Context appContext;
    /** Browser user agent of the portal requests; empty until a WebView reported it. */
    public static String userAgent = "";
    /** Same objects as mLocationClient, mBMapMan and activityManage. */
    public LocationClient locationClient;
    /**
     * Set by initBMapManager to the same object as mBMapMan.
     */
    public BMapManager mapManager;
    public LocalActivityManager localActivityManager;
    /** Set once the connected page was shown after start; cleared when the state is reset. */
    public boolean initialized = false;
    private AppConfigHelper appConfigHelper;

    /**
     * Set in onCreate, like sharedApp and instance.
     */
    public static CMCCApplication capp;
    /**
     * Created at most once by initBMapManager and destroyed in onTerminate.
     */
    public BMapManager mBMapMan = null;
    public static CMCCApplication mBMapApp = null;
    public String mStrKey = "YOUR_BAIDU_MAP_KEY";
    public boolean m_bKeyRight = true;
    /**
     * Built in initOKHttpClient during onCreate.
     */
    public OkHttpClient okHttpClient;

    /**
     * Set in onCreate after initOKHttpClient, to the same object as appContext.
     */
    public static Context context;

    private Thread.UncaughtExceptionHandler mDefaultHandler;

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        String exStr = ex.getLocalizedMessage();
        RunLogCat.i("异常------", exStr);
    }

    /**
     * Activities added by addActivity. exit and remove finish every listed activity but never
     * clear the list.
     */
    private List<Activity> activityList = new LinkedList<Activity>();

    /**
     * Adds with no duplicate check. An activity added twice is finished twice.
     */
    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    /**
     * Returns the live list rather than a copy, so callers can change it.
     */
    public List<Activity> getActivities() {
        return activityList;
    }

    /**
     * Finishes each listed activity, then ends the process with System.exit(0). The service is not
     * unbound and the listeners are not unregistered first.
     */
    public void exit() {
        for (Activity activity : activityList) {
            activity.finish();
        }
        System.exit(0);
    }

    /**
     * Like exit but keeps the process alive. The finished activities stay in the list.
     */
    public void remove() {
        for (Activity activity : activityList) {
            activity.finish();
        }
    }

    /**
     * Obtained at the end of onCreate. getCMCCManager passes it to getDeviceInfo.
     */
    private TelephonyManager mTelephonyMgr;

    /**
     * Called when a binder call reports that the service process is gone. It nulls the service and
     * the manager, so the null-checked wrappers skip their calls. The unchecked ones fail inside
     * their catch-all blocks until a new binding exists. No rebinding happens here: the next
     * initApplication sees both fields null and binds again.
     */
    public void deadObjectRestart() {
        Utils.writeLog("deadObjectRestart");
        cmccService = null;
        manager = null;
        try {
            // unbindService throws if the connection is not bound. That error is ignored, so the
            // restart continues either way.
            unbindService(mServiceConnection);
        } catch (Exception e) {
        }
        Utils.writeLog(" CMCCApplication deadObjectRestart ");
        RunLogCat.i(tag, " CMCCApplication deadObjectRestart ");
        Intent intent = new Intent(this, WelcomeActivity.class);
        // NEW_TASK is needed to start an activity from the application context. CLEAR_TOP removes
        // screens stacked above an existing welcome screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onCreate() {
        Utils.writeLog(" CMCCApplication onCreate "
                + System.currentTimeMillis());
        RunLogCat.i(tag, " CMCCApplication onCreate "
                + System.currentTimeMillis());
        super.onCreate();
        sharedApp = this;
        instance = this;
        appContext = getApplicationContext();

        initResult = RoamingTools.init(this);
        App.changeApp(this);
        App.initYellowPageApp();
        capp = this;
        // Stays empty if the package lookup fails. With an empty channel, the CPA check decides
        // whether MobileAgent is started.
        String channel = "";
        try {
            // Reads the UMENG_CHANNEL meta-data entry from this app's own manifest.
            final ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            channel = info.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (Utils.isCPAChannel(channel)) {
            MobileAgent.init(this, appKey, "android3102000001");
        }
        CrashHandler.getInstance().init(this);
        AoeHelperInternal.getInstance().init(this, new AoeCallback());
        // Runs before the static context is set, so the shared HTTP client does not depend on it.
        initOKHttpClient();
        context = getApplicationContext();
        // The analytics channel comes from CmccWifiUtils.getChannelCode, not from the meta-data
        // value read above.
        MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(this, "YOUR_UMENG_APP_KEY", CmccWifiUtils.getChannelCode(this), MobclickAgent.EScenarioType.E_UM_NORMAL);
        RunLogCat.i("XZZ_TEST", "CMCCApplication------onCreate()-----Channel = " + CmccWifiUtils.getChannelCode(this));
        MobclickAgent.startWithConfigure(config);
        MobclickAgent.setDebugMode(true);
        mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Override
    public void onTerminate() {
        RunLogCat.i(tag, "CMCCApplication onTerminate");
        Utils.writeLog(" CMCCApplication onTerminate "
                + System.currentTimeMillis());
        if (manager != null) {
            Utils.writeLog("onTerminate 销毁CMCCManager");
            manager.destroy();
            manager = null;
        }
        if (mBMapMan != null) {
            mBMapMan.destroy();
            mBMapMan = null;
        }
        unregisterPerferceUpdateAndPerLoginListener();
        if (cmccService != null) {
            try {
                unbindService(mServiceConnection);
            } catch (Exception e) {
            }
        }
        if (orgSsidHelper != null) {
            orgSsidHelper.unregisterScanReceiver();
        }
        super.onTerminate();
    }

    /**
     * Returns null before the service connects. On the first call after the manager exists, it
     * fills terminalInfo through getDeviceInfo. isGetDeveiceInfo is never set back to true, so
     * this happens once per process, even after a restart rebuilds the manager.
     */
    public CMCCManager getCMCCManager() {
        if (manager == null) {
            return manager;
        } else if (isGetDeveiceInfo) {
            isGetDeveiceInfo = false;
            getDeviceInfo(this, manager, mTelephonyMgr);
        }
        return manager;
    }

    /**
     * The name most screens use for getCMCCManager.
     */
    public CMCCManager getCmccManager() {
        return getCMCCManager();
    }

    private StateManager stateManager;

    /** State of the network pages (ap list, login, connection state), made on first use. */
    public synchronized StateManager getStateManager() {
        if (stateManager == null) {
            stateManager = new StateManager(this);
        }
        return stateManager;
    }

    /** The steps after a login (business info of the connection) once per login. */
    public void onLoginSuccess() {
        // Does nothing while the service is not yet connected, because getCMCCManager returns null
        // then.
        CMCCManager cmccManager = getCMCCManager();
        if (cmccManager != null) {
            cmccManager.loginedOperate();
        }
    }

    public void registerStateListener(StateNotifier.AppStateListener listener) {
        // Registering a listener creates the StateManager if it does not exist yet.
        getStateManager().getNotifier().register(listener);
    }

    public void unregisterStateListener(StateNotifier.AppStateListener listener) {
        getStateManager().getNotifier().unregister(listener);
    }

    /**
     * Built once by getDeviceInfo. mHandler adds the phone number before the one-time upload.
     */
    TerminalInfoModule terminalInfo;

    /**
     * Builds a new terminal record from the IMEI, OS platform, OS version, app version, channel
     * code and the current time. Login and logout time both get that same time. The manager is
     * also asked to look up the phone number for the wlan.10086.cn host. Nothing it returns is
     * used here. mHandler later reads the number from the manager's preferences.
     */
    public void getDeviceInfo(Context context, CMCCManager mCMCCManager, TelephonyManager mTelephonyMgr) {
        terminalInfo = new TerminalInfoModule();
        //获取imei号
        String imei = Utils.getImei(mTelephonyMgr);
        RunLogCat.i("XZZ_TEST", "CMCCApplication---imei = " + imei);
        // 获取操作系统平台
        String os_platform = Utils.getOsPlatform(context);
        RunLogCat.i("XZZ_TEST", "CMCCApplication---os_platform = " + os_platform);
        // 获取操作系统版号
        String os_version = Utils.getOsVersion();
        RunLogCat.i("XZZ_TEST", "CMCCApplication---os_version = " + os_version);
        mCMCCManager.getMyPhoneNumber("wlan.10086.cn");
        //获取当前时间
        String nowTime = Utils.getNowTime();
        RunLogCat.i("XZZ_TEST", "CMCCApplication---nowTime = " + nowTime);

        //设备类型
        terminalInfo.setTerminalType("Mobile");
        //设备IMEI号
        terminalInfo.setImei(imei);
        //操作系统
        terminalInfo.setOsPlatform(os_platform);
        //操作系统版本
        terminalInfo.setOsVersion(os_version);

        //登录时间
        terminalInfo.setLoginTime(nowTime);
        //退出时间
        terminalInfo.setLogoutTime(nowTime);
        //应用名称
        terminalInfo.setAppName("CMCCWLAN");
        //省份ID
        terminalInfo.setProvinceId("000");
        //APP版本
        terminalInfo.setAppVersion(Utils.getVersion(context));
        //客户端渠道ID
        terminalInfo.setChannelCode(Utils.getChanelCode(context));
        //相应资源占用
        terminalInfo.setResUsage("0");
        //总流量
        terminalInfo.setTotalFlow("0");
        //扇区ID
        terminalInfo.setCid("121");
        //小区ID
        terminalInfo.setLac("1212");
        //位置分类
        terminalInfo.setLfc("3");
    }

    /**
     * Filled on the first call to getUpdateManager or initApplication.
     */
    private UpdateManager updateManager;

    /**
     * Calls UpdateManager.init only while the field is null, so init runs once per application
     * object. This is not synchronized.
     */
    public UpdateManager getUpdateManager() {
        if (updateManager == null) {
            UpdateManager.init(getApplicationContext());
            updateManager = UpdateManager.getInstance();
        }
        return updateManager;
    }

    /**
     * Kept only while a binding is pending. onServiceConnected calls it once and then sets it to
     * null.
     */
    private IApplicationReadyListenter onApplicationReadyListenter;

    /**
     * One-shot guard for collecting device info in getCMCCManager.
     */
    private boolean isGetDeveiceInfo = true;
    /**
     * One-shot guard for the device-info upload in mHandler.
     */
    private boolean isUploadDeveice = true;

    /**
     * If both the manager and the binder exist, this refreshes the state from the service and
     * calls the listener right away. Otherwise it saves the listener, starts and binds the
     * service, and the listener is called later from onServiceConnected. If only one of the two is
     * null, it takes the rebind path.
     */
    public void initApplication(IApplicationReadyListenter onApplicationReadyListenter) {
        if (updateManager == null) {
            UpdateManager.init(getApplicationContext());
            updateManager = UpdateManager.getInstance();
        }

        // Keeps the package info of the current state, because the state pulled from the service
        // would replace it.
        if (manager != null && cmccService != null) {
            // 保留当前的套餐信息，避免被后台状态覆盖
            GetWLANPackageRespDataModule packageDate = manager.getCmccState()
                    .getWlanPackageResp();
            // Passing true skips the step that resumes the foreground counter. A failed call
            // returns null, and a fresh CMCCState is used instead.
            CMCCState cmccState = turnToFrontgroud(true);
            if (cmccState == null) {
                cmccState = new CMCCState();
            }
            cmccState.setWlanPackageResp(packageDate);
            manager.setCmccState(cmccState);
            if (onApplicationReadyListenter != null) {
                onApplicationReadyListenter.onApplicationReady();
            }
            // A helper already made by onServiceConnected is reused. Only a missing one is created
            // here.
            if (orgSsidHelper == null) {
                orgSsidHelper = new OrgSsidHelper(this, manager);
                orgSsidHelper.registerScanReceiver();
            }
        } else {
            this.onApplicationReadyListenter = onApplicationReadyListenter;
            Intent it = new Intent(this, CMCCService.class);
            it.setAction("com.zentezo.g3wlan.service");
            // startService keeps the service running on its own. The binding that follows gives
            // the binder used by every wrapper.
            startService(it);
            try {
                // Drops any earlier binding of the same connection object first, so it is never
                // bound twice. The error thrown when nothing is bound is ignored.
                unbindService(mServiceConnection);
            } catch (Exception e) {
            }
            RunLogCat.e("XZZ_TEST", "CMCCApplication---bindService");
            bindService(it, mServiceConnection, BIND_AUTO_CREATE);
            Utils.writeLog(" CMCCApplication initApplication "
                    + System.currentTimeMillis());
        }
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            RunLogCat.e("XZZ_TEST", "CMCCApplication---初始化程序，创建manager");
            cmccService = ICMCCService.Stub.asInterface(service);
            try {
                CMCCStateForAidl cmccStateforaidl = cmccService
                        .turnToFrontgroud();
                CMCCState cmccState = CMCCStateForAidl.copyFrom(cmccStateforaidl);
                manager = new CMCCManager(CMCCApplication.this, cmccState,
                        cmccService.getInitPerferceConfiger());
                RunLogCat.i("XZZ_TEST", "CMCCApplication----CMCCManager manager = " + manager);
                // From here on, the service can call back on binder threads through the four
                // stubs.
                cmccService.registerPerferceUpdateAndPerLoginListener(
                        perferceUpdateListener, perLoginListener,
                        getCmccStateFrontGround);
                cmccService
                        .registerLoginCallbackOnServiceListener(loginCallbackOnServiceListener);
                manager.upDateInitialDataDB();
                // The listener saved by initApplication is null on a reconnect after it was cleared.
                if (onApplicationReadyListenter != null) {
                    onApplicationReadyListenter.onApplicationReady();
                }
                onApplicationReadyListenter = null;
                // A new helper is made and its scan receiver registered on every connection.
                orgSsidHelper = new OrgSsidHelper(CMCCApplication.this, manager);
                orgSsidHelper.registerScanReceiver();
            } catch (DeadObjectException e) {
                deadObjectRestart();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

    };

    /**
     * Synchronized so that concurrent callers create at most one BMapManager. Later calls only
     * refresh mBMapApp and mapManager.
     */
    public synchronized void initBMapManager() {
        mBMapApp = this;
        if (mBMapMan == null) {
            mBMapMan = new BMapManager(this);
            mBMapMan.init(null);
        }
        mapManager = mBMapMan;
    }

    public void initLocationClient() {
        // Each call makes a new client and replaces the previous one without stopping it.
        mLocationClient = new LocationClient(getApplicationContext());

        // 初始化地址
        LocationClientOption option = new LocationClientOption();
        // High-accuracy mode with GPS enabled, coordinates in bd09ll, and address lookup enabled.
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);
        locationClient = mLocationClient;
        RunLogCat.i("location1",
                "5) BDLocation init mlocation : Lat: " + " Lng: ");

    }

    /**
     * Sends a copy of the manager's state with a flag: 1 when going to the background, 0
     * otherwise. Only when going to the background is the foreground counter stopped, so the two
     * sides do not both count. It needs both the binder and the manager. Without them, the call
     * fails inside the catch-all.
     */
    public synchronized void turnDataToBackgroud(boolean isTurnToBackgroup) {
        try {
            cmccService.turnDataToBackgroud(
                    CMCCState.copyForAidl(manager.getCmccState()),
                    isTurnToBackgroup ? 1 : 0);
            if (isTurnToBackgroup) {
                manager.getFrontGroudWlanStateChangeTool().cancelCount(
                        " FrontGroudWlanStateChangeTool");
            }
        } catch (DeadObjectException e) {
            deadObjectRestart();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Non-init form, which may resume the foreground counter.
     */
    public CMCCState turnToFrontgroud() {
        return turnToFrontgroud(false);
    }

    public synchronized CMCCState turnToFrontgroud(boolean isInit) {
        // Returns null on any failure and the converted state on success. It hands the state to
        // the foreground change tool but does not store it in the manager. initApplication does
        // that itself.
        CMCCState cmccState = null;
        try {
            CMCCStateForAidl cmccStateforaid = cmccService.turnToFrontgroud();
            cmccState = CMCCStateForAidl.copyFrom(cmccStateforaid);
            RunLogCat.i(tag, "turnToFrontgroud cmccStateaidl="
                    + cmccStateforaid);
            manager.getFrontGroudWlanStateChangeTool().setCmccState(cmccState);
            // Carries the service's traffic delta into the net meter. A missing meter is created
            // first, so the delta is never dropped.
            if (manager.getFrontGroudWlanStateChangeTool().getNetMeter() != null) {
                manager.getFrontGroudWlanStateChangeTool().getNetMeter()
                        .setDeltaTotal(cmccState.getNetMeterDeltaTotal());
                RunLogCat.i(tag, "流量=" + cmccState.getNetMeterDeltaTotal());
            } else {
                manager.getFrontGroudWlanStateChangeTool().setNetMeter(
                        new NetMeterModule(this));
                manager.getFrontGroudWlanStateChangeTool().getNetMeter()
                        .setDeltaTotal(cmccState.getNetMeterDeltaTotal());
            }
            // During initApplication the counter is left alone. Later calls resume it only when
            // the tool reports that counting should continue.
            if (!isInit) {
                boolean isNeedConntinueCount = manager
                        .getFrontGroudWlanStateChangeTool()
                        .isNeedContinueCount();
                RunLogCat.i(tag,
                        "turnToFrontgroud 转换前台运行状态 ,isNeedConntinueCount="
                                + isNeedConntinueCount);
                Utils.writeLog(tag
                        + " turnToFrontgroud 转换前台运行状态 ,isNeedConntinueCount="
                        + isNeedConntinueCount);
                if (isNeedConntinueCount) {
                    manager.getFrontGroudWlanStateChangeTool().continueCount(
                            "Frontgroud");
                }
            }
        } catch (DeadObjectException e) {
            deadObjectRestart();
            cmccState = null;
        } catch (RemoteException e) {
            e.printStackTrace();
            cmccState = null;
        } catch (Exception e) {
            e.printStackTrace();
            cmccState = null;
        }
        return cmccState;
    }

    /**
     * The service calls this on a binder thread to read the foreground state. It returns null
     * until the manager exists.
     */
    private class GetCMCCStateFromFrontGround extends
            IGetCMCCStateFromFrontGround.Stub {

        @Override
        public CMCCStateForAidl getCMCCState() throws RemoteException {
            if (manager == null) {
                RunLogCat.e(tag, "程序未初始化，");
                return null;
            }
            // Syncs the net meter delta before copying, so the copy includes the traffic counted
            // so far.
            manager.getFrontGroudWlanStateChangeTool()
                    .syncNetMeterDelta();
            return CMCCState.copyForAidl(manager.getCmccState());
        }
    }

    /**
     * Receives login results from the service. On success it refreshes the state from the service
     * and copies the carried parameter lists into PortalAuthenticator. Then it broadcasts
     * ACTION_DETECONLINE. On failure it broadcasts ACTION_LOGIN_FALSE_ONSERVICE with the service's
     * message.
     */
    private class LoginCallbackOnServiceListener extends
            ILoginCallbackOnServiceListener.Stub {

        @Override
        public void updateLoginStateFromBackGround(boolean isSuccess,
                                                   Bundle cmccKeyValueListxml, String loginfalseMsg)
                throws RemoteException {
            if (isSuccess) {
                turnToFrontgroud(false);
                if (cmccKeyValueListxml != null) {
                    PortalAuthenticator authenPortal = PortalAuthenticator
                            .getInstance(manager
                                    .getFrontGroudWlanStateChangeTool());
                    // Each list entry becomes a map pair, with its value cast to String. If two
                    // entries share a key, the later one wins. An empty list still passes an empty
                    // map.
                    if (cmccKeyValueListxml.get("perLoginMap") != null) {
                        CMCCKeyValueList cmccKeyValueList = (CMCCKeyValueList) cmccKeyValueListxml
                                .get("perLoginMap");
                        Map<String, String> map = new HashMap<String, String>();
                        if (cmccKeyValueList != null
                                && cmccKeyValueList.getUpdateList().size() > 0) {
                            for (int i = 0; i < cmccKeyValueList
                                    .getUpdateList().size(); i++) {
                                CMCCEntity entity = cmccKeyValueList
                                        .getUpdateList().get(i);
                                map.put(entity.getKey(), (String) entity.getValue());
                            }
                        }
                        authenPortal.setPerLoginParams(map);
                    }
                    // The logoutMap entries go to setLoginParams, built the same way as above.
                    if (cmccKeyValueListxml.get("logoutMap") != null) {
                        CMCCKeyValueList CMCCKeyList = (CMCCKeyValueList) cmccKeyValueListxml
                                .get("logoutMap");
                        Map<String, String> logoutMap = new HashMap<String, String>();
                        if (CMCCKeyList != null
                                && CMCCKeyList.getUpdateList().size() > 0) {
                            for (int i = 0; i < CMCCKeyList.getUpdateList()
                                    .size(); i++) {
                                CMCCEntity entity = CMCCKeyList
                                        .getUpdateList().get(i);
                                logoutMap.put(entity.getKey(),
                                        (String) entity.getValue());
                            }
                        }
                        authenPortal.setLoginParams(logoutMap);
                    }

                }

                Intent intentOnline = new Intent(
                        ConstantDefine.ACTION_DETECONLINE);
                sendBroadcast(intentOnline);
            } else {
                Intent intentLoginFalseOnService = new Intent(
                        ConstantDefine.ACTION_LOGIN_FALSE_ONSERVICE);
                intentLoginFalseOnService.putExtra("loginfalseMsg",
                        loginfalseMsg);
                sendBroadcast(intentLoginFalseOnService);
            }

        }
    }

    /**
     * The context argument is not used. The listener passed on is whatever is still stored, which
     * is null once a connection has completed.
     */
    public void restartService(Context context) {
        Utils.writeLog(tag + "====restartService");
        RunLogCat.i("XZZ_TEST", "---restartService----");
        initApplication(onApplicationReadyListenter);
    }

    /**
     * Sends a copy of the current state only when a binder exists. It assumes the manager is set.
     */
    public void heartBeat() {
        if (cmccService != null) {
            try {
                cmccService.heartBeat(CMCCState.copyForAidl(manager
                        .getCmccState()));
            } catch (DeadObjectException e) {
                deadObjectRestart();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Like the wrappers below, this skips the call when no binder is bound. It restarts on a dead
     * service and only logs other failures.
     */
    public void registerOnlineCheckListener(
            IServiceOnLineCheckListener onLineCheckListener) {
        try {
            if (cmccService != null) {

                cmccService.registerOnlineCheckListener(onLineCheckListener);
            }
        } catch (DeadObjectException e) {
            deadObjectRestart();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unregisterOnlineCheckListener(
            IServiceOnLineCheckListener onLineCheckListener) {
        try {
            if (cmccService != null) {
                cmccService.unregisterOnlineCheckListener(onLineCheckListener);
            }
        } catch (DeadObjectException e) {
            deadObjectRestart();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also called from onTerminate while the binder is still bound.
     */
    public void unregisterPerferceUpdateAndPerLoginListener() {

        try {
            if (cmccService != null) {
                cmccService.unregisterPerferceUpdateAndPerLoginListener();
            }
        } catch (DeadObjectException e) {
            deadObjectRestart();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void startPushMsgCheck() {

        try {
            if (cmccService != null) {
                cmccService.startPushMsgCheck();
            }
        } catch (DeadObjectException e) {
            deadObjectRestart();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Asks the service to start a pre-login. Its result comes back later through
     * PerLoginListener.perLoginResult.
     */
    public void startPerlogin() {

        try {
            if (cmccService != null) {
                cmccService.startPerlogin();
            }
        } catch (DeadObjectException e) {
            deadObjectRestart();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * retry参数只针对百度定位
     */
    public int getAndWaitFreeOrgBiz(int retry) {
        int isWaitSucess = -1;
        try {
            if (cmccService != null) {
                isWaitSucess = cmccService.getAndWaitFreeBaidu(retry);
            }
        } catch (DeadObjectException e) {
            deadObjectRestart();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isWaitSucess;
    }

    public void clearFreeOrgBizState() {

        try {
            if (cmccService != null) {
                cmccService.clearFreeBizState();
            }
        } catch (DeadObjectException e) {
            deadObjectRestart();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Forwards the version number to the service unchanged.
     */
    public void agreement(int version) {
        try {
            if (cmccService != null) {
                cmccService.agreement(version);
            }
        } catch (DeadObjectException e) {
            deadObjectRestart();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives preference and org-status updates that the service pushes on binder threads.
     */
    private class PerferceOrgUpdateListener extends IPerferceOrgUpdateListener.Stub {

        @Override
        public void updatePerferce(Bundle cmccKeyValueListxml)
                throws RemoteException {
            if (manager == null) {
                RunLogCat.e(tag, "程序未初始化，");
                return;
            }
            // Reads the list under the "map" key, the same key mHandler uses when sending updates
            // the other way.
            CMCCKeyValueList cmccKeyValueList = (CMCCKeyValueList) cmccKeyValueListxml
                    .get("map");
            //只是作为后台返回时同步修改后的配置文件用的，故有updatelist的时候才进入这里
            if (cmccKeyValueList != null
                    && cmccKeyValueList.getUpdateList().size() > 0) {
                RunLogCat.e(tag,
                        "后台同步修改xml配置信息  size="
                                + cmccKeyValueList.getUpdateList().size());
                manager.getMperferce().updatePerferce(cmccKeyValueList);
            }
        }

        @Override
        public void updateOrgStatus(Bundle orgStatusxml) throws RemoteException {
            try {
                GovBusinessStatusModule orgStatus = (GovBusinessStatusModule) orgStatusxml
                        .getSerializable("orgStatus");
                RunLogCat.i(tag,
                        "更新前台政企orgStatus ssid=" + orgStatus.getSsid());
                Utils.writeLog("更新前台政企orgStatus ssid=" + orgStatus.getSsid());
                manager.getOrgStateCache().put(orgStatus.getSsid(), orgStatus);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The name most screens use for updatePerferce.
     */
    public void syncPerferce(CMCCKeyValueList cmccKeyValueList) {
        updatePerferce(cmccKeyValueList);
    }

    /**
     * Applies the change to the manager first, then posts it to mHandler. The upload and the
     * forward to the service happen there. Nothing happens while the manager is null.
     */
    public synchronized void updatePerferce(CMCCKeyValueList cmccKeyValueList) {
        if (manager != null) {
            manager.updatePerferce(cmccKeyValueList);
            Message msg = new Message();
            msg.what = MSG_UPDATE_PERFERCE;
            msg.obj = cmccKeyValueList;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Created in a field initializer with no looper argument, so it is bound to the thread that
     * constructed the application, which is the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_UPDATE_PERFERCE) {
                // The first message also uploads the device info once. This relies on
                // getCMCCManager having already built terminalInfo.
                if (isUploadDeveice) {
                    isUploadDeveice = false;
                    RunLogCat.i("XZZ_TEST", "CMCCApplication---phone = " + manager.getMperferce().my_phone_number);
                    String mobileNum = manager.getMperferce().my_phone_number;
                    terminalInfo.setMobileNo(mobileNum);
                    manager.uploadDeviceInfo(new com.chinamobile.cmccwifi.callback.EventListener() {
                        @Override
                        public void onEvent(String action, com.chinamobile.cmccwifi.response.ResponseHeader rsp, Object values, Object reqObj, boolean state) {
                            RunLogCat.e("XZZ_TEST", "CMCCApplication---notifyEvent()---type = " + action);
                            if (rsp != null) {
                                RunLogCat.e("XZZ_TEST", "CMCCApplication---notifyEvent()---header.toString() = " + rsp.toString());
                            }
                            // The upload reports a false state as success.
                            RunLogCat.e("XZZ_TEST", "CMCCApplication---notifyEvent()---isUploadError = " + state + "---" + (state == false ? "设备信息上传成功" : "设备信息上传失败"));
                        }
                    }, terminalInfo);
                }
                CMCCKeyValueList cmccKeyValueList = (CMCCKeyValueList) msg.obj;
                try {
                    // The manager and binder are checked again because they may have been cleared
                    // between posting and handling the message.
                    if (cmccService != null && manager != null) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("map", cmccKeyValueList);
                        cmccService.updatePerferce(bundle);
                    }
                } catch (DeadObjectException e) {
                    deadObjectRestart();
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Uses the "orgStatus" key, the same key PerferceOrgUpdateListener.updateOrgStatus reads.
     */
    public void updateOrgForBackground(GovBusinessStatusModule govBusiness) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("orgStatus", govBusiness);

        try {
            if (cmccService != null) {
                cmccService.updateOrgStatus(bundle);
            }
        } catch (DeadObjectException e) {
            deadObjectRestart();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Receives the pre-login result from the service on a binder thread. Any failure, including a
     * missing manager, is only logged.
     */
    private class PerLoginListener extends IPerLoginListener.Stub {

        @Override
        public void perLoginResult(int result, String wlanServiceUrl,
                                   Bundle map, String preCookie, String currentSSID)
                throws RemoteException {
            try {
                RunLogCat.i(tag, "获取预登陆结果=" + result);
                Utils.writeLog(tag + "获取预登陆结果=" + result);
                // Result 5 only records the result. There is no roaming check, no broadcast and no
                // parameter sync. For example, result 3 sets roaming without asking the operator,
                // while result 7 asks it.
                if (result == 5) {
                    manager.getCmccState().setPerLoginResult(result);
                } else {
                    if (result == 3) {
                        manager.getCmccState().setRoaming(true);
                    } else {
                        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        int roamingResult = Utils
                                .checkRoamingByNetworkOperator(telephonyManager);
                        // An operator check returning anything other than 1 or 0 leaves the
                        // roaming flag as it was.
                        if (roamingResult == 1) {
                            manager.getCmccState().setRoaming(true);

                        } else if (roamingResult == 0) {
                            manager.getCmccState().setRoaming(false);
                        }
                    }
                    manager.getCmccState().setPerLoginResult(result);
                    // 通知UI ，预登陆完毕
                    Intent intent = new Intent(
                            ConstantDefine.ACTION_PRELOGIN_FINISH);
                    sendBroadcast(intent);
                    CMCCKeyValueList cmccKeyValueList = (CMCCKeyValueList) map
                            .get("map");
                    Map<String, String> connParams_perLogin = new HashMap<String, String>();
                    // Same map building as in the login callback: values are cast to String, and
                    // for duplicate keys the later entry wins.
                    if (cmccKeyValueList != null
                            && cmccKeyValueList.getUpdateList().size() > 0) {
                        for (int i = 0; i < cmccKeyValueList.getUpdateList()
                                .size(); i++) {
                            CMCCEntity entity = cmccKeyValueList
                                    .getUpdateList().get(i);
                            connParams_perLogin.put(entity.getKey(),
                                    (String) entity.getValue());
                        }
                    }
                    PortalAuthenticator authenati = PortalAuthenticator
                            .getInstance(manager
                                    .getFrontGroudWlanStateChangeTool());
                    authenati.setPerLoginParams(connParams_perLogin);
                    authenati.setPreCookieOnly(preCookie);
                    authenati.setServiceUrl(wlanServiceUrl);
                    // Each optional bundle entry fills its field only when present, so missing
                    // ones keep the PortalResponseObj defaults.
                    Object code = map.get("PortalResponseObj_code");
                    Object msg = map.get("PortalResponseObj_msg");
                    Object request = map.get("PortalResponseObj_request");
                    Object wifiException = map
                            .get("PortalResponseObj_exception");
                    PortalResponseObj responseObj = new PortalResponseObj();
                    if (code != null) {
                        responseObj.setCode((Integer) code);
                    }
                    if (msg != null) {
                        responseObj.setMsg((String) msg);
                    }
                    if (request != null) {
                        responseObj.setRequest((String) request);
                    }
                    if (wifiException != null) {
                        responseObj
                                .setExceptionDetail((CMCCWifiAuthException) wifiException);
                    }

                    authenati.setLastResponse(responseObj);

                    manager.getCmccState().setPortalConnParams_perLogin(
                            connParams_perLogin);
                    manager.getCmccState().setPreCookie(preCookie);
                    manager.getCmccState().setWlanServiceUrl(wlanServiceUrl);
                    // 报文参数和预登陆结果已同步至前台，通知等待中的登录
                    if (authenPortalListener != null) {
                        authenPortalListener.onPortalResponse(CMCCApplication.this, result, wlanServiceUrl,
                                connParams_perLogin, preCookie, responseObj);
                    }
                    if (perLoginFinishToLogin != null) {
                        Utils.writeLog(tag + "将预登陆结果同步给Authenportal");
                        perLoginFinishToLogin.finishPerLoginToLogin(
                                CMCCApplication.this, result, wlanServiceUrl,
                                connParams_perLogin, preCookie, responseObj);
                    }
                    // Only result 0 checks whether the previous usage should be restored. If so,
                    // it broadcasts ACTION_DETECONLINE.
                    if (result == 0) {
                        boolean isOrgSsid = manager.getOrgSsidCache().containsKey(currentSSID);
                        // 如果有需要才进行恢复界面（提示浮层动画），或者登陆
                        if (Utils.isNeedReturnBack(CMCCApplication.this, manager
                                        .getFrontGroudWlanStateChangeTool().getCmccState(),
                                manager.getMperferce(), currentSSID, isOrgSsid, manager
                                        .getOrgStateCache().get(currentSSID))) {
                            RunLogCat.i(tag, "预登陆进行恢复");
                            manager.getFrontGroudWlanStateChangeTool()
                                    .restoreLastUsage(currentSSID, manager.getMperferce(),
                                            isOrgSsid, manager.getOrgStateCache().get(currentSSID));
                            Intent intentOnline = new Intent(
                                    ConstantDefine.ACTION_DETECONLINE);
                            sendBroadcast(intentOnline);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Replaces any earlier listener. Only one receives pre-login results.
     */
    public void registerPerLoginFinishToLogin(IfinishPerLoginForAuthportal login) {
        this.perLoginFinishToLogin = login;
    }

    /**
     * Single slot, like the pre-login finish listener. A new listener replaces the old one.
     */
    public void setAuthenPortalListener(com.chinamobile.cmccwifi.callback.PortalResponseListener listener) {
        authenPortalListener = listener;
    }

    public void clearAuthenPortalListener() {
        authenPortalListener = null;
    }

    public void unregisterPerLoginFinishToLogin() {
        this.perLoginFinishToLogin = null;
    }

    public boolean isOfferWallLogin() {
        return isOfferWallLogin;
    }

    public void setOfferWallLogin(boolean offerWallLogin) {
        isOfferWallLogin = offerWallLogin;
    }

    private void start139Mail() {
        ComponentName cn = new ComponentName("cn.cj.pe",
                "cn.cj.pe.service.AutoLoginService");
        Intent intent = new Intent();
        intent.setComponent(cn);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("app", "ty15");
        startService(intent);
    }

    /**
     * Connect and read timeouts are 1000 ms each. initClient makes OkHttpUtils requests use this
     * same client.
     */
    public void initOKHttpClient() {
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(1000, TimeUnit.MILLISECONDS)
                .readTimeout(1000, TimeUnit.MILLISECONDS)
                .build();
        OkHttpUtils.initClient(okHttpClient);
    }

    /**
     * Static access to the context set in onCreate. It returns null before that.
     */
    public static Context getContext() {
        return context;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public CMCCManager getManager() {
        return getCMCCManager();
    }

    /**
     * Null before the service connects or after a restart clears the manager.
     */
    public CMCCState getCmccState() {
        return manager == null ? null : manager.getCmccState();
    }

    public synchronized void initMapManager() {
        initBMapManager();
    }

    public void onAppToBackground(boolean isTurnToBackground) {
        turnDataToBackgroud(isTurnToBackground);
    }

    public void pushOrgStatus(GovBusinessStatusModule govBusiness) {
        updateOrgForBackground(govBusiness);
    }

    /**
     * Ends the process, like exit.
     */
    public void exitApp() {
        exit();
    }

    /**
     * Also calls exit, so it ends the process, unlike remove.
     */
    public void finishAllActivities() {
        exit();
    }

    public void setOfferWallOnline(boolean offerWallOnline) {
        setOfferWallLogin(offerWallOnline);
    }

    /** The app's configuration and response cache, created on first use. */
    public synchronized AppConfigHelper getAppConfigHelper() {
        if (appConfigHelper == null) {
            appConfigHelper = new AppConfigHelper(this);
        }
        return appConfigHelper;
    }

    public AppConfigHelper getConfigHelper() {
        return getAppConfigHelper();
    }

    /**
     * Only holds the reference. Nothing here sets userAgent from the WebView.
     */
    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public WebView getWebView() {
        return this.webView;
    }

    /**
     * Lazily created through ACache.get. This is not synchronized.
     */
    public ACache getmCache() {
        if (mCache == null)
            mCache = ACache.get(this);
        return mCache;
    }

}
