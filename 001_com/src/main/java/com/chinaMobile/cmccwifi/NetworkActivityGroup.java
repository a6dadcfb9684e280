/*
 * Hosts one page at a time (ap list, login, conn or intro) as a child activity window in a
 * FrameLayout, with a WifiDetectorView popup laid over its top. onCreate builds the layout,
 * registers the state and wifi event listeners and hands further setup to uiHandler. initWork
 * creates the WifiDetector, opens the first page and only then attaches the detector callback for
 * it. switchActivity is the only path that changes pages, and it tracks the previous and current
 * page for the back key. Login and offline notifications update the shared network state and show
 * a popup tip unless the app is in its welcome state.
 */
package com.chinamobile.cmccwifi;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.chinamobile.cmccwifi.activity.AutoIntroduceActivity;
import com.chinamobile.cmccwifi.activity.LoginActivity;
import com.chinamobile.cmccwifi.activity.MainActivity;
import com.chinamobile.cmccwifi.utils.AppUtils;
import com.chinamobile.cmccwifi.utils.ExpenseUtil;
import com.chinamobile.cmccwifi.business.wifidetector.DetectorCallback;
import com.chinamobile.cmccwifi.receiver.DetectorWifiReceiver;
import com.chinamobile.cmccwifi.business.wifidetector.WifiDetector;
import com.chinamobile.cmccwifi.view.WifiDetectorView;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.StateManager;
import com.chinamobile.cmccwifi.manager.StateNotifier;
import com.chinamobile.cmccwifi.listener.WifiEventListener;

public class NetworkActivityGroup extends ActivityGroup {

	String pageType; //当前加载的page的类型
	private FrameLayout contentLayout; //页面内容部分布局
	WifiDetectorView detectorView; // 上部的弹出窗口
	WifiDetector detector; // 网络监测对象
	/**
	 * Taken from the application in onCreate; page switches, the back key and the state
	 * notifications all read and write app state through it, and onDestroy releases it.
	 */
	StateManager stateManager;
	String logTag = "NetworkActivityGroup";
	String wellcomeStateKey = "wellcomestate";
	private DetectorWifiReceiver wifiReceiver;
	/**
	 * Set true only after detector exists; every path that touches detector outside initWork
	 * checks this flag first, so it must be cleared when detector is destroyed.
	 */
	private boolean workInitialized = false; //正常工作状态标志，在initWork2和onDestroy中设置，需要与detector配套使用
	
	private String lastPage; //上一次加载的page，点击返回键后跳转页面时使用
	private String currentPage; //当前加载的page
	
	boolean apPageOpened = false; //ap列表页是否打开了
	NetworkStateListener stateListener = new NetworkStateListener(); //网络状态监听对象
	//DetectorCallback 检测或切换结果回调接口，根据页面状态回调时对应的对象不一样
	DetectorCallback apCallback = new ApCallback(this); //ap列表页的detectorcallback
	private DetectorCallback loginCallback = new LoginCallback(this); //登录页的detectorcallback
	DetectorCallback connCallback = new ConnCallback(this); //联接页的detectorcallback
	
	
	/**
	 * Must run after onCreate, since switchActivity uses contentLayout, detectorView and
	 * stateManager set there. The "network" extra picks the first page; null or empty falls back
	 * to the ap list, and "netType" is passed on to a login or conn page.
	 */
	final void initWork()
	{
		Log.i(logTag, "initWork()");
		wifiReceiver = ((CMCCApplication)getApplication()).getStateManager().getWifiReceiver();
		detector = new WifiDetector((CMCCApplication)getApplication(), uiHandler, wifiReceiver); // 网络监测对象
		String page = getIntent().getStringExtra("network");
		String netType = getIntent().getStringExtra("netType");
		if(page!=null && page.length() > 0) {
			//加载当前页
			switchActivity(page, false, netType);
		}
		else{
			//加载ap列表页
			switchActivity("ap", false, netType);
		}
		// The switchActivity call above ran registerCallbacks while this flag was still false, so
		// nothing was attached then; the flag has to be set before the two calls below for them to
		// reset the detector and attach the first page's callback.
		workInitialized = true;
		resetDetector();
		registerCallbacks();
	}

	/**
	 * 根据当前所处的页面，设置回调，一个页面有一个自己处理结果的回调实现对象
	 */
	private void registerCallbacks()
	{
		// Skipped before initWork and after onDestroy, when detector does not exist. For the intro
		// page no branch matches, so the detector is reset but setCallback is not called.
		if(workInitialized)
		{
			detector.reset();
			if(pageType.equals("ap"))
	    	{
	    		//初始化回调,更新列表需要的回调
	    		detector.setCallback(apCallback);
	    	}
	    	else if(pageType.equals("login")){
	    		detector.setCallback(loginCallback);
	    	}
	    	else if(pageType.equals("conn"))
	    	{
	    		detector.setCallback(connCallback);
	    	}
		}
	}
	
