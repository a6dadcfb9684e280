/*
 * Shows an information web page inside a pull-to-refresh layout and keeps it reloadable. The page
 * address comes from stored preferences or a built-in default, with user id, IMEI and channel code
 * added as query parameters. Loads are started from a main-thread Handler: message 1 means load
 * normally, and any other value means load and also show an error panel. A Timer set in
 * onPageStarted posts message 2 if the page has not finished in time. Every link tap is
 * intercepted and sent to native screens instead of navigating in place.
 */
package com.chinamobile.cmccwifi.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.chinaMobile.MobileAgent;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.activity.InformationDetailsActivity;
import com.chinamobile.cmccwifi.business.PerferceConfigerHelper;
import com.chinamobile.cmccwifi.business.LoginStateDetector;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.AccountProvider;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.CommonHelper;
import com.chinamobile.cmccwifi.utils.UrlHandler;
import com.chinamobile.cmccwifi.utils.WifiUtils;
import com.chinamobile.cmccwifi.utils.WindowUtils;
import com.chinamobile.cmccwifi.view.CustomSwipeRefreshLayout;
import com.chinamobile.cmccwifi.view.LuckyTurntableActivity;
import com.chinamobile.cmccwifi.view.UserSignInDateActivity;

import java.util.Timer;
import java.util.TimerTask;

public class InformationFragment extends Fragment {

	private WebView webView;
	private CMCCManager cmccManager;	
	private Timer refreshTimer;	
	private View errorView;
	private CustomSwipeRefreshLayout refreshLayout;
	/**
	 * Read from preferences in onCreateView; when empty, every load falls back to the built-in
	 * default address.
	 */
	private String informationUrl;
	private String userId;
	private String imei;
	private String channelCode;

