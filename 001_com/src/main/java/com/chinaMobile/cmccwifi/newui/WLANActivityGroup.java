/*
 * Hosts the WLAN tab's pages as child activities inside one FrameLayout: a network list, a
 * connection status page, an intro page, a network-state page and an offer wall, each started
 * through the local activity manager under its page id. onCreate posts message 16 to mHandler,
 * which starts the manager's startup check and auto-login (reporting to wellcomeUiHandler), then
 * initWork builds the detector control, shows the first page and registers the heartbeat listener.
 * Until the manager reports that check finished, mHandler drops every message except 16. Detector
 * events reach pages through one of two WifiDetectorUIListener objects, and each page switch
 * re-registers the one matching the new page. Heartbeat callbacks and the back key also end in
 * page switches or in calls on the current child activity.
 */
package com.chinamobile.cmccwifi.newui;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.chinamobile.cmccwifi.activity.AutoIntroduceActivity;
import com.chinamobile.cmccwifi.activity.MainActivity;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.view.OfferWallActivityNew;
import com.chinamobile.cmccwifi.business.AuthenPortal;
import com.chinamobile.cmccwifi.business.NotificationHelper;
import com.chinamobile.cmccwifi.business.wifidetector.CMCCWifiDetectorControl;
import com.chinamobile.cmccwifi.business.wifidetector.DetectorWifiReceiver;
import com.chinamobile.cmccwifi.business.wifidetector.WifiDetectorUIListener;
import com.chinamobile.cmccwifi.business.wifidetector.WifiDetectorView;
import com.chinamobile.cmccwifi.datamodule.CMCCKeyValueList;
import com.chinamobile.cmccwifi.datamodule.GovBusinessStatusModule;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.event.MainActivityOnResumeListerner;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.manager.IServiceOnLineCheckListener;
import com.chinamobile.cmccwifi.provider.CMCCProviderHelper;
import com.chinamobile.cmccwifi.utils.RoamingTools;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.Utils;
import com.chinamobile.cmccwifi.utils.WLANUtils;

/**
 * Page state lives in three fields: currentActivityId (page on screen, also the manager key), id
 * (same page, set after it starts) and abovePage (the page shown before it).
 */
public class WLANActivityGroup extends ActivityGroup {
	/**
	 * Page ids; each is also the key under which the local activity manager keeps that page, so
	 * getActivity(currentActivityId) returns the page on screen.
	 */
	public static final String ID_AP = "ap";
	public static final String ID_CONN = "conn";
	public static final String ID_INTRO = "intro";
	public static final String ID_NET_STATE = "netstate";
	public static final String ID_OFFER_WALL = "offerWall";
	
	private String tag = "WLANActivityGroup";
	private String tagwellcom="wellcomestate";
	/**
	 * Root view: holds the current page's decor view with the detector bar added after it, so the
	 * bar draws on top at the bottom.
	 */
	private FrameLayout container;
	private CMCCManager mMananger;
	/**
	 * Starts empty, so no listener matches and no page-specific branch runs until the first
	 * switch.
	 */
	private String currentActivityId = "";
	/**
	 * Bottom toolbar shared by every page; detached and re-added on each switch.
	 */
	private WifiDetectorView mdetectorView;
	
	private DetectorWifiReceiver mDetectorWifiReceiver;
	
	private CMCCWifiDetectorControl mdetectorViewControl;
	/**
	 * Set only at the end of initWork and cleared in onDestroy; register/unregister do nothing
	 * while it is false.
	 */
	private boolean isInitDetector = false;// 是否已经初始化侦听
	/**
	 * Set by connstateUIListener when the status page's own network drops, and cleared whenever
	 * the list page is shown.
	 */
	private boolean isEverWifiDisabelOrCmccDisconnected=false;//是否曾出现WLAN关闭或CMCC断开
	
	private HeartBeatOnlineCheckListener heartBeatOnlineCheckListener = new HeartBeatOnlineCheckListener();
	/**
	 * These three hold connectStatusActivityBackList's arguments until message 28 reads them on
	 * the handler pass.
	 */
	private int tempLoginModue = 0;
	private String tempNetType = "";
	private String tempNetTypeSecurity = "";
	//标识用
	private String id;
	/**
	 * Id of the page shown before the last switchActivity call; onKeyDown pairs it with id to pick
	 * the back target.
	 */
	private String abovePage;
	
	/**广播区域**/
	private BroadcastReceiver mReceiver;
	/**
	 * Receives only the two check actions added in onCreate; registered in onResume and
	 * unregistered in onPause.
	 */
	private IntentFilter mFilter;
	
