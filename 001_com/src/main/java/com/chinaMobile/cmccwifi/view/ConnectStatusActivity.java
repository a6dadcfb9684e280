/*
 * Shows the screen for a Wi-Fi network that is logging in, logged in or logging out. It has a
 * progress panel, a swipeable pager and an app grid. The pager's first page shows session time and
 * traffic, roaming rates or an already-logged-in notice, and any further pages show pushed
 * business ads. The grid holds up to four recommended apps, the user's pinned launcher apps and a
 * trailing add button. The inherited login flow drives the panels through the overridden hooks.
 * Network and provider work runs on worker threads that report back through uiHandler, which owns
 * auto-scrolling, pager rebuilds, grid reloads and app launches.
 */
package com.chinamobile.cmccwifi.view;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinaMobile.MobileAgent;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.activity.AdDialogActivity;
import com.chinamobile.cmccwifi.activity.AllAppActivity;
import com.chinamobile.cmccwifi.activity.MainActivity;
import com.chinamobile.cmccwifi.activity.PackageSurplusActivity;
import com.chinamobile.cmccwifi.adapter.ImageDownloadTask;
import com.chinamobile.cmccwifi.business.PortalAuthenticator;
import com.chinamobile.cmccwifi.business.PushBizRequester;
import com.chinamobile.cmccwifi.business.PushMarketingManager;
import com.chinamobile.cmccwifi.business.RecommendIconCache;
import com.chinamobile.cmccwifi.callback.MarketingListener;
import com.chinamobile.cmccwifi.callback.RetryListener;
import com.chinamobile.cmccwifi.datamodule.AdAttributeModule;
import com.chinamobile.cmccwifi.datamodule.BizInfoModule;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.datamodule.CMCCKeyValueList;
import com.chinamobile.cmccwifi.datamodule.EventInfoModule;
import com.chinamobile.cmccwifi.datamodule.GovBusinessStatusModule;
import com.chinamobile.cmccwifi.datamodule.LauncherAndRecommendAppModule;
import com.chinamobile.cmccwifi.datamodule.NetMeterModule;
import com.chinamobile.cmccwifi.datamodule.PushMarketingBizInfo;
import com.chinamobile.cmccwifi.datamodule.RecommendAppInfoModule;
import com.chinamobile.cmccwifi.datamodule.ReqPushBizMsgModule;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.response.ResponseHeader;
import com.chinamobile.cmccwifi.provider.CMCCProviderHelper;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.JsonUtil;
import com.chinamobile.cmccwifi.utils.JsonUtils;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.RoamingTools;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.WifiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 已经连接成功、正在登录状态
 */
public class ConnectStatusActivity extends ConnectStatusControler {
	
	private String logTag = "ConnectStatusActivity";
	
	private TextView titleText;
	private Button disconnectButton;
	
	private LinearLayout loginingLayout;
	private LinearLayout connBusinessLayout;
	private LinearLayout pageLayout;
	private GridView appGridView;
	private AnimationDrawable loadingAnimation;
	private TextView loadingText;
	
	private TextView timingText;
	private TextView trafficShowText;
	private TextView trafficUnitText;

	private ViewPager viewPager;
	private CirclePageIndicator pageIndicator;
	
	/**
	 * Kept so the provider queries can run on the worker threads started by onDisconnected and on
	 * the grid's delete actions.
	 */
	private ContentResolver contentResolver;
	
	/**
	 * Time of the last touch event of any kind on the disconnect button; the touch listener in
	 * initViews compares against it to drop repeated presses.
	 */
	private long lastTouchTime = 0;
	
	/**
	 * Index of the page shown in the pager. The auto-scroll message, both arrow buttons and the
	 * indicator's page listener all move it, and each wraps it into 0..count-1. createBizView also
	 * hands its value to each ad page's click listener.
	 */
	private int currentPage = 0;
	
	/**
	 * Icon bitmaps keyed by icon URL. Download threads fill it and getView reads it, so an icon is
	 * fetched at most once per URL while the screen lives; onDestroy empties it.
	 */
	private Map<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
	private Thread downloadThread;
	/**
	 * Every icon download thread that getView starts is added here so syncSsidFileInfo can
	 * interrupt them together.
	 */
	private List<Thread> loadThreads = new ArrayList<Thread>();
	private Thread recommendThread;
	private GridViewAdapter gridAdapter;
	private ImageView cmccReconnectIcon;
	
	/**
	 * Chooses what refreshPages builds. Mode 1 gives the number panel plus ad pages, mode 2 the
	 * already-logged-in panel plus ad pages, and mode 3 the number panel with roaming rates and no
	 * ad pages.
	 */
	private int displayMode = 1;
	BizPagerAdapter bizAdapter;
	/**
	 * The ad entries shown after the first pager page. onDestroy sets it to null, which is why
	 * every reader checks for null first.
	 */
	private List<BizInfoModule> bizInfoList = new ArrayList<BizInfoModule>();
	public int selectedIndex = 0;
	Animation progressAnimation; 
	
	/**
	 * Rebuilds the pager in roaming mode: only the connection page with rate text, and no ad pages
	 * because the list passed is null.
	 */
	@Override
	protected void resetLoginState() {
		displayMode = 3;
		bizAdapter.refreshPages(ConnectStatusActivity.this, null, displayMode);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil2.logInfo(logTag, "onCreate()");
	}
	
