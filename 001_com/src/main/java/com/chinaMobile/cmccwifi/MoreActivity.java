/*
 * Drives the account tab shown inside a MainActivity host. It displays the signed-in account, free
 * WLAN time, phone fee and data flow, the coin score and the current package, and routes taps to
 * the feature screens. Each tappable row is debounced and then goes through checkNetwork(flag),
 * whose network callback calls one of the actionFor… methods; these start the target screen at
 * once when a stored account exists for the connected SSID, or otherwise open an SMS sign-in
 * dialog that starts it on success. onResume and refresh rerun both the score and header queries,
 * and pull-to-refresh reruns only the header; results are handed back through mHandler, keyed by
 * the MSG_* constants plus the bare codes 2 and 3 for the score. The package path runs
 * initWlanBusiness, getWlanBusiness, the MSG_SET_PACKAGE case and updateGridView, and userName,
 * password and accountNum carry state between these steps.
 */
package com.chinamobile.cmccwifi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.chinamobile.cmccwifi.activity.ExchangeScoreActivity;
import com.chinamobile.cmccwifi.activity.FavorableExchangeActivity;
import com.chinamobile.cmccwifi.activity.MainActivity;
import com.chinamobile.cmccwifi.activity.MyGetCoinActivity;
import com.chinamobile.cmccwifi.activity.SetUpActivity;
import com.chinamobile.cmccwifi.business.ScoreHelper;
import com.chinamobile.cmccwifi.datamodule.Account;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.datamodule.CMCCKeyValueList;
import com.chinamobile.cmccwifi.datamodule.ConnStateModule;
import com.chinamobile.cmccwifi.datamodule.ErrorLogModule;
import com.chinamobile.cmccwifi.datamodule.ErrorMessagesModule;
import com.chinamobile.cmccwifi.datamodule.EventInfoModule;
import com.chinamobile.cmccwifi.datamodule.GetWLANPackageRespDataModule;
import com.chinamobile.cmccwifi.datamodule.GovBusinessStatusModule;
import com.chinamobile.cmccwifi.datamodule.PackageInfoModule;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderModule;
import com.chinamobile.cmccwifi.datamodule.ScoreInfoModule;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.event.IScoreCallback;
import com.chinamobile.cmccwifi.fragment.SmsDialogFragment;
import com.chinamobile.cmccwifi.http.response.ResponseHeaderScoreNew;
import com.chinamobile.cmccwifi.http.response.ScoreResponseHandler;
import com.chinamobile.cmccwifi.response.ScoreInfoXmlHandler;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.newui.GivePresentCoinActivity;
import com.chinamobile.cmccwifi.view.UserSignInDateActivity;
import com.chinamobile.cmccwifi.view.WLANActivityGroup;
import com.chinamobile.cmccwifi.utils.AccountHelper;
import com.chinamobile.cmccwifi.utils.NetworkChecker;
import com.chinamobile.cmccwifi.utils.NetworkManager;
import com.chinamobile.cmccwifi.utils.RoamingTools;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.SharedPreferencesUtils;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.Utils;
import com.chinamobile.cmccwifi.utils.WLANUtils;
import com.chinamobile.cmccwifi.view.MySwipeRefreshLayout;
import com.chinamobile.cmccwifi.web.RecommendAppActivity;
import com.chinamobile.cmccwifi.wxapi.WXEntryActivity;
import com.google.gson.Gson;
import com.iflytek.common.telephony.OnTelephonyListener;
import com.iflytek.common.telephony.data.TelephonyFee;
import com.iflytek.common.telephony.data.TelephonyFlow;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Besides being a screen, the activity is its own telephony listener (fee and flow results), its
 * own pull-to-refresh listener, and the scroll probe that tells the refresh layout whether the
 * inner ScrollView can still move up.
 */
public class MoreActivity extends FragmentActivity implements OnTelephonyListener,SwipeRefreshLayout.OnRefreshListener,MySwipeRefreshLayout.OnChildScrollUpListener
{
    /**
     * Set by checkSimState from the SIM state read in onCreate; true only for SIM_STATE_READY.
     */
    private boolean isSimReady;
    private TelephonyManager mTelephonyManager;
    private ViewGroup unloginLayout;
    /**
     * Name of the stored account for the SSID that was connected when onCreate ran, or null if
     * there was none; it is sent along with the share and exchange analytics events.
     */
    private String phoneNum;
    /**
     * Lazily filled cache behind getConnectedSSID; it stays empty until that method is first
     * called.
     */
    private String connectedSsid;
    private Button btn_new;
    /**
     * Result of Utils.isChinaMobilePhone on the telephony manager, computed once in onCreate.
     */
    private boolean isCMAccount = false;
    private static final String TAG = "MoreActivity";
    /**
     * The MSG_* values are Message.what codes handled by mHandler, while CHECK_FLAG and
     * CHECK_lOGINOUT are activity result codes read in onActivityResult. CHECK_FLAG and
     * MSG_INPUT_VERIFY_CODE_AND_PASSWORD share the value 11 but never meet, because they travel
     * through different channels.
     */
    public static final int MSG_QUERY_FREE_WIFI_SUCCESS = 1;
    public static final int MSG_INPUT_PASSWORD = 12;
    public static final int MSG_INPUT_VERIFY_CODE_AND_PASSWORD = 11;
    public static final int QUERY_MY_PHONENUM_CALLBACK = 7;
    public static final int MSG_FAILURE_END = 8;
    /**
     * Modes for showSetVerifyCodeDialog: PASSWORD_MODE hides the verify-code row, VERIFY_MODE
     * hides the password row, and VERIFY_AND_PASSWORD_MODE leaves both visible.
     */
    private static final int PASSWORD_MODE = 2;
    private static final int VERIFY_MODE = 1;
    private static final int VERIFY_AND_PASSWORD_MODE = 3;
    public static final int MSG_INPUT_VERIFY_CODE = 10;
    public static final int CHECK_FLAG = 11;

    public static final int CHECK_lOGINOUT = 13;
    private CMCCApplication mCMCCApplication;
    public static final int MSG_SET_PACKAGE = 9;
    /**
     * Credentials picked in initWlanBusiness or typed into the verify dialog; getWlanBusiness
     * sends them, and the MSG_SET_PACKAGE case persists the password once a response succeeds.
     */
    private String userName;
    private String password;
    /**
     * Mobile number used by queryFreeWifi (as the request's mobile number) and by queryFeeAndFlow,
     * so one of the account lookups must set it before those queries run.
     */
    private String accountNum;
    private TextView account;
    private TextView phoneFee;
    private TextView phoneFlow;
    private TextView currentPkg;
    private TextView freeWifi;
    private Button mChangeAccountBtn;
    /**
     * At most one verify dialog is kept. Opening a new one cancels the old one first, and both
     * buttons null this field after dismissing.
     */
    private Dialog verifyDialog;
    /**
     * Serialises the package response to and from the cache_package_info preference.
     */
    private Gson gson;
    private WifiManager mWifiManager;
    private CMCCManager mCMCCManager;
    private Button set_up_linear;
    private LinearLayout loginLayout,my_coin_linear,my_give_coin_linear;
    private LinearLayout share_linear,my_usersign_date_linear,my_coin_exchange_linear,Favorable_Exchange_Linear,app_recommend_linear;
    private MySwipeRefreshLayout refreshLayout;
    private ScrollView scrollView;
    private LinearLayout innerContainer;
    /**
     * Scroll offset seen on the previous canScrollUp call; canScrollUp compares the current offset
     * against it.
     */
    private int lastScrollY=0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        RunLogCat.i(TAG, "onCreate()");
        // Captured once here and sent only as an analytics parameter; a later change of network
        // does not update it.
        SSID = WLANUtils.getConnectedAP(this);
        ((CMCCApplication) getApplication()).getCMCCManager().getCmccState().setRunState(ConstantDefine.RUN_IN_FOREGROUND);

        setContentView(R.layout.more);

        refreshLayout = (MySwipeRefreshLayout) findViewById(R.id.swipelayout);
        refreshLayout.setColorSchemeResources(R.color.color_329af3);
        // The same object is the refresh listener (onRefresh) and the child-scroll probe
        // (canScrollUp).
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnChildScrollUpListener(this);
        scrollView = (ScrollView)findViewById(R.id.scrollview);
        innerContainer = (LinearLayout)findViewById(R.id.inner_container);

        // 初始化控件
        mCMCCManager = ((CMCCApplication) getApplication()).getCMCCManager();
        mCMCCApplication = (CMCCApplication) getApplication();

        mTelephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        account = (TextView) findViewById(R.id.account_info);
        currentPkg = (TextView) findViewById(R.id.pkg_info);
        freeWifi = (TextView) findViewById(R.id.free_wifi_time);
        phoneFee = (TextView) findViewById(R.id.phone_fee);
        phoneFlow = (TextView) findViewById(R.id.left_phone_flow);
        loginLayout = (LinearLayout) findViewById(R.id.login_layout);
        unloginLayout = (ViewGroup) findViewById(R.id.unlogin_layout);
        mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        mChangeAccountBtn = (Button) findViewById(R.id.change_account);
        // auth(null) opens the SMS dialog without a target screen, so a successful sign-in only
        // reloads the header for the new number.
        mChangeAccountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                auth(null);

            }
        });
        // Dashes are placeholders until queryFreeWifi and the fee and flow callbacks fill in
        // values; initHeader resets to the same text.
        freeWifi.setText("——");
        phoneFee.setText("——");
        phoneFlow.setText("——");
        gson = new Gson();
        checkSimState();
        checkIsCMAccount();

        // Debounce shared by this row and five others through lastTimeUploadClick. An ignored tap
        // still moves the timestamp, so steady fast tapping stays ignored. Example with the 300 ms
        // window: taps at 0, 200, 450 and 800 ms are accepted, ignored (200 < 300), ignored (450 −
        // 200 = 250) and accepted (800 − 450 = 350).
        unloginLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                long curTime = System.currentTimeMillis();
                if(curTime - lastTimeUploadClick < MIN_MIS_CLICK_LISTENER){
                    lastTimeUploadClick = System.currentTimeMillis();
                    return;
                }
                lastTimeUploadClick = System.currentTimeMillis();
                // The flag picks the action once the network is confirmed: 1 share, 2 favorable
                // exchange, 3 my coin, 4 coin exchange record, 5 login, 6 give coin, 7 sign-in
                // date.
                checkNetwork(5);
            }
        });
        share_linear = (LinearLayout) findViewById(R.id.share_linear);
        Favorable_Exchange_Linear=(LinearLayout)findViewById(R.id.Favorable_exchange_linear);
        my_coin_linear = (LinearLayout) findViewById(R.id.my_coin_linear);
        my_coin_exchange_linear=(LinearLayout)findViewById(R.id.my_exchange_linear);
        my_give_coin_linear = (LinearLayout) findViewById(R.id.give_coin_linear);
        my_usersign_date_linear= (LinearLayout) findViewById(R.id.usersign_date);

        btn_new = (Button)findViewById(R.id.btn_new);
        app_recommend_linear = (LinearLayout) findViewById(R.id.app_recommend_linear);
        set_up_linear=(Button) findViewById(R.id.set_up_btn);

        Favorable_Exchange_Linear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                long curTime = System.currentTimeMillis();
                if(curTime - lastTimeUploadClick < MIN_MIS_CLICK_LISTENER){
                    lastTimeUploadClick = System.currentTimeMillis();
                    return;
                }
                lastTimeUploadClick = System.currentTimeMillis();
                checkNetwork(2);
                Utils.MobclickAgentonClick(MoreActivity.this,"tab_my_sharecode_exchange_click",null);
            }
        });
        my_coin_linear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                long curTime = System.currentTimeMillis();
                if(curTime - lastTimeUploadClick < MIN_MIS_CLICK_LISTENER){
                    lastTimeUploadClick = System.currentTimeMillis();
                    return;
                }
                lastTimeUploadClick = System.currentTimeMillis();
                Utils.setUpLoadWangDaParams(MoreActivity.this,"mibi_my_click",getString(R.string.my_coin));
                checkNetwork(3);
            }
        });

        my_give_coin_linear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                long curTime = System.currentTimeMillis();
                if(curTime - lastTimeUploadClick < MIN_MIS_CLICK_LISTENER){
                    lastTimeUploadClick = System.currentTimeMillis();
                    return;
                }
                lastTimeUploadClick = System.currentTimeMillis();
                checkNetwork(6);
            }
        });

        my_usersign_date_linear.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                long curTime = System.currentTimeMillis();
                if(curTime - lastTimeUploadClick < MIN_MIS_CLICK_LISTENER){
                    lastTimeUploadClick = System.currentTimeMillis();
                    return;
                }
                lastTimeUploadClick = System.currentTimeMillis();
                Utils.MobclickAgentonClick(MoreActivity.this, "tab_my_exchange_click", null);
                checkNetwork(7);
            }
        });

        my_coin_exchange_linear.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                long curTime = System.currentTimeMillis();
                if (curTime - lastTimeUploadClick < MIN_MIS_CLICK_LISTENER) {
                    lastTimeUploadClick = System.currentTimeMillis();
                    return;
                }
                lastTimeUploadClick = System.currentTimeMillis();
                Utils.setUpLoadWangDaParams(MoreActivity.this,"exchange_record_my_click",getString(R.string.my_exchange));
                Utils.MobclickAgentonClick(MoreActivity.this,"exchange_record_my_click",null);
                checkNetwork(4);
            }
        });
        // Share has its own timestamp, lastTimeShareClick, so a recent tap on another row does not
        // block it.
        share_linear.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                long curTime = System.currentTimeMillis();
                if(curTime - lastTimeShareClick < MIN_MIS_CLICK_LISTENER){
                    lastTimeShareClick = System.currentTimeMillis();
                    return;
                }
                lastTimeShareClick = System.currentTimeMillis();
                checkNetwork(1);
                Utils.MobclickAgentonClick(MoreActivity.this,"tab_my_share_click",null);
            }
        });

        // Unlike the other rows there is no debounce and no checkNetwork; reachability is tested
        // directly and a toast is shown on failure. Request code 0 routes the result into the
        // first branch of onActivityResult.
        app_recommend_linear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkChecker.checkNetWithoutPreLogin(MoreActivity.this, mCMCCManager)) {
                    mCMCCManager.mobclickAgentOnEvent(MoreActivity.this, "click_hot_topic", null);
                    EventInfoModule.uploadEventInfo(MoreActivity.this, null, null,
                            new EventInfoModule("-1", "click_hot_topic", ""));
                    Intent intent = new Intent(MoreActivity.this, RecommendAppActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    MoreActivity.this.startActivityForResult(intent, 0);
                    // Switched off after starting the child screen, as for set-up below; nothing
                    // in this class switches it back on.
                    mCMCCManager.setNeedFrontGroundDetect(false);
                } else {
                    ToastUtil.show(MoreActivity.this, getString(R.string.score_no_internet));

                }

            }
        });

        // Opens settings with no network check. Its result also arrives under request code 0, so a
        // CHECK_FLAG result from there triggers the manual update check.
        set_up_linear.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mCMCCManager != null) {
                    mCMCCManager.mobclickAgentOnEvent(MoreActivity.this, "clickBusinessTAB", null);
                }
                Utils.setUpLoadWangDaParams(MoreActivity.this,"setup_coin_my_click",getString(R.string.set_up));
                Utils.MobclickAgentonClick(MoreActivity.this,"setup_coin_my_click",null);
                Intent intent = new Intent(MoreActivity.this, SetUpActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                MoreActivity.this.startActivityForResult(intent, 0);
                mCMCCManager.setNeedFrontGroundDetect(false);
            }
        });
        // Seeds the phoneNum field for analytics; when no account is stored for the SSID, phoneNum
        // stays null.
        String ssid = WLANUtils.getConnectedAP(this);
        Account account = AccountHelper.getInstance(MoreActivity.this).getAccountBySsid(ssid);
        if (account != null) {
            phoneNum = account.getName();
        }
    }
    /**
     * Holds the score from the most recent successful score message (case 2 of mHandler).
     */
    private ScoreInfoModule scoreModule = null;
    /**
     * Starts a new thread on every call, so overlapping resumes can run several queries at once.
     * mHandler is passed so the query can report back; cases 2 and 3 of mHandler update the coin
     * count.
     */
    private void queryScoreInfo()
    {
        Runnable run = new Runnable() {
            @Override
            public void run() {

                mCMCCManager.queryScore("203.0.113.20/ciss",mHandler);
            }
        };
        new Thread(run).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 comes from the set-up and recommend screens; request code 1 comes from
        // the feature screens started by the actionFor… methods and by auth.
        if (requestCode == 0) {
            switch (resultCode) {
                case CHECK_FLAG:
                    check();
                    break;
                // On RESULT_OK the host switches to the network tab, resets the WLAN group to its
                // "ap" page and then expands the status page for the connected SSID with
                // static-password mode. getParent() must be a MainActivity or the cast throws.
                case Activity.RESULT_OK:
                {
                    ((MainActivity) getParent()).selectTab("network");
                    Activity activity = ((MainActivity) getParent()).getCurrentActivity();
                    if (activity instanceof WLANActivityGroup) {
                        ((WLANActivityGroup) activity).switchActivity("ap", false, null);
                        // 再复位
                        String connectAPSecurity = null;
                        // connectAPSecurity holds the security type of the connected scan result.
                        // It stays null when no SSID is connected.
                        if (getConnectedSSID() != null) {
                            connectAPSecurity = WLANUtils.getScanResultSecurity(WLANUtils
                                    .getAfterConnectedResult(this));
                        }
                        ((WLANActivityGroup) activity).statusPageBackToExpandOne(getConnectedSSID(),
                                ConstantDefine.MODE_STATIC_PWD, connectAPSecurity);
                    }
                }
                break;
                // Same tab switch as RESULT_OK but without expanding the status page.
                case CHECK_lOGINOUT:
                {
                    ((MainActivity) getParent()).selectTab("network");
                    Activity activity = ((MainActivity) getParent()).getCurrentActivity();
                    if (activity instanceof WLANActivityGroup) {
                        ((WLANActivityGroup) activity).switchActivity("ap", false, null);
                    }
                }
                break;

                default:
                    break;
            }
        }else if(requestCode==1){
            // Result 11 from a request-code-1 screen reruns the share flow (flag 1) after 500 ms,
            // posted on mHandler so it runs on the UI thread.
            if(resultCode==11){
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkNetwork(1);
                    }
                },500);
            }

        }

    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // isUseUmeng is read in onResume, so pause reporting follows the flag from the last resume
        // and stays paired with onResume's call.
        if(isUseUmeng){
            MobclickAgent.onPause(this);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs before the null check below and reads mCMCCManager's preferences.
        checkKeepLoginState();
        if (mCMCCManager == null)
        {
            // Without a manager none of the queries below can run, so the screen closes.
            finish();
        } else {
            // Both queries run on every resume, so the coin count, free time, fee and flow are
            // fresh each time the tab is shown.
            queryScoreInfo();
            queryMyTabHeaderInfo();
            MainActivity mainActivity = (MainActivity) getParent();
            if (mainActivity.isNew) {
                showNewView();
            }
            if (mCMCCManager != null) {
                // Analytics are on only when the preference value is exactly "1"; null or any
                // other value turns them off.
                isUseUmeng = "1".equals(mCMCCManager.getMperferce().use_umeng);
            }
            if(isUseUmeng){
                MobclickAgent.onResume(this);
            }
        }
    }

    public void showNewView() {

    }

    /**
     * Called by MoreActivityGroup when it brings this page back; with refresh set, the score and
     * the header (free WLAN time, fee, flow) are queried again.
     */
    public void refresh(boolean refresh) {
        if (refresh && mCMCCManager != null) {
            queryScoreInfo();
            queryMyTabHeaderInfo();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // When the manager reports that the super call is needed, false is returned, marking the
        // back key as unhandled here; otherwise the key gets the default Activity handling.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            CMCCManager mManager = ((CMCCApplication)getApplication()).getCMCCManager();
            boolean isNeedSuperKeyDown = mManager.subPageKeyDownBack_isNeedSuperKeyDown(keyCode);
            if(isNeedSuperKeyDown == true)
                return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * The manual update check lives in the host, so getParent() must be a MainActivity.
     */
    private void check() {
        MainActivity mainActivity = (MainActivity) getParent();
        mainActivity.checkUpdateManual(this);
    }

    /**
     * If either the flow-limit or the time-limit reminder is on, the is_keep_login flag is cleared
     * to false; it is never set to true here.
     */
    public void checkKeepLoginState() {
        boolean keep_login = mCMCCManager.getMperferce().is_remind_flow_limit_on || mCMCCManager.getMperferce().is_remind_time_limit_on;
        if ( keep_login) {
            Utils.setBoolFieldVal(this, "is_keep_login", false);
        }
    }
    /**
     * Initial empty value; onCreate overwrites it with the SSID connected at that time.
     */
    private String SSID ="";
    /**
     * Shared pattern of the actionFor… methods: checkIsNormalNetWork only shows a toast and never
     * stops the flow, then an unsigned user gets the SMS dialog with this screen as target, and a
     * signed-in user gets the screen at once. Both paths use request code 1.
     */
    public void actionForShare() {

        checkIsNormalNetWork();
        if (!isUserAuthed()) {
            auth(WXEntryActivity.class);
        }else{
            Utils.setUpLoadWangDaParams(this, "wx_click", SSID,getString(R.string.share),phoneNum);
            Intent intent = new Intent(MoreActivity.this, WXEntryActivity.class);
            startActivityForResult(intent, 1);
        }
    }
    public void actionForFavorExchange()
    {

        checkIsNormalNetWork();
        if (!isUserAuthed()) {
            auth(FavorableExchangeActivity.class);
        }else{
            Utils.setUpLoadWangDaParams(this,"favorable_code_click",SSID,getString(R.string.Favorable_exchange),phoneNum);
            Intent intent = new Intent(MoreActivity.this, FavorableExchangeActivity.class);
            startActivityForResult(intent, 1);
        }

    }
    public void actionForMyCoin() {

        checkIsNormalNetWork();

        if (!isUserAuthed()) {
            auth(ExchangeScoreActivity.class);
        }else{
            Utils.setUpLoadWangDaParams(this,"favorable_code_click",SSID,getString(R.string.Favorable_exchange),phoneNum);
            Intent intent = new Intent(MoreActivity.this, ExchangeScoreActivity.class);
            startActivityForResult(intent, 1);
        }

    }
    public void actionforMyExchangeCoin()
    {

        checkIsNormalNetWork();
        if (!isUserAuthed()) {
            auth(MyGetCoinActivity.class);
        }else{
            Utils.setUpLoadWangDaParams(this,"favorable_code_click",SSID,getString(R.string.Favorable_exchange),phoneNum);
            Intent intent = new Intent(MoreActivity.this, MyGetCoinActivity.class);
            // The same type 0 extra is added in auth's success path for this class, so both routes
            // open the screen the same way.
            intent.putExtra("type", 0);
            startActivityForResult(intent, 1);
        }

    }

    /**
     * Unlike the share and exchange actions, no analytics event is sent for give coin or sign-in
     * date.
     */
    public void actionforMyGiveCoin() {

        checkIsNormalNetWork();
        if (!isUserAuthed()) {
            auth(GivePresentCoinActivity.class);
        } else {
            Intent intent = new Intent(MoreActivity.this, GivePresentCoinActivity.class);
            startActivityForResult(intent, 1);
        }
    }

    public void actionforMyUserSignDate() {

        checkIsNormalNetWork();
        if (!isUserAuthed()) {
            auth(UserSignInDateActivity.class);
        } else {
            Intent intent = new Intent(MoreActivity.this, UserSignInDateActivity.class);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Signed in means a stored account exists for the currently connected SSID and its name is
     * non-empty. Example: no stored account for the SSID gives null, and an account named "" is
     * also treated as signed out. The local phoneNum shadows the field of the same name.
     */
    public boolean isUserAuthed() {
        String ssid = WLANUtils.getConnectedAP(this);
        Account account = AccountHelper.getInstance(MoreActivity.this).getAccountBySsid(ssid);
        String phoneNum = null;
        if (account != null) {
            phoneNum = account.getName();
        }
        if (TextUtils.isEmpty(phoneNum)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * The dialog is shown under the fragment tag "SmsDialogFragment". On success a non-null target
     * is started with request code 1 (adding type 0 for MyGetCoinActivity); a null target reloads
     * the header instead. Failure does nothing, so the screen stays as it was.
     */
    public void auth(final Class<?> targetClass) {
        SmsDialogFragment smsDialog = new SmsDialogFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        smsDialog.setResultCallback(new SmsDialogFragment.ResultCallback() {
            @Override
            public void success(String phoneNumber, boolean isCMPhoneNumber,SmsDialogFragment fragment) {
                if(targetClass != null){
                    Intent intent = new Intent(MoreActivity.this, targetClass);
                    if (targetClass == MyGetCoinActivity.class) {
                        intent.putExtra("type", 0);
                    }
                    startActivityForResult(intent, 1);
                }else {
                    queryMyTabHeaderInfo();
                }
            }

            @Override
            public void failure(String phoneNumber, String errorCodeAboutMyPhoneNum, boolean isCMPhoneNumber) {
            }
        });
        smsDialog.show(fragmentManager, SmsDialogFragment.class.getSimpleName());
    }

    /**
     * Warns only; callers continue regardless of the result.
     */
    private void checkIsNormalNetWork() {
        if (!NetworkChecker.checkNetWithoutPreLogin(this, mCMCCManager))
            ToastUtil.show(this, getString(R.string.score_no_internet));
    }

    /**
     * Always builds a new NetworkChecker per tap. Any flag outside 1 to 7 is ignored, gotoLogin
     * declines by returning false, and an unreachable network gets no action here.
     */
    public void checkNetwork(final int flag){
        NetworkChecker nc = new NetworkChecker(this, this, mCMCCManager.getFrontGroudWlanStateChangeTool());
        // Logged-in flag given to the checker: true when cmccs_login_state is 11, 21 or 31, or
        // when the web login state is 51.
        nc.checkNetwork((mCMCCManager.getMperferce().cmccs_login_state == 11
                || mCMCCManager.getMperferce().cmccs_login_state == 21
                || mCMCCManager.getMperferce().cmccs_login_state == 31
                || mCMCCManager.getMperferce().cmccs_login_state_web == 51
                && mCMCCManager != null), new NetworkChecker.ICallback() {

            @Override
            public void onNetworkAvailable() {
                if(flag==1) {
                    actionForShare();
                }else if(flag==2){
                    actionForFavorExchange();
                }else if(flag==3){
                    actionForMyCoin();
                }else if(flag==4) {
                    actionforMyExchangeCoin();
                }else if(flag==5) {
                    actionForLogin();
                }else if(flag==6){
                    actionforMyGiveCoin();
                }else if(flag==7){
                actionforMyUserSignDate();
            }
            }
            @Override
            public boolean gotoLogin(){

                return false;
            }
            @Override
            public void onNetworkInvalid() {

            }
        }, mCMCCManager.getMperferce().judgeRoaming);
    }

    /**
     * 查询用户Wifi信息
     */
    public void queryFreeWifi()
    {
        // With no usable network the free-time field shows the dash, and no request is made.
        boolean networkAvailable = Utils.isNetworkeAvailable(this, mCMCCManager, true);
        if (networkAvailable == false) {

            freeWifi.setText("——");

        } else {
            ScoreHelper helper = new ScoreHelper("");
            helper.setCallback(new IScoreCallback() {
                @Override
                public void notifyEvent(String action, ResponseHeaderScoreNew header, Object data, Object data2, boolean isUploadError) {
                    // Success needs header code 0. A successful header whose data is null sends
                    // nothing, leaving whatever the field showed before.
                    if (header != null && header.getCode() == 0) {
                        if (data != null) {
                            ScoreResponseHandler result = (ScoreResponseHandler) data;
                            // The score info is posted as the message object; the
                            // MSG_QUERY_FREE_WIFI_SUCCESS case only renders it if it is a
                            // ScoreInfoModule.
                            MoreActivity.this.mHandler.sendMessage(MoreActivity.this.mHandler.obtainMessage(MoreActivity.MSG_QUERY_FREE_WIFI_SUCCESS, result.getScoreInfo()));
                        }
                    } else {
                        if (isUploadError) {
                            Utils.uploadHostError(getApplication(), "hotspot.example",
                                    "queryUserInfo.service");
                        }
                        // mHandler was created on the thread that built the activity, so posting
                        // the reset through it keeps the view update on that thread.
                        MoreActivity.this.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                freeWifi.setText("——");
                            }
                        });
                    }
                }
            });
            String ssid = WLANUtils.getConnectedAP(mCMCCApplication);
            boolean isOrg = false;
            String phoneNum = "";
            // If the org-state cache has an entry for this SSID, the request is flagged as an org
            // request and carries that entry's phone number.
            GovBusinessStatusModule status = (GovBusinessStatusModule) mCMCCManager.getOrgStateCache().get(ssid);
            if(status!=null){
                isOrg = true;
                phoneNum = status.getPhone_num();
            }

            RequestHeaderModule requestHeader = RequestHeaderModule.initRequestHeader(mCMCCApplication, mCMCCManager.getCmccState().isRoaming(), mCMCCManager.getMperferce(), ssid, isOrg, phoneNum);
            // The mobile number is overwritten with accountNum, so a stale or null field here
            // queries the wrong or no account.
            requestHeader.setMobileNo(accountNum);
            helper.queryScoreInfo(requestHeader);

        }

    }

    public void queryFeeAndFlow()
    {
        Utils.writeLog("MoreActivity queryFeeAndFlow");
        ConnStateModule state = mCMCCManager.getCmccState().getmConnState();
        boolean isConnected = state.isConnected();
        // Only a result of 1 counts as usable; any other value shows dashes for fee and flow and
        // skips the query.
        int netInfo = WLANUtils.isNetworkAvailable(this, isConnected);
        Utils.writeLog("MoreActivity netState="+netInfo);
        if (netInfo == 1) {
            query(accountNum);
        } else {
            phoneFee.setText("——");
            phoneFlow.setText("——");
        }
    }

    public void query(String num)
    {
        // The activity is passed both as context and as the OnTelephonyListener, so results arrive
        // in onTelephonyFee and onTelephonyFlow.
        mCMCCManager.lingXiQuery(this, this, num);
    }

    public void checkSimState()
    {
        int simStatus = NetworkManager.getSimState(mTelephonyManager);
        if (simStatus == TelephonyManager.SIM_STATE_READY) {
            isSimReady = true;
        } else {
            isSimReady = false;
        }

    }

    public void checkIsCMAccount()
    {
        isCMAccount =  Utils.isChinaMobilePhone(mTelephonyManager);
    }

    @Override
    public void onTelephonyFee(int retCode, TelephonyFee fee)
    {
        Utils.writeLog("MoreActivity onTelephonyFee errorCode="+retCode);

        // retCode 0 needs a non-null fee. An empty left fee shows the dash; otherwise the amount
        // gets a currency suffix, e.g. "12.5" becomes "12.5元". Any non-zero code shows the
        // query-failed text.
        if (retCode == 0) {
            if(TextUtils.isEmpty(fee.getLeftFee())){
                phoneFee.setText("——");
            }else{
                phoneFee.setText(fee.getLeftFee() + "元");
            }


        } else {
            phoneFee.setText(getString(R.string.query_fail));
        }

    }

    @Override
    public void onTelephonyFlow(int retCode, TelephonyFlow flow)
    {
        Utils.writeLog("MoreActivity onTelephonyFlow errorCode="+retCode);
        String[] stringArr = null;

        if (flow != null) {
            // convertFlow is expected to return the amount in slot 0 and the unit in slot 1.
            stringArr = Utils.convertFlow(flow.getUrl());
        }

        // A zero or negative amount counts as failure, e.g. ["1.5","GB"] shows "1.5GB" while
        // ["0","MB"] shows the failed text. A non-numeric slot 0 makes parseDouble throw.
        if (retCode == 0 && stringArr != null && Double.parseDouble(stringArr[0]) > 0) {
            phoneFlow.setText(stringArr[0] + stringArr[1]);
        } else {
            phoneFlow.setText(getString(R.string.query_fail));
        }
    }

    /**
     * Branch order matters: SIM auth first, then PEAP on CMCC, the CMCC portal when not roaming,
     * CMCC-AUTO, CMCC-WEB when not roaming, and finally the cached data. switchAccount set to true
     * forces a fresh package query even when the cached response matches.
     */
    public void initWlanBusiness(boolean switchAccount) {
        if (Utils.isSIMAuth(this)) {
            showInfoForSimAuth();
        } else {
            ConnStateModule state = mCMCCManager.getCmccState().getmConnState();
            if (WLANUtils.isConnectToCMCCPEAP(this)) {
                // If the username in the Wi-Fi config differs from the stored PEAP username, it is
                // written to both preference keys before the encrypted values are read back below.
                String configUserName = Utils.getConfigUserName(this, mWifiManager, "CMCC", "EAP");

                userName = mCMCCManager.getMperferce().CMCC_PEAP_USERNAME;
                if (!TextUtils.isEmpty(configUserName) && !configUserName.equals(userName)) {
                    Utils.setStringFieldVal(this, "CMCC_PEAP_USERNAME", configUserName);
                    Utils.setStringFieldVal(this, "encrypted_cmccpeap_username", configUserName);
                }

                userName = mCMCCManager.getMperferce().encrypted_CMCC_PEAP_USERNAME;
                password = mCMCCManager.getMperferce().encrypted_CMCC_PEAP_PASS;
                accountNum = userName;
                showAccountInfo(userName);

                queryFreeWifi();
                // With no stored password the user is asked for one; with a password the package
                // query starts at once.
                if (TextUtils.isEmpty(password)) {
                    showSetVerifyCodeDialog(PASSWORD_MODE, R.string.alert_pwd_empty2);
                } else {
                    getWlanBusiness(userName, password, null);
                }
            } else if ("CMCC".equals(getConnectedSSID()) && state.isConnected(this, "CMCC") && !mCMCCManager.getCmccState().isRoaming()&&!RoamingTools.isRoamingSsid(mCMCCManager.getmCMCCApplication(),"CMCC")) {
                String num = "";
                // A missing number falls back to the "unknown" string, so num is never null when
                // compared below.
                if (mCMCCManager.getMperferce().encrypted_phone_num_cmcc == null) {
                    num = getString(R.string.unknown);
                } else {
                    num = mCMCCManager.getMperferce().encrypted_phone_num_cmcc;
                }

                GetWLANPackageRespDataModule packageResp = mCMCCManager.getCmccState().getWlanPackageResp();
                // The cached response is reused only when it succeeded ("0"), belongs to the same
                // number and no switch was asked for. Otherwise the stored credentials are sent
                // again.
                if (packageResp != null && "0".equals(packageResp.getResultCode()) && num != null && num.equals(packageResp.getUserName()) && !switchAccount) {
                    // 用户用一个账号
                    accountNum = num;
                    queryFreeWifi();
                    showAccountInfo(num);
                    updateGridView(packageResp);
                } else {// 用户发现切换了一个账号
                    userName = mCMCCManager.getMperferce().encrypted_phone_num_cmcc;
                    password = mCMCCManager.getMperferce().encrypted_password_cmcc;
                    accountNum = userName;
                    queryFreeWifi();
                    showAccountInfo(userName);
                    getWlanBusiness(userName, password, null);
                }

            } else if ("CMCC-AUTO".equals(getConnectedSSID()) && state.isConnected(this, "CMCC-AUTO")) {
                String configUserName = Utils.getConfigUserName(this, mWifiManager, "CMCC-AUTO", "EAP");
                GetWLANPackageRespDataModule packageResp = mCMCCManager.getCmccState().getWlanPackageResp();
                if (packageResp != null && "0".equals(packageResp.getResultCode()) && configUserName != null && configUserName.equals(packageResp.getUserName()) && !switchAccount) {
                    // 用户用一个账号
                    accountNum = configUserName;
                    queryFreeWifi();
                    showAccountInfo(configUserName);
                    updateGridView(packageResp);
                } else {// 用户发现切换了一个账号
                    userName = mCMCCManager.getMperferce().encrypted_CMCC_AUTO_USERNAME;
                    password = mCMCCManager.getMperferce().encrypted_CMCC_AUTO_PASS;

                    showAccountInfo(userName);
                    accountNum = userName;
                    queryFreeWifi();
                    // A stored name that differs from the Wi-Fi config name means the stored
                    // password belongs to someone else, so the config name is kept and a new
                    // password is requested.
                    if (!userName.equals(configUserName)) {
                        userName = configUserName;// 数据有误用,不用协议里面返回的手机号
                        showSetVerifyCodeDialog(PASSWORD_MODE, R.string.alert_pwd_empty2);

                    } else {
                        getWlanBusiness(userName, password, null);

                    }
                }
            } else if ("CMCC-WEB".equals(getConnectedSSID()) && state.isConnected(this, "CMCC-WEB") && !mCMCCManager.getCmccState().isRoaming()&&!RoamingTools.isRoamingSsid(mCMCCManager.getmCMCCApplication(),"CMCC-WEB")) {
                String num = "";
                if (mCMCCManager.getMperferce().encrypted_phone_num_cmccweb == null) {
                    num = getString(R.string.unknown);
                } else {
                    num = mCMCCManager.getMperferce().encrypted_phone_num_cmccweb;
                }
                GetWLANPackageRespDataModule packageResp = mCMCCManager.getCmccState().getWlanPackageResp();
                if (packageResp != null && "0".equals(packageResp.getResultCode()) && num != null && num.equals(packageResp.getUserName()) && !switchAccount) {
                    // 用户用一个账号
                    accountNum = num;
                    queryFreeWifi();
                    showAccountInfo(num);
                    updateGridView(packageResp);
                    // In this reuse path, only the CMCC-WEB branch also refreshes the cached JSON
                    // copy.
                    updateCachePackage(packageResp);

                } else {// 用户发现切换了一个账号
                    userName = mCMCCManager.getMperferce().encrypted_phone_num_cmccweb;
                    password = mCMCCManager.getMperferce().encrypted_password_cmccweb;
                    accountNum = userName;
                    queryFreeWifi();
                    showAccountInfo(userName);
                    getWlanBusiness(userName, password, null);

                }
            } else {
                useCacheData();
            }

        }
    }

    /**
     * On CMCC-EDU and CMCC-WEB the is_new_interface preference chooses between the two manager
     * calls; every other SSID uses the older call with type "02". verifyCode is null on a first
     * attempt and carries the typed code after the verify dialog.
     */
    private void getWlanBusiness(String name, String pwd, String verifyCode) {
        String ssid = WLANUtils.getConnectedAP(this);
        if (ssid != null && (ssid.equals("CMCC-EDU") || ssid.equals("CMCC-WEB"))) {
            if (CMCCApplication.capp.getCMCCManager().getMperferce().is_new_interface)
                mCMCCManager.wlanBusinessThreadNew(this, name, pwd, verifyCode, null, mHandler);
            else
                mCMCCManager.wlanBusinessThread(this, name, pwd, "02", verifyCode, mHandler);
        } else {
            mCMCCManager.wlanBusinessThread(this, name, pwd, "02", verifyCode, mHandler);
        }
    }

    public void showInfoForSimAuth() {
        String authDesc = getString(R.string.sim_authen);
        currentPkg.setText(authDesc);
    }

    /**
     * Only mCurrentPackage reaches the screen. A null module, a non-"0" result or a null
     * using-list leaves it null, and showCurrentPkg then shows the re-get text.
     */
    private void updateGridView(GetWLANPackageRespDataModule respModule) {
        ArrayList<PackageInfoModule> TimePkgArray = null;
        ArrayList<PackageInfoModule> FlowPkgArray = null;
        PackageInfoModule mCurrentPackage = null;

        if (respModule != null && "0".equals(respModule.getResultCode())) {
            if (respModule.getUsingPackageList() != null) {
                ArrayList<PackageInfoModule> packageList = new ArrayList<PackageInfoModule>();
                ArrayList<PackageInfoModule> list = respModule.getUsingPackageList();

                // Group priority is unknow_pkg, old_time_pkg, old_flow_pkg, new_flow_pkg, then
                // standard_pkg; the first group that holds a package with surplus above 0 wins.
                // Example: unknow_pkg absent and old_time_pkg = [A at 0%, B at 30%] picks B, even
                // if new_flow_pkg holds one at 80%.
                Map<String, List<PackageInfoModule>> all_king_pkg = Utils.getAllKingOfPkg(list);
                if(all_king_pkg.containsKey("unknow_pkg")){
                    mCurrentPackage = getFirstUsefulPkg(all_king_pkg.get("unknow_pkg"));
                }
                if(all_king_pkg.containsKey("old_time_pkg")){
                    if(mCurrentPackage == null){
                        mCurrentPackage = getFirstUsefulPkg(all_king_pkg.get("old_time_pkg"));
                    }
                    if(TimePkgArray == null){
                        TimePkgArray = new ArrayList<PackageInfoModule>();
                    }
                    TimePkgArray.addAll(all_king_pkg.get("old_time_pkg"));
                }

                if(all_king_pkg.containsKey("old_flow_pkg")){
                    if (mCurrentPackage == null) {
                        mCurrentPackage = getFirstUsefulPkg(all_king_pkg.get("old_flow_pkg"));

                    }
                    if (FlowPkgArray == null) {
                        FlowPkgArray = new ArrayList<PackageInfoModule>();
                    }
                    FlowPkgArray.addAll(all_king_pkg.get("old_flow_pkg"));

                }
                if(all_king_pkg.containsKey("new_flow_pkg")){

                    if (mCurrentPackage == null) {
                        mCurrentPackage = getFirstUsefulPkg(all_king_pkg.get("new_flow_pkg"));
                    }
                    packageList.addAll(all_king_pkg.get("new_flow_pkg"));
                }
                if (mCurrentPackage == null && all_king_pkg.containsKey("standard_pkg")){
                    mCurrentPackage = getFirstUsefulPkg(all_king_pkg.get("standard_pkg"));
                }
                // When no group yields a usable package, a placeholder named with the
                // charge-standard text is shown instead of nothing.
                if (mCurrentPackage == null) {
                    mCurrentPackage = new PackageInfoModule();
                    mCurrentPackage.setPkgName(getString(R.string.charge_standard));
                }
            }
        }
        //关于套餐的相关业务
        showCurrentPkg(mCurrentPackage);
    }

    public void showCurrentPkg(PackageInfoModule currentPackage) {
        if (currentPackage == null) {
            currentPkg.setText(getString(R.string.my_package_reget));
        } else {
            currentPkg.setText(currentPackage.getPkgName());
        }
    }

    /**
     * Returns the first package with positive surplus in list order, or null for a null or empty
     * list, or when every surplus is 0 or below.
     */
    private PackageInfoModule getFirstUsefulPkg(List<PackageInfoModule> pkgList){
        if(pkgList == null || pkgList.size() == 0){
            return null;
        }
        for(PackageInfoModule pkg : pkgList){
            if(pkg.getSurplusPercentage(this) > 0){
                return pkg;
            }
        }
        return null;
    }
    public void useCacheData() {
        if(Utils.isSIMAuth(this)){
            showInfoForSimAuth();
            updateGridView(null);

        }else{
            String ssid = WLANUtils.getConnectedAP(this);
            // The stored account for the connected SSID may be missing, which leaves accountNum null.
            Account cachedAccount = AccountHelper.getInstance(MoreActivity.this).getAccountBySsid(ssid);
            // When the stored account is missing, the layout switches to the signed-out view and
            // nothing else runs.
            String accountNum = cachedAccount != null ? cachedAccount.getName() : null;
            RunLogCat.i("debug---->", "useCacheData accountNum=" + accountNum);
            showAccountInfo(accountNum);
            if(!TextUtils.isEmpty(accountNum)){
                // The field is set before queryFreeWifi runs, because that method reads the field.
                this.accountNum = accountNum;
                GetWLANPackageRespDataModule packageResp = getCachePkgInfo();
                updateGridView(packageResp);
                queryFreeWifi();
            }
        }

    }

    /**
     * Pairs with updateCachePackage through the same preference file and key. An empty or missing
     * value gives null, which updateGridView renders as the re-get text.
     */
    public GetWLANPackageRespDataModule getCachePkgInfo() {
        SharedPreferences sp = getSharedPreferences("managerset_preference", Context.MODE_PRIVATE);
        String pkgInfoJsonStr = sp.getString("cache_package_info", "");
        if(TextUtils.isEmpty(pkgInfoJsonStr)){
            return null;
        }
        return gson.fromJson(pkgInfoJsonStr, GetWLANPackageRespDataModule.class);

    }

    public void updateCachePackage(GetWLANPackageRespDataModule packageResp) {
        if (packageResp != null) {
            String value = gson.toJson(packageResp);
            SharedPreferences sp = getSharedPreferences("managerset_preference", Context.MODE_PRIVATE);
            // commit() writes synchronously on the calling thread, so the cache is on disk before
            // the next getCachePkgInfo.
            sp.edit().putString("cache_package_info", value).commit();
        }
    }

    private void showSetVerifyCodeDialog(final int mode, final int tips)
    {

        // Calling cancel() on an open dialog fires its cancel listener, which clears the package
        // response and posts MSG_FAILURE_END before the new dialog appears.
        if (verifyDialog != null) {
            verifyDialog.cancel();
            verifyDialog = null;
        }
        verifyDialog = new Dialog(this, R.style.FullHeightDialog);
        final View dialogView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.set_verify_code_dialog, null);

        final EditText verify_edit = (EditText) dialogView.findViewById(R.id.verify_edit);

        ImageView verifyImage = (ImageView) dialogView.findViewById(R.id.verify_image);
        TextView tip_text = (TextView) dialogView.findViewById(R.id.tip_text);
        Button buttonOk = (Button) dialogView.findViewById(R.id.button1);
        Button buttonCancel = (Button) dialogView.findViewById(R.id.button2);
        final EditText input_password = (EditText) dialogView.findViewById(R.id.input_password);
        if (mode == VERIFY_MODE) {
            LinearLayout inputPasswordLayout = (LinearLayout) dialogView.findViewById(R.id.input_password_layout);
            inputPasswordLayout.setVisibility(View.GONE);
            LinearLayout lineLayout = (LinearLayout) dialogView.findViewById(R.id.line_layout);
            lineLayout.setVisibility(View.GONE);
        } else if (mode == PASSWORD_MODE) {
            LinearLayout lineLayout = (LinearLayout) dialogView.findViewById(R.id.line_layout);
            lineLayout.setVisibility(View.GONE);
            LinearLayout verifyEditLayout = (LinearLayout) dialogView.findViewById(R.id.verify_edit_layout);
            verifyEditLayout.setVisibility(View.GONE);
        }

        // The verify-code image comes from the shared state; without a bitmap the ImageView keeps
        // its layout default.
        if (mCMCCManager.getCmccState().getBitmap() != null) {
            verifyImage.setImageBitmap(mCMCCManager.getCmccState().getBitmap());
        }
        // tips is a string resource id, chosen by the caller or by ErrorMessagesModule from the
        // result code.
        tip_text.setText(tips);

        buttonOk.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                LinearLayout inputPasswordLayout = (LinearLayout) dialogView.findViewById(R.id.input_password_layout);
                // Password checks run only when the password row is visible. An empty or all-space
                // entry shows an alert and keeps the dialog open; otherwise the trimmed password
                // replaces the field.
                if (inputPasswordLayout.getVisibility() == View.VISIBLE) {
                    String password = input_password.getText().toString();
                    if (password == null || password.trim().length() == 0) {
                        Utils.createDialogWithChoice(MoreActivity.this, getString(R.string.verify_number), getString(R.string.alert_pwd_empty), true, getString(R.string.ok), null, null).show();
                        input_password.requestFocus();
                        return;
                    } else {
                        MoreActivity.this.password = password.trim();
                        String ssid = WLANUtils.getConnectedAP(MoreActivity.this);
                        // Only the username is persisted here, under a key that depends on the
                        // network (PEAP, CMCC-AUTO or CMCC). The password itself is saved later,
                        // in MSG_SET_PACKAGE, and only after a successful response.
                        if (userName != null && MoreActivity.this.password != null && WLANUtils.isConnectToCMCCPEAP(MoreActivity.this)) {
                            Utils.writeLog("JordanTag: CMCC PEAP 写入配置文件的username = " + userName);
                            CMCCKeyValueList update_map = new CMCCKeyValueList();
                            CMCCEntity pair = new CMCCEntity();
                            pair.setKey("encrypted_cmccpeap_username");
                            pair.setValue(userName);
                            update_map.getUpdateList().add(pair);
                            ((CMCCApplication) getApplication()).updatePerferce(update_map);
                        } else if (userName != null && MoreActivity.this.password != null && ssid != null && ssid.equals("CMCC-AUTO")) {
                            Utils.writeLog("JordanTag: CMCC-AUTO 写入配置文件的username = " + userName);
                            CMCCKeyValueList update_map = new CMCCKeyValueList();
                            CMCCEntity pair = new CMCCEntity();
                            pair.setKey("encrypted_cmccauto_username");
                            pair.setValue(userName);
                            update_map.getUpdateList().add(pair);
                            ((CMCCApplication) getApplication()).updatePerferce(update_map);
                        } else if (userName != null && MoreActivity.this.password != null && ssid != null && ssid.equals("CMCC")) {
                            Utils.writeLog("JordanTag: CMCC 写入配置文件的username = " + userName);
                            CMCCKeyValueList update_map = new CMCCKeyValueList();
                            CMCCEntity pair = new CMCCEntity();
                            pair.setKey("encrypted_phone_num_cmcc");
                            pair.setValue(userName);
                            update_map.getUpdateList().add(pair);
                            ((CMCCApplication) getApplication()).updatePerferce(update_map);
                        }
                    }

                }
                String verify = verify_edit.getText().toString();
                LinearLayout verifyEditLayout = (LinearLayout) dialogView.findViewById(R.id.verify_edit_layout);
                // A visible verify row requires a non-empty code before the query is resent. In
                // password-only mode the hidden field's text, usually empty, is sent as the code.
                if (verifyEditLayout.getVisibility() == View.VISIBLE) {
                    if (verify == null || verify.trim().length() == 0) {
                        Utils.createDialogWithChoice(MoreActivity.this, getString(R.string.verify_number), getString(R.string.alert_verify_empty), true, getString(R.string.ok), null, null).show();
                        verify_edit.requestFocus();
                        return;
                    } else {
                        if (verifyDialog != null) {
                            Utils.writeLog("JordanTag: verifyDialog.dismiss()");
                            verifyDialog.dismiss();
                            verifyDialog = null;
                        }
                        Utils.writeLog("JordanTag: 提交到后台的username = " + userName
                                + " | 提交到后台的verify=" + verify);
                        getWlanBusiness(userName, password, verify);

                    }
                } else {
                    if (verifyDialog != null) {
                        Utils.writeLog("JordanTag: verifyDialog.dismiss()");
                        verifyDialog.dismiss();
                        verifyDialog = null;
                    }
                    Utils.writeLog("JordanTag: 提交到后台的username = " + userName
                            + " | 提交到后台的verify=" + verify);
                    getWlanBusiness(userName, password, verify);
                }

            }
        });

        // dismiss() does not fire the cancel listener, so this button and a back-press cancel each
        // mark the package state as 2, clear the response and post MSG_FAILURE_END exactly once.
        buttonCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (verifyDialog != null && verifyDialog.isShowing()) {
                    verifyDialog.dismiss();
                    verifyDialog = null;
                }

                mCMCCManager.getCmccState().setPackageState(2);
                mCMCCManager.getCmccState().setWlanPackageResp(null);
                MoreActivity.this.mHandler.sendEmptyMessage(MSG_FAILURE_END);

            }
        });

        verifyDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                MoreActivity.this.mCMCCManager.getCmccState().setPackageState(2);
                MoreActivity.this.mCMCCManager.getCmccState().setWlanPackageResp(null);
                MoreActivity.this.mHandler.sendEmptyMessage(MSG_FAILURE_END);
            }
        });

        verifyDialog.setContentView(dialogView);

        verifyDialog.show();
    }

    /**
     * Returns true and shows the signed-in layout with the number for any non-empty value; null or
     * "" shows the signed-out layout.
     */
    public boolean showAccountInfo(String accountNum) {
        boolean isLogin = false;
        if (TextUtils.isEmpty(accountNum)) {
            loginLayout.setVisibility(View.GONE);
            unloginLayout.setVisibility(View.VISIBLE);
        } else {
            isLogin = true;
            loginLayout.setVisibility(View.VISIBLE);
            unloginLayout.setVisibility(View.GONE);
            account.setText(accountNum);
        }

        return isLogin;
    }

    public void initHeader() {
        freeWifi.setText("——");
        phoneFee.setText("——");
        phoneFlow.setText("——");
    }

    @Override
    public void onRefresh() {
        ConnStateModule state = mCMCCManager.getCmccState().getmConnState();
        boolean isConnected = state.isConnected();
        int networkState = WLANUtils.isNetworkAvailable(this, isConnected);
        // Without a usable network the spinner stops at once and a toast explains why.
        if (networkState != 1) {
            refreshLayout.setRefreshing(false);
            ToastUtil.show(this, getString(R.string.no_available_network));
            return;
        }
        queryMyTabHeaderInfo();
        // The spinner is stopped after a fixed 2000 ms, whether or not the queries have finished.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        }, 2000);

    }

    private long lastTimeShareClick = 0l;
    private long lastTimeUploadClick = 0L;
    /**
     * Window in milliseconds for the click debounce used by the rows in onCreate.
     */
    private static final long MIN_MIS_CLICK_LISTENER = 300L;

    /**
     * Refreshed on every onResume from the use_umeng preference.
     */
    private boolean isUseUmeng;
    //判断是否能向上滚动，给下拉刷新使用
    @Override
    public boolean canScrollUp() {
        Log.i(TAG,"scrollView.getTop() = "+scrollView.getTop()+" | innerContainer.getTop()="+innerContainer.getTop()
        +" | scrollView.getScrollX()="+scrollView.getScrollX()+" | scrollView.getScrollY()="+scrollView.getScrollY()+"lastScrollY="+lastScrollY);
        // Reports "can scroll up" only when the offset is non-zero and not greater than on the
        // previous call, and records the offset on every call. Example: previous 0 and now 150
        // gives false; 150 again gives true; back at 0 gives false, so a pull at the top reaches
        // the refresh layout.
        int currScrollY = scrollView.getScrollY();
        boolean flag = false;
        if(currScrollY <= lastScrollY && currScrollY != 0){
            lastScrollY = currScrollY;
            flag = true;
        }else {
            lastScrollY = currScrollY;
            flag = false;
        }
        return flag;
    }
    public boolean isUseOfferWallLogined() {
        // True when there is no manager, or when the last CMCC login type was the free one and the
        // device is on an open SSID.
        return mCMCCManager == null
                || ((ConstantDefine.LAST_OPEN_CMCC_LOGIN_TYPE_FREE == mCMCCManager.getMperferce().last_open_cmcc_login_type)
                && WLANUtils.isConnectToOPENSSID(this));
    }

    public boolean isConnectCmccs(ConnStateModule conn, String ssid) {

        // The connection flag must match the SSID it belongs to, e.g. the web flag set while on
        // "CMCC" gives false.
        return (conn.isConnStatus_cmcc() && "CMCC".equals(ssid))
                || (conn.isConnStatus_auto() && "CMCC-AUTO".equals(ssid))
                || (conn.isConnStatus_web() && "CMCC-WEB".equals(ssid));
    }

    public void updateCacheAccountNum() {
        if(Utils.isSIMAuth(this)){
            showInfoForSimAuth();
            updateGridView(null);

        }else{
            String accountNumber = getAccountNum();
            ConnStateModule conn = mCMCCManager.getCmccState().getmConnState();

            if (!TextUtils.isEmpty(accountNumber)) {

            } else if (isConnectCmccs(conn, getConnectedSSID())) {

            }
        }

    }

    /**
     * Mirrors the branch order of initWlanBusiness but only reads the number. It returns "" when
     * no branch matches, and the "unknown" text when the matched preference is null.
     */
    private String getAccountNum() {
        String num = "";
        ConnStateModule con = mCMCCManager.getCmccState().getmConnState();
        if (WLANUtils.isConnectToCMCCPEAP(this)) {
            num = Utils.getConfigUserName(this, mWifiManager, "CMCC", "EAP");
        } else if ("CMCC".equals(getConnectedSSID()) && con.isConnected(this, "CMCC") && !mCMCCManager.getCmccState().isRoaming()&&!RoamingTools.isRoamingSsid(mCMCCManager.getmCMCCApplication(),"CMCC")) {
            if (mCMCCManager.getMperferce().encrypted_phone_num_cmcc == null) {
                num = getString(R.string.unknown);
            } else {
                num = mCMCCManager.getMperferce().encrypted_phone_num_cmcc;
            }

        } else if ("CMCC-AUTO".equals(getConnectedSSID()) && con.isConnected(this, "CMCC-AUTO")) {
            num = Utils.getConfigUserName(this, mWifiManager, "CMCC-AUTO", "EAP");
        } else if ("CMCC-WEB".equals(getConnectedSSID()) && con.isConnected(this, "CMCC-WEB")&&!mCMCCManager.getCmccState().isRoaming()&&!RoamingTools.isRoamingSsid(mCMCCManager.getmCMCCApplication(),"CMCC-WEB")) {
            if (mCMCCManager.getMperferce().encrypted_phone_num_cmccweb == null) {
                num = getString(R.string.unknown);
            } else {
                num = mCMCCManager.getMperferce().encrypted_phone_num_cmccweb;
            }
        }
        return num;
    }

    public String getConnectedSSID() {
        // The SSID is cached on first use and reused for the life of the activity. A later change
        // of network is not picked up once connectedSsid is non-empty.
        if (TextUtils.isEmpty(connectedSsid)) {
            connectedSsid = WLANUtils.getConnectedAP(this);
        }
        return connectedSsid;
    }

    public void queryMyTabHeaderInfo() {
        // Resets the three header fields to dashes first, so values from a previous account never
        // stay on screen while the new queries run.
        initHeader();
        String ssid = WLANUtils.getConnectedAP(this);
        Account account = AccountHelper.getInstance(MoreActivity.this).getAccountBySsid(ssid);
        // The field is only overwritten when an account exists, but the signed-out result below
        // stops the queries that would read a stale value.
        if(account != null){
            accountNum = account.getName();
        }
        boolean hasAccount = showAccountInfo(account != null ? account.getName() : null);
        if(hasAccount){
            queryFreeWifi();
            queryFeeAndFlow();
        }
    }
    public void actionForLogin() {

        checkIsNormalNetWork();
        // A user who is already signed in gets no feedback here.
        if (!isUserAuthed()) {
            auth(null);
        }
    }
    /**
     * Created in a field initializer, so the handler is bound to the looper of the thread that
     * constructs the activity, normally the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_QUERY_FREE_WIFI_SUCCESS:
                    // Example: a module with total 120 and unit "min" renders as "120min".
                    if (msg.obj != null && msg.obj instanceof ScoreInfoModule) {
                        ScoreInfoModule scoreModule = (ScoreInfoModule) msg.obj;
                        freeWifi.setText(scoreModule.getTotalTimeLong() + ""
                                + scoreModule.getTimeLongUnit());
                    } else {
                        freeWifi.setText("——");
                    }
                    break;
                // The three input cases read the current package response's result code as an
                // integer to pick the tip, so they need a stored response with a numeric code.
                // isFinishing() guards against showing a dialog on a closing activity.
                case MSG_INPUT_VERIFY_CODE:
                    if (!isFinishing()) {
                        currentPkg.setText(getString(R.string.get_package_failed3));
                        showSetVerifyCodeDialog(VERIFY_MODE, ErrorMessagesModule.getGetPackageMessage(Integer.parseInt(mCMCCManager
                                .getCmccState().getWlanPackageResp().getResultCode())));

                    }
                    break;
                case MSG_INPUT_VERIFY_CODE_AND_PASSWORD:
                    if (!isFinishing()) {
                        currentPkg.setText(getString(R.string.get_package_failed3));
                        showSetVerifyCodeDialog(VERIFY_AND_PASSWORD_MODE, ErrorMessagesModule.getGetPackageMessage(Integer.parseInt(mCMCCManager
                                .getCmccState().getWlanPackageResp().getResultCode())));

                    }
                    break;
                case MSG_INPUT_PASSWORD:
                    if (!isFinishing()) {
                        currentPkg.setText(getString(R.string.get_package_failed3));
                        showSetVerifyCodeDialog(PASSWORD_MODE, ErrorMessagesModule.getGetPackageMessage(Integer.parseInt(mCMCCManager
                                .getCmccState().getWlanPackageResp().getResultCode())));

                    }
                    break;
                // On success ("0") the password typed or stored earlier is persisted under the key
                // for the current network, and a non-empty package list is shown and cached. An
                // empty list counts as failure for display.
                case MSG_SET_PACKAGE:

                    if (!isFinishing()) {
                        GetWLANPackageRespDataModule packageModule = mCMCCManager.getCmccState().getWlanPackageResp();
                        if (packageModule != null && "0".equals(packageModule.getResultCode())) {
                            String ssid = WLANUtils.getConnectedAP(MoreActivity.this);
                            if (MoreActivity.this.password != null && WLANUtils.isConnectToCMCCPEAP(MoreActivity.this)) {
                                Utils.writeLog("JordanTag: CMCC PEAP 写入配置文件的username = " + userName);
                                CMCCKeyValueList update_map = new CMCCKeyValueList();
                                CMCCEntity pair = new CMCCEntity();
                                pair.setKey("encrypted_cmccpeap_password");
                                pair.setValue(password);
                                update_map.getUpdateList().add(pair);
                                ((CMCCApplication) getApplication()).updatePerferce(update_map);
                            } else if (MoreActivity.this.password != null && ssid != null && ssid.equals("CMCC-AUTO")) {
                                CMCCKeyValueList update_map = new CMCCKeyValueList();
                                CMCCEntity pair = new CMCCEntity();
                                pair.setKey("encrypted_cmccauto_password");
                                pair.setValue(password);
                                update_map.getUpdateList().add(pair);
                                ((CMCCApplication) getApplication()).updatePerferce(update_map);
                            } else if (MoreActivity.this.password != null && ssid != null && ssid.equals("CMCC")) {
                                CMCCKeyValueList update_map = new CMCCKeyValueList();
                                CMCCEntity pair = new CMCCEntity();
                                pair.setKey("encrypted_password_cmcc");
                                pair.setValue(password);
                                update_map.getUpdateList().add(pair);
                                ((CMCCApplication) getApplication()).updatePerferce(update_map);
                            }
                            ArrayList<PackageInfoModule> packageList = packageModule.getUsingPackageList();
                            if (packageList != null && packageList.size() > 0) {
                                updateGridView(packageModule);
                                updateCachePackage(packageModule);
                            } else {
                                currentPkg.setText(getString(R.string.get_package_failed3));
                                ToastUtil.showLong(MoreActivity.this, getString(R.string.get_package_failed3));
                            }
                        } else {
                            // The failure text and toast appear only when the package state is 2,
                            // but an error log is built and uploaded on every failure.
                            if (mCMCCManager.getCmccState().getPackageState() == 2) {
                                currentPkg.setText(getString(R.string.get_package_failed3));
                                ToastUtil.showLong(MoreActivity.this, getString(R.string.get_package_failed3));
                            }
                            ErrorLogModule errorlog = new ErrorLogModule();
                            // Uses the response's own code when it is non-blank, otherwise "-1"
                            // with the generic failure summary.
                            if (packageModule != null && packageModule.getResultCode() != null && packageModule.getResultCode().trim().length() > 0) {
                                errorlog.setErrorCode(packageModule.getResultCode());
                                errorlog.setSummary(getString(ErrorMessagesModule.getGetPackageMessage(Integer
                                        .parseInt(mCMCCManager.getCmccState().getWlanPackageResp().getResultCode()))));
                            } else {
                                errorlog.setErrorCode("-1");
                                errorlog.setSummary(getString(R.string.get_package_failed3));
                            }
                            String url = mCMCCManager.getMperferce().wlanservice_url;
                            // A missing or empty service URL falls back to a fixed default, so the
                            // log always carries a request URL.
                            if (url == null || url.length() == 0) {
                                url = "http://203.0.113.10:8002/wlan/WlanService";

                            }
                            errorlog.setRequestUrl(url);
                            errorlog.setActionType("WlanGetAllPackageReq");
                            errorlog.setLogTime(Utils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
                            ErrorLogModule.uploadErrorLog(MoreActivity.this, mCMCCManager, errorlog);
                        }

                    }
                    break;
                case MSG_FAILURE_END:
                    if (!isFinishing()) {
                        currentPkg.setText(getString(R.string.get_package_failed3));
                        ToastUtil.showLong(MoreActivity.this, getString(R.string.get_package_failed3));
                    }
                    break;
                // The fee and flow query uses my_phone_number from preferences, not accountNum; an
                // empty number shows dashes.
                case QUERY_MY_PHONENUM_CALLBACK:
                    String accountNum = mCMCCManager.getMperferce().my_phone_number;
                    if (!TextUtils.isEmpty(accountNum)) {
                        mCMCCManager.lingXiQuery(MoreActivity.this, MoreActivity.this, accountNum);
                    } else {
                        phoneFee.setText("——");
                        phoneFlow.setText("——");
                    }
                    break;
                // Score success: the message object must be a ScoreInfoXmlHandler. The score is
                // saved under share_prefer_user_score_num and shown with the coin suffix.
                case 2:
                    ScoreInfoXmlHandler result = (ScoreInfoXmlHandler) msg.obj;
                    scoreModule = result.getScoreInfo();
                    SharedPreferencesUtils.setValue(MoreActivity.this, "share_prefer_user_score_num", scoreModule.getScore());
                    ((TextView)findViewById(R.id.more_coin_count)).setText(scoreModule.getScore() + "米币");
                    break;
                // Score fallback: shows the last saved score, or empty text while the saved value
                // is still the -1 default (no score ever stored).
                case 3:
                    if(SharedPreferencesUtils.getValue(MoreActivity.this,"share_prefer_user_score_num",-1)==-1){
                        ((TextView)findViewById(R.id.more_coin_count)).setText("");
                    }else {
                        ((TextView)findViewById(R.id.more_coin_count)).setText(SharedPreferencesUtils.getValue(MoreActivity.this,"share_prefer_user_score_num",0) + "米币");
                    }
                    break;
            }
        };
    };

}
