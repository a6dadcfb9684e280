/*
 * Runs a screen where a user spends score points on free-time packages and then logs the device
 * onto an open CMCC or CMCC-WEB Wi-Fi network with an account applied for remotely. The lifecycle
 * callbacks load the stored phone number, choose which state fragments fill the two containers,
 * and load the package list into a ListView adapter, either from built-in defaults or from a
 * remote query. The login path runs attachWifiToLogin (enable Wi-Fi, scan, connect), then portal
 * pre-authentication through PortalAuthenticator, then account application, then loginOfferWall.
 * Background threads report back only by posting to two handlers: mainHandler for UI, package and
 * account results, and resultHandler for connection and login outcomes. The fields
 * loginInProgress, connectPending, scanStartTime and targetSSID tie those steps to the
 * connectivity broadcast receiver, and static fields share score info, used seconds and a logout
 * guard across instances.
 */
package com.chinamobile.cmccwifi.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.chinaMobile.MobileAgent;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.callback.LoadListener;
import com.chinamobile.cmccwifi.callback.RetryListener;
import com.chinamobile.cmccwifi.activity.BaseActivity;
import com.chinamobile.cmccwifi.activity.HotAroundListActivity;
import com.chinamobile.cmccwifi.business.LogoutThread;
import com.chinamobile.cmccwifi.business.NotificationHelper;
import com.chinamobile.cmccwifi.business.PortalAuthenticator;
import com.chinamobile.cmccwifi.datamodule.Account;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.datamodule.CMCCKeyValueList;
import com.chinamobile.cmccwifi.datamodule.ErrorLogModule;
import com.chinamobile.cmccwifi.datamodule.ErrorMessagesModule;
import com.chinamobile.cmccwifi.datamodule.EventInfoModule;
import com.chinamobile.cmccwifi.datamodule.PortalResponseObj;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderModule;
import com.chinamobile.cmccwifi.datamodule.ScoreInfoModule;
import com.chinamobile.cmccwifi.datamodule.ScorePackageListModule;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.network.LoginRequest;
import com.chinamobile.cmccwifi.fragment.OfferWallStateLoginFragment;
import com.chinamobile.cmccwifi.fragment.OfferWallStateLoginSuccessFragment;
import com.chinamobile.cmccwifi.fragment.OfferWallStateQueryScoreFragment;
import com.chinamobile.cmccwifi.fragment.OfferWallStateSmsVerifyFragment;
import com.chinamobile.cmccwifi.fragment.SmsDialogFragment;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.datacollection.EventUploader;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.WindowUtils;
import com.chinamobile.cmccwifi.utils.SharedPrefs;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.ImageLoaderManager;
import com.chinamobile.cmccwifi.utils.WifiUtils;
import com.chinamobile.cmccwifi.utils.CommonHelper;
import com.chinamobile.cmccwifi.utils.PortalUtil;
import com.chinamobile.cmccwifi.utils.JsonUtil;
import com.chinamobile.cmccwifi.utils.AccountProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements three callbacks: onRefresh for the swipe layout's pull gesture, onQueryFinished so
 * the query-score fragment can stop the spinner, and canScrollUp so MySwipeRefreshLayout only
 * starts a refresh when the package list is at its top.
 */
public class OfferWallActivityNew extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, OfferWallStateQueryScoreFragment.QueryFinishedListener, IOfferWallFragment, MySwipeRefreshLayout.OnChildScrollUpListener {
    private String logTag = "OfferWallActivityNew";
    private CMCCManager cmccManager;
    private ListView packageListView;
    private TextView emptyTextView;
    private LinearLayout backButtonLayout;
    private CMCCApplication cmccApplication;
    private Context context;
    private LinearLayout messageTipLayout;
    private TextView messageTextView;
    private ImageView closeButton;
    public ScorePackageAdapter packageAdapter;
    /**
     * Score balance stored by setGoldNum. getView enables an exchange button only when this is at
     * least the package's exchange score, and the value is passed to the exchange screen. It
     * starts at 0, so every button stays disabled until a balance arrives.
     */
    private int goldNum = 0;
    public Dialog promptDialog;
    Dialog activeDialog = null;
    /**
     * Set true by the account-application retry in mainHandler code 5 and false at the start of
     * attachWifiToLogin; while true, handleBroadcast does not start another pre-login and account
     * application on a connectivity change.
     */
    private boolean connectPending = false;
    /**
     * Static, so it outlives the instance. Set on login success to the product of the score info's
     * total time and total seconds; logout compares it against the heartbeat interval in seconds
     * to decide whether to send an offline notification.
     */
    public static int freeUsedSeconds;
    /**
     * Phone number used for the offer wall, filled by loadOfferWallNum. The empty string means no
     * number is known and sends refreshOfferWallState into the SMS verification state; it is also
     * appended to every uploaded event message.
     */
    public String offerWallNum = "";
    /**
     * switchFragment commits a transaction only while this is true. It is cleared in onPause and
     * set again in onStart and onResume.
     */
    private boolean isResumed = true;
    /**
     * Counts failed account applications handled by mainHandler code 5; once it reaches 3 the flow
     * gives up through code 9, which resets it to 0.
     */
    private int retryCount = 0;
    /**
     * Read from the launching intent's ActivityType extra. Any value other than 1 means the
     * activity is hosted in a WLANActivityGroup parent, so Back, the title back button and some
     * dialog actions switch the group's page instead of finishing.
     */
    private int activityType = 0;
    /**
     * Set in onStop and cleared in onResume; resultHandler code 4 skips its prompt dialog while
     * the activity is stopped.
     */
    private boolean isStopped = false;
    /**
     * Check dialog built lazily by showCheckDialog and then reused; the handlers dismiss it when a
     * step ends. It is a separate object from tipDialog, and dismissLoadingDialog only touches
     * this one.
     */
    private Dialog loadingDialog;
    /**
     * Static and shared by every instance through getScoreInfo and setScoreInfo. resultHandler
     * code 6 reads it to compute freeUsedSeconds, so it has to be set before a login succeeds.
     */
    private static ScoreInfoModule scoreInfo;
    /**
     * Static guard so only one logout runs at a time: logout returns at once while it is true, and
     * each logout path clears it when it ends. onStart also clears it.
     */
    private static boolean offlineNotifying;
    private TelephonyManager telephonyManager;
    /**
     * Sampled once in initData and handed to every SMS dialog created by showSmsDialog.
     */
    private boolean simReady;
    private MySwipeRefreshLayout swipeRefreshLayout;
    /**
     * Kept so refreshOfferWallState can tell a fresh create (null) from a restore, where the
     * framework has already re-added the fragments.
     */
    private Bundle savedInstanceState;
    /**
     * Makes the initial fragment pair be added at most once per instance, even though
     * refreshOfferWallState runs on every onResume.
     */
    private boolean initialFragmentsAdded = false;
    /**
     * Both are filled by resultHandler code 7 on a login failure; the feedback thread started
     * there reads loginResponse later on its own thread.
     */
    String loginErrorMessage = "";
    PortalResponseObj loginResponse = null;

    /**
     * Handles a successful account application: msg.obj carries the reply text, which
     * PortalUtil.parseAccountInfo turns into login fields. When it yields any entries, the raw
     * text is stored as the apply_account preference and loginOfferWall starts with the first two
     * entries; otherwise loginInProgress is cleared so a new attempt can start, and a failure
     * toast is shown. Called from mainHandler code 4 and resultHandler code 21.
     */
    private void handleAccountApplyResult(Message msg) {
        // The success event is uploaded before parsing, so it is recorded even when the reply then
        // yields no account.
        uploadEvent(offerWallNum, "IWapplyAccountSuccess", "true");
        dismissLoadingDialog();
        String text_message = (String) msg.obj;
        String[] info = PortalUtil.parseAccountInfo(this, cmccManager, text_message);
        if (info != null && info.length > 0) {
            CMCCKeyValueList keyValues = new CMCCKeyValueList();
            keyValues.getUpdateList().add(new CMCCEntity("apply_account", text_message));
            ((CMCCApplication) getApplication()).updatePerferce(keyValues);
            loginOfferWall(info[0], info[1], ConstantDefine.LOGIN_MODE_OFFER_WALL, null);
        } else {
            loginInProgress = false;
            ToastUtil.showShortTip(this, getString(R.string.tip__score_account_failure));
        }
    }

    /**
     * Only acts on loadingDialog; tipDialog is dismissed separately by the handlers.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Builds an event with the fixed event id -1 and the message str, a semicolon, then the
     * number, e.g. str "false" gives "false;" followed by the number, and hands it to
     * EventInfoModule.uploadEventInfo. The parameter shadows the field of the same name, so
     * callers pass the field explicitly.
     */
    public void uploadEvent(String offerWallNum, String infId, String str) {
        EventInfoModule eventInfoModule = new EventInfoModule();
        eventInfoModule.setEventId("-1");
        eventInfoModule.setInfId(infId);
        eventInfoModule.setEventMessage(str + ";" + offerWallNum);
        EventInfoModule.uploadEventInfo(this, null, null, eventInfoModule);
    }

    /**
     * Order matters: the no-title feature must be requested before setContentView, views must be
     * bound by assignViews before initData registers anything, and the saved state is kept for
     * refreshOfferWallState, which runs later from onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowUtils.applyWindowStyle(this);
        setContentView(R.layout.offer_wall_new);
        assignViews();
        initData();
    }

    @Override
    protected void onResume() {
        // Runs after onStart on each return to the foreground. isResumed is set before
        // refreshOfferWallState so the fragment transactions made there are committed.
        super.onResume();
        isStopped = false;
        // set title
        setTopBarTitle();
        isResumed = true;
        refreshOfferWallState();
    }

    /**
     * Reads the title view from the shared top bar; the view must exist in the layout set in
     * onCreate.
     */
    private void setTopBarTitle() {
        TextView titleTextView = (TextView) findViewById(R.id.text_topbar);
        titleTextView.setText(getString(R.string.title_score));
    }

