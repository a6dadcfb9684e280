/*
 * Sets up a WebView that shows a phone account page, and keeps that page's URL. initWebData
 * creates the TelephonyUtility instance and registers a listener. Once requestByPhoneNum asks for
 * a number, the listener's flow callback stores the returned URL in mUrl and signals the caller's
 * Handler. intWebView loads a URL, turns on storage and caching, attaches the "myObj" JavaScript
 * bridge, a progress bar and a load timer, and after each page finishes injects a script that
 * reads usage fields into myObj. initWebData must run before requestByPhoneNum or
 * unRegistTelephonyListener, because both use the static mUtility it sets.
 */
package com.chinamobile.cmccwifi.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.chinamobile.cmccwifi.R;
import com.iflytek.common.telephony.ITelephony;
import com.iflytek.common.telephony.OnTelephonyListener;
import com.iflytek.common.telephony.TelephonyUtility;
import com.iflytek.common.telephony.data.TelephonyFee;
import com.iflytek.common.telephony.data.TelephonyFlow;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class LXWebViewUtil {
	/**
	 * Delay in milliseconds before the page-load timer sends 1003 to the Handler; 10000 means 10
	 * seconds.
	 */
	public static long timeout  = 10000;
	/**
	 * Shared by the anonymous chrome client and ChromeClient, and replaced by each initProgressbar
	 * call, so only the most recently set-up WebView's bar gets progress updates.
	 */
	private static ProgressBar progressBar;
	/**
	 * Written by onTelephonyFlow from flow.getUrl() or by setmUrl, and read through getmUrl.
	 */
	private static String mUrl;
	/**
	 * Holds at most one pending timer; each onPageStarted cancels the old one and creates a new
	 * one.
	 */
	static Timer timer;//时间监听
	private static ITelephony mUtility = null;
	private static OnTelephonyListener mListener = null;
	/**
	 * phoneNum is not used here; the lookup itself starts in requestByPhoneNum. pageIndex 4 also
	 * saves the returned URL in shared preferences.
	 */
	public static void initWebData(Context context, final Handler mHandler, String phoneNum, final int pageIndex){
		String appId = "YOUR_APP_ID";
		String appkey = "YOUR_APP_KEY";
		String pkgName = "com.chinamobile.cmccwifi";
		TelephonyUtility.createInstance( context, appId, appkey, pkgName );
		mUtility = TelephonyUtility.getInstance();
		// The static field keeps only the latest listener, so unRegistTelephonyListener removes
		// only that one.
		mListener = new OnTelephonyListener()
		{
			//返回当前url被选择的流量套餐
			@Override
			public void onTelephonyFlow( int result, TelephonyFlow flow )
			{
				RunLogCat.e("XZZ_TEST","LXWebViewUtil------initWeb()------onTelephonyFlow() arg0 = " + result);
				RunLogCat.e("XZZ_TEST","LXWebViewUtil------initWeb()------onTelephonyFlow() flow = " + flow);
				// The result code is only logged. The Handler gets 1005 when a flow arrives and
				// 1004 when it is null.
				if (flow != null)
				{
					//此处处理向对应的服务地址发送请求
					mUrl = flow.getUrl();
					RunLogCat.i("XZZ_TEST","LXWebViewUtil------initWeb()------onTelephonyFlow() flow mUrl = " + mUrl);
					// With pageIndex 4 the URL is saved under "managerDetailWlanUrl" for the
					// detail auto-query script to read later.
					if(4 == pageIndex){
						//详单js自动查询,需要用到
						SharedPrefs.putString(context,
								"managerDetailWlanUrl", mUrl);
					}
					mHandler.sendEmptyMessage(1005);
				}
				else{
					mHandler.sendEmptyMessage(1004);
					RunLogCat.e("XZZ_TEST","LXWebViewUtil------initWeb()------onTelephonyFlow() send LX_MSG_LOAD_URL_ERROR flow = null");
				}
			}

			//返回当前url被选择的话费套餐
			@Override
			public void onTelephonyFee( int result, TelephonyFee fee )
			{


			}
		};
		mUtility.registTelephonyListener( mListener );

	}
	public static void setmUrl(String mUrl) {
		LXWebViewUtil.mUrl = mUrl;
	}
	public static String getmUrl() {
		return mUrl;
	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	public static void intWebView(final Context mContext, String url, WebView mWebView, final Handler mHandler, final boolean isWlanData){

		mWebView.loadUrl(url);
		initProgressbar(mContext, mWebView);
		WebSettings webSettings = mWebView.getSettings();
		//获得WebView 的WebSettings 对象,便于之后对WebView的设置
		webSettings.setJavaScriptEnabled(true);
			/*
			 *
			 * 启用缓存:
			 * a)启用DOM storage API功能
			 * b)启用Application Caches功能
			 * c)启用Database storage API功能
			 */
		webSettings.setDomStorageEnabled(true); // 启用DOM storage API功能
		webSettings.setDatabaseEnabled(true); // 启用数据库
		// 1024*1024*8 = 8,388,608 bytes.
		webSettings.setAppCacheMaxSize(1024*1024*8);  //设置缓冲大小，我设的是8M

		// The same private "database" directory serves as both the app cache path and the database
		// path; clearWebViewCache deletes this directory.
		String appCacheDir = mContext.getApplicationContext().getDir("database",
				Context.MODE_PRIVATE).getPath();
		webSettings.setAppCachePath(appCacheDir); //设置缓存路径


		webSettings.setDatabasePath(appCacheDir);

		webSettings.setDatabaseEnabled(true);
		webSettings.setSavePassword(true);
		// Page scripts can call methods of WebViewJS.JavaScriptObject through "myObj". The script
		// injected in onPageFinished calls saveDatas and setIsSetCheckResultInfo on it.
		mWebView.addJavascriptInterface(
				new WebViewJS.JavaScriptObject(mContext), "myObj");//添加js监听 这样html就能调用客户端


		mWebView.setWebChromeClient(new WebChromeClient() {//监听页面进度
			@Override
			public void onExceededDatabaseQuota(String url,
												String databaseIdentifier, long quota,
												long estimatedDatabaseSize, long totalQuota,
												WebStorage.QuotaUpdater quotaUpdater) {
				// Grants a fixed 8 MB, whatever size the page estimates.
				quotaUpdater.updateQuota(8 * 1024 * 1024);
			}

			// 设置应用缓存的最大尺寸
			@Override
			public void onReachedMaxAppCacheSize(long spaceNeeded, long quota,
												 WebStorage.QuotaUpdater quotaUpdater) {
				// Grants twice the requested space; for example, 3 MB needed gives a 6 MB quota.
				quotaUpdater.updateQuota(spaceNeeded * 2);
			}

			public boolean onJsConfirm(WebView view, String url, String message,
									   JsResult result) {

				return super.onJsConfirm(view, url, message, result);
			}


			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				view.requestFocus();
				// Progress runs 0–100, matching setMax(100). The bar hides at 100 and shows
				// otherwise. initProgressbar must have run first, or progressBar is null.
				progressBar.setProgress(newProgress);
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
				}
				super.onProgressChanged(view, newProgress);
			}





		});//结束onProgressChanged监听
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onLoadResource(WebView view, String url) {

				super.onLoadResource(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String urls) {

				if(urls.startsWith("newtab:")){
					int start = urls.indexOf("newtab:")+"newtab:".length();
					String newurls = urls.substring(start);
					loadInOrigin(mContext, view, newurls);

				}else{
					loadInOrigin(mContext, view, urls);
				}

				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url,
									  Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				//时间监听
				if (timer != null) {
					timer.cancel();
				}
				timer = new Timer();
				TimerTask task = new TimerTask(){
					public void run() {
						mHandler.sendEmptyMessage(1003);
						timer.cancel();
						timer.purge();
					}
				};
				// The first run comes after timeout ms and sends 1003. The task then cancels its
				// own timer, so the hourly period never repeats.
				timer.schedule(task, timeout, 1000*60*60);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// A new listener is set on each page finish. When myObj calls back, a WLAN data
				// page sends 1006 and stops the timer, so 1003 is not sent afterwards.
				WebViewJS.setMyWebViewListener(new WebViewJS.MyWebViewListener(){

					@Override
					public void MyCallBack() {
						if(isWlanData){
							mHandler.sendEmptyMessage(1006);
							timer.cancel();
							timer.purge();
						}

					}


				});
				// Waits 3000 ms after the page finishes before reading elements by id. The script
				// builds a summary string from 13 innerText values and passes the same values to
				// myObj.saveDatas. If any element is missing, reading innerText on null throws in
				// JavaScript, so saveDatas is not reached.
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						view.loadUrl("javascript: var caller = document.getElementById('caller');"
								+ "var call_left = document.getElementById('call_left');"
								+ "var call_used = document.getElementById('call_used');"
								+ "var flow_total = document.getElementById('flow_total');"
								+ "var flow_left = document.getElementById('flow_left');"
								+ "var flow_used = document.getElementById('flow_used');"
								+ "var wlanFlow_total = document.getElementById('wlanFlow_total');"
								+ "var wlanFlow_left = document.getElementById('wlanFlow_left');"
								+ "var wlanFlow_used = document.getElementById('wlanFlow_used');"
								+ "var wlanTime_total = document.getElementById('wlanTime_total');"
								+ "var wlanTime_left = document.getElementById('wlanTime_left');"
								+ "var wlanTime_used = document.getElementById('wlanTime_used');"
								+ "var credit = document.getElementById('credit');"
								+ "var datas = '用户账号:'+caller.innerText + '话费余额:'+call_left.innerText +' 话费已用:'+call_used.innerText + ' 流量总量:'+flow_total.innerText +' 流量剩余:'+flow_left.innerText +' 流量已用:'+flow_used.innerText"
								+ "+  ' WLAN流量总量:'+wlanFlow_total.innerText +' WLAN流量剩余:'+wlanFlow_left.innerText +' WLAN流量已用:'+wlanFlow_used.innerText"
								+ " + ' WLAN时长总量:'+wlanTime_total.innerText +' WLAN剩余时长:'+wlanTime_left.innerText+' WLAN已用时长:'+wlanTime_used.innerText"
								+ " + 'credit:'+credit.innerText;"
								+ "myObj.saveDatas(caller.innerText,call_left.innerText, call_used.innerText, flow_total.innerText, flow_left.innerText, flow_used.innerText,wlanFlow_total.innerText, wlanFlow_left.innerText, wlanFlow_used.innerText, wlanTime_total.innerText, wlanTime_left.innerText, wlanTime_used.innerText, credit.innerText);myObj.setIsSetCheckResultInfo()");
					}
				}, 3000);



			}

		});
		mWebView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
										String contentDisposition, String mimetype,
										long contentLength) {
				// The download URL goes to whichever app handles ACTION_VIEW for it; nothing is
				// saved by this WebView.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				mContext.startActivity(intent);
			}
		});
		webSettings.setAllowContentAccess(true);// 启用或禁止WebView访问Content Provider的内容

		webSettings.setAllowFileAccess(true); // 启用或禁止WebView访问文件数据

		webSettings.setAppCacheEnabled(true);


		webSettings.setGeolocationEnabled(true);


		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH); //提高渲染的优先级

	}


	//与当前页面同源(scheme://host:port)才在本WebView(带myObj接口)中打开,其他来源交给系统浏览器
	private static void loadInOrigin(Context mContext, WebView view, String url) {
		Uri target = Uri.parse(url);
		Uri page = Uri.parse(view.getUrl());
		if ((target.getScheme() + "://" + target.getAuthority()).equals(page.getScheme() + "://" + page.getAuthority())) {
			view.loadUrl(url);
		} else {
			mContext.startActivity(new Intent(Intent.ACTION_VIEW, target));
		}
	}

	private static void initProgressbar(Context mContext, WebView mWebView) {
		// The horizontal bar is 10 px high at (0,0) with the WebView's full width, added as a
		// child view of the WebView.
		progressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setMax(100);
		progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10, 0, 0));
		Drawable drawable = mContext.getResources().getDrawable(R.drawable.webview_progress);
		progressBar.setProgressDrawable(drawable);
		mWebView.addView(progressBar);

	}


	public static void requestByPhoneNum(String phoneNum ){
		// The result reaches the listener registered in initWebData, which sends 1005 or 1004.
		mUtility.requestTelephonyFlow( phoneNum );
	}
	public static void unRegistTelephonyListener(){
		// Only mListener is checked; mUtility is set in the same initWebData call, just before it.
		if(mListener != null){
			mUtility.unRegistTelephonyListener( mListener );
		}
	}


	/**
	 * First drops the webview.db and webviewCache.db databases, ignoring any exception. Then it
	 * recursively deletes cacheDir/webviewCache and the "database" directory used by intWebView.
	 * getDir creates that directory if it is absent, so its exists() check passes.
	 */
	public static void clearWebViewCache(Context context){
		try{
			context.deleteDatabase("webview.db");
			context.deleteDatabase("webviewCache.db");
		}catch (Exception e){
			e.printStackTrace();
		}

		String appCacheDir = context.getApplicationContext().getDir("database",
				Context.MODE_PRIVATE).getPath();

		File appCacheDirFile = new File(appCacheDir);
		Log.e("XZZ_TEST", "LXWebViewUtil------clearWebViewCache()------appCacheDir path=" + appCacheDirFile.getAbsolutePath());
		String webviewCacheDir = context.getCacheDir().getAbsolutePath() + "/webviewCache";

		File webviewCacheDirFile= new File(webviewCacheDir);
		Log.e("XZZ_TEST", "LXWebViewUtil------clearWebViewCache()------appCacheDir path=" + webviewCacheDirFile.getAbsolutePath());
		//删除webview 缓存目录
		if(webviewCacheDirFile.exists()){
			deleteFile(webviewCacheDirFile);
		}
		//删除webview 缓存 缓存目录
		if(appCacheDirFile.exists()){
			deleteFile(appCacheDirFile);
		}
	}

	/**
	 * Goes depth-first: a directory's children are deleted before the directory itself, because
	 * File.delete() removes only empty directories.
	 */
	public static void deleteFile(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			}
			else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
			}
			file.delete();
		}
	}

	/**
	 * Reusable chrome client with the same quota and progress handling as the anonymous one in
	 * intWebView. It also uses the static progressBar, so initProgressbar must run before it gets
	 * progress events.
	 */
	public static class ChromeClient extends WebChromeClient {
		@Override
		public void onExceededDatabaseQuota(String url,
											String databaseIdentifier, long quota,
											long estimatedDatabaseSize, long totalQuota,
											WebStorage.QuotaUpdater quotaUpdater) {
			quotaUpdater.updateQuota(8 * 1024 * 1024);
		}

		// 设置应用缓存的最大尺寸
		@Override
		public void onReachedMaxAppCacheSize(long spaceNeeded, long quota,
											 WebStorage.QuotaUpdater quotaUpdater) {
			quotaUpdater.updateQuota(spaceNeeded * 2);
		}

		public boolean onJsConfirm(WebView view, String url, String message,
								   JsResult result) {

			return super.onJsConfirm(view, url, message, result);
		}


		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			view.requestFocus();
			progressBar.setProgress(newProgress);
			if (newProgress == 100) {
				progressBar.setVisibility(View.GONE);
			} else {
				progressBar.setVisibility(View.VISIBLE);
			}
			super.onProgressChanged(view, newProgress);
		}





	}

}
