/*
 * Shows a configured home URL in a BrowserContainer with a speech bar below it, and swaps in an
 * ErrorPage when loading fails. Construction builds the views and starts an 8-second timer, and
 * loadMainPage then starts the load. Unless showLoadedPage runs first, the timer posts message 0
 * to timeoutHandler, which shows the error page; onReceivedError shows it at once. pageLoaded,
 * guarded by stateLock, records success so a late timeout leaves a loaded page alone. Speech-bar
 * clicks start, stop or abort recognition, non-empty results go into the page through
 * WebViewHelper, and the back key leaves a channel page or finishes the Activity.
 */
package com.iflytek.viafly.webapp.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.iflytek.base.speech.interfaces.ISpeechRecognizer;
import com.iflytek.mmp.core.webcore.BrowserContainer;
import com.iflytek.mmp.core.webcore.BrowserCore;
import com.iflytek.mmp.core.webcore.BrowserCoreListener;
import com.iflytek.viafly.webapp.mic.MainSpeechView;

import java.util.Timer;
import java.util.TimerTask;

import com.iflytek.common.util.ConfigManager;
import com.iflytek.common.log.DebugLog;
import com.iflytek.common.util.NetworkUtil;
import com.iflytek.common.log.LogUtil;
import com.iflytek.viafly.webapp.mic.SpeechResultListener;