	/**
	 * Created with no Looper argument, so it runs on the thread that builds the fragment; the
	 * Timer and detector threads post here so view and WebView calls stay on that thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// what == 1 is the only success value; a detector result other than 1 and the
			// timeout's 2 both take the else branch.
			if (msg.what == 1){
				refreshLayout.setRefreshing(false);
				if (!TextUtils.isEmpty(informationUrl)) {
					webView.loadUrl(informationUrl +
							"?userId=" + userId +
							"&imei=" + imei +
							"&chanelCode=" + channelCode);
				}
				else {
					webView.loadUrl("https://wlan.10086.cn:7443/wlansoft/upload/mm_information/index.html" +
							"?userId=" + userId +
							"&imei=" + imei +
							"&chanelCode=" + channelCode);
				}
			} else {
				refreshLayout.setRefreshing(false);
				if (!TextUtils.isEmpty(informationUrl)) {
					webView.loadUrl(informationUrl +
							"?userId=" + userId +
							"&imei=" + imei +
							"&chanelCode=" + channelCode);
				} else {
					webView.loadUrl("https://wlan.10086.cn:7443/wlansoft/upload/mm_information/index.html" +
							"?userId=" + userId +
							"&imei=" + imei +
							"&chanelCode=" + channelCode);
				}
				// The page is still requested before the error panel goes up, so a later
				// onPageFinished can clear the spinner.
				showErrorView();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_information, container, false);		
		cmccManager = ((CMCCApplication) getActivity().getApplication()).getCmccManager();
		// Must come first: it sets userId, imei, channelCode and the views that the handler's
		// loads read.
		initViews(view);
		PerferceConfigerHelper helper = new PerferceConfigerHelper(getActivity());
		helper.initPerferceModule(false);
		informationUrl = helper.getmPerferce().informationURL;
		// The load always arrives as a queued handler message, so it runs after onCreateView
		// returns and after informationUrl is set.
		checkNetworkAndLoad();
		return view;
	}

	private void checkNetworkAndLoad(){
		WifiInfo info = WifiUtils.getConnectedWifiInfo(getActivity());
		if (info != null){
			String ssid = WifiUtils.stripQuotes(info.getSSID());
			// On these four SSIDs login detection is skipped and message 1 is posted straight
			// away.
			if(ssid.equals("CMCC")||ssid.equals("CMCC-WEB")||ssid.equals("CMCC-FREE")||ssid.equals("CMCC-EDU")){
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			} else{
				// Login detection runs on its own thread, and its result is posted as message.what
				// for the handler to judge.
				new Thread(new Runnable() {
					@Override
					public void run() {
						int loginState = new LoginStateDetector().getLoginState();
						Message message = Message.obtain();
						message.what = loginState;
						handler.sendMessage(message);
					}
				}).start();
			}
		} else{
			new Thread(new Runnable() {
				@Override
				public void run() {
					int loginState = new LoginStateDetector().getLoginState();
					Message message = Message.obtain();
					message.what = loginState;
					handler.sendMessage(message);
				}
			}).start();
		}
	}

	private void initViews(View view){
		String conSsid = WifiUtils.getConnectedSsid(getActivity());
		// The account is resolved for the currently connected SSID; its name becomes the userId
		// query parameter.
		userId = AccountProvider.getInstance(getActivity()).resolveAccount(conSsid, true).getName();
		imei = CmccWifiUtils.getImei((TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE));
		channelCode = CmccWifiUtils.getChannelCode(getActivity());
		refreshLayout = (CustomSwipeRefreshLayout)view.findViewById(R.id.custom_swipe_refresh_layout);
		refreshLayout.setColorSchemeColors(Color.argb(255, 50, 154, 243));
		webView = (WebView)view.findViewById(R.id.webview);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The page is only reloaded when the layout reports the child cannot scroll up;
				// otherwise the pull is ignored and the spinner stays as it is.
				if (!refreshLayout.canChildScrollUp()) {
					refreshLayout.setRefreshing(false);
					if (!TextUtils.isEmpty(informationUrl)) {
						webView.loadUrl(informationUrl +
								"?userId=" + userId +
								"&imei=" + imei +
								"&chanelCode=" + channelCode);
					}
					else {
						webView.loadUrl("https://wlan.10086.cn:7443/wlansoft/upload/mm_information/index.html" +
								"?userId=" + userId +
								"&imei=" + imei +
								"&chanelCode=" + channelCode);
					}
				}
			}
		});
		refreshLayout.setCanChildScrollUpCallback(new CustomSwipeRefreshLayout.CanChildScrollUpCallback() {
			@Override
			public boolean isChildScrollUp() {
				return true;
			}
		});
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every branch returns true, so the WebView never navigates by itself; each tapped
				// link ends in a handler or a new activity.
				if (url.endsWith("signin/") || url.endsWith("luckyturntable/")) {
					// UrlHandler gets the first chance at sign-in and turntable links; the
					// fallback activities open only when it returns false.
					if (UrlHandler.handleUrl(getActivity(), cmccManager, getActivity().getSupportFragmentManager(), url)) {
						return true;
					} else {
						if (url.endsWith("signin/")) {
							Intent intent = new Intent(getActivity(), UserSignInDateActivity.class);
							startActivity(intent);
						} else {
							Intent intent = new Intent(getActivity(), LuckyTurntableActivity.class);
							startActivity(intent);
						}
					}
				} else {
					// Any other link opens in a separate details screen, with the address passed
					// as the "url" extra.
					Intent intent = new Intent(getActivity(), InformationDetailsActivity.class);
					intent.putExtra("url", url);
					startActivity(intent);
					return true;
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				refreshLayout.setRefreshing(true);
				// treat the page as failed if it has not finished loading within 20 seconds
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						cancelRefreshTimer();
						Message message = Message.obtain();
						message.what = 2;
						handler.sendMessage(message);
					}
				};
				// Cancelling the previous timer keeps only one timeout pending when loads or
				// redirects start one after another.
				if (refreshTimer != null) {
					refreshTimer.cancel();
				}
				refreshTimer = new Timer();
				refreshTimer.schedule(task, 20000L);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				refreshLayout.setRefreshing(false);
				// Stopping the timer here stops the delayed message 2 from firing after a
				// successful load.
				cancelRefreshTimer();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// The timer is cancelled so the timeout does not raise the error path a second
				// time for the same failure.
				cancelRefreshTimer();
				showErrorView();
			}
		});		
		WebSettings webSettings = webView.getSettings();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Compatibility mode lets an HTTPS page load some HTTP subresources; the setting
			// exists only from Lollipop on.
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		webSettings.setJavaScriptEnabled(true);
		WindowUtils.configureWebView(webView);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setLoadWithOverviewMode(true);
		// The network is always used for page loads, while DOM storage, database and app cache
		// stay enabled for the page's own use.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setAppCachePath(getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE)
				.getPath());
		webSettings.setAppCacheEnabled(true);
	}

	/**
	 * Safe to call repeatedly: after the first call the field is null and later calls do nothing.
	 */
	private void cancelRefreshTimer() {
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer.purge();
			refreshTimer = null;
		}
	}

	/**
	 * The WebView's grandparent is taken as the LinearLayout whose last child holds the content;
	 * all earlier children are removed, then the error panel goes in at index 0. Example: children
	 * [content] becomes [error, content], and a second call removes the old error first, so there
	 * are still two.
	 */
	private void showErrorView(){
		LinearLayout parent = (LinearLayout) webView.getParent().getParent();		
		createErrorView();
		while (parent.getChildCount() > 1) {
			parent.removeViewAt(0);
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		parent.addView(errorView, 0, params);
	}

	private void createErrorView() {		
		// The panel is built once and reused, so repeated errors do not stack listeners or views.
		if (errorView == null) {
			errorView = View.inflate(getActivity(), R.layout.error, null);
			Button reloadBtn = (Button) errorView.findViewById(R.id.reload);
			reloadBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// reload() is called before the panel is removed; if it fails again,
					// onReceivedError puts the panel back.
					webView.reload();
					hideErrorView();
				}
			});
		}
	}

	private void hideErrorView(){
		LinearLayout parent = (LinearLayout) webView.getParent().getParent();
		// Keeps only the last child, the content, matching the layout that showErrorView builds.
		while (parent.getChildCount() > 1) {
			parent.removeViewAt(0);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobileAgent.onResume(getActivity());
		CmccWifiUtils.reportPageResume(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobileAgent.onPause(getActivity());
		CmccWifiUtils.reportPagePause(getActivity());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		cancelRefreshTimer();
		// Clears queued load and error messages so none reach views after the fragment is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
		CommonHelper.getInstance().releaseWebView(webView);
	}	

}
