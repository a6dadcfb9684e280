/*
 * Shows a web page whose address comes from the "url" Intent extra inside a swipe-to-refresh
 * container, and sends link taps to other screens instead of navigating in place. On create it
 * checks the connected SSID. For CMCC, CMCC-WEB, CMCC-FREE or CMCC-EDU it posts code 1 to the
 * main-thread handler at once; otherwise a worker thread asks LoginStateDetector for a state code
 * and posts that. The handler loads the page in every case and also overlays an error view for any
 * code other than 1. The error view is inserted as the first child of the WebView's grandparent
 * LinearLayout and is removed again on reload.
 */
package com.chinamobile.cmccwifi.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.chinaMobile.MobileAgent;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.business.LoginStateDetector;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.WindowUtils;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.WifiUtils;
import com.chinamobile.cmccwifi.utils.CommonHelper;
import com.chinamobile.cmccwifi.utils.UrlHandler;
import com.chinamobile.cmccwifi.view.CustomSwipeRefreshLayout;
import com.chinamobile.cmccwifi.view.LuckyTurntableActivity;
import com.chinamobile.cmccwifi.view.UserSignInDateActivity;

public class InformationActivity extends BaseActivity {


    private String url;
    private WebView webView;
    private CMCCManager manager;
    private CustomSwipeRefreshLayout refreshLayout;

    private View errorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowUtils.initWindow(this);
        setContentView(R.layout.activity_information);
        // Fetched before initWebView because the link handler passes it to UrlHandler.
        manager = ((CMCCApplication) getApplication()).getCmccManager();
        initWebView();
        // Must run after initWebView, because the handler it triggers uses url, refreshLayout and
        // webView.
        checkAndLoad();

    }

    private void checkAndLoad() {
        WifiInfo wifiInfo = WifiUtils.getConnectedWifiInfo(this);
        if (wifiInfo != null) {
            String ssid = WifiUtils.stripQuotes(wifiInfo.getSSID());
            if (ssid.equals("CMCC") || ssid.equals("CMCC-WEB") || ssid.equals("CMCC-FREE") || ssid.equals("CMCC-EDU")) {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            } else {
                // Login detection runs off the main thread, and only its result code crosses back
                // through the handler, which touches the views on the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LoginStateDetector loginStateDetector = new LoginStateDetector();
                        int loginState = loginStateDetector.getLoginState();
                        Message message = Message.obtain();
                        message.what = loginState;
                        handler.sendMessage(message);
                    }
                }).start();
            }
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    LoginStateDetector loginStateDetector = new LoginStateDetector();
                    int loginState = loginStateDetector.getLoginState();
                    Message message = Message.obtain();
                    message.what = loginState;
                    handler.sendMessage(message);
                }
            }).start();
        }
    }

    private void initWebView() {
        url = getIntent().getStringExtra("url");

        refreshLayout = (CustomSwipeRefreshLayout) findViewById(R.id.custom_swipe_refresh_layout);
        refreshLayout.setColorSchemeColors(Color.argb(255, 50, 154, 243));
        webView = (WebView) findViewById(R.id.webview);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // canChildScrollUp
                if (!refreshLayout.canChildScrollUp()) {
                    refreshLayout.setRefreshing(false);
                    if (!TextUtils.isEmpty(url)) {
                        webView.loadUrl(url);
                    }
                }
            }
        });

        // Answers true to every query, telling the layout the child can always scroll up.
        refreshLayout.setCanChildScrollUpCallback(new CustomSwipeRefreshLayout.CanChildScrollUpCallback() {
            @Override
            public boolean isChildScrollUp() {
                return true;
            }
        });


        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.endsWith("signin/") || url.endsWith("luckyturntable/")) {
                    if (UrlHandler.shouldInterceptUrl(InformationActivity.this, manager, getSupportFragmentManager(), url)) {
                        return true;
                    }

                    if (url.endsWith("signin/")) { // 签到
                        Intent intent = new Intent(InformationActivity.this, UserSignInDateActivity.class);
                        startActivity(intent);
                    } else { // 幸运转盘
                        Intent intent = new Intent(InformationActivity.this, LuckyTurntableActivity.class);
                        startActivity(intent);

                    }
                } else {
                    Intent intent = new Intent(InformationActivity.this, InformationDetailsActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                }


                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                refreshLayout.setRefreshing(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                showErrorPage();
            }

        });

        WebSettings settings = webView.getSettings();
        // setMixedContentMode exists only from API 21, hence the version check; compatibility mode
        // lets an HTTPS page load some HTTP content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        settings.setJavaScriptEnabled(true);
        WindowUtils.setupWebView(webView);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Points the application cache at a private "cache" directory in the app's data; the cache
        // mode set above still makes page loads go to the network.
        settings.setAppCachePath(getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath());
        settings.setAppCacheEnabled(true);
    }

    /**
     * Created in a field initializer, so it is bound to the looper of the thread that constructs
     * the activity, the main thread, and it exists before onCreate calls checkAndLoad.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Code 1 means the SSID check passed. Any other value, whatever LoginStateDetector
            // returned, still loads the page but also shows the error view.
            if (msg.what == 1) {
                refreshLayout.setRefreshing(false);
                if (!TextUtils.isEmpty(url)) {
                    webView.loadUrl(url);
                }
            } else {
                refreshLayout.setRefreshing(false);
                if (!TextUtils.isEmpty(url)) {
                    webView.loadUrl(url);
                }
                showErrorPage();
            }

        }
    };

    private void showErrorPage() {
        // Goes up two levels from the WebView and casts the result to LinearLayout; that ancestor
        // is where the error view is placed.
        LinearLayout webParentView = (LinearLayout) webView.getParent().getParent();

        ensureErrorView();
        // Strips every child except the last, so repeated errors never stack error views. With
        // children [errorView, X] the old error view is removed to leave [X], and the insert below
        // restores [errorView, X].
        while (webParentView.getChildCount() > 1) {
            webParentView.removeViewAt(0);
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Index 0 places the error view ahead of the remaining child, and it fills the parent.
        webParentView.addView(errorView, 0, layoutParams);

    }

    private void ensureErrorView() {
        // Inflated once and reused. Its reload button reloads the WebView and removes the overlay.
        if (errorView == null) {
            errorView = View.inflate(this, R.layout.error, null);
            ((Button) errorView.findViewById(R.id.reload)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.reload();
                    hideErrorPage();
                }
            });
        }

    }

    private void hideErrorPage() {
        LinearLayout webParentView = (LinearLayout) webView.getParent().getParent();

        // Same trimming as showErrorPage, leaving only the last child.
        while (webParentView.getChildCount() > 1) {
            webParentView.removeViewAt(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause below so the analytics calls record when this page is visible.
        MobileAgent.onResume(this);
        CmccWifiUtils.reportPageResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobileAgent.onPause(this);
        CmccWifiUtils.reportPagePause(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the WebView through the shared helper once the activity is destroyed.
        CommonHelper.getInstance().releaseWebView(webView);
    }
}
