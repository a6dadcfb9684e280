/*
 * Displays the URL from the "url" extra in a WebView inside a pull-to-refresh layout. After
 * onCreate sets up the views, a background thread asks LoginStateDetector for the login state and
 * posts it to messageHandler. That handler loads the page in every case, and also shows the error
 * view when the state is not 1. WebView load errors show the same error view, which is placed at
 * index 0 of the WebView's grandparent and removed by its reload button. Pages can close the
 * activity through the JavaScript bridge, and back walks the WebView history before finishing.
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
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.chinaMobile.MobileAgent;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.business.LoginStateDetector;
import com.chinamobile.cmccwifi.utils.WindowUtils;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.CommonHelper;
import com.chinamobile.cmccwifi.view.CustomSwipeRefreshLayout;

public class BannerDetailsActivity extends BaseActivity {
    /**
     * Null when the extra is missing. Every load checks it with TextUtils.isEmpty, so a missing
     * URL leaves the page blank.
     */
    private String url;
    private WebView webView;
    private CustomSwipeRefreshLayout swipeRefreshLayout;

    private View errorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtils.initWindow(this);
        setContentView(R.layout.activity_banner_details);
        initViews();
        // The first load waits for the probe result, so nothing is loaded during onCreate itself.
        probeState();
    }

    private void probeState() {
        // The probe runs off the main thread. Its result travels as msg.what, so no object is
        // attached to the message.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LoginStateDetector loginStateDetector = new LoginStateDetector();
                int currentProbedState = loginStateDetector.getLoginState();
                Message msg = Message.obtain();
                msg.what = currentProbedState;
                messageHandler.sendMessage(msg);

            }
        }).start();
    }

    /**
     * Bound to the main thread by the no-argument constructor, which lets it stop the spinner and
     * load the page.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int state = msg.what;
            // Both branches stop the spinner and load the URL. Only a state other than 1 also
            // places the error view on top.
            if (state == 1) {
                swipeRefreshLayout.setRefreshing(false);
                if (!TextUtils.isEmpty(url)) {
                    webView.loadUrl(url);
                }
            } else {
                swipeRefreshLayout.setRefreshing(false);
                if (!TextUtils.isEmpty(url)) {
                    webView.loadUrl(url);
                }
                showErrorPage();
            }
        }

    };

    private void initViews() {
        url = getIntent().getStringExtra("url");
        swipeRefreshLayout = findViewById(R.id.custom_swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeColors(Color.argb(255, 50, 154, 243));
        webView = findViewById(R.id.webview);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads only when the layout reports that its child cannot scroll up. The
                // spinner is stopped first; onPageStarted turns it on again for the new load.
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
                // For http and https links, the cache mode switches to LOAD_DEFAULT, replacing the
                // LOAD_NO_CACHE set below. The WebView loads the link itself only when
                // getHitTestResult returns null; all other cases fall through to the default
                // handling.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                    WebView.HitTestResult htr = view.getHitTestResult();
                    if (!TextUtils.isEmpty(url)
                            && htr == null) {
                        view.loadUrl(url);
                        return true;
                    }
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                //开始加载
                swipeRefreshLayout.setRefreshing(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                showErrorPage();
            }
        });
        //直接下载
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Toast.makeText(BannerDetailsActivity.this, "开始下载...", Toast.LENGTH_SHORT).show();
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }

        });
        WebSettings webSettings = webView.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webSettings.setJavaScriptEnabled(true);
        WindowUtils.initWebView(webView);
        // Page scripts reach JsBridge under the name "androidMethon", so that name must match the
        // calls the pages make.
        webView.addJavascriptInterface(new JsBridge(), "androidMethon");
        //resolve mix content issue
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // This runs after the earlier ALWAYS_ALLOW call, so compatibility mode is the
            // mixed-content setting in effect.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setUseWideViewPort(true);  //将图片调整到适合webview的大小
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);  // 缩放至屏幕的大小
        // The first load bypasses the cache. shouldOverrideUrlLoading restores LOAD_DEFAULT once
        // an http or https link is followed.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCachePath(getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath());
        webSettings.setAppCacheEnabled(true);

    }


    /**
     * Its method must be public and annotated to be callable from script. The json argument is not
     * read; any call simply closes the activity.
     */
    public class JsBridge {
        @JavascriptInterface
        public void activityClose(String json) {
            finish();
        }
    }

    private void showErrorPage() {
        // Requires the WebView's grandparent to be a LinearLayout. The error view is inserted into
        // that layout, above the WebView's own container.
        LinearLayout webParentView = (LinearLayout) webView.getParent().getParent();
        ensureErrorView();
        //防止重复添加child
        while (webParentView.getChildCount() > 1) {
            webParentView.removeViewAt(0);
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        webParentView.addView(errorView, 0, layoutParams);
    }

    /**
     * Inflated once and then reused. The reload listener is attached only at that first inflation.
     */
    private void ensureErrorView() {
        if (errorView == null) {
            errorView = View.inflate(BannerDetailsActivity.this, R.layout.error, null);
            Button btn = (Button) errorView.findViewById(R.id.reload);
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //页面加载失败，点击后刷新
                    webView.reload();
                    // hideErrorPage removes every child except the last, so the WebView's
                    // container stays while the reload proceeds.
                    hideErrorPage();
                }
            });
        }
    }

    private void hideErrorPage() {
        LinearLayout webParentView = (LinearLayout) webView.getParent().getParent();
        while (webParentView.getChildCount() > 1) {
            webParentView.removeViewAt(0);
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
        // Back moves through the WebView's page history first, and closes the activity only when
        // there is no earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //释放webview
        CommonHelper.getInstance().releaseWebView(webView);

    }

}