	@Override
	protected void onDestroy() {
		LogUtil2.logInfo(logTag, "onDestroy");
		super.onDestroy();
		// Drops any pending auto-scroll step so the handler does not keep paging a destroyed
		// screen.
		uiHandler.removeMessages(MSG_AUTO_SCROLL);
		uiHandler.removeMessages(MSG_AUTO_SCROLL);
		if(bizInfoList != null) {
			bizInfoList.clear();
			bizInfoList = null;
		}
		// Stops the icon, recommendation and ad worker threads before the view references they use
		// go away.
		syncSsidFileInfo();
		if(loadingAnimation != null) {
			loadingAnimation.stop();
			loadingAnimation = null;
		}
		if(bitmapCache != null && bitmapCache.size() > 0) {
			bitmapCache.clear();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		LogUtil2.logInfo(logTag, "onResume()");
		// The reconnect icon appears only on CMCC-WEB and only while the keep-login preference is
		// on. Every other SSID hides it.
		if("CMCC-WEB".equals(ssid)) {
			if(cmccManager != null && cmccManager.getMperferce().is_keep_login) {
				cmccReconnectIcon.setVisibility(View.VISIBLE);
			}else {
				cmccReconnectIcon.setVisibility(View.GONE);
			}
		}else {
			cmccReconnectIcon.setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed (true) while a login or logout is running. Otherwise the first press
		// only leaves the grid's delete mode. A later press clears the ads and returns false, so
		// this activity does not handle the key itself.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if(!isLogining && !isLogouting) {
				//退出删除模式
				if(gridAdapter != null && gridAdapter.isDeleteMode()) {
					gridAdapter.setDeleteMode(false);
					return true;
				}
				if(bizInfoList != null) {
					bizInfoList.clear();
				}
				return false;
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Runs on the UI thread and serves four message kinds: 1 is a pushed-ad update, and the others
	 * are the MSG_* constants declared near the end. Worker threads post here instead of touching
	 * views directly.
	 */
	private Handler uiHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 1: //业务推送更新了
				try {
					// When obj is null (no valid entries from the server, or the plain
					// sendEmptyMessage(1) calls), the current list is kept as is but is still
					// saved below.
					if(msg.obj != null && bizInfoList != null && msg.obj instanceof List<?>) {
						LogUtil2.logInfo(logTag, "获取到新的推送消息");
						bizInfoList.clear();
						bizInfoList.addAll((List<BizInfoModule>)msg.obj);
					}
					String bizInfosStr = JsonUtils.toJson(bizInfoList);
					LogUtil2.logInfo(logTag, "bizInfosStr=" + bizInfosStr);
					CMCCKeyValueList keyValueList = new CMCCKeyValueList();
					CMCCEntity entity = new CMCCEntity();
					// The free SSID and all other networks keep separate saved lists, which
					// showFreePhonePwdDialog reads back under the same two keys.
					if(Constant.FREE_SSID.equals(ssid)) {
						entity.setKey("last_bizinfo_free");
					}else {
						entity.setKey("last_bizinfo");
					}
					entity.setValue(bizInfosStr);
					keyValueList.getUpdateList().add(entity);
					((CMCCApplication)getApplication()).updatePreferences(keyValueList);
					
					//显示数据
					if(bizInfoList != null && bizInfoList.size() > 0) {
						viewPager.removeAllViews();
						bizAdapter = new BizPagerAdapter();
						viewPager.setAdapter(bizAdapter);
						bizAdapter.refreshPages(ConnectStatusActivity.this, bizInfoList, displayMode);
						bizAdapter.notifyDataSetChanged();
						pageIndicator.setCurrentItem(0);
						uiHandler.removeMessages(MSG_AUTO_SCROLL);
						uiHandler.sendEmptyMessageDelayed(MSG_AUTO_SCROLL, AUTO_SCROLL_TIME);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			
			case MSG_AUTO_SCROLL: //自动滚屏
				// Advances one page and wraps to the start. For example, with 3 pages and
				// currentPage 2, the value becomes 3, which is not below 3, so page 0 is shown.
				// The message then schedules itself again, so scrolling continues until a message
				// removal stops it.
				if(bizAdapter != null && bizAdapter.getCount() > 0) {
					int total = bizAdapter.getCount();
					currentPage++;
					if(currentPage >= total) {
						currentPage = 0;
					}
					pageIndicator.setCurrentItem(currentPage);
					
					uiHandler.removeMessages(MSG_AUTO_SCROLL);
					uiHandler.sendEmptyMessageDelayed(MSG_AUTO_SCROLL, AUTO_SCROLL_TIME);
				}
				break;
				
			case MSG_LOAD_DATA: //初始化九宫格
					// The adapter is created only once. setItems hands it the activity's list
					// object itself, so a later change to launcherAppList is seen by the grid
					// after the next notify.
					if(gridAdapter == null) {
						gridAdapter = new GridViewAdapter(ConnectStatusActivity.this);
						appGridView.setAdapter(gridAdapter);
					}
					gridAdapter.setItems(launcherAppList);
					CmccWifiUtils.logMessage(logTag + "  MSG_LOAD_DATA   packageInfoList  " + launcherAppList.size());
					gridAdapter.notifyDataSetInvalidated();
				break;
			
			case MSG_OPEN_APP:
				// arg1 picks the action (1 opens an installed app, 2 offers a download) and arg2
				// carries the 1-based grid slot that is reported in events.
				final LauncherAndRecommendAppModule recommendApp = (LauncherAndRecommendAppModule)msg.obj;
				int type = msg.arg1;
				if(type == 1) { //打开该应用
					try {
						LogUtil2.logInfo("AllAppActivity", "调用了方法一打开");
						// Two launch routes are tried. If the first throws, including a
						// null-pointer exception from setFlags when no intent comes back, the
						// query-based intent is tried. Only when both fail does the user see a
						// toast.
						Intent launchIntent = CmccWifiUtils.getLaunchIntent(packageManager, recommendApp.getPackageName());
						launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(launchIntent);
					} catch (Exception e) {
						try {
							LogUtil2.logInfo("AllAppActivity", "调用了方法二打开");
							Intent intent = CmccWifiUtils.getLaunchIntentByQuery(packageManager, recommendApp.getPackageName());
							assert intent != null;
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						} catch (Exception e2) {
							ToastUtil.showLongTip(ConnectStatusActivity.this, "打开应用失败");
						}
					}
					// The app-open event is uploaded even when both launch attempts failed.
					EventInfoModule eventInfoModule = new EventInfoModule();
					eventInfoModule.setEventId("-1");
					eventInfoModule.setInfId("appOpen");
					eventInfoModule.setEventMessage(recommendApp.getResourceCode() + ";" + recommendApp.getActivityCode() + ";" + recommendApp.getResouceid() + ";" + recommendApp.getAppName() + ";" + msg.arg2);
					EventInfoModule.uploadEventInfo(ConnectStatusActivity.this, ssid, phoneNum, eventInfoModule);
				}else if(type == 2) { //提示下载应用
	                final int position = msg.arg2;
					// The dialog is shown on the parent activity. onRetry is the download button:
					// it opens the download URL in a web view and records an install event with
					// the slot number captured above. Cancelling does nothing.
					CmccWifiUtils.showRewriteDialog(ConnectStatusActivity.this.getParent(), recommendApp.getAppName(), recommendApp.getAppSummary(), false, getString(R.string.btn_download), getString(R.string.cancel), new RetryListener() {
						@Override
						public void onRetry() {
							CmccWifiUtils.openWebviewActivity(ConnectStatusActivity.this, recommendApp.getAppDownloadUrl());
							EventInfoModule eventInfoModule = new EventInfoModule();
							eventInfoModule.setEventId("-1");
							eventInfoModule.setInfId("appInstall");
							eventInfoModule.setEventMessage(recommendApp.getResourceCode() + ";" + recommendApp.getActivityCode() + ";" + recommendApp.getResouceid() + ";" + recommendApp.getAppName() + ";" + position);
							EventInfoModule.uploadEventInfo(ConnectStatusActivity.this, ssid, phoneNum, eventInfoModule);
						}
						
						@Override
						public void onGiveUp() {
							
						}
					}).show();
				}
				break;
			}
		}
	};
	/**
	 * Replaced wholesale on the UI thread when onDisconnected finishes. The last element is
	 * normally the add-button entry (app name "add"), and addLauncherApp depends on that.
	 */
	List<LauncherAndRecommendAppModule> launcherAppList = new ArrayList<LauncherAndRecommendAppModule>();

	// 中断图标下载和数据加载线程
	private void syncSsidFileInfo(){
		
		// Interrupting only sets each thread's interrupt flag; a thread stops early only if it
		// sleeps, waits or checks the flag. The icon thread list is emptied, but the other two
		// references are kept.
		if(loadThreads != null && loadThreads.size() > 0) {
			for(Thread thread : loadThreads) {
				if(thread != null && thread.isAlive()) {
					try {
						thread.interrupt();
					} catch (Exception e) {
					}
				}
			}
			loadThreads.clear();
		}
		
		if(downloadThread != null && downloadThread.isAlive()) {
			try {
				downloadThread.interrupt();
			} catch (Exception e) {
			}
		}
		
		if(recommendThread != null && recommendThread.isAlive()) {
			try {
				recommendThread.interrupt();
			} catch (Exception e) {
			}
		}
		
	}
	
	/**
	 * Inflates the layout and wires every view and listener. It then picks displayMode and
	 * phoneNum from the connected SSID and roaming state, decides whether the login can be
	 * skipped, builds the pager and starts loading the grid.
	 */
	@Override
	protected void initViews() {
		setContentView(R.layout.new_connect);
		
		CmccWifiUtils.logMessage("ConnectStatusActivity  createUI");
		
		contentResolver = getContentResolver();
		progressAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_progress);
		progressAnimation.setInterpolator(new LinearInterpolator());
		loginingLayout = (LinearLayout)findViewById(R.id.logining_linear);
		ImageView image = (ImageView)findViewById(R.id.logo_animation);
		image.setImageResource(R.drawable.logo_animation);
		loadingAnimation = (AnimationDrawable)image.getDrawable();
		loadingText = (TextView)findViewById(R.id.loading_text);
		titleText = (TextView)findViewById(R.id.text_topbar);
		disconnectButton = (Button)findViewById(R.id.disconnect_btn);
		LinearLayout backButton = (LinearLayout)findViewById(R.id.title_back);

		ImageView pageUpImage = (ImageView)findViewById(R.id.page_up_image);
		ImageView pageDownImage = (ImageView)findViewById(R.id.page_down_image);
		
		connBusinessLayout = (LinearLayout)findViewById(R.id.conn_business_layout);
		pageLayout = (LinearLayout)findViewById(R.id.page_linear);
		appGridView = (GridView)findViewById(R.id.app_gridview);
		viewPager = (ViewPager)findViewById(R.id.pager);
		
		//添加页面
		bizAdapter = new BizPagerAdapter();
		viewPager.setAdapter(bizAdapter);
		
		pageIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
		// The page listener is set on the indicator, which forwards pager events, so swipes by
		// hand keep currentPage in step with auto-scroll and the arrows.
		pageIndicator.setViewPager(viewPager);
		
		//设置指示点
		pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				currentPage = position;
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		float density = getResources().getDisplayMetrics().density;
		// The radius is scaled by screen density, so at density 2.0 the dots are 8 px in radius.
		pageIndicator.setRadius(4 * density);
		pageIndicator.setPageColor(0xfff3ceb0);
		pageIndicator.setFillColor(0xffff7205);
		pageIndicator.setStrokeWidth(0);
		
		// Steps back one page and wraps to the last page: from page 0 with 4 pages, -1 becomes 3.
		// Touching an arrow cancels auto-scroll until another path schedules it again.
		pageUpImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(bizAdapter != null && bizAdapter.getCount() > 0) {
					int total = bizAdapter.getCount();
					currentPage--;
					if(currentPage < 0) {
						currentPage = total - 1;
					}
					pageIndicator.setCurrentItem(currentPage);
					
					uiHandler.removeMessages(MSG_AUTO_SCROLL);
				}
			}
		});
		
		pageDownImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(bizAdapter != null && bizAdapter.getCount() > 0) {
					int total = bizAdapter.getCount();
					currentPage++;
					if(currentPage >= total) {
						currentPage = 0;
					}
					pageIndicator.setCurrentItem(currentPage);
					
					uiHandler.removeMessages(MSG_AUTO_SCROLL);
				}
			}
		});
		
		//更新页面的样式显示
		if(WifiUtils.isWifiConnectedTo(wifiManager, connectivityManager, "CMCC")) {
			if(!cmccManager.getCmccState().isRoaming()) {
				displayMode = 1;
				showFreePhonePwdDialog();
				phoneNum = cmccManager.getMperferce().encrypted_phone_num_cmcc;
			}else {
				displayMode = 3;
				phoneNum = cmccManager.getMperferce().encrypted_phone_num_roam;
			}
		}else if(WifiUtils.isWifiConnectedTo(wifiManager, connectivityManager, "CMCC-EDU")) {
			phoneNum = cmccManager.getMperferce().encrypted_phone_num_cmccedu;
		}else if(WifiUtils.isWifiConnectedTo(wifiManager, connectivityManager, "CMCC-AUTO")) {
			
			refreshConnectState();
			
			showFreePhonePwdDialog();
			uiHandler.removeMessages(MSG_AUTO_SCROLL);
			uiHandler.sendEmptyMessageDelayed(MSG_AUTO_SCROLL, AUTO_SCROLL_TIME);
			
			// For an EAP CMCC-AUTO profile using PEAP, the stored identity, with its double quotes
			// removed, becomes phoneNum; otherwise phoneNum keeps its earlier value.
			WifiConfiguration config = WifiUtils.findConfigBySsidAndSecurity(wifiManager, "CMCC-AUTO", "EAP");
			if(config != null && "PEAP".equals(WifiUtils.getEapMethod(config))){
				String identity = WifiUtils.getValidIdentity(config);
				if(identity != null && identity.length() > 0){
					identity = identity.replace("\"", "");
					phoneNum = identity;
				}
			}
		}else if(!cmccManager.getCmccState().isRoaming() && !RoamingTools.isRoamingSsid(this, ssid)) {
			if(WifiUtils.isWifiConnectedTo(wifiManager, connectivityManager, "CMCC-WEB")) {
				if(!cmccManager.getCmccState().isRoaming()){
					displayMode = 1;
					showFreePhonePwdDialog();
					phoneNum = cmccManager.getMperferce().encrypted_phone_num_cmccweb;
				}else{
					displayMode = 3;
					phoneNum = cmccManager.getMperferce().encrypted_phone_num_roam;
				}
			}
		}else{
			displayMode = 3;
			phoneNum = cmccManager.getMperferce().encrypted_phone_num_roam;
		}

		// Drops an ACTION_DOWN that comes within 1000 ms of the previous touch event. Because
		// every event updates the time, a press 400 ms after releasing is consumed, and each
		// dropped press restarts the 1-second window.
		disconnectButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() ==MotionEvent.ACTION_DOWN && System.currentTimeMillis() - lastTouchTime < 1000) {
					lastTouchTime = System.currentTimeMillis();
					return true;
				}
				lastTouchTime = System.currentTimeMillis();
				return false;
			}
		});
		disconnectButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				HashMap<String, String> map = new HashMap<String, String>();
                // A roaming session on CMCC is reported under the name CMCC_HK; every other case
                // reports the real SSID.
                if(ssid.equals("CMCC") && cmccManager.getCmccState().isRoaming()) {
                	map.put("ssidName", "CMCC_HK");
                }else {
                	map.put("ssidName", ssid);
                }
		        cmccManager.mobclickAgentOnEvent(ConnectStatusActivity.this, "clickLogoutBtn", map);
		        MobileAgent.onEvent(ConnectStatusActivity.this, "clickLogoutBtn");
				
		        EventInfoModule eventInfoModule = new EventInfoModule();
		        eventInfoModule.setEventId("-1");
		        eventInfoModule.setInfId("clickLogoutBtn");
		        EventInfoModule.uploadEventInfo(ConnectStatusActivity.this, ssid, phoneNum, eventInfoModule);
		        
				disconnectWifi(false);

			}
		});
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Ignored while logging in or out. Otherwise it turns Wi-Fi on if needed, switches
				// the group to the access-point list, and tells the parent about the disconnect
				// only if the SSID is no longer connected.
				if(isLogouting || isLogining) return;
				WLANActivityGroup parent = (WLANActivityGroup) getParent();
				if(!wifiManager.isWifiEnabled()){
					parent.openWifi();
				}
				parent.switchPage("ap", false, null);

				if(!cmccManager.getCmccState().getmConnState().isConnected(ConnectStatusActivity.this, ssid)) {
					parent.onApDisconnected(ssid, loginType, security);
				}
			}
		});
		
		
		boolean isSupportedOrgPortal = cmccManager.getOrgSsidCache().containsKey(ssid);
		// The UI skips straight to the logged-in state (loginState 1, mode 2) only when all of
		// these hold: the previous login result is 0, the connection state does not report this
		// SSID as connected, the SSID is not CMCC-AUTO, and CmccWifiUtils says no login is needed.
		// The empty message 1 then re-saves and shows the current ads.
		if(cmccManager.getCmccState().getPerLoginResult() == 0 && !cmccManager.getCmccState().getmConnState().isConnected(ConnectStatusActivity.this, ssid) && !"CMCC-AUTO".equals(ssid) && !CmccWifiUtils.isLoginNeeded(this, cmccManager.getCmccState(), cmccManager.getMperferce(), ssid, isSupportedOrgPortal, (GovBusinessStatusModule) cmccManager.getOrgStateCache().get(ssid))) {
			loginState = 1;
			displayMode = 2;
			uiHandler.sendEmptyMessage(1);
			clearLoginUi();
		}
		
		// The pager is built with whatever mode the checks above left, and onDisconnected then
		// starts the worker that fills the app grid.
		bizAdapter.refreshPages(ConnectStatusActivity.this, bizInfoList, displayMode);
		this. onDisconnected();
		
		cmccReconnectIcon = (ImageView)findViewById(R.id.cmcc_reconnect_icon);
		
	}
	
	/**
	 * Disables the disconnect button and swaps the business panels for the progress panel. The
	 * title takes the logging-in text with the SSID put in, except that generic logins use a fixed
	 * title.
	 */
	@Override
	protected void beginLoginUi() {
		disconnectButton.setEnabled(false);
		disconnectButton.setTextColor(getResources().getColor(R.color.dis_do_not_click));
		titleText.setText(getString(R.string.logining2).replace("$ssid", ssid));
		loginingLayout.setVisibility(View.VISIBLE);
		connBusinessLayout.setVisibility(View.GONE);
		pageLayout.setVisibility(View.GONE);
		loadingText.setText(getString(R.string.logining));
		if(loginType == ConstantDefine.LOGIN_TYPE_GENERIC) {
			titleText.setText("正在登录");
		}
	}
	
	/**
	 * On success it hides the progress panel and restarts auto-scroll; when roaming it rebuilds
	 * the pager with no ads instead. On failure it shows the login-failed text in both the panel
	 * and the title and hides the disconnect button.
	 */
	@Override
	protected void setConnectedState(boolean isConnected) {
		if(isConnected) {
			findViewById(R.id.top_line).setVisibility(View.VISIBLE);
			disconnectButton.setVisibility(View.VISIBLE);
			disconnectButton.setEnabled(true);
			disconnectButton.setTextColor(getResources().getColor(R.color.white));
			
			refreshConnectState();
			
			if(cmccManager.getCmccState().isRoaming()) {//如果是漫游的话
				bizAdapter.refreshPages(ConnectStatusActivity.this, null, displayMode);
			}else {
				uiHandler.removeMessages(MSG_AUTO_SCROLL);
				uiHandler.sendEmptyMessageDelayed(MSG_AUTO_SCROLL, AUTO_SCROLL_TIME);
			}
		}else {
			loginingLayout.setVisibility(View.VISIBLE);
			connBusinessLayout.setVisibility(View.GONE);
			pageLayout.setVisibility(View.GONE);
			loadingText.setText(getString(R.string.error_login_failed));
			titleText.setText(getString(R.string.error_login_failed));
			disconnectButton.setVisibility(View.GONE);
			findViewById(R.id.top_line).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Runs only when the is_download_recommend_app preference is on, and adding a launcher app or
	 * tapping a recommended app turns that preference off. It starts downloadThread, which records
	 * an ad request and asks the push service for recommended-app ads.
	 */
	@Override
	protected void clearLoginUi() {
		
		if(cmccManager.getMperferce().is_download_recommend_app) {
			downloadThread = new Thread() {
				public void run() {
					List<ReqPushBizMsgModule> reqAppRecommendModuleList = new ArrayList<ReqPushBizMsgModule>();
					ReqPushBizMsgModule reqPushAppRecommendMsgModule = new ReqPushBizMsgModule();
					reqPushAppRecommendMsgModule.resourceCode = "CP0230000004";
					// The stored time of the last successful recommendation update goes with the
					// request, and a successful response replaces it with the server timestamp.
					reqPushAppRecommendMsgModule.lastTime = cmccManager.getMperferce().last_update_recommend_time_cmcc;
					reqAppRecommendModuleList.add(reqPushAppRecommendMsgModule);
					
					EventInfoModule eventInfoModule = new EventInfoModule();
					eventInfoModule.setEventId("-1");
					eventInfoModule.setInfId("adShowRequest");
					eventInfoModule.setEventMessage("CP0230000004");
					EventInfoModule.uploadEventInfo(ConnectStatusActivity.this, ssid, phoneNum, eventInfoModule);
												
					PushMarketingManager pushMarketingManager = new PushMarketingManager();
	    			pushMarketingManager.requestVideoAds(ConnectStatusActivity.this ,cmccManager.getCmccState() , cmccManager.getMperferce() , reqAppRecommendModuleList , new PushMarketingManager.PushBizCallback() {
	    				
	    				@Override
	    				public void onPushResult(ResponseHeader msgRtn,
	    						Map<String, List> pushResultMap) {
	    					if(msgRtn != null && msgRtn.getCode() == 0) {
            					if(pushResultMap != null) {
            						List appList = pushResultMap.get("CP0230000004");
            						if(appList != null && appList.size() > 0) {
            							CmccWifiUtils.logMessage(logTag + "    appList.size()=" + appList.size());
            							
            							//更新数据库
            							CMCCKeyValueList keyValueList = new CMCCKeyValueList();
            							CMCCEntity entity8 = new CMCCEntity();
            							entity8.setKey("last_update_recommend_time_cmcc");
            							entity8.setValue(msgRtn.getTimestamp());
            							keyValueList.getUpdateList().add(entity8);
            							
            							((CMCCApplication)getApplication()).updatePreferences(keyValueList);
            							
            							List<EventInfoModule> recommendEventInfoList = new ArrayList<EventInfoModule>();
		                				RecommendIconCache recommendIconCache = new RecommendIconCache(ConnectStatusActivity.this, ssid, false);
            							for(int i = 0; i < appList.size(); i++) {
            								
            								CmccWifiUtils.logMessage(logTag + "    i=" + i);
            								
            								// At most the first four recommended apps are
            								// refreshed and reported, matching the four
            								// recommended slots onDisconnected puts in the grid.
            								if(i >= 4) {
            									break;
            								}
            								
						                	RecommendAppInfoModule appInfoModule = (RecommendAppInfoModule)appList.get(i);
							                CmccWifiUtils.logMessage(logTag + "    i=" + i + "    " + appInfoModule.getAppName() + "    " +appInfoModule.getAppIconUrl());
						                	recommendIconCache.refreshRecommendIcon(appInfoModule);
						                	//统计信息推送成功事件
											EventInfoModule adSuccessEventInfo = new EventInfoModule();
											adSuccessEventInfo.setEventId("-1");
											adSuccessEventInfo.setInfId("adShowSuccess");
											adSuccessEventInfo.setEventMessage(appInfoModule.getResourceCode() + ";" + appInfoModule.getActivityCode() + ";" + appInfoModule.getResouceid() + ";");
											recommendEventInfoList.add(adSuccessEventInfo);
            							}
            							
            							//运营数据
            							EventInfoModule.uploadEventInfo(ConnectStatusActivity.this, ssid, phoneNum, recommendEventInfoList);
		    							
            							// Waits 3000 ms before calling onDisconnected, which reads
            							// the recommended apps back from the provider and rebuilds
            							// the grid. An interrupt ends the wait early without
            							// failing.
            							int delaySec = 3000;
				                		try {
				                			Thread.sleep(delaySec);
				                		} catch (InterruptedException e) {
				                		}
				                		
				                		onDisconnected();
            						}
            					}
            					
	    					}else {//推送失败
	    						// When no response header came back, the failure event carries
	    						// code -1 and an empty message.
	    						int code2 = -1;
	    						String msg = null;
	    						if(msgRtn != null && msgRtn.getCode() != 0) {
	    							code2 = msgRtn.getCode();
	    							msg = msgRtn.getErrorMessage();
	    						}
	    						//统计信息推送失败事件
	    						EventInfoModule adFailEventInfo = new EventInfoModule();
	    						adFailEventInfo.setEventId("-1");
	    						adFailEventInfo.setInfId("adShowFail");
	    						adFailEventInfo.setEventMessage("CP0230000004;" + code2 + ";" + (msg == null ? "" : msg));
	    						EventInfoModule.uploadEventInfo(ConnectStatusActivity.this, ssid, phoneNum, adFailEventInfo, PortalAuthenticator.getAcName(), PortalAuthenticator.getAcIp(), PortalAuthenticator.getUserIp());
	    					}
	    					
	    				}
	    				
	    			} , ssid , false , "");
				};
			};
			downloadThread.start();
		}
	
	}
	
	/**
	 * Builds a new grid list on a worker thread, then hands it to the adapter on the UI thread.
	 */
	protected void onDisconnected() {
		// The local list shadows the field with the same name. Only the worker thread adds to it,
		// and it becomes the field only in the runnable posted below, so the grid never sees a
		// half-built list.
		final List<LauncherAndRecommendAppModule> launcherAppList = new ArrayList<LauncherAndRecommendAppModule>();
		
		recommendThread = new Thread(new Runnable() {
			@Override
			public void run() {
				//查询应用的数据，然后添加到最后
				//查询推送的应用
		        List<RecommendAppInfoModule> recomendAppList = CMCCProviderHelper.queryRecommendAppInfo(contentResolver, ConnectStatusActivity.this, ssid, false);
		        
		        	// This block and the launcher-app part below run on the worker thread.
		        	if(recomendAppList != null && recomendAppList.size() > 0) {
		        		// Takes stored recommended apps until four are kept. An expired entry is
		        		// deleted from the provider and removed from the list, and i-- makes the
		        		// loop look at the index again. For example, if entry 1 of [A,B,C]
		        		// expires, the list becomes [A,C] and i returns to 1, which is C.
		        		for(int i = 0; i < recomendAppList.size() && launcherAppList.size() < 4; i++) {
		        			RecommendAppInfoModule recommendAppInfoModule = recomendAppList.get(i);
		        			LogUtil2.logError(logTag, recommendAppInfoModule.getPackageName() + "      " + recommendAppInfoModule.getLocalIconUrl());
			                //判断是否过期
			                if(CmccWifiUtils.isOutsideTimeRange(recommendAppInfoModule.getStartTime(), recommendAppInfoModule.getEndTime(), "yyyy-MM-dd HH:mm:ss")) {
    	                	CmccWifiUtils.logMessage(logTag+"    资源已过期     " + recommendAppInfoModule.getAppName() + "    " +recommendAppInfoModule.getAppIconUrl());
			                	//删除该条资源
    	                	CMCCProviderHelper.deleteRecommendAppInfo(contentResolver, ssid, recommendAppInfoModule.getPackageName(), false);
    	                	recomendAppList.remove(recommendAppInfoModule);
    	                	i--;
			                }else {
			                	//添加到推送应用列表
			                	LauncherAndRecommendAppModule launcherAppModule = new LauncherAndRecommendAppModule();
			                	launcherAppModule.setResourceCode(recommendAppInfoModule.getResourceCode());
			                	launcherAppModule.setResouceid(recommendAppInfoModule.getResouceid());
			                	launcherAppModule.setActivityCode(recommendAppInfoModule.getActivityCode());
			                	launcherAppModule.setAppName(recommendAppInfoModule.getAppName());
			                	launcherAppModule.setPackageName(recommendAppInfoModule.getPackageName());
			                	launcherAppModule.setApkInstalled(recommendAppInfoModule.isApkInstalled());
			                	launcherAppModule.setAppSummary(recommendAppInfoModule.getAppSummary());
			                	launcherAppModule.setAppIconUrl(recommendAppInfoModule.getAppIconUrl());
			                	launcherAppModule.setAppDownloadUrl(recommendAppInfoModule.getAppDownloadUrl());
			                	launcherAppModule.setLocalIconUrl(recommendAppInfoModule.getLocalIconUrl());
			                	launcherAppModule.setType("app_recommend");
			                	launcherAppList.add(launcherAppModule);
		    	                CmccWifiUtils.logMessage(logTag + "    需要显示的推荐应用     " + launcherAppList.size() + "    " + recommendAppInfoModule.getAppName() + "    " +recommendAppInfoModule.getAppIconUrl());
			                }
		        		}
		        	}
		        	
		        	//查询启动器的应用
		        	boolean isNeedRefreshPackage = false;
		        	// The pinned launcher apps are stored as one semicolon-separated package
		        	// string. Each package that still has a launcher activity becomes an
		        	// app_launcher entry after the recommended ones.
		        	String pref_app_launcher_package = cmccManager.getMperferce().pref_app_launcher_package;
		        	if(pref_app_launcher_package != null && pref_app_launcher_package.length() > 0) {
		        		String[] packages = pref_app_launcher_package.split(";");
		        		for(String p : packages) {
		        			if(CmccWifiUtils.hasLauncherActivity(packageManager, p)) {
		        				LauncherAndRecommendAppModule a1 = new LauncherAndRecommendAppModule();
		        				a1.setPackageName(p);
		                        CmccWifiUtils.fillAppInfo(packageManager , a1);
		        				a1.setType("app_launcher");
		        				launcherAppList.add(a1);
		        			}else {
		        				isNeedRefreshPackage = true;
		        			}
		        		}
		        		// If any stored package is no longer launchable, the string is saved again
		        		// from the entries actually built, which drops the missing packages.
		        		if(isNeedRefreshPackage) {
		        			//刷新已经卸载了的应用包名
		                	saveLauncherApps(launcherAppList);
		        		}
		        	}
		        	
		        	// The add-button entry always goes last; getView recognises it by the app name
		        	// "add".
		        	LauncherAndRecommendAppModule a2 = new LauncherAndRecommendAppModule();
		        	a2.setAppName("add");
		        	launcherAppList.add(a2);
					
		        	// Both the post and the message go to the same handler with no delay, so the
		        	// field is replaced before MSG_LOAD_DATA hands launcherAppList to the adapter.
		        	uiHandler.post(new Runnable() {
		        		public void run() {
		        			ConnectStatusActivity.this.launcherAppList = launcherAppList;
		        		}
		        	});
		        	uiHandler.sendEmptyMessage(MSG_LOAD_DATA);
				    // A second invalidate two seconds later redraws the grid with whatever icons
				    // have arrived in the meantime.
				    uiHandler.postDelayed(new Runnable() {
					public void run() {
						if(gridAdapter!= null){
		        			gridAdapter.notifyDataSetInvalidated();
		        		}
					}
					}, 2000);
		
			}
		});
		recommendThread.start();
	}
	
	/**
	 * Removes one recommended app from the provider for this SSID. An entry with no package name
	 * is skipped.
	 */
	private void deleteRecommendApp(LauncherAndRecommendAppModule recommendApp){
		if(recommendApp != null && recommendApp.getPackageName() != null) {
			CMCCProviderHelper.deleteRecommendAppInfo(contentResolver, ssid, recommendApp.getPackageName(), false);
		}
	}
	
	/**
	 * Rebuilds the pref_app_launcher_package string from the app_launcher entries. The
	 * package-name check comes first, so the add entry, which has no package or type, is never
	 * asked for its type. For [A, B, add] the result is "A;B;": the trailing separator appears
	 * because B is not the last list element, and String.split drops the trailing empty piece when
	 * the string is read back.
	 */
	private void saveLauncherApps(List<LauncherAndRecommendAppModule> packageInfoList){
		StringBuilder packages = new StringBuilder();
    	for(int i = 0; i < packageInfoList.size(); i++) {
    		if(packageInfoList.get(i).getPackageName() != null && packageInfoList.get(i).getPackageName().length() > 0 && packageInfoList.get(i).getType().equals("app_launcher")) {
    			//添加到启动器应用列表
    			packages.append(packageInfoList.get(i).getPackageName());
    			if(i < packageInfoList.size() - 1) {
    				packages.append(";");
    			}
    		}
    	}
    	//添加应用到数据表中
    	CMCCKeyValueList keyValueList = new CMCCKeyValueList();
        CMCCEntity entity = new CMCCEntity();
        entity.setKey("pref_app_launcher_package");
        entity.setValue(packages.toString());
        keyValueList.getUpdateList().add(entity);
        ((CMCCApplication)getApplication()).updatePreferences(keyValueList);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 2 && resultCode == -1) {
			String packageName = data.getExtras().getString("packageName");
			if(packageName != null && packageName.length() > 0) {
				addLauncherApp(packageName);
			}
		}
	}
	
	/**
	 * A package already pinned as a launcher app only triggers a toast. Otherwise the last entry,
	 * which is expected to be the add button, is removed, the new app is appended and saved, the
	 * add button is appended again and the grid reloads. This order keeps the add entry last and
	 * out of the saved string.
	 */
	private void addLauncherApp(String packageName) {
		boolean isAdded = false;
		for(int i = 0; i < launcherAppList.size(); i++) {
			LauncherAndRecommendAppModule app = launcherAppList.get(i);
			if(app.getPackageName() != null && app.getPackageName().length() > 0 && app.getPackageName().equals(packageName) && app.getType() == "app_launcher") {
				isAdded = true;
				break;
			}
		}
		if(!isAdded) {
			//移除最后的添加按钮
			launcherAppList.remove(launcherAppList.size() - 1);
			LauncherAndRecommendAppModule launcherApp = new LauncherAndRecommendAppModule();
			launcherApp.setPackageName(packageName);
			CmccWifiUtils.fillAppInfo(packageManager, launcherApp);
			launcherApp.setType("app_launcher");
			launcherAppList.add(launcherApp);
			saveLauncherApps(launcherAppList);
			
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("appName", launcherApp.getAppName());
			cmccManager.mobclickAgentOnEvent(this, "addQuickApp", map);
			EventInfoModule eventInfoModule = new EventInfoModule();
			eventInfoModule.setEventId("-1");
			eventInfoModule.setInfId("addApp");
			eventInfoModule.setEventMessage(launcherApp.getAppName() + ";" + launcherApp.getPackageName() + ";" + launcherAppList.size());
			EventInfoModule.uploadEventInfo(this, ssid, phoneNum, eventInfoModule);
			
			LauncherAndRecommendAppModule addButton = new LauncherAndRecommendAppModule();
			addButton.setAppName("add");
			launcherAppList.add(addButton);
			uiHandler.sendEmptyMessage(MSG_LOAD_DATA);
			
			CMCCKeyValueList keyValueList = new CMCCKeyValueList();
			CMCCEntity entity = new CMCCEntity();
			entity.setKey("is_download_recommend_app");
			// Adding an app also switches off future recommended-app downloads in clearLoginUi.
			entity.setValue(false);
			keyValueList.getUpdateList().add(entity);
			((CMCCApplication)getApplication()).updatePreferences(keyValueList);
		}else {
			ToastUtil.showLongTip(this, getString(R.string.have_added));
		}
	}
	
	/**
	 * Asks the given host for the current business ads. On success it builds BizInfoModule entries
	 * and sends them to uiHandler as message 1; on failure it logs events, records the failure and
	 * may retry once on the backup host.
	 */
	@Override
	protected void requestBizInfo(final String host) {
		PushBizRequester bizRequester = new PushBizRequester(host);
		bizRequester.setListener(new MarketingListener() {
			@Override
			public void onResult(ResponseHeader msgRtn, List<PushMarketingBizInfo> pushBizInfos) {
				String errorMessage = null;
				try {
					if(msgRtn != null && msgRtn.getCode() == 0) {
						List<BizInfoModule> newBizInfoList = new ArrayList<BizInfoModule>();
						for(int i = 0; pushBizInfos != null && i < pushBizInfos.size(); i++) {
							// Only entries with the ad resource code whose start and end times
							// include the present moment, with both bounds counted, are kept. A
							// date that does not parse throws, and the outer catch then drops the
							// whole response without sending a message.
							PushMarketingBizInfo pushBizInfo = pushBizInfos.get(i);
							//只保留有效期内的业务推送
							if(System.currentTimeMillis() >= dateFormat.parse(pushBizInfo.getStartTime()).getTime()
									&& System.currentTimeMillis() <= dateFormat.parse(pushBizInfo.getEndTime()).getTime()
									&& "CP0230000003".equals(pushBizInfo.getResourceCode())) {
								BizInfoModule bizInfoModule = new BizInfoModule();
								List<AdAttributeModule> adAttributeList = pushBizInfo.getAdAttributeList();
								// Each attribute code fills one field. Four codes carry image
								// URLs, and only the one matching this device's densityType sets
								// imgURL, so a device with another density keeps imgURL unset.
								for(int j = 0; j < adAttributeList.size(); j++) {
									AdAttributeModule attribute = adAttributeList.get(j);
									if("CPC0002".equals(attribute.getAttributeCode())) {
										bizInfoModule.setTitle(attribute.getValue());
									}else if("CPC0003".equals(attribute.getAttributeCode())) {
										bizInfoModule.setMark(attribute.getValue());
									}else if("CPC0012".equals(attribute.getAttributeCode())) {
										bizInfoModule.setHref_url(attribute.getValue());
									}else if("CPC0004".equals(attribute.getAttributeCode())) {
										bizInfoModule.setDetail(attribute.getValue());
									}else if("CPC0013".equals(attribute.getAttributeCode())) {
										bizInfoModule.setHref_detail(attribute.getValue());
									}else if("CPC0035".equals(attribute.getAttributeCode())) {
										bizInfoModule.setImgTitle(attribute.getValue());
									}else if("CPC0036".equals(attribute.getAttributeCode())) {
										bizInfoModule.setImgMark(attribute.getValue());
									}else if("CPC0037".equals(attribute.getAttributeCode())) {
										bizInfoModule.setImgDetail(attribute.getValue());
									}else if("CPC0045".equals(attribute.getAttributeCode()) && "ldpi".equals(densityType)) {
										bizInfoModule.setImgURL(attribute.getValue());
									}else if("CPC0046".equals(attribute.getAttributeCode()) && "mdpi".equals(densityType)) {
										bizInfoModule.setImgURL(attribute.getValue());
									}else if("CPC0047".equals(attribute.getAttributeCode()) && "hdpi".equals(densityType)) {
										bizInfoModule.setImgURL(attribute.getValue());
									}else if("CPC0048".equals(attribute.getAttributeCode()) && "xhdpi".equals(densityType)) {
										bizInfoModule.setImgURL(attribute.getValue());
									}else if("CPC0049".equals(attribute.getAttributeCode())) {
										bizInfoModule.setImgAndroid(attribute.getValue());
									}else if("CPC0001".equals(attribute.getAttributeCode())) {
										bizInfoModule.setAdType(attribute.getValue());
									}
								}
								bizInfoModule.setStartTime(pushBizInfo.getStartTime());
								bizInfoModule.setEndTime(pushBizInfo.getEndTime());
								bizInfoModule.setResouceid(pushBizInfo.getResouceid());
								bizInfoModule.setResourceCode(pushBizInfo.getResourceCode());
								bizInfoModule.setActivityCode(pushBizInfo.getActivityCode());
								bizInfoModule.setPopUpShow(false);
								newBizInfoList.add(bizInfoModule);
							}
						}
						// If nothing was valid the message carries null, so the handler keeps the
						// old ads and just saves them again, instead of showing an empty pager.
						if(cmccManager != null) {
							LogUtil2.logInfo(logTag, "更新推送消息 " + newBizInfoList.size());
							Message message = new Message();
							message.what = 1;
							if(newBizInfoList.size() > 0) {
								message.obj = newBizInfoList;
							}else {
								message.obj = null;
							}
							uiHandler.sendMessage(message);
							//统计信息推送成功事件
							List<EventInfoModule> adEventInfoList = new ArrayList<EventInfoModule>();
							for(BizInfoModule bizInfoModule : newBizInfoList) {
								EventInfoModule adSuccessEventInfo = new EventInfoModule();
								adSuccessEventInfo.setEventId("-1");
								adSuccessEventInfo.setInfId("adShowSuccess");
								adSuccessEventInfo.setEventMessage(bizInfoModule.getResourceCode() + ";" + bizInfoModule.getActivityCode() + ";" + bizInfoModule.getResouceid() + ";" + bizInfoModule.getAdType());
								adEventInfoList.add(adSuccessEventInfo);
							}
							EventInfoModule.uploadEventInfo(ConnectStatusActivity.this, ssid, phoneNum, adEventInfoList);
						}
					}else {//推送失败
						int code = -1;
						if(msgRtn != null && msgRtn.getCode() != 0) {
							code = msgRtn.getCode();
							errorMessage = msgRtn.getErrorMessage();
						}
						//统计信息推送失败事件
						EventInfoModule adFailEventInfo = new EventInfoModule();
						adFailEventInfo.setEventId("-1");
						adFailEventInfo.setInfId("adShowFail");
						adFailEventInfo.setEventMessage("CP0230000003;" + code + ";" + (errorMessage == null ? "" : errorMessage));
						EventInfoModule.uploadEventInfo(ConnectStatusActivity.this, ssid, phoneNum, adFailEventInfo, PortalAuthenticator.getAcName(), PortalAuthenticator.getAcIp(), PortalAuthenticator.getUserIp());
						CmccWifiUtils.recordRequestFailure(ConnectStatusActivity.this, host, "pushMarketingBizInfo.service");
						//主地址失败后使用备用地址
						if("bizinfo.example".equals(host)) {
							requestBizInfo("bizinfo-alt.example");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		try {
			List<ReqPushBizMsgModule> reqBizMsgModuleList = new ArrayList<ReqPushBizMsgModule>();
			ReqPushBizMsgModule reqPushBizMsgModule = new ReqPushBizMsgModule();
			reqPushBizMsgModule.resourceCode = "CP0230000003";
			reqPushBizMsgModule.lastTime = "";
			reqBizMsgModuleList.add(reqPushBizMsgModule);
			
			EventInfoModule eventInfoModule = new EventInfoModule();
			eventInfoModule.setEventId("-1");
			eventInfoModule.setInfId("adShowRequest");
			eventInfoModule.setEventMessage("CP0230000003");
			EventInfoModule.uploadEventInfo(this, ssid, phoneNum, eventInfoModule);
			
			// When the org-state cache has an entry for this SSID, the request is marked as an
			// org-portal request and carries that entry's phone number; otherwise the phone number
			// is empty.
			GovBusinessStatusModule orgState = (GovBusinessStatusModule) cmccManager.getOrgStateCache().get(ssid);
			String phone_num;
			boolean isOrgPortal;
			if(orgState != null) {
				phone_num = orgState.getPhone_num();
				isOrgPortal = true;
			}else {
				phone_num = "";
				isOrgPortal = false;
			}
			bizRequester.request(getApplicationContext(), "0", reqBizMsgModuleList, cmccManager.getCmccState(), cmccManager.getMperferce(), ssid, isOrgPortal, phone_num);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the ads saved by uiHandler for this SSID type, drops expired entries and shows the
	 * rest. It returns early when nothing is saved or nothing is still valid, which leaves the
	 * current list and pager untouched.
	 */
	private void showFreePhonePwdDialog() {
		String last_bizinfo = cmccManager.getMperferce().last_bizinfo;
		if(Constant.FREE_SSID.equals(ssid)) {
			last_bizinfo = cmccManager.getMperferce().last_bizinfo_free;
		}
		if(last_bizinfo != null && last_bizinfo.length() > 0) {

			List<BizInfoModule> tempBizInfoList = JsonUtil.jsonStrToBizInfoList(last_bizinfo);
			
            //去除所有非有效期内的
            if(bizInfoList != null && tempBizInfoList != null && tempBizInfoList.size() > 0 ) {
            	
                LogUtil2.logInfo(logTag, "去掉非有效期内");
                List<BizInfoModule> needRemoveList = new ArrayList<BizInfoModule>();
                for(int i = 0;i < tempBizInfoList.size(); i++) {
                    BizInfoModule PushMarketingBizInfo = tempBizInfoList.get(i);
                    
                    //判断是否过期
                    if(CmccWifiUtils.isOutsideTimeRange(PushMarketingBizInfo.getStartTime(), PushMarketingBizInfo.getEndTime(), "yyyy-MM-dd HH:mm:ss")) {
                        needRemoveList.add(PushMarketingBizInfo);
                    }
                }
                
                //移除
                for(int i = 0; i < needRemoveList.size(); i++) {
                    // Expired entries are collected first and removed afterwards, so the scan over
                    // tempBizInfoList never changes the list it is iterating.
                    tempBizInfoList.remove(needRemoveList.get(i));
                }
                
                if(tempBizInfoList.size() == 0) {
                	return;
                }
                
            	bizInfoList.clear();
            	bizInfoList.addAll(tempBizInfoList);
                
            	//界面上的业务立即消失
                if(needRemoveList.size() > 0) {
                	// When something expired, message 1 with no payload saves the trimmed list, so
                	// expired ads do not come back from storage next time.
                	uiHandler.sendEmptyMessage(1);
                }
                
                //更新界面
                bizAdapter.refreshPages(ConnectStatusActivity.this, bizInfoList, displayMode);
                uiHandler.removeMessages(MSG_AUTO_SCROLL);
                // The first auto-scroll step here comes after 9000 ms, one second later than the
                // 8000 ms used elsewhere.
                uiHandler.sendEmptyMessageDelayed(MSG_AUTO_SCROLL, 9000);
            }

		}
	}

	/**
	 * Hides the business panels and the page strip, starts the logo animation and shows the
	 * progress panel.
	 */
	@Override
	protected void lockLoginUi() {
		connBusinessLayout.setVisibility(View.GONE);
		pageLayout.setVisibility(View.GONE);
		
		if(loadingAnimation != null) {
			loadingAnimation.start();
		}
		
		loginingLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void dismissLoading() {
		if(loadingAnimation != null) {
			loadingAnimation.stop();
			loadingAnimation.selectDrawable(0);
		}
	}

	/**
	 * Leaves the page strip as it is. Only the progress panel is swapped for the business panel.
	 */
	protected void refreshConnectState() {
		loginingLayout.setVisibility(View.GONE);
		
		if(loadingAnimation != null) {
			loadingAnimation.stop();
		}
		
		connBusinessLayout.setVisibility(View.VISIBLE);
	}
	
	protected void fetchLoginTimeout() {
		connBusinessLayout.setVisibility(View.GONE);
		pageLayout.setVisibility(View.GONE);
		if(loadingAnimation != null) {
			loadingAnimation.start();
		}
		loginingLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the ad strip again only when not roaming and at least one ad is loaded.
	 */
	protected void logout() {
		loginingLayout.setVisibility(View.GONE);
		if(loadingAnimation != null) {
			loadingAnimation.stop();
		}
		connBusinessLayout.setVisibility(View.VISIBLE);
		if(!cmccManager.getCmccState().isRoaming() && bizInfoList != null && bizInfoList.size() > 0) {
			pageLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void prepareLogout() {
		disconnectButton.setEnabled(false);
		disconnectButton.setTextColor(getResources().getColor(R.color.dis_do_not_click));
		loginingLayout.setVisibility(View.VISIBLE);
		connBusinessLayout.setVisibility(View.GONE);
		pageLayout.setVisibility(View.GONE);
		loadingText.setText(getString(R.string.logouting));
		titleText.setText(getString(R.string.logouting2).replace("$ssid", ssid));
		fetchLoginTimeout();
	}

	@Override
	protected void updateTimeDisplay(String time, boolean isRoaming,boolean fromKeppLogin) {
		// The three text views exist only after refreshPages has built a mode 1 or mode 3 first
		// page, so the call returns until then.
		if(timingText == null || trafficShowText == null || trafficUnitText == null) return;
		timingText.setText(time);
		if(netMeter != null && !isRoaming) {
			String f = NetMeterModule.formatSize(netMeter.end());
			// formatSize is expected to give a number and a unit separated by a space; split puts
			// the number in fs[0] and the unit in fs[1].
			String[] fs = f.split(" ");
			trafficShowText.setText(fs[0]);
			trafficUnitText.setText(fs[1]);
		}else {
			if(netMeter != null) {
				// When roaming, the meter is updated first unless the call comes from the
				// keep-login path. The total delta is shown rather than the value of end().
				if(!fromKeppLogin) netMeter.update();
				String sizeStr = NetMeterModule.formatSize(netMeter.getDeltaTotal());
				String[] sizeParts = sizeStr.split(" ");
				trafficShowText.setText(sizeParts[0]);
				trafficUnitText.setText(sizeParts[1]);
			}
		}
	}
	

	@Override
	public void refreshLoginStatus() {
		loginingLayout.setVisibility(View.GONE);
		// loginState 0 means the login failed, 1 means it succeeded, and any other value means an
		// existing session that may already be gone.
		if(loginState == 0) { //失败
			loginingLayout.setVisibility(View.VISIBLE);
			connBusinessLayout.setVisibility(View.GONE);
			pageLayout.setVisibility(View.GONE);
			loadingText.setText(getString(R.string.error_login_failed));
			titleText.setText(getString(R.string.error_login_failed));
			disconnectButton.setVisibility(View.GONE);
			findViewById(R.id.top_line).setVisibility(View.GONE);
		}else if(loginState == 1) { //成功
			// On success the disconnect button and top line stay hidden. The button is still
			// enabled, so a later setConnectedState(true) only has to show it.
			loadingText.setVisibility(View.GONE);
			connBusinessLayout.setVisibility(View.VISIBLE);
			disconnectButton.setVisibility(View.GONE);
			findViewById(R.id.top_line).setVisibility(View.GONE);
			disconnectButton.setEnabled(true);
			disconnectButton.setTextColor(getResources().getColor(R.color.white));
			//更新viewpage页面
			if(bizInfoList != null && bizInfoList.size() > 0) {
				bizAdapter.refreshPages(ConnectStatusActivity.this, bizInfoList, displayMode);
			}
			titleText.setText(getString(R.string.cmcc_conn).replace("$ssid", ssid)); //刷新标题的提示语句
			//启动自动定时器
			uiHandler.removeMessages(MSG_AUTO_SCROLL);
			uiHandler.sendEmptyMessageDelayed(MSG_AUTO_SCROLL, AUTO_SCROLL_TIME);
		}else { //已经有登录了的状态，比如原生已经连接上
			// For an existing session, a live connection gets the connected title and controls.
			// Otherwise the screen switches to disconnected, stops the worker threads and, while
			// exiting, asks MainActivity to quit with the close-WLAN preference.
			if(cmccManager.getCmccState().getmConnState().isConnected(this, ssid)) {
				titleText.setText(getString(R.string.cmcc_conn).replace("$ssid", ssid));
				disconnectButton.setVisibility(View.VISIBLE);
				findViewById(R.id.top_line).setVisibility(View.VISIBLE);
				disconnectButton.setEnabled(true);
				disconnectButton.setTextColor(getResources().getColor(R.color.white));
				connBusinessLayout.setVisibility(View.VISIBLE);
				if(!cmccManager.getCmccState().isRoaming() && bizInfoList != null && bizInfoList.size() > 0) {
					pageLayout.setVisibility(View.VISIBLE);
				}
			}else { //已经断开了
				titleText.setText(getString(R.string.cmcc_disconnect).replace("$ssid", ssid));
				connectedView.setVisibility(View.GONE);
				disconnectButton.setVisibility(View.GONE);
				findViewById(R.id.top_line).setVisibility(View.GONE);
				logout();
				//停止加载线程
				syncSsidFileInfo();
				
				//如果需要关闭WLAN..
				if(isExiting){
					((MainActivity)getParent().getParent()).exitApp(cmccManager.getMperferce().pref_exit_close_wlan);
				}
			}
		}
	}

	@Override
	protected void refreshSecurity(String security) {
		// The toast sums up the session from the logged-in time and the meter's total delta, with
		// the space removed from the size, or "0" when there is no meter.
		ToastUtil.showLongTip(this, "您在" + CmccWifiUtils.formatDuration(cmccManager.getCmccState().getLoginedTime()) + "内共使用了" + (netMeter != null ? NetMeterModule.formatSize(netMeter.getDeltaTotal()).replace(" ", "") : "0"));
		syncSsidFileInfo();
		WLANActivityGroup parent = (WLANActivityGroup) getParent();
		parent.switchPage("ap", false, null);
		// The new security type is passed on so the access-point page can handle the network
		// again.
		parent.onApDisconnected(ssid ,loginType, security);
	}

	/**
	 * Records one adDisplay event for each stored recommended app and each loaded business ad, and
	 * sends them together in one upload, or not at all when both lists are empty.
	 */
	@Override
	protected void afterLoginSuccess() {
		//读取已读的广告数据
		List<RecommendAppInfoModule> recomendAppList = CMCCProviderHelper.queryRecommendAppInfo(contentResolver, ConnectStatusActivity.this, ssid, false);
		List<EventInfoModule> recommendEventInfoList = new ArrayList<EventInfoModule>();
		//可以看到应用推送的广告
		if(recomendAppList != null && recomendAppList.size() > 0) {
			for(int i = 0; i < recomendAppList.size(); i++) {
				RecommendAppInfoModule recommendAppInfoModule = recomendAppList.get(i);
				//完成广告显示
				EventInfoModule adDisplayEventInfo = new EventInfoModule();
				adDisplayEventInfo.setEventId("-1");
				adDisplayEventInfo.setInfId("adDisplay");
				adDisplayEventInfo.setEventMessage(recommendAppInfoModule.getResourceCode() + ";" + recommendAppInfoModule.getActivityCode() + ";" + recommendAppInfoModule.getResouceid() + ";");
				recommendEventInfoList.add(adDisplayEventInfo);
			}
		}
		//广告信息推送
		if(bizInfoList != null && bizInfoList.size() > 0) {
			for(BizInfoModule bizInfoModule : bizInfoList) {
				//完成广告显示
				EventInfoModule adDisplayEventInfo = new EventInfoModule();
				adDisplayEventInfo.setEventId("-1");
				adDisplayEventInfo.setInfId("adDisplay");
				adDisplayEventInfo.setEventMessage(bizInfoModule.getResourceCode() + ";" + bizInfoModule.getActivityCode() + ";" + bizInfoModule.getResouceid() + ";" + bizInfoModule.getAdType());
				recommendEventInfoList.add(adDisplayEventInfo);
			}
		}
		
		//运营数据
		if(recommendEventInfoList.size() > 0) {
			EventInfoModule.uploadEventInfo(ConnectStatusActivity.this, ssid, phoneNum, recommendEventInfoList);
		}
	}
	
	@Override
	protected void initData() {
	}
	
	/**
	 * The biz-update message uses the literal 1, so these values must stay distinct from 1 and
	 * from each other.
	 */
	private static final int MSG_AUTO_SCROLL = 2;
	private static final int MSG_LOAD_DATA = 3;
	private static final int MSG_OPEN_APP = 4;
	private static final int AUTO_SCROLL_TIME = 8000;
	
	/**
	 * Draws the app grid. Each item is a launcher app, a recommended app, the add button (app name
	 * "add") or a blank "placeholder". deleteMode shows delete badges on app items and turns taps
	 * on apps into no-ops.
	 */
	class GridViewAdapter extends BaseAdapter {

		List<LauncherAndRecommendAppModule> items = new ArrayList<LauncherAndRecommendAppModule>();
		private Context context;
	    public boolean deleteMode = false;
	    
	    public GridViewAdapter(Context context) {
	        this.context = context;
	    }
	    
	    /**
	     * Keeps the given list itself rather than a copy, so removing an item here also removes it
	     * from the activity's launcherAppList once MSG_LOAD_DATA has passed that list in.
	     */
	    public void setItems(List<LauncherAndRecommendAppModule> items){
	        this.items = items;
	        CmccWifiUtils.logMessage(logTag + "    GridViewAdapter  setListitem   packageInfoList  "+items.size());
	    	notifyDataSetChanged();
	    }

	    public boolean isDeleteMode() {
	            return deleteMode;
	    }
	    
	    public void setDeleteMode(boolean deleteMode) {
	        this.deleteMode = deleteMode;
	        notifyDataSetChanged();
	    }

	    @Override
	    public int getCount() {
	        return items.size();
	    }

	    @Override
	    public Object getItem(int position) {
	        return items.get(position);
	    }

	    @Override
	    public long getItemId(int position) {
	        return position;
	    }

	    /**
	     * Rebinds a recycled or new cell in full: icon, click and long-click listeners, and delete
	     * badge. Icons for recommended apps come from the local file, then from bitmapCache, and
	     * otherwise from a background download.
	     */
	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
	    	
	    	final LauncherAndRecommendAppModule launcherApp = items.get(position);
	    	if(convertView == null) {
	    		convertView = LayoutInflater.from(context).inflate(R.layout.app_gridview_item, null);
	    	}
	    	
	        final ImageView btnDelete = (ImageView) convertView.findViewById(R.id.btn_delete);
	        final ImageView appIcon = (ImageView) convertView.findViewById(R.id.app_icon);
	        TextView appName = (TextView) convertView.findViewById(R.id.app_name);
	        appIcon.setVisibility(View.VISIBLE);

	        DisplayMetrics metric = new DisplayMetrics();
	        ConnectStatusActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metric);
	        // The icon is sized to 2/11 of the width left after 40 dp of margins, using integer
	        // division before the multiply. For example, 1080 px wide with 40 dp = 120 px gives
	        // 960 / 11 = 87, times 2 = 174 px square.
	        int width = (metric.widthPixels - CmccWifiUtils.dpToPx(context, 40)) / 11 * 2; 
	        appIcon.setLayoutParams(new LinearLayout.LayoutParams(width, width));

	        appIcon.setImageResource(R.drawable.empty);
	        String packageName = null;
	        // The label is the app name when present, else the package name, and it is also how
	        // the add and placeholder entries are recognised.
	        if(launcherApp.getAppName() != null) {
	        	packageName = launcherApp.getAppName();
	        }else {
	        	packageName = launcherApp.getPackageName();
	        }
			if(!packageName.equals("add") && !packageName.equals("placeholder")) {
				//装载图标
		        if("app_launcher".equals(launcherApp.getType())) {
		        	Drawable icon = launcherApp.getIcon();
		        	if(icon != null) {
		                appIcon.setImageDrawable(icon);
		        	}else {
		        		appIcon.setImageResource(R.drawable.empty);
		        	}
		        }else{
		        	if(CmccWifiUtils.isFileExists(launcherApp.getLocalIconUrl())) {
		        		appIcon.setImageURI(Uri.parse(launcherApp.getLocalIconUrl()));
		        	}else {
				        appIcon.setImageResource(R.drawable.app_empty);
				        
				        final String iconUrl = launcherApp.getAppIconUrl();
				        if(iconUrl != null && iconUrl.length() > 0){
				        	
				        	// A cached bitmap is used at once; otherwise a thread downloads the
				        	// icon, caches it and posts setImageBitmap to the UI thread for the
				        	// ImageView captured here.
				        	if(bitmapCache.get(iconUrl) != null){
				        		appIcon.setImageBitmap(bitmapCache.get(iconUrl));
				        	}else{
				        		
				        		Thread downLoadImgThread = new Thread(new ImageDownloadTask(iconUrl, new ImageDownloadTask.ImageDownloadCallback() {
									@Override
									public void onLoadSuccess(String url, final Bitmap bitmap) {
										bitmapCache.put(iconUrl, bitmap);
										uiHandler.post(new Runnable() {
											public void run() {
												appIcon.setImageBitmap(bitmap);
											}
										});
									}
									@Override
									public void onLoadFailed(String url) {
										
									}
								}));
				        		downLoadImgThread.start();
				        		// Tracking the thread lets syncSsidFileInfo interrupt it when the
				        		// screen goes away or the connection ends.
				        		loadThreads.add(downLoadImgThread);
				        	}
				        	
				        }else{
				        	appIcon.setImageResource(R.drawable.empty);
				        }
		        	}
		        }
		        
		        appName.setText(packageName);
		        appName.setVisibility(View.GONE);
		        
		        appIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// In delete mode a tap does nothing. Launcher apps open through the same
						// two-step intent fallback as MSG_OPEN_APP. Recommended apps first switch
						// off future recommendation downloads.
						if(!GridViewAdapter.this.deleteMode) {
							if("app_launcher".equals(launcherApp.getType())) { //打开安装的app
								try {
									LogUtil2.logInfo("AllAppActivity", "调用了方法一打开");
									Intent launchIntent = CmccWifiUtils.getLaunchIntent(packageManager, launcherApp.getPackageName());
									launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(launchIntent);
								} catch (Exception e) {
									try {
										LogUtil2.logInfo("AllAppActivity", "调用了方法二打开");
										Intent intent = CmccWifiUtils.getLaunchIntentByQuery(packageManager, launcherApp.getPackageName());
										assert intent != null;
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(intent);
									} catch (Exception e2) {
										ToastUtil.showLongTip(ConnectStatusActivity.this, "打开应用失败");
									}
								}
							}else if("app_recommend".equals(launcherApp.getType())) { //推荐应用
								CMCCKeyValueList keyValueList = new CMCCKeyValueList();
								CMCCEntity entity = new CMCCEntity();
								entity.setKey("is_download_recommend_app");
								entity.setValue(false);
								keyValueList.getUpdateList().add(entity);
								((CMCCApplication)getApplication()).updatePreferences(keyValueList);
								
								// An uninstalled app gets the download dialog, except during a
								// login, when a toast is shown instead; an installed app is
								// opened. Both go through MSG_OPEN_APP with the 1-based slot.
								if(!launcherApp.isApkInstalled()) { //安装了才可以打开，否则提示下载
									if(isLogining) {
										ToastUtil.showLongTip(ConnectStatusActivity.this, "正在登录中，请稍候...");
										return;
									}
									uiHandler.sendMessage(uiHandler.obtainMessage(MSG_OPEN_APP, 2, position + 1, launcherApp));
								}else {//安装好了则 直接打开应用
									uiHandler.sendMessage(uiHandler.obtainMessage(MSG_OPEN_APP, 1, position + 1, launcherApp));
								}
							}
						}
					}
		        });
		        
		        // Returning false leaves the long press unconsumed, so the tap that follows
		        // reaches the click listener. By then deleteMode is already true, so that tap
		        // opens nothing.
		        appIcon.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						GridViewAdapter.this.deleteMode = true;
						GridViewAdapter.this.notifyDataSetChanged();
			        	return false;
					}
				});
		        
	            if (deleteMode) {
	                    btnDelete.setVisibility(View.VISIBLE);
	                    if("app_launcher".equals(launcherApp.getType())) {
		                    btnDelete.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									CmccWifiUtils.showRewriteDialog(ConnectStatusActivity.this.getParent(), getString(R.string.delete_app_launcher_title), getString(R.string.delete_app_launcher_confirm).replace("$appName", launcherApp.getAppName() != null ? launcherApp.getAppName() : launcherApp.getPackageName()), false, getString(R.string.ok), getString(R.string.cancel), new RetryListener() {
										@Override
										public void onRetry() {
											// Confirming the delete removes the launcher app from
											// the shared list and saves the new package string at
											// once.
											items.remove(launcherApp);
											saveLauncherApps(items);
											notifyDataSetChanged();
										}
										
										@Override
										public void onGiveUp() {
											
										}
									}).show();
								}
							});
	                    }else {
	    					// This runs every time a recommended item is drawn in delete mode, not
	    					// only when it is deleted.
	    					CMCCKeyValueList keyValueList = new CMCCKeyValueList();
	    					CMCCEntity entity = new CMCCEntity();
	    					entity.setKey("is_download_recommend_app");
	    					entity.setValue(false);
	    					keyValueList.getUpdateList().add(entity);
	    					((CMCCApplication)getApplication()).updatePreferences(keyValueList);
	    					
		                    btnDelete.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									CmccWifiUtils.showRewriteDialog(ConnectStatusActivity.this.getParent(), getString(R.string.delete_recommend_app_title), getString(R.string.delete_recommend_app_confirm).replace("$appName", launcherApp.getAppName() != null ? launcherApp.getAppName() : launcherApp.getPackageName()), false, getString(R.string.ok), getString(R.string.cancel), new RetryListener() {
										@Override
										public void onRetry() {
											// Confirming the delete removes the recommended app
											// from the list and from the provider, so
											// onDisconnected will not load it again.
											items.remove(launcherApp);
											//从数据库中删除
											deleteRecommendApp(launcherApp);
											notifyDataSetChanged();
										}
										
										@Override
										public void onGiveUp() {
											
										}
									}).show();
								}
							});
	                    }
	            }else {
	                    btnDelete.setVisibility(View.GONE);
	            }
			}else if(packageName.equals("add")) {
				// 设置最后一项为添加按钮
				appIcon.setImageResource(R.drawable.btn_add_app);
				// The add button opens the app picker through the parent activity with request
				// code 2, which onActivityResult checks, and leaves delete mode.
				appIcon.setOnClickListener(new View.OnClickListener() {  
    				public void onClick(View v) {  
    					Intent intent = new Intent(ConnectStatusActivity.this, AllAppActivity.class);  
    					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        ConnectStatusActivity.this.getParent().startActivityForResult(intent, 2);  
                        setDeleteMode(false);
    				}  
    			});
				appIcon.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
			        	return false;
					}
				});
				// INVISIBLE rather than GONE keeps the badge's space, so the add cell lines up
				// with the app cells.
				btnDelete.setVisibility(View.INVISIBLE);
				appName.setVisibility(View.GONE);
			}
	        return convertView;
	    }

	}
	
	/**
	 * Shows prebuilt page views held in views. refreshPages replaces them all, and the pager then
	 * redraws everything because every page reports POSITION_NONE.
	 */
	class BizPagerAdapter extends PagerAdapter {

		ArrayList<View> views = new ArrayList<View>();

		public BizPagerAdapter() {

		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages are built ahead of time, so instantiating only attaches the stored view, and
			// destroyItem detaches it.
			container.addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		
		@Override
		public int getItemPosition(Object object) {
			// Every page is reported as changed so notifyDataSetChanged rebuilds the pager from
			// the current views.
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		/**
		 * Clears the pages and rebuilds them for the given mode: one connection page, followed by
		 * one page per ad in modes 1 and 2. Any other mode leaves zero pages. It also reassigns
		 * the timing and traffic views that updateTimeDisplay writes to.
		 */
		public void refreshPages(Context context, List<BizInfoModule> bizList, int displayMode){
			
			views.clear();
			
			//添加号码和绑定和还有余量
			if(displayMode == 1 || displayMode == 2 || displayMode == 3) {
				//视图新增和界面刷新
				final View connectedV = LayoutInflater.from(context).inflate(R.layout.connect_layout, null);
				final LinearLayout alreadyLoginLayout = (LinearLayout)connectedV.findViewById(R.id.already_login_layout);
				final LinearLayout connLayout = (LinearLayout)connectedV.findViewById(R.id.conn_layout);
				final LinearLayout roamingLayout = (LinearLayout)connectedV.findViewById(R.id.roaming_info_layout);
				// Modes 1 and 3 show the number panel with time and traffic. The package-surplus
				// link is hidden on CMCC-EDU and on CMCC-AUTO unless the EAP identity is a phone
				// number.
				if(displayMode == 1 || displayMode == 3){ //显示号码
					
					connLayout.setVisibility(View.VISIBLE);
					alreadyLoginLayout.setVisibility(View.GONE);
					roamingLayout.setVisibility(View.GONE);
						
						connectedView.setVisibility(View.VISIBLE);
						TextView checkP = (TextView)connectedV.findViewById(R.id.check_package_surplus);
						checkP.setVisibility(View.VISIBLE);
						//打开流量和时间
						timingText = (TextView)connectedV.findViewById(R.id.timing);
						timingText.getPaint().setFakeBoldText(true);
				        trafficShowText = (TextView)connectedV.findViewById(R.id.traffic_show);
				        trafficShowText.getPaint().setFakeBoldText(true);
				        trafficUnitText = (TextView)connectedV.findViewById(R.id.traffic_unit);
				        
				        checkP.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
				        checkP.getPaint().setAntiAlias(true);
				        
				        checkP.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
                            	// Records the click, opens the surplus screen and turns off
                            	// foreground detection for the switch to that activity.
                            	cmccManager.mobclickAgentOnEvent(ConnectStatusActivity.this, "queryMyWLANBusiness", null);
    							EventInfoModule.uploadEventInfo(ConnectStatusActivity.this, null, null, new EventInfoModule("-1", "queryMyWLANBusiness", ""));
								
								Intent intent = new Intent(ConnectStatusActivity.this, PackageSurplusActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								
								startActivity(intent);
								cmccManager.setNeedFrontGroundDetect(false);
							}
						});
				        
				        //判断如果是校园CMCC-EDU 和 CMCC-AUTO
				        boolean isAutoMd5 = false;
				        if("CMCC-AUTO".equals(ssid)) { 
				        	WifiConfiguration config = WifiUtils.findConfigBySsidAndSecurity(wifiManager, "CMCC-AUTO", "EAP");
				        	if(config != null){
				        		String identity = WifiUtils.getValidIdentity(config);
				        		if(identity != null && identity.length() > 0){
				        			identity = identity.replace("\"", "");
				        			if(CmccWifiUtils.isPhoneNumber(identity)) {
				        				isAutoMd5 = true;
				        			}
				        		}
				        	}
				        }
				        
				        if("CMCC-EDU".equals(ssid) || (!isAutoMd5 && "CMCC-AUTO".equals(ssid))) { //设置不可见
							checkP.setVisibility(View.GONE);
				        }
					// Roaming mode hides the indicator and the surplus link and shows the current
					// rate plus the fixed daily-rate text.
					if(displayMode == 3){ //漫游是需要显示漫游内容
						pageIndicator.setVisibility(View.GONE);
						roamingLayout.setVisibility(View.VISIBLE);
						checkP.setVisibility(View.GONE);
						TextView rateCurrent = (TextView)connectedV.findViewById(R.id.roaming_text1);
				        TextView rateDay = (TextView)connectedV.findViewById(R.id.roaming_text2);
						rateCurrent.setText(Html.fromHtml(getString(R.string.rate_current) + RoamingTools.formatRateShort(getParent(), RoamingTools.getRoamingInfo(ConnectStatusActivity.this, ssid))));
						rateDay.setText(Html.fromHtml(getString(R.string.rate_daydefine2)));
					}
				}else{ //显示已经登录xxxxxxx
					// Mode 2 shows the already-logged-in notice. The header refresh and scroll to
					// top are posted, so they run after this rebuild finishes.
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							refreshHeaderView();
							if(scrollView != null) scrollView.scrollTo(0, 0);
						}
					});
					connLayout.setVisibility(View.GONE);
					alreadyLoginLayout.setVisibility(View.VISIBLE);
					connectedView.setVisibility(View.VISIBLE);
					TextView alreadyLoginText = (TextView)connectedV.findViewById(R.id.already_login_text);
					alreadyLoginText.setText(getString(R.string.already_login_tips2).replace("$ssid", ssid));
				}
				views.add(connectedV);
				
				// Ad pages are added only in modes 1 and 2, in list order. The page strip and
				// indicator become visible only when not roaming, and an empty list hides them.
				if(displayMode == 1 || displayMode == 2){ //只有空闲才可以显示广告
					
					if(bizList != null && bizList.size() > 0) {
						for(BizInfoModule bizInfo : bizList) {
							views.add(createBizView(context, bizInfo));
						}
						//如果离开了漫游的话，再显示业务列表
						if(!cmccManager.getCmccState().isRoaming()){
							pageLayout.setVisibility(View.VISIBLE);
							pageIndicator.setVisibility(View.VISIBLE);
						}
					}else {
						pageLayout.setVisibility(View.GONE);
						pageIndicator.setVisibility(View.INVISIBLE);
					}
			   }
			}
			notifyDataSetChanged();
		}
		
		/**
		 * 通过业务信息创建业务视图
		 * @param context 上下文
		 * @param bizInfoModule 业务信息
		 */
		private View createBizView(Context context, final BizInfoModule bizInfoModule){
			// Ad type "3" uses the image title and mark, type "2" shows no text, and any other
			// type uses the plain title and mark. Null strings become empty before HTML parsing.
			View viewObj = LayoutInflater.from(context).inflate(R.layout.biz_view, null);
			final TextView titleText = (TextView)viewObj.findViewById(R.id.title);
			TextView bizText = (TextView)viewObj.findViewById(R.id.business_text);
			//新增点击事件
			if(bizInfoModule != null) {
				String bizTextStr = "", titleTextStr = "";
				if("3".equals(bizInfoModule.getAdType())) {
					bizTextStr = bizInfoModule.getImgMark();
					titleTextStr = bizInfoModule.getImgTitle();
				}else if("2".equals(bizInfoModule.getAdType())) {
				}else {
					bizTextStr = bizInfoModule.getMark();
					titleTextStr = bizInfoModule.getTitle();
				}
				bizText.setText(Html.fromHtml(bizTextStr == null ? "" : bizTextStr));
				titleText.setText(Html.fromHtml(titleTextStr == null ? "" : titleTextStr));
				
				// currentPage is read when the page is built, not when it is tapped, so every page
				// built in one refreshPages call carries the same value.
				viewObj.setOnClickListener(new BizClickListener(bizInfoModule, currentPage));
			}
			
			titleText.setVisibility(View.VISIBLE);
			return viewObj;
		}
		
	}
	
	/**
	 * Handles a tap on one ad page. It reports the click with a summary, opens the ad in the way
	 * its type calls for, and always ends with reportAdView.
	 */
	class BizClickListener implements View.OnClickListener {

		private BizInfoModule bizInfoModule;
		private int position;
		
		public BizClickListener(BizInfoModule bizInfoModule, int position){
			this.bizInfoModule = bizInfoModule;
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
        	

			HashMap<String, String> map = new HashMap<String, String>();
			// The summary sent with the click matches the text the page shows: the image mark for
			// type "3", empty for type "2", and the plain mark otherwise.
			if("3".equals(bizInfoModule.getAdType())) {
				map.put("bizSummary", bizInfoModule.getImgMark() != null ? bizInfoModule.getImgMark() : "");
			}else if("2".equals(bizInfoModule.getAdType())) {
				map.put("bizSummary", "");
			}else {
				map.put("bizSummary", bizInfoModule.getMark()  != null ? bizInfoModule.getMark() : "");
			}
            cmccManager.mobclickAgentOnEvent(ConnectStatusActivity.this, "clickBizInfo", map);
			
			// Type "3" opens the ad dialog with its image fields, type "2" opens nothing, and any
			// other type opens either a web view or the text dialog.
			if("3".equals(bizInfoModule.getAdType())) {
				Intent intent = new Intent(ConnectStatusActivity.this, AdDialogActivity.class);
				intent.putExtra("adType", "3");
				intent.putExtra("imgTitle", bizInfoModule.getImgTitle());
				intent.putExtra("imgMark", bizInfoModule.getImgMark());
				intent.putExtra("imgURL", bizInfoModule.getImgURL());
				intent.putExtra("url", bizInfoModule.getHref_url());
				intent.putExtra("imgAndroid", bizInfoModule.getImgAndroid());
				
				intent.putExtra("resouceid", bizInfoModule.getResouceid());
				intent.putExtra("resourceCode", bizInfoModule.getResourceCode());
				intent.putExtra("activityCode", bizInfoModule.getActivityCode());
				intent.putExtra("phoneNum", phoneNum);
				intent.putExtra("netType", ssid);
				startActivity(intent);
				cmccManager.setNeedFrontGroundDetect(false);
			}else if("2".equals(bizInfoModule.getAdType())) { //广而告之，无需
				
			}else {
				// The link opens directly only when there is no detail text and the URL is neither
				// empty nor the text "null" in any letter case; otherwise the full text dialog is
				// shown.
				if((bizInfoModule.getDetail() == null || bizInfoModule.getDetail().equals("")) && bizInfoModule.getHref_url() != null && bizInfoModule.getHref_url().length() > 0 && !bizInfoModule.getHref_url().toLowerCase().equals("null")) {
					CmccWifiUtils.openWebviewActivity(ConnectStatusActivity.this, bizInfoModule.getHref_url());
				}else {
					Intent intent = new Intent(ConnectStatusActivity.this, AdDialogActivity.class);
					intent.putExtra("adType", "1");
					intent.putExtra("title", bizInfoModule.getTitle());
					intent.putExtra("summary", bizInfoModule.getMark());
					intent.putExtra("content", bizInfoModule.getDetail());
					intent.putExtra("herfTitle", bizInfoModule.getHref_detail());
					intent.putExtra("url", bizInfoModule.getHref_url());

					intent.putExtra("resouceid", bizInfoModule.getResouceid());
					intent.putExtra("resourceCode", bizInfoModule.getResourceCode());
					intent.putExtra("activityCode", bizInfoModule.getActivityCode());
					intent.putExtra("phoneNum", phoneNum);
					intent.putExtra("netType", ssid);
					// The text dialog is started through the parent activity with request code 1,
					// not the 2 that onActivityResult checks.
					getParent().startActivityForResult(intent, 1);
				}
				
				cmccManager.setNeedFrontGroundDetect(false);
			}
			
			// Reached for every ad type, including type "2", which opens nothing.
			reportAdView(bizInfoModule);
		}
		
	}
	
}
