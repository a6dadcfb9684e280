/*
 * Drives the points-and-activities screen: the entry tiles, the check-in advert and the
 * pull-to-refresh flow. onCreate builds the views, and every onResume re-reads the feature flags
 * through setInit, reposts the cached advert list and fetches a fresh advert on a worker thread.
 * Worker threads hand results back to mHandler on the main thread, which stores the advert list
 * and caches it in shared preferences. Tile clicks share one 300 ms debounce timestamp, and most
 * of them go through isNeedShowDialog, which can open an SMS verification dialog. When
 * verification succeeds, the dialog re-runs the action recorded in showDialogFrom.
 */
package com.chinamobile.cmccwifi.newui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.zentezo.yellowpage.main.MainActivity;
import com.chinamobile.cmccwifi.activity.ExchangeScoreActivity;
import com.chinamobile.cmccwifi.activity.MyGetCoinActivity;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.view.LuckyTurntableActivity;
import com.chinamobile.cmccwifi.view.OfferWallActivityNew;
import com.chinamobile.cmccwifi.view.UserSignInDateActivity;
import com.chinamobile.cmccwifi.business.PushBizMessageDispather;
import com.chinamobile.cmccwifi.datamodule.Account;
import com.chinamobile.cmccwifi.datamodule.EventInfoModule;
import com.chinamobile.cmccwifi.datamodule.ReqPushBizMsgModule;
import com.chinamobile.cmccwifi.datamodule.ScoreActivitesAdvert;
import com.chinamobile.cmccwifi.fragment.CheckinDialogFragment;
import com.chinamobile.cmccwifi.fragment.RecommendAppFragment;
import com.chinamobile.cmccwifi.fragment.ScoreActivityListFragment;
import com.chinamobile.cmccwifi.fragment.SmsDialogFragment;
import com.chinamobile.cmccwifi.response.ResponseHeader;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.manager.FreeBizModule;
import com.chinamobile.cmccwifi.utils.AccountHelper;
import com.chinamobile.cmccwifi.utils.JsonUtil;
import com.chinamobile.cmccwifi.utils.NetworkChecker;
import com.chinamobile.cmccwifi.utils.SharedPreferencesUtils;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.Utils;
import com.chinamobile.cmccwifi.utils.VolleyTool;
import com.chinamobile.cmccwifi.utils.WLANUtils;
import com.chinamobile.cmccwifi.view.MySwipeRefreshLayout;
import com.google.gson.reflect.TypeToken;
import com.iflytek.viafly.webapp.WebActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the swipe layout's scroll probe and refresh listener, as the list fragment's load
 * callback (onLoaded ends a refresh) and as the grid fragment's recommend-app callback (which
 * toggles the recommend title).
 */
