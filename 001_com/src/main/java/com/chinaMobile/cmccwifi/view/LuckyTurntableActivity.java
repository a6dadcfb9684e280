/*
 * Runs a lucky-wheel lottery screen. On create it shows a downsampled background, cached cost,
 * rule and caption texts, and a progress dialog. A worker thread then asks PushMarketingManager
 * for three resource codes (wheel image, cost and rule, captions); the results are cached in
 * SharedPrefs and applied on the UI thread through runOnUiThread or the handler. Tapping the
 * pointer checks that data arrived, the login state and the cached score against the cached cost,
 * then calls cmccManager.lottery on a worker thread; handler messages spin the wheel and show a
 * result dialog. The drawing flag blocks new draws, the record screen and the title back button
 * until message 7 clears it.
 */
package com.chinamobile.cmccwifi.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.nineoldandroids.animation.ValueAnimator;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.activity.BaseActivity;
import com.chinamobile.cmccwifi.activity.LoginActivity;
import com.chinamobile.cmccwifi.business.PushMarketingManager;
import com.chinamobile.cmccwifi.business.PushMarketingManager.PushBizCallback;
import com.chinamobile.cmccwifi.datamodule.LotteryResultModule;
import com.chinamobile.cmccwifi.datamodule.ReqPushBizMsgModule;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.response.ResponseHeader;
import com.chinamobile.cmccwifi.response.ScoreInfoXmlHandler;
import com.chinamobile.cmccwifi.fragment.LotteryResultDialogFragment;
import com.chinamobile.cmccwifi.fragment.ProgressDialogFragment;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.manager.FreeBizModule;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.WindowUtils;
import com.chinamobile.cmccwifi.utils.SharedPrefs;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.WifiUtils;
import com.chinamobile.cmccwifi.utils.AccountProvider;
import com.chinamobile.cmccwifi.utils.CommonHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 来电幸运大转盘页面
 */
public class LuckyTurntableActivity extends BaseActivity {
    private LinearLayout backgroundLayout;

    private TextView ruleView;
    private ImageView pointerView;
    private TextView scoreView;

    private TextView takeScoreView;
    private AutoScrollTextView scrollTextView;
    /**
     * Gets the rotation animation, and its bitmap is replaced by the downloaded wheel image in
     * loadBackground.
     */
    private ImageView turntableView;

    /**
     * Shown in initListeners and shown again by handler message 6 when it is not already added;
     * closed only through dismissProgress.
     */
    private ProgressDialogFragment progressDialog;
    /**
     * Becomes true only when the wheel image download succeeds; while it is false, the back key in
     * the progress dialog finishes the activity.
     */
    private boolean imageLoaded = false;
    /**
     * Written from the push callback and read by the pointer click; while false, every tap only
     * shows the "activity ended" toast.
     */
    private boolean dataLoaded;

    private CMCCApplication app;
    private CMCCManager cmccManager;

    /**
     * Set by handler message 0 or 1 and read by onAnimationEnd, so the dialog shown after a spin
     * uses the latest value.
     */
    LotteryResultModule result = null;//抽奖结果
    /**
     * True from a pointer tap until message 7, an early return in startLottery, message 1 or
     * onDestroy; blocks repeated draws and leaving the screen mid-spin.
     */
    private boolean drawing = false;
    /**
     * Counts failed push requests. First failure: 0 → message 6 → 1, retry. Second: 1 → 6 → 2,
     * retry. Third: 2 → message 5, which ends the attempts and resets it to 0; loadBackground also
     * resets it.
     */
    private int retryCount = 0;

    /**
     * Set in onPause and onSaveInstanceState and cleared in onResume; dismissProgress and
     * showLotteryResult skip their fragment transactions while it is true.
     */
    private boolean paused = false;

    private TelephonyManager telManager;
    private boolean hasSim; //是否存在SIM卡
    private String logTag = LuckyTurntableActivity.class.getSimpleName();