	/**
	 * 重置detector的状态
	 */
	private void resetDetector()
	{
		if(workInitialized)
		{
			detector.reset();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(logTag, "onCreate time=" + System.currentTimeMillis());
		contentLayout = new FrameLayout(this);
		// contentLayout is the whole window; switchActivity empties it and adds the page's decor
		// view and then the popup on top.
		this.setContentView(contentLayout);
		detectorView = new WifiDetectorView(this); //弹出窗口
		detectorView.initView();
		stateManager = ((CMCCApplication)getApplication()).getStateManager();
		((CMCCApplication)getApplication()).registerStateListener(stateListener);
		//初始化工作交给uiHandler处理
		uiHandler.sendEmptyMessage(16);
		// The group must be embedded in a MainActivity, since getParent is cast to it; the
		// listener added here is removed from the same parent in onDestroy.
		MainActivity mainActivity = (MainActivity) this.getParent();
		mainActivity.addWifiEventListener(mainStateListener);
	}
	
	@Override
	public void onDestroy() {
		Log.i(logTag, "onDestroy()");
		super.onDestroy();
		// detector is null if the activity is destroyed before message 16 is handled, so it is
		// only destroyed when present.
		if(detector != null) {
			detector.destroy();
			detector = null;
		}
		stateManager.release();
		CMCCApplication app = (CMCCApplication)getApplication();
		app.unregisterStateListener(stateListener); //取消注册监听事件
		MainActivity mainActivity = (MainActivity) this.getParent();
		mainActivity.removeWifiEventListener(mainStateListener);
		workInitialized = false;
	}
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Trace: intro opened from conn leaves lastPage "conn" and currentPage "intro", so back
		// reopens conn; after that switch lastPage is "intro" and currentPage "conn", so a second
		// back falls to the login/conn branch and opens the ap list.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// Back from intro returns to whichever page opened it; from login or conn it goes to
			// the ap list. Returning false on the ap list lets the parent handle back. currentPage
			// is non-null after initWork.
			if(lastPage != null && lastPage.equals("ap") && currentPage.equals("intro")) {
				//如果上页是ap列表页，按键后跳转到ap列表页
				Log.i(logTag, "setLastPage(ConstantDefine.SHOW_AP_PAGE)");
				stateManager.getAppState().setLastPage(ConstantDefine.SHOW_AP_PAGE);
				this.switchActivity("ap", false, null);
				return true;
			}
			else if(lastPage != null && lastPage.equals("conn") && currentPage.equals("intro")) {
				//如果上页是信号状态页，按键后跳转到信号状态页
				Log.i(logTag, "setLastPage(ConstantDefine.STATE_PAGE)");
				stateManager.getAppState().setLastPage(ConstantDefine.SHOW_CONN_PAGE);
				// No field of the group holds the conn page's network type, so it is read from the
				// stored "net_type" preference, with the default given here.
				String netType = AppUtils.getPreferenceString(this, "net_type",
						"CMCC");
				this.switchActivity("conn", false, netType);
				return true;
			}
			else if(currentPage.equals("login") || currentPage.equals("conn")) {
				//如果当前页是信号状态页或登录页，按返回键跳转到主页AP列表页
				Log.i(logTag, "setLastPage(ConstantDefine.SHOW_AP_PAGE)");
				stateManager.getAppState().setLastPage(ConstantDefine.SHOW_AP_PAGE);
				this.switchActivity("ap", false, null);
				return true;
			}
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 检查是否需要显示弹出窗口，并重新设置detector的回调
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.i(logTag, "onResume()");
		if(workInitialized)
		{
			resetDetector();
			registerCallbacks();
		}
		// Runs outside the guard because initDetectorView checks pageType and workInitialized
		// itself, so it does nothing until initWork has run.
		initDetectorView();
    	
	}
	
	/**
	 * 判断ap列表页是否需要打开上部的弹出窗口，如果需要打开，则打开上部的弹出窗口
	 */
	public void initDetectorView()
	{
		// pageType is null until the first switchActivity, so the literal is the receiver of
		// equals to avoid calling it on null; only the ap page starts detection here.
		if("ap".equals(pageType) && workInitialized)
		{
			if(stateManager != null && stateManager.shouldShowDetector())
			{
				Log.i(logTag, "initDetectorView()");
				detector.startDetect();
			}
		}
	}
	