	/**
	 * Builds the container and detector view before posting 16, because initWork, run later from
	 * that message, shows a page into the container.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RunLogCat.i(tag, "onCreate time="+System.currentTimeMillis());
		container = new FrameLayout(this);
		setContentView(container);
		mdetectorView = new WifiDetectorView(this);
	    mdetectorView.hiddenDetectorView();
		CMCCApplication app=(CMCCApplication)getApplication();
		mMananger=app.getCMCCManager();
		// Shares this group's local activity manager through the application object.
		app.activityManage=getLocalActivityManager();
		// Posted rather than called, so initialization runs after onCreate returns; 16 is the one
		// code mHandler accepts before the manager's check finishes.
		mHandler.sendEmptyMessage(16);
		
		((MainActivity)getParent()).addMainActivityOnResumeListerner(mainActivityOnResume);
		
		mFilter=new IntentFilter();
		mFilter.addAction(ConstantDefine.ACTION_360_CHECK_NOTIFACTION);
		mFilter.addAction(ConstantDefine.ACTION_360_CHECK_FRONT);
		
		mReceiver=new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent) {
				// Read when the broadcast arrives, so the posted switch uses the SSID connected at
				// that moment.
				final String connectedAp = WLANUtils.getConnectedAP(WLANActivityGroup.this);
				// The notification action always reloads the status page; the front action reloads
				// it only if the status page is already shown.
				if(intent.getAction().equals(ConstantDefine.ACTION_360_CHECK_NOTIFACTION))
				{
					mHandler.post(new Runnable()
					{
						@Override
						public void run() {
							switchActivity("conn", false, connectedAp);
						}});				
				}
				else if(intent.getAction().equals(ConstantDefine.ACTION_360_CHECK_FRONT))
				{
					if("conn".equals(getCurrentActivityId()))
					{
						mHandler.post(new Runnable()
						{
							@Override
							public void run() {
								switchActivity("conn", false, connectedAp);
							}
						});
						
					}
				}
			}
		};
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Creates the detector control with mHandler as its message target, then shows the page named
	 * by the "network" extra, or the list page when that extra is missing or empty.
	 */
	private void initWork()
	{
		RunLogCat.i(tag, "initWork()");
		mDetectorWifiReceiver=((CMCCApplication)getApplication()).getCMCCManager().getmDetectorWifiReceiver();
		mdetectorViewControl=new CMCCWifiDetectorControl((CMCCApplication)getApplication(),mHandler,mDetectorWifiReceiver);
		String pageId = getIntent().getStringExtra("network");
		String ssid = getIntent().getStringExtra("netType");
		if(pageId != null && pageId.length() > 0)
			switchActivity(pageId, false, ssid);
		else
			//默认显示ap列表信息。
		switchActivity(ID_AP, false, ssid);
		// Set only after the first switch, so the registerUIListener call inside that switch did
		// nothing; the pair below registers the listener for the page just shown.
		isInitDetector=true;
		
		unregisterUIListener();
		registerUIListener();
	}
	
	
	/**
	 * Registers the receiver before super.onResume and swallows any exception; re-registering on
	 * resume restores the listener matching the current page.
	 */
	protected void onResume() {
		
		try {
		//注册广播：
		registerReceiver(mReceiver,mFilter);	
		
		super.onResume();
		RunLogCat.i(tag, "onResume()");
		if(isInitDetector)
		{
			if(mdetectorViewControl!=null)
			{
				unregisterUIListener();
				registerUIListener();
			}
		}
		} catch (Exception e) {
			
		}
	}
	
	
	/**
	 * Runs only on the list page, after initWork, and once the manager's startup check has
	 * finished.
	 */
	public void initDetectorView()
	{
		if(ID_AP.equals(currentActivityId)&&isInitDetector&&mMananger!=null&&mMananger.isCheckPriorAndLoginAutoFinish())
		{
			RunLogCat.i(tag, "initDetectorView()");
			mdetectorViewControl.initDetectorView();
		}
	}
	
	/**
	 * Needs initWork to have run, since mdetectorViewControl is created there.
	 */
	public void openWifi()
	{
		ToastUtil.showShortTip(this, "WLAN正在开启...");
		mdetectorViewControl.openWifiMsg();
	}
	
	
	/**
	 * Undoes the receiver registration from onResume; any exception here, including from
	 * super.onPause, is swallowed.
	 */
	@Override
	protected void onPause() {
		try {
		if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
		
		super.onPause();
		} catch(Exception e) {
		}
		
	}
	
