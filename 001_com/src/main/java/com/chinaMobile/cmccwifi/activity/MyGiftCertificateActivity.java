/*
 * Shows the gift certificate web page for the current user inside a WebView. onCreate builds the
 * views and resolves userId, then reads giftCertificateURL from preferences and checks the login
 * state on a background thread. The state is posted to handler, which loads the page with the user
 * id appended, using a built-in address when the preference is empty. States other than 1 still
 * load the page but also lay the error view over it. Page titles are stacked so that Back can
 * restore the previous one, and the error view is swapped in and out of the WebView's parent
 * LinearLayout.
 */
package com.chinamobile.cmccwifi.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.business.PerferceConfigerHelper;
import com.chinamobile.cmccwifi.business.LoginStateDetector;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.WindowUtils;
import com.chinamobile.cmccwifi.utils.WifiUtils;
import com.chinamobile.cmccwifi.utils.CommonHelper;
import com.chinamobile.cmccwifi.utils.AccountProvider;

import java.util.Stack;

/**
 * 我的礼券页面
 *
 */
public class MyGiftCertificateActivity extends BaseActivity {

	private WebView webView;
	private ProgressBar progressBar;
	private View errorView;
	/**
	 * Every received title is pushed here; onBackPressed drops the top entry and shows the new top
	 * entry.
	 */
	private Stack<String> titleHistory = new Stack<String>();
	private TextView titleText;
	private ImageView backButton;

	private CMCCManager cmccManager;
	private String userId;
	private String homeUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowUtils.setupWindow(MyGiftCertificateActivity.this);
		setContentView(R.layout.activity_my_gift_certificate);
		initViews();
		final PerferceConfigerHelper perferceConfigerHelper = new PerferceConfigerHelper(this);
		perferceConfigerHelper.initPerferceModule(false);
		homeUrl = perferceConfigerHelper.getmPerferce().giftCertificateURL;
		// The login check runs off the main thread and sends its result as msg.what; handler is a
		// field set at construction, so it already exists here.
		new Thread(new Runnable() {
			@Override
			public void run() {
				LoginStateDetector stateDetector = new LoginStateDetector();
				int state = stateDetector.getLoginState();
				Message msg = Message.obtain();
				msg.what = state;
				handler.sendMessage(msg);
			}
		}).start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// State 1 just loads the page; any other state hides the progress bar, loads the same
			// address and then shows the error view.
			if (msg.what == 1) {
				if (!TextUtils.isEmpty(homeUrl)) {
					webView.loadUrl(homeUrl + "?appId=YOUR_APP_ID&userid="+userId);
				} else {
					webView.loadUrl("http://m.giftcard.example/home/index2?appId=YOUR_APP_ID&userid="+userId);
				}
			} else {
				progressBar.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(homeUrl)) {
					webView.loadUrl(homeUrl + "?appId=YOUR_APP_ID&userid="+userId);
				} else {
					webView.loadUrl("http://m.giftcard.example/home/index2?appId=YOUR_APP_ID&userid="+userId);
				}
				// 显示错误界面
				showErrorView();
			}
		}
	};

	/**
	 * Resolves userId first, because every page address built in handler ends with it. The wall
	 * number is used when there is one, otherwise the name of the account for the connected SSID.
	 */
	private void initViews() {
		cmccManager= ((CMCCApplication)getApplication()).getCmccManager();
		if (cmccManager!=null) {
			userId=CommonHelper.getInstance().getWallNumber(this, cmccManager);
			if (userId==null || userId .equals("")) {
				String ssid = WifiUtils.getConnectedSsid(this);
				userId = AccountProvider.getInstance(MyGiftCertificateActivity.this).resolveAccount(ssid, true).getName();
			}
		}else {
			String ssid = WifiUtils.getConnectedSsid(this);
			userId = AccountProvider.getInstance(MyGiftCertificateActivity.this).resolveAccount(ssid, true).getName();
		}
		backButton = (ImageView) findViewById(R.id.title_back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Steps back through web history before closing; unlike onBackPressed, it leaves
				// titleHistory and the title untouched.
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					finish();
				}
			}
		});

		titleText = (TextView) findViewById(R.id.title);
		webView = (WebView) findViewById(R.id.webview);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		progressBar.setMax(100);
		webView = (WebView) findViewById(R.id.webview);

		// 覆写webview方法以显示进度条
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				titleText.setText(title);
				titleHistory.add(title);
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only http and https links load in this view; returning true for every URL means
				// other schemes are dropped.
				if (url.startsWith("http:")||url.startsWith("https:")) {
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
										String failingUrl) {
				// Any load error puts the error view in front until the reload button is pressed.
				showErrorView();

			}
		});
		//监听下载动作，交给系统打开下载地址
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
										long contentLength) {
				Toast.makeText(MyGiftCertificateActivity.this,"开始下载...",Toast.LENGTH_SHORT).show();
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});

		WebSettings webSettings = webView.getSettings();

		// Mixed-content mode exists only from API 21, hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		webSettings.setJavaScriptEnabled(true);


		WindowUtils.setupWebView(webView);
		webSettings.setDomStorageEnabled(true);
		//开启 database storage API 功能
		webSettings.setDatabaseEnabled(true);

		//下面两个方法，可以自适应屏幕大小
		webSettings.setUseWideViewPort(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		//关闭缓存
		webSettings.setLoadWithOverviewMode(true);
		// Pages always come from the network, not the HTTP cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		String dir = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
		webSettings.setAppCachePath(dir);
		webSettings.setAppCacheEnabled(true);
	}

	/**
	 * 显示错误页面
	 */
	private void showErrorView() {
		// Removes children from index 0 until one remains, then inserts the error view at 0. For
		// example, [webView] becomes [errorView, webView], and a repeated call first drops the old
		// error view.
		LinearLayout parent = (LinearLayout) webView.getParent();
		createErrorView();
		while (parent.getChildCount() > 1)
			parent.removeViewAt(0);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		parent.addView(errorView, 0, params);
	}

	/***
	 * 移除错误页面，只保留最后一个子视图
	 */
	private void removeErrorView() {
		// Leaves only the last child, which showErrorView keeps as the WebView.
		LinearLayout parent = (LinearLayout) webView.getParent();
		while (parent.getChildCount() > 1)
			parent.removeViewAt(0);
	}

	/**
	 * 创建错误页面
	 */
	private void createErrorView() {
		// The error view is inflated once and reused; its reload button reloads the page and
		// removes the error view again.
		if (errorView == null) {
			errorView = View.inflate(this, R.layout.error, null);
			Button button = (Button) errorView.findViewById(R.id.reload);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					webView.reload();
					removeErrorView();
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		// The title stack always keeps at least one entry, so the title never goes blank after
		// going back.
		if (webView.canGoBack()) {
			webView.goBack();
			if (titleHistory.size() > 1) {
				titleHistory.remove(titleHistory.size() - 1);
				titleText.setText(titleHistory.get(titleHistory.size() - 1));
			}
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is handed to CommonHelper after the superclass teardown.
		CommonHelper.getInstance().releaseWebView(webView);
	}
}
