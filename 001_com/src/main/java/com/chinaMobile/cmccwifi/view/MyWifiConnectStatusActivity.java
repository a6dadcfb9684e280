/*
 * Shows the status page for a connected Wi-Fi network inside a WLANActivityGroup: signal and link
 * speed, a login probe, marketing entries and a list of recommended apps. onCreate runs initData,
 * which fetches the managers and the parent group, and then setupContent, which binds the views
 * and starts the background work. Worker threads never touch views. The login probe, the marketing
 * request and the app query each post their result as a numbered message to one handler, which
 * switches layouts, fills bizInfoList or appModules and refreshes the two list adapters. The flag
 * app.initialized, kept on the application object, decides whether a new instance probes login
 * again or shows stored marketing data at once.
 */
package com.chinamobile.cmccwifi.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinaMobile.MobileAgent;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.newui.BaseConnectStatusControler;
import com.chinamobile.cmccwifi.adapter.AdAdapter;
import com.chinamobile.cmccwifi.adapter.ImageDownloadTask;
import com.chinamobile.cmccwifi.activity.MainActivity;
import com.chinamobile.cmccwifi.activity.SpeedActivity;
import com.chinamobile.cmccwifi.business.LoginStateDetector;
import com.chinamobile.cmccwifi.business.PushBizRequester;
import com.chinamobile.cmccwifi.business.ShareRecordHelper;
import com.chinamobile.cmccwifi.callback.MarketingListener;
import com.chinamobile.cmccwifi.callback.ShareRecordListener;
import com.chinamobile.cmccwifi.datamodule.AdAttributeModule;
import com.chinamobile.cmccwifi.datamodule.BizInfoModule;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.datamodule.CMCCKeyValueList;
import com.chinamobile.cmccwifi.datamodule.LauncherAndRecommendAppModule;
import com.chinamobile.cmccwifi.datamodule.PushMarketingBizInfo;
import com.chinamobile.cmccwifi.datamodule.RecommendAppInfoModule;
import com.chinamobile.cmccwifi.datamodule.ReqPushBizMsgModule;
import com.chinamobile.cmccwifi.datamodule.ReturnScoreDetail;
import com.chinamobile.cmccwifi.datamodule.ScoreDetail;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.response.ResponseHeader;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.provider.CMCCProviderHelper;
import com.chinamobile.cmccwifi.utils.AccountProvider;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.JsonUtil;
import com.chinamobile.cmccwifi.utils.JsonUtils;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.RoamingTools;
import com.chinamobile.cmccwifi.utils.SharedPrefs;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.WifiUtils;
import com.chinamobile.cmccwifi.utils.WindowUtils;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for its own title area, privileges text and buttons. The fields
 * netType, scrollView and bottomLayout and the method refreshView come from
 * BaseConnectStatusControler, which also calls the overridden onWifiDisconnected and
 * onButtonStateChanged.
 */
public class MyWifiConnectStatusActivity extends BaseConnectStatusControler implements View.OnClickListener {
    /**
     * Tag for log lines written by this activity and by its app-list adapter.
     */
    private String logTag = "ConnectStatusActivity";
    private WLANActivityGroup activityGroup;
    private CMCCApplication app;
    /**
     * Read by the app-list click listener: while true, tapping an uninstalled recommended app
     * shows a wait tip instead of sending message 4.
     */
    private boolean loggingIn = false;
    private LinearLayout titleBackLayout;
    private LinearLayout checkingLayout;
    private LinearLayout connectedLayout;
    private LinearLayout checkingContainer;
    private CMCCManager cmccManager;
    private Context context;
    // 统计使用友盟
    private boolean umengEnabled;
    private Button disconnectButton;

    private TextView topBarText;

    private TextView signalText;

    private TextView statusText;

    private TextView loginText;

    private ImageView checkRing;

    private ExpandableHeightListView marketListView;

    private Button scoreButton;
    private TextView itemTitleText;

    private TextView itemSignalText;

    private TextView itemStatusText;
    // 应用中心
    private ExpandableHeightListView appListView;

    private WifiManager wifiManager;

    /**
     * Downloaded icons, keyed by their URL. Download callbacks store bitmaps from worker threads
     * and getView reads them on the UI thread, so a URL is fetched again only while no bitmap is
     * stored for it.
     */
    private Map<String, Bitmap> iconCache = new HashMap<String, Bitmap>();
    private AdAdapter marketAdapter;

    /**
     * Five labels, filled in initData. Indexes come from WifiManager.calculateSignalLevel(..., 5),
     * which yields 0 to 4, so every index fits.
     */
    private String[] signalLevels;
    /**
     * Parses the start and end times of pushed entries in requestBizInfo. The same pattern is
     * passed as text to isOutsideTimeRange for stored and recommended entries.
     */
    @SuppressLint("SimpleDateFormat")
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    // logo[ldpi\mdpi\hdpi\xhdpi]
    private String screenDensity = "";
    /**
     * Copied from preferences in initData. updateScoreButton uses a local of the same name, taken
     * from AccountProvider instead.
     */
    private String phoneNumber = null;
    /**
     * The SSID captured in setupContent while Wi-Fi is enabled. onResume compares it with the
     * current SSID to notice a network switch. If Wi-Fi was off during setup it stays null, and
     * then only a null connection info triggers the switch.
     */
    private String connectedSsid = null;
    /**
     * Marketing entries shown in the list. It is cleared and refilled in place, never reassigned,
     * and passed to marketAdapter through setItems on each refresh.
     */
    private List<BizInfoModule> bizInfoList = new ArrayList<BizInfoModule>();
    private ListViewAdapter appAdapter;
    /**
     * App rows shown by appAdapter. Message 3 refills it on the UI thread, while addLauncherApp
     * edits it directly and keeps an entry named "add" last.
     */
    List<LauncherAndRecommendAppModule> appModules = new ArrayList<LauncherAndRecommendAppModule>();

    /**
     * Time of the last lucky-turntable tap in milliseconds, used by the 300 ms debounce in
     * openLuckyTurntable.
     */
    private long lastClickTime;
    private Button speedButton;
    private Button joinActivityButton;
    private PackageManager packageManager;
    /**
     * Sent by the login probe when the detector reports state 1.
     */
    private static final int msgWifiConnected = 11;
    /**
     * Sent by the login probe for any state other than 1.
     */
    private static final int msgPortalLogin = 12;