    @Override
    protected void assignViews() {
        super.assignViews();
        packageListView = (ListView) findViewById(R.id.lv_can_exchange_cards);
        emptyTextView = (TextView) findViewById(R.id.tv_query_package_resend);
        backButtonLayout = (LinearLayout) findViewById(R.id.title_back);
        messageTipLayout = (LinearLayout) findViewById(R.id.ll_message_tip);
        messageTextView = (TextView) findViewById(R.id.tv_message);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        swipeRefreshLayout = (MySwipeRefreshLayout) findViewById(R.id.swipelayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.color_329af3);
        // The activity itself is the listener, so a pull calls onRefresh, which asks the query
        // fragment to reload the score.
        swipeRefreshLayout.setOnRefreshListener(this);

        setupRetryLink();

        backButtonLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same choice as onKeyDown: inside the activity group it switches the group to its
                // "ap" page, otherwise the activity finishes.
                if (activityType != 1) {
                    ((WLANActivityGroup) getParent()).switchActivity("ap", false, null);
                } else {
                    finish();
                }
            }
        });

        // The banner is shown only when the preference flag is set; its text is rendered as HTML,
        // and with the flag set but empty text the layout's own text stays.
        boolean isMessageTipVisible = SharedPrefs.getBoolean(this, "share_prefer_cmcc_web_free_message_tip_is_visible", false);
        if (isMessageTipVisible) {
            messageTipLayout.setVisibility(View.VISIBLE);
            String message = SharedPrefs.getString(this, "share_prefer_cmcc_web_free_message_tip", "");
            if (!TextUtils.isEmpty(message)) {
                messageTextView.setText(Html.fromHtml(message));
            }
        } else {
            messageTipLayout.setVisibility(View.GONE);
        }
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the banner for this view only; the preference flag is unchanged, so the
                // banner comes back on the next create.
                messageTipLayout.setVisibility(View.GONE);

            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        context = this;

        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        simReady = CmccWifiUtils.isSimReady(telephonyManager);
        cmccApplication = (CMCCApplication) getApplication();
        cmccManager = cmccApplication.getCMCCManager();
        activityType = getIntent().getExtras().getInt("ActivityType");

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction("offer_wall_stop_count_time");
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleBroadcast(intent);
            }
        };
        registerReceiver(connectivityReceiver, filter);
    }

    /**
     * Chooses the fragment layout from whether a phone number is known. With none, pull-to-refresh
     * is disabled, the top container shows the SMS verification fragment (status 0), the content
     * container is hidden, a verification-failure event is recorded and, when some network is
     * available, the SMS dialog is offered. With a number, the content is shown and refresh is
     * enabled.
     */
    private void refreshOfferWallState() {
        loadOfferWallNum();
        if ("".equals(offerWallNum)) {
            LogUtil2.logError(logTag, "offerWallNum==null");
            swipeRefreshLayout.setEnabled(false);
            switchFragment(R.id.fragment_offerwall, 0);
            CommonHelper.getInstance().recordEvent(this, "login_verify_failure", "", null);
            findViewById(R.id.offerwall_fragment_content).setVisibility(View.GONE);
            // The SMS dialog is only offered online, since verification needs the network; offline
            // the screen just stays in the verification state.
            if (isNetworkAvailable()) {
                LogUtil2.logError(logTag, "checkLoginSetLayout");
                showSmsDialog();
            }
        } else {
            findViewById(R.id.offerwall_fragment_content).setVisibility(View.VISIBLE);
            swipeRefreshLayout.setEnabled(true);
            // The initial fragments are added only once, on a fresh create. After a restore, the
            // framework has already recreated them.
            if (savedInstanceState == null && !initialFragmentsAdded) {
                // Set before switching so a later onResume does not add the pair again; status 1
                // puts the query-score fragment on top and status 2 the login fragment into the
                // content container.
                initialFragmentsAdded = true;
                switchFragment(R.id.fragment_offerwall, 1);
                switchFragment(R.id.offerwall_fragment_content, 2);
            }

        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        offlineNotifying = false;
        isResumed = true;
        loadExchangePackages();

        String ssid = WifiUtils.getConnectedSsid(this);
        // The success fragment (status 3) is chosen only when all hold: the SSID is CMCC or
        // CMCC-WEB, the connection state marks either as connected, the last pre-login result is 0
        // and the saved login type is the offer-wall type. isResumed was just set, so
        // switchFragment commits even though onResume has not run yet.
        if (ssid != null && ("CMCC".equals(ssid) || "CMCC-WEB".equals(ssid))) {
            boolean isConnect = cmccManager.getCmccState().getmConnState()
                    .isConnected(this, "CMCC") || cmccManager.getCmccState().getmConnState().isConnected(this, "CMCC-WEB");
            if (isConnect && cmccManager.getCmccState().getPerLoginResult() == 0
                    && ConstantDefine.LOGIN_TYPE_OFFER_WALL == cmccManager.getMperferce()
                    .last_open_cmcc_login_type) {
                //已登录状态
                switchFragment(R.id.offerwall_fragment_content, 3);
            }
        }
        String offer_wall_num = cmccManager.getMperferce().offer_wall_num;
        // The no-network toast appears only when there is neither a usable connection nor a stored
        // phone number.
        if (isNetworkAvailable() == false && TextUtils.isEmpty(offer_wall_num)) {
            ToastUtil.showShortTip(context, context.getString(R.string.score_no_internet));
        }
        checkAlreadyLoggedIn();
    }

    /**
     * Restores the cached package list from the last_offerwall_list_data JSON and shows it. A
     * missing cache, or a null or empty parse result, leaves the list and adapter as they were.
     */
    private void loadLastPackageList() {
        String data = cmccManager.getMperferce().last_offerwall_list_data;
        if (data == null || "".equals(data)) {
            return;
        }
        List<ScorePackageListModule> scorePackListModuls = JsonUtil.jsonStrToScorePkgList(data);
        if (scorePackListModuls != null && scorePackListModuls.size() > 0) {
            packageListView.setVisibility(View.VISIBLE);
            packageAdapter = new ScorePackageAdapter(scorePackListModuls);
            packageListView.setAdapter(packageAdapter);
        }
    }

    /**
     * Checks in the background that a stored offer-wall session is still online; with no stored
     * phone number it does nothing.
     */
    private void checkAlreadyLoggedIn() {
        if (TextUtils.isEmpty(cmccManager.getMperferce().offer_wall_num)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Read on this thread before authenticating, so a disconnect is recorded against
                // the network connected at that moment.
                String ssid = WifiUtils.getConnectedSsid(context);
                PortalAuthenticator portalAuthenticator = PortalAuthenticator.getInstance(cmccManager.getFrontGroudWlanStateChangeTool());
                int result = portalAuthenticator.authenticate(new LoginRequest(), cmccManager.getMperferce().judgeRoaming);
                // A non-zero authenticate result is taken as offline: the login type preference is
                // reset, the SSID is marked disconnected, the scan flag is refreshed, and
                // mainHandler code 22 with status 2 puts the login fragment back on the UI thread.
                if (result != 0) {
                    // 未登录状态
                    CmccWifiUtils.savePreferenceInt(OfferWallActivityNew.this, "last_open_cmcc_login_type", ConstantDefine.LOGIN_TYPE_NONE);
                    cmccManager.getCmccState().getmConnState().setConnStatus(OfferWallActivityNew.this, false, ssid);
                    cmccManager.getFrontGroudWlanStateChangeTool().handleScanFlag(cmccManager.getMperferce().pref_hot_remind_mode);
                    mainHandler.sendMessage(mainHandler.obtainMessage(22, Integer.valueOf(2)));
                }
            }
        }).start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // From here until the next onStart or onResume, switchFragment builds fragments but does
        // not commit them.
        isResumed = false;
    }

    /**
     * Only acts when the query slot holds a query-score fragment; that slot also holds the SMS
     * verification fragment (status 0), and then a refresh request does nothing here.
     */
    private void refreshQueryFragment() {
        if (queryFragment != null && queryFragment instanceof OfferWallStateQueryScoreFragment) {
            OfferWallStateQueryScoreFragment f = (OfferWallStateQueryScoreFragment) queryFragment;
            // The listener is set on every refresh so onQueryFinished reaches this instance and
            // stops the spinner.
            f.setListener(this);
            f.queryScore();
        }
    }

    /**
     * Asks the login fragment to reload its score when the login slot holds one; when it holds the
     * login-success fragment nothing happens.
     */
    public void refreshLoginFragment() {
        if (loginFragment != null && loginFragment instanceof OfferWallStateLoginFragment) {
            OfferWallStateLoginFragment f = (OfferWallStateLoginFragment) loginFragment;
            f.refreshScore();
        }
    }

    /**
     * Fills offerWallNum from the offer_wall_num preference. When that is empty it falls back to
     * the name of the AccountProvider account of type 5 and writes it back to the preference, so
     * later calls take the first branch. With neither source, offerWallNum stays empty.
     */
    private void loadOfferWallNum() {

        offerWallNum = cmccManager.getMperferce().offer_wall_num;
        if (TextUtils.isEmpty(offerWallNum) == false) {
            return;
        }
        AccountProvider accountProvider = AccountProvider.getInstance(this);
        Account account = accountProvider.getAccountOfType(5);
        if (account == null) {
            return;
        }
        offerWallNum = account.getName();
        //将手机号码保存到本地
        CMCCKeyValueList keyValueList = new CMCCKeyValueList();
        CMCCEntity entity = new CMCCEntity();
        entity.setKey("offer_wall_num");
        entity.setValue(offerWallNum);
        keyValueList.getUpdateList().add(entity);
        ((CMCCApplication) getApplication()).updatePerferce(keyValueList);
    }

    /**
     * Writes a built-in list of three packages, with exchange scores 10, 50 and 100, as JSON into
     * last_offerwall_list_data. It does not touch the list view; loadLastPackageList fills the
     * list from that preference afterwards.
     */
    private void loadDefaultPackages() {
        List<ScorePackageListModule> tempList = new ArrayList<ScorePackageListModule>();
        ScorePackageListModule thirtyMinutesModule = new ScorePackageListModule("10003", 50, 30, "分钟", "2014-11-26 00:00:00", "30分钟免费上网", "", "30分钟免费上网", "花50米兑换", "包30分钟上网时长，成功登录后开始计时，30分钟后失效", R.drawable.thirty_minus_time_card);
        ScorePackageListModule oneHourModule = new ScorePackageListModule("10002", 100, 1, "小时", "2014-11-26 00:00:00", "1小时免费上网", "", "1小时免费上网", "花100米兑换", "包1小时上网时长，成功登录后开始计时，1小时后失效", R.drawable.one_hour_time_card);
        tempList.add(new ScorePackageListModule("10004", 10, 1, "小时", "2014-11-26 00:00:00", "6分钟免费上网", "", "6分钟免费上网", "花10米兑换", "包6分钟上网时长，成功登录后开始计时，6分钟后失效", R.drawable.six_minus_time_card));
        tempList.add(thirtyMinutesModule);
        tempList.add(oneHourModule);
        String data = JsonUtil.scorePkgListToJsonStr(tempList);
        CmccWifiUtils.savePreferenceString(this, "last_offerwall_list_data", data);
    }

    private void loadExchangePackages() {
        // With the server flag false, the built-in defaults are stored. Otherwise a background
        // thread asks cmccManager for the list with mainHandler as the target, and mainHandler
        // handles codes 6 and 7 as package-list success and failure. Either way the cached list is
        // shown at once, before any reply.
        if (SharedPrefs.getBoolean(this, "share_prefer_cmcc_web_free_exchange_list_is_from_server", false) == false) {
            loadDefaultPackages();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    cmccManager.queryScorePackageList("score.example",
                            mainHandler);
                }
            }).start();
        }
        loadLastPackageList();
    }

    /**
     * Shows the SMS verification dialog on this activity's fragment manager. A failure sends
     * mainHandler code -1, which only closes tipDialog. A success enables refresh, reloads the
     * phone number, shows the content container and sends code 1, which swaps in the login and
     * query-score fragments.
     */
    public void showSmsDialog() {
        SmsDialogFragment dialogsm = SmsDialogFragment.newInstance(simReady);
        dialogsm.setUseParentActivity(false);
        dialogsm.show(getSupportFragmentManager(), "sms");
        dialogsm.setResultCallback(new SmsDialogFragment.ResultCallback() {
            @Override
            public void failure(String apply_account, String offerNum, boolean submitState) {
                mainHandler.sendEmptyMessage(-1);
            }

            @Override
            public void success(String apply_account, boolean submitState, SmsDialogFragment smsDialogFragment) {
                swipeRefreshLayout.setEnabled(true);
                loadOfferWallNum();
                findViewById(R.id.offerwall_fragment_content).setVisibility(View.VISIBLE);
                mainHandler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * Treats the device as online unless all three hold: the connection state reports not
     * connected, the last pre-login result is non-zero, and no valid Wi-Fi SSID is connected. Only
     * then does the answer depend on whether mobile data is active. For example, any valid
     * connected SSID gives true even before a portal login.
     */
    private boolean isNetworkAvailable() {
        String ssid = WifiUtils.getConnectedSsid(this);
        boolean connected = ssid != null && !WifiUtils.isInvalidSsid(ssid);
        if (cmccManager.getCmccState().getmConnState().isConnected() == false
                && cmccManager.getCmccState().getPerLoginResult() != 0
                && connected == false) {
            //获取移动数据连接状态
            return WifiUtils.isMobileDataActive(this);
        } else {
            return true;
        }
    }

    /**
     * True only when connected to CMCC or CMCC-WEB and the scan result for the connection reports
     * the security type Open; a missing scan result gives false.
     */
    private boolean isOnOpenCmccNetwork() {
        String ssid = WifiUtils.getConnectedSsid(this);
        ScanResult result = WifiUtils.getConnectionScanResult(this);
        boolean onOpenCmcc = "CMCC".equals(ssid) && result != null && "Open".equals(WifiUtils.getSecurityTypeFromCapabilities(result.capabilities));
        boolean onOpenCmccWeb = "CMCC-WEB".equals(ssid) && result != null && "Open".equals(WifiUtils.getSecurityTypeFromCapabilities(result.capabilities));
        return onOpenCmcc || onOpenCmccWeb;
    }

    /**
     * Searches scanList for open CMCC-WEB and open CMCC and sets targetSSID, which resultHandler
     * code 1 connects to. CMCC-WEB is preferred when both are present. When neither is found
     * targetSSID still becomes CMCC-WEB, but the false return sends callers to the no-network
     * dialog instead.
     */
    private boolean findCmccNetwork(List<ScanResult> scanList) {
        boolean findCmccOpen = WifiUtils.containsSsidWithSecurity(scanList, "CMCC", "Open");
        boolean foundCmcc = WifiUtils.containsSsidWithSecurity(scanList, "CMCC-WEB", "Open");
        if (foundCmcc) {//如果搜到CMCC-WEB，优先使用。
            targetSSID = "CMCC-WEB";
        } else if (findCmccOpen) {
            targetSSID = "CMCC";
        } else {
            targetSSID = "CMCC-WEB";
        }
        return findCmccOpen || foundCmcc;
    }

    /**
     * Asks the connection state about each SSID and records the online one in connectedSSid for
     * handleAlreadyOnline; when both report online, CMCC-WEB wins because it is assigned last.
     */
    private boolean isAlreadyOnline() {
        boolean alreadyOnlineCmccOpen = cmccManager.getCmccState().getmConnState().isConnected(context, "CMCC");
        boolean alreadyOnlineCmccWeb = cmccManager.getCmccState().getmConnState().isConnected(context, "CMCC-WEB");
        if (alreadyOnlineCmccOpen) {
            connectedSSid = "CMCC";
        }
        if (alreadyOnlineCmccWeb) {
            connectedSSid = "CMCC-WEB";
        }
        return alreadyOnlineCmccOpen || alreadyOnlineCmccWeb;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed in both cases, so it never pops the fragment back stack that
        // switchFragment fills; other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (activityType != 1) {
                ((WLANActivityGroup) getParent()).switchActivity("ap", false, null);
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Read by resultHandler code 4 to skip its prompt while the screen is not visible.
        isStopped = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both unregister calls share one try block whose exceptions are ignored.
        // scanResultReceiver is non-null only while a scan started by attachWifiToLogin has not
        // yet delivered results.
        try {
            unregisterReceiver(connectivityReceiver);
            if (scanResultReceiver != null) {
                unregisterReceiver(scanResultReceiver);
            }
        } catch (Exception e) {
        }
        // activeDialog is only dismissed here if it is showing.
        if (activeDialog != null && activeDialog.isShowing()) {
            activeDialog.dismiss();
        }
    }

    /**
     * Sends a clickUsingBtn analytics event through cmccManager with the status text and an empty
     * time_long.
     */
    private void reportStatus(String str) {
        HashMap<String, String> logMap = new HashMap<String, String>();
        logMap.put("STATUS", str);
        logMap.put("time_long", "");
        cmccManager.mobclickAgentOnEvent(this,
                "clickUsingBtn", logMap);
    }

    /**
     * Makes the part of the package-failure text from index 11 to the end clickable and colored;
     * tapping opens a tipDialog and reloads the packages. The resource text must be at least 11
     * characters long or setSpan throws. For a 20-character text the span covers indices 11 to 19,
     * because the end is exclusive.
     */
    private void setupRetryLink() {
        String retryText = getString(R.string.score_textview_package_failure);
        SpannableString spannableString = new SpannableString(retryText);
        // the clickable part starts after the first 11 characters
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The tipDialog opened here is closed by mainHandler code 6 or 7 or by its own
                // cancel button.
                showLoadingDialog("正在加载");
                loadExchangePackages();
            }
        }, 11, retryText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getTextColorLight()), 11,
                retryText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        emptyTextView.setText(spannableString);
        // LinkMovementMethod is what makes the ClickableSpan receive taps; without it the text
        // would only be colored.
        emptyTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Adapter over a fixed list of packages. Rows read goldNum and the exchange-available
     * preference at bind time, so rebinding the adapter through refreshPackageList is how button
     * states follow a new balance.
     */
    class ScorePackageAdapter extends BaseAdapter {


        private List<ScorePackageListModule> packages;

        public ScorePackageAdapter(List<ScorePackageListModule> packages) {
            this.packages = packages;
        }

        @Override
        public int getCount() {
            return packages.size();
        }

        @Override
        public Object getItem(int position) {
            return packages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {

            return super.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return super.getViewTypeCount();
        }

        /**
         * Uses a view holder stored in the row tag so recycled rows skip the findViewById calls.
         * The button state and click listener are set on every bind, but the summary, the score
         * text and the icon are only set when the package has data for them, so a recycled row
         * keeps the previous row's values in those cases.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ScorePackageListModule packageItem = packages.get(position);
            ExchangeCardHolder holder;
            if (convertView == null) {
                holder = new ExchangeCardHolder();
                convertView = LayoutInflater.from(OfferWallActivityNew.this).inflate(R.layout.score_exchange_cards_listview_item, null);
                holder.summaryView = (TextView) convertView.findViewById(R.id.tv_card_summary);
                holder.goldView = (TextView) convertView.findViewById(R.id.tv_exchange_gold);
                holder.iconView = (ImageView) convertView.findViewById(R.id.iv_card_icon);
                holder.exchangeButton = (Button) convertView.findViewById(R.id.btn_progress);
                convertView.setTag(holder);
            } else {
                holder = (ExchangeCardHolder) convertView.getTag();
            }

            if (packageItem != null
                    && (!TextUtils.isEmpty(packageItem.getPackageDesc()))) {
                holder.summaryView.setText(Html.fromHtml(packageItem.getPackageDesc()));
            }
            //兑换说明
            String commen = null;
            if (packageItem != null) {
                commen = packageItem.getCommen();
            }

            // Highlights the first occurrence of the exchange score inside the explanation text.
            // Example: score 50 and a text whose first "50" starts at index 3 gives a colored span
            // from 3 to 5. On API levels up to HONEYCOMB, or when the number does not occur, the
            // plain text is shown.
            if (commen != null && !"".equals(commen)) {
                String scoreNum = String.valueOf(packageItem.getExchangeScore());
                int i = commen.indexOf(scoreNum);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && i != -1) {
                    SpannableString spannableString = new SpannableString(packageItem.getCommen());
                    spannableString.setSpan(new ForegroundColorSpan(getTextColorLight()), i, i + scoreNum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.goldView.setText(spannableString);
                } else {
                    holder.goldView.setText("" + commen);
                }
            }

            // The preference defaults to false, which keeps every button disabled regardless of
            // the balance.
            boolean isServiceOpen = SharedPrefs.getBoolean(OfferWallActivityNew.this, "share_prefer_cmcc_web_free_exchange_is_available", false);
            assert packageItem != null;
            // Enabled only when the balance covers the package and exchange is available, e.g.
            // balance 60 enables the 10 and 50 packages but not the 100 one.
            if (goldNum >= packageItem.getExchangeScore() && isServiceOpen) {
                holder.exchangeButton.setEnabled(true);
                holder.exchangeButton.setBackgroundResource(R.drawable.score_exchange_btn_background_selector);
                holder.exchangeButton.setTextColor(getTextColorLight());

            } else {
                holder.exchangeButton.setSelected(false);
                holder.exchangeButton.setEnabled(false);
                holder.exchangeButton.setBackgroundResource(R.drawable.score_exchange_btn_unable_background);
                holder.exchangeButton.setTextColor(Color.WHITE);
            }
            holder.exchangeButton.setText(getString(R.string.btn_exchange));
            // Conditions are checked again at click time, not bind time: with no network and not
            // on an open CMCC network a toast is shown; with no stored phone number the SMS dialog
            // opens; otherwise the exchange screen starts with the balance and the package.
            holder.exchangeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isNetworkAvailable() == false && isOnOpenCmccNetwork() == false) {
                        ToastUtil.showShortTip(context, context.getString(R.string.score_no_internet));
                    } else {
                        if ("".equals(cmccManager.getMperferce().offer_wall_num)) {
                            showSmsDialog();
                        } else {
                            //兑换按钮点击事件统计
                            HashMap<String, String> hashMap = new HashMap<String, String>();
                            // time_long is the package duration with its unit text appended
                            // directly, e.g. 30 followed by the unit.
                            hashMap.put(
                                    "time_long",
                                    packageItem.getTimeLong()
                                            + packageItem.getTimeLongUnit());
                            cmccManager.mobclickAgentOnEvent(OfferWallActivityNew.this, "clickExchangeBtn", hashMap);
                            Intent intent = new Intent(OfferWallActivityNew.this, OfferWallExchangeActivity.class);
                            intent.putExtra("goldNum", goldNum);
                            intent.putExtra("scorePackage", packageItem);
                            startActivity(intent);
                        }
                    }

                }
            });

            // holderRef is final so the image callback can reach it; if the row is recycled before
            // the image arrives, the bitmap lands in whichever package now uses that row.
            final ExchangeCardHolder holderRef = holder;
            String url = packageItem.getImage();
            // Remote images need a non-empty string that CmccWifiUtils.isUrl accepts; otherwise a
            // positive local drawable id is used.
            if (!TextUtils.isEmpty(url) && CmccWifiUtils.isUrl(url)) {
                ImageLoaderManager.getInstance(OfferWallActivityNew.this).loadImage(url, new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        // Volley's ImageLoader can call onResponse right away with an empty
                        // container while the download runs, so only a non-null bitmap is applied;
                        // errors leave the current icon.
                        if (response.getBitmap() != null) {
                            holderRef.iconView.setBackgroundDrawable(null);
                            holderRef.iconView.setImageBitmap(response.getBitmap());

                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
            } else if (packageItem.getLocalImage() > 0) {
                // The background is cleared so the placeholder background does not show around the
                // icon.
                holder.iconView.setBackgroundDrawable(null);
                holder.iconView.setImageResource(packageItem.getLocalImage());
            }
            return convertView;
        }
    }

    /**
     * Holds one row's child views; getView stores it as the row view's tag.
     */
    class ExchangeCardHolder {
        TextView summaryView;
        TextView goldView;
        Button exchangeButton;
        ImageView iconView;

    }

    /**
     * Shows the start-login button again and hides the in-progress layout when the current
     * fragment is the login fragment; mainHandler code 23 calls it after an attempt ends early.
     * The fragment must have a view, since getView() is dereferenced.
     */
    private void restoreLoginButtons() {
        if (currentFragment != null && currentFragment instanceof OfferWallStateLoginFragment) {
            currentFragment.getView().findViewById(R.id.btn_start_login).setVisibility(View.VISIBLE);
            currentFragment.getView().findViewById(R.id.ll_logining).setVisibility(View.GONE);
        }
    }

    /***
     * 绑定wifi发起上网
     */
    public void attachWifiToLogin() {
        // Starts the free-login flow on a background thread and returns at once; while
        // loginInProgress is true a second start returns here. The thread either enables Wi-Fi and
        // scans, or connects to an open CMCC network found in the last scan, or, when already on
        // one, pre-authenticates and applies for an account. Each outcome is reported by posting
        // to mainHandler or resultHandler.
        CmccWifiUtils.writeLog("免费上网：attachWifiToLogin");
        if (loginInProgress) {
            return;
        }
        // A stored keep-login setting is switched off, with a toast, before each free login.
        if (cmccManager.getMperferce().is_keep_login) {
            CmccWifiUtils.savePreferenceBoolean(this, "is_keep_login", false);
            ToastUtil.showShortTip(context, "为了更好的免费上网，客户端将关闭保持在线功能");
        }
        // Clearing connectPending lets the next connectivity broadcast start pre-login and account
        // application once the connection comes up.
        connectPending = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final WifiManager wifiManager = (WifiManager) OfferWallActivityNew.this
                        .getApplicationContext().getSystemService(
                                Context.WIFI_SERVICE);
                int isAirplaneModeOn = Settings.System.getInt(
                        getContentResolver(), Settings.System.AIRPLANE_MODE_ON,
                        0);
                // Wi-Fi off: in airplane mode, unless Wi-Fi is allowed there, the flow stops with
                // code 19 (message dialog) and code 23 (restore buttons). Otherwise Wi-Fi is
                // enabled and polled once a second, with no upper bound, until it reports on.
                if (!wifiManager.isWifiEnabled()) {
                    CmccWifiUtils.writeLog("免费上网：wifi 开关已关闭");
                    if (isAirplaneModeOn == 1
                            && !CMCCManager.is_wifiUseable_onAirplane) {
                        mainHandler.sendEmptyMessage(19);//飞行模式下无法打开wifi
                        mainHandler.sendEmptyMessage(23);
                        return;
                    }
                    loginInProgress = true;
                    WifiUtils.enableWifi(wifiManager);
                    CmccWifiUtils.writeLog("免费上网：打开wifi开关");
                    try {
                        boolean wifistate = wifiManager.isWifiEnabled();
                        while (!wifistate) {
                            CmccWifiUtils.writeLog("免费上网：wifi还未可用");
                            Thread.sleep(1000);
                            wifistate = wifiManager.isWifiEnabled();
                        }

                        // Registers the one-shot WifiScanResultReceiver before starting the scan,
                        // so the results broadcast cannot be missed; the receiver calls this
                        // method again when results arrive.
                        CmccWifiUtils.writeLog("免费上网：开始扫描时间= " + CmccWifiUtils.getCurrentTime());
                        //开始扫描
                        IntentFilter filter = new IntentFilter();
                        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
                        scanResultReceiver = new WifiScanResultReceiver();
                        registerReceiver(scanResultReceiver, filter);
                        boolean scanSuccess = wifiManager.startScan();
                        CmccWifiUtils.writeLog("免费上网：扫描结果为 " + scanSuccess);
                        // Cleared before returning so the restart from the scan receiver passes
                        // the loginInProgress guard.
                        loginInProgress = false;
                        return;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // From here the attempt counts as running until a handler code clears the flag.
                loginInProgress = true;
                String connectedSSid = WifiUtils.getConnectedSsid(OfferWallActivityNew.this);
                ScanResult connectedResult = WifiUtils.getConnectionScanResult(OfferWallActivityNew.this);
                CmccWifiUtils.writeLog("免费上网：当前已连接的热点为connectedSSid=" + connectedSSid
                        + "|connectedResult=" + connectedResult);
                // Connected path: the authenticate result is used further down, and a non-zero
                // result also resets the saved login type to 0.
                if (connectedSSid != null && connectedResult != null) {
                    PortalAuthenticator portalAuthenticator = PortalAuthenticator.getInstance(cmccManager.getFrontGroudWlanStateChangeTool());
                    int result = portalAuthenticator.authenticate(new LoginRequest(), cmccManager.getMperferce().judgeRoaming);
                    if (result != 0) {
                        // 未登录状态
                        CmccWifiUtils.savePreferenceInt(OfferWallActivityNew.this, "last_open_cmcc_login_type", 0);
                    }
                    // Read as: neither CMCC nor CMCC-WEB, or CMCC whose security is not Open;
                    // CMCC-WEB passes whatever its security type. On any other network the flow
                    // looks for an open CMCC network in the last scan results.
                    if (!"CMCC".equals(connectedSSid) && !"CMCC-WEB".equals(connectedSSid)
                            || "CMCC".equals(connectedSSid) && !"Open".equals(WifiUtils.getSecurityTypeFromCapabilities(connectedResult.capabilities))) {
                        CmccWifiUtils.writeLog("免费上网：当前连接热点为非CMCC热点");
                        if (findCmccNetwork(wifiManager.getScanResults())) {
                            CmccWifiUtils.writeLog("免费上网：扫描到CMCC-WEB或者CMCC OPEN网络");
                            // Code 1 starts connecting to targetSSID, and code 8 is queued as a
                            // 15000 ms timeout that a successful connection removes.
                            resultHandler.sendEmptyMessage(1);
                            // Marks the start of the window in which handleBroadcast accepts a
                            // connectivity change as the end of this connection attempt.
                            scanStartTime = System.currentTimeMillis();
                            resultHandler.sendEmptyMessageDelayed(8, scanTimeoutMillis);
                            return;
                        }
                        CmccWifiUtils.writeLog("免费上网：附近无CMCC网络");
                        // Code 12 shows the no-network dialog and code 23 restores the login
                        // buttons.
                        mainHandler.sendEmptyMessage(12);
                        mainHandler.sendEmptyMessage(23);
                        return;
                    }
                    //连接网络为CMCC OPEN 或 CMCC-WEB
                    if (isAlreadyOnline()) { //是否已经在线
                        // Already on CMCC or CMCC-WEB with a live session: handleAlreadyOnline
                        // reads the saved login type and network to choose resultHandler code 4 or
                        // 5.
                        CmccWifiUtils.writeLog("免费上网：CMCC OPEN 或者CMCC-WEB已经在线");
                        LogUtil2.logError(logTag, " 积分墙 已在线状态");
                        CmccWifiUtils.writeLog(logTag + "积分墙 已在线状态");
                        handleAlreadyOnline(OfferWallActivityNew.this.connectedSSid);
                    } else {
                        CmccWifiUtils.writeLog("免费上网：CMCC OPEN 或者CMCC-WEB未在线");
                        // A pre-login result of 0 from earlier checks also counts as online,
                        // without asking the portal again.
                        if (cmccManager.getCmccState().getPerLoginResult() == 0) {
                            handleAlreadyOnline("CMCC");
                            return;
                        }
                        // The pre-login action parameter decides the next step. When present, an
                        // account application starts, and mainHandler handles codes 4 and 5 as its
                        // success and failure. When absent, an authenticate result of 0 counts as
                        // online and otherwise code 18 shows the request-password failure dialog.
                        final String action = portalAuthenticator.getPerLoginParams().get("action");
                        if (action == null) {
                            CmccWifiUtils.writeLog("免费上网：预登录结果" + result);
                            if (result == 0) {
                                handleAlreadyOnline("CMCC");
                                return;
                            }
                            if (portalAuthenticator.getPerLoginParams().get("action") == null) {
                                mainHandler.sendEmptyMessage(18);
                            } else {
                                cmccManager.applyAccount("https://score.example:7443/wlanscore/applyAuthAccount.service", mainHandler);
                            }
                        } else {
                            CmccWifiUtils.writeLog("免费上网：action=" + action);
                            cmccManager.applyAccount("https://score.example:7443/wlanscore/applyAuthAccount.service", mainHandler);
                        }
                    }
                    return;
                }

                //当前无连接网络 获取扫描结果
                CmccWifiUtils.writeLog("免费上网：当前无已连接的热点");
                // No connection: the last scan results are searched the same way as above.
                List<ScanResult> scanList = wifiManager.getScanResults();
                boolean find = findCmccNetwork(scanList);
                if (find) {
                    CmccWifiUtils.writeLog("免费上网：扫描到CMCC-WEB或者CMCC OPEN网络");
                    resultHandler.sendEmptyMessage(1);
                    scanStartTime = System.currentTimeMillis();
                    resultHandler.sendEmptyMessageDelayed(8, scanTimeoutMillis);
                    return;
                } else {
                    CmccWifiUtils.writeLog("免费上网：附近无CMCC网络");
                    mainHandler.sendEmptyMessage(12);
                    mainHandler.sendEmptyMessage(23);
                    return;
                }
            }
        }).start();
    }

    /**
     * -1 until the first connection attempt. handleBroadcast subtracts it from the current time,
     * and with -1 the difference always exceeds the window, so only a showing loadingDialog lets a
     * broadcast through before then.
     */
    private long scanStartTime = -1L;
    /**
     * Window of 15000 ms used both as the delay of the code 8 timeout and by handleBroadcast.
     */
    private final int scanTimeoutMillis = 15000;
    /**
     * Non-null only between registering for scan results and the first results broadcast.
     */
    private WifiScanResultReceiver scanResultReceiver;
    /**
     * SSID picked by findCmccNetwork; resultHandler code 1 connects to it and the timeout and
     * disconnect dialogs name it.
     */
    private String targetSSID = "";

    /**
     * One-shot receiver: on the first scan-results broadcast it unregisters itself, clears the
     * field so onDestroy skips it, and reruns attachWifiToLogin, which now finds Wi-Fi on and
     * takes the scan-results branch.
     */
    public class WifiScanResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                CmccWifiUtils.writeLog("免费上网：扫描结束时间= " + CmccWifiUtils.getCurrentTime());
                unregisterReceiver(scanResultReceiver);
                scanResultReceiver = null;
                attachWifiToLogin();
            }
        }
    }

    /**
     * 创建提示Dialog
     */
    private void showCheckDialog() {
        // Shows loadingDialog, creating it on the first call only; later calls reuse the instance,
        // so its cancel action stays the plain dismiss set here.
        if (loadingDialog != null) {
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }

        } else {
            // The dialog is created on the parent activity when this activity runs inside an
            // activity group; it is created once and then shown again on later calls.
            loadingDialog = CmccWifiUtils.createTipDialog(dialogOwner(),
                    getString(R.string.tips),
                    getString(R.string.score_dialog_check), getString(R.string.cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadingDialog.dismiss();
                        }
                    });
            // Not cancelable, so Back and outside taps leave it up until a handler dismisses it or
            // the cancel button is pressed.
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        }

    }

    /**
     * Filled by isAlreadyOnline and passed to handleAlreadyOnline; it keeps its last value between
     * attempts. attachWifiToLogin has a local of the same name, so it reads this field through
     * OfferWallActivityNew.this.
     */
    private String connectedSSid = "";

    /**
     * Each action has its own if block, and the blocks do not depend on each other, so an intent
     * only runs the block for its action.
     */
    private void handleBroadcast(Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            LogUtil2.logError(logTag, "收到链接上信号");
            String ssid = WifiUtils.getConnectedSsid(this);
            ScanResult result = WifiUtils.getConnectionScanResult(this);
            // Any connectivity change that does not leave the device on an open CMCC or CMCC-WEB
            // network clears loginInProgress.
            if (ssid == null || result == null || !(("CMCC".equals(ssid) || "CMCC-WEB".equals(ssid)) && ("Open".equals(WifiUtils.getSecurityTypeFromCapabilities(result.capabilities))))) {
                LogUtil2.logError(logTag, "获取wifi信息失败");
                loginInProgress = false;

            } else {
                // On such a network, with a login running and no retry pending, the change counts
                // as the end of the connection attempt when it comes within 15 s of scanStartTime
                // or while loadingDialog is up. Example: a broadcast 9 s after scanStartTime
                // passes; at 20 s it passes only with the dialog showing.
                if (loginInProgress && !connectPending) {
                    if (System.currentTimeMillis() - scanStartTime <= scanTimeoutMillis || (loadingDialog != null && loadingDialog.isShowing())) {
                        LogUtil2.logError(logTag, "=============发送申请=====================");
                        loginInProgress = false;
                        // The timeout is removed first so code 8 cannot fire after code 2 has
                        // started pre-login and account application.
                        resultHandler.removeMessages(8);
                        resultHandler.sendEmptyMessage(2); //等有网络连接上才登录
                    }
                }
            }
        }
        // wifi关闭时置空免费上网登录类型
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())
                && intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0) == WifiManager.WIFI_STATE_DISABLED) {
            // The login type preference is written as 2 on every Wi-Fi-off broadcast.
            CMCCEntity entity = new CMCCEntity();
            CMCCKeyValueList keyValues = new CMCCKeyValueList();
            entity.setKey("last_open_cmcc_login_type");
            entity.setValue(2);
            keyValues.getUpdateList().add(entity);
            cmccApplication.updatePerferce(keyValues);
            // Only when the saved login type is the offer-wall type does the user get the
            // disconnect toast and the login fragment.
            if (ConstantDefine.LOGIN_TYPE_OFFER_WALL == cmccManager.getMperferce()
                    .last_open_cmcc_login_type) {
                ToastUtil.showShortTip(context, "免费上网已断开");
                switchFragment(R.id.offerwall_fragment_content, 2);
            }
        }
        // The custom stop action always ends the session on screen: toast, login type written as
        // 2, login fragment in the content container.
        if ("offer_wall_stop_count_time".equals(intent.getAction())) {
            ToastUtil.showShortTip(context, "免费上网已断开");
            CMCCEntity entity = new CMCCEntity();
            CMCCKeyValueList keyValues = new CMCCKeyValueList();
            entity.setKey("last_open_cmcc_login_type");
            entity.setValue(2);
            keyValues.getUpdateList().add(entity);
            cmccApplication.updatePerferce(keyValues);
            switchFragment(R.id.offerwall_fragment_content, 2);
        }
        // Only acts while the saved login type is the offer-wall type. Wi-Fi off or an IP address
        // of 0 counts as a disconnect; a connection whose scan result names an SSID other than
        // CMCC or CMCC-WEB only swaps in the login fragment, without changing the preference.
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            if (ConstantDefine.LOGIN_TYPE_OFFER_WALL == cmccManager.getMperferce()
                    .last_open_cmcc_login_type) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (!wifiManager.isWifiEnabled()
                        || wifiInfo.getIpAddress() == 0) {
                    CMCCEntity entity = new CMCCEntity();
                    CMCCKeyValueList keyValues = new CMCCKeyValueList();
                    entity.setKey("last_open_cmcc_login_type");
                    entity.setValue(2);
                    keyValues.getUpdateList().add(entity);
                    cmccApplication.updatePerferce(keyValues);
                    ToastUtil.showShortTip(context, "免费上网已断开");
                    switchFragment(R.id.offerwall_fragment_content, 2);

                } else {
                    ScanResult connectedResult = WifiUtils.getConnectionScanResult(this);
                    if (connectedResult != null && connectedResult.SSID != null && !("CMCC-WEB".equals(connectedResult.SSID) || "CMCC".equals(connectedResult.SSID))) {
                        switchFragment(R.id.offerwall_fragment_content, 2);
                    }

                }
            }
        }
    }

    /**
     * 断开wifi链接和恢复连接通知
     */
    private BroadcastReceiver connectivityReceiver;

    /**
     * A no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so background threads post here for UI work. Codes: -1 and 1 from the SMS dialog, 4
     * and 5 account application results, 6 and 7 package list results, 9 give up, 12, 13, 18 and
     * 19 dialogs, 22 switch the content to the status in msg.obj, 23 restore the login buttons.
     */
    private Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case -1:
                    if (tipDialog != null && tipDialog.isShowing()) {
                        tipDialog.dismiss();
                    }
                    break;
                // SMS verification succeeded: the content container gets the login fragment
                // (status 2) and the top container the query-score fragment (status 1).
                case 1:
                    switchFragment(R.id.offerwall_fragment_content, 2);
                    CommonHelper.getInstance().recordEvent(OfferWallActivityNew.this, "login_verify_success", "true", null);
                    if (tipDialog != null && tipDialog.isShowing()) {
                        tipDialog.dismiss();
                    }
                    switchFragment(R.id.fragment_offerwall, 1);
                    break;
                case 4:
                    handleAccountApplyResult(msg);

                    break;
                case 5: //申请账号失败
                    uploadEvent(offerWallNum, "IWapplyAccountSuccess", "false");
                    reportStatus("上网账号获取失败");
                    // Rises on every code 5, including the ones this case sends to itself, so a
                    // run with no action parameter goes 1, 2, 3 and then ends with code 9.
                    retryCount++;
                    dismissLoadingDialog();
                    final String noc_detail;
                    // msg.obj is expected as text with "&" between fields, and the part after the
                    // first "&" becomes the detail shown on give-up; e.g. "E01&detail" gives
                    // "detail". The text has to contain "&" for text[1] to exist. A null or empty
                    // obj uses the generic text.
                    if (msg.obj != null && !"".equals(msg.obj)) {
                        String[] text = ((String) msg.obj).split("&");
                        noc_detail = text[1];
                    } else {
                        noc_detail = "网络异常，申请失败。";
                    }
                    // The retry runs on a new thread. connectPending keeps handleBroadcast from
                    // starting a parallel application, and an authenticate result of 0 counts as
                    // already online.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            loginInProgress = true;
                            connectPending = true;
                            PortalAuthenticator portalAuthenticator = PortalAuthenticator.getInstance(cmccManager.getFrontGroudWlanStateChangeTool());
                            if (portalAuthenticator.authenticate(new LoginRequest(), cmccManager.getMperferce().judgeRoaming) == 0) {
                                handleAlreadyOnline("CMCC");
                                return;
                            }
                            // With no action parameter the retry resends code 5; with one it
                            // applies again, until retryCount reaches 3 and code 9 carries the
                            // detail text.
                            if (portalAuthenticator.getPerLoginParams().get("action") == null) {
                                if (retryCount >= 3) {
                                    mainHandler.sendEmptyMessage(9);
                                } else {
                                    mainHandler.sendEmptyMessage(5);
                                }
                            } else {
                                //尝试申请服务密码
                                if (retryCount >= 3) {
                                    mainHandler.sendMessage(mainHandler.obtainMessage(9, noc_detail));
                                } else {
                                    cmccManager.applyAccount("https://score.example:7443/wlanscore/applyAuthAccount.service", mainHandler);
                                }
                            }
                        }
                    }).start();
                    break;
                // Package list loaded: both dialogs are closed. A non-empty list replaces the
                // adapter and is cached as JSON; a null or empty list keeps the current rows,
                // unless nothing is cached, in which case the retry text replaces the list.
                case 6: {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    if (tipDialog != null && tipDialog.isShowing()) {
                        tipDialog.dismiss();
                    }
                    emptyTextView.setVisibility(View.GONE);
                    uploadEvent(offerWallNum, "IWscorePackageListSuccess", "true");
                    List<ScorePackageListModule> packages = (List<ScorePackageListModule>) msg.obj;
                    String data = cmccManager.getMperferce().last_offerwall_list_data;
                    if (packages != null && packages.size() > 0) {
                        packageListView.setVisibility(View.VISIBLE);
                        packageAdapter = new ScorePackageAdapter(packages);
                        packageListView.setAdapter(packageAdapter);
                        String json = JsonUtil.scorePkgListToJsonStr(packages);
                        CmccWifiUtils.savePreferenceString(context, "last_offerwall_list_data", json);
                    } else if (data == null || "".equals(data)) {
                        packageListView.setVisibility(View.GONE);
                        emptyTextView.setVisibility(View.VISIBLE);
                    }

                    break;
                }
                // Package list failed: whatever cached rows are on screen stay; only with no cache
                // does the retry text replace the list.
                case 7: {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    if (tipDialog != null && tipDialog.isShowing()) {
                        tipDialog.dismiss();
                    }
                    uploadEvent(offerWallNum, "IWscorePackageListSuccess", "false");
                    String last_offerwall_list_data = cmccManager.getMperferce().last_offerwall_list_data;
                    if (last_offerwall_list_data == null || "".equals(last_offerwall_list_data)) {
                        emptyTextView.setVisibility(View.VISIBLE);
                        packageListView.setVisibility(View.GONE);
                    }

                    break;
                }
                // Final give-up: retryCount and loginInProgress are reset so a new attempt can
                // start, the login fragment is shown, and the toast uses msg.obj when present,
                // else a generic resource string.
                case 9:
                    switchFragment(R.id.offerwall_fragment_content, 2);
                    retryCount = 0;
                    loginInProgress = false;
                    if (msg.obj != null) {
                        final String noc_detailed = (String) msg.obj;
                        ToastUtil.showLongTip(context, noc_detailed);
                    } else {
                        ToastUtil.showLongTip(context,
                                context.getString(R.string.score_umc_error_other));
                    }
                    break;
                // No open CMCC network nearby: a dialog offers the nearby hotspot list, started
                // for result with request code 0 from the dialog owner; both buttons clear
                // loginInProgress.
                case 12:
                    reportStatus("当前区域无法使用");
                    dismissLoadingDialog();
                    CmccWifiUtils.createConfirmDialog(dialogOwner(), getString(R.string.tips), getString(R.string.no_cmcc), true, getString(R.string.score_where_cmcc), getString(R.string.ok), new RetryListener() {
                        @Override
                        public void onRetry() {
                            // 跳转到周边热点列表
                            Intent intent = new Intent(OfferWallActivityNew.this, HotAroundListActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            dialogOwner().startActivityForResult(intent, 0);
                            loginInProgress = false;
                        }

                        @Override
                        public void onGiveUp() {
                            loginInProgress = false;
                        }
                    }).show();
                    break;
                // Prompts to connect; accepting, when hosted in the group, switches to the ap page
                // and expands the CMCC entry in offer-wall mode with Open security. Outside the
                // group nothing happens.
                case 13:
                    CmccWifiUtils.createConfirmDialog(dialogOwner(), getString(R.string.tips), getString(R.string.un_connection_cmcc), true, getString(R.string.ok), getString(R.string.cancel), new RetryListener() {
                        @Override
                        public void onRetry() {
                            if (activityType != 1) {
                                WLANActivityGroup parent = (WLANActivityGroup) getParent();
                                parent.switchActivity("ap", false, null);
                                parent.statusPageBackToExpandOne("CMCC", ConstantDefine.LOGIN_MODE_OFFER_WALL, "Open");
                            }
                        }

                        @Override
                        public void onGiveUp() {
                        }
                    }).show();
                    break;
                case 16:
                    LogUtil2.logError(logTag, "上线提醒失败");
                    break;
                // Request-password failure: retry shows the check dialog and authenticates again.
                // A result of 0 goes to handleAlreadyOnline, a missing action parameter comes back
                // here as code 18, and otherwise an account application starts with
                // loginInProgress set.
                case 18:
                    dismissLoadingDialog();
                    CmccWifiUtils.createConfirmDialog(dialogOwner(), getString(R.string.tips), getString(R.string.request_password_fail), true, getString(R.string.retry), getString(R.string.cancel), new RetryListener() {
                        @Override
                        public void onRetry() {
                            showCheckDialog();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    PortalAuthenticator portalAuthenticator = PortalAuthenticator.getInstance(cmccManager.getFrontGroudWlanStateChangeTool());
                                    if (portalAuthenticator.authenticate(new LoginRequest(), cmccManager.getMperferce().judgeRoaming) == 0) {
                                        handleAlreadyOnline("CMCC");
                                        return;
                                    }
                                    if (portalAuthenticator.getPerLoginParams().get("action") == null) {
                                        mainHandler.sendEmptyMessage(18);
                                    } else {
                                        loginInProgress = true;
                                        cmccManager.applyAccount("https://score.example:7443/wlanscore/applyAuthAccount.service", mainHandler);
                                    }
                                }
                            }).start();
                        }

                        @Override
                        public void onGiveUp() {
                        }
                    }).show();
                    break;
                // Airplane mode blocked enabling Wi-Fi; attachWifiToLogin also sends code 23 to
                // restore the buttons.
                case 19:
                    dismissLoadingDialog();
                    showMessageDialog("飞行模式下无法打开wifi,请关闭飞行模式");
                    break;
                // msg.obj must be an Integer fragment status, 0 to 3 as handled by switchFragment;
                // e.g. 2 shows the login fragment and 3 the login-success fragment.
                // loginInProgress is cleared as well.
                case 22: {
                    dismissLoadingDialog();
                    loginInProgress = false;
                    Integer status = (Integer) msg.obj;
                    switchFragment(R.id.offerwall_fragment_content, status.intValue());
                    break;
                }
                // Sent when an attempt stops before any network step, so the login fragment leaves
                // its in-progress layout.
                case 23:
                    restoreLoginButtons();
                    break;
                default:
                    break;
            }

        }
    };


    /**
     * 重新登录wifi
     */
    public void retryAttachWifi() {
        // Public entry for fragments; the same loginInProgress guard applies.
        attachWifiToLogin();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Because onKeyDown never lets Back through, returning from the hotspot list is the only
        // path here that changes the group page.
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 is the hot-around list started from message 12. Coming back with OK returns
        // the group, if the activity is hosted in one, to the AP screen.
        if (requestCode == 0 && resultCode == RESULT_OK && activityType != 1) {
            ((WLANActivityGroup) getParent()).switchActivity("ap", false, null);
        }
    }

    /**
     * 当前切换fragment
     */
    Fragment currentFragment;

    // status: 0 SMS verify, 1 query score, 2 login, 3 login success
    public synchronized void switchFragment(int contentId, int status) {
        // Builds a new fragment for the status and replaces whatever contentId holds. Statuses 0
        // and 1 are tracked as queryFragment, 2 and 3 as loginFragment. Status 3 builds a new
        // success fragment only when loginFragment is not one already; otherwise, like an unknown
        // status, it replaces with whatever currentFragment holds. The method is synchronized on
        // the activity.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        switch (status) {
            case 0:
                currentFragment = new OfferWallStateSmsVerifyFragment();
                queryFragment = currentFragment;
                break;
            case 1:
                currentFragment = new OfferWallStateQueryScoreFragment();
                queryFragment = currentFragment;
                break;
            case 2:
                currentFragment = new OfferWallStateLoginFragment();
                loginFragment = currentFragment;
                break;
            case 3:
                if (!(loginFragment instanceof OfferWallStateLoginSuccessFragment)) {
                    currentFragment = new OfferWallStateLoginSuccessFragment();
                    loginFragment = currentFragment;
                }
                break;
            default:
                break;
        }
        ft.replace(contentId, currentFragment);
        // When finishing or not resumed the transaction is never committed, yet the fragment
        // fields above have already changed. Commits allow state loss and go on the back stack.
        if (!isFinishing() && isResumed) {
            ft.addToBackStack(null);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * 设置米豆数量
     *
     * @param goldNum
     */
    public void setGoldNum(int goldNum) {
        // Only stores the balance; rows pick it up on their next bind, e.g. after
        // refreshPackageList.
        this.goldNum = goldNum;
    }

    /**
     * Fragments last placed in each slot by switchFragment; refresh, logout and restore code cast
     * them after instanceof checks.
     */
    Fragment queryFragment;
    Fragment loginFragment;

    /**
     * Reads the static field, so a value set by an earlier instance is returned too.
     */
    public ScoreInfoModule getScoreInfo() {
        return scoreInfo;
    }

    /**
     * Writes the static field, so the value outlives this instance.
     */
    public void setScoreInfo(ScoreInfoModule scoreInfo) {
        OfferWallActivityNew.scoreInfo = scoreInfo;
    }

    /**
     * Public entry for fragments to log out; isForcedOffLine is passed on and makes the offline
     * notification always be sent.
     */
    public void logoutAndNotify(boolean isForcedOffLine) {
        CMCCEntity entity = new CMCCEntity();
        CMCCKeyValueList keyValues = new CMCCKeyValueList();
        entity.setKey("last_open_cmcc_login_type");
        entity.setValue(0);
        keyValues.getUpdateList().add(entity);
        logout(isForcedOffLine);
    }

    /**
     * Setting the same adapter again makes the list rebuild its rows, which rereads goldNum and
     * the exchange-available preference.
     */
    public void refreshPackageList() {
        if (packageAdapter != null) {
            packageListView.setAdapter(packageAdapter);
        }
    }

    //退出登陆
    private void logout(final boolean isForcedOffLine) {
        // Guarded by the static offlineNotifying flag, which each branch clears when it ends.
        // Three cases: a login fragment without a view, where only the offline notification is
        // sent; a login-success fragment, where LogoutThread runs; anything else, which does
        // nothing.
        if (offlineNotifying) {
            return;
        }
        offlineNotifying = true;
        if (loginFragment != null && loginFragment.getView() == null) { //已经进入后台发送下线请求
            LogUtil2.logError(logTag, "后台发送下线通知");
            CmccWifiUtils.writeLog("后台发送下线通知"
                    + CmccWifiUtils.getCurrentTime());
            // The duration comes from CmccWifiUtils.getDuration between the stored card time and
            // now, sent with the stored apply_account; the reply goes to mainHandler.
            cmccManager.offlineNotify(
                    "" + CmccWifiUtils.getDuration(
                            cmccManager.getMperferce().offer_wall_card_time,
                            System.currentTimeMillis()), cmccManager
                            .getMperferce().apply_account,
                    "https://score.example:7443/wlanscore/offlineNotify.service", mainHandler);
            offlineNotifying = false;
            return;
        }
        // Only the login-success fragment has the logout button handled below; its timer is
        // stopped first.
        if (loginFragment != null && (loginFragment == null || loginFragment instanceof OfferWallStateLoginSuccessFragment)) {
            refreshLoginSuccessFragment();
            // The button is disabled and recolored before the thread starts so it cannot be
            // pressed twice.
            final Button logoutButton = (Button) loginFragment.getView().findViewById(R.id.btn_login_out);
            logoutButton.setBackgroundResource(R.drawable.score_start_login_btn_unable_shape);
            logoutButton.setTextColor(Color.parseColor("#6cb6f7"));
            logoutButton.setEnabled(false);
            // Read once on the UI thread; both callbacks and LogoutThread use this value.
            final String ssid = WifiUtils.getConnectedSsid(this);
            // LogoutThread calls back onLoadStart, which here does the post-logout bookkeeping, or
            // onLoadEnd, which shows a retry toast. UI work inside the callbacks is posted with
            // runOnUiThread.
            Thread thread = new LogoutThread(new LoadListener() {
                @Override
                public void onLoadStart() {
                    LogUtil2.logError(logTag, "登陆时间：" + cmccManager.getMperferce().offer_wall_card_time);
                    LogUtil2.logError(logTag, "当前时间：" + System.currentTimeMillis());
                    int heartBeatTime = cmccManager.getMperferce().offer_wall_heart_beat_time;
                    // A stored heartbeat of 0 is treated as 2. The notification is skipped only
                    // when the logout is voluntary and freeUsedSeconds has reached heartbeat × 60;
                    // e.g. heartbeat 2 gives 120, so a voluntary logout at 150 seconds skips it
                    // while 90 sends it.
                    if (heartBeatTime == 0) {
                        heartBeatTime = 2;
                    }
                    if (!isForcedOffLine
                            && freeUsedSeconds >= heartBeatTime * 60) {
                        LogUtil2.logError(logTag, "客户端下线成功 没有发送下线通知给平台");
                        CmccWifiUtils.writeLog("客户端下线成功 没有发送下线通知给平台"
                                + CmccWifiUtils.getCurrentTime());
                    } else {
                        LogUtil2.logError(logTag, "客户端下线成功 发送下线通知给平台");
                        CmccWifiUtils.writeLog("客户端下线成功 发送下线通知给平台"
                                + CmccWifiUtils.getCurrentTime());
                        cmccManager
                                .offlineNotify(
                                        "" + CmccWifiUtils.getDuration(
                                                cmccManager.getMperferce().offer_wall_card_time,
                                                System.currentTimeMillis()),
                                        cmccManager.getMperferce().apply_account,
                                        "https://score.example:7443/wlanscore/offlineNotify.service", mainHandler);
                    }

                    // Resets the pre-login result to -1 so later checks of getPerLoginResult() ==
                    // 0 no longer see the device as online.
                    cmccManager.getCmccState()
                            .setPerLoginResult(-1);
                    cmccManager.getFrontGroudWlanStateChangeTool().onLoginEnd(ssid);
                    //将通知栏的上网状态去掉
                    NotificationHelper.cancelNotification(
                            OfferWallActivityNew.this,
                            R.drawable.status_bar_switch_apps_wifi_on);

                    HashMap<String, String> map = new HashMap<String, String>();
                    // The ssid is read before the thread starts and may be null when no network
                    // is connected.
                    if (("CMCC".equals(ssid) || "CMCC-WEB".equals(ssid)) &&
                            cmccManager.getCmccState().isRoaming()) {
                        // Roaming sessions on CMCC or CMCC-WEB are reported with an _HK suffix,
                        // e.g. CMCC-WEB_HK.
                        map.put("ssidName", ssid + "_HK");
                    } else {
                        map.put("ssidName", ssid);
                    }
                    cmccManager.mobclickAgentOnEvent(OfferWallActivityNew.this, "logoutInfo",
                            map);
                    cmccManager
                            .getFrontGroudWlanStateChangeTool().handleScanFlag(
                                    cmccManager.getMperferce().pref_hot_remind_mode);
                    cmccManager.updateCmccStateForAidl();
                    ((CMCCApplication) getApplication()).turnDataToBackgroud(false);
                    // Event upload, toast and the login-type write go to the UI thread, where they
                    // run after this callback has posted them.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            EventInfoModule.uploadEventInfo(OfferWallActivityNew.this, "disturb_freenet_state", null,
                                    new EventInfoModule("-1", "disturb_freenet_state", offerWallNum));
                            MobileAgent.onEvent(OfferWallActivityNew.this, "disturb_freenet_state");
                            ToastUtil.showShortTip(context, "免费上网已断开");
                            CMCCEntity entity = new CMCCEntity();
                            CMCCKeyValueList keyValues = new CMCCKeyValueList();
                            entity.setKey("last_open_cmcc_login_type");
                            entity.setValue(2);
                            keyValues.getUpdateList().add(entity);
                            cmccApplication.updatePerferce(keyValues);
                        }
                    });
                    // Code 22 with status 2 puts the login fragment back; the guard is cleared
                    // last, after all bookkeeping.
                    mainHandler.sendMessage(mainHandler.obtainMessage(22, Integer.valueOf(2)));
                    offlineNotifying = false;
                }

                @Override
                public void onLoadEnd() {
                    // On this outcome only a toast is shown and the guard cleared; the login state
                    // and fragments are left as they were.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            ToastUtil.showShortTip(context, "下线失败,请重试");
                            offlineNotifying = false;
                        }
                    });
                }
            }, cmccManager, (CMCCApplication) getApplication(), ssid);
            thread.start();
            return;
        }
        offlineNotifying = false;
    }

    /**
     * Stops the login-success fragment's timer when that slot holds one; logout calls it first.
     */
    private void refreshLoginSuccessFragment() {
        if (loginFragment != null && loginFragment instanceof OfferWallStateLoginSuccessFragment) {
            OfferWallStateLoginSuccessFragment f = (OfferWallStateLoginSuccessFragment) loginFragment;
            f.stopTimer();
        }
    }

    /**
     * Returns 1 for codes in the fixed list and 0 otherwise, as an int because the value is also
     * sent as text in the failure feedback. E.g. 108 gives 1 and 107 gives 0.
     */
    private int isRetryableErrorCode(final int code) {
        final int[] RetryableErrorCodes = {1, 2, 3, 40, 108, 109, 110, 111};
        for (final int c : RetryableErrorCodes) {
            if (c == code) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * True while a login attempt runs; attachWifiToLogin returns early while it is set. Ending
     * handler codes clear it, and so does handleBroadcast when the device is not on an open CMCC
     * network.
     */
    private boolean loginInProgress = false;

    private final int maxRetryCount = 10;

    /**
     * Second main-thread handler, for connection and login outcomes. Codes: 0 network lost during
     * login, 1 connect to targetSSID, 2 pre-login and apply, 4 and 5 already online, 6 login
     * success, 7 login failure, 8 connection timeout, 10 event upload, 21 handled like a
     * successful account application, 33 rerun attachWifiToLogin.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 21:
                    LogUtil2.logError(logTag, "重新申请账号成功");
                    handleAccountApplyResult(msg);
                    break;
                case 33:
                    // Clears the guard first so the rerun of attachWifiToLogin is not blocked.
                    loginInProgress = false;
                    attachWifiToLogin();
                    break;
                // Sent by loginOfferWall when the device is not, or no longer, on CMCC or
                // CMCC-WEB; the login fragment comes back through code 22.
                case 0:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    showMessageDialog(targetSSID + "已断开，登录失败");
                    mainHandler.sendMessage(mainHandler.obtainMessage(22, Integer.valueOf(2)));
                    loginInProgress = false;
                    break;
                // Connects to targetSSID on a new thread, then polls the connected SSID until it
                // matches or the time runs out.
                case 1:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            CmccWifiUtils.writeLog("免费上网：开始连接targetSSID=" + targetSSID);
                            WifiUtils.connectToSsid(OfferWallActivityNew.this, targetSSID, "Open");
                            String ssid = WifiUtils.getConnectedSsid(OfferWallActivityNew.this);
                            long waited = 0L;
                            // waited is counted in milliseconds, so the loop waits up to eight
                            // 500 ms sleeps for the SSID to match.
                            while (waited < 8L * 500L && !targetSSID.equals(ssid)) {
                                try {
                                    CmccWifiUtils.writeLog("免费上网：targetSSID=" + targetSSID + " 连接中");
                                    Thread.sleep(500L);
                                    ssid = WifiUtils.getConnectedSsid(OfferWallActivityNew.this);
                                    waited += 500L;
                                } catch (InterruptedException e) {
                                    // An interrupt skips the increment, so the loop can run longer
                                    // than the planned wait.
                                    CmccWifiUtils.writeLog(e.getMessage());
                                }
                            }
                            CmccWifiUtils.writeLog("免费上网：targetSSID=" + targetSSID + " 连接完成");
                            // Whether or not the SSID matched, the 15 s timeout is removed and
                            // code 33 reruns attachWifiToLogin, which now takes the connected path
                            // and re-checks the network itself.
                            resultHandler.removeMessages(8);
                            resultHandler.sendEmptyMessage(33);
                        }
                    }).start();
                    break;
                // Sent by handleBroadcast once the device is on open CMCC: authenticate 0 means
                // already online, no action parameter gives code 18, and otherwise an account
                // application starts.
                case 2:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            PortalAuthenticator portalAuthenticator = PortalAuthenticator.getInstance(cmccManager.getFrontGroudWlanStateChangeTool());
                            if (portalAuthenticator.authenticate(new LoginRequest(), cmccManager.getMperferce().judgeRoaming) == 0) {
                                handleAlreadyOnline("CMCC");
                                return;
                            }
                            if (portalAuthenticator.getPerLoginParams().get("action") == null) {
                                mainHandler.sendEmptyMessage(18);
                            } else {
                                cmccManager.applyAccount("https://score.example:7443/wlanscore/applyAuthAccount.service", mainHandler);
                            }
                        }
                    }).start();
                    break;
                // Online through another network or a normal account: the user is told to
                // disconnect first (skipped while stopped), the positive button switching the
                // group to its conn page, and the login fragment is shown.
                case 4: {
                    loginInProgress = false;
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    String preSSID = WifiUtils.getConnectedSsid(OfferWallActivityNew.this);
                    if (!isStopped) {
                        showButtonDialog("您当前正在使用" + preSSID + ",请断开后再使用免费时长。", getString(R.string.tips), "前往", "取消");
                    }
                    reportStatus("已登录" + preSSID);

                    mainHandler.sendMessage(mainHandler.obtainMessage(22, Integer.valueOf(2)));
                    break;
                }
                // Already on an offer-wall session: a message dialog, then the login fragment.
                case 5:
                    loginInProgress = false;
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }

                    showMessageDialog("您正在免费上网，无需重复使用");
                    reportStatus("正在免费上网");
                    mainHandler.sendMessage(mainHandler.obtainMessage(22, Integer.valueOf(2)));
                    break;
                // Login success: the application is flagged as offer-wall online, the dialog is
                // closed, and success events are reported.
                case 6: {
                    if (cmccApplication != null) {
                        cmccApplication.setOfferWallOnline(true);
                    }
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    ToastUtil.showShortTip(context,
                            "免费上网成功");
                    uploadEvent(offerWallNum, "IWFreeAuthenticationSuccess", "true");
                    reportStatus("登陆成功");
                    // Product of scoreInfo's total time and total seconds, e.g. 2 and 60 give 120;
                    // scoreInfo must be set by now.
                    freeUsedSeconds = scoreInfo.getTotalTimeLong() * scoreInfo.getTotalSeconds();
                    cmccManager.handleSuccessNotify(R.string.notify_find_cmcc_and_logined, WifiUtils.getConnectedSsid(OfferWallActivityNew.this));

                    mainHandler.sendMessage(mainHandler.obtainMessage(22, Integer.valueOf(3)));
                    loginInProgress = false;
                    long loginTime = System.currentTimeMillis();
                    LogUtil2.logError(logTag, "登陆时间:" + loginTime);
                    // The login time is stored as both card time and card login time; logout
                    // measures the session duration from the card time.
                    CmccWifiUtils.savePreferenceLong(OfferWallActivityNew.this, "offer_wall_card_time", loginTime);
                    CmccWifiUtils.savePreferenceLong(OfferWallActivityNew.this, "offer_wall_card_login_time", loginTime);
                    break;
                }
                case 7:// 登录失败
                    loginInProgress = false;
                    uploadEvent(offerWallNum, "IWFreeAuthenticationSuccess", "false");
                    reportStatus("登陆失败");
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // msg.obj is the PortalResponseObj from loginOfferWall; an empty-string obj
                    // keeps the previous response and message.
                    if (!"".equals(msg.obj)) {
                        loginResponse = (PortalResponseObj) msg.obj;
                        loginErrorMessage = ErrorMessagesModule.getLoginErrorMessage(OfferWallActivityNew.this, loginResponse);
                        // A message containing that return-code marker is replaced by an
                        // offer-wall-specific resource string.
                        if (loginErrorMessage.contains("返回码：1110")) {
                            loginErrorMessage = getString(R.string.error_login110_OfferWall);
                        }
                    }
                    // The error dialog appears once the auth count reaches 3 or the code is not
                    // retryable; e.g. code 40 with count 1 shows nothing and the attempt
                    // continues.
                    if (cmccManager.authCount >= 3
                            || isRetryableErrorCode(loginResponse.getCode()) == 0) {
                        showMessageDialog("" + loginErrorMessage);
                    }
                    // Feedback thread: at count 3 it resets the count and stops. Otherwise it
                    // authenticates again and, with an action parameter, reports the account,
                    // retryable flag, code and message with resultHandler as the reply target.
                    new Thread(new Runnable() { //认证失败时反馈给平台
                        @Override
                        public void run() {
                            if (cmccManager.authCount >= 3) {
                                cmccManager.authCount = 0;
                                return;
                            }
                            final String apply_account = cmccManager.getMperferce().apply_account;
                            PortalAuthenticator portalAuthenticator = PortalAuthenticator.getInstance(cmccManager.getFrontGroudWlanStateChangeTool());
                            if (portalAuthenticator.authenticate(new LoginRequest(), cmccManager.getMperferce().judgeRoaming) == 0) {
                                handleAlreadyOnline("CMCC");
                                return;
                            }
                            if (portalAuthenticator.getPerLoginParams().get("action") == null) {
                                mainHandler.sendEmptyMessage(18);
                                return;
                            }
                            cmccManager.authFailFeedback("https://score.example:7443/wlanscore/authFailFeedback.service", apply_account, "" + isRetryableErrorCode(loginResponse.getCode()), "" + loginResponse.getCode(), loginResponse.getMsg(), resultHandler);
                        }
                    }).start();
                    // Retryable failures under the limit keep the current fragment; all other
                    // failures go back to the login fragment.
                    if (cmccManager.authCount < 3
                            && isRetryableErrorCode(loginResponse.getCode()) != 0) {
                        break;
                    }
                    mainHandler.sendMessage(mainHandler.obtainMessage(22, Integer.valueOf(2)));
                    break;
                // Timeout queued when a connection attempt starts; if neither a matching
                // connectivity broadcast nor the end of code 1 removed it within 15 s, the attempt
                // is abandoned.
                case 8:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    showMessageDialog(targetSSID + "连接超时,请稍后重试");
                    loginInProgress = false;
                    mainHandler.sendMessage(mainHandler.obtainMessage(22, Integer.valueOf(2)));
                    break;
                // Sent after a successful offer-wall login; uploads collected events on a new
                // thread with a request header built from the current SSID and roaming state.
                case 10:
                    CmccWifiUtils.writeLog("灵犀登录成功后，进行上传上报");
                    new Thread(new Runnable() {
                        public void run() {
                            String ssid = WifiUtils.getConnectedSsid(getApplicationContext());
                            EventUploader.upload(
                                    getApplicationContext(),
                                    RequestHeaderModule.initRequestHeader(
                                            getApplicationContext(),
                                            cmccManager
                                                    .getFrontGroudWlanStateChangeTool()
                                                    .getCmccState().isRoaming(),
                                            cmccManager.getMperferce(), ssid,
                                            false, ""));
                        }
                    }).start();

                    break;
                default:
                    break;
            }
        }

    };


    /**
     * Builds a new tipDialog on every call, replacing the reference to any earlier one;
     * mainHandler codes -1, 1, 6 and 7 or its cancel button close it.
     */
    private void showLoadingDialog(String loadingTag) {
        tipDialog = CmccWifiUtils.createTipDialog(dialogOwner(),
                getString(R.string.tips), loadingTag, getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tipDialog.dismiss();
                    }
                });
        tipDialog.setCancelable(false);
        tipDialog.show();
    }

    /**
     * The defaults assigned first are overwritten at once: the title comes from the ok parameter
     * and the positive text from cancelText, while positiveButton becomes the other button.
     */
    private void showPromptDialog(String message, String cancelText, String ok, boolean cancelFlag, String positiveButton) {
        positiveButtonText = getString(R.string.ok);
        dialogTitle = getString(R.string.tips);
        positiveButtonText = cancelText;
        dialogTitle = ok;
        promptDialog = CmccWifiUtils.createConfirmDialog(dialogOwner(), dialogTitle, message, true, positiveButtonText, positiveButton, new RetryListener() {
            @Override
            public void onRetry() {
                // The positive text is kept in a field so this callback can test it; only the text
                // used by resultHandler code 4 switches the hosting group to its conn page.
                if ("前往".equals(positiveButtonText) && activityType != 1) {
                    ((WLANActivityGroup) getParent()).switchActivity("conn", false, "OFFER_WALL");
                }
            }

            @Override
            public void onGiveUp() {

            }
        });
        promptDialog.show();
    }

    /**
     * 显示免费上网dialog
     *
     * @param message
     */
    private void showMessageDialog(String message) {

        // Title is the tips string and the positive action is the OK string.
        showPromptDialog(message, getString(R.string.ok), getString(R.string.tips), true, null);
    }

    /**
     * Returns the group parent when the activity is hosted in one, otherwise this activity;
     * dialogs and the hotspot list start from it.
     */
    private Activity dialogOwner() {
        return getParent() != null ? getParent() : this;
    }

    private Dialog tipDialog;
    /**
     * Written by showPromptDialog and read by its onRetry callback.
     */
    String positiveButtonText = "";
    String dialogTitle = "";

    /**
     * Reorders arguments for showPromptDialog: title from cancelText, positive button from watch,
     * other button from ok.
     */
    public void showButtonDialog(String message, String cancelText, String watch, String ok) {
        showPromptDialog(message, watch, cancelText, false, ok);
    }

    /**
     * Decides what an existing session means from saved preferences and may run on background
     * threads, so its UI effects go through resultHandler. A last login network other than CMCC or
     * CMCC-WEB sends code 4.
     */
    private void handleAlreadyOnline(String ssid) {
        LogUtil2.logError(logTag, " 积分墙  alreadyOnlineCheck");
        CmccWifiUtils.writeLog(logTag + "积分墙 alreadyOnlineCheck");
        if (!"CMCC".equals(cmccManager.getMperferce().login_net)
                && !"CMCC-WEB".equals(cmccManager.getMperferce().login_net)) {
            LogUtil2.logError(logTag, " 积分墙 上次登录成功的为非cmcc  该种情况为客户端外登录");
            CmccWifiUtils.writeLog(logTag + "积分墙 上次登录成功的为非cmcc  该种情况为客户端外登录");
            resultHandler.sendEmptyMessage(4);
        } else if (ConstantDefine.LOGIN_TYPE_CMCC == cmccManager.getMperferce()
                .last_open_cmcc_login_type) {
            LogUtil2.logError(logTag, " 积分墙 上次登录成功的为cmcc非免费账号登录");
            CmccWifiUtils.writeLog(logTag + "积分墙 上次登录成功的为cmcc非免费账号登录");
            // Normal CMCC-type login: an abnormal disconnect is restored and announced by
            // broadcast before code 4 is sent.
            boolean result = CmccWifiUtils.isAbnormallyOffline(this, cmccManager.getCmccState(), cmccManager.getMperferce(), ssid, false, null);
            if (result) {
                LogUtil2.logError(logTag, "积分墙 异常断线，进行恢复");
                CmccWifiUtils.writeLog("积分墙 异常断线，进行恢复");
                cmccManager
                        .getFrontGroudWlanStateChangeTool()
                        .restoreLastUsage(ssid, cmccManager.getMperferce(), false, null);
                sendBroadcast(new Intent(ConstantDefine.ACTION_LOGIN_STATE_CHANGED));
            }
            resultHandler.sendEmptyMessage(4);

        } else if (ConstantDefine.LOGIN_TYPE_OFFER_WALL == cmccManager.getMperferce()
                .last_open_cmcc_login_type) { //cmcc 免费账号登录
            // Offer-wall login sends code 5; any other saved login type sends nothing, leaving
            // loginInProgress as it was.
            LogUtil2.logError(logTag, " 积分墙 上次登录成功的为cmcc免费账号登录");
            CmccWifiUtils.writeLog(logTag + "积分墙 上次登录成功的为cmcc免费账号登录");
            resultHandler.sendEmptyMessage(5);
        }

    }

    @Override
    public void onRefresh() {
        // The spinner is stopped by onQueryFinished, which the query fragment calls after
        // refreshQueryFragment registered this activity.
        swipeRefreshLayout.setRefreshing(true);
        refreshQueryFragment();
    }

    @Override
    public void onQueryFinished() {
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public boolean canScrollUp() {
        // True when a row other than the first is at the top, or the first row's top is above the
        // list's padding; e.g. first visible position 0 with top -12 and padding 0 gives true, so
        // the pull scrolls instead of refreshing.
        return packageListView != null && packageListView.getChildCount() > 0
                && (packageListView.getFirstVisiblePosition() > 0 || packageListView.getChildAt(0).getTop() < packageListView.getPaddingTop());
    }

    /**
     * 使用免费账号登录CMCC或CMCC-WEB
     */
    public void loginOfferWall(final String mSsmsDto, final String apply_account, final int loginType, final String tag) {
        // Logs in with the applied account on a new thread, but only while connected to CMCC or
        // CMCC-WEB with a matching scan result, where CMCC must be Open and CMCC-WEB may use any
        // security; otherwise resultHandler code 0 reports the network lost.
        final String ssid = WifiUtils.getConnectedSsid(this);
        if (ssid != null && ("CMCC".equals(ssid) || "CMCC-WEB".equals(ssid))) {
            ScanResult result = WifiUtils.getConnectionScanResult(this);
            if (result != null && ("CMCC".equals(result.SSID) || "CMCC-WEB".equals(result.SSID))
                    && (!"CMCC".equals(result.SSID) || "Open".equals(WifiUtils.getSecurityType(result)))) {
                // The thread repeats the network check after cmccManager.login returns, because
                // the connection may have changed while the login ran.
                Thread loginThread = new Thread() {
                    @Override
                    public void run() {
                        LogUtil2.logError(logTag, "loging  积分墙登录");
                        CmccWifiUtils.writeLog(logTag + " loging  积分墙登录");
                        // Branches below: 1 is handled as success, -1 as failure, 2 is ignored,
                        // and any other value is handled as already online.
                        int loginResult = cmccManager.login(
                                (CMCCApplication) getApplication(),
                                mSsmsDto, apply_account, loginType, tag, ssid, true);
                        // The in-memory login type is set to the offer-wall type before the
                        // outcome is known.
                        cmccManager.getMperferce().last_open_cmcc_login_type = ConstantDefine.LOGIN_TYPE_OFFER_WALL;
                        final String currentSsid = WifiUtils.getConnectedSsid(OfferWallActivityNew.this);
                        if (currentSsid != null && ("CMCC".equals(currentSsid) || "CMCC-WEB".equals(currentSsid))) {
                            ScanResult currentResult = WifiUtils.getConnectionScanResult(OfferWallActivityNew.this);
                            if (currentResult != null && ("CMCC".equals(currentResult.SSID) || "CMCC-WEB".equals(currentResult.SSID))
                                    && (!"CMCC".equals(currentResult.SSID) || "Open".equals(WifiUtils.getSecurityType(currentResult)))) {
                                // Records this thread as the valid login thread again; the failure
                                // branch only acts while the recorded id still equals this
                                // thread's.
                                cmccManager.setVaildLoginTreadId(getId());
                                // Success: pre-login result 0 marks the device online for other
                                // checks, the state change is broadcast, and code 6 updates the
                                // screen.
                                if (loginResult == 1) {
                                    LogUtil2.logError(logTag, " 积分墙登录成功" + mSsmsDto);
                                    CmccWifiUtils.writeLog(logTag + "积分墙登录成功" + mSsmsDto);
                                    cmccManager.getCmccState().setLastPage(
                                            ConstantDefine.LAST_PAGE_LOGIN);
                                    cmccManager.getCmccState()
                                            .setPerLoginResult(0);
                                    cmccManager.getCmccState().setLastPage(
                                            ConstantDefine.LAST_PAGE_LOGIN);
                                    cmccManager.updateCmccStateForAidl();
                                    ((CMCCApplication) getApplication()).turnDataToBackgroud(false);
                                    ((CMCCApplication) getApplication()).startPushMsgCheck();
                                    Intent intent = new Intent(ConstantDefine.ACTION_LOGIN_STATE_CHANGED);
                                    sendBroadcast(intent);
                                    resultHandler.sendEmptyMessage(6);
                                    String apUrl = PortalAuthenticator.getInstance(cmccManager.getFrontGroudWlanStateChangeTool()).getLogoutUrlAndParams(currentSsid);
                                    LogUtil2.logError(logTag, "积分墙 下线地址 url:" + apUrl);
                                    CmccWifiUtils.writeLog(logTag + "积分墙 下线地址 url:" + apUrl);
                                    final String applyAccount = cmccManager.getMperferce().apply_account;
                                    // With a stored apply_account, a separate thread builds
                                    // online-notify parameters from the portal logout URL and
                                    // notifies the remote service; if building throws, the empty
                                    // default is sent.
                                    if (applyAccount != null
                                            && !"".equals(applyAccount)) {
                                        //上传用户登录状态
                                        new Thread(new Runnable() {
                                            public void run() {
                                                String paramDefault = "";
                                                try {
                                                    String url = PortalAuthenticator.getInstance(cmccManager.getFrontGroudWlanStateChangeTool()).getLogoutUrlAndParams(currentSsid);
                                                    LogUtil2.logError(logTag, url);
                                                    paramDefault = PortalUtil
                                                            .buildOnlineNotifyParams(url,
                                                                    applyAccount);

                                                } catch (Exception e1) {
                                                    e1.printStackTrace();
                                                }
                                                // The notify counter is reset before each new online
                                                // notification.
                                                cmccManager.onlineNotifyCount = 0;
                                                cmccManager.onlineNotify(
                                                        paramDefault, applyAccount,
                                                        "https://score.example:7443/wlanscore/onlineNotify.service", mainHandler);

                                            }
                                        }).start();

                                    }
                                    // Code 10 uploads collected events after a successful login.
                                    mainHandler.sendEmptyMessage(10);

                                } else if (loginResult == -1) {
                                    //登录状态判断 是否已登陆
                                    if (cmccManager.getCmccState().getmConnState().isConnected(context, currentSsid)) {
                                        // A failure while the connection state still reports this
                                        // SSID online is handled as an existing session.
                                        LogUtil2.logError(logTag, " 积分墙 已在线状态");
                                        CmccWifiUtils.writeLog(logTag + "积分墙 已在线状态");
                                        handleAlreadyOnline(currentSsid);
                                        return;
                                    }
                                    // 非当前有效登录线程的结果不处理
                                    if (cmccManager.getVaildLoginTreadId() != getId()) {
                                        // A newer login thread has replaced this one, so this
                                        // failure is logged and dropped.
                                        CmccWifiUtils.writeLog("登陆失败，当前线程id=" + getId()
                                                + " 有效线程id=" + cmccManager.getVaildLoginTreadId()
                                                + " 非有效线程，失败结果不处理");
                                        LogUtil2.logError(logTag, "登陆失败，当前线程id=" + getId()
                                                + " 有效线程id=" + cmccManager.getVaildLoginTreadId()
                                                + " 非有效线程，失败结果不处理");
                                        return;
                                    }
                                    // Failure: the response becomes an error message and an
                                    // uploaded error log, the SSID is marked disconnected, and
                                    // code 7 receives the response object for its retry decisions.
                                    PortalResponseObj responseObj = cmccManager.getCmccresObj();
                                    CMCCKeyValueList keyValues = new CMCCKeyValueList();
                                    String errorMessage = ErrorMessagesModule.getLoginErrorMessage(OfferWallActivityNew.this, responseObj);
                                    ErrorLogModule errorLog = new ErrorLogModule(responseObj, errorMessage, "LOGIN", CmccWifiUtils.formatTime(System.currentTimeMillis(),
                                            "yyyy-MM-dd HH:mm:ss"));
                                    ErrorLogModule.uploadErrorLog(OfferWallActivityNew.this, cmccManager, errorLog);
                                    LogUtil2.logError(logTag, " 积分墙 登录失败");
                                    CmccWifiUtils.writeLog(logTag + "积分墙 登录失败");
                                    cmccManager.getCmccState().getmConnState()
                                            .setConnStatus(context, false, currentSsid);
                                    if (keyValues.getUpdateList().size() > 0) {
                                        ((CMCCApplication) getApplication())
                                                .updatePerferce(keyValues);
                                    }
                                    cmccManager.getCmccState().setLastPage(
                                            ConstantDefine.LAST_PAGE_LOGIN);
                                    cmccManager.updateCmccStateForAidl();
                                    ((CMCCApplication) getApplication()).turnDataToBackgroud(false);
                                    resultHandler.sendMessage(resultHandler
                                            .obtainMessage(
                                                    7,
                                                    responseObj));

                                } else if (loginResult != 2) {
                                    // Any other result except 2 counts as online: pre-login result
                                    // 0 is stored, then handleAlreadyOnline chooses the message.
                                    cmccManager.getCmccState()
                                            .setPerLoginResult(0);
                                    handleAlreadyOnline(currentSsid);
                                    cmccManager.getCmccState().setLastPage(
                                            ConstantDefine.LAST_PAGE_LOGIN);
                                    cmccManager.updateCmccStateForAidl();
                                    ((CMCCApplication) getApplication()).turnDataToBackgroud(false);
                                }
                                return;
                            }
                            // The network changed to something else during the login.
                            resultHandler.sendEmptyMessage(0);
                            return;
                        }
                        resultHandler.sendEmptyMessage(0);
                    }
                };
                //将登录线程当前ID赋值成功线程id
                cmccManager.setVaildLoginTreadId(loginThread.getId());
                // The id is recorded before start, so the failure branch compares against this
                // thread unless another login started meanwhile.
                loginThread.start();
                return;
            }
            resultHandler.sendEmptyMessage(0);
            return;
        }
        resultHandler.sendEmptyMessage(0);
    }


}
