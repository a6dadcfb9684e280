/*
 * Runs the account ("my") screen: it shows either a logged-in or logged-out header, the user's
 * coin score, and entry points to sign-in, the lucky turntable, score exchange, password change,
 * settings and two web pages. onCreate finds the views, loads managers and preferences, registers
 * receivers, and starts a background query that downloads roaming SSID files. Actions that need a
 * login store a pendingAction code and open LoginActivity with request code 801. onActivityResult
 * then replays that action. Score and login changes reach the UI through the Handler (what 1, 2,
 * 3), an EventBus ScoreNumber event and the account broadcast receiver. A second receiver,
 * registered in onResume and removed in onPause, watches Wi-Fi connections to show a SIM
 * authentication dialog once.
 */
package com.chinamobile.cmccwifi.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chinaMobile.MobileAgent;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.callback.EventListener;
import com.chinamobile.cmccwifi.callback.ValueCallback2;
import com.chinamobile.cmccwifi.bean.ScoreNumber;
import com.chinamobile.cmccwifi.business.PerferceConfigerHelper;
import com.chinamobile.cmccwifi.business.SsidFileUpdater;
import com.chinamobile.cmccwifi.business.SsidInfoQuery;
import com.chinamobile.cmccwifi.business.UmcAuthHelper;
import com.chinamobile.cmccwifi.event.BackPressedEvent;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.datamodule.CMCCKeyValueList;
import com.chinamobile.cmccwifi.datamodule.IRSsidFileInfoModule;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderModule;
import com.chinamobile.cmccwifi.datamodule.ScoreInfoModule;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.response.ResponseHeader;
import com.chinamobile.cmccwifi.response.ScoreInfoXmlHandler;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.manager.PerferceConfiger;
import com.chinamobile.cmccwifi.utils.DualSimHelper;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.WindowUtils;
import com.chinamobile.cmccwifi.utils.SharedPrefs;
import com.chinamobile.cmccwifi.utils.StrUtil;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.WifiUtils;
import com.chinamobile.cmccwifi.utils.CommonHelper;
import com.chinamobile.cmccwifi.utils.JsonUtils;
import com.chinamobile.cmccwifi.utils.NetworkLoginHelper;
import com.chinamobile.cmccwifi.view.LuckyTurntableActivity;
import com.chinamobile.cmccwifi.view.SimAuthenDialog;
import com.chinamobile.cmccwifi.view.UserSignInDateActivity;
import com.umeng.analytics.MobclickAgent;
import com.webtrends.mobile.analytics.WebtrendsDataCollector;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Also serves as the single click listener for every clickable row; onClick dispatches by view id.
 */
public class MyActivity extends FragmentActivity implements View.OnClickListener {
    private static final String TAG = "MyActivity";

    private CMCCManager cmccManager;
    private PerferceConfiger perferceConfiger;
    private SharedPreferences appPrefs;
    private SharedPreferences g3wlanPrefs;

    private WifiManager wifiManager;
    private TelephonyManager telephonyManager;

    private String phoneNum;
    private String deviceId;
    private String umcToken;

    private RelativeLayout changePasswordLayout;
    private RelativeLayout loginLayout;
    private RelativeLayout unloginLayout;
    LinearLayout packageLayout;
    LinearLayout luckyTurntableLayout;
    LinearLayout coinLayout;
    LinearLayout signLayout;
    RelativeLayout privacySettingLayout;
    RelativeLayout setLayout;
    private TextView coinCountText;
    private TextView accountInfoText;

    private ScoreInfoModule scoreInfo;

    /**
     * Static, so the value set in initData is shared by every instance of this activity.
     */
    private static boolean isSimReady;
    private SimAuthenDialog simAuthenDialog;
    private SimAuthenDialog.Builder dialogBuilder;

    /**
     * Loaded in onResume from appPrefs and copied into Constant.isEnabled, which is what
     * WifiConnectReceiver actually checks.
     */
    private boolean simAuthNotified;