    /**
     * The order matters. setContentView comes before setupContent because findViews needs the
     * inflated layout. initData comes before setupContent because setupContent reads wifiManager,
     * cmccManager and app. Message 7, sent one second later, makes the handler start
     * clientConfigInfo on a separate thread.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtils.setupWindow(this);
        setContentView(R.layout.my_wifi_connect);
        initData();
        setupContent();
        handler.sendEmptyMessageDelayed(7, 1000L);
    }

    /**
     * The posted runnable runs refreshView and the scroll to the top after the current message,
     * once this lifecycle pass is done. The group returns to the "ap" page when the connection
     * info is null or its SSID differs from connectedSsid, for example captured "A" and now "B".
     * Marketing and buttons are refreshed on every resume, so a server request goes out each time
     * the list is empty and the switch is on.
     */
    @Override
    protected void onResume() {
        super.onResume();
        handler.post(new Runnable() {
            @Override
            public void run() {
                refreshView();
                if (scrollView != null) {
                    scrollView.scrollTo(0, 0);
                }
            }
        });
        // 如果wifi状态发生了改变
        if (wifiManager == null) {
            wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        boolean changed = wifiInfo == null
                || (connectedSsid != null && !wifiInfo.getSSID().equals(connectedSsid));
        if (changed) {
            activityGroup.refreshDetector();
            activityGroup.switchActivity("ap", false, null);
        }
        if (umengEnabled) {
            MobclickAgent.onResume(this);
        }
        refreshMarketInfo();
        updateButtonState();
    }

    /**
     * Paired with the onResume call under the same umengEnabled flag, so the start and end of each
     * session are both recorded.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (umengEnabled) {
            MobclickAgent.onPause(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back is always consumed. For BACK the group switches to the "ap" page. Every other key goes
     * on to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            activityGroup.refreshDetector();
            activityGroup.switchActivity("ap", false, null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Gets the context, labels, managers and group the rest of the page relies on. It also records
     * the last page, the online run state and the connected SSID in the shared state. That SSID
     * goes into the inherited netType field, which later picks between the free and normal stored
     * marketing keys. getParent is cast to WLANActivityGroup, so the activity must be hosted in
     * that group.
     */
    private void initData() {
        context = getApplicationContext();
        signalLevels = new String[] { context.getString(R.string.wifi_signal_0),
                context.getString(R.string.wifi_signal_1), context.getString(R.string.wifi_signal_2),
                context.getString(R.string.wifi_signal_3), context.getString(R.string.wifi_signal_4) };
        app = (CMCCApplication) getApplication();
        cmccManager = ((CMCCApplication) getApplication()).getCmccManager();
        cmccManager.getCmccState().setLastPage(ConstantDefine.statePending);
        cmccManager.getCmccState().setRunState(ConstantDefine.stateOnline);
        netType = WifiUtils.getConnectedSsid(this);
        cmccManager.getCmccState().setConnPageNetType(netType);
        packageManager = getPackageManager();
        phoneNumber = cmccManager.getMperferce().my_phone_number;
        screenDensity = CmccWifiUtils.getDensityFolder(this);
        // umengEnabled is true only when the stored use_umeng is exactly "1". Any other value,
        // including null, leaves tracking off.
        if (cmccManager != null) {
            umengEnabled = "1".equals(cmccManager.getMperferce().use_umeng) ? true : false;
        }
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        activityGroup = (WLANActivityGroup) getParent();
    }
    
    private Button luckyTurntableButton;
    private TextView privilegesText;

    /**
     * Looks up every view the page uses. The three item texts are searched inside wifi_info_layout
     * only. This must run before bindClickListeners and before any field view is touched.
     */
    private void findViews() {
        titleBackLayout = (LinearLayout) findViewById(R.id.ll_title_back);
        checkingLayout = (LinearLayout) findViewById(R.id.mywifi_checking_linear);
        connectedLayout = (LinearLayout) findViewById(R.id.mywifi_connect_linear);
        checkingContainer = (LinearLayout) findViewById(R.id.mywifi_checking_layout);
        disconnectButton = (Button) findViewById(R.id.btn_disconnect);
        topBarText = (TextView) findViewById(R.id.mywifi_text_topbar);
        signalText = (TextView) findViewById(R.id.mywify_signal_text);
        statusText = (TextView) findViewById(R.id.mywify_status_text);
        loginText = (TextView) findViewById(R.id.mywifi_title_login_text);
        checkRing = (ImageView) findViewById(R.id.mywifi_check_ring);
        marketListView = (ExpandableHeightListView)findViewById(R.id.market_info) ; 
        privilegesText = (TextView) findViewById(R.id.tv_privileges);

        View itemLayout = findViewById(R.id.wifi_info_layout);
        itemTitleText = (TextView) itemLayout.findViewById(R.id.mywify_item_titel);
        itemSignalText = (TextView) itemLayout.findViewById(R.id.mywify_item_signal_text);
        itemStatusText = (TextView) itemLayout.findViewById(R.id.mywify_item_status_text);
        
        // 应用中心
        appListView = (ExpandableHeightListView) findViewById(R.id.app_gridview);
        scoreButton = (Button) findViewById(R.id.btn_get_score);
        joinActivityButton = (Button) findViewById(R.id.btn_join_activity);
        speedButton = (Button) findViewById(R.id.btn_speed);
        luckyTurntableButton = (Button) findViewById(R.id.btn_lucky_turntable);
    }

    /**
     * Sends the title back area, the privileges text and the four buttons to onClick, which tells
     * them apart by view id.
     */
    private void bindClickListeners() {
        titleBackLayout.setOnClickListener(this);
        privilegesText.setOnClickListener(this);
        disconnectButton.setOnClickListener(this);
        scoreButton.setOnClickListener(this);
        joinActivityButton.setOnClickListener(this);
        speedButton.setOnClickListener(this);
        luckyTurntableButton.setOnClickListener(this);
    }

    /**
     * Builds the first screen and starts the background work. The market adapter receives
     * bizInfoList first, so later in-place refills reach it. If app.initialized is false, the
     * checking layout with its spinning ring stays up while the login probe runs. If it is true,
     * the connected layout shows at once with stored marketing data. Loading the recommended apps
     * starts last.
     */
    private void setupContent() {
        findViews();
        bindClickListeners();
        
        marketAdapter = new AdAdapter(this);
        marketListView.setAdapter(marketAdapter);
        marketAdapter.setItems(bizInfoList);
        marketListView.setExpanded(true);
        
        updateConnectInfo() ;
        privilegesText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        loginText.setVisibility(View.GONE);
        LinearLayout headerView = createHeaderView(this);
        appListView.addHeaderView(headerView);
        connectedLayout.setVisibility(View.GONE);
        // This local hides the inherited netType field set in initData. Only the local is parsed
        // below.
        String netType = getIntent().getStringExtra("netType");
        // Example: for the extra "-65+Home", "+" is at index 3 and text follows it, so the title
        // becomes "已连接Home". The extra "+Home" has "+" at index 0, so the SSID branch is used
        // instead.
        if (!TextUtils.isEmpty(netType) && netType.indexOf("+") > 0 && netType.indexOf("+") + 1 < netType.length()) {
            topBarText.setText("已连接" + netType.substring(netType.indexOf("+") + 1));
        }
        else {
            netType = WifiUtils.getConnectedSsid(this);
            if (!TextUtils.isEmpty(netType)) {
                topBarText.setText("已连接 " + netType);
            }
            else {
                topBarText.setText("WIFI 已连接");
            }
        }
        // The signal and speed rows are filled only while Wi-Fi is enabled, and this is also the
        // only place where connectedSsid is set.
        if (wifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            connectedSsid = wifiInfo.getSSID();
            int linkSpeed = wifiInfo.getLinkSpeed();
            String temp = null;
            if (netType != null && netType.indexOf("+") > 0 && netType.indexOf("+") - 1 < netType.length()) {
                // The cut ends at "+", so for "-65+SSID" the taken text is "-65". Any other text
                // here makes Integer.valueOf throw and abort setupContent.
                temp = netType.substring(0, netType.indexOf("+")) ;
            }
            // Used when no "+" prefix is found, in which case the label comes from
            // calculateSignalLevel(1, 5).
            int level = 1;
            if (temp != null && !"".equals(temp.trim())) {
                level = Integer.valueOf(temp.trim()).intValue();
            }
            // Maps an RSSI in dBm, such as -65 from "-65+Home", to a level from 0 to 4, then picks
            // the matching label.
            level = WifiManager.calculateSignalLevel(level, 5);
            signalText.setText(getString(R.string.mywifi_signal) + " : " + signalLevels[level]);
            statusText.setText(getString(R.string.mywifi_status) + "  : " + linkSpeed + "Mbps");
        }
        checkRing.setImageResource(R.drawable.loading);
        Animation circle_anim = AnimationUtils.loadAnimation(this, R.anim.roate);
        // A LinearInterpolator keeps the rotation rate constant through each turn of the ring.
        circle_anim.setInterpolator(new LinearInterpolator());
        checkRing.setAnimation(circle_anim);
        if (!app.initialized) {
            // The login probe runs off the UI thread because getLoginState may do network I/O.
            // Results return to the UI through the handler with a 200 ms delay. The state 0 and
            // other branches set loginText through a runnable posted to the handler.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    LoginStateDetector detector = new LoginStateDetector();
                    final int state = detector.getLoginState();
                    // State 1 marks the application initialized, so later instances skip this
                    // probe and take the branch that loads stored marketing data. The marketing
                    // request starts before message 11 is sent, and its reply arrives later as
                    // message 1.
                    if (state == 1) {
                        initUserSession();
                        app.initialized = true;
                        requestBizInfo("portal.example");
                        handler.sendEmptyMessageDelayed(msgWifiConnected, 200L);
                    }
                    else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (state == 0) {
                                    loginText.setText(Html.fromHtml("此wifi需要<a href= \"http://portal.example \">登录</a>才能上网"));
                                    loginText.setMovementMethod(LinkMovementMethod.getInstance());
                                }
                                else {
                                    loginText.setText("此wifi热点，不能连接互联网！");
                                }
                            }
                        });
                        handler.sendEmptyMessageDelayed(msgPortalLogin, 200L);
                    }
                }
            }).start();
        }
        else {
            // The probe has already succeeded once for this application, so the connected view
            // shows without checking again.
            connectedLayout.setVisibility(View.VISIBLE);
            checkingLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            loadLocalBizInfo();
        }
        // Writes is_show_lingxi_guide as true, so this block runs only while the stored value is
        // still false.
        if (!cmccManager.getMperferce().is_show_lingxi_guide) {
            CMCCKeyValueList keyValues = new CMCCKeyValueList();
            CMCCEntity entity = new CMCCEntity();
            entity.setKey("is_show_lingxi_guide");
            entity.setValue(true);
            keyValues.getUpdateList().add(entity);
            ((CMCCApplication) getApplication()).syncPerferce(keyValues);
        }
        loadRecommendApps();
    }

    /**
     * Flips the stored market-info switch and redraws. Turning it on shows a wait tip, because
     * refreshMarketInfo then requests entries from the server if none are held. Turning it off
     * clears the list and shows the privileges text.
     */
    private void toggleMarketInfo() {
        if (cmccManager.getMperferce().is_market_info_switch_on) {
            CmccWifiUtils.saveBoolean(this, "is_market_info_switch_on", false);
        }
        else {
            ToastUtil.showLongTip(context, getString(R.string.market_info_getting));
            CmccWifiUtils.saveBoolean(this, "is_market_info_switch_on", true);
        }
        refreshMarketInfo();
    }

    /*
     * 初始化scoreButton状态
     */
    @SuppressWarnings("unchecked")
    private void updateScoreButton() {
        // The stored JSON is a list of strings. An entry containing both the current account name
        // and today's date hides the button. Each entry sets visibility in turn, so the last entry
        // decides: if the final entry lacks today's date, the button stays visible even when an
        // earlier one matched. An empty stored string changes nothing and leaves the visibility
        // set by updateButtonState.
        String time = SharedPrefs.getString(this, "share_prefer_get_coin_phone_time_success", "");
        if (!TextUtils.isEmpty(time)) {
            //从json读取到String之间的转换
            List<String> lastGetCoinTime = (List<String>) JsonUtils.fromJson(time,
                    new TypeToken<List<String>>() {
                    }.getType());
            String phoneNumber = AccountProvider.getInstance(this).getAccountOfType(5).getName();
            String currentDate = CmccWifiUtils.getCurrentDate();
            for (String item : lastGetCoinTime) {
                if (item.contains(phoneNumber) && item.contains(currentDate)) {
                    scoreButton.setVisibility(View.GONE);
                }
                else {
                    scoreButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 初始化用户信息
     * 
     */
    private void initUserSession() {
        // Runs on the login-probe thread right after state 1, before app.initialized is set.
        RoamingTools.syncPhoneBook(app);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * The list is filled into a new list on a worker thread. Message 3 then copies it into
     * appModules and hands that to the adapter on the UI thread.
     */
    protected void loadRecommendApps() {
        Runnable loadAppListRun = new Runnable() {
            @Override
            public void run() {
                List<LauncherAndRecommendAppModule> loadedModules = new ArrayList<LauncherAndRecommendAppModule>();
                // The query runs on the worker thread. It is keyed by the inherited netType field,
                // and expired rows are deleted under the same value.
                List<RecommendAppInfoModule> packageInfoList = CMCCProviderHelper.queryRecommendAppInfo(
                        (getContentResolver()), context, netType, false);
                if (packageInfoList != null && packageInfoList.size() > 0) {
                    for (int i = 0; i < packageInfoList.size(); i++) {
                        // Entries with resource code CP2000000005 are left out of the list but
                        // stay in the provider.
                        if (packageInfoList.get(i).getResourceCode().equals("CP2000000005")) {
                            continue;
                        }
                        RecommendAppInfoModule temp = packageInfoList.get(i);
                        LogUtil2.logError(logTag, temp.getPackageName() + "      " + temp.getLocalIconUrl());
                        // An expired entry is deleted from the provider by its package name. It is
                        // then removed from the list being iterated and the index steps back, so
                        // the element shifted into its slot is still visited.
                        if (CmccWifiUtils.isOutsideTimeRange(temp.getStartTime(), temp.getEndTime(), "yyyy-MM-dd HH:mm:ss")) {
                            // 过期则移除
                            CMCCProviderHelper.deleteRecommendAppInfo((getContentResolver()), netType, temp.getPackageName(), false);
                            packageInfoList.remove(temp);
                            i--;
                            continue;
                        }
                        LauncherAndRecommendAppModule appModule = new LauncherAndRecommendAppModule();
                        appModule.setResourceCode(temp.getResourceCode());
                        appModule.setResouceid(temp.getResouceid());
                        appModule.setActivityCode(temp.getActivityCode());
                        appModule.setAppName(temp.getAppName());
                        appModule.setPackageName(temp.getPackageName());
                        appModule.setApkInstalled(temp.isApkInstalled());
                        appModule.setAppSummary(temp.getAppSummary());
                        appModule.setAppIconUrl(temp.getAppIconUrl());
                        appModule.setAppDownloadUrl(temp.getAppDownloadUrl());
                        appModule.setLocalIconUrl(temp.getLocalIconUrl());
                        // The app_recommend type makes the adapter load an icon and send message 4
                        // on tap. Rows of any other type show text only.
                        appModule.setType("app_recommend");
                        loadedModules.add(appModule);
                    }

                }
                // An empty list is posted too, so message 3 still clears appModules and creates
                // the adapter on the UI thread.
                handler.sendMessage(handler.obtainMessage(3, loadedModules));
            }
        };
        new Thread(loadAppListRun).start();
    }

    // 保存启动器的应用
    private void saveLauncherApps(List<LauncherAndRecommendAppModule> list) {
        // Joins the packages of app_launcher rows with ";" and stores them under
        // pref_app_launcher_package. The separator is added whenever a row is not last, so
        // [launcher A, launcher B] gives "A;B" while [launcher A, recommended X] gives "A;". Rows
        // with a null or empty package are skipped before getType is read.
        StringBuilder packageName = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getPackageName() != null && list.get(i).getPackageName().length() > 0
                    && list.get(i).getType().equals("app_launcher")) {
                packageName.append(list.get(i).getPackageName());
                if (i < list.size() - 1) {
                    packageName.append(";");
                }
            }
        }
        CMCCKeyValueList keyValues = new CMCCKeyValueList();
        CMCCEntity entity = new CMCCEntity();
        entity.setKey("pref_app_launcher_package");
        entity.setValue(packageName.toString());
        keyValues.getUpdateList().add(entity);
        ((CMCCApplication) getApplication()).syncPerferce(keyValues);

    }

    /**
     * Only request code 3 with RESULT_OK is handled. That reply must carry extras holding
     * packageName, which is then added as a launcher row.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            String packageName = bundle.getString("packageName");
            if (packageName != null && packageName.length() > 0) {
                addLauncherApp(packageName);
            }

        }
    }

    /**
     * Adds a package as a launcher row unless a row with the same package and the app_launcher
     * type is already there, in which case a tip says so. The trailing "add" row is removed first
     * and appended again after the new row, so it stays last. It then logs an addQuickApp event
     * with the app name and stores is_download_recommend_app as false.
     */
    private void addLauncherApp(String packageName) {
        // 检查是否添加过
        boolean isContained = false;
        for (int i = 0; i < appModules.size(); i++) {
            if (appModules.get(i).getPackageName() != null
                    && appModules.get(i).getPackageName().length() > 0
                    && appModules.get(i).getPackageName().equals(packageName)
                    && appModules.get(i).getType() == "app_launcher") {
                isContained = true;
                break;
            }
        }

        if (!isContained) {
            // 删除“添加应用”
            if (!appModules.isEmpty() && "add".equals(appModules.get(appModules.size() - 1).getAppName())) {
                appModules.remove(appModules.size() - 1);
            }

            LauncherAndRecommendAppModule appModule = new LauncherAndRecommendAppModule();
            appModule.setPackageName(packageName);
            CmccWifiUtils.fillAppInfo(packageManager, appModule);
            appModule.setType("app_launcher");
            appModules.add(appModule);
            // Saved before the "add" row is appended again, so the stored text lists only real
            // packages.
            saveLauncherApps(appModules);

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("appName", appModule.getAppName());
            cmccManager.mobclickAgentOnEvent(context, "addQuickApp", map);

            // 重新添加应用图标
            LauncherAndRecommendAppModule addEntry = new LauncherAndRecommendAppModule();
            addEntry.setAppName("add");
            appModules.add(addEntry);
            // This message has no payload, so case 3 skips the copy and rebinds the edited
            // appModules as it is.
            handler.sendEmptyMessage(3);
            CMCCKeyValueList keyValues = new CMCCKeyValueList();
            CMCCEntity entity = new CMCCEntity();
            entity.setKey("is_download_recommend_app");
            entity.setValue(false);
            keyValues.getUpdateList().add(entity);
            ((CMCCApplication) getApplication()).syncPerferce(keyValues);
        }
        else {
            ToastUtil.showLongTip(context, getString(R.string.have_added));
        }
    }

    /**
     * Asks the server at url for marketing entries with resource code CP0230000003 and turns the
     * reply into BizInfoModule items. The callback keeps entries whose start and end times bracket
     * now and whose code matches. It then sends message 1 with the list, or with null when none
     * qualify. A failed reply is reported. For portal.example only, it is retried once at
     * backup.example, and a failure there is reported without another retry.
     */
    protected void requestBizInfo(final String url) {
        PushBizRequester pushReq = new PushBizRequester(url);
        pushReq.setCallback(new MarketingListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onMarketingList(ResponseHeader resp, List<PushMarketingBizInfo> bizInfos) {
                try {
                    if (resp != null && resp.getCode() == 0) {
                        List<BizInfoModule> bizInfoModuleList = new ArrayList<BizInfoModule>();
                        for (int j = 0; bizInfos != null && j < bizInfos.size(); j++) {
                            PushMarketingBizInfo PushBizInfo = bizInfos.get(j);
                            // Both times are parsed with dateFormat. Text that does not parse
                            // throws, the catch below takes it, and no message is sent for this
                            // reply.
                            if (System.currentTimeMillis() >= dateFormat.parse(PushBizInfo.getStartTime()).getTime()
                                    && System.currentTimeMillis() <= dateFormat.parse(PushBizInfo.getEndTime()).getTime()
                                    && "CP0230000003".equals(PushBizInfo.getResourceCode())) {
                                BizInfoModule bizInfo = new BizInfoModule();


                                // Each attribute code sets one field. The four image-URL codes
                                // apply only when screenDensity matches, so on an hdpi device only
                                // the CPC0047 value is kept. A repeated code overwrites the
                                // earlier value.
                                List<AdAttributeModule> attributeList = PushBizInfo.getAdAttributeList();
                                for (int k = 0; k < attributeList.size(); k++) {
                                    AdAttributeModule tempAttBean = attributeList.get(k);
                                    if ("CPC0002".equals(tempAttBean.getAttributeCode())) {
                                        bizInfo.setTitle(tempAttBean.getValue());
                                    }
                                    else if ("CPC0003".equals(tempAttBean.getAttributeCode())) {
                                        bizInfo.setMark(tempAttBean.getValue());
                                    }
                                    else if ("CPC0012".equals(tempAttBean.getAttributeCode())) {
                                        bizInfo.setHref_url(tempAttBean.getValue());
                                    }
                                    else if ("CPC0004".equals(tempAttBean.getAttributeCode())) {
                                        bizInfo.setDetail(tempAttBean.getValue());
                                    }
                                    else if ("CPC0013".equals(tempAttBean.getAttributeCode())) {
                                        bizInfo.setHref_detail(tempAttBean.getValue());
                                    }
                                    else if ("CPC0035".equals(tempAttBean.getAttributeCode())) {
                                        bizInfo.setImgTitle(tempAttBean.getValue());
                                    }
                                    else if ("CPC0036".equals(tempAttBean.getAttributeCode())) {
                                        bizInfo.setImgMark(tempAttBean.getValue());
                                    }
                                    else if ("CPC0037".equals(tempAttBean.getAttributeCode())) {
                                        bizInfo.setImgDetail(tempAttBean.getValue());
                                    }
                                    else if ("CPC0045".equals(tempAttBean.getAttributeCode())
                                            && "ldpi".equals(screenDensity)) {
                                        bizInfo.setImgURL(tempAttBean.getValue());
                                    }
                                    else if ("CPC0046".equals(tempAttBean.getAttributeCode())
                                            && "mdpi".equals(screenDensity)) {
                                        bizInfo.setImgURL(tempAttBean.getValue());
                                    }
                                    else if ("CPC0047".equals(tempAttBean.getAttributeCode())
                                            && "hdpi".equals(screenDensity)) {
                                        bizInfo.setImgURL(tempAttBean.getValue());
                                    }
                                    else if ("CPC0048".equals(tempAttBean.getAttributeCode())
                                            && "xhdpi".equals(screenDensity)) {
                                        bizInfo.setImgURL(tempAttBean.getValue());
                                    }
                                    else if ("CPC0049".equals(tempAttBean.getAttributeCode())) {
                                        bizInfo.setImgAndroid(tempAttBean.getValue());
                                    }
                                    else if ("CPC0001".equals(tempAttBean.getAttributeCode())) {
                                        bizInfo.setAdType(tempAttBean.getValue());
                                    }
                                    else if ("CPC9901".equals(tempAttBean.getAttributeCode())) {
                                        bizInfo.setImptabId(tempAttBean.getValue());
                                    }
                                    else if ("CPC9902".equals(tempAttBean.getAttributeCode())) {
                                        bizInfo.setImpmedId(tempAttBean.getValue());
                                    }
                                    else if ("CPC9903".equals(tempAttBean.getAttributeCode())) {
                                        bizInfo.setImpbuyerId(tempAttBean.getValue());
                                    }
                                }
                                bizInfo.setStartTime(PushBizInfo.getStartTime());
                                bizInfo.setEndTime(PushBizInfo.getEndTime());
                                bizInfo.setResouceid(PushBizInfo.getResouceid());
                                bizInfo.setResourceCode(PushBizInfo.getResourceCode());
                                bizInfo.setActivityCode(PushBizInfo.getActivityCode());
                                bizInfo.setPopUpShow(false);
                                bizInfoModuleList.add(bizInfo);
                            }
                        }
                        if (cmccManager != null) {
                            Message msg = new Message();
                            msg.what = 1;
                            if (bizInfoModuleList.size() > 0) {
                                msg.obj = bizInfoModuleList;
                            }
                            else {
                                // 优惠营销为空
                                msg.obj = null;
                            }
                            handler.sendMessage(msg);
                        }
                    }
                    else {
                        CmccWifiUtils.reportPlatformError(MyWifiConnectStatusActivity.this, url,
                                "pushMarketingBizInfo.service");
                        if ("portal.example".equals(url)) {
                            requestBizInfo("backup.example");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        try {
            List<ReqPushBizMsgModule> productList = new ArrayList<ReqPushBizMsgModule>();
            ReqPushBizMsgModule tempProduct = new ReqPushBizMsgModule();
            // A single product is requested, with resource code CP0230000003 and an empty
            // lastTime, matching the code the callback filters on.
            tempProduct.resourceCode = "CP0230000003";
            tempProduct.lastTime = "";
            productList.add(tempProduct);
            // The connected SSID is passed as the login-account argument.
            String loginAccount = WifiUtils.getConnectedSsid(this);
            pushReq.sendPushRequest(getApplicationContext(), "0",
                    productList, cmccManager.getCmccState(), cmccManager.getMperferce(), loginAccount, false,
                    "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 加载本地保存的优惠营销信息
    private void loadLocalBizInfo() {
        // Restores the last saved marketing entries from preferences. It reads last_bizinfo_free
        // when netType equals Constant.freeSsid and last_bizinfo otherwise, the same keys that
        // message 1 writes. Expired entries are dropped, and when none remain it returns with the
        // list and views unchanged. If some were dropped, message 1 without a payload saves the
        // pruned list back. With no stored text at all, it shows the connected state and
        // refreshes, which requests entries when the switch is on.
        String localBizInfo = cmccManager.getMperferce().last_bizinfo;
        if (Constant.freeSsid.equals(netType)) {
            localBizInfo = cmccManager.getMperferce().last_bizinfo_free;
        }
        if (localBizInfo != null && localBizInfo.length() > 0) {
            List<BizInfoModule> localBizInfoList = JsonUtil.jsonStrToBizInfoList(localBizInfo);
            if (bizInfoList != null && localBizInfoList != null && localBizInfoList.size() > 0) {
                LogUtil2.logInfo(logTag, "去掉非有效期内");
                // Expired entries are collected first and removed afterwards, so the index loop
                // never skips an element.
                List<BizInfoModule> removeList = new ArrayList<BizInfoModule>();
                for (int i = 0; i < localBizInfoList.size(); i++) {
                    BizInfoModule localBizInfoModule = localBizInfoList.get(i);
                    if (CmccWifiUtils.isOutsideTimeRange(localBizInfoModule.getStartTime(),
                            localBizInfoModule.getEndTime(), "yyyy-MM-dd HH:mm:ss")) {
                        removeList.add(localBizInfoModule);
                    }
                }
                for (int i = 0; i < removeList.size(); i++) {
                    localBizInfoList.remove(removeList.get(i));
                }
                if (localBizInfoList.size() == 0) {
                    return;
                }
                bizInfoList.clear();
                bizInfoList.addAll(localBizInfoList);
                if (removeList.size() > 0) {
                    handler.sendEmptyMessage(1);
                }
                showConnectedState(this, bizInfoList);
                refreshMarketInfo();
                handler.removeMessages(2);
                // Removing pending messages first keeps at most one message 2 queued. It fires
                // after 9 seconds (5000 + 4000 ms).
                handler.sendEmptyMessageDelayed(2, 5 * 1000 + 4 * 1000);
            }
        }
        else {
            showConnectedState(this, null);
            refreshMarketInfo();
        }
    };

    @Override
    protected void onWifiDisconnected() {
        // Goes through message 5, so showDisconnectedState runs on the handler's thread whatever
        // thread reports the loss.
        handler.sendEmptyMessage(5);
    }

    @Override
    protected void onButtonStateChanged() {
        updateButtonState();
    }

    /**
     * 连接断开
     */
    public void showDisconnectedState() {
        disconnectButton.setVisibility(View.GONE);
        // A missing "netType" extra is taken as empty. Without a "+", indexOf is -1 and the whole
        // string is used.
        String netType = getIntent().getStringExtra("netType");
        if (netType == null) {
            netType = "";
        }
        // Example: the extra "-65+Home" gives the title "Home已断开".
        topBarText.setText(netType.substring(netType.indexOf("+") + 1) + "已断开");
        loginText.setText("wifi已断开，不能连接互联网！");
        signalText.setText("");
        statusText.setText("");
        loginText.setVisibility(View.VISIBLE);
        // Returns to the checking layout with its ring container hidden and hides the connected
        // and bottom layouts, the same set of views as message 12 with the bottom bar also hidden.
        checkingContainer.setVisibility(View.GONE);
        checkingLayout.setVisibility(View.VISIBLE);
        connectedLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
    }

    /**
     * 连接成功
     */
    public void showConnectedState(Context context, List<BizInfoModule> bizInfoList) {
        itemTitleText.setText(R.string.mywifi_connected);
        // The item row is filled only while Wi-Fi is enabled and connection info exists, with the
        // link speed taken from that info.
        if (wifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                int rssiLevel = 1;
                int linkSpeed = wifiInfo.getLinkSpeed();
                itemSignalText.setText(getString(R.string.mywifi_signal) + " : "
                        + signalLevels[WifiManager.calculateSignalLevel(rssiLevel, 5)]);
                itemStatusText.setText(getString(R.string.mywifi_status) + " : " + linkSpeed
                        + "Mbps");
            }
        }
    }

    /**
     * 更新优惠营销信息
     */
    public void refreshMarketInfo() {
        // With the switch off, the list is emptied, the privileges text is shown and the adapter
        // is refreshed with the empty list. With the switch on and nothing held, a request is sent
        // and the method returns early. The adapter is refreshed later, when message 1 brings a
        // non-empty list and calls this method again.
        if (!cmccManager.getMperferce().is_market_info_switch_on) {
            bizInfoList.clear();
            privilegesText.setVisibility(View.VISIBLE);
        }
        else {
            privilegesText.setVisibility(View.GONE);
            if(bizInfoList.size() == 0){
                requestBizInfo("portal.example");
                return ;
            }
        }
        refreshMarketAdapter();
    }

    /**
     * 刷新营销列表
     */
    public void refreshMarketAdapter() {
        // marketAdapter is null until setupContent creates it, so any earlier call does nothing.
        if (marketAdapter != null) {
            marketAdapter.setItems(bizInfoList);
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_join_activity:
            MobclickAgent.onEvent(MyWifiConnectStatusActivity.this, "connect_status_news_information_click");
            CmccWifiUtils.reportEvent(MyWifiConnectStatusActivity.this, "connect_status_news_information_click", new String[] { "" }) ;
            MobileAgent.onEvent(MyWifiConnectStatusActivity.this, "connect_status_news_information_click");
            // getParent is the activity group, and its own parent must be a MainActivity for this
            // cast to succeed.
            MainActivity act = (MainActivity) getParent().getParent();
            act.onTabSelected(R.id.tab_discovery);
            break;
        case R.id.tv_privileges:
            toggleMarketInfo();
            break;
        case R.id.btn_disconnect:// 断开连接
            // Clearing app.initialized makes the next setupContent run the login probe again.
            wifiManager.disconnect();
            app.initialized = false;
            activityGroup.refreshDetector();
            activityGroup.switchActivity("ap", false, null);
            break;
        case R.id.ll_title_back:// 返回ap页面
            activityGroup.refreshDetector();
            activityGroup.switchActivity("ap", false, null);
            break;
        case R.id.btn_get_score:
            requestScore();
            // 给积分
            break;
        case R.id.btn_speed:
            MobclickAgent.onEvent(MyWifiConnectStatusActivity.this, "speed_test_click");
            CmccWifiUtils.reportEvent(MyWifiConnectStatusActivity.this, "speed_test_click", new String[] { "" }) ;
            MobileAgent.onEvent(MyWifiConnectStatusActivity.this, "speed_test_click");
            Intent intent = new Intent(this, SpeedActivity.class);
            startActivity(intent);
            break;
        case R.id.btn_lucky_turntable:
            openLuckyTurntable();
            break;
        default:
            break;
        }
    }

    /**
     * Claims one score detail (activity key 92, type 1, score count 10) at portal.example. The
     * listener forwards an EVENT_GET_COIN_REWARD result as message 6, so the toast is shown on the
     * handler's thread.
     */
    private void requestScore() {
        List<ScoreDetail> scoreDetails = new ArrayList<ScoreDetail>();
        ScoreDetail ScoreDetail = new ScoreDetail.Builder().appendActivityKey(92)
                .appendType(1)
                .appendScoreCount(10)
                .appendDesc("联网成功，领取10积分")
                .build();
        scoreDetails.add(ScoreDetail);
        cmccManager.receiveScoreReward("portal.example", this, new ShareRecordListener() {
            @Override
            public void notifyEvent(ShareRecordHelper.ShareEvent event, Object param, boolean async) {
                if (ShareRecordHelper.ShareEvent.EVENT_GET_COIN_REWARD == event) {
                    handler.sendMessage(Message
                            .obtain(handler, msgGetCoinReward, param));
                }
            }
        }, scoreDetails);
    }

    private void openLuckyTurntable() {
        // Taps closer than 300 ms to the previous tap are ignored, and an ignored tap still moves
        // lastClickTime. Taps at 0, 200 and 400 ms therefore open the page once, because each
        // later tap comes 200 ms after the one before it. When isLoginRequired returns false, a
        // short tip is shown instead of the page.
        if (System.currentTimeMillis() - lastClickTime < 300) {
            lastClickTime = System.currentTimeMillis();
            return;
        }
        lastClickTime = System.currentTimeMillis();
        if (!CmccWifiUtils.isLoginRequired(this, cmccManager, false)) {
            ToastUtil.showShortTip(this, getString(R.string.score_no_internet));
            return;
        }
        Intent intent = new Intent(this, LuckyTurntableActivity.class);
        startActivity(intent);
    }
    
    /**
     * Message numbers used by handler: 1 marketing list, 3 app list, 4 app-row tap, 5 disconnect,
     * 6 coin reward, 7 client configuration, 11 and 12 login-probe result.
     */
    private static final int msgGetCoinReward = 6;
    /**
     * Created in a field initializer with the no-argument constructor, so it is bound to the
     * looper of the thread that builds the activity, which is the main thread. Every worker thread
     * here hands its results to it instead of touching views.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case msgGetCoinReward:
                // The payload is checked by type because the listener's param is untyped. The
                // toast shows the errorMessage of the response header.
                if (msg.obj != null && msg.obj instanceof ReturnScoreDetail) {
                    ReturnScoreDetail scoreDetail = (ReturnScoreDetail) msg.obj;
                    ToastUtil.showShortTip(MyWifiConnectStatusActivity.this, scoreDetail.root.responseHeader.errorMessage);
                }
                break;
            case msgWifiConnected:
                // After a successful probe, this reports success events, replaces the checking
                // layout with the connected one and refreshes marketing. If the reply to the
                // probe's own request has not yet filled bizInfoList, refreshMarketInfo sends
                // another request.
                CmccWifiUtils.reportSsidEvent(MyWifiConnectStatusActivity.this, "ssid_wifi_connect_success", "",
                        new String[] { "wifi状态监听到：wifi连接成功" });
                MobileAgent.onEvent(MyWifiConnectStatusActivity.this, "other_ssid_connect_success");
                MobclickAgent.onEvent(MyWifiConnectStatusActivity.this, "other_ssid_connect_success");
                CmccWifiUtils.reportEvent(MyWifiConnectStatusActivity.this, "other_ssid_connect_success", new String[] { "" }) ;
                bottomLayout.setVisibility(View.VISIBLE);
                connectedLayout.setVisibility(View.VISIBLE);
                checkingLayout.setVisibility(View.GONE);
                showConnectedState(context, null);
                refreshMarketInfo();
                break;
            case msgPortalLogin:
                // After an unsuccessful probe, the checking layout stays with loginText showing
                // the probe's message and the ring container hidden.
                loginText.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
                checkingContainer.setVisibility(View.GONE);
                checkingLayout.setVisibility(View.VISIBLE);
                connectedLayout.setVisibility(View.GONE);
                break;
            case 5:
                showDisconnectedState();
                break;
            case 7:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        cmccManager.clientConfigInfo("portal.example");
                    }
                }).start();
                break;
            case 1:
                // A list payload replaces bizInfoList, and a null payload (no qualifying entries,
                // or a local prune) keeps the current list. Either way the list is saved as JSON
                // under the key loadLocalBizInfo reads for this netType, and the connected layout
                // is shown. A non-empty list also refreshes the adapter and reschedules message 2
                // for 8 seconds later.
                try {
                    if (msg.obj != null && bizInfoList != null && msg.obj instanceof List) {
                        LogUtil2.logInfo(logTag, "获取到新的推送消息");
                        bizInfoList.clear();
                        bizInfoList.addAll((List<BizInfoModule>) msg.obj);
                    }

                    String bizInfoStr = JsonUtils.toJson(bizInfoList);
                    LogUtil2.logInfo(logTag, "bizInfoStr=" + bizInfoStr);
                    CMCCKeyValueList keyValues = new CMCCKeyValueList();
                    CMCCEntity entity = new CMCCEntity();
                    if (Constant.freeSsid.equals(netType)) {
                        entity.setKey("last_bizinfo_free");
                    }
                    else {
                        entity.setKey("last_bizinfo");
                    }
                    entity.setValue(bizInfoStr);
                    keyValues.getUpdateList().add(entity);
                    ((CMCCApplication) getApplication()).syncPerferce(keyValues);
                    if (bizInfoList != null && bizInfoList.size() > 0) {
                        showConnectedState(MyWifiConnectStatusActivity.this, bizInfoList);
                        refreshMarketInfo();
                        handler.removeMessages(2);
                        handler.sendEmptyMessageDelayed(2, 8000L);
                    }
                    connectedLayout.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    checkingLayout.setVisibility(View.GONE);

                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                break;
            case 3:
                // A list payload replaces appModules, while a message without one only rebinds the
                // current list. The adapter is created on the first such message and reused
                // afterwards.
                if (msg.obj instanceof List) {
                    appModules.clear();
                    appModules.addAll((List<LauncherAndRecommendAppModule>) msg.obj);
                }
                if (appAdapter == null) {
                    appAdapter = new ListViewAdapter(MyWifiConnectStatusActivity.this, handler);
                    appListView.setAdapter(appAdapter);
                }
                appAdapter.setItems(appModules);
                appListView.setExpanded(true);
                CmccWifiUtils.logMessage(logTag + "  MSG_LOAD_DATA   packageInfoList  " + appModules.size());
                appAdapter.notifyDataSetInvalidated();
                break;
            case 4:
                // arg1 carries the adapter's action: 1 for an installed app, 2 for one that is not
                // installed.
                final LauncherAndRecommendAppModule clickedApp = (LauncherAndRecommendAppModule) msg.obj;
                int flag = msg.arg1;
                Intent launcherIntent = null;
                if (flag == 1) {
                    try {
                        LogUtil2.logInfo("AllAppActivity", "调用了方法一打开");
                        // Any failure of this first lookup, including a null result failing at
                        // setFlags, falls through to getMainLaunchIntent. If that also fails, a
                        // tip says the app could not be opened.
                        launcherIntent = CmccWifiUtils.getLaunchIntent(packageManager,
                                clickedApp.getPackageName());
                        launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(launcherIntent);
                    } catch (Exception e1) {
                        try {
                            LogUtil2.logInfo("AllAppActivity", "调用了方法二打开");
                            launcherIntent = CmccWifiUtils.getMainLaunchIntent(packageManager,
                                    clickedApp.getPackageName());
                            assert launcherIntent != null;
                            launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(launcherIntent);
                        } catch (Exception e2) {
                            ToastUtil.showLongTip(context, "打开应用失败");
                        }

                    }
                }
                
                if (flag == 2) {
                    // Only a download URL that does not end in .apk opens in the web view. An .apk
                    // URL triggers no action in this branch.
                    if (!clickedApp.getAppDownloadUrl().endsWith(".apk")) {
                        CmccWifiUtils.openWebviewActivity(context, clickedApp.getAppDownloadUrl());
                    }
                }
                
                break;
            default:
                break;
            }
        }
    };
    
    /**
     * 应用中心适配器
     */
    public class ListViewAdapter extends BaseAdapter {
        /**
         * The context must be an Activity, because getView casts it to reach the window manager.
         * handler is the activity's handler, so row taps become message 4.
         */
        private Context context;
        private Handler handler;
        /**
         * Replaced by reference in setItems. Since appModules is what gets passed in, later edits
         * to that list show after the next notify.
         */
        List<LauncherAndRecommendAppModule> items = new ArrayList<LauncherAndRecommendAppModule>();

        public ListViewAdapter(Context context,Handler handler) {
            this.context = context;
            this.handler = handler;
        }

        public void setItems(List<LauncherAndRecommendAppModule> newItems) {
            items = newItems;
            CmccWifiUtils.logMessage(logTag + "    ListViewAdapter  setListitem   packageInfoList  "
                    + items.size());
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {

            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so an item's id changes when rows before it are added or
            // removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Builds one row: a square icon, the app name or else its package name, and the
            // summary when one is given. Only app_recommend rows get a real icon and a click
            // action. Other rows keep the empty placeholder and ignore taps.
            final LauncherAndRecommendAppModule appModule = items.get(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.app_listview_item,
                        null);
            }
            final ImageView appIcon = (ImageView) convertView.findViewById(R.id.app_icon);
            TextView appName = (TextView) convertView.findViewById(R.id.app_name);
            TextView appSummary = (TextView) convertView.findViewById(R.id.app_summary);
            
            
            appIcon.setVisibility(View.VISIBLE);
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The icon side is two elevenths of the screen width minus 40 dp, with the division
            // done first in integers. At 1080 px wide, if dpToPx gives 120, then (1080 - 120) / 11
            // = 87 and 87 * 2 = 174 px.
            int width = (dm.widthPixels - CmccWifiUtils.dpToPx(context, 40.0F)) / 11 * 2;
            int hight = width;
            appIcon.setLayoutParams(new LinearLayout.LayoutParams(width, hight));
            appIcon.setImageResource(R.drawable.empty);
            String name = "";
            if (appModule.getAppName() != null) {
                name = appModule.getAppName();
            }
            else {
                name = appModule.getPackageName();
            }
            if ("app_recommend".equals(appModule.getType())) {
                // Icon sources, in order: a local file at localIconUrl, then a cached bitmap for
                // appIconUrl, then a download on a new thread. The download caches the bitmap and
                // posts it to this row's ImageView. With no icon URL at all, the empty drawable is
                // shown.
                if (CmccWifiUtils.isFilePresent(appModule.getLocalIconUrl())) {
                    appIcon.setImageURI(Uri.parse(appModule.getLocalIconUrl()));
                }
                else {
                    appIcon.setImageResource(R.drawable.app_empty);
                    final String iconUrl = appModule.getAppIconUrl();
                    if (iconUrl != null && iconUrl.length() > 0) {
                        if (iconCache.get(iconUrl) != null) {
                            appIcon.setImageBitmap(iconCache.get(iconUrl));
                        }
                        else {
                            // 子线程加载图像
                            ImageDownloadTask task = new ImageDownloadTask(iconUrl,
                                    new ImageDownloadTask.ImageDownloadCallback() {
                                        @Override
                                        public void onLoadSuccess(String imageUrl, final Bitmap bitmap) {
                                            // 加载成功
                                            iconCache.put(iconUrl, bitmap);
                                            // The cache is written on the download thread, but the
                                            // ImageView is set only on the handler's thread.
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    appIcon.setImageBitmap(bitmap);
                                                }
                                            });
                                        }

                                        @Override
                                        public void onLoadFailed(String imageUrl) {
                                            // 加载失败
                                        }
                                    });
                            new Thread(task).start();
                        }
                    }
                    else {
                        appIcon.setImageResource(R.drawable.empty);
                    }
                }
            }
            appName.setText(name);
            
            String summary = appModule.getAppSummary();
            if (summary != null && !"".equals(summary)) {
                appSummary.setText(summary);
            }
            // The position is copied to a final local so the listener can send it. The message's
            // arg2 is that position plus one.
            final int rowPosition = position;
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An uninstalled app sends message 4 with action 2 unless loggingIn is set. An
                    // installed app sends action 1.
                    if ("app_recommend".equals(appModule.getType())) {
                        if (!appModule.isApkInstalled()) {
                            if (loggingIn) {
                                ToastUtil.showLongTip(ListViewAdapter.this.context, "正在登录中，请稍候...");
                            }
                            else {
                                handler.sendMessage(handler.obtainMessage(4, 2,
                                        rowPosition + 1, appModule));
                            }
                        }
                        else {
                            handler.sendMessage(handler.obtainMessage(4, 1, rowPosition + 1,
                                    appModule));
                        }
                    }
                }
            });
            return convertView;
        }
    }
    
    public void updateButtonState() {
        // Picks the reward button from the stored connect_success_page_btn_state. 1 shows the
        // score button, which updateScoreButton may then hide for today. 2 shows the lucky
        // turntable, and 3 shows neither. Any other value leaves both buttons as they are. It runs
        // on every resume and whenever the base class reports a button-state change.
        switch (cmccManager.getMperferce().connect_success_page_btn_state) {
        case 1:
            scoreButton.setVisibility(View.VISIBLE);
            updateScoreButton();
            luckyTurntableButton.setVisibility(View.GONE); 
            break;
        case 2:
            scoreButton.setVisibility(View.GONE);
            luckyTurntableButton.setVisibility(View.VISIBLE);
            break;
        case 3:
            scoreButton.setVisibility(View.GONE);
            luckyTurntableButton.setVisibility(View.GONE);
            break;

        default:
            break;
        }
    }
}