	/**
	 * Shows the status page in login mode with the given credentials, without the detach steps or
	 * abovePage update that switchActivity does.
	 */
	public synchronized void switchStatePageToLogin(String netType,String phoneNumber,String password,String password_mode) {
		currentActivityId = WLANActivityGroup.ID_CONN;
		container.removeAllViews();
		Intent intent;
		
		// Free-status page for the free SSID or any SSID in the org cache, except "CMCC",
		// "CMCC-EDU" and roaming SSIDs; e.g. "CMCC" gets the Spirit page even if the org cache
		// holds it.
		if((Constant.CMCC_FREE.equals(netType)||(mMananger!=null&&mMananger.getOrgSsidCache().containsKey(netType)))&&!"CMCC".equals(netType)&&!"CMCC-EDU".equals(netType)&&!RoamingTools.isRoamingSSID(this, netType))
		{
			intent = new Intent(this, FreeConnectStatusActivity.class);
		}
		else{
			intent = new Intent(this, SpiritConnectStatusActivity.class);
		}
		
		ScanResult connectedResult = WLANUtils.getConnectionResult(this);
		if (connectedResult != null) {
			intent.putExtra("security", WLANUtils.getScanResultSecurity(connectedResult));
		}
		
		// The page class was already picked above from the unrenamed value; only the extras see
		// "CMCC".
		if("FROM_OFFERWALL".equals(netType))
		{
			netType = "CMCC";
			intent.putExtra("FROM_OFFERWALL", "FROM_OFFERWALL");
			intent.putExtra("account_pwd", password);
			
		}
		
		intent.putExtra("netType", netType);
		intent.putExtra("action", "login");
		intent.putExtra("phoneNum", phoneNumber);
		intent.putExtra("password", password);
		intent.putExtra("password_mode", password_mode);
		
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (currentActivityId == null) {
			currentActivityId = WLANActivityGroup.ID_CONN;
		}
		// Started under the "conn" key, so getActivity(ID_CONN) later returns this page.
		Window subActivity = getLocalActivityManager().startActivity(currentActivityId, intent);
		View view = subActivity.getDecorView();
		id=WLANActivityGroup.ID_CONN;
		container.addView(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		
		//底部 WIFI工具栏
		FrameLayout.LayoutParams detectorLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
		detectorLayoutParams.gravity=Gravity.BOTTOM;
		detectorLayoutParams.bottomMargin = Utils.dip2px(this, 0);	
		RunLogCat.i(tag, "detectorLayoutParams.topMargin="+detectorLayoutParams.bottomMargin);
		// Added after the page so it sits above it at the bottom.
		container.addView(mdetectorView,detectorLayoutParams);
		
		
		// currentActivityId is "conn" here, so this registers connstateUIListener once initWork
		// has run.
		registerUIListener();		
		System.gc();
	}

	/**
	 * Stores the values and posts 28, so the switch back to the list and the row expansion happen
	 * on a later handler pass, and only after the startup check has finished.
	 */
	public void connectStatusActivityBackList(String netType,int loginMode,String security)
	{
		tempLoginModue=loginMode;
		tempNetType=netType;
		tempNetTypeSecurity=security;
		mHandler.sendEmptyMessage(28);
		
	}
	
	/**
	 * Replaces the shown page: normalizes the id, builds the page's intent, starts it under the
	 * id, re-attaches the detector bar and registers the matching listener; returns at once if the
	 * container does not exist yet.
	 */
	public synchronized void switchActivity(String id, boolean isConfig,String netType) {
		RunLogCat.i(tag, "switchActivity"+id+" netType="+netType);
		if(container==null)
			return;
		container.removeAllViews();
		currentActivityId = id;
		// Unknown or null ids become the list page, and the local id is updated too because it is
		// stored in this.id below; e.g. "foo" shows the list.
		if(id==null||(!ID_AP.equals(id)&&!ID_CONN.equals(id)&&!ID_INTRO.equals(id)&&!ID_NET_STATE.equals(id)&&!ID_OFFER_WALL.equals(id))){
			id=ID_AP;
			currentActivityId=id;
			}
		Intent intent;
		if (ID_AP.equals(currentActivityId)) {
			intent = new Intent(this, WLANSelectorActivity.class);
			// These extras are copied from the group's intent and then removed, so only the first
			// list start sees them; isChangeNetwork defaults to true.
			intent.putExtra("cmcc_auto_conn", getIntent().getBooleanExtra("cmcc_auto_conn", false));
			intent.putExtra("isChangeNetwork", getIntent().getBooleanExtra("isChangeNetwork", true));
			intent.putExtra("isWelcomeNext", getIntent().getBooleanExtra("isWelcomeNext", false));
			getIntent().removeExtra("cmcc_auto_conn");
			getIntent().removeExtra("isChangeNetwork");
			getIntent().removeExtra("isWelcomeNext");
			isEverWifiDisabelOrCmccDisconnected=false;
		} else if (ID_CONN.equals(currentActivityId)) {
			// For the offer wall case, netType becomes the connected SSID, or "CMCC-WEB" when
			// none, which then picks the status page below.
			if("OFFER_WALL".equals(netType))
			{
				Intent offerWallIntent = new Intent(this, SpiritConnectStatusActivity.class);
				netType = WLANUtils.getConnectedAP(this);
    			if(netType == null || "".equals(netType))
    			    netType = "CMCC-WEB";
				offerWallIntent.putExtra("OFFER_WALL", "OFFER_WALL");
			}
			
			//按网络类型选择状态页：
			if ("CMCC".equals(netType)||"CMCC-EDU".equals(netType)||"CMCC-AUTO".equals(netType)||RoamingTools.isRoamingSSID(WLANActivityGroup.this, netType)) {
				intent = new Intent(this, SpiritConnectStatusActivity.class);
			} else if (Constant.CMCC_FREE.equals(netType)||(mMananger!=null&&mMananger.getOrgSsidCache().containsKey(netType))) {
				intent = new Intent(this, FreeConnectStatusActivity.class);
			} else {
				if("CMCC-WEB".equals(netType))
					intent = new Intent(this, SpiritConnectStatusActivity.class);
				else
					intent = new Intent(this, MyWifiConnectStatusActivity.class);
			}
			
			intent.putExtra("netType", netType);
			// The security extra is added only when the current connection's scan result is found.
			ScanResult connectedResult = WLANUtils.getConnectionResult(this);
			if (connectedResult != null) {
				intent.putExtra("security", WLANUtils.getScanResultSecurity(connectedResult));
			}
		} else if (ID_INTRO.equals(currentActivityId)) {
			intent = new Intent(this, AutoIntroduceActivity.class);
		} else if (ID_NET_STATE.equals(currentActivityId)) {
			intent = new Intent(this, NetworkStateActivity.class);
			intent.putExtra("netType", netType);
			ScanResult connectedResult = WLANUtils.getConnectionResult(this);
			if (connectedResult != null) {
				intent.putExtra("security", WLANUtils.getScanResultSecurity(connectedResult));
			}
		}
		else if(ID_OFFER_WALL.equals(currentActivityId))
		{
			intent = new Intent(this,OfferWallActivityNew.class);
		}
		else{
			intent = new Intent(this, WLANSelectorActivity.class);
			isEverWifiDisabelOrCmccDisconnected=false;
		}
		

		// A caller's true wins; otherwise the group's "isConfig" extra is used once and then
		// removed.
		if(!isConfig)
		{
			isConfig = getIntent().getBooleanExtra("isConfig", false);
			getIntent().removeExtra("isConfig");
		}
		
		intent.putExtra("isConfig", isConfig);
		
		// this.id still names the previous page here; the new page receives it as the "page"
		// extra.
		abovePage = this.id;
		intent.putExtra("page", this.id);
		
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (currentActivityId == null) {
			currentActivityId = WLANActivityGroup.ID_CONN;
		}
		// Starting under the same key with CLEAR_TOP lets the manager keep one child per page id.
		Window subActivity = getLocalActivityManager().startActivity(currentActivityId, intent);
		View view = subActivity.getDecorView();
		
		// addView throws IllegalStateException if the view already has a parent, so detach it
		// first.
		if (view.getParent() != null)
			((ViewGroup)view.getParent()).removeView(view);
		
		// Updated only after the start, so abovePage above holds the previous page.
		this.id = id;
		container.addView(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		
		FrameLayout.LayoutParams detectorLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
		detectorLayoutParams.gravity=Gravity.BOTTOM;
		detectorLayoutParams.bottomMargin = Utils.dip2px(this, 0);	
		RunLogCat.i(tag, "detectorLayoutParams.topMargin="+detectorLayoutParams.bottomMargin);
		// Same parent check as for the page view, since this bar is reused on every switch.
		if(mdetectorView.getParent()!=null)
			((ViewGroup)mdetectorView.getParent()).removeView(mdetectorView);
		container.addView(mdetectorView,detectorLayoutParams);
		
		registerUIListener();
		
		System.gc();
		
	}
	
	/**
	 * Acts only on the list page; switchActivity always starts WLANSelectorActivity for that id,
	 * which the cast relies on.
	 */
	public void statusPageBackToExpandOne(String ssid,int loginMode,String security) {
		if (ID_AP.equals(currentActivityId)) {
			WLANSelectorActivity listActivity = (WLANSelectorActivity)getLocalActivityManager().getActivity(currentActivityId);
			listActivity.statusPageBackToExpandOne(ssid,loginMode,security);
		}
		
	}
	

	/**
	 * Registered only while the list page is shown, but also called directly by wellcomeUiHandler
	 * and detectStateHandler with event 0.
	 */
	private WifiDetectorUIListener listviewUIListener=new WifiDetectorUIListener()//列表页的新UIlistener
	{
		@Override
		public void updateUI(String connectedSSID, int wifiEvent) {
			RunLogCat.i(tag, "listviewUIListener currentActivityId="+currentActivityId);
			// Events 0, 2, 4 and 9 refresh the list. The cast assumes the current page is
			// WLANSelectorActivity. Direct callers here invoke this only when the AP page is
			// current.
			if(currentActivityId!=null&&(wifiEvent==0||wifiEvent==4||wifiEvent==2||wifiEvent==9))
			{
				RunLogCat.i(tag, "listviewUIListener updateUI");
				final WLANSelectorActivity listActivity = (WLANSelectorActivity)getLocalActivityManager().getActivity(currentActivityId);
				if(listActivity!=null&&!listActivity.isFinishing())
					listActivity.updateApListMsg();
			}
		}
		
	};
	
	
	/**
	 * Events: 2 and 9 refresh the page; 5 refreshes only for the page's own CMCC-type network; 7
	 * reports offline and 8 or 10 back online, both only when the page is a
	 * ConnectStatusControler; 0 is ignored. E.g. page netType "CMCC", event 5 with "CMCC" sets the
	 * flag and refreshes, while "HomeNet" does nothing.
	 */
	private WifiDetectorUIListener connstateUIListener=new WifiDetectorUIListener()//新项目状态页接口,只在显示CONN页才起作用
	{
		@Override
		public void updateUI(String connectedSSID, int wifiEvent) {
			if(currentActivityId!=null&&wifiEvent!=0)
			{
				if(ID_CONN.equals(currentActivityId))
				{
					final BaseConnectStatusControler bcscActivity = (BaseConnectStatusControler)getLocalActivityManager().getActivity(currentActivityId);
					if(bcscActivity!=null&&!bcscActivity.isFinishing())
					{			
						String netType=bcscActivity.getNetType();
						if(wifiEvent==2||wifiEvent==9)
						{
							bcscActivity.updateUI();
							// The flag is set only when the page's network is the one reported and
							// it is CMCC, CMCC-EDU, the free SSID or an org SSID.
							if(netType!=null&&netType.equals(connectedSSID)&&("CMCC".equals(connectedSSID)||"CMCC-EDU".equals(connectedSSID)||Constant.CMCC_FREE.equals(connectedSSID)||mMananger.getOrgSsidCache().containsKey(connectedSSID)))
							{
								isEverWifiDisabelOrCmccDisconnected=true;
							}
							
						}
						else if(netType!=null&&netType.equals(connectedSSID)&&wifiEvent==5&&("CMCC".equals(connectedSSID)||"CMCC-EDU".equals(connectedSSID)||Constant.CMCC_FREE.equals(connectedSSID)||mMananger.getOrgSsidCache().containsKey(connectedSSID)))
						{
							isEverWifiDisabelOrCmccDisconnected=true;
							bcscActivity.updateUI();
						}
						else if(wifiEvent==7&&bcscActivity instanceof ConnectStatusControler)
						{
							ConnectStatusControler connActivity = (ConnectStatusControler)getLocalActivityManager().getActivity(currentActivityId);
							if(connActivity!=null)
								connActivity.cmcceduoOffline(connectedSSID);
						}
						else if((wifiEvent==8||wifiEvent==10)
								&&bcscActivity instanceof ConnectStatusControler)
						{
							ConnectStatusControler connActivity = (ConnectStatusControler)getLocalActivityManager().getActivity(currentActivityId);
							if(connActivity!=null)
								connActivity.cmcceduoReturnOnline(connectedSSID);
						}
					}
				}
			}
		}
		
	};
	
	/**
	 * 注册接口监听
	 */
	private void registerUIListener()
	{
		// Removing all first keeps at most one of the two listeners registered; intro,
		// network-state and offer wall pages get neither.
		if(isInitDetector)
		{
			mdetectorViewControl.removeALLUpdateUI();
			if(ID_AP.equals(currentActivityId))
			{
				mdetectorViewControl.addUpdateUI(listviewUIListener);
			}
			else if(ID_CONN.equals(currentActivityId))
			{
				mdetectorViewControl.addUpdateUI(connstateUIListener);
			}
		}
	}
	
	/**
	 * 取消注册接口监听
	 */
	private void unregisterUIListener()
	{
		// Used before a fresh register so a listener is never added twice.
		if(isInitDetector)
		{
			mdetectorViewControl.removeALLUpdateUI();
		}
	}
	
	/**
	 * Back key handling; only the intro, offer wall and status pages are handled here, and other
	 * pages return false without calling super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Intro opened from the list returns to the list and records the list as the last
			// page.
			if (abovePage != null && abovePage.equals(ID_AP) && id.equals(ID_INTRO)) {
				RunLogCat.i(tag, "setLastPage(ConstantDefine.SHOW_AP_PAGE)1");
				mMananger.getCmccState().setLastPage(ConstantDefine.SHOW_AP_PAGE);
				switchActivity(ID_AP, false, null);
				return true;
			} else if(ID_OFFER_WALL.equals(id))
			{
				switchActivity(ID_AP, false, null);
				return true;
			}
			else if (abovePage != null && abovePage.equals(ID_CONN) && id.equals(ID_INTRO)) {
				RunLogCat.i(tag, "setLastPage(ConstantDefine.STATE_PAGE)2");
				mMananger.getCmccState().setLastPage(ConstantDefine.STATE_PAGE);
				// Intro opened from the status page returns there using the stored net type, or
				// "CMCC" when none is stored.
				switchActivity(ID_CONN, false,
						mMananger.getMperferce().net_type == null ? "CMCC" : mMananger.getMperferce().net_type);
				return true;
			} else if (id.equals(ID_CONN)) {
				RunLogCat.i(tag, "setLastPage(ConstantDefine.SHOW_AP_PAGE)3");
				String netType = null;
				String security = null;
				int loginMode=0;
				boolean isLoging=false;//正在登陆
				boolean isLogout=false;//正在登出
				// The status page is looked up by the "conn" key it was started under.
				Activity connAcitvity =  getLocalActivityManager().getActivity(id);
				if(connAcitvity instanceof MyWifiConnectStatusActivity)
				{
					mMananger.getCmccState().setLastPage(ConstantDefine.SHOW_AP_PAGE);
					switchActivity(ID_AP, false, null);
				}
				else
				{
					// Any status page other than MyWifi is treated as a ConnectStatusControler.
					ConnectStatusControler connActivity =  (ConnectStatusControler)connAcitvity;
					if (connActivity != null){
						netType = connActivity.getNetType();
						loginMode=connActivity.getLoginMode();
						isLoging=connActivity.isLoging;
						isLogout=connActivity.isLogout;
						security=connActivity.getNetTypeSecurity();
					}
					if(isLoging||isLogout)
					{
						//正在登陆、登出时不响应回退键
					}
					else
					{
						mMananger.getCmccState().setLastPage(ConstantDefine.SHOW_AP_PAGE);
						switchActivity(ID_AP, false, null);
						// Runs after the switch, so currentActivityId is already "ap", which
						// statusPageBackToExpandOne requires; a row is expanded only for a known
						// net type, a non-zero login mode and a network that is not connected.
						if(netType != null&&loginMode!=0&&!mMananger.getCmccState().getmConnState().isConnected(WLANActivityGroup.this, netType))
							//展开它
							statusPageBackToExpandOne(netType,loginMode,security);
					}
				}
				
				// Returns true even when the key was ignored during login or logout, so the back
				// press is consumed either way.
				return true;
			}
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Receives progress of the manager's startup check begun by message 16; most cases only log,
	 * while 10 picks the first page to show.
	 */
	private Handler wellcomeUiHandler=new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				RunLogCat.i(tagwellcom, " wellcome setStateFight()");
				break;
			case 1:
				//WLAN开启中：
				RunLogCat.i(tagwellcom, "wellcome openingWifi()");
				break;
			case 2:
				//WLAN扫描中：
				RunLogCat.i(tagwellcom, "wellcome scaningWifi()");
				break;

			case 4:
				RunLogCat.i(tagwellcom, "wellcome scanWifiFalse()");
				break;
				
			case 14:
				//不良连接状态页：MyWifiConnectStatusActivity
				RunLogCat.i(tagwellcom, "wellcom_state_connected_mywifi");
				// The list is refreshed only when the list page is both the recorded last page and
				// the one shown.
				if(mMananger.getCmccState().getLastPage() == ConstantDefine.SHOW_AP_PAGE&&ID_AP.equals(currentActivityId))
				listviewUIListener.updateUI(null, 0);
				
				// With an SSID attached, any pending 24 is dropped and a new one queued, so
				// repeated events push it 3000 ms past the latest one.
				if(msg.obj!=null)
				{
					mHandler.removeMessages(24);
					mHandler.sendEmptyMessageDelayed(24, 3000);
				}
				
				break;
			case 13:
				//自动登录确定不成功
				RunLogCat.i(tagwellcom, "wellcom_state_perlogin_finish_autounknown");
				break;
				
			case 8:
				RunLogCat.i(tagwellcom, "wellcom_state_perlogin_finish_noautoLogin");
				
				if(msg.obj!=null)
				{
					mHandler.removeMessages(24);
					mHandler.sendEmptyMessageDelayed(24, 3000);
				}
				break;
				
			case 12:
				RunLogCat.i(tagwellcom, "wellcom_state_perlogin_finish_automanyou");
				mMananger.getCmccState().setRoaming(true);
				break;
				
			case 18:
				RunLogCat.i(tagwellcom, "wellcom_state_cmcc_notfound");
				break;
				
			// When the previous login result is 0, the page goes to the status page if a
			// return-back login is needed or the last SSID is still online; otherwise only "CMCC"
			// and "CMCC-EDU" lead to a login page with the stored credentials.
			case 10:
				//WLAN链接中，显示状态页
				RunLogCat.i(tagwellcom, "wellcom loginingCmcc()");
				mdetectorView.hiddenDetectorView();
				final String lastConnSsid=mMananger.getMperferce().last_connected_wifi;
				mdetectorView.hiddenDetectorView();
				
				//前一次登陆成功时，先判定是否返回当前ssid，再判定是否在线
				if(mMananger.getCmccState().getPerLoginResult()==0)
				{
					mMananger.setWellcomeNeedToExpandSSID(null);
					
					boolean isnoline=mMananger.getCmccState().getmConnState().isConnected(WLANActivityGroup.this, lastConnSsid);
					boolean isORGSSID=mMananger.getOrgSsidCache().containsKey(lastConnSsid);
					// The return-back check runs before the online check, and only for a last SSID
					// that is not online.
					if(!isnoline&&Utils.isNeedReturnBack(WLANActivityGroup.this,mMananger.getCmccState(),mMananger.getMperferce(),lastConnSsid,isORGSSID,(GovBusinessStatusModule)mMananger.getOrgStateCache().get(lastConnSsid)))
					{
						//返回上次
						mMananger.setIsWellcomCheckFinish(true);
						mMananger.getFrontGroudWlanStateChangeTool().returnBackCMCCSLogin(lastConnSsid, mMananger.getMperferce(),isORGSSID,(GovBusinessStatusModule)mMananger.getOrgStateCache().get(lastConnSsid));
						
						//跳转到状态页
						switchActivity(ID_CONN, false,lastConnSsid);
						// Breaking here skips the credential login branches below.
						break;
					}
					if(isnoline)
					{
						mMananger.setIsWellcomCheckFinish(true);
						switchActivity(ID_CONN, false, lastConnSsid);
						break;
					}
				}
				
				if("CMCC".equals(lastConnSsid))
				{
					mMananger.setIsWellcomCheckFinish(true);
					String phonenum=mMananger.getMperferce().encrypted_phone_num_cmcc;
					String password=mMananger.getMperferce().encrypted_password_cmcc;
					// Both login branches use the static password mode with the stored credentials
					// for that SSID.
					String password_mode="password_mode_static";
					switchStatePageToLogin(lastConnSsid, phonenum, password, password_mode);
					
				}
				else if("CMCC-EDU".equals(lastConnSsid))
				{
					mMananger.setIsWellcomCheckFinish(true);
					String phonenum=mMananger.getMperferce().encrypted_phone_num_cmccedu;
					String password=mMananger.getMperferce().encrypted_password_cmccedu;
					String password_mode="password_mode_static";
					switchStatePageToLogin(lastConnSsid, phonenum, password, password_mode);
				}
			
				break;
			case 15:
				//将网络工具栏隐藏
				mdetectorView.hiddenDetectorView();
				break;

			default:
				break;
			}
			
		}
	};
	
	/**
	 * Destroys the detector control, unregisters the heartbeat and resume listeners, and clears
	 * isInitDetector so later register calls are no-ops.
	 */
	@Override
	public void onDestroy() {
		RunLogCat.i(tag, "onDestroy()");
		super.onDestroy();
		if(mdetectorViewControl!=null)
		{
			mdetectorViewControl.distroy();
			mdetectorViewControl=null;
		}
		((CMCCApplication)getApplication()).unregisterOnlineCheckListener(heartBeatOnlineCheckListener);
		((MainActivity)getParent()).removeMainActivityOnResumeListerner(mainActivityOnResume);
		isInitDetector=false;
	}

	public DetectorWifiReceiver getmDetectorWifiReceiver() {
		return mDetectorWifiReceiver;
	}

	
	/**
	 * Both posts pass through mHandler's gate, and those cases only log.
	 */
	public void onFight() {
		mHandler.sendEmptyMessage(0);
	}

	public void onWifiDisableList() {
		mHandler.sendEmptyMessage(2);
	}

	public void hiddenDetectorView() {
		mdetectorView.hiddenDetectorView();
	}

	public boolean isEverWifiDisabelOrCmccDisconnected() {
		return isEverWifiDisabelOrCmccDisconnected;
	}

	public void setEverWifiDisabelOrCmccDisconnected(
			boolean isEverWifiDisabelOrCmccDisconnected) {
		this.isEverWifiDisabelOrCmccDisconnected = isEverWifiDisabelOrCmccDisconnected;
	}
	
	public String getCurrentActivityId()
	{
		return currentActivityId;
		
	}
	
	

	/***
	 * 将返回结果转发给当前的子页面
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards results by request code: 0 to the list or offer wall page, 1 with RESULT_OK
		// switches the parent to the package tab, 2 to the Spirit status page, 3 to the MyWifi
		// page; a result whose current page has another type is dropped.
		if (requestCode == 0) {
			Activity activity = getLocalActivityManager().getCurrentActivity();
			if (activity != null && activity instanceof WLANSelectorActivity) {
				WLANSelectorActivity activitylist = (WLANSelectorActivity) activity;
				activitylist.onActivityResult(requestCode, resultCode, data);
			}
			if (activity != null && activity instanceof OfferWallActivityNew) {
				OfferWallActivityNew activitylist = (OfferWallActivityNew) activity;
				activitylist.onActivityResult(requestCode, resultCode, data);
			}
		} else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			RunLogCat.i(tag, "跳转到业务办理");
			Activity parent = getParent();
			if (parent != null && parent instanceof MainActivity) {
				((MainActivity)parent).selectTab("package_introduction");
			}
		} else if (requestCode == 2) {//把收到的消息发送给发起请求的ConnectStatusActivity
			RunLogCat.i(tag, "把收到的消息发送给发起请求的ConnectStatusActivity");
			Activity activity = getLocalActivityManager().getCurrentActivity();
			if (activity != null && activity instanceof SpiritConnectStatusActivity) {
				SpiritConnectStatusActivity activitylist = (SpiritConnectStatusActivity) activity;
				activitylist.onActivityResult(requestCode, resultCode, data);
			}
		} else if (requestCode == 3) {//把收到的消息发送给发起请求的ConnectStatusActivity
			RunLogCat.i(tag, "把收到的消息发送给发起请求的ConnectStatusActivity");
			Activity activity = getLocalActivityManager().getCurrentActivity();
			if (activity != null && activity instanceof MyWifiConnectStatusActivity) {
				MyWifiConnectStatusActivity activitylist = (MyWifiConnectStatusActivity) activity;
				activitylist.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
	
	/**
	 * Registered with the parent in onCreate and removed in onDestroy; re-reads the manager, then
	 * refreshes whichever of the list or status page is shown.
	 */
	private MainActivityOnResumeListerner mainActivityOnResume=new MainActivityOnResumeListerner()
	{
		@Override
		public void onResume()
		{
			RunLogCat.i(tag, "mainActivityOnResume");
			mMananger=((CMCCApplication)getApplication()).getCMCCManager();
			RunLogCat.i(tag, "currentActivityId="+currentActivityId);
			if(ID_CONN.equals(currentActivityId))
			{
				if(getLocalActivityManager().getActivity(currentActivityId)!=null)
				{
					RunLogCat.i(tag, "状态页");
					if(getLocalActivityManager().getActivity(currentActivityId) instanceof ConnectStatusControler)
					{
						ConnectStatusControler connActivity = (ConnectStatusControler)getLocalActivityManager().getActivity(currentActivityId);
						connActivity.onMainActivityResume();
					}
					
				}
			}
			else if(ID_AP.equals(currentActivityId))
			{
				if(getLocalActivityManager().getActivity(currentActivityId)!=null)
				{
					RunLogCat.i(tag, "列表页");
					WLANSelectorActivity listActivity = (WLANSelectorActivity)getLocalActivityManager().getActivity(currentActivityId);
					listActivity.updateApListMsg();
					
				}
			}
		}

		
	};
	
	/**
	 * Extends the generated Stub so it can be registered with the application in message 16; the
	 * offline callback passes isFromHeartBeat as true.
	 */
	private class HeartBeatOnlineCheckListener extends IServiceOnLineCheckListener.Stub
	{

		@Override
		public void logined_detectState_offline(String netType, boolean isPortalPage) {
			myLogined_detectState_offline(netType,isPortalPage,true);
		}

		@Override
		public void offLine_detectState_logined(String netType) {
			myoffLine_detectState_logined(netType);
		}
		
	}
	
	
	/**
	 * Resets stored portal state when a portal page was seen, clears logout parameters for
	 * heartbeat calls, then disconnects, posts the offline message and warns the user.
	 */
	public void myLogined_detectState_offline(String netType,boolean isPortalPage,boolean isFromHeartBeat) {
		if(isPortalPage) {
			boolean isORGSSID=mMananger.getOrgSsidCache().containsKey(netType);
			
			// A heartbeat call always takes the org branch even for a non-org SSID, so the
			// preference reset below runs only for non-heartbeat, non-org calls; the org branch
			// acts only if the org state cache has an entry.
			if(isORGSSID||isFromHeartBeat) {
				if(mMananger.getOrgStateCache().get(netType)!=null)
				{
					Utils.onPortalResetOrg((GovBusinessStatusModule)mMananger.getOrgStateCache().get(netType));
					CMCCProviderHelper.updateGovBusinessStatusBySsid(getContentResolver(), (GovBusinessStatusModule)mMananger.getOrgStateCache().get(netType));
					//更新到全局：
					((CMCCApplication)getApplication()).updateOrgForBackground((GovBusinessStatusModule)mMananger.getOrgStateCache().get(netType));
				}
			}
			else {
				CMCCKeyValueList updateMap = new CMCCKeyValueList();
				updateMap=Utils.onPortalReset(mMananger.getFrontGroudWlanStateChangeTool(), updateMap,netType);
				((CMCCApplication)getApplication()).updatePerferce(updateMap);
			}
		}
		
		
		if(isFromHeartBeat) {
			AuthenPortal.getInstance(mMananger.getFrontGroudWlanStateChangeTool()).clearAuthenPortalLogoutParams();
		}
		
		
		try {
			RunLogCat.i(tag, "logined_detectState_offline "+netType);
			mMananger.getFrontGroudWlanStateChangeTool().disconnectedByHeardBeat(netType);
			
			mMananger.getFrontGroudWlanStateChangeTool()
				.notifyFindCmcc(mMananger.getMperferce().pref_hot_remind_mode);
			((CMCCApplication)getApplication()).turnDataToBackgroud(false);
			Message msg = new Message();
			msg.what = detectState_offline_msg;
			msg.obj = netType;
			detectStateHandler.sendMessage(msg);
			
			// Free time is used up when FREE_TIME minus the milliseconds since the last free login
			// is at most 0; e.g. with 60000 and 70000 ms elapsed, 60000 - 70000 = -10000, giving
			// the timeout message; a FREE_TIME of 0 or less always gives the other message.
			if(Constant.CMCC_FREE.equals(netType)&&Constant.FREE_TIME>0&&Constant.FREE_TIME-(System.currentTimeMillis()-mMananger.getMperferce().last_logined_time_free)<=0)
			{
				ToastUtil.showLongOk(this, getString(R.string.free_timeout_offline));
				NotificationHelper.myhandleNotify(this, R.drawable.status_bar_switch_apps_wifi_problem_big,R.drawable.status_bar_switch_apps_wifi_problem,getString(R.string.free_timeout_offline));
			 }
			else{
				ToastUtil.showLongTip(this, getString(R.string.free_timein_offline));
				NotificationHelper.myhandleNotify(this, R.drawable.status_bar_switch_apps_wifi_problem_big,R.drawable.status_bar_switch_apps_wifi_problem, getString(R.string.free_timein_offline));
			}
			
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Marks the login result as 0, then either runs the return-back login and posts the logined
	 * message, or, for the free SSID, checks that it is online and warns if free time has run out.
	 */
	public void myoffLine_detectState_logined(String netType) {
		try {
			RunLogCat.i(tag, "offLine_detectState_logined "+netType);
			mMananger.getFrontGroudWlanStateChangeTool().getMcmccState().setPerLoginResult(0);
			//首先确定它是否需要自动返回，不需要的话查看它是否在线
			String connectedSSID=WLANUtils.getConnectedAP(this);
			
			boolean isORGSSID=mMananger.getOrgSsidCache().containsKey(netType);
			// The org flag comes from netType, while the return-back check and its state lookup
			// use the SSID connected now.
			boolean isNeedReturnBack=Utils.isNeedReturnBack(this,mMananger.getCmccState(),mMananger.getMperferce(),connectedSSID,isORGSSID,(GovBusinessStatusModule)mMananger.getOrgStateCache().get(connectedSSID));
			if(isNeedReturnBack) {
				mMananger.getFrontGroudWlanStateChangeTool().returnBackCMCCSLogin(connectedSSID, mMananger.getMperferce(),isORGSSID,(GovBusinessStatusModule)mMananger.getOrgStateCache().get(netType));
				((CMCCApplication)getApplication()).turnDataToBackgroud(false);
				Message msg = new Message();
				msg.what = detectState_logined_msg;
				msg.obj = netType;
				detectStateHandler.sendMessage(msg);
				//免费时间是否用完了
				if(Constant.CMCC_FREE.equals(netType)&&Constant.FREE_TIME>0&&Constant.FREE_TIME-(System.currentTimeMillis()-mMananger.getMperferce().last_logined_time_free)<=0)
				{	
					ToastUtil.showLongOk(this, getString(R.string.free_timeout_offline));
				 }
			}
			else {
				//确认免费网络是否仍在线
				if(Constant.CMCC_FREE.equals(netType)&&mMananger.getCmccState().getPerLoginResult()==0&&mMananger.getCmccState().getmConnState().isConnected(this, netType))
				{
					RunLogCat.i(tag, "myoffLine_detectState_logined  在线情况正常");
					Utils.writeLog("myoffLine_detectState_logined 在线情况正常");
					if(Constant.FREE_TIME>0&&Constant.FREE_TIME-(System.currentTimeMillis()-mMananger.getMperferce().last_logined_time_free)<=0)
					{
						ToastUtil.showLongTip(this, getString(R.string.free_timeout_online));
					}
				}
			}
		
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Posts the same logined message without the login result or return-back steps.
	 */
	public void updateUIForDetectedLoginedMessage(String netType) {
		Message msg = new Message();
		msg.what = detectState_logined_msg;
		msg.obj = netType;
		detectStateHandler.sendMessage(msg);
	}
	
	
	private final int detectState_offline_msg=1;
	private final int detectState_logined_msg=2;
	/**
	 * Runs the UI side of heartbeat results: on the list page it posts 20 or 22 and refreshes the
	 * list; on the status page it posts 19 or 23 and sends event 7 or 8; other pages get nothing.
	 */
	private Handler detectStateHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// A null obj becomes "", so the messages posted below always carry a non-null obj.
			String netType = "";
			if(msg.obj!=null)
				netType = (String) msg.obj;
			switch (msg.what) {
			case detectState_offline_msg:
				if("ap".equals(currentActivityId)){
					Message msg1 = mHandler.obtainMessage(20);
					msg1.obj = netType;
					mHandler.sendMessage(msg1);
					listviewUIListener.updateUI(null, 0);
				}
				else if("conn".equals(currentActivityId)){
					Message msg1 = mHandler.obtainMessage(19);
					msg1.obj = netType;
					mHandler.sendMessage(msg1);
					
					connstateUIListener.updateUI(netType, 7);
				}
					
				
				break;
			case detectState_logined_msg:
				if("ap".equals(currentActivityId)){
					Message msg1 = mHandler.obtainMessage(22);
					msg1.obj = netType;
					mHandler.sendMessage(msg1);
					listviewUIListener.updateUI(null, 0);
				}
				else if("conn".equals(currentActivityId)){
					Message msg1 = mHandler.obtainMessage(23);
					msg1.obj = netType;
					mHandler.sendMessage(msg1);
					
					connstateUIListener.updateUI(netType, 8);
				}
				
				break;
			default:
				break;
			}
		}
	};
	
	
	/**
	 * Target for both the detector control's messages and this class's own; several cases only
	 * log, and 24 is a delayed message that only logs here.
	 */
	private Handler mHandler = new Handler(){
    	public void handleMessage(android.os.Message msg) {
    		
    		//检测初始化完成前只处理初始化消息
    		if(msg.what==16||mMananger.isCheckPriorAndLoginAutoFinish())
    		{
    			super.handleMessage(msg);
                switch (msg.what) {
                case 0:
                	RunLogCat.i(tag, "setStateFightOn()");
                    break;
                case 1:
                	RunLogCat.i(tag, "FightOff");
                	// Reads the system WifiManager to test whether WLAN is enabled.
                	WifiManager mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                	boolean iswifiEnable = mWifiManager.isWifiEnabled();
                	if(!iswifiEnable&&mMananger.getCmccState().getLastPage()!=ConstantDefine.SHOW_AP_PAGE&&"conn".equals(currentActivityId))
                	{
                		ConnectStatusControler connActivity = (ConnectStatusControler)getLocalActivityManager().getActivity(currentActivityId);
                		if(connActivity!=null)
                			connActivity.getNetType();
                	}
                	break;
                case 2:
                	RunLogCat.i(tag, "setStateWifiOff()");
                	break;
                case 3:
                	RunLogCat.i(tag, "openingWifi()");
                	ToastUtil.showLongTip(WLANActivityGroup.this, "WLAN正在开启...");
                    break;
                case 4:
                	RunLogCat.i(tag, "openWifiFalse()");
                	break;
                case 5:
                	RunLogCat.i(tag, "scaningWifi()");
                	ToastUtil.showLongTip(WLANActivityGroup.this, "WLAN正在扫描...");
                	// A scan starting while the status page is shown sends the user back to the
                	// list.
                	if("conn".equals(currentActivityId))
        			{
                		switchActivity(ID_AP, false, null);
        			}
                    break;
                case 6:
                	RunLogCat.i(tag, "scanWifiFalse()");
                	RunLogCat.i(tag, "hiddenDetectorView()");
                    break;
                case 9:
                case 24:
                	RunLogCat.i(tag, "hiddenDetectorView()");
                	break;
                case 15:
                	RunLogCat.i(tag, "connect_false ssid="+msg.obj);
                	// Restarts the 3000 ms timer for 24 only with an SSID and on the list or
                	// status page.
                	if(msg.obj!=null&&("ap".equals(currentActivityId)||ID_CONN.equals(currentActivityId)))
            		{
                		mHandler.removeMessages(24);
        				mHandler.sendEmptyMessageDelayed(24, 3000);
            		}
                	break;
                case 16:
				    RunLogCat.i(tag, "init_detector()");
                	// The check is started before initWork; its results reach wellcomeUiHandler,
                	// and this handler drops other codes until it finishes.
                	mMananger.checkPriorAndLoginAuto(wellcomeUiHandler);
                	initWork();
                	((CMCCApplication)getApplication()).registerOnlineCheckListener(heartBeatOnlineCheckListener);
                    break;
                case 17:
                	RunLogCat.i(tag, "setStateWifiOff()");
                	if("conn".equals(currentActivityId))
                	{
                		BaseConnectStatusControler connActivity = (BaseConnectStatusControler)getLocalActivityManager().getActivity(currentActivityId);
                		if(connActivity!=null)
                			connActivity.getNetType();
                	}
                	break;
                case 18:
                	if(msg.obj!=null)
                	{
                		String obj = (String) msg.obj;
                	}
                	if("conn".equals(currentActivityId))
                	{
                		String nettype = "";
                		ConnectStatusControler connActivity = (ConnectStatusControler)getLocalActivityManager().getActivity(currentActivityId);
                		if(connActivity!=null)
                			nettype = connActivity.getNetType();
                		"CMCC-AUTO".equals(nettype);
                	}
                	break;
                case 19:
                	RunLogCat.i(tag, "offline");
                	if(msg.obj==null)
            		{
                		RunLogCat.i(tag, "returnOnLine list");
        				mHandler.sendEmptyMessageDelayed(24, 3000);
            		}
                	break;
                case 20:
                	RunLogCat.i(tag, "offline");
                	// The condition guards only removeMessages; the delayed 24 is queued either
                	// way.
                	if(msg.obj!=null)
                		mHandler.removeMessages(24);
                	mHandler.sendEmptyMessageDelayed(24, 3000);
                	break;
                case 21:
                	// Shows the list; a Boolean true obj also hides the detector bar.
                	switchActivity(ID_AP, false, tempNetType);
                	if(msg.obj!=null&&msg.obj.equals(true))
                		mdetectorView.hiddenDetectorView();
                	break;
                case 22:
                	RunLogCat.i(tag, "returnOnLine list");
                	if(msg.obj!=null)
                		mHandler.removeMessages(24);
                	mHandler.sendEmptyMessageDelayed(24, 3000);
                	break;
                case 23:
                	RunLogCat.i(tag, "returnOnLine stage");
                	if(msg.obj!=null)
                		mHandler.removeMessages(24);
                	mHandler.sendEmptyMessageDelayed(24, 3000);
                	break;
                case 25:
                	mHandler.removeMessages(24);
                	mHandler.sendEmptyMessageDelayed(24, 3000);
                	break;
                case 26:
                	RunLogCat.i(tag, "auto disconnet stage page");
                	if(msg.obj!=null)
                		mHandler.removeMessages(24);
                	mHandler.sendEmptyMessageDelayed(24, 3000);
                	break;
                // Event 10 makes the status page, when it is a ConnectStatusControler, handle
                // "CMCC-AUTO" coming back online.
                case 27:
                	((MainActivity)getParent()).checkUpdateAfterLogin();
                	connstateUIListener.updateUI("CMCC-AUTO", 10);
                	break;
                case 28:
                	// The switch must run first so currentActivityId is "ap" before the row is
                	// expanded.
                	switchActivity(ID_AP, false, tempNetType);
                	//展开它
                	statusPageBackToExpandOne(tempNetType,tempLoginModue,tempNetTypeSecurity);
                	break;
                default:
                	break;
                }
			}
    	}
    };

}