	/**
	 * Forwards the application's notifications: onLogined goes to onOfflineLogined and onOffline
	 * to onLoginedOffline, with fromCountdown passed as isOfflineByError.
	 */
	class NetworkStateListener extends StateNotifier.AppStateListener
	{
		private NetworkStateListener() {
		}

		@Override
		public void onLogined(String ssid) {
			onOfflineLogined(ssid);
		}

		@Override
		public void onOffline(String ssid, boolean fromCountdown) {
			onLoginedOffline(ssid, fromCountdown);
		}
	}
	
	/**
	 * 从线下转到线上，更新detectorview提示网络连接成功
	 */
	public void onOfflineLogined(String ssid) {
		if(stateManager.getAppState().getCurrentState() != ConstantDefine.WELCOME_STATE) {
			//欢迎页出现时，不提示
			Log.i(logTag, "offLine_detectState_logined " + ssid);
			// Network state is marked before the tip is shown; runOnUiThread makes the popup
			// change on the UI thread whichever thread delivered the notification.
			stateManager.getNetworkState().markLogined(ssid);
			runOnUiThread(new Runnable() {
				
				public void run() {

					detectorView.showTip(getString(R.string.connect_success), true);
				}
			});
		}
	}
	/**
	 * Field initializers run when the object is constructed, so this listener exists before
	 * onCreate adds it to the parent even though it is declared down here.
	 */
	private WifiEventListener mainStateListener = new MainStateListenerImpl(this);

	/**
	 * 从线上转到线下，更新detectorview提示网络连接断开
	 * 
	 * @param isOfflineByError 是否由于错误下线
	 */
	public void onLoginedOffline(String ssid, boolean isOfflineByError) {
		if(stateManager.getAppState().getCurrentState() != ConstantDefine.WELCOME_STATE) {
			//欢迎页出现时，不提示
			Log.i(logTag, "logined_detectState_offline " + ssid);
			
			/**
			 * 由于错误导致的下线，按ssid设置对应的自动切换方式
			 */
			if(isOfflineByError) {
				// The two exact SSID names are checked first so they take their own switch mode
				// before the broader ExpenseUtil.isCmccSsid test; an SSID matching none of the
				// three leaves the mode unchanged.
				if("CMCC".equals(ssid)) {
					stateManager.getAppState().setAutoSwitchMode(ConstantDefine.AUTO_SWITCH_CMCC);
				}
				else if("CMCC-EDU".equals(ssid)) {
					stateManager.getAppState().setAutoSwitchMode(ConstantDefine.AUTO_SWITCH_EDU);
				}
				else if(ExpenseUtil.isCmccSsid(ssid)) {
					stateManager.getAppState().setAutoSwitchMode(ConstantDefine.AUTO_SWITCH_ALL);
				}
			}
			
			stateManager.getNetworkState().markOffline(ssid);
			
			runOnUiThread(new Runnable() {
				
				public void run() {
					detectorView.showTip(getString(R.string.connected_notlogged), true);
				}
			});
			stateManager.getNetworkState().refresh();
		}
		
	}

