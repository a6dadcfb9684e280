/*
 * Displays a web page from the "url" extra inside a pull-to-refresh layout and swaps in an error
 * view when loading fails. onCreate builds the views, then a worker thread queries the login state
 * and posts it to the handler. The handler loads the page on the main thread and also shows the
 * error view for any state other than 1. The error view and the web content share the WebView's
 * grandparent layout, and back presses step through the page history before closing.
 */
package com.chinamobile.cmccwifi.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.chinaMobile.MobileAgent;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.business.LoginStateDetector;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.CommonHelper;
import com.chinamobile.cmccwifi.utils.WindowUtils;
import com.chinamobile.cmccwifi.view.CustomSwipeRefreshLayout;

public class ServiceActivity extends BaseActivity {
    private WebView webView;
    private View errorView;
    private String url;
    private CustomSwipeRefreshLayout swipeRefreshLayout;


    /**
     * Created during field initialisation on the main thread, so messages sent from the worker
     * thread are handled where views may be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.what carries the raw login state. Both branches load the page, and any value
            // other than 1 also puts the error view in front.
            if (msg.what == 1) {
                swipeRefreshLayout.setRefreshing(false);
                if (!TextUtils.isEmpty(url)) {
                    webView.loadUrl(url);
                }
            } else {
                swipeRefreshLayout.setRefreshing(false);
                if (!TextUtils.isEmpty(url)) {
                    webView.loadUrl(url);
                }
                showErrorView();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtils.initWindow(this);
        setContentView(R.layout.activity_service);
        initViews();
        requestServiceStatus();
    }

    /**
     * 请求服务状态
     */
    private void requestServiceStatus() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The detector runs off the main thread, and its result reaches the views only
                // through the handler.
                int loginState = new LoginStateDetector().getLoginState();
                Message message = Message.obtain();
                message.what = loginState;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * 初始化界面元素
     */
    private void initViews() {
        url = this.getIntent().getStringExtra("url");

        swipeRefreshLayout = (CustomSwipeRefreshLayout) findViewById(R.id.custom_swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeColors(Color.argb(0xff, 0x32, 0x9a, 0xf3));
        webView = (WebView) findViewById(R.id.webview);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull only reloads when canChildScrollUp reports false; otherwise the listener
                // neither clears the indicator nor reloads.
                if (!swipeRefreshLayout.canChildScrollUp()) {
                    swipeRefreshLayout.setRefreshing(false);
                    if (!TextUtils.isEmpty(url)) {
                        webView.loadUrl(url);
                    }
                }
            }
        });

        swipeRefreshLayout.setCanChildScrollUpCallback(new CustomSwipeRefreshLayout.CanChildScrollUpCallback() {
            @Override
            public boolean isChildScrollUp() {
                return true;
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only http and https links load in this WebView. Returning true for every URL
                // stops the WebView from handling other schemes itself, so those links go nowhere.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The refresh indicator doubles as the page-load spinner: it is switched on at
                // page start and cleared by onPageFinished.
                swipeRefreshLayout.setRefreshing(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                showErrorView();
            }
        });

        // 下载交给外部应用打开
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Toast.makeText(ServiceActivity.this, "开始下载...",
                        Toast.LENGTH_SHORT).show();
                // Downloads are not handled in the app; the URL is handed through an ACTION_VIEW
                // intent to whatever activity views it.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        WebSettings webSettings = webView.getSettings();

        // setMixedContentMode exists only from API 21, hence the version check; compatibility mode
        // lets some HTTP content load inside HTTPS pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 缩放至屏幕的大小
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCachePath(getApplicationContext().getDir("cache",
                Context.MODE_PRIVATE).getPath());
        webSettings.setAppCacheEnabled(true);
        WindowUtils.setupWebView(webView);
    }

    /**
     * 显示出错视图
     */
    private void showErrorView() {
        // The error view goes into the WebView's grandparent, which must be a LinearLayout or this
        // cast fails.
        LinearLayout layout = (LinearLayout) webView.getParent().getParent();
        createErrorView();
        // Removing index 0 until one child is left keeps only the last child. This also detaches
        // an earlier errorView, so addView below never receives a view that already has a parent.
        while (layout.getChildCount() > 1) {
            layout.removeViewAt(0);
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layout.addView(errorView, 0, layoutParams);
    }

    /**
     * 创建错误视图
     */
    private void createErrorView() {
        // Inflated once and reused; the reload button's listener is bound only on first creation.
        if (errorView == null) {
            errorView = View.inflate(this, R.layout.error, null);
            Button errorRefreshButton = (Button) errorView.findViewById(R.id.reload);
            errorRefreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    webView.reload();
                    showWebView();
                }
            });
        }
    }

    /**
     * 显示Web视图
     */
    private void showWebView() {
        LinearLayout layout = (LinearLayout) webView.getParent().getParent();
        // Same trimming as in showErrorView: it drops the error view at index 0 and leaves only
        // the last child.
        while (layout.getChildCount() > 1) {
            layout.removeViewAt(0);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        MobileAgent.onResume(this);
        CmccWifiUtils.reportPageResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobileAgent.onPause(this);
        CmccWifiUtils.reportPagePause(this);
    }

    // 返回按钮实现
    @Override
    public void onBackPressed() {
        // Back first walks the WebView's history; the activity closes only when there is no
        // earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The WebView is handed to the shared helper for release after the activity's own
        // teardown.
        CommonHelper.getInstance().releaseWebView(webView);
    }
}