public class HomePageBrowserView extends LinearLayout
        implements
            View.OnClickListener,
            SpeechResultListener,
            BrowserCoreListener {

    private Context context;

    private ErrorPage errorPage;

    private BrowserContainer browserContainer;

    private MainSpeechView speechView;

    private BrowserCore browserCore;

    private ISpeechRecognizer speechRecognizer;

    /**
     * Records whether a channel page or the main page is showing. The host sets it through
     * setPageState, and the back-key handler resets it to MAIN_PAGE after returning from a
     * channel.
     */
    private PageState pageState = PageState.MAIN_PAGE;

    private String homeUrl;

    /** 主页面是否加载完 */
    private boolean pageLoaded = false;

    /**
     * Guards pageLoaded, which showLoadedPage and showErrorPage write and timeoutHandler reads.
     */
    private Object stateLock = new Object();

    /**
     * Null whenever no timeout is pending. cancelTimeoutTimer clears it so that start and cancel
     * can be repeated.
     */
    private Timer timeoutTimer;

    /**
     * TimerTask code runs on the Timer's own thread, so the task only posts a message and the view
     * changes happen in this handler instead.
     */
    private Handler timeoutHandler = new Handler() {
        // handleMessage方法在UI线程中处理
        @Override
        public void handleMessage(android.os.Message msg) {
            // 0 is the only message sent, and only startTimeoutTimer's task sends it.
            switch (msg.what) {
                case 0 :
                    synchronized (stateLock) {
                        // 页面未加载完时显示失败页面
                        if (!pageLoaded) {
                            LogUtil.debug("ViaFly_HomePageBrowserView",
                                    "netPageLoadFinish fail, "
                                            + "so load fail view");
                            // showErrorPage also cancels the timer and resets pageLoaded to false.
                            showErrorPage();
                        }
                    }
                    LogUtil.debug("ViaFly_HomePageBrowserView", "MSG_STOP_TIMER");
                    break;
                default :
                    break;
            }
        };
    };

    /**
     * This constructor leaves speechRecognizer null, so onClick ignores every speech click.
     */
    public HomePageBrowserView(Context context) {
        this(context, (AttributeSet) null);
    }

    public void setPageState(PageState pageState) {
        this.pageState = pageState;
    }

    /**
     * 主页面加载完成后，显示主页，隐藏异常提示页面
     */
    public void showLoadedPage() {
        // 避免页面加载正确时，错误页面闪烁
        synchronized (stateLock) {
            pageLoaded = true;
        }
        // Cancelling here stops a pending timeout from later covering the loaded page with the
        // error page.
        cancelTimeoutTimer();

        // 隐藏异常提示页面
        if (null != errorPage) {
            errorPage.setVisibility(View.GONE);
        }

        // 显示browser
        browserContainer.setVisibility(View.VISIBLE);
        speechView.setVisibility(View.VISIBLE);
        // Closes the BrowserContainer's progress dialog once the page is shown.
        browserContainer.dismissProgressDialog();
    }

    public HomePageBrowserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews(context);
    }

    /**
     * this(context) builds all views and starts the timeout before the recognizer is stored.
     */
    public HomePageBrowserView(Context context, ISpeechRecognizer asr) {
        this(context);
        this.speechRecognizer = asr;
    }

    private void initViews(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams pageParams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        // A weight of 1 gives the browser all the height the speech bar does not take.
        pageParams.weight = 1;

        browserContainer = new BrowserContainer(context);
        browserCore = browserContainer.getBrowserCore();
        // Load errors are handled in this view: onReceivedError replaces the browser with
        // ErrorPage.
        browserCore.setIsAppHandleLoadError(true);
        browserCore.addListener(this);

        addView(browserContainer, pageParams);

        speechView = new MainSpeechView(context);
        LinearLayout.LayoutParams speechLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

        // The speech bar stays hidden until showLoadedPage makes it visible.
        speechView.setVisibility(View.GONE);

        // The negative top margin pulls the speech bar 10 px up over the bottom edge of the
        // browser.
        speechLayoutParams.topMargin = -10;
        addView(speechView, speechLayoutParams);
        speechView.getSpeechViewLayout().setOnClickListener(this);
        speechView.getCancelButton().setOnClickListener(this);
        speechView.setListener(this);

        browserCore.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                DebugLog.debug("ViaFly_HomePageBrowserView",
                        "onKey begin, keyCode is " + keyCode);
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_DOWN) {

                    // On the default webapp URL, back finishes the Activity whatever pageState
                    // says. If context is not an Activity, control falls through to the pageState
                    // checks.
                    if (UrlConfig.getDefaultWebappUrl().equals(browserCore.getUrl())) {
                        DebugLog.debug(
                                "ViaFly_HomePageBrowserView",
                                "current page is defaultWebapp,"
                                        + " so finish this activity");
                        if (HomePageBrowserView.this.context instanceof Activity) {
                            cancelTimeoutTimer();
                            ((Activity) HomePageBrowserView.this.context).finish();
                            return true;
                        }
                    }
                    // From a channel page, back returns to the main page in the same browser and
                    // consumes the key.
                    if (pageState == PageState.CHANNEL_PAGE) {
                        WebViewHelper.backToMainPage(browserCore);
                        pageState = PageState.MAIN_PAGE;
                        return true;
                    } else if (pageState == PageState.MAIN_PAGE) {
                        if (HomePageBrowserView.this.context instanceof Activity) {
                            cancelTimeoutTimer();
                            ((Activity) HomePageBrowserView.this.context).finish();
                            return true;
                        }
                    }
                }
                // Other keys, key-up events, and a main page whose context is not an Activity all
                // pass the key on unconsumed.
                return false;
            }

        });

        // The timeout starts at construction, not at loadMainPage, so any delay before the load
        // starts counts against the 8 seconds.
        startTimeoutTimer();
    }

    /**
     * 开启页面加载超时timer
     */
    private void startTimeoutTimer() {
        // 超时跳转页面逻辑
        timeoutTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                timeoutHandler.sendEmptyMessage(0);
            }
        };
        // Runs once after 8000 ms; cancelTimeoutTimer stops it if success or an error comes first.
        timeoutTimer.schedule(task, 8000);
    }

    /**
     * 取消timer
     */
    private void cancelTimeoutTimer() {
        // After cancelling, the field is set to null so startTimeoutTimer can create a fresh
        // Timer. Any exception is only logged.
        try {
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
                timeoutTimer = null;
            }
            LogUtil.debug("ViaFly_HomePageBrowserView", "cancel timer success");
        } catch (Exception e) {
            LogUtil.debug("ViaFly_HomePageBrowserView", "cancel timer exception");
        }
    }

    /**
     * Stores homeUrl before loading. reloadPage and retryLoad reuse that field, so this must have
     * run before either of them.
     */
    public void loadMainPage() {
        homeUrl = resolveHomeUrl();
        DebugLog.debug("ViaFly_HomePageBrowserView", "startMainPage begin, "
                + "mWebappUrl is: " + homeUrl);

        // 无网络时优先使用缓存
        if (!NetworkUtil.isNetworkAvailable(context)) {
            // When offline, cached content is preferred over the network. The mode stays on these
            // settings for later loads as well.
            browserCore.getSettings().setCacheMode(
                    WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        browserCore.loadUrl(homeUrl);
        DebugLog.debug("ViaFly_HomePageBrowserView", "----------> loadUrl, "
                + "CacheMode is " + browserCore.getSettings().getCacheMode());
    }

    /**
     * 取配置的主页URL，没有则用默认主页
     *
     * @return
     */
    private String resolveHomeUrl() {
        // A configured value wins; a null or empty value falls back to UrlConfig's default home
        // URL.
        String webUrl = ConfigManager.getInstance().getString(
                "com.iflytek.cmcc.IFLY_HOME_URL");
        if (TextUtils.isEmpty(webUrl)) {
            webUrl = UrlConfig.getDefaultHomeUrl();
        }
        return webUrl;
    }

    public MainSpeechView getSpeechView() {
        return speechView;
    }

    public BrowserCore getBrowserCore() {
        return browserCore;
    }

    @Override
    public void onClick(View v) {
        // With no recognizer, every click routed here is ignored, including cancel.
        if (speechRecognizer == null) {
            return;
        }
        if (v == speechView.getSpeechViewLayout()) {
            // 开始讲话
            if (speechView.getState() == MainSpeechView.SpeakButtonState.idle) {// 初始状态，点击识别转圈
                if (NetworkUtil.isNetworkAvailable(context)) {
                    speechRecognizer.startRecognize(new Intent(), speechView
                            .getRecognizerListener());
                } else {
                    Toast.makeText(context, "网络未连接，请检查网络设置", Toast.LENGTH_SHORT)
                            .show();
                }
            } else if (speechView.getState() == MainSpeechView.SpeakButtonState.recording) { // 录音状态的话，点一下停止录音
                speechRecognizer.stopRecognize(speechView.getRecognizerListener());
            }
        } else if (v == speechView.getCancelButton()) {
            // Cancel aborts recognition and resets the speech bar whatever state it is in.
            speechRecognizer
                    .abortRecognize(speechView.getRecognizerListener());
            speechView.resetToCancelState();
        }
    }

    @Override
    public void onRecognizeResult(String content) {
        LogUtil.debug("ViaFly_HomePageBrowserView", "content = " + content);
        // A null or empty result only shows a toast; any other text is passed into the page.
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(context, "无识别结果", Toast.LENGTH_SHORT).show();
        } else {
            WebViewHelper.sendRecognizeResult(browserCore, content);
        }

    }

    @Override
    public void onRecognizeError(int errorCode, int state, int volume) {
        // Every error code, state and volume gets the same toast.
        Toast.makeText(context, "无识别结果", Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onBefortePageStarted(WebView view, String url) {

    }

    @Override
    public void onLoadResource(WebView view, String url) {

    }

    @Override
    public void onPageFinished(WebView view, String url) {
        LogUtil.debug("ViaFly_HomePageBrowserView", "onPageFinished | url = "
                + url);
        if (url.equals(homeUrl) && !pageLoaded) {
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        LogUtil.debug("ViaFly_HomePageBrowserView", "onPageStarted | url = "
                + url);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        LogUtil.debug("ViaFly_HomePageBrowserView",
                "onProgressChanged | arg1 = " + newProgress);

    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
            String failingUrl) {
        DebugLog.warn("ViaFly_HomePageBrowserView", "onReceivedError, failingUrl is " +
                failingUrl);
        // Any reported load error replaces the browser with the error page, whatever URL failed.
        showErrorPage();
    }

    /**
     * 重新加载主页
     */
    public void reloadPage() {
        browserCore.loadUrl(homeUrl);
    }

    /**
     * Cancelling here keeps the timeout from firing again while the error page is already showing.
     */
    private void showErrorPage() {
        cancelTimeoutTimer();
        // Cleared so only a later showLoadedPage marks the page as loaded again.
        synchronized (stateLock) {
            pageLoaded = false;
        }
        // The ErrorPage is created on the first failure and added once; later calls only toggle
        // visibility.
        if (null == errorPage) {
            errorPage = new ErrorPage(context);
            // It fills the view, which it can do while the browser and speech bar are set to GONE
            // below.
            addView(errorPage, LayoutParams.FILL_PARENT,
                    LayoutParams.FILL_PARENT);
            errorPage.getRefreshIcon().setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            retryLoad();
                        }
                    });
        }
        browserContainer.setVisibility(View.GONE);
        speechView.setVisibility(View.GONE);
        errorPage.setVisibility(View.VISIBLE);
    }

    /**
     * When offline, only a toast appears and the error page stays. When online, it restarts the
     * 8-second timeout, shows the browser and reloads homeUrl, and keeps the speech bar hidden
     * until showLoadedPage.
     */
    private void retryLoad() {
        if (NetworkUtil.isNetworkAvailable(context)) {
            cancelTimeoutTimer();
            startTimeoutTimer();
            errorPage.setVisibility(View.GONE);
            browserContainer.setVisibility(View.VISIBLE);
            browserCore.loadUrl(homeUrl);
            speechView.setVisibility(View.GONE);
        } else {
            Toast.makeText(context, "网络未连接，请检查网络设置", Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
