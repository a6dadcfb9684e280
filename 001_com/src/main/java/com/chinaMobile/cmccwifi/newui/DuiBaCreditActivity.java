package com.chinamobile.cmccwifi.newui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.utils.LogUtil2;

/**
 * The score mall (credit shop) page: opens the address in the "url" extra in a web view under a
 * bar coloured by the "navColor" and "titleColor" extras. The page reaches the app through the
 * "duiba_app" script object, whose calls are handed on to creditsListener on the main thread.
 */
public class DuiBaCreditActivity extends Activity {
	private static final String TAG = "DuiBaCreditActivity";

	/**
	 * Set by the screen that opens the mall; receives the page's share, copy, login and score
	 * refresh requests.
	 */
	public static CreditsListener creditsListener;

	public interface CreditsListener {
		public void onShareClick(WebView view, String shareUrl, String title, String content, String requestId);

		public void onCopyCode(WebView view, String code);

		public void onLoginClick(WebView view, String redirectUrl);

		public void onLocalRefresh(WebView view, String newCreditsNum);
	}

	private WebView webView;
	private TextView titleText;

	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_duiba_credit);

		String url = getIntent().getStringExtra("url");
		String navColor = getIntent().getStringExtra("navColor");
		String titleColor = getIntent().getStringExtra("titleColor");

		RelativeLayout navBar = (RelativeLayout) findViewById(R.id.duiba_nav_bar);
		titleText = (TextView) findViewById(R.id.duiba_title);
		ImageView back = (ImageView) findViewById(R.id.duiba_back);
		webView = (WebView) findViewById(R.id.duiba_webview);
		// Color.parseColor throws IllegalArgumentException on text it cannot parse, which ends
		// onCreate; only a missing or empty extra is skipped.
		if (!TextUtils.isEmpty(navColor)) {
			navBar.setBackgroundColor(Color.parseColor(navColor));
		}
		if (!TextUtils.isEmpty(titleColor)) {
			titleText.setTextColor(Color.parseColor(titleColor));
		}
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		// The page calls share, copyCode, login and localRefresh on this name; renaming it cuts
		// the page off from the app.
		webView.addJavascriptInterface(new CreditsBridge(), "duiba_app");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String link) {
				// Every link opens in this same web view, so its history holds the mall's pages
				// for the back key.
				view.loadUrl(link);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// The bar shows each page's own title, replaced whenever a new one is reported.
				titleText.setText(title);
			}
		});
		LogUtil2.logInfo(TAG, "url=" + url);
		// Without a url extra the web view stays blank.
		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		}
	}

	@Override
	public void onBackPressed() {
		// Back first steps through the web view's history; the activity closes only from its first
		// page.
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			// Cleared after destroy, so bridge calls still queued for the main thread see null and
			// do nothing.
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}

	/**
	 * Script calls arrive on a background thread; each is passed to creditsListener on the main
	 * thread, and dropped when no listener is set.
	 */
	private class CreditsBridge {
		@JavascriptInterface
		public void share(final String shareUrl, final String title, final String content, final String requestId) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// webView is checked because a queued call can run after onDestroy has cleared
					// it.
					if (creditsListener != null && webView != null) {
						creditsListener.onShareClick(webView, shareUrl, title, content, requestId);
					}
				}
			});
		}

		@JavascriptInterface
		public void copyCode(final String code) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (creditsListener != null && webView != null) {
						creditsListener.onCopyCode(webView, code);
					}
				}
			});
		}

		@JavascriptInterface
		public void login() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (creditsListener != null && webView != null) {
						// The page's current address goes out as the redirectUrl of the login
						// request.
						creditsListener.onLoginClick(webView, webView.getUrl());
					}
				}
			});
		}

		@JavascriptInterface
		public void localRefresh(final String credits) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (creditsListener != null && webView != null) {
						creditsListener.onLocalRefresh(webView, credits);
					}
				}
			});
		}
	}
}