    @Override
    protected void assignViews() {
        super.assignViews();
        backgroundLayout = (LinearLayout) findViewById(R.id.luck_bg);

        // Decodes the full resource first; its size is the bound that scaleBackground uses to pick
        // a sample size.
        Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.lucky_background);
        // scaleBackground recycles the bitmap it receives, so the returned bitmap must replace b
        // before any further use.
        b = scaleBackground(b);
        BitmapDrawable drawable = new BitmapDrawable(getResources(), b);
        backgroundLayout.setBackground(drawable);

        ruleView = (TextView) findViewById(R.id.tv_lucky_rule);
        takeScoreView = (TextView) findViewById(R.id.tv_take_score);
        scoreView = (TextView) findViewById(R.id.tv_lucky_score);
        scrollTextView = (AutoScrollTextView) findViewById(R.id.tv_auto_scroll);
        // 默认隐藏滚动文字
        scrollTextView.setVisibility(View.GONE);

        turntableView = (ImageView) findViewById(R.id.img_lucky_turntable);
        pointerView = (ImageView) findViewById(R.id.img_point);
    }

    @Override
    protected void initData() {
        super.initData();
        app = (CMCCApplication) getApplication();
        cmccManager = app.getCMCCManager();
        telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        hasSim = CmccWifiUtils.isSimReady(telManager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // Each resume asks the server for the current score; the answer arrives as handler message
        // 2, which caches it and updates scoreView.
        refreshScore();
        scrollTextView.startScrolling();
        LogUtil2.logInfo(logTag, "onResume");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * synchronized guards only the thread start; the query runs on the new thread and reports back
     * through the handler.
     */
    private synchronized void refreshScore() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtil2.logInfo(logTag, "refreshScore");
                if (cmccManager == null) {
                    return;
                }
                //查询用户分数
                cmccManager.queryScore(Constant.scoreHost, handler);
            }
        }).start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        scrollTextView.stopScrolling();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, or the window feature cannot be
        // applied.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowUtils.setTranslucentStatus(this);
        setContentView(R.layout.lucky_turntable);

        // assignViews must precede initListeners and refreshTexts because both write to the views
        // it looks up; initData sets cmccManager before onResume calls refreshScore.
        assignViews();
        initData();
        initBackBtn();
        initListeners();
        refreshTexts();
        // The 3000 is not waited on here; requestLotteryData forwards it as the timeout of the
        // push request.
        loadDataDelayed(3000);
    }

    /**
     * Moves the push request off the main thread; the same path is used for the first load and for
     * retries from message 6.
     */
    private void loadDataDelayed(final long delayMillis) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                requestLotteryData(delayMillis);
            }
        }).start();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initListeners() {
        // Cached captions and the cached score are shown at once, before any network data arrives.
        loadCachedScrollText();
        scoreView.setText(getString(R.string.lucky_score) + String.valueOf(SharedPrefs.getInt(this, "share_prefer_user_score_num", 0)));

        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //广告还未加载完
                if (!dataLoaded) {
                    ToastUtil.showShortTip(LuckyTurntableActivity.this, "活动已结束");
                    return;
                }
                //判断 账号信息
                if (checkLoginState()) {
                    return;
                }
                String phone = AccountProvider.getInstance(LuckyTurntableActivity.this).getAccountOfType(5).getName();
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("ssid", WifiUtils.getNetworkType(LuckyTurntableActivity.this));
                CommonHelper.getInstance().recordEvent(LuckyTurntableActivity.this,
                        "draw_lucky_disc_click", phone, param);
                if (drawing) {
                    return;
                }
                drawing = true;
                startLottery();
            }
        };
        pointerView.setOnClickListener(listener);

        findViewById(R.id.tv_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawing) {
                    return;
                }
                String phone = AccountProvider.getInstance(LuckyTurntableActivity.this)
                        .getAccountOfType(5).getName();
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("phoneNum", phone);
                CommonHelper.getInstance().recordEvent(LuckyTurntableActivity.this,
                        "myprize_lucky_disc",phone,param);
                Intent intent = new Intent(LuckyTurntableActivity.this, WinningRecordActivity.class);
                startActivity(intent);
            }
        });

        // The loading dialog is shown as soon as listeners exist; image success or failure,
        // message 5 and the retry path are what close it.
        progressDialog = new ProgressDialogFragment();
        Bundle args = new Bundle();
        //设置弹出对话框的提示语
        args.putString("tips", getString(R.string.lucky_tv_loading_background));
        progressDialog.setArguments(args);
        progressDialog.show(getSupportFragmentManager(), getClass().getSimpleName());

        progressDialog.setKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning false leaves normal back handling to the dialog; the activity is
                // finished as well only while the image has not loaded.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (!imageLoaded) {
                        finish();
                    }
                }
                return false;
            }
        });
    }

    /**
     * Reads only the resource bounds and doubles inSampleSize until both sampled sides fit the
     * decoded bitmap. Example: bounds 2160x3840 against a decoded 1080x1920 gives 2. The resource
     * is then decoded again as RGB_565, at two bytes per pixel instead of four.
     */
    private Bitmap scaleBackground(Bitmap b) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.lucky_background, options);
        int dHeight = b.getHeight();
        int dWidth = b.getWidth();
        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;
        while (true) {
            if (width / inSampleSize <= dWidth && height / inSampleSize <= dHeight) {
                break;
            }
            inSampleSize *= 2;
        }
        // The first decode is freed before the second one to lower peak memory.
        b.recycle();
        System.gc();
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeResource(getResources(), R.drawable.lucky_background, options);
    }

    /**
     * 替换滚动条文字
     */
    private void loadCachedScrollText() {
        String scrollText = SharedPrefs.getString(this, "share_prefer_lucky_auto_scroll_text", "");
        if (!TextUtils.isEmpty(scrollText)) {
            LogUtil2.logInfo(logTag, "从本地xml取出转盘轮播信息:" + scrollText);
            // Splits on the literal "<br/>", e.g. "A<br/>B" gives two lines; a text that is only
            // "<br/>" yields an empty array, so the view stays hidden.
            String[] strings = scrollText.split("<br/>");
            if (strings.length > 0) {
                ArrayList<String> list = new ArrayList<>();
                Collections.addAll(list, strings);
                scrollTextView.setTextList(list);
                scrollTextView.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Returns true when the caller must stop. isLoginRequired(…, true) is called even for an empty
     * account name. With a name, the method stops with a toast when that call returns false and
     * otherwise returns false. With no name, a second call with false decides between a toast and
     * opening LoginActivity, and the method stops in both cases.
     */
    public boolean checkLoginState() {
        String phone = AccountProvider.getInstance(LuckyTurntableActivity.this)
                .getAccountOfType(5).getName();
        boolean loaded = CmccWifiUtils.isLoginRequired(LuckyTurntableActivity.this, cmccManager, true);
        //判断 账号信息
        if (!TextUtils.isEmpty(phone) && !loaded) {
            ToastUtil.showShortTip(LuckyTurntableActivity.this, getString(R.string.score_no_internet));
            return true;
        }
        if (TextUtils.isEmpty(phone)) {//未登录
            if (!CmccWifiUtils.isLoginRequired(LuckyTurntableActivity.this, cmccManager, false)) {
                ToastUtil.showShortTip(LuckyTurntableActivity.this, getString(R.string.score_no_internet));
                return true;
            }
            Intent intent = new Intent(LuckyTurntableActivity.this, LoginActivity.class);
            startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * 调用推送拉取的接口 向服务器请求大转盘的请求
     */
    private void requestLotteryData(final long timeout) {
        // Asks for the three resource codes with an empty lastTime each; the payload map returned
        // is keyed by these same codes.
        List<ReqPushBizMsgModule> list = new ArrayList<ReqPushBizMsgModule>();

        // 添加转盘背景资源号
        ReqPushBizMsgModule backgroundReq = new ReqPushBizMsgModule();
        backgroundReq.resourceCode = "CP0230000008";
        backgroundReq.lastTime = "";
        list.add(backgroundReq);

        // 添加转盘积分规则资源号
        ReqPushBizMsgModule ruleReq = new ReqPushBizMsgModule();
        ruleReq.resourceCode = "CP0230000010";
        ruleReq.lastTime = "";
        list.add(ruleReq);

        // 添加转盘轮播信息资源号
        ReqPushBizMsgModule carouselReq = new ReqPushBizMsgModule();
        carouselReq.resourceCode = "CP0230000012";
        carouselReq.lastTime = "";
        list.add(carouselReq);
        final String ssid = WifiUtils.getConnectedSsid(LuckyTurntableActivity.this);

        // 标记请求创意时刻
        CmccWifiUtils.logWarning("4-1访问支撑平台");
        // beginTime is passed to each handler so they can log the elapsed request time.
        final long beginTime = System.currentTimeMillis();
        PushMarketingManager pushManager = new PushMarketingManager();
        // With no manager the method returns without sending any message, so the progress dialog
        // stays up.
        if (cmccManager == null) {
            return;
        }

        pushManager.startVideoRequestWithTimeout(this, cmccManager.getCmccState(),
                cmccManager.getMperferce(), list, new PushBizCallback() {
            @Override
            public void onPushResult(ResponseHeader responseHeader, Map<String, List> payLoadMap) {
                // dataLoaded is set before the three handlers run; they hand view updates to the
                // UI thread through runOnUiThread or the handler.
                if (responseHeader != null && responseHeader.getCode() == 0) {
                    if (payLoadMap != null) {
                        dataLoaded = true;
                        // 处理转盘背景
                        handleBackgroundImage(beginTime, payLoadMap);

                        // 处理转盘积分规则
                        handleScoreRule(beginTime, payLoadMap);

                        // 处理转盘轮播信息
                        handleScrollInfo(beginTime, payLoadMap);
                    } else {
                        dataLoaded = false;
                        handler.sendEmptyMessage(5);
                    }
                } else {
                    // The dialog is dismissed before message 6 because message 6 shows it again
                    // only when it is not already added.
                    if (retryCount <= 1) {
                        dismissProgress();
                        handler.sendEmptyMessage(6);
                    } else {
                        dataLoaded = false;
                        handler.sendEmptyMessage(5);
                    }
                }
            }
        }, ssid, false, "", timeout);
    }

    /**
     * 处理转盘轮播信息
     */
    private void handleScrollInfo(long beginTime, Map<String, List> payLoadMap) {
        // When the payload has no caption module, the captions cached from an earlier load stay on
        // screen.
        FreeBizModule info = findModule("CP0230000012", payLoadMap);
        if (info != null) {
            CmccWifiUtils.logWarning("4-2得到广告信息 resourceId=" + info.getResouceid());
            CmccWifiUtils.logWarning("4访问支撑平台，得到广告信息  Time="
                    + (System.currentTimeMillis() - beginTime) + "ms");

            final String text = info.getImgDetail();
            LogUtil2.logInfo(logTag, "接口返回转盘轮播信息"
                    + info.getImgDetail());
            // The raw text is cached first and then shown through loadCachedScrollText, so fresh
            // and cached text go through the same "<br/>" splitting.
            SharedPrefs.putString(LuckyTurntableActivity.this, "share_prefer_lucky_auto_scroll_text", text);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadCachedScrollText();
                }
            });
        }
    }

    /**
     * After state is saved, a fragment commit throws, so raising paused makes later dialog show
     * and dismiss calls skip their transactions.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //仅标记页面已暂停，不保存状态
        paused = true;
    }

    /**
     * 处理转盘背景
     */
    private void handleBackgroundImage(long beginTime, Map<String, List> payLoadMap) {
        FreeBizModule bg = findModule("CP0230000008", payLoadMap);
        if (bg != null) {
            CmccWifiUtils.logWarning("4-2得到广告信息 resourceId=" + bg.getResouceid());
            CmccWifiUtils.logWarning("4访问支撑平台，得到广告信息  Time="
                    + (System.currentTimeMillis() - beginTime) + "ms");
            final String imageUrl = bg.getImgURL(LuckyTurntableActivity.this);
            // With no URL nothing is loaded and imageLoaded stays false.
            if (TextUtils.isEmpty(imageUrl)) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadBackground(imageUrl);
                }
            });
        }
    }

    /**
     * Takes the list stored under code and returns its first element whose getResourceCode equals
     * code; it returns null for a missing key, an empty list or no match. Each element is cast to
     * FreeBizModule.
     */
    private FreeBizModule findModule(String code, Map<String, List> payLoadMap) {
        List list = payLoadMap.get(code);
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                FreeBizModule module = (FreeBizModule) list.get(i);
                if (code.equals(module.getResourceCode())) {
                    return module;
                }
            }
        }
        return null;
    }

    /**
     * Reads only the SharedPrefs values written by handleScoreRule, so it can run at create time
     * with old values and again from message 4 with new ones.
     */
    private void refreshTexts() {
        String scoreText = SharedPrefs.getString(this, "share_prefer_lucky_score_num", "");
        String ruleText = SharedPrefs.getString(this, "share_prefer_lucky_rule", "");
        if (TextUtils.isEmpty(scoreText)) {
            takeScoreView.setText(getString(R.string.lucky_tv_take_score_default));
        } else {
            // With a cached cost of "10" the label reads 每次抽奖将花费10米币.
            takeScoreView.setText("每次抽奖将花费" + scoreText + "米币");
        }

        if (!TextUtils.isEmpty(ruleText)) {
            // The rule is converted to half-width characters and its punctuation normalized before
            // HTML parsing; LinkMovementMethod makes any links in it clickable.
            ruleView.setText(Html.fromHtml(CmccWifiUtils.normalizePunctuation(CmccWifiUtils.toHalfWidth(ruleText))));
            ruleView.setMovementMethod(LinkMovementMethod.getInstance());
        }

    }

    /**
     * 处理转盘积分规则
     */
    private void handleScoreRule(long beginTime, Map<String, List> payLoadMap) {
        FreeBizModule rule = findModule("CP0230000010", payLoadMap);
        if (rule != null) {
            CmccWifiUtils.logWarning("4-2得到广告信息 resourceId=" + rule.getResouceid());
            CmccWifiUtils.logWarning("4访问支撑平台，得到广告信息  Time="
                    + (System.currentTimeMillis() - beginTime) + "ms");
            //抽奖花费米币数
            SharedPrefs.putString(LuckyTurntableActivity.this, "share_prefer_lucky_score_num",rule.getScoreNum());
            //米币规则
            SharedPrefs.putString(LuckyTurntableActivity.this, "share_prefer_lucky_rule",rule.getImgDetail());
            // Message 4 redraws the cost and rule labels on the handler's thread after both values
            // are cached.
            handler.sendEmptyMessage(4);
        }
    }

    private synchronized void loadBackground(final String url) {
        retryCount = 0;
        LogUtil2.logInfo(logTag, "loadLuckyBackground:" + url);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        LogUtil2.logInfo(logTag, "下载图片" + url);
        //图片背景
        RequestQueue mQueueForImage = Volley.newRequestQueue(this);
        // A maximum width and height of 0 keep the image at full size, decoded as ARGB_8888.
        ImageRequest imageRequest = new ImageRequest(
                url,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        turntableView.setImageBitmap(bitmap);
                        dismissProgress();
                        imageLoaded = true;
                    }
                }, 0, 0, Bitmap.Config.ARGB_8888,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed download only closes the dialog; imageLoaded stays false and
                        // the wheel keeps its layout image.
                        dismissProgress();
                    }
                });
        // A 10-second timeout with 3 retries and a backoff multiplier of 1.0 gives up to four
        // attempts of 10 seconds each.
        imageRequest.setRetryPolicy(new DefaultRetryPolicy(
                10 * 1000,
                3,
                1.0f));
        mQueueForImage.add(imageRequest);
    }



    private void dismissProgress() {
        // Dismissal is skipped when the dialog is not showing, when the activity is finishing, or
        // after onPause or onSaveInstanceState.
        if (progressDialog != null && progressDialog.isVisible() && !isFinishing() && !paused) {
            progressDialog.dismiss();
        }
    }

    private synchronized void startLottery() {
        //点击转盘
        int Int_UserScore = SharedPrefs.getInt(this, "share_prefer_user_score_num", 0);
        LogUtil2.logInfo("XZZ_TEST", "LuckyTurntableActivity---userScore = " + Int_UserScore);
        //每次抽奖花费的米币
        String String_TakeScore = SharedPrefs.getString(this, "share_prefer_lucky_score_num", "");
        // No cost is cached yet (empty string) when dataLoaded was set before handleScoreRule
        // stored it, or when the payload has no rule module; the draw is then not started.
        if (TextUtils.isEmpty(String_TakeScore)) {
            drawing = false;
            return;
        }
        LogUtil2.logInfo("XZZ_TEST", "LuckyTurntableActivity---Int_TakeScore = " + Integer.parseInt(String_TakeScore));
        // parseInt throws if the cached cost is not a decimal integer. Example: score 5 and cost
        // "10" give 5 < 10, so a local result with code 5201 is shown without calling the server.
        if (Int_UserScore < Integer.parseInt(String_TakeScore)) {
            LogUtil2.logInfo("XZZ_TEST", "LuckyTurntableActivity---确定1<1 ???? ");
            LotteryResultModule module = new LotteryResultModule(5201);
            showLotteryResult(module);
            drawing = false;
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtil2.logInfo("XZZ_TEST", "LuckyTurntableActivity---mCMCCManager.lottery(mHandler) ");
                // The handler treats message 0 as a LotteryResultModule outcome and message 1 as a
                // "code:message" error string.
                cmccManager.lottery(handler);
            }
        }).start();
    }

    /**
     * 处理转盘Action
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The spin starts toward the old targetAngle plus ten turns; once the result
                    // is known, message 3 changes where it stops.
                    startRotation();
                    if (msg.obj != null) {
                        result = (LotteryResultModule) msg.obj;
                        result.setCreateTime(CmccWifiUtils.getCurrentDateTime());
                        targetAngle = getAngle(result.getResult());
                        sendEmptyMessage(3);
                    }
                    break;
                case 1:
                    drawing = false;
                    if (msg.obj != null) {
                        String message = msg.obj.toString();
                        // Example: "5102:text" gives code 5102 and an error result; a code that
                        // does not start with 5 leaves result null.
                        String code = message.split(":")[0];
                        String errorMessage = message.split(":")[1];
                        if (code.indexOf("5") == 0) {
                            result = new LotteryResultModule(Integer.parseInt(code));
                            result.setErrorMessage(errorMessage);
                        } else {
                            result = null;
                        }
                    } else {
                        result = null;
                    }
                    // getAngle(1) is 330, so after an error the wheel stops on the first sector.
                    targetAngle = getAngle(1); //保证超时指针到最后一个角度
                    sendEmptyMessage(3);
                    showLotteryResult(result);
                    break;
                case 2:
                    if (msg.obj != null) {
                        ScoreInfoXmlHandler model = (ScoreInfoXmlHandler) msg.obj;
                        int score = model.getScoreInfo().getScore();
                        SharedPrefs.putInt(LuckyTurntableActivity.this, "share_prefer_user_score_num", score);
                        //页面显示的总积分
                        scoreView.setText(getString(R.string.lucky_score) + score);
                    }
                    break;
                case 3:
                    // When no spin has started, for example after an error that arrives before any
                    // message 0, there is nothing to change.
                    if (rotationHolder == null) {
                        return;
                    }
                    // Example: startAngle 0, spinCount 2 and targetAngle 210 set the end value to
                    // (2+3)*360+210 = 2010, which adds three more turns to the turns already made.
                    rotationHolder.setFloatValues(new float[]{startAngle, (spinCount + 3) * 360 + targetAngle});
                    int duration = (int) ((float) targetAngle / 360F * 1000);
                    // For 210 the extra time is (int)(210/360*1000) = 583 ms, so a 10000 ms spin
                    // becomes 10000+2000+583-600 = 11983 ms.
                    rotationAnimator.setDuration(rotationAnimator.getDuration()  + 2000L + duration - 600);
                    // The next startRotation begins from this sector angle.
                    startAngle = targetAngle;
                    // This message carries no object, so case 2 changes nothing; the score is
                    // refreshed in onAnimationEnd.
                    handler.sendEmptyMessage(2);
                    break;
                case 4:
                    refreshTexts(); //更新提示信息
                    break;
                case 5:
                    // 创意为空时提示
                    retryCount = 0;
                    ToastUtil.showShortTip(LuckyTurntableActivity.this, "活动已结束");
                    dismissProgress();
                    break;
                case 6:
                    // 重新请求所有资源码
                    retryCount++;
                    if (!isFinishing() && !paused && !progressDialog.isAdded()) {
                        progressDialog.show(getSupportFragmentManager(), getClass().getSimpleName());
                    }
                    // The 10000 is handed to requestLotteryData as the push request timeout for
                    // the retry.
                    loadDataDelayed(10000);
                    break;
                case 7:
                    drawing = false; //展示获奖信息对话框1s后执行
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * targetAngle starts at 330, the same value as getAngle(1); spinCount holds the whole turns
     * completed so far in the current animation.
     */
    private int startAngle = 0//起始角度
            , targetAngle = 330 //旋转角度，实际值
            , spinCount = 0; //整圈数，实际值
    PropertyValuesHolder rotationHolder;
    ObjectAnimator rotationAnimator;

    /**
     * 激活转动
     */
    private void startRotation() {
        // Starts from startAngle and runs ten full turns past targetAngle; each call creates a new
        // holder and animator, which replace the fields read by message 3.
        rotationHolder = PropertyValuesHolder.ofFloat("rotation", new float[]{startAngle, targetAngle + 3600});
        rotationAnimator = ObjectAnimator.ofPropertyValuesHolder(turntableView, rotationHolder);
        final long duration = 10000L;
        rotationAnimator.setDuration(duration);
        rotationAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        rotationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // The cast applies before the division: an animated value of 1250.5 gives
                // (int)1250.5 = 1250, and 1250 / 360 = 3.
                spinCount = (int) Double.parseDouble(valueAnimator.getAnimatedValue().toString()) / 360;
                turntableView.postInvalidate();
            }
        });
        rotationAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // The result dialog appears only after the wheel stops, and the score is queried
                // again because the draw may have changed it.
                showLotteryResult(result);
                refreshScore();
            }
        });
        rotationAnimator.start();
    }

    /**
     * 弹出获奖结果
     */
    private void showLotteryResult(LotteryResultModule lotteryResult) {
        // The result may be null; it is passed to the dialog as is.
        LotteryResultDialogFragment dialogFragment = new LotteryResultDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("result", lotteryResult);
        dialogFragment.setArguments(args);
        // Message 7 is queued even when the dialog is skipped, so drawing is always cleared one
        // second later.
        handler.sendEmptyMessageDelayed(7, 1000);
        if (!isFinishing() && !paused) {
            dialogFragment.show(getSupportFragmentManager(), "lottery");
        }
    }

    /**
     * Maps results 1 to 6 onto sectors 60 degrees apart, from 330 down to 30; any other value
     * throws ArrayIndexOutOfBoundsException.
     */
    private int getAngle(int result) {
        int[] angles = {330, 270, 210, 150, 90, 30};
        return angles[result - 1];
    }

    @Override
    protected void initBackBtn() {
        LinearLayout backBtn = (LinearLayout) findViewById(R.id.title_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a draw or spin is in progress the title back button does nothing.
                if (drawing) {
                    return;
                }
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the flag so that no draw stays marked as running after the activity is destroyed.
        drawing = false;
    }

}
