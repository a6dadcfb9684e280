/*
 * Shows a web page, whose address arrives in the intent's "url" extra, inside a pull-to-refresh
 * WebView. On creation it sets up the views, then a background thread asks LoginStateDetector for
 * a state code and posts it to a main-thread Handler. That Handler loads the page and, for any
 * code other than 1, also swaps in an error layout. The WebViewClient keeps http and https
 * navigation in the same view, drives the refresh spinner from page start and finish, and shows
 * the error layout on load errors. The error layout is inflated once and reused; its reload button
 * reloads the page and removes the layout again.
 */
package com.chinamobile.cmccwifi.activity;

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
import android.view.ViewGroup;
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

/**
 * 资讯页
 */
public class JiKeActivity extends BaseActivity {

    private CustomSwipeRefreshLayout swipeRefreshLayout;
    private WebView webView;
    private String url;
    private View errorView;
    /**
     * Created on the main thread during construction, so handleMessage runs on the UI thread and
     * may touch the views; msg.what carries the login state code sent by startFetch.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Both branches stop the spinner and load the url when one is present; only a state
            // other than 1 also covers the page with the error layout.
            if(msg.what==1){
                swipeRefreshLayout.setRefreshing(false);
                if (!TextUtils.isEmpty(url)) {
                    webView.loadUrl(url);
                }                }else {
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
        WindowUtils.applyWindowStyle(this);
        setContentView(R.layout.activity_information);
        initViews();
        // Must follow initViews, because the handler reads url, swipeRefreshLayout and webView,
        // and initViews assigns all three.
        startFetch();
    }

    /**
     * Runs the login state check off the main thread and hands the integer result back through the
     * handler as the message's what field.
     */
    private void startFetch() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int HttpNetState=new LoginStateDetector().getLoginState();
                Message msg=Message.obtain();
                msg.what=HttpNetState;
                handler.sendMessage(msg);
            }
        }).start();
    }

    private void initViews() {
        // May be null or empty; every load path checks it with TextUtils.isEmpty and skips loading
        // in that case.
        url = getIntent().getStringExtra("url");
        swipeRefreshLayout = (CustomSwipeRefreshLayout) findViewById(R.id.custom_swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeColors(Color.argb(255, 50, 154, 243));

        webView = (WebView) findViewById(R.id.webview);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reloads the original url only when the layout reports that its child
                // cannot scroll up; the spinner is stopped here and onPageStarted turns it back
                // on.
                if (!swipeRefreshLayout.canChildScrollUp()) {
                    swipeRefreshLayout.setRefreshing(false);
                    if (!TextUtils.isEmpty(url)) {
                        webView.loadUrl(url);
                    }
                }
            }
        });
        // This callback answers true for every query.
        swipeRefreshLayout.setCanChildScrollUpCallback(new CustomSwipeRefreshLayout.CanChildScrollUpCallback() {
            @Override
            public boolean isChildScrollUp() {
                return true;
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 只加载 http/https 链接，其他协议一律拦截
                if (!(url.startsWith("http:") || url.startsWith("https:"))){
                    return true;// 返回true为不执行加载操作
                }else{
                    // Links with an http or https scheme are loaded into this same WebView;
                    // because both branches return true, WebView never handles the URL on its own,
                    // and any other scheme is dropped.
                    view.loadUrl(url);
                    return true;
                }
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The spinner follows page loading, on at start and off at finish, whether the
                // load came from code, a pull or a tapped link.
                swipeRefreshLayout.setRefreshing(true);
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                swipeRefreshLayout.setRefreshing(false);
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any reported load error replaces the content area with the error layout, which
                // stays until its reload button is pressed.
                showErrorView();
            }
        });
        // The WebView does not fetch the file itself; after a toast, the URL is passed to an
        // ACTION_VIEW intent so another app on the device handles it.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Toast.makeText(JiKeActivity.this,"开始下载...",Toast.LENGTH_SHORT).show();
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        WebSettings settings = webView.getSettings();
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
            // Android 5.0 起默认禁止混合内容，这里允许加载图片等被动混合内容
           settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // JavaScript and DOM and database storage are switched on here, before the handler issues
        // the first loadUrl.
        settings.setJavaScriptEnabled(true);
        WindowUtils.configureWebView(webView);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true);// 设置适应Html的viewport
        settings.setDefaultFontSize(18);

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//支持单列布局
        settings.setLoadWithOverviewMode(true);

        // LOAD_NO_CACHE makes each load go to the network rather than to cached copies.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAppCachePath(getApplicationContext().getDir("cache", 0).getPath());
        settings.setAppCacheEnabled(true);
    }

    /**
     * Works on the WebView's grandparent, a LinearLayout. Every child except the last is removed
     * and the error view is inserted at index 0, so children [A, B] become [error, B]. A second
     * call still leaves one error view, because the first child removed is the earlier error view.
     */
    private void showErrorView() {
        // 移除原有内容，显示网络错误页面
        LinearLayout parent=(LinearLayout)webView.getParent().getParent();
        ensureErrorView();
        while (parent.getChildCount()>1) {
            parent.removeViewAt(0);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        parent.addView(errorView,0, params);
    }
    /**
     * Inflates the error layout only on first use; later calls reuse the same view and its click
     * listener.
     */
    private void ensureErrorView() {
        if (errorView == null) {
            errorView = View.inflate(this, R.layout.error, null);
            Button btn = (Button) errorView.findViewById(R.id.reload);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reloads the current page and then removes the error view; if the reload
                    // fails again, onReceivedError puts the view back.
                    webView.reload();
                    hideErrorView();
                }
            });
        }
    }
    /**
     * Removes every child except the last from the WebView's grandparent, which takes out the
     * error view that showErrorView placed at index 0.
     */
    private void hideErrorView() {
        LinearLayout parent=(LinearLayout)webView.getParent().getParent();
        while (parent.getChildCount()>1) {
            parent.removeViewAt(0);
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

    @Override
    public void onBackPressed() {
        // Back walks the WebView's history first and closes the activity only when there is no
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
        // After teardown, the WebView is handed to the shared CommonHelper instance for release.
        CommonHelper.getInstance().releaseWebView(webView);
    }
}