    private WifiConnectReceiver wifiConnectReceiver;

    private long lastClickTime = 0;

    /**
     * Debounces clicks to one per 300 ms, and only accepted clicks move lastClickTime. Example: a
     * click at t=1000 is accepted; one at t=1200 is rejected (200 < 300) and leaves the stamp at
     * 1000; one at t=1350 is accepted (350 ≥ 300).
     */
    private boolean canClick() {
        if ((System.currentTimeMillis() - lastClickTime) < 300) {
            return false;
        }
        lastClickTime = System.currentTimeMillis();
        return true;
    }

    private int pendingFlag = 0;
    /**
     * Code of the action to replay after a login round trip: 1 turntable, 2 score exchange, 3
     * plain login, 7 sign-in. onActivityResult switches on it, and the next action method
     * overwrites it.
     */
    private int pendingAction = 0;

    /**
     * Returns true when the caller must stop. The network check comes first, so a user without a
     * stored number still only gets the toast when needsReLogin returns false. Otherwise an empty
     * number opens LoginActivity for request code 801. A false result means the caller may
     * proceed.
     */
    public boolean checkLoginState() {
        String phoneNum = CommonHelper.getInstance().getWallNumber(this, cmccManager);
        LogUtil2.logInfo(TAG, "phoneNum=：" + phoneNum);
        if (!NetworkLoginHelper.needsReLogin(this, cmccManager, false)) {
            ToastUtil.showShortTip(this, getString(R.string.score_no_internet));
            return true;
        }
        if (TextUtils.isEmpty(phoneNum)) {
            // 未登录
            Intent intent = new Intent(MyActivity.this, LoginActivity.class);
            startActivityForResult(intent, 801);
            return true;
        }

        return false;
    }
    @Override
    public void onBackPressed() {
        EventBus.getDefault().post(new BackPressedEvent());
    }

    /**
     * Besides answering, this caches the number in the phoneNum field. onResume, handler case 1
     * and reportLoginStat rely on that cache for the masked display and the analytics parameter.
     */
    public boolean isLoggedIn() {
        phoneNum = CommonHelper.getInstance().getWallNumber(this, cmccManager);
        LogUtil2.logError(TAG, "MyActivity ## phoneNum = " + phoneNum);

        if (TextUtils.isEmpty(phoneNum)) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowUtils.applyWindowStyle(this);
        ((CMCCApplication) getApplication()).getCmccManager().getCmccState()
                .setRunState(ConstantDefine.stateOnline);
        setContentView(R.layout.layout_activity_me);
        // Paired with the unregister in onDestroy; the registration enables onEventMainThread.
        EventBus.getDefault().register(this);
        this.wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        appPrefs = getSharedPreferences(getPackageName(), FragmentActivity.MODE_PRIVATE);
        Log.i(TAG, "oncreate");
        // Order matters: initViews finds the views that bindClickListeners wires, and initData
        // sets cmccManager, which businessInfo needs just below.
        initViews();
        initData();
        bindClickListeners();

        cmccManager.businessInfo("wlan.10086.cn");
        // 更新漫游ssid
        updateRoamingIrssid();
    }