	public void switchActivity(String page, boolean isConfig, String netType) {
		Log.i(logTag, "switchActivity" + page + " netType=" + netType);
		// Removes the old page's window and the popup; the popup is added back after the new page
		// so it stays on top.
		contentLayout.removeAllViews();
		this.pageType = page;
		Intent intent = null;
		if(pageType.equals("ap")) {
			intent = new Intent(this, ApListActivity.class);
			// These three extras are copied from the group's intent and then removed from it, so
			// only the first ap page load sees them; later loads get the defaults false, true and
			// false.
			intent.putExtra("cmcc_auto_conn", getIntent().getBooleanExtra("cmcc_auto_conn", false));
			intent.putExtra("isChangeNetwork", getIntent().getBooleanExtra("isChangeNetwork", true));
			intent.putExtra("isWelcomeNext", getIntent().getBooleanExtra("isWelcomeNext", false));
			getIntent().removeExtra("cmcc_auto_conn");
			getIntent().removeExtra("isChangeNetwork");
			getIntent().removeExtra("isWelcomeNext");
			stateManager.getAppState().setLastPage(ConstantDefine.SHOW_AP_PAGE);
			apPageOpened = false;
		}
		else if(pageType.equals("login")) {
			intent = new Intent(this, LoginActivity.class);
			intent.putExtra("netType", netType);
			stateManager.getAppState().setLastPage(ConstantDefine.SHOW_LOGIN_PAGE);
		}
		else if(pageType.equals("conn")){
			intent = new Intent(this, ConnStateActivity.class);
			intent.putExtra("netType", netType);
			stateManager.getAppState().setLastPage(ConstantDefine.SHOW_CONN_PAGE);
		}
		else if(pageType.equals("intro")) {
			intent = new Intent(this, AutoIntroduceActivity.class);
		}
		
		//进入哪种模式
		if(!isConfig) {
			// An explicit true is kept; false is replaced once by the group intent's "isConfig"
			// extra, which is then removed so later switches get false.
			isConfig = getIntent().getBooleanExtra("isConfig", false);
			getIntent().removeExtra("isConfig");
		}
			
		intent.putExtra("isConfig", isConfig);
		
		// lastPage becomes the page being left, and the new page receives that name as its "page"
		// extra; on the first load both are null.
		lastPage = currentPage;
		intent.putExtra("page", currentPage);
		// With FLAG_ACTIVITY_CLEAR_TOP the local activity manager destroys a page already running
		// under the same id and starts a fresh one with this intent.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// pageType is the activity id, so each page kind has one slot in the local activity
		// manager; the returned window's decor view is what gets shown.
		Window window  = this.getLocalActivityManager().startActivity(pageType, intent);
		currentPage = page;
		View mainDecor =window.getDecorView();
		contentLayout.addView(mainDecor,
				ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
		
		//加入头部的窗口
		FrameLayout.LayoutParams detectorLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// The 50 is passed as dip to AppUtils.convertDipToPixels, and the result becomes the
		// popup's top margin in pixels.
		detectorLayoutParams.topMargin = AppUtils.convertDipToPixels(this, 50.0F);
		Log.i(logTag, "detectorLayoutParams.topMargin=" + detectorLayoutParams.topMargin);
		contentLayout.addView(detectorView, detectorLayoutParams);
		
		// Attaches the detector callback for the new page; before initWork sets workInitialized
		// this does nothing.
		registerCallbacks();
		System.gc();
	}
	
	
	public DetectorWifiReceiver getWifiReceiver() {
		return wifiReceiver;
	}

	/**
	 * Returns null before initWork and after onDestroy.
	 */
	public WifiDetector getWifiDetector() {
		return detector;
	}

	/** The name the hosted pages use for switchActivity. */
	public void switchPage(String page, boolean isConfig, String netType) {
		switchActivity(page, isConfig, netType);
	}

	/** Shows in the top popup that a connection to ssid is being made. */
	public void showConnecting(String ssid) {
		detectorView.showTip(getString(R.string.network_connecting) + " " + ssid, false);
	}

	public void hideConnecting() {
		detectorView.hide();
	}

	/** No connection to ssid could be started: tells so in the top popup. */
	public void handleEscape(String ssid) {
		detectorView.showTip(getString(R.string.connect_failed_tip) + " " + ssid, true);
	}

	/** Checks the network again for the page shown (the top popup of the ap list). */
	public void refresh() {
		initDetectorView();
	}

	/**
	 * 在联接量、登录量等页面点击某一个ap项时发此message.
	 * @param ssid
	 */
	public void sendListItemClick(String ssid)
	 {
		Log.i(logTag, "listOnClickItme" + ssid);
		 // Any queued message with what 24 is dropped before the click message is posted, so none
		 // of them runs after this click.
		 uiHandler.removeMessages(24);
		Message msg = uiHandler.obtainMessage();
		msg.what = 10;
		msg.obj = ssid;
		uiHandler.sendMessage(msg);
	 }
	
	/**
	 * Like the other send methods, this only queues a message; the work happens later when
	 * uiHandler handles it, not inside this call.
	 */
	public void sendAutoConnect() {
		Message msg = uiHandler.obtainMessage();
		msg.what = 7;
		msg.obj = "CMCC-AUTO";
		uiHandler.sendMessage(msg);
	}
	
	public void sendPendingConnect(String ssid) {
		Message msg = uiHandler.obtainMessage();
		msg.what = 15;
		msg.obj = ssid;
		uiHandler.sendMessage(msg);
	}
	
	public void sendAutoReconnect()
	{
		Message msg = uiHandler.obtainMessage();
		msg.what = 26;
		msg.obj = "CMCC-AUTO";
		uiHandler.sendMessage(msg);
	}
	public void sendSsidMessage(String ssid) {
		Message msg;
		msg = uiHandler.obtainMessage();
		msg.what = 18;
		msg.obj=(ssid);
		uiHandler.sendMessage(msg);
		
	}

	public void sendInitMessage() {
		uiHandler.sendEmptyMessage(0);
	}

	public void sendSelectMessage(String ssid) {
		Message msg = uiHandler.obtainMessage();
		msg.what = 8;
		msg.obj = ssid;
		uiHandler.sendMessage(msg);
	}
	
	public void sendRefreshMessage() {
		uiHandler.sendEmptyMessage(9);
	}

	Handler uiHandler = new UiHandler(this);

	Handler delayHandler = new DelayHandler(this);

}
