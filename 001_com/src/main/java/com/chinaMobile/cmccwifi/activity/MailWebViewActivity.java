/*
 * Shows a mail web page in a fullscreen WebView, loading a URL that StrUtil.createUrl builds from
 * the token passed in the intent. A private URL stack, history, replaces the WebView's own back
 * navigation: onPageStarted pushes each page and onKeyDown pops to the previous one.
 * hasPendingPage marks a page that has started but not finished loading, so a redirect replaces
 * the stack top instead of adding an entry. The WebView is released in onDestroy.
 */
package com.chinamobile.cmccwifi.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.CommonHelper;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.StrUtil;
import com.chinamobile.cmccwifi.utils.WifiUtils;
import com.chinamobile.cmccwifi.utils.WindowUtils;

import java.io.File;
import java.util.Stack;

public class MailWebViewActivity extends BaseActivity {

	private CMCCApplication app;
	private CMCCManager manager;
	
	private WebView webView;
	
	private String url;
	private String token;
	private String cacheDirPath;
	
	/**
	 * Holds the visited URLs, with the current page on top.
	 */
	private final Stack<String> history = new Stack<String>();
	/**
	 * True between onPageStarted and onPageFinished.
	 */
	private boolean hasPendingPage = false;
	
	@Override
    protected void assignViews() {
		super.assignViews();
		webView = (WebView) findViewById(R.id.wv_mail);
	}
	@Override
	protected void initData() {
		super.initData();
		app = (CMCCApplication) getApplication();
        manager = app.getCmccManager();
        WifiUtils.initManager(this, manager);

        token = getIntent().getStringExtra("intent_name_token");
        Log.i("aaa", "139 token received");
        url = StrUtil.createUrl(token);
        
		// getDir creates the private "db" directory if needed; its path becomes the WebView app
		// cache path.
		File cacheDir = getApplicationContext().getDir("db", Context.MODE_PRIVATE);
		cacheDirPath = cacheDir.getPath();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowUtils.applyWindowStyle(this);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_mail_web_view);
        // initData must run before initWebView, which reads url and cacheDirPath.
        assignViews();
        initData();
        initWebView();
	}
	
	private void initWebView() {
		webView.getSettings().setJavaScriptEnabled(true);
		WindowUtils.configureWebView(webView);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setUseWideViewPort(true);
		
        //启用JavaScript支持窗口打开
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        //启用DOM存储
        webView.getSettings().setDomStorageEnabled(true);
        //设置应用缓存路径
        webView.getSettings().setAppCachePath(cacheDirPath);
		webView.setWebViewClient(new WebViewClient() {

			@Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil2.logError("DEV_TEST", "MailWebViewActivity---shouldOverrideUrlLoading()---URL ### " + url);
                return false;
            }

            @Override
            public void onPageStarted(WebView webview, String url, Bitmap favicon) {
                super.onPageStarted(webview, url, favicon);
                LogUtil2.logError("DEV_TEST", "MailWebViewActivity---onPageStarted()---URL ### " + url);
                // For example, with A loaded, a link to B that redirects to C before finishing
                // gives push B, then pop B and push C, leaving [A, C].
                if (hasPendingPage&& history.size() > 0) {//上一页面未加载完时替换栈顶
                    history.pop();
                }
                pushHistory(url);
                hasPendingPage = true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            	LogUtil2.logError("DEV_TEST", "MailWebViewActivity---onPageFinished()---URL 加载完毕 ### " + url);
                super.onPageFinished(view, url);
                // After this the flag is false in every case, so the next start pushes instead of
                // replacing.
                if (hasPendingPage || url.startsWith("about:")) {
                    hasPendingPage = false;
                }
            }
        });

		LogUtil2.logError("DEV_TEST", "MailWebViewActivity---initWebView()---### "+url);
		webView.loadUrl(url);
	}
	private void pushHistory(String url) {
        // Skips a URL equal, ignoring case, to the top. In that case, or for an empty URL, the
        // initial URL is pushed once and then cleared, so this fallback runs at most once.
        if (!TextUtils.isEmpty(url) && !url.equalsIgnoreCase(peekHistory())) {
            history.push(url);
        } else if (!TextUtils.isEmpty(this.url)) {
            history.push(this.url);
            this.url = null;
        }
    }

    private synchronized String peekHistory() {
        return history.size() > 0 ? history.peek() : null;
    }

    /**
     * Needs at least two entries. It drops the current page and returns the previous one, which is
     * also removed because onPageStarted pushes it again when it loads. For example, [A, B, C]
     * returns B and leaves [A].
     */
    private String popHistory() {
        if (history.size() < 2) {
            return null;
        } else {
            history.pop();
            return history.pop();
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            String url = popHistory();
            // With no earlier page, Back closes the activity; either way the key is consumed.
            if (url == null) {
                finish();
                return true;
            } else {
                webView.loadUrl(url);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	CommonHelper.getInstance().releaseWebView(webView);
    }
}