public class ScoreActivity extends FragmentActivity implements
        MySwipeRefreshLayout.OnChildScrollUpListener, SwipeRefreshLayout.OnRefreshListener,
        ScoreActivityListFragment.LoadCallback, RecommendAppFragment.IRecommandApp {
    private String tag = ScoreActivity.class.getSimpleName();

    private CMCCApplication mApplication;

    private CMCCManager mCMCCManager;
    private Context context;

    /**更新签到活动的广告图*/
    private static final int MSG_UPDATE_ACTIVITES_AD = 1;

    public static final int MSG_GETDUIBAURL_SUCCESS = 2;

    public static final int MSG_GETDUIBAURL_FAIL = 3;

    public CheckinDialogFragment fragment;

    private MySwipeRefreshLayout refreshLayout;

    private LinearLayout getFlow;

    private LinearLayout usersign_date;
    private LinearLayout getScore;

    private Button btnDial;
    private Button btnYellowpage;

    private LinearLayout dui_ba;

    private LinearLayout myExchange;

    private ImageView ivDial;
    private ImageView ivYellowpage;

    private LinearLayout Dial;
    private LinearLayout yellowpage;

    private LinearLayout ll_Main;

    private LinearLayout llCommandAppTitle;

    private ScrollView scorllView;

    private ImageView CheckInIamge;

    private TextView ad_desc;

    private View cut_off;

    /**
     * Code of the action that was interrupted by verification, read by the dialog success callback
     * in isNeedShowDialog: 0 yellow page, 1 sign-in calendar, 2 score exchange, 3 offer wall, 4
     * dial, 5 give coin, 6 DuiBa URL, 7 sign-in day, 8 exchange record.
     */
    private int showDialogFrom = 0;

    /**
     * Scroll offset seen on the previous canScrollUp call; each call compares against it to tell
     * which way the user is scrolling.
     */
    private int lastScrollY = 0;

    /**
     * While false, every global layout pass snaps the scroll view back to the top. The first touch
     * sets it true, and onResume, onPause and onRefresh clear it again.
     */
    private boolean isInitScorllPosition = false;

    /**
     * 用于按钮防抖动的时间戳
     */
    private long lastTimeShareClick = 0;

    /**
     * Set by onRefresh and cleared by onLoaded or onResume, so a second pull cannot start a reload
     * while one is still running.
     */
    private boolean isRefresh = false;

    private HashMap<String, String> map = new HashMap<String, String>();

    private String ssid;

    /**
     * Latest check-in advert list, written only on the main thread by mHandler or by the cache
     * reader, and serialised by saveToSharePrefer.
     */
    private List<ScoreActivitesAdvert> list;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * 是否开启了领积分活动(true开启，false不开启)
     */
    private boolean isGetData;
    /**
     * 是否开启了签到活动(true开启，false不开启)
     */
    private boolean isGetScore;
    /**
     * 积分活动(true开启，false不开启)
     */
    private boolean isScoreActivities;
    /**
     * 幸运转盘(true开启，false不开启)
     */
    private boolean isLuckyturntable;
    /**
     * 同城生活(true开启，false不开启)
     */
    private boolean isYellowPage;

    /**
     * Filled from the account inside the advert callback on a worker thread; the exchange-coin
     * report reads it later, and it stays null until that callback has run.
     */
    private String phoneNum;
    /**
     * Feature flags keep their false defaults when the manager has no preference object, which
     * hides the gated tiles until setInit finds one.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.score_activities);
        context=this;
        ssid = WLANUtils.getConnectedAP(this);
        mApplication = (CMCCApplication) this.getApplication();
        mCMCCManager = mApplication.getCMCCManager();
        if(mCMCCManager.getMperferce()!=null) {
            isGetData = mCMCCManager.getMperferce().isgetdata;
            isGetScore = mCMCCManager.getMperferce().isgetscore;
            isScoreActivities = mCMCCManager.getMperferce().isscoreactivities;
            isLuckyturntable = mCMCCManager.getMperferce().isluckyturntable;
            isYellowPage = mCMCCManager.getMperferce().isyellowpage;
        }

        // The check-in dialog fragment is created once here and exposed as a public field; this
        // class never shows it.
        fragment = new CheckinDialogFragment();

        init();
    }

    /**
     * Runs on every return to the screen: it resets the scroll and refresh guards, shows cached
     * adverts at once, starts a network fetch, and re-applies the feature flags.
     */
    @Override
    protected void onResume() {
        super.onResume();

        Utils.MobclickAgentonResume(this);

        isInitScorllPosition = false;

        isRefresh = false;

        // Posts the cached list through mHandler first, so the advert area has data before the
        // slower network request answers.
        getCacheDataToSetListView();

        // getCheckInAd makes a blocking platform request, so it runs off the main thread and
        // reports back only through mHandler messages.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getCheckInAd();
            }
        }).start();

        if(!isFinishing()){
            mApplication = (CMCCApplication)this.getApplication();
            mCMCCManager = mApplication.getCMCCManager();
        }
        // The flags may have changed while the screen was away, so the tile visibility and layout
        // are rebuilt on each resume.
        setInit();
    }

    /**
     * 初始化方法
     *
     * void
     */
    private void init() {
        // Binds every tile, hooks the swipe layout to this activity for refresh and scroll checks,
        // and wires each click to a debounced action method.
        isInitScorllPosition = false;
        llCommandAppTitle = (LinearLayout) findViewById(R.id.ll_command_app_title);
        llCommandAppTitle.setVisibility(View.GONE);
        getFlow = (LinearLayout) findViewById(R.id.get_flow);
        usersign_date = (LinearLayout) findViewById(R.id.usersign_date);
        getScore = (LinearLayout) findViewById(R.id.get_score);
        myExchange = (LinearLayout) findViewById(R.id.my_exchange_linear);
        refreshLayout = (MySwipeRefreshLayout) findViewById(R.id.swipelayout);
        refreshLayout.setColorSchemeResources(R.color.orange750);
        ll_Main = (LinearLayout) findViewById(R.id.ll_main);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnChildScrollUpListener(this);
        scorllView = (ScrollView) findViewById(R.id.sv_list_and_grid);
        // Layout passes can move the scroll view as fragments fill in. Snapping to the top on each
        // pass keeps the screen at its head until the user touches it.
        scorllView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!isInitScorllPosition) {
                    scorllView.scrollTo(0, 0);
                }
            }
        });
        // Returns false so the touch still reaches the scroll view; the handler only records that
        // the user has taken control of the position.
        scorllView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isInitScorllPosition = true;
                return false;
            }
        });

        btnDial = (Button) findViewById(R.id.btn_dial);
        btnYellowpage = (Button) findViewById(R.id.btn_yellowpage);

        ivDial = (ImageView) findViewById(R.id.iv_lingxi);
        ivYellowpage = (ImageView) findViewById(R.id.iv_share);
        //拔测
        Dial = (LinearLayout) findViewById(R.id.ll_dial);
        cut_off = findViewById(R.id.cut_off);
        Dial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intentDial();
            }
        });
        //同城生活
        yellowpage = (LinearLayout) findViewById(R.id.ll_yellowpage);
        yellowpage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intentYellowPage();
            }
        });

        ivDial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intentDial();
            }
        });
        ivYellowpage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intentYellowPage();
            }
        });

        btnDial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intentDial();
            }
        });
        btnYellowpage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intentYellowPage();
            }
        });

        // The grid fragment is declared in the layout, so it already exists after setContentView;
        // registering here lets it report success or failure of its recommend-app load.
        RecommendAppFragment gridViewFragment = (RecommendAppFragment) getSupportFragmentManager()
                .findFragmentById(R.id.activities_gridview_fragment);
        gridViewFragment.setRecommandCallback(this);


        // Opens a fixed web page with no debounce, network check or verification, unlike the other
        // tiles.
        getFlow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.startWebView(context, "http://flow.example/pams2/l/s.do?j=l&p=72&c=11073");
            }
        });


        usersign_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                usersignDay();
            }
        });



        getScore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                intentScoreExchange();
            }
        });


        myExchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exchangeRecord();
            }
        });
    }


    /**
     * Tracks the same debounce as the other tiles: a tap less than 300 ms after the previous one
     * only moves the timestamp. Taps at 1000, 1200 and 1450 ms are therefore all dropped after the
     * first, because each gap is under 300 ms.
     */
    private void exchangeRecord() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastTimeShareClick < 300) {
            lastTimeShareClick = System.currentTimeMillis();
        } else {
            lastTimeShareClick = System.currentTimeMillis();
            // Recorded before the check so that, once SMS verification succeeds, the dialog
            // callback re-enters this method via code 8.
            showDialogFrom = 8;
            // The same click event is reported on both branches; only the verified, online branch
            // opens the records screen, with request code 1.
            if (isNeedShowDialog()) {
                Utils.setUpLoadWangDaParams(this, "exchange_record_my_click", ssid);
            } else {
                Utils.setUpLoadWangDaParams(this, "exchange_record_my_click", ssid);
                Intent intent = new Intent(this, MyGetCoinActivity.class);
                intent.putExtra("type", 0);
                startActivityForResult(intent, 1);
            }
        }
    }


    /**
     * Follows the same debounce-and-verify pattern as exchangeRecord, with code 7, and opens the
     * calendar without waiting for a result.
     */
    private void usersignDay() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastTimeShareClick < 300) {
            lastTimeShareClick = System.currentTimeMillis();
        } else {
            lastTimeShareClick = System.currentTimeMillis();
            showDialogFrom = 7;
            if (isNeedShowDialog()) {
                Utils.setUpLoadWangDaParams(this, "tab_my_exchange_click", ssid);
            } else {
                Utils.setUpLoadWangDaParams(this, "tab_my_exchange_click", ssid);
                Intent intent = new Intent(this,UserSignInDateActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Starts a background check-in query that reports to mHandler; no code in this class calls it.
     */
    private void doCheckIn() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                mCMCCManager.querycheckIn(mHandler);

            }
        }).start();
    }

    /**
     * 联网检测处理
     *
     * flag 标志
     *
     */
    public void checkNetwork(int flag) {
        // The first argument is true only when the manager exists and one of the listed
        // login-state codes is set. On an available network, flag 4 opens the exchange records and
        // flag 7 opens the sign-in calendar; the other flags do nothing.
        NetworkChecker nc = new NetworkChecker(this,
                this, mCMCCManager.getFrontGroudWlanStateChangeTool());
        nc.checkNetwork(
                mCMCCManager != null
                        && (mCMCCManager.getMperferce().cmccs_login_state == 11
                        || mCMCCManager.getMperferce().cmccs_login_state == 21
                        || mCMCCManager.getMperferce().cmccs_login_state == 31 || mCMCCManager
                        .getMperferce().cmccs_login_state_web == 51), new NetworkChecker.ICallback() {

                    @Override
                    public void onNetworkInvalid() {
                    }

                    @Override
                    public void onNetworkAvailable() {
                        if (flag == 1 || flag == 2 || flag == 3) {
                        } else if (flag == 4) {
                            actionforMyExchangeCoin();
                        } else if (flag == 5 || flag == 6) {
                        } else if (flag == 7) {
                            actionforMyUserSignDate();
                        }
                    }

                    @Override
                    public boolean gotoLogin() {
                        return false;
                    }
                }, mCMCCManager.getMperferce().judgeRoaming);
    }

    /**
     * Shows a toast when the network is unusable but goes on anyway; an unverified user is asked
     * to verify first and then sent to the exchange records.
     */
    public void actionforMyExchangeCoin() {
        // The toast is only a warning, since navigation goes on either way. An account tied to the
        // current SSID decides between verification and opening the records.
        checkIsNormalNetWork();
        if (!isUserAuthed()) {
            auth(MyGetCoinActivity.class);
        } else {
            // Reports the click with the phone number cached by the advert callback, which may
            // still be null if no advert response has arrived yet.
            Utils.setUpLoadWangDaParams(this, "favorable_code_click", ssid, getString(R.string.Favorable_exchange), phoneNum);
            Intent intent = new Intent(this, MyGetCoinActivity.class);
            intent.putExtra("type", 0);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Warns but never blocks; callers carry on after the toast.
     */
    private void checkIsNormalNetWork() {
        if (!NetworkChecker.checkNetWithoutPreLogin(this, mCMCCManager)) {
            ToastUtil.showShortTip(this, getString(R.string.score_no_internet));
        }
    }

    /**
     * A user counts as verified only when an account exists for the connected SSID and that
     * account has a non-empty name. An empty name or a missing account both give false.
     */
    public boolean isUserAuthed() {
        boolean flag = false;
        String ssid = WLANUtils.getConnectedAP(this);
        Account account = AccountHelper.getInstance(this)
                .getAccountBySsid(ssid);
        if (account != null) {
            String phoneNum = account.getName();
            if (!TextUtils.isEmpty(phoneNum)) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Shows the SMS dialog. On success it opens the given screen with request code 1, adding type
     * 0 only for the coin records screen. A null class makes success a no-op, and failure does
     * nothing.
     */
    public void auth(final Class<?> clas) {
        final SmsDialogFragment smsDialog = new SmsDialogFragment();
        final FragmentManager fragManager = getSupportFragmentManager();
        smsDialog.setResultCallback(new SmsDialogFragment.ResultCallback() {
            @Override
            public void failure(String phoneNum, String cmccDesc, boolean isBackParam) {

            }

            @Override
            public void success(String phoneNum, boolean success, SmsDialogFragment smsDialogFragment) {
                if (clas != null) {
                    Intent intent = new Intent(ScoreActivity.this, clas);
                    if (clas == MyGetCoinActivity.class) {
                        intent.putExtra("type", 0);
                    }
                    startActivityForResult(intent, 1);
                }
            }
        });
        smsDialog.show(fragManager, SmsDialogFragment.class.getSimpleName());
    }

    /**
     * An unverified user verifies first and is then sent to the calendar.
     */
    public void actionforMyUserSignDate() {
        // Checks the network and verification just like actionforMyExchangeCoin, but the calendar
        // intent carries no extras.
        checkIsNormalNetWork();
        if (!isUserAuthed()) {
            auth(UserSignInDateActivity.class);
        } else {
            Intent intent = new Intent(this, UserSignInDateActivity.class);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * 启动签到日历Activity
     *
     * void
     */
    private void intentUserSignInDate() {
        // Reached only from the verification callback with code 1. On a pass it opens the calendar
        // without storing the new timestamp, so the next tap is measured against the older click.
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastTimeShareClick < 300) {
            lastTimeShareClick = System.currentTimeMillis();
        } else {
            Intent intent = new Intent(this, UserSignInDateActivity.class);
            startActivity(intent);
        }
    }

    /*
    *   拔测  弹指转盘
     */
    private void intentDial() {
        // Code 4 lets a successful verification reopen the lucky turntable; without network or
        // verification it only reports the click.
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastTimeShareClick < 300) {
            lastTimeShareClick = System.currentTimeMillis();
        } else {
            lastTimeShareClick = System.currentTimeMillis();

            showDialogFrom = 4;
            if (isNeedShowDialog()) {
                Utils.setUpLoadWangDaParams(this, "lucky_disc_click", ssid);
            } else {
                Utils.setUpLoadWangDaParams(this, "lucky_disc_click", ssid);
                Intent intent = new Intent(this, LuckyTurntableActivity.class);
                startActivity(intent);
            }
        }
    }



    /**
     * 启动同城信息的Activity
     *
     * void
     */
    private void intentYellowPage() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastTimeShareClick < 300) {
            lastTimeShareClick = System.currentTimeMillis();
        } else {
            lastTimeShareClick = System.currentTimeMillis();

            // Checks only the network, with no SMS verification, which is why code 0 in the
            // verification callback is never set by this method.
            if (!Utils.isNetworkeAvailable(this, mCMCCManager, false)) {
                ToastUtil.showShortTip(this, getString(R.string.score_no_internet));
            } else {
                Utils.setUpLoadWangDaParams(this, "lives_activities_click", ssid);
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * 启动获取兑吧地址的方法
     *
     * void
     */
    private void GetDuiBaUrl() {
        // Code 6 marks this action. Once verified and online, the DuiBa URL query runs on a worker
        // thread and its success message makes mHandler open the page.
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastTimeShareClick < 300) {
            lastTimeShareClick = System.currentTimeMillis();
        } else {
            lastTimeShareClick = System.currentTimeMillis();

            showDialogFrom = 6;
            if (!isNeedShowDialog()) {

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (mCMCCManager != null)
                            mCMCCManager.queryDuiBaUrl(mHandler);
                    }
                }).start();
            }
        }
    }

    /**
     * 启动获取赠送积分的Activity
     *
     * void
     */
    private void intentGive_Coin() {
        // Returns early when the dialog path is taken; after a successful verification the
        // callback re-enters through code 5.
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastTimeShareClick < 300) {
            lastTimeShareClick = System.currentTimeMillis();
        } else {
            lastTimeShareClick = System.currentTimeMillis();

            showDialogFrom = 5;
            if (isNeedShowDialog()) {
                return;
            }
            Intent intent = new Intent(context, GivePresentCoinActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 启动Offer墙的Activity
     * <p/>
     * void
     */
    private void intentOfferWall() {
        // Code 3 marks this action; the offer wall is opened with ActivityType 1 in its extras.
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastTimeShareClick < 300) {
            lastTimeShareClick = System.currentTimeMillis();
        } else {
            lastTimeShareClick = System.currentTimeMillis();

            showDialogFrom = 3;
            if (isNeedShowDialog()) {
                Utils.setUpLoadWangDaParams(this, "mibi_exchange_activities_click", ssid);
            } else {
                Utils.setUpLoadWangDaParams(this, "mibi_exchange_activities_click", ssid);
                Intent intent = new Intent(this, OfferWallActivityNew.class);
                Bundle bundle = new Bundle();
                bundle.putInt("ActivityType", 1);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    /**
     * 启动积分兑换的Activity
     * <p/>
     * void
     */
    private void intentScoreExchange() {
        // Code 2 marks this action; the click is reported whether or not the score exchange screen
        // is opened.
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastTimeShareClick < 300) {
            lastTimeShareClick = System.currentTimeMillis();
        } else {
            lastTimeShareClick = System.currentTimeMillis();

            showDialogFrom = 2;
            if (isNeedShowDialog()) {
                Utils.setUpLoadWangDaParams(this, "mibi_my_click", ssid);
            } else {
                Utils.setUpLoadWangDaParams(this, "mibi_my_click", ssid);
                Intent intent = new Intent(this, ExchangeScoreActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * 启动灵犀网页Activity
     * <p/>
     * void
     */
    private void intentLingxi() {
        // Needs only a network, not a verified phone number, and reports with an empty second
        // parameter.
        if (!Utils.isNetworkeAvailable(this, mCMCCManager, false)) {
            ToastUtil.showShortTip(this,getString(R.string.score_no_internet));
        } else {
            Utils.setUpLoadWangDaParams(this, "click_activities_lingxi", "");
            Intent intent = new Intent(this, WebActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 启动兑吧网页的Activity
     * <p/>
     * void
     */
    private void intentDuiBa(String DuiBaUrl) {
        // Called on the main thread by mHandler with the URL from the success message; it passes
        // the navigation and title colours that the page expects.
        Utils.setUpLoadWangDaParams(this, "click_duiba", "click_duiba", DuiBaUrl);
        Intent intent = new Intent();
        intent.setClass(this, DuiBaCreditActivity.class);
        //必要参数
        intent.putExtra("navColor", "#329af3");
        intent.putExtra("titleColor", "#ffffff");


        intent.putExtra("url", DuiBaUrl);
        startActivity(intent);
        // The listener is a static field on the credit activity and is set after startActivity, so
        // it replaces any earlier screen's listener and holds a reference to this activity. Only
        // the copy-code hook acts.
        DuiBaCreditActivity.creditsListener = new DuiBaCreditActivity.CreditsListener() {
            @Override
            public void onShareClick(WebView view, String shareUrl, String title, String content, String requestId) {
                //接入分享接口

            }

            @Override
            public void onCopyCode(WebView view, String code) {
                //接入复制接口
                ClipboardManager cmb = (ClipboardManager) ScoreActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(code);
                ToastUtil.showShortOk(ScoreActivity.this, "已复制到系统剪贴板");
            }

            @Override
            public void onLoginClick(WebView view, String redirectUrl) {
                //接入登录接口

            }

            @Override
            public void onLocalRefresh(WebView view, String newCreditsNum) {
                //本地刷新接口

            }
        };
    }

    /**
     * 获取签到活动广告
     * <p/>
     * void
     */
    public void getCheckInAd() {
        /** 需要查询的资源列表 */
        List<ReqPushBizMsgModule> requestPushBizResouceList = new ArrayList<ReqPushBizMsgModule>();
        /** 签到活动广告 */
        ReqPushBizMsgModule reqResource = new ReqPushBizMsgModule();
        // Requests a single resource code with an empty last time, and the callback later looks up
        // the reply under this same code.
        reqResource.resourceCode = "CP0230000005"; // 资源代码
        reqResource.lastTime = ""; // 开始请求时间
        requestPushBizResouceList.add(reqResource);
        // 支撑平台数据请求
        Utils.writeLogTime("4-1访问支撑平台");
        // Start time for the elapsed-milliseconds figure logged once per advert in the callback.
        final long beginTime = System.currentTimeMillis();
        PushBizMessageDispather pushDispather = new PushBizMessageDispather();
        boolean isOrg = false;
        String orgPhoneNum = "";

        // The callback may run off the main thread, so it never touches views; every UI change
        // goes through mHandler messages.
        pushDispather.searchBizMessages(this, mCMCCManager.getCmccState(),
                mCMCCManager.getMperferce(),
                requestPushBizResouceList,
                new PushBizMessageDispather.PushMessageCallback() {

                    @Override
                    public void handlePushMessage(ResponseHeader header,
                                                  Map<String, List> bizMessageMap) {

                        // Reads the account afresh on each response, so the cached phone number
                        // tracks the current account.
                        Account account = AccountHelper.getInstance(getApplication()).getAccount(5);
                        phoneNum = account.getName();

                        // A zero header code means success. A non-zero code is only reported, and
                        // a null header leaves the adverts unchanged.
                        if (header != null && header.getCode() == 0) {
                            // 判断签到活动广告处理

                            if (bizMessageMap != null) {
                                // 事件型消息
                                List<EventInfoModule> successEventList = new ArrayList<EventInfoModule>();
                                // 获取资源型消息
                                List<ScoreActivitesAdvert> bizInfostmep = new ArrayList<ScoreActivitesAdvert>();
                                // 签到活动广告资源消息
                                final List bizList = bizMessageMap
                                        .get("CP0230000005");
                                // Each entry is cast to FreeBizModule and reduced to an image URL
                                // and a title. A click-free success report is sent once per
                                // advert, so three adverts give three reports.
                                if (bizList != null && bizList.size() > 0) {
                                    for (int i = 0; i < bizList.size(); i++) {
                                        FreeBizModule biz = (FreeBizModule) bizList
                                                .get(i);
                                        ScoreActivitesAdvert advert = new ScoreActivitesAdvert();
                                        Utils.writeLogTime("4-2得到广告信息 resourceId="
                                                + biz.getResouceid());
                                        Utils.writeLogTime("4"
                                                + "访问支撑平台，得到广告信息 "
                                                + " Time="
                                                + (System.currentTimeMillis() - beginTime)
                                                + "ms");
                                        advert.setImgUrl(biz.getImgURL(ScoreActivity.this));
                                        advert.setImgDesc(biz.getImgTitle());
                                        bizInfostmep.add(advert);
                                        Utils.setUpLoadWangDaParams(context, "activities_get_activities_checkin_ad_success", "CP0230000005", ssid,phoneNum);
                                    }
                                }
                                int successEventSize = 0;
                                int bizInfostmepSize = 0;
                                successEventSize = successEventList.size();
                                bizInfostmepSize = bizInfostmep.size();

                                // Both sizes are list sizes, so their sum is at least zero and the
                                // collected list, empty or not, is posted. The null message below
                                // is sent only when the reply map itself is null.
                                if ((successEventSize + bizInfostmepSize) >= 0) {
                                    // 发送消息更新UI
                                    mHandler.sendMessage(mHandler.obtainMessage(
                                            MSG_UPDATE_ACTIVITES_AD, bizInfostmep));
                                } else {
                                    // 发送消息更新UI
                                    mHandler.sendMessage(mHandler.obtainMessage(
                                            MSG_UPDATE_ACTIVITES_AD, null));
                                }
                            } else {
                                // 发送消息更新UI
                                mHandler.sendMessage(mHandler.obtainMessage(
                                        MSG_UPDATE_ACTIVITES_AD, null));
                            }

                        } else if (header != null && header.getCode() != 0) {
                            // 获取失败时上报
                            int errCode = header.getCode();
                            // The error code and message are read but left out of the report,
                            // which carries only the resource code, SSID and phone number.
                            String errMsg = header.getErrorMessage();
                            Utils.setUpLoadWangDaParams(context, "activities_get_activities_checkin_ad_fail", "CP0230000005", ssid,phoneNum);
                        }

                    }

                }, ssid, isOrg, orgPhoneNum);

        // 支撑平台数据请求
        mCMCCManager.getCheckInSupportAd(this);
    }

    /**
     * 网络不可用或未验证手机号（此时弹出短信验证框）时返回true
     *
     * @return
     */
    public boolean isNeedShowDialog() {
        // Starts as true, so a missing network or an empty phone number both tell the caller to
        // stop; only the last branch gives false.
        boolean flag = true;

        // Uses the account fetched with key 5, while isUserAuthed looks the account up by SSID, so
        // the two checks can disagree.
        Account account = AccountHelper.getInstance(this).getAccount(5);
        final String phoneNum = account.getName();
        // Offline wins over unverified: the toast appears and no dialog opens, so the caller's
        // action is simply dropped.
        if (!Utils.isNetworkeAvailable(this, mCMCCManager, false)) {
            ToastUtil.showShortTip(this,getString(R.string.score_no_internet));
        } else if (TextUtils.isEmpty(phoneNum)) {
            // The dialog is shown before its callback is attached; the callback dispatches on
            // showDialogFrom as it stands when verification finishes, not when the dialog opened.
            final SmsDialogFragment dialogFragment = new SmsDialogFragment();
            dialogFragment.show(getSupportFragmentManager(), "sms");
            // Failure just closes the dialog. Success re-runs the recorded action, and that action
            // passes through the 300 ms debounce and this check again.
            dialogFragment.setResultCallback(new SmsDialogFragment.ResultCallback() {
                @Override
                public void failure(String phoneNum, String cmccDesc, boolean isBackParam) {
                    dialogFragment.dismiss();
                }

                @Override
                public void success(String phoneNum, boolean success, SmsDialogFragment smsDialogFragment) {
                    // 验证成功后继续之前的操作
                    if (showDialogFrom == 0) {
                        intentYellowPage();
                    }
                    if (showDialogFrom == 1) {
                        intentUserSignInDate();
                    }

                    if (showDialogFrom == 2) {
                        intentScoreExchange();
                    }

                    if (showDialogFrom == 3) {
                        intentOfferWall();
                    }
                    if (showDialogFrom == 4) {
                        intentDial();
                    }
                    if (showDialogFrom == 5) {
                        intentGive_Coin();
                    }
                    if (showDialogFrom == 6) {
                        GetDuiBaUrl();
                    }

                    if (showDialogFrom == 7) {
                        usersignDay();
                    }

                    if (showDialogFrom == 8) {
                        exchangeRecord();
                    }
                }
            });
        } else {
            // Only here, with a network and a non-empty phone number, does the caller go on to
            // navigate.
            flag = false;
        }

        return flag;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reacts only when request code 1 returns result code 11, and then posts an empty task
        // that runs 500 ms later.
        if (requestCode == 1 && resultCode == 11) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            },500);
        }


    }

    @Override
    public void onRefresh() {
        // Blocks overlapping refreshes until onLoaded is called back from the list
        // fragment.
        if (!isRefresh) {
            // Resetting the scroll flag lets layout passes during the reload pull the view back to
            // the top.
            isRefresh = true;
            isInitScorllPosition = false;
            // The list fragment is also declared in the layout, so the lookup finds it without a
            // transaction.
            final ScoreActivityListFragment listFragment = (ScoreActivityListFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.activities_list_fragment);
            // The callback is set before the reload so the fragment can reach onLoaded,
            // which stops the spinner.
            listFragment.setLoadCallback(this);
            final RecommendAppFragment gridViewFragment = (RecommendAppFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.activities_gridview_fragment);
            // Both requests block and run one after the other on a single worker thread; the list
            // fragment's load then ends the refresh via onLoaded.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getCheckInAd();
                    listFragment.requestAdverts();
                }
            }).start();
            // The grid reload starts on the main thread, and its result only toggles the recommend
            // title through the callback methods.
            gridViewFragment.getRecommendApp();

            // A refresh also re-reads the feature flags, so tiles switched on or off remotely can
            // change without leaving the screen.
            setInit();

        }
    }

    @Override
    public boolean canScrollUp() {
        // Called by the swipe layout to decide whether a downward pull scrolls the content or
        // starts a refresh; it updates lastScrollY on every call.
        int currentScrollY = scorllView.getScrollY();
        // Example: last 120, current 80 gives true, because the content is still above the top;
        // current 0 gives false, so a refresh may start; current 150 after 120 gives false,
        // because the offset grew.
        if (currentScrollY <= lastScrollY) {//向上滑动
            if (currentScrollY == 0) {//滑到顶部
                lastScrollY = currentScrollY;
                return false;
            } else {
                lastScrollY = currentScrollY;
                return true;
            }
        } else {
            lastScrollY = currentScrollY;
            return false;
        }
    }

    public void saveToSharePrefer() {
        // Overwrites the cached advert JSON with the current list, including an empty list posted
        // from a successful reply.
        String data = JsonUtil.EntityToJson(list);
        SharedPreferencesUtils.setValue(this, "share_prefer_checkin_area", data);
    }

    private void getCacheDataToSetListView() {
        // An empty string means nothing is cached; an empty or unparsable list is ignored, so the
        // screen keeps what it already had.
        String data = SharedPreferencesUtils.getValue(this,
                "share_prefer_checkin_area", "");

        if (!TextUtils.isEmpty(data)) {
            List<ScoreActivitesAdvert> adverts = (List<ScoreActivitesAdvert>) JsonUtil
                    .jsonToEntity(
                            data,
                            new TypeToken<List<ScoreActivitesAdvert>>() {
                            }.getType());
            if (adverts != null && adverts.size() > 0) {
                list = adverts;
                mHandler.sendMessage(mHandler.obtainMessage(
                        MSG_UPDATE_ACTIVITES_AD, list));
            }
        }
    }

    @Override
    public void onLoaded() {
        // Clears the refresh guard and stops the spinner, so the next pull can start a new reload.
        isRefresh = false;
        refreshLayout.setRefreshing(false);
    }

    /**
     * Runs on the main thread and is the only place where worker-thread results update this
     * activity's state or start screens.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_ACTIVITES_AD:
                    // A null object is skipped, so a failed reply keeps the previous list and
                    // cache. Any non-null object replaces the list and the cache.
                    if (msg.obj != null || (msg.obj instanceof List)) {
                        list = (List<ScoreActivitesAdvert>) msg.obj;
                        saveToSharePrefer();
                        if (list != null && list.size() > 0) {

                            String imgUrl = list.get(0).getImgUrl();

                            // Only the first advert's image is requested, and only when its URL is
                            // non-empty.
                            if (!TextUtils.isEmpty(list.get(0).getImgUrl())) {
                                VolleyTool.getInstance(ScoreActivity.this).loadImage(list.get(0).getImgUrl(), new ImageLoader.ImageListener() {
                                    @Override
                                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                        response.getBitmap();
                                    }

                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                    }
                                });
                            }
                        }
                    }
                    break;
                case MSG_GETDUIBAURL_SUCCESS:
                    // The success message carries the DuiBa page URL as its object.
                    String Url = (String) msg.obj;
                    intentDuiBa(Url);
                    break;
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        Utils.MobclickAgentonPause(this);

        // Cleared so that after returning, layout passes can again reset the scroll view to the
        // top until the user touches it.
        isInitScorllPosition = false;

    }

    @Override
    public void getRecommandAppSuccess() {

        // The recommend title is shown only after the grid fragment reports a successful load, and
        // it is hidden again on failure.
        llCommandAppTitle.setVisibility(View.VISIBLE);
    }

    @Override
    public void getRecommandAppFailure() {

        llCommandAppTitle.setVisibility(View.GONE);
    }

    public void setInit() {
        // Re-reads the five flags; if the preference object is null, the values from the last
        // successful read stay in place.
        if(mCMCCManager.getMperferce()!=null) {
            isGetData = mCMCCManager.getMperferce().isgetdata;
            isGetScore = mCMCCManager.getMperferce().isgetscore;
            isScoreActivities = mCMCCManager.getMperferce().isscoreactivities;
            isLuckyturntable = mCMCCManager.getMperferce().isluckyturntable;
            isYellowPage = mCMCCManager.getMperferce().isyellowpage;
        }

        // The score tile's visibility follows its own flag alone.
        if (isGetScore) {
            getScore.setVisibility(View.VISIBLE);
        } else {
            getScore.setVisibility(View.GONE);
        }


        // The dial and yellow-page tiles share one row: with both on it is left as laid out, with
        // one on the divider and the other tile are hidden, and with neither on the whole row is
        // hidden.
        if (isLuckyturntable && isYellowPage) {
            Dial.setVisibility(View.VISIBLE);
            yellowpage.setVisibility(View.VISIBLE);
        } else if (!isLuckyturntable && isYellowPage) {
            // Once hidden, the divider and tile are never shown again by the both-on branch, so
            // flags turning back on take effect only on a new activity.
            cut_off.setVisibility(View.GONE);
            Dial.setVisibility(View.GONE);
            yellowpage.setVisibility(View.VISIBLE);
            WindowManager wm = (WindowManager) getBaseContext()
                    .getSystemService(Context.WINDOW_SERVICE);
            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) ll_Main.getLayoutParams();
            llp.gravity = Gravity.LEFT;
            // The single remaining tile takes half the display width, left-aligned; for example a
            // 1080-pixel-wide display gives 540.
            llp.width = (wm.getDefaultDisplay().getWidth() / 2);
            ll_Main.setLayoutParams(llp);

        } else if (isLuckyturntable && !isYellowPage) {
            cut_off.setVisibility(View.GONE);
            Dial.setVisibility(View.VISIBLE);
            yellowpage.setVisibility(View.GONE);
            WindowManager wm = (WindowManager) getBaseContext()
                    .getSystemService(Context.WINDOW_SERVICE);
            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) ll_Main.getLayoutParams();
            llp.gravity = Gravity.LEFT;
            llp.width = (wm.getDefaultDisplay().getWidth() / 2);
            ll_Main.setLayoutParams(llp);
        } else if (!isLuckyturntable && !isYellowPage) {
            // Hiding the row alone leaves the individual tiles' visibility unchanged.
            ll_Main.setVisibility(View.GONE);
        }

    }
}
