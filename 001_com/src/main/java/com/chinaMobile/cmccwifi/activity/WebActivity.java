/*
 * Shows the page from the "url" intent extra in a WebView with JavaScript, DOM storage and zoom
 * enabled. When the manager's use_umeng preference is "1", it also sends a geek_notice_click event
 * with that url and umeng session calls. onCreate loads the page, configures the view through
 * initWebView and reads the preference, and the umengEnabled flag then gates onPause and onResume.
 * Link clicks are routed in shouldOverrideUrlLoading, and Back walks the WebView history before
 * leaving.
 */
package com.chinamobile.cmccwifi.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.WindowUtils;
import com.umeng.analytics.MobclickAgent;

import java.net.URISyntaxException;
import java.util.HashMap;

/**
 * 加载传入url的 webview 页面，按配置进行 umeng 数据统计
 */
public class WebActivity extends Activity {

	/** 加载h5页面的WebView */
	private WebView webView;
	private ProgressBar progressBar;

	private CMCCManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowUtils.setupWindow(this);
		setContentView(R.layout.activity_web);

		String url = getIntent().getStringExtra("url");

		webView = (WebView) findViewById(R.id.webview);
		// An empty or null url loads nothing, but the view is still configured and the click event
		// still carries that url.
		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		}
		initWebView();

		manager = ((CMCCApplication) getApplication()).getCmccManager();
		// Only the exact string "1" turns analytics on; any other value, including null, leaves it
		// off.
		umengEnabled = "1".equals(manager.getMperferce().use_umeng);

		// 统计页面打开的url
		HashMap<String, String> eventMap = new HashMap<String, String>();
		eventMap.put("url", url);
		if (umengEnabled)
			com.umeng.analytics.MobclickAgent.onEvent(this,
					"geek_notice_click", eventMap);

	}

	private boolean umengEnabled;

	private void initWebView() {

		addProgressBar();
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setDomStorageEnabled(true);
		// Opens pages at 25 percent scale.
		webView.setInitialScale(25);
		webView.setFocusable(true);
		webView.requestFocus(View.FOCUS_DOWN);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);// 支持js
		WindowUtils.setupWebView(webView);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link is handled here because the method returns true. alipays: URIs go to
				// an external app, http and https load in this view, and any other scheme is
				// dropped.
				if (url.startsWith("alipays:")) {
					Intent intent;
					try {
						// Clearing component and selector and adding BROWSABLE makes the launch
						// resolve from the URI's own action, data and categories. A malformed URI
						// or no matching app is only logged.
						intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
						intent.addCategory("android.intent.category.BROWSABLE");
						intent.setComponent(null);
						intent.setSelector(null);
						startActivity(intent);
					} catch (URISyntaxException e) {
						e.printStackTrace();
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}

				} else if (url.startsWith("http:") || url.startsWith("https:")) {
					view.loadUrl(url);
				}
				return true;
			}

			// 页面加载完成时调用
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}
		});
	}

	private void addProgressBar() {
		// Creates a horizontal 0-100 bar, 10 pixels high, pinned at the top-left and added as a
		// child of the WebView.
		progressBar = new ProgressBar(this, null,
				android.R.attr.progressBarStyleHorizontal);
		progressBar.setMax(100);
		progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.MATCH_PARENT, 10, 0, 0));
		Drawable drawable = getResources().getDrawable(
				R.drawable.webview_progress);
		progressBar.setProgressDrawable(drawable);
		webView.addView(progressBar);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through page history; only with no history left does it close the
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			webView.destroy();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Session tracking calls are paired across onPause and onResume and follow the same flag.
		if (umengEnabled)
			MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (umengEnabled)
			MobclickAgent.onResume(this);
	}
}
