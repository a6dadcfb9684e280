/*
 * Shows a web page in a WebView, with a back bar, a progress bar and an error panel. onCreate sets
 * up the window and calls initViews, which wires the views and reads the "url" intent extra.
 * onCreate then loads one page: that extra first, then the manager's headlineURL, then a built-in
 * address. WebChromeClient progress drives the bar, and a ten-second timer also hides it. A load
 * error puts an error panel in front of the WebView, and that panel's reload button takes it away
 * again.
 */
package com.chinamobile.cmccwifi.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.WindowUtils;
import com.chinamobile.cmccwifi.utils.CommonHelper;

import java.util.Timer;
import java.util.TimerTask;

public class HeadlineActivity extends BaseActivity {

    private WebView webView;
    private TextView titleView;
    private LinearLayout titleBack;
    /**
     * Inflated the first time an error occurs and reused for later errors, so its reload listener
     * is attached only once.
     */
    private View errorView = null;

    /**
     * Filled from the "url" intent extra inside initViews, so initViews must run before onCreate
     * chooses a page.
     */
    private String url;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowUtils.setupWindow(this);
        setContentView(R.layout.activity_headline);
        initViews();
        //注入URL
        CMCCManager manager = ((CMCCApplication)getApplication()).getCMCCManager();
        // A null manager or an empty headlineURL falls through to the built-in address below.
        String headlineURL = manager != null ? manager.getMperferce().headlineURL : null;
        if(url != null){
            webView.loadUrl(url);
        }else if(headlineURL != null && !headlineURL.equals("")){
            webView.loadUrl(headlineURL);
        }else {
            webView.loadUrl("http://wlan.10086.cn/mm/news/p.i139.cn/p/l/?s=132&p=134&c=9069&j=l");
        }
    }

    private void initViews() {
        url = getIntent().getStringExtra("url");
        titleBack = (LinearLayout)findViewById(R.id.title_back);
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as onBackPressed: step back through WebView history first, and close
                // the activity only when there is none.
                if(webView.canGoBack()){
                    webView.goBack();
                }else{
                    finish();
                }
            }
        });

        titleView = (TextView)findViewById(R.id.title);
        progressBar = (ProgressBar)findViewById(R.id.progress_bar);
        // Matches the 0–100 scale that onProgressChanged reports.
        progressBar.setMax(100);

        webView = (WebView)findViewById(R.id.webview);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                if (newProgress < 100){
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        // Covers the first page load: the bar is hidden after 10 seconds even if progress never
        // reaches 100.
        startProgressTimeout();
        webView.setWebViewClient(new WebViewClient() {
           // Loads every link inside this WebView, and returns true to mark it handled. It also
           // starts a new timeout for the next page.
           public boolean shouldOverrideUrlLoading(WebView view, String url) {
               view.loadUrl(url);
               startProgressTimeout();
               return true;
           }
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
                showErrorView();
            }
        });
        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);

		WindowUtils.setupWebView(webView);

        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCachePath(getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath());
        webSettings.setAppCacheEnabled(true);
        // Cached copies are used whenever they exist, even stale ones, and the network is used
        // only on a cache miss.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAllowFileAccess(true);
    }

    private void startProgressTimeout(){
        // Each call makes a new one-shot Timer. The task runs on the Timer's own thread, so the
        // view change is posted back with runOnUiThread.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
        }, 10* 1000);
    }

    private void showErrorView() {
        LinearLayout parent = (LinearLayout) webView.getParent();
        createErrorView();
        // Removes every child before the last one, so earlier error views do not stack. The
        // WebView survives when it is the parent's last child.
        while (parent.getChildCount() > 1) {
            parent.removeViewAt(0);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Inserted at index 0 with MATCH_PARENT, so the panel fills the parent ahead of the
        // WebView.
        parent.addView(errorView, 0, params);
    }

    private void createErrorView() {
        if (errorView == null) {
            errorView = View.inflate(this, R.layout.error, null);
            Button reload = (Button) errorView.findViewById(R.id.reload);
            reload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.reload();
                    // Drops the error panel at index 0 by the same keep-only-the-last-child loop
                    // that showErrorView uses.
                    removeErrorView();
                }
            });
        }
    }

    private void removeErrorView() {
        LinearLayout parent = (LinearLayout) webView.getParent();
        while (parent.getChildCount() > 1) {
            parent.removeViewAt(0);
        }
    }

    @Override
    public void onBackPressed() {
        if(webView.canGoBack()){
            webView.goBack();
        }else{
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes the WebView to CommonHelper for release after the activity's own teardown.
        CommonHelper.getInstance().releaseWebView(webView);
    }
}
