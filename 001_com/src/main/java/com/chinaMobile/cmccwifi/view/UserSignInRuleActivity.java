/*
 * Shows a fixed sign-in rules page in the WebView from the layout, with no title bar. onCreate
 * first sets up the window and layout. It then attaches the title callback, long-press blocking
 * and the settings, and only after that loads the page. onDestroy tears the WebView down.
 */
package com.chinamobile.cmccwifi.view;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.activity.BaseActivity;
import com.chinamobile.cmccwifi.utils.WindowUtils;

public class UserSignInRuleActivity extends BaseActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The no-title window feature has to be requested before setContentView, because the
		// framework rejects feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowUtils.applyWindowStyle(this);
		
		setContentView(R.layout.user_signin_rule);
		initBackBtn();
		webView = new WebView(this);
		webView = (WebView) findViewById(R.id.wv_check_rule);
		webView.setVisibility(View.VISIBLE);
		
		// 设置WebChromeClient
		WebChromeClient webClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
            	// When the page's HTML title arrives, it replaces the activity title.
            	setTitle(title);
            }
        };
        webView.setWebChromeClient(webClient);
        
        //屏蔽长按
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes every long press, so the WebView never starts its own
				// long-press handling.
				return true;
			}
		});
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		WindowUtils.configureWebView(webView);
		webSettings.setTextSize(WebSettings.TextSize.NORMAL);
		webSettings.setBlockNetworkImage(false);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setSavePassword(false);
		webView.loadUrl("http://wlan.operator.example/portal/kf/qiandao-ex.html");
	}

	/**
	 * 释放资源
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check and clearing the field mean that a later call cannot reach a WebView that
		// has already been destroyed.
		if (null != webView) {
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}
	}
}
