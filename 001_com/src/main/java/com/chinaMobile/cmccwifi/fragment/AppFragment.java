/*
 * Shows a pull-to-refresh web page listing apps inside a fragment, with a reload screen shown over
 * it when a load fails or runs too long. onCreateView builds the views, reads the page address
 * from stored preferences and then starts a network check; every check result arrives as a Message
 * on the main-thread handler, which loads the page. During each load a 20-second timer is armed in
 * onPageStarted and cancelled when the page finishes or fails; if it fires, the handler gets code
 * 2 and shows the error view. The timer, handler and WebView are shared state that onDestroy tears
 * down.
 */
package com.chinamobile.cmccwifi.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
import com.chinamobile.cmccwifi.bean.AppInfo;
import com.chinamobile.cmccwifi.business.PerferceConfigerHelper;
import com.chinamobile.cmccwifi.business.LoginStateDetector;
import com.chinamobile.cmccwifi.utils.WindowUtils;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.WifiUtils;
import com.chinamobile.cmccwifi.utils.CommonHelper;
import com.chinamobile.cmccwifi.view.CustomSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class AppFragment extends Fragment
{
    private CustomSwipeRefreshLayout refreshLayout;
    private WebView webView ;
    private View errorView ;
	/**
	 * Set once in onCreateView from preferences; when it is empty, every load path falls back to
	 * the fixed address instead.
	 */
	private String url ;

    private ArrayList<AppInfo> appList = new ArrayList<>();

    /**
     * Created on the main thread, so both the network-check thread and the timeout Timer thread
     * hand results to the UI through it.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg)
        {
            // Only code 1 loads the page with no error view. Any other value, such as 2 from the
            // timeout or another login-state result, still loads the page but then covers it with
            // the error view.
            if(msg.what == 1){
                refreshLayout.setRefreshing(false);
				if(!TextUtils.isEmpty(url)){
					webView.loadUrl(url);
				}else{
					webView.loadUrl("http://portal.example/mm/app/203.0.113.90/pams2/l/s.do?j=l&p=8&c=14238");
				}
            }else{
                refreshLayout.setRefreshing(false);
				if(!TextUtils.isEmpty(url)){
					webView.loadUrl(url);
				}else{
					webView.loadUrl("http://portal.example/mm/app/203.0.113.90/pams2/l/s.do?j=l&p=8&c=14238");
				}
                // The error view is added after loadUrl starts, so it stays over the new load
                // until the user presses reload.
                showErrorView();
            }
        }
    };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_app, container, false);
		initViews(view);

		// initPerferceModule runs before getmPerferce so that appDownloadListURL has been read in.
		PerferceConfigerHelper configerhelper = new PerferceConfigerHelper(getActivity());
		configerhelper.initPerferceModule(false);
		url = configerhelper.getmPerferce().appDownloadListURL;
		
        // This must follow initViews because every result path uses webView and refreshLayout.
        // Even the immediate path posts a message, so the load runs after onCreateView returns.
        checkNetworkAndLoad();
		return view;
	}

    // On a CMCC hotspot the page loads right away; otherwise the login state is checked first
    private void checkNetworkAndLoad()
    {
        // With no connected network the login-state check on a worker thread is the only path.
        WifiInfo wifiInfo = WifiUtils.getConnectedWifiInfo(getActivity());
        if(wifiInfo != null){
            String ssid = WifiUtils.stripQuotes(wifiInfo.getSSID());
            // An SSID in this list skips the login check and loads at once. Any other SSID, and
            // the no-connection case below, run LoginStateDetector off the main thread and pass
            // its int result as msg.what.
            if (ssid.equals("CMCC") || ssid.equals("CMCC-WEB") || ssid.equals("CMCC-FREE") || ssid.equals("CMCC-EDU"))
            {
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);

            }else{
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                       int resultCode = new LoginStateDetector().getLoginState();
						Message msg = Message.obtain();
						msg.what = resultCode;
						handler.sendMessage(msg);
                    }
                }).start();
            }
        }else{
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int resultCode = new LoginStateDetector().getLoginState();
					Message msg = Message.obtain();
					msg.what = resultCode;
					handler.sendMessage(msg);
                }
            }).start();
        }
    }

    private void initViews(View view)
	{
		refreshLayout = (CustomSwipeRefreshLayout) view.findViewById(R.id.custom_swipe_refresh_layout);
		refreshLayout.setColorSchemeColors(Color.argb(0xff, 0x32, 0x9a, 0xf3));
		webView = (WebView)view.findViewById(R.id.webview);
		
		// A pull only reloads when the page is scrolled to the top. The spinner is cleared at once
		// and onPageStarted turns it back on for the new load.
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh()
			{
				if (!refreshLayout.canChildScrollUp())
				{
					refreshLayout.setRefreshing(false);
					if(!TextUtils.isEmpty(url)){
						webView.loadUrl(url);
					}else{
						webView.loadUrl("http://portal.example/mm/app/203.0.113.90/pams2/l/s.do?j=l&p=8&c=14238");
					}
				}
			}
		});

		refreshLayout.setCanChildScrollUpCallback(new CustomSwipeRefreshLayout.CanChildScrollUpCallback() {
			@Override
			public boolean isChildScrollUp()
			{
				// The CustomSwipeRefreshLayout callback reports the WebView as scrolled whenever
				// it is not at the top, so a pull mid-page scrolls the page instead of refreshing.
				return webView.getScrollY() > 0;
			}
		});

		webView.setWebViewClient(new WebViewClient()
		{
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Returning true after loading here keeps every link inside this WebView instead
                // of handing it to another app.
                view.loadUrl(url);
                return true;
            }
			
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                // The task runs on the Timer's own thread. It clears the timer and posts code 2 so
                // the error view is built on the main thread.
                refreshLayout.setRefreshing(true);
				// Shows the error view if the page has not finished within 20 seconds
				TimerTask task = new TimerTask()
				{
					@Override
					public void run()
					{
						cancelTimeout();
						Message msg = Message.obtain();
						msg.what = 2;
						handler.sendMessage(msg);
					}
				};
				// The previous timer is cancelled first, so only one timeout is pending even when
				// a redirect starts a second load before the first finishes.
				if(timeoutTimer != null){
                    timeoutTimer.cancel();
                }
                timeoutTimer = new Timer();
                // The delay is 20 * 1000 = 20000 ms, i.e. 20 seconds.
                timeoutTimer.schedule(task, 20*1000);

            }
			@Override
			public void onPageFinished(WebView view, String url)
			{
				refreshLayout.setRefreshing(false);
                // The timer is cancelled on both finish and error, so a page that completes in
                // time never reaches the code-2 path.
                cancelTimeout();
			}

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                cancelTimeout();
                showErrorView();

            }

        });
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
										String contentDisposition, String mimetype,
										long contentLength) {
				Toast.makeText(getActivity(), "开始下载...", Toast.LENGTH_SHORT).show();
				Uri uri = Uri.parse(url);
				// The download URL goes to an ACTION_VIEW intent, so another app on the device
				// handles the actual download.
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
        
		WebSettings webSettings = webView.getSettings();
		// setMixedContentMode exists only from API 21, so older devices skip it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		webSettings.setJavaScriptEnabled(true);
		WindowUtils.setupWebView(webView);

		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setSavePassword(false);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setLoadWithOverviewMode(true);
		// LOAD_NO_CACHE makes every load go to the network. The app cache lives in a private
		// directory of the app.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setAppCachePath(this.getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath());
		webSettings.setAppCacheEnabled(true);
		
    }
	
	private Timer timeoutTimer ;
	
	/**
	 * cancel stops pending tasks and purge drops them from the queue. Nulling the field lets the
	 * next onPageStarted or cancelTimeout see that no timer is armed.
	 */
	private void cancelTimeout(){
        if(timeoutTimer != null){
            timeoutTimer.cancel();
			timeoutTimer.purge();
            timeoutTimer = null ;
        }
    }

    private void showErrorView(){
        // The WebView's grandparent must be a LinearLayout or this cast throws. The loop keeps
        // only its last child, then the error view goes in front at index 0 filling the layout.
        LinearLayout root = (LinearLayout)webView.getParent().getParent();
        createErrorView();
        // Because the view is reused, a second call first removes the old copy from index 0. For
        // example, children [errorView, content] become [content] and then [errorView, content]
        // again, so the view is never added twice.
        while (root.getChildCount() > 1) {
            root.removeViewAt(0);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        root.addView(errorView, 0, params);
    }

    private void createErrorView(){
        // The view is inflated once and reused. Its button reloads the WebView and then removes
        // every child of the layout except the last.
        if(errorView == null){
            errorView = View.inflate(getActivity(), R.layout.error, null);
            Button button = (Button)errorView.findViewById(R.id.reload);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.reload();
                    removeErrorView();
                }
            });
        }
    }

    private void removeErrorView(){
        LinearLayout root = (LinearLayout)webView.getParent().getParent();
        while (root.getChildCount() > 1){
            root.removeViewAt(0);
        }
    }

	@Override
	public void onResume()
	{
		super.onResume();
		// The resume and pause calls report the page's visible span to MobileAgent and
		// CmccWifiUtils and must stay paired.
		MobileAgent.onResume(getActivity());
		CmccWifiUtils.reportPageResume(getActivity());
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobileAgent.onPause(getActivity());
		CmccWifiUtils.reportPagePause(getActivity());
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Stopping the timer and dropping queued messages keeps a late timeout or login result
		// from reaching the WebView after it is released.
		cancelTimeout();
		handler.removeCallbacksAndMessages(null);
		CommonHelper.getInstance().releaseWebView(webView);
	}
}
