/*
 * Loads the "url" extra in a WebView with JavaScript and DOM storage turned on. http and https
 * links stay inside the view, and other schemes are handed to outside apps as intents. A progress
 * bar follows loading, and back steps through the page history before it leaves the activity.
 */
package com.chinamobile.cmccwifi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.chinamobile.cmccwifi.R;

import java.net.URISyntaxException;

/**
 * Shows the page of the "url" extra in a WebView under a title bar; the "title" extra, when given,
 * is the bar's text, else the page's own title is shown.
 */
public class UrlWebActivity extends BaseActivity {

	private WebView webView;
	private ProgressBar progressBar;
	/**
	 * The intent's title. When it is empty, page titles received later fill the bar instead,
	 * checked in onReceivedTitle.
	 */
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_url_web);
		assignViews();
		initBackBtn();
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		if (!TextUtils.isEmpty(title)) {
			setTitleText(title);
		}
		// The clients are installed before loadUrl so that they see the first page's progress and
		// title.
		initWebView();
		String url = intent.getStringExtra("url");
		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		}
	}

	@Override
	protected void assignViews() {
		webView = (WebView) findViewById(R.id.webview);
		progressBar = (ProgressBar) findViewById(R.id.web_progress);
	}

	private void initWebView() {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("http:") || url.startsWith("https:")) {
					view.loadUrl(url);
				} else {
					// Other schemes (alipays:, weixin:, tel:, ...) go to the app that handles them.
					try {
						// parseUri also reads intent: URIs. Clearing the component and selector
						// and adding BROWSABLE stops the page from naming a specific activity to
						// start. A bad URI or an unhandled scheme is only printed.
						Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setComponent(null);
						intent.setSelector(null);
						startActivity(intent);
					} catch (URISyntaxException e) {
						e.printStackTrace();
					} catch (android.content.ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
				// Returning true in both branches means the WebView never follows a link on its
				// own; http(s) links are loaded again explicitly through loadUrl.
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				progressBar.setProgress(newProgress);
				// Hidden at 100 and shown again whenever a new load reports less.
				progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
			}

			@Override
			public void onReceivedTitle(WebView view, String pageTitle) {
				super.onReceivedTitle(view, pageTitle);
				if (TextUtils.isEmpty(title)) {
					setTitleText(pageTitle);
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the WebView history first; only when no page is left to go back to does the
		// activity handle the key.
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
}