    /**
     * The query runs on a plain new thread. The callback is attached before sendSsidInfoQuery so
     * the response cannot be missed. The previously stored "roaming_irssid" value is sent along,
     * or null on first use.
     */
    private void updateRoamingIrssid() {
        final SsidInfoQuery query = new SsidInfoQuery("wlan.10086.cn");
        Thread thread = new Thread() {
            @Override
            public void run() {
                query.setCallback(new EventListener() {
                    @Override
                    public void onEvent(String eventId, ResponseHeader result, Object object, Object tag,
                            boolean hasError) {
                        // Downloads happen only for result code 0 with a non-null list, one
                        // downloadSsidFile call per module in list order.
                        if (result != null && result.getCode() == 0) {
                            if (object != null) {
                                SsidFileUpdater updater = new SsidFileUpdater(MyActivity.this);
                                List<IRSsidFileInfoModule> irSsidFileInfoModules = (List<IRSsidFileInfoModule>) object;
                                for (IRSsidFileInfoModule irSsidFileInfoModule : irSsidFileInfoModules) {
                                    updater.downloadSsidFile(irSsidFileInfoModule);
                                }
                            }
                        }
                        // Set after every response, success or not, so readiness never waits on a
                        // successful download; the update time below is stamped the same way.
                        Constant.isReady = true;

                        SharedPreferences g3wlanPrefs = MyActivity.this.getSharedPreferences("g3wlan_pref",
                                Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = g3wlanPrefs.edit();
                        // 更新时间
                        long currentTime = new Date().getTime();
                        edit.putLong("roaming_irssid_update", currentTime);
                        edit.apply();
                    }
                });

                String oldValue = MyActivity.this.getSharedPreferences("g3wlan_pref", Context.MODE_PRIVATE).getString(
                        "roaming_irssid", null);
                query.sendSsidInfoQuery(RequestHeaderModule.initRequestHeader(MyActivity.this, null, null), null, null,
                        oldValue);
            }
        };
        thread.start();
    }

    /**
     * Also initializes the preference module with false before any data is loaded.
     */
    private void initViews() {
        loginLayout = (RelativeLayout) findViewById(R.id.login_layout);
        unloginLayout = (RelativeLayout) findViewById(R.id.unlogin_layout);
        accountInfoText = (TextView) findViewById(R.id.tv_account_info);
        packageLayout = (LinearLayout) findViewById(R.id.ll_my_package);
        luckyTurntableLayout = (LinearLayout) findViewById(R.id.ll_my_lucky_turntable);
        coinLayout = (LinearLayout) findViewById(R.id.ll_my_coin);
        signLayout = (LinearLayout) findViewById(R.id.ll_my_sign);
        privacySettingLayout = (RelativeLayout) findViewById(R.id.rl_privacy_setting);
        setLayout = (RelativeLayout) findViewById(R.id.rl_my_set);
        coinCountText = (TextView) findViewById(R.id.tv_coin_count);
        changePasswordLayout = (RelativeLayout) findViewById(R.id.rl_change_password);

        PerferceConfigerHelper helper = new PerferceConfigerHelper(this);
        helper.initPerferceModule(false);
    }

    private void initData() {

        cmccManager = ((CMCCApplication) getApplication()).getCmccManager();
        perferceConfiger = cmccManager.getMperferce();

        g3wlanPrefs = getApplicationContext().getSharedPreferences("g3wlan_pref", Context.MODE_PRIVATE);

        // deviceId actually holds the currently connected SSID. It is passed as the label of
        // several recordEvent calls.
        deviceId = WifiUtils.getConnectedSsid(this);

        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        isSimReady = CmccWifiUtils.isSimReady(telephonyManager);
        LogUtil2.logInfo(TAG, "isSimReady3 = " + isSimReady);

        // The account receiver lives for the whole activity: it is registered once here and
        // unregistered in onDestroy, unlike the Wi-Fi receiver.
        registerReceivers();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Defaults to true when the key is absent, so on first use the SIM dialog may appear;
        // WifiConnectReceiver later writes false.
        simAuthNotified = appPrefs.getBoolean(ConstantDefine.simAuthNotifyKey, true);
        Constant.isEnabled = simAuthNotified;
        // A fresh receiver is created on each resume; onPause unregisters it and nulls the field,
        // so registrations do not pile up.
        wifiConnectReceiver = new WifiConnectReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        this.registerReceiver(wifiConnectReceiver, filter);
        // This only switches to the logged-in header; switching back to logged-out is done by
        // accountReceiver on ACTION_CHANGE_MYIFO.
        if (isLoggedIn()) {
            unloginLayout.setVisibility(View.GONE);
            loginLayout.setVisibility(View.VISIBLE);
            accountInfoText.setText(StrUtil.maskPhone(phoneNum));
        }

        // Scores are only fetched with a live connection; offline, the last shown value stays.
        if (NetworkLoginHelper.isNetworkConnected(this)) {
            refreshScore();
        }
    }

    /**
     * The builder is created lazily and reused. Each call builds a new dialog and stores it in
     * simAuthenDialog, so the button listener passed in can dismiss that same dialog.
     */
    private void showSimAuthenDialog(Context context, View.OnClickListener btnListener) {
        if (dialogBuilder == null) {
            dialogBuilder = new SimAuthenDialog.Builder(getParent());
        }
        simAuthenDialog = dialogBuilder.setSingleButton2Listener(btnListener).buildLinkDialog(context);

        simAuthenDialog.show();
    }

    /**
     * Does nothing when no number is stored. Otherwise it shows the count view, resets scoreInfo
     * to a new module and asks cmccManager on a background thread to query scores with the
     * handler. Handler case 2 later replaces scoreInfo from the parsed response.
     */
    private void refreshScore() {
        if (isLoggedIn()) {
            coinCountText.setVisibility(View.VISIBLE);
            scoreInfo = new ScoreInfoModule();
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (handler != null) {
                        if (cmccManager != null) {
                            cmccManager.queryScore(Constant.scoreHost, handler);
                        }
                    } else {
                        coinCountText.setText(String.valueOf(scoreInfo.getScore()));
                    }
                }
            });
            thread.start();

        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (isLoggedIn()) {
                        // 已登陆
                        unloginLayout.setVisibility(View.GONE);
                        loginLayout.setVisibility(View.VISIBLE);
                        accountInfoText.setText(StrUtil.maskPhone(phoneNum));
                        reportLoginStat();
                        if (scoreInfo != null) {
                            coinCountText.setVisibility(View.VISIBLE);
                            coinCountText.setText(String.valueOf(scoreInfo.getScore()));
                        }
                    }
                    break;
                case 3:
                    coinCountText.setVisibility(View.GONE);
                    break;
                case 2:
                    // This local shadows the handler field within the case.
                    ScoreInfoXmlHandler handler = (ScoreInfoXmlHandler) msg.obj;
                    scoreInfo = handler.getScoreInfo();
                    coinCountText.setText(String.valueOf(scoreInfo.getScore()));
                    break;
            }
        }
    };

    /**
     * Senders must use exactly these two custom action strings for accountReceiver to react.
     */
    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_CHANGE_MYIFO");
        intentFilter.addAction("ACTION_WEB_LOGIN_TOKEN");
        registerReceiver(accountReceiver, intentFilter);
    }

    /**
     * Writes three entries through the application's syncPerferce; the same phone value fills both
     * the wall number and the synchronous phone entry. accountReceiver calls it with an empty
     * token.
     */
    public void saveAccountInfo(String phone, String token) {

        CMCCKeyValueList saveValue = new CMCCKeyValueList();
        saveValue.getUpdateList().add(new CMCCEntity("offer_wall_num", phone));
        saveValue.getUpdateList().add(new CMCCEntity("umc_token", token));
        saveValue.getUpdateList().add(new CMCCEntity("encrypted_synchronous_phone_num", phone));
        CMCCApplication cmccApplication = (CMCCApplication) getApplication();
        cmccApplication.syncPerferce(saveValue);
    }

    /**
     * The last three rows are looked up by id here because no field keeps them.
     */
    private void bindClickListeners() {
        signLayout.setOnClickListener(this);
        packageLayout.setOnClickListener(this);
        luckyTurntableLayout.setOnClickListener(this);
        coinLayout.setOnClickListener(this);
        unloginLayout.setOnClickListener(this);
        privacySettingLayout.setOnClickListener(this);
        setLayout.setOnClickListener(this);
        changePasswordLayout.setOnClickListener(this);
        findViewById(R.id.rl_sim_auto_set).setOnClickListener(this);
        findViewById(R.id.rl_user_agreements).setOnClickListener(this);
        findViewById(R.id.rl_privacy_policy).setOnClickListener(this);
    }

    /**
     * Uses request code 0. onActivityResult branches on resultCode 801, so these results are
     * ignored unless the child returns 801.
     */
    private void openPrivacySetting() {
        Intent intent = new Intent(MyActivity.this, PrivacySettingActivity.class);
        startActivityForResult(intent, 0);
    }

    private void openSetUp() {
        Intent intent = new Intent(MyActivity.this, SetUpActivity.class);
        startActivityForResult(intent, 0);
    }

    /**
     * When already logged in this does nothing. Otherwise it records action 3 so a successful
     * login refreshes the score, then lets checkLoginState open the login screen.
     */
    public void requestLogin() {

        if (!canClick()) {
            return;
        }

        if (!isLoggedIn()) {
            pendingAction = 3;
            if (checkLoginState()) {
                return;
            }
        }

    }

    /**
     * Same pattern as the other gated actions: debounce, record the action code, then stop if
     * checkLoginState redirected. The target opens only when the user is logged in and the network
     * check passed.
     */
    private void openExchangeScore() {
        if (!canClick()) {
            return;
        }

        pendingAction = 2;
        if (checkLoginState()) {
            return;
        }
        Intent intent = new Intent(this, ExchangeScoreActivity.class);
        startActivity(intent);


    }

    private void openSignIn() {
        if (!canClick()) {
            return;
        }

        pendingAction = 7;
        if (checkLoginState()) {
            return;
        }

        Intent intent = new Intent(this, UserSignInDateActivity.class);
        startActivity(intent);
    }

    private void openLuckyTurntable() {
        if (!canClick()) {
            return;
        }

        pendingAction = 1;
        if (checkLoginState()) {
            return;
        }
        // The analytics event is recorded only after the login gate passes, so redirected clicks
        // are not counted.
        CommonHelper.getInstance().recordEvent(this, "lucky_disc_earnmibi_click", deviceId, null);

        Intent toPrizeWheelAc = new Intent(this, LuckyTurntableActivity.class);
        startActivity(toPrizeWheelAc);

    }

    /**
     * CLEAR_TOP with SINGLE_TOP reuses a WebViewActivity already on top of the task instead of
     * stacking another copy.
     */
    private void openUserAgreement() {
        if (!canClick()) {
            return;
        }

        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", "http://wlan.10086.cn/cmcc/yhxy/index.html");
        intent.putExtra("title", "用户协议");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    private void openPrivacyPolicy() {
        if (!canClick()) {
            return;
        }

        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", "http://wlan.10086.cn/cmcc/yszc/index.html");
        intent.putExtra("title", "隐私政策");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Unlike the other openers, this one has no debounce and no login gate.
     */
    private void openManagerSet() {
        Intent intent = new Intent(MyActivity.this, ManagerSetActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses both analytics sessions before the receiver is removed.
        MobileAgent.onPause(this);
        MobclickAgent.onPause(this);
        // The null check and reset keep unregisterReceiver from being called twice on the same
        // receiver, which Android rejects with an exception.
        if (wifiConnectReceiver != null) {
            unregisterReceiver(wifiConnectReceiver);
            wifiConnectReceiver = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_my_package:
                CommonHelper.getInstance().recordEvent(this, "tab_my_package_click", deviceId, null);
                openManagerSet();
                break;
            case R.id.ll_my_lucky_turntable:
                openLuckyTurntable();
                break;
            case R.id.ll_my_coin:
                CommonHelper.getInstance().recordEvent(this, "my_mibi_click", "", null);
                openExchangeScore();
                break;
            case R.id.ll_my_sign:
                CommonHelper.getInstance().recordEvent(this, "my_usersign_date_click", "", null);
                openSignIn();
                break;
            case R.id.unlogin_layout:
                CommonHelper.getInstance().recordEvent(this, "click_immediately_login", deviceId, null);
                requestLogin();
                break;
            case R.id.rl_privacy_setting:
                openPrivacySetting();
                break;
            case R.id.rl_my_set:
                openSetUp();
                break;
            case R.id.rl_change_password:
                changePassword();
                break;
            case R.id.rl_sim_auto_set:
                startActivity(new Intent(this, SimAuthonDespActivity.class));
                break;
            case R.id.rl_user_agreements:
                openUserAgreement();
                break;
            case R.id.rl_privacy_policy:
                openPrivacyPolicy();
                break;
        }
    }

    /**
     * Opens EditPasswordActivity only when the SIM state is READY and CmccWifiUtils' operator
     * check accepts it. In that case it also turns off foreground detection in cmccManager and
     * reports the click. A ready but rejected SIM gets one message dialog, and any other SIM state
     * gets the no_sim dialog.
     */
    private void changePassword() {
        CommonHelper.getInstance().recordEvent(this, "changePwd", "", null);
        TelephonyManager telephonyManage = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        int state = DualSimHelper.getSimStateSafe(telephonyManage);
        if (state == TelephonyManager.SIM_STATE_READY) {
            if (CmccWifiUtils.isChinaMobileSim(telephonyManage)) {
                Intent intent = new Intent(MyActivity.this, EditPasswordActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                cmccManager.setNeedFrontGroundDetect(false);
                CmccWifiUtils.reportEventWithMap(this, "tab_setup_change_psd_click", null);
            } else {
                // 不是中国移动的SIM卡不能修改密码
                CmccWifiUtils.getProgressDialog(this, getString(R.string.edit_password),
                        getString(R.string.not_chinamobile_sim), true, getString(R.string.ok), null, null).show();
            }
        } else {
            CmccWifiUtils
                    .getProgressDialog(this, getString(R.string.edit_password), getString(R.string.no_sim), true,
                            getString(R.string.ok), null, null).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(accountReceiver);
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ScoreNumber scoreNumber) {
        coinCountText.setVisibility(View.VISIBLE);
        coinCountText.setText(scoreNumber.getScoreNumber() + "");
        Log.i(TAG, "米币数：" + scoreNumber.getScoreNumber());
    }


    /**
     * A null number is sent as an empty string. Any exception is caught and printed, so an
     * analytics failure cannot break handler case 1, which calls this.
     */
    private void reportLoginStat() {
        try {
            Map<String, String> params = new HashMap<String, String>();
            // 登录统计
            params.put("WT.mobile", phoneNum == null ? "" : phoneNum);
            WebtrendsDataCollector.getInstance().onCustomEvent("/Login", "Login", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only while both Constant.isOnline and Constant.isEnabled are true, and only on Wi-Fi
     * broadcasts that carry network info. CONNECTING is ignored. CONNECTED clears isOnline so
     * later broadcasts are skipped. The dialog appears only when the SSID, with quotes stripped,
     * equals the literal checked below and the preference module's isShowSIM is "true".
     */
    private class WifiConnectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil2.logDebug("chen", "isSimAuthonNotyfy=" + simAuthNotified + "   isAction=" + Constant.isOnline);
            if (Constant.isOnline && Constant.isEnabled) {
                final NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // A broadcast without the network info extra is skipped.
                if (networkInfo == null) {
                    return;
                }
                switch (networkInfo.getType()) {
                    case ConnectivityManager.TYPE_WIFI:
                        NetworkInfo.DetailedState state = networkInfo.getDetailedState();
                        if (state == NetworkInfo.DetailedState.CONNECTING) {

                        } else if (state == NetworkInfo.DetailedState.CONNECTED) {
                            // Cleared before the SSID test, so connecting to any other network
                            // also uses up the one-shot check.
                            Constant.isOnline = false;
                            String WIFI_SSID = wifiManager.getConnectionInfo().getSSID();
                            if (WifiUtils.stripQuotes(WIFI_SSID).equals("CMCC")) {
                                PerferceConfigerHelper helper = new PerferceConfigerHelper(MyActivity.this);
                                helper.initPerferceModule(false);
                                String isShowSIM = helper.getmPerferce().isShowSIM;
                                if (isShowSIM != null && isShowSIM.equals("true")) {
                                    CommonHelper.getInstance().recordEvent(MyActivity.this,
                                            "cmcc_connect_success_dialog", phoneNum, null);
                                    // Disables the dialog for this process and, through the stored
                                    // key, for later resumes, since onResume reloads the key into
                                    // Constant.isEnabled.
                                    Constant.isEnabled = false;
                                    SharedPreferences.Editor e = appPrefs.edit();
                                    e.putBoolean(ConstantDefine.simAuthNotifyKey, false);
                                    // commit writes synchronously, so the false value is on disk
                                    // before the dialog is shown.
                                    e.commit();
                                    showSimAuthenDialog(MyActivity.this, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            simAuthenDialog.dismiss();
                                        }
                                    });

                                }
                            }
                        }
                        break;
                }
            }
        }
    }

    /**
     * ACTION_CHANGE_MYIFO switches the header back to logged-out and hides the coin count.
     * ACTION_WEB_LOGIN_TOKEN sends handler message 1 at once when a number is already stored.
     * Otherwise it first runs automatic login.
     */
    public BroadcastReceiver accountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION_CHANGE_MYIFO")) {
                // 登录界面注销
                loginLayout.setVisibility(View.GONE);
                coinCountText.setVisibility(View.GONE);
                unloginLayout.setVisibility(View.VISIBLE);
            } else if (intent.getAction().equals("ACTION_WEB_LOGIN_TOKEN")) {
                intent.getStringExtra("WEB_LOGIN_PHONE");
                String phone = CommonHelper.getInstance().getWallNumber(getBaseContext(), cmccManager);
                if (TextUtils.isEmpty(phone)) {
                    // The phone passed here is empty, since this branch runs only when no number
                    // is stored.
                    UmcAuthHelper.getInstance(getBaseContext()).loginAutomation(getBaseContext(), phone,
                            new ValueCallback2() {
                                @Override
                                public void onValue(int resultCode, String comment, Object obj) {
                                    // Only result code 103000 with a non-null entity is acted on.
                                    // The entity is stored as encrypted JSON under
                                    // "sp_key_account_info", and its key is saved as the phone
                                    // with an empty token.
                                    if (resultCode == 103000) {
                                        if (obj != null) {
                                            CMCCEntity entity = (CMCCEntity) obj;
                                            String json = JsonUtils.toJson(entity);
                                            SharedPrefs.putEncryptedString(getBaseContext(),
                                                    "sp_key_account_info", json);

                                            if (entity != null) {
                                                saveAccountInfo(entity.getKey(), "");
                                                // Going through the handler moves the UI update onto
                                                // the main looper, whatever thread runs this
                                                // callback.
                                                handler.sendEmptyMessage(1);
                                            }
                                        }
                                    }
                                }
                            });
                } else {
                    handler.sendEmptyMessage(1);
                }
            }
        }
    };

    /**
     * 自动登录成功或者登录成功后，都要回掉刷新
     *
     * @param requestCode In the case, this is the same value passed to
     *                    startActivityForResult(Intent, int)
     * @param resultCode  In the case, for failure, defaults to RESULT_CANCELED
     *                    unless it is set by calling setResult(int)
     * @param data        In the case, hold the extra data the child acticviry pass
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 801) {
                data.getExtras().getString("phone");
                if (cmccManager.getMperferce() != null) {
                    umcToken = cmccManager.getMperferce().umc_token;
                    LogUtil2.logInfo("XZZ_TEST", "MyActivity---getMailNum()---token = " + umcToken);
                }
                handler.sendEmptyMessage(1);

            switch (pendingAction) {
                case 3:
                    // 已登陆
                    if (NetworkLoginHelper.isNetworkConnected(this)) {
                        refreshScore();
                    }
                    break;
                case 2:
                    openExchangeScore();
                    break;
                case 1:
                    openLuckyTurntable();
                    break;
                case 7:
                    openSignIn();
                    break;
            }

        }
    }
}
