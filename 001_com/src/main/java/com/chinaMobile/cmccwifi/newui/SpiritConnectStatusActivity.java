/*
 * Runs the status screen shown after a Wi-Fi login. It picks one of three layouts from the
 * connected SSID and the login state: a fresh login, an already-logged-in session, or roaming. It
 * then fills the elapsed time and traffic counters and switches between the login/logout progress
 * panel and the connected content as the superclass calls its UI hooks. Marketing entries come
 * from a push-message service, are filtered by their time window, are saved per network type, and
 * are reloaded from that saved copy the next time the screen starts. Recommended apps are fetched
 * and cleaned up on worker threads and handed to the UI through mHandler messages, and analytics
 * events are uploaded for every ad request, display and click. The lists shown by adapters
 * (bizInfos, packageInfoList) are cleared and refilled in place, so the adapters keep pointing at
 * live data.
 */
package com.chinamobile.cmccwifi.newui;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.cmccwifi.activity.AdDialogActivity;
import com.chinamobile.cmccwifi.activity.MainActivity;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.view.ForegroundActivity;
import com.chinamobile.cmccwifi.view.WLANActivityGroup;
import com.chinamobile.cmccwifi.view.LuckyTurntableActivity;
import com.chinamobile.cmccwifi.adapter.ImageDownloadTask;
import com.chinamobile.cmccwifi.adapter.MarketInfoAdapter;
import com.chinamobile.cmccwifi.business.PortalAuthenticator;
import com.chinamobile.cmccwifi.business.NotificationHelper;
import com.chinamobile.cmccwifi.business.PushBizMessageDispather;
import com.chinamobile.cmccwifi.business.PushBizMessageDispather.PushMessageCallback;
import com.chinamobile.cmccwifi.business.PushBizMessageHelper;
import com.chinamobile.cmccwifi.business.RecommendAppDownloadHelper;
import com.chinamobile.cmccwifi.business.ShareRecordHelper;
import com.chinamobile.cmccwifi.datamodule.Account;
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
import com.chinamobile.cmccwifi.datamodule.ReturnScoreDetail;
import com.chinamobile.cmccwifi.datamodule.ScoreDetail;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.callback.ShareRecordListener;
import com.chinamobile.cmccwifi.event.IPushBizMsgCallback;
import com.chinamobile.cmccwifi.response.ResponseHeader;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.provider.CMCCProviderHelper;
import com.chinamobile.cmccwifi.utils.AccountHelper;
import com.chinamobile.cmccwifi.utils.JsonUtil;
import com.chinamobile.cmccwifi.utils.RoamingTools;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.SharedPreferencesUtils;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.Utils;
import com.chinamobile.cmccwifi.utils.WLANUtils;
import com.chinamobile.cmccwifi.view.ExpandableHeightListView;
import com.google.gson.reflect.TypeToken;
import com.iflytek.viafly.webapp.WebActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Supplies the concrete views for the login, logout and timing callbacks of
 * ConnectStatusControler. Fields such as netType, phoneNum, loginState, isLoging, isLogout,
 * netMeter, mWifiManager, mCM, df, pm and imgType are used here without being declared in this
 * class, so they come from the superclass.
 */
public class SpiritConnectStatusActivity extends ConnectStatusControler implements
		OnClickListener {

	private String TAG = "SpiritConnectStatusActivity";

	private LinearLayout busiInfoLayout;
	private TextView openMarketSwith;
	private ExpandableHeightListView marketInfo;
	private MarketInfoAdapter marketInfoAdapter;

	private LinearLayout titleBack;

	private CMCCManager mCMCCManager;

	/**
	 * Holds the time of the last touch event of any action on the disconnect button. A new press
	 * within 1000 ms of it is swallowed.
	 */
	private long lastDisconnectBtnTouchTime = 0;

	/**
	 * Memory cache of downloaded recommended-app icons, keyed by icon URL. Download threads fill
	 * it, getView reads it before starting another download, and onDestroy empties it.
	 */
	private Map<String, Bitmap> iconMap = new HashMap<String, Bitmap>();
	/**
	 * Icon download threads started by getView are kept here so that destoryRunning can interrupt
	 * any that are still alive and then forget them.
	 */
	private List<Thread> loadImageRunnableList = new ArrayList<Thread>();

	private TextView text_topbar;									//顶部文字
	private AnimationDrawable mAnimDrawable;					//动画
	private LinearLayout logining_linear;						//正在登录布局
	private ImageView loading_image_layout;						//旋转图片
	private TextView loading_text;								//Loading文字
	private Button disconnectBtn;								//断开按钮
	private ExpandableHeightListView appListView;
	private ImageView reconnect_icon;	//重新登录图标
	private ListViewAdapter listViewAdapter;

	/**
	 * Container of the timing and traffic views. The fields timing, traffic_show and traffic_unit
	 * stay null until updateTimeAndFlowLayout or BizPagerAdapter.setViews binds them for the CMCC
	 * or roaming view, and timingUIUpdate does nothing while any of them is null.
	 */
	private View timeAndFlowLayout;
	private TextView timing;
	private TextView traffic_show;
	private TextView traffic_unit;

	private LinearLayout roamingLayout;
	private LinearLayout alreadyLoginLayout;
	private LinearLayout connLayout;

	/*刷新界面*/
	private static final int MSG_UPDATE_BIZEINFO = 1;
	/**
	 * The handler case for this code has no body. onDestroy still removes any pending messages
	 * with it.
	 */
	private final static int MSG_bizRunnable = 2;
	private static final int MSG_LOAD_DATA = 3;

	private static final int MSG_CLICK_RECOMMEND_APP = 4;
	private static final int MSG_EARN_SCORE_CALLBACK = 6;

	/**
	 * These values are the three layout modes held in viewFlag. CMCC and roaming show the
	 * time/flow counters, and ALREADY_LOGIN shows a tip instead. Only CMCC and ALREADY_LOGIN
	 * refresh the market list adapter.
	 */
	private static final int CMCC_LOGIN_VIEW = 1;
	private static final int ALREADY_LOGIN_VIEW = 2;
	private static final int ROAMING_LOGIN_VIEW = 3;

	/**
	 * Starts as the plain CMCC view. createUI, the roaming dialog confirmation and the
	 * already-logged-in check reassign it before the layout methods read it.
	 */
	private int viewFlag = CMCC_LOGIN_VIEW;

	private Thread getRecommendAppRunnable;
	private Thread recommendAppUIUpdateRunnable;

	private List<BizInfoModule> bizInfos = new ArrayList<BizInfoModule>();

	private ContentResolver resolver;

	private ImageView ivVoice;		//跳转到语音界面

	Animation animation ;
	/**
	 * Request code that onRequestPermissionsResult matches to show the storage-permission warning.
	 */
	private final int SDCARD_PERMISSION_REQUEST_CODE = 0;
	public int recLen = 0;
	/**
	 * Keeps onResume from fetching marketing info more than once per activity instance.
	 * retrieveBizInfo also sets it once its request has been sent.
	 */
	private boolean isRetrieveBiz = false;
	private boolean isGetRecommendApp = false;

	@Override
	protected void timingUIUpdate(String timeStr, boolean isConnected, boolean isTimeReceiver) {
		RunLogCat.i(TAG, "timeStr:" +timeStr);
		if (timing != null && traffic_show!=null && traffic_unit!=null) {
			timing.setText(timeStr);

			// Once the connection has ended, netMeter.end() supplies the closing total. While
			// still connected, the meter is refreshed only when the call does not come from the
			// time receiver, and then the running delta is shown. In both cases the formatted size
			// is split on a space, so a result such as "12.5 MB" fills the value view with "12.5"
			// and the unit view with "MB".
			if(netMeter !=null && isConnected == false){
				String[] total = NetMeterModule.formatSize(netMeter.end()).split(" ");
                traffic_show.setText(total[0]);
                traffic_unit.setText(total[1]);
            }else if(netMeter != null && isConnected){
                if(!isTimeReceiver){
                    netMeter.update();
                }
                String[] total = NetMeterModule.formatSize(netMeter.getDeltaTotal()).split(" ");
                traffic_show.setText(total[0]);
                traffic_unit.setText(total[1]);

				// The flow-limit reminder fires only when the preference switch is on, the limit
				// is positive and no reminder has yet been given in this instance. For example, a
				// limit of 100 MB and a delta of 104857600 bytes converts to 100.0, which reaches
				// the limit.
				if (mCMCCManager.getMperferce().is_remind_flow_limit_on && hasRemindCustom==false) {
					double meterVal = convertMeter(netMeter.getDeltaTotal());
					if(mCMCCManager.getMperferce().remind_flow_limit_mb>0 && mCMCCManager.getMperferce().remind_flow_limit_mb<=meterVal){
						// The notification, the cancel calls and the forced logout run as one
						// posted task on mHandler rather than inside the timer callback.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								Intent notificationIntent  = new Intent(SpiritConnectStatusActivity.this, ForegroundActivity.class);
								PendingIntent pIntent = PendingIntent.getActivity(SpiritConnectStatusActivity.this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
								NotificationHelper.postNotificationToId(SpiritConnectStatusActivity.this,
										getText(R.string.remind_flow_reach_tips),
										getText(R.string.remind_flow_limit),
										pIntent, R.drawable.status_bar_switch_apps_wifi_problem_big,R.drawable.status_bar_switch_apps_wifi_problem,
										16, true, false, 12);
								// The connected and safety status icons are removed so that only
								// the flow-limit warning notification remains.
								NotificationHelper.cancelNotification(SpiritConnectStatusActivity.this, R.drawable.status_bar_switch_apps_wifi_on);
								NotificationHelper.cancelNotification(SpiritConnectStatusActivity.this, R.drawable.safety_small_icon);
								hasRemindCustom = true;
								logout(false); //流量超限，主动下线
							}
						});
					}
				}
            }
		}
	}

	@Override
	protected void romaReminderDialog_click_ok_UIUpdate() {
		// Confirming the roaming dialog switches to the roaming layout. updateMarketInfoList may
		// still clear or fetch bizInfos, but it does not refresh the adapter for this mode.
		viewFlag = ROAMING_LOGIN_VIEW;
		updateTimeAndFlowLayout(this, null, viewFlag);
		updateMarketInfoList(viewFlag);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RunLogCat.i(TAG, "onCreate()");

		// imgType later decides which density-specific image attribute retrieveBizInfo keeps, for
		// example "hdpi" or "xhdpi".
		imgType = Utils.imageType(this);
	}


	@Override
	protected void onDestroy() {
		RunLogCat.i(TAG, "onDestroy");
		super.onDestroy();
		// Pending messages of this code are dropped before the shared lists are released below.
		mHandler.removeMessages(MSG_bizRunnable);
		if (bizInfos!=null) {
			bizInfos.clear();
			// bizInfos becomes null from here on, which is why the handler, the fetch callback and
			// the display code test it before use.
			bizInfos = null;
		}

		// Interrupts icon, recommendation-fetch and list-rebuild threads that are still alive.
		destoryRunning();

		if (mAnimDrawable!=null) {
			mAnimDrawable.stop();
			mAnimDrawable = null;
		}

		if(iconMap!=null && iconMap.size()>0){
			iconMap.clear();
		}

	}

	/**
	 * Set to true once the flow-limit reminder has been posted, so later timer ticks skip the
	 * limit check.
	 */
	private boolean hasRemindCustom = false;
	@Override
	protected void onResume() {
		super.onResume();
		CMCCApplication.fromBackground = false;
		RunLogCat.i(TAG, "onResume()");
		// 重新登录
		if ("CMCC-WEB".equals(netType)){
			if(mCMCCManager!=null && mCMCCManager.getMperferce().is_keep_login){
				reconnect_icon.setVisibility(View.VISIBLE);
			}else{
				reconnect_icon.setVisibility(View.GONE);
			}
		}else{
			reconnect_icon.setVisibility(View.GONE);
		}

		// On a free login over the open SSID, marketing info is fetched here from the primary URL,
		// and the isRetrieveBiz flag stops repeated fetches on later resumes.
		if (ConstantDefine.LAST_OPEN_CMCC_LOGIN_TYPE_FREE == mCMCCManager.getMperferce().last_open_cmcc_login_type
				&& WLANUtils.isConnectToOPENSSID(this)) {
			if (isRetrieveBiz==false) {
				retrieveBizInfo("wlan.portal.example");
				isRetrieveBiz = true;
			}
		if (isGetRecommendApp == false) {
			isGetRecommendApp = true;
		}

	}
		// The market list is re-evaluated on every resume. With the switch off this empties
		// bizInfos; with it on and the list empty it starts a fetch.
		updateMarketInfoList(viewFlag);

		// Posted to mHandler so that the 360 data load and the scroll reset run after onResume
		// returns, not during it.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				init360Data();
				if(mScrollView!= null){
					mScrollView.scrollTo(0, 0);
				}
			}
		});


		// Re-applies the stored button-state preference each time the screen comes back.
		checkBtnState();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While a login or logout is running, the back key is consumed so the user cannot leave
		// mid-operation. Otherwise back clears bizInfos and returns false, while every other key
		// is passed to the superclass.
		boolean result = false;
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			if (isLoging || isLogout) {
				//登出登录的时候，返回键不响应
				result = true;
			}else{
				if (bizInfos!=null) {
					bizInfos.clear();
				}
			}

		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void createUI() {
		// The layout has to be set before any of the findViewById calls below can find their
		// views.
		setContentView(R.layout.new_list_connect);
		Utils.writeLog("ConnectStatusActivity  createUI");
		initCheck360View();
		// mCMCCManager is obtained only here. onResume, the click handlers and most other methods
		// dereference it, so createUI must run first.
		mCMCCManager = ((CMCCApplication) getApplication()).getCMCCManager();
		resolver = getContentResolver();

		ivVoice = (ImageView) findViewById(R.id.iv_voice);
		animation = AnimationUtils.loadAnimation(this,R.anim.loading_progress);
		LinearInterpolator lin = new LinearInterpolator();
		animation.setInterpolator(lin);
		logining_linear = (LinearLayout) findViewById(R.id.logining_linear);
		loading_image_layout = (ImageView) findViewById(R.id.logo_animation);
		loading_image_layout.setImageResource(R.drawable.logo_animation);
		// Casts the logo drawable to an AnimationDrawable. The login and logout animation methods
		// start and stop it, and onDestroy nulls it.
		mAnimDrawable = (AnimationDrawable)loading_image_layout.getDrawable();
		loading_text = (TextView) findViewById(R.id.loading_text);
		text_topbar = (TextView) findViewById(R.id.text_topbar);
		disconnectBtn = (Button) findViewById(R.id.disconnect_btn);
		titleBack = (LinearLayout) findViewById(R.id.title_back);
		timeAndFlowLayout = findViewById(R.id.time_and_flow_layout);
		alreadyLoginLayout = (LinearLayout)findViewById(R.id.already_login_layout);
		connLayout = (LinearLayout)findViewById(R.id.conn_layout);
		roamingLayout = (LinearLayout)findViewById(R.id.roaming_info_layout);
		conn_business_layout = (LinearLayout)findViewById(R.id.conn_business_layout);
		appListView = (ExpandableHeightListView) findViewById(R.id.app_gridview);
		// The business ad container becomes the header of the app list. BizPagerAdapter.setViews
		// empties it and refills it with one view per marketing entry.
		busiInfoLayout = generateBusinessAdContainer(this);
		appListView.addHeaderView(busiInfoLayout);

		marketInfo = (ExpandableHeightListView) findViewById(R.id.market_info);
	    marketInfoAdapter = new MarketInfoAdapter(this);
		marketInfo.setAdapter(marketInfoAdapter);
		marketInfo.setExpanded(true);
		//设置子节点
		marketInfoAdapter.setDataSource(bizInfos);


		openMarketSwith = (TextView) findViewById(R.id.open_market_info_switch_btn);
		//给关闭按钮添加下划线
		openMarketSwith.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// Logs the click, then flips the market-info preference. With the switch turning off,
		// updateMarketInfoList empties bizInfos and shows this link again. With it turning on, the
		// link is hidden and, if bizInfos is empty, a fetch starts.
		openMarketSwith.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mCMCCManager.mobClickAgentOnEvent(SpiritConnectStatusActivity.this,
						"open_favouable_information",
						new String[][]{{"ssid", netType}});
				EventInfoModule.uploadEventInfo(
						SpiritConnectStatusActivity.this, WLANUtils
								.getSsid(SpiritConnectStatusActivity.this),
						getCurrentPhoneNum(), new EventInfoModule("-1",
								"open_favouable_information", netType));

				boolean isSwitchOn = mCMCCManager.getMperferce().is_market_info_switch_on;
				if (isSwitchOn) {
					Utils.setBoolFieldVal(SpiritConnectStatusActivity.this,"is_market_info_switch_on", false);
				}else{
				    ToastUtil.showShortTip(SpiritConnectStatusActivity.this, getString(R.string.market_info_getting));
					Utils.setBoolFieldVal(SpiritConnectStatusActivity.this,"is_market_info_switch_on", true);
				}
				updateMarketInfoList(viewFlag);
			}
		});

		ivVoice.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SpiritConnectStatusActivity.this,WebActivity.class);
				startActivity(intent);
				String ssid;
				// On mobile data the analytics status is reported as "GPRS"; otherwise it is the
				// connected access point.
				if(WLANUtils.isCurrentNetMobile(SpiritConnectStatusActivity.this)){
					ssid="GPRS";
				}else{
					ssid=WLANUtils.getConnectedAP(SpiritConnectStatusActivity.this);
				}
				HashMap<String,String> map = new HashMap<String, String>();
				map.put("STATUS",ssid);
				mCMCCManager.mobclickAgentOnEvent(SpiritConnectStatusActivity.this,"lx_click_allstatuspage",map);
			}
		});

		// Only the first matching branch of this chain runs, so the order decides the outcome.
		// CMCC is checked first, then CMCC-EDU, CMCC-AUTO, any roaming state or roaming SSID, and
		// last CMCC-WEB. The CMCC-EDU branch only sets phoneNum and keeps the default view mode.
		if (WLANUtils.isConnected(mWifiManager, mCM, "CMCC")){
			if (!mCMCCManager.getCmccState().isRoaming()) {
				viewFlag = CMCC_LOGIN_VIEW;
				setDefaultBiz();
				phoneNum = mCMCCManager.getMperferce().encrypted_phone_num_cmcc;
			}else{
				viewFlag = ROAMING_LOGIN_VIEW;
				phoneNum = mCMCCManager.getMperferce().encrypted_phone_num_roam;
			}

		} else if (WLANUtils.isConnected(mWifiManager, mCM, "CMCC-EDU")){
			phoneNum = mCMCCManager.getMperferce().encrypted_phone_num_cmccedu;
		} else if (WLANUtils.isConnected(mWifiManager, mCM, "CMCC-AUTO")) {
			loginEndAnimation();
			setDefaultBiz();

			// For CMCC-AUTO, a PEAP configuration supplies the user name from its EAP identity
			// with the quotes removed, so an identity of "\"user\"" gives phoneNum = user.
			WifiConfiguration config = WLANUtils.getConfigBySsidAndSecurity(
					mWifiManager, "CMCC-AUTO", "EAP");
			if (config != null
					&& "PEAP".equals(WLANUtils
							.getEAPMethod(config))) {
				String identity = WLANUtils.getEAPIdentity(config);
				if (identity != null && identity.length() > 0) {
					String user = identity.replace("\"", "");
					phoneNum = user;
				} else {
					getString(R.string.sim_authen);
				}
			} else if (config != null
					&& "SIM".equals(WLANUtils
					.getEAPMethod(config))) {
				getString(R.string.sim_authen);
			}else {
				getString(R.string.unknown);
			}
		} else if (mCMCCManager.getCmccState().isRoaming()
				|| RoamingTools.isRoamingSsid(this, netType)) {
			viewFlag = ROAMING_LOGIN_VIEW;
			phoneNum = mCMCCManager.getMperferce().encrypted_phone_num_roam;

		} else if (WLANUtils.isConnected(mWifiManager, mCM, "CMCC-WEB")) {
			if (!mCMCCManager.getCmccState().isRoaming() && !RoamingTools.isRoamingSsid(getApplicationContext(), "CMCC-WEB")) {
				if (!mCMCCManager.getCmccState().isRoaming()) {
					viewFlag = CMCC_LOGIN_VIEW;
					setDefaultBiz();
					phoneNum = mCMCCManager.getMperferce().encrypted_phone_num_cmccweb;
				}else{
					viewFlag = ROAMING_LOGIN_VIEW;
					phoneNum = mCMCCManager.getMperferce().encrypted_phone_num_roam;
				}
			}
		}

		// Swallows a press that comes within 1000 ms of the previous touch event. The timestamp is
		// refreshed on every event, including ACTION_UP, so for example an UP at 5000 ms followed
		// by a DOWN at 5600 ms is consumed and the click never fires.
		disconnectBtn.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN
						&& (System.currentTimeMillis() - lastDisconnectBtnTouchTime) < 1000) {
					lastDisconnectBtnTouchTime = System
							.currentTimeMillis();
					return true;
				}
				lastDisconnectBtnTouchTime = System.currentTimeMillis();
				return false;
			}
		});
		disconnectBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String,String> map = new HashMap<String,String>();
				// The analytics SSID name is reported as CMCC_HK when connected to CMCC while
				// roaming, and as netType otherwise.
				if(netType.equals("CMCC") && mCMCCManager.getCmccState().isRoaming()){
                    map.put("ssidName","CMCC_HK");
                }else{
                    map.put("ssidName",netType);
                }
				mCMCCManager.mobclickAgentOnEvent(SpiritConnectStatusActivity.this, "clickLogoutBtn", map);

//                信息点事件
				EventInfoModule itemClickEvent = new EventInfoModule();
				itemClickEvent.setEventId("-1");
				itemClickEvent.setInfId("clickDisconnect");
				EventInfoModule.uploadEventInfo(SpiritConnectStatusActivity.this, netType, phoneNum, itemClickEvent);

				logout(false);
			}
		});

		titleBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignored while a login or logout is running. Otherwise it refreshes the detector
				// if Wi-Fi is off, switches the parent group to its "ap" activity, and expands the
				// entry for this network when the connection state reports it as not connected.
				if (!isLogout && !isLoging) {
					WLANActivityGroup nag = (WLANActivityGroup) getParent();

					boolean iswifiEnable = mWifiManager.isWifiEnabled();
					if(!iswifiEnable){
						nag.refreshDetector();
					}

					nag.switchActivity("ap", false, null);
					if (!mCMCCManager.getCmccState().getmConnState().isConnected(SpiritConnectStatusActivity.this, netType)) {
						nag.statusPageBackToExpandOne(netType, loginMode, netTypeSecurity);
					}
				}
			}
		});

		// The screen switches to the already-logged-in mode only when all of these hold: the
		// stored login result is 0, the connection state does not report netType as connected, the
		// SSID is not CMCC-AUTO, and Utils.isNeedReturnBack (given the org-SSID cache entry) says
		// no return is needed.
		boolean isORGSSID = mCMCCManager.getOrgSsidCache().containsKey(netType);
		if (mCMCCManager.getCmccState().getPerLoginResult() == 0 && !(mCMCCManager.getCmccState().getmConnState()).isConnected(this, netType) && !("CMCC-AUTO".equals(netType))
				&& !Utils.isNeedReturnBack(this, mCMCCManager.getCmccState(), mCMCCManager.getMperferce(), netType, isORGSSID, (GovBusinessStatusModule) mCMCCManager.getOrgStateCache().get(netType))) { // 已经在连接状态
			loginState = 1;
			viewFlag = ALREADY_LOGIN_VIEW;
			// The message carries no list, so the handler only saves the current bizInfos and
			// relays it out if it is non-empty.
			mHandler.sendEmptyMessage(MSG_UPDATE_BIZEINFO);
		}

		updateTimeAndFlowLayout(this, bizInfos, viewFlag);
		updateMarketInfoList(viewFlag);

		// These buttons are looked up after the layout updates above. checkBtnState, called from
		// onResume, depends on receiveReward and luckyRing being set.
		reconnect_icon = (ImageView)findViewById(R.id.cmcc_reconnect_icon);
		receiveReward = (Button) findViewById(R.id.receive_reward);
		participateActivity = (Button) findViewById(R.id.participate_activity);
		luckyRing = (Button) findViewById(R.id.lucky_ring);

		receiveReward.setOnClickListener(this);
		participateActivity.setOnClickListener(this);
		luckyRing.setOnClickListener(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case SDCARD_PERMISSION_REQUEST_CODE:
				// An empty grantResults array is treated the same as a denial. In both cases the
				// request is still passed on to the superclass afterwards.
				if (grantResults.length > 0) {
					if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
						ToastUtil.showLongTip(this, "检测到系统存储权限没有打开,请打开存储权限");
					}
				} else {
					ToastUtil.showLongTip(this, "检测到系统存储权限没有打开,请打开存储权限");
				}
				break;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	private void isExistReward(){
		// Each saved record is a string that is checked for both the current account name and
		// today's date. Visibility is set again on every pass, so the last record in the list
		// decides what stays. With no saved JSON, the button is left as checkBtnState set it.
		String json = SharedPreferencesUtils.getValue(this, "share_prefer_get_coin_phone_time_success", "");
		if (!TextUtils.isEmpty(json)) {
			List<String> list = (List<String>) JsonUtil.jsonToEntity(json,
					new TypeToken<List<String>>() {
					}.getType());
			Account account = AccountHelper.getInstance(this).getAccount(5);
			String phoneNum = account.getName();
			String date = Utils.getNowDate();
			for (String claimRecord : list) {
				if (claimRecord.contains(phoneNum) && claimRecord.contains(date)) {
					receiveReward.setVisibility(View.GONE);
					continue;
				}else{
					receiveReward.setVisibility(View.VISIBLE);
				}
			}

		}
	}

	private void destoryRunning(){
		// interrupt only signals each thread, and each one stops only if its own code reacts to
		// the signal. The list is cleared so that finished threads are not kept around.
		if (loadImageRunnableList!=null && loadImageRunnableList.size()>0) {
			for(Thread loadImageRunnable : loadImageRunnableList){
				if (loadImageRunnable!=null && loadImageRunnable.isAlive()) {
					try{
						loadImageRunnable.interrupt();
					}catch(Exception ex){

					}
				}
			}

			loadImageRunnableList.clear();
		}

		if (getRecommendAppRunnable!=null && getRecommendAppRunnable.isAlive()) {
			try{
				getRecommendAppRunnable.interrupt();
			}catch(Exception ex){

			}
		}

		if (recommendAppUIUpdateRunnable!=null && recommendAppUIUpdateRunnable.isAlive()) {
			try{
				recommendAppUIUpdateRunnable.interrupt();
			}catch(Exception ex){

			}
		}
	}

	@Override
	protected void loginStartBefore() {
		// Disables and greys the disconnect button for the whole login, and puts netType in place
		// of "$ssid" in the title.
		disconnectBtn.setEnabled(false);
		disconnectBtn.setTextColor(getResources().getColor(R.color.dis_do_not_click));
		text_topbar.setText(getString(R.string.logining2).replace("$ssid", netType));
		logining_linear.setVisibility(View.VISIBLE);
		conn_business_layout.setVisibility(View.GONE);
		loading_text.setText(getString(R.string.logining));

		// For the org free-login mode, the generic title set above is replaced with a fixed text.
		if (this.loginMode == ConstantDefine.MODE_FREE_ORG_LOGIN) {
			text_topbar.setText("正在登录");
		}
	}

	@Override
	protected void loginEndUIUpdate(boolean isLogined) {
		// On success, the disconnect button stays hidden for a free login on the open SSID, and
		// the layout is rebuilt only while roaming. On failure, the progress panel stays up
		// showing the error text, and the disconnect button and top line are hidden.
		if (isLogined) {
			findViewById(R.id.top_line).setVisibility(View.VISIBLE);
			if (ConstantDefine.LAST_OPEN_CMCC_LOGIN_TYPE_FREE == mCMCCManager.getMperferce().last_open_cmcc_login_type
					&& WLANUtils.isConnectToOPENSSID(this)) {
				disconnectBtn.setVisibility(View.GONE);
			}else{
				disconnectBtn.setVisibility(View.VISIBLE);
				disconnectBtn.setEnabled(true);
				disconnectBtn.setTextColor(getResources().getColor(R.color.white));
			}

			loginEndAnimation();
			if (mCMCCManager.getCmccState().isRoaming()) {
				updateTimeAndFlowLayout(this, bizInfos, viewFlag);
				updateMarketInfoList(viewFlag);
			}
		}else{
			logining_linear.setVisibility(View.VISIBLE);
			conn_business_layout.setVisibility(View.GONE);
			loading_text.setText(getString(R.string.error_login_failed));
			text_topbar.setText(getString(R.string.error_login_failed));
			disconnectBtn.setVisibility(View.GONE);
			findViewById(R.id.top_line).setVisibility(View.GONE);
		}
	}

	/*获取推荐应用*/
	@Override
	protected void getRecommendApp() {
		// The whole fetch runs on this worker thread, and the thread is kept so destoryRunning can
		// interrupt it. The request asks for one resource code with a null lastTime.
		getRecommendAppRunnable = new Thread() {
			@Override
			public void run() {
				List<ReqPushBizMsgModule> requestPushBizResouceList = new ArrayList<ReqPushBizMsgModule>();
				ReqPushBizMsgModule reqResource = new ReqPushBizMsgModule();
				reqResource.resourceCode = "CP0230000004";
				reqResource.lastTime = null;
				requestPushBizResouceList.add(reqResource);

				// 广告请求
				EventInfoModule eventInfoModule = new EventInfoModule();
				eventInfoModule.setEventId("-1");
				eventInfoModule.setInfId("adShowRequest");
				eventInfoModule.setEventMessage("CP0230000004");
				EventInfoModule.uploadEventInfo(SpiritConnectStatusActivity.this, netType, phoneNum, eventInfoModule);

				PushBizMessageDispather pushDispather = new PushBizMessageDispather();
				pushDispather.searchBizMessages(
						SpiritConnectStatusActivity.this,
						mCMCCManager.getCmccState(), mCMCCManager.getMperferce(),
						requestPushBizResouceList,
						new PushMessageCallback() {

							@Override
							public void handlePushMessage(ResponseHeader responseHeader,
														  Map<String, List> bizMessageMap) {
								// A null header counts as failure with code -1 and an empty
								// message. The failure event joins the resource code, error code
								// and message with semicolons, so header code 5 with message "x"
								// gives CP0230000004;5;x.
								if (responseHeader == null
										|| responseHeader.getCode() != 0) {

									int errorCode = -1;
									String errorMsg = null;
									if (responseHeader != null
											&& responseHeader.getCode() != 0) {
										errorCode = responseHeader.getCode();
										errorMsg = responseHeader
												.getErrorMessage();
									}
									//广告事件
									EventInfoModule eventInfoModule = new EventInfoModule();
									mCMCCManager.getCmccState().getFreeBiz();
									eventInfoModule.setEventId("-1");
									eventInfoModule.setInfId("adShowFail");
									eventInfoModule.setEventMessage("CP0230000004"
											+ ";" + errorCode + ";"
											+ (errorMsg == null ? "" : errorMsg));
									EventInfoModule.uploadEventInfo(SpiritConnectStatusActivity.this,netType,phoneNum,eventInfoModule,
											PortalAuthenticator.getAcName(),PortalAuthenticator.getAcIp(),PortalAuthenticator.getUserIp());
								} else {
									// On success, the server timestamp is saved as
									// last_update_recommend_time_cmcc. An icon download is then
									// started for every app, and all the success events are
									// uploaded as one batch before the list is rebuilt.
									if (bizMessageMap != null) {
										List appList = bizMessageMap
														.get("CP0230000004");
										if (appList!=null && appList.size() > 0) {
											Utils.writeLog(TAG +"    appList.size()="+appList.size());

											CMCCKeyValueList updateMap = new CMCCKeyValueList();
											CMCCEntity prefKeyValue = new CMCCEntity();
											prefKeyValue.setKey("last_update_recommend_time_cmcc");
											prefKeyValue.setValue(responseHeader.getTimestamp());
											updateMap.getUpdateList().add(prefKeyValue);
											((CMCCApplication) getApplication()).updatePerferce(updateMap);

											List<EventInfoModule> eventInfoList = new ArrayList<EventInfoModule>();
											RecommendAppDownloadHelper downHelper = new RecommendAppDownloadHelper(SpiritConnectStatusActivity.this, netType,false);
											for(int i=0; i<appList.size();i++){
												Utils.writeLog(TAG +"    i="+i);
												RecommendAppInfoModule recommendAppInfoModule = (RecommendAppInfoModule) appList.get(i);
												Utils.writeLog(TAG +"    i="+i+"    "+recommendAppInfoModule.getAppName()+"    "+recommendAppInfoModule.getAppIconUrl());
												//下载图片
												downHelper.download(recommendAppInfoModule);

												EventInfoModule eventInfoModule = new EventInfoModule();
												eventInfoModule.setEventId("-1");
												eventInfoModule.setInfId("adShowSuccess");
												eventInfoModule.setEventMessage(recommendAppInfoModule.getResourceCode() + ";"
														+ recommendAppInfoModule.getActivityCode() + ";"
														+ recommendAppInfoModule.getResouceid()+";");
												eventInfoList.add(eventInfoModule);
											}
											EventInfoModule.uploadEventInfo(SpiritConnectStatusActivity.this,netType,phoneNum,eventInfoList);
											try {
												// Pauses this worker for 3 seconds before rebuilding
												// the list. An interrupt ends the pause early, and
												// RecommendAppUIUpdate still runs afterwards.
												Thread.sleep(3000);
											} catch (InterruptedException e1) {
											}

											RecommendAppUIUpdate();
										}

									}
								}
							}
						}, netType, false,"");
			}
		};
		getRecommendAppRunnable.start();
		isGetRecommendApp = true;
	}

	List<LauncherAndRecommendAppModule> packageInfoList = new ArrayList<LauncherAndRecommendAppModule>();
	/**
	 * Builds a new list from the stored recommended apps on a worker thread, then refills
	 * packageInfoList from it on the UI thread and asks the handler to show it. The list object is
	 * reused, not replaced, so the adapter keeps a live reference to it.
	 */
	protected void RecommendAppUIUpdate() {
		// Only the worker thread writes newPackageInfoList. It is read only inside the Runnable
		// posted afterwards, so packageInfoList itself is touched only from mHandler's thread.
		final List<LauncherAndRecommendAppModule> newPackageInfoList = new ArrayList<LauncherAndRecommendAppModule>();

		recommendAppUIUpdateRunnable = new Thread(new Runnable() {
			@Override
			public void run() {
				List<RecommendAppInfoModule> appList = CMCCProviderHelper
						.queryRecommendAppInfo(resolver,
								SpiritConnectStatusActivity.this, netType, false);

				if (appList != null && appList.size() > 0) {

					for (int i = 0; i < appList.size(); i++) {
						RecommendAppInfoModule recommendAppInfoModule = appList.get(i);
						RunLogCat.e(TAG,recommendAppInfoModule.getPackageName()+"      "+recommendAppInfoModule.getLocalIconUrl().toString());
						// An expired entry is deleted from the provider by package name and from
						// the local list. The index is stepped back so the next entry is not
						// skipped: for [A expired, B], A is removed at i = 0, i goes to -1, and
						// the loop increment brings it back to 0, which is B.
						boolean isOutOfDate = Utils.isOutOfDate(recommendAppInfoModule.getStartTime(),
								recommendAppInfoModule.getEndTime(),
								"yyyy-MM-dd HH:mm:ss");
						if (isOutOfDate) {
							Utils.writeLog(TAG +"    资源已过期     "+recommendAppInfoModule.getAppName()+"    "+recommendAppInfoModule.getAppIconUrl());
							//删除本次推荐应用，根据包名来删除
							CMCCProviderHelper.deleteRecommendAppInfo(resolver, netType, recommendAppInfoModule.getPackageName(),false);
							appList.remove(recommendAppInfoModule);
							i--;
						}else{
							LauncherAndRecommendAppModule packageInfo = new LauncherAndRecommendAppModule();
							packageInfo.setResourceCode(recommendAppInfoModule.getResourceCode());
							packageInfo.setResouceid(recommendAppInfoModule.getResouceid());
							packageInfo.setActivityCode(recommendAppInfoModule.getActivityCode());
							packageInfo.setAppName(recommendAppInfoModule.getAppName());
							packageInfo.setPackageName(recommendAppInfoModule.getPackageName());
							packageInfo.setApkInstalled(recommendAppInfoModule.isApkInstalled());
							packageInfo.setAppSummary(recommendAppInfoModule.getAppSummary());
							packageInfo.setAppIconUrl(recommendAppInfoModule.getAppIconUrl());
							packageInfo.setAppDownloadUrl(recommendAppInfoModule.getAppDownloadUrl());
							packageInfo.setLocalIconUrl(recommendAppInfoModule.getLocalIconUrl());
							packageInfo.setType("app_recommend");
							newPackageInfoList.add(packageInfo);
							Utils.writeLog(TAG +"    需要显示的推荐应用     " + newPackageInfoList.size() + "    " +recommendAppInfoModule.getAppName()+"    "+recommendAppInfoModule.getAppIconUrl());
						}
					}

				}

				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (packageInfoList != null) {
							packageInfoList.clear();
						} else {
							packageInfoList = new ArrayList<LauncherAndRecommendAppModule>();
						}
						packageInfoList.addAll(newPackageInfoList);
						// dispatchMessage runs the MSG_LOAD_DATA case right away inside this
						// posted Runnable, instead of queueing a second message.
						mHandler.dispatchMessage(mHandler.obtainMessage(MSG_LOAD_DATA));
					}
				});

				// A second rebind 2 seconds later makes getView run again, so it can pick up icon
				// files or cached bitmaps that arrived after the first pass.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (listViewAdapter != null) {
							listViewAdapter.notifyDataSetChanged();
						}
					}
				}, 2000);
			}
		});
		recommendAppUIUpdateRunnable.start();
	}

	/**
	 * 删除推荐应用
	 *
	 * @param packageInfo
	 */
	private void deleteRecommendApp(
			LauncherAndRecommendAppModule packageInfo) {
		// A null module or null package name is skipped, because the provider delete is keyed by
		// package name.
		if (packageInfo != null && packageInfo.getPackageName() != null) {
			CMCCProviderHelper.deleteRecommendAppInfo(resolver, netType, packageInfo.getPackageName(), false);
		}
	}

	/**
	 * 更新启动器应用在SharedPreferences中
	 * @param packageInfoList
	 */
	private void updateAppLauncher(List<LauncherAndRecommendAppModule> packageInfoList) {
		// Joins the package names of "app_launcher" entries with semicolons and saves them under
		// pref_app_launcher_package. The separator depends on each entry's position in the whole
		// list, so [A launcher, B launcher] gives A;B.
		StringBuffer keyValue = new StringBuffer();
		for (int i =0; i<packageInfoList.size(); i++) {
			if (packageInfoList.get(i).getPackageName()!=null && packageInfoList.get(i).getPackageName().length()>0
					&& packageInfoList.get(i).getType().equals("app_launcher")) {
				keyValue.append(packageInfoList.get(i).getPackageName());
				if (i<packageInfoList.size()-1) {
					keyValue.append(";");
				}
			}
		}

		CMCCKeyValueList updateMap = new CMCCKeyValueList();
		CMCCEntity prefKeyValue = new CMCCEntity();
		prefKeyValue.setKey("pref_app_launcher_package");
		prefKeyValue.setValue(keyValue.toString());
		updateMap.getUpdateList().add(prefKeyValue);
		((CMCCApplication)getApplication()).updatePerferce(updateMap);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every branch only breaks, so results for request code 2 and any other code are dropped
		// here and nothing is forwarded to the superclass.
		switch (requestCode) {
			case 2:
				switch (resultCode) {
					case RESULT_OK:
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
	}

	private void addAppLauncher(String packageName) {
		boolean exists = false;
		// A package already present as a launcher entry only triggers the have_added toast.
		for (int i = 0; i < packageInfoList.size(); i++) {
			if (packageInfoList.get(i).getPackageName() != null
					&& packageInfoList.get(i).getPackageName().length() > 0
					&& packageInfoList.get(i).getPackageName().equals(packageName)
					&& packageInfoList.get(i).getType()=="app_launcher") {
				exists = true;
				break;
			}
		}

		if (!exists) {
			// The last element is expected to be the "add" placeholder. It is removed, the new
			// launcher is appended, the list is saved, and a fresh placeholder is appended again:
			// [A, add] plus B becomes [A, B, add], and the saved preference is A;B.
			packageInfoList.remove(packageInfoList.size() - 1);
			LauncherAndRecommendAppModule packageInfo = new LauncherAndRecommendAppModule();
			packageInfo.setPackageName(packageName);
			Utils.fillPackageInfo(pm, packageInfo);
			packageInfo.setType("app_launcher");
			packageInfoList.add(packageInfo);
			updateAppLauncher(packageInfoList);
			//添加快捷应用事件
			HashMap<String,String> map = new HashMap<String,String>();
			map.put("appName",packageInfo.getAppName());
			mCMCCManager.mobclickAgentOnEvent(SpiritConnectStatusActivity.this, "addQuickApp", map);

			EventInfoModule eventInfoModule = new EventInfoModule();
			eventInfoModule.setEventId("-1");
			eventInfoModule.setInfId("addApp");
			// The event records the app name, the package and the list size before the placeholder
			// is re-added.
			eventInfoModule.setEventMessage(packageInfo.getAppName()+";"+packageInfo.getPackageName()+";"+packageInfoList.size());
			EventInfoModule.uploadEventInfo(SpiritConnectStatusActivity.this, netType, phoneNum, eventInfoModule);

			LauncherAndRecommendAppModule addInfo = new LauncherAndRecommendAppModule();
			addInfo.setAppName("add");
			packageInfoList.add(addInfo);
			mHandler.sendEmptyMessage(MSG_LOAD_DATA);

			// 外部应用，添加应用时候刷新状态
			CMCCKeyValueList updateMap = new CMCCKeyValueList();
			CMCCEntity prefKeyValue = new CMCCEntity();
			prefKeyValue.setKey("is_download_recommend_app");
			// Resets is_download_recommend_app to false whenever a launcher entry is added.
			prefKeyValue.setValue(false);
			updateMap.getUpdateList().add(prefKeyValue);
			((CMCCApplication) getApplication()).updatePerferce(updateMap);

		} else {
			ToastUtil.showLongTip(SpiritConnectStatusActivity.this,getString(R.string.have_added));
		}
	}

	@Override
	protected void retrieveBizInfo(String baseUrl) {
		// The response arrives in the callback below. Entries are filtered and converted into
		// BizInfoModule objects there, then handed to mHandler to be saved and laid out.
		PushBizMessageHelper bizHelper = new PushBizMessageHelper(baseUrl);

		bizHelper.setCallback(new IPushBizMsgCallback() {
			@Override
			public void notifyEvent(ResponseHeader responseHeader,
									List<PushMarketingBizInfo> listPushMarketingBizInfo) {
				try {
					if (responseHeader != null
							&& responseHeader.getCode() == 0) {

						//更新首页运营商列表信息
						List<BizInfoModule> bizInfostmep = new ArrayList<BizInfoModule>();

						// A null response list yields no entries, and the empty result still goes
						// through the update path below.
						for (int i = 0;(listPushMarketingBizInfo != null)
								&& i < listPushMarketingBizInfo.size(); i++) {
							PushMarketingBizInfo pushInfo = listPushMarketingBizInfo.get(i);

							// Both bounds are inclusive and parsed with the inherited date format
							// df. A parse error ends the whole callback in the catch block, so no
							// update is sent.
							if (System.currentTimeMillis() >= (df.parse(pushInfo.getStartTime())).getTime()
									&& System.currentTimeMillis() <= df.parse(pushInfo.getEndTime()).getTime()) {
								// Only entries with this one resource code become marketing items.
								// Any other code in the response is ignored.
								if ("CP0230000003".equals(pushInfo.getResourceCode())) {
									BizInfoModule bizInfo = new BizInfoModule();
									List<AdAttributeModule> attributeList = pushInfo
											.getAdAttributeList();
									// Each attribute code fills one field. The image URL is taken
									// only from the code that matches imgType: ldpi uses CPC0045,
									// mdpi CPC0046, hdpi CPC0047 and xhdpi CPC0048. A later
									// matching attribute overwrites an earlier one.
									for (int j = 0; j < attributeList.size(); j++) {
										AdAttributeModule attr = attributeList
												.get(j);
										if ("CPC0002".equals(attr
												.getAttributeCode())) {
											bizInfo.setTitle(attr.getValue());
										}else if ("CPC0003".equals(attr
												.getAttributeCode())) {
											bizInfo.setMark(attr.getValue());
										}else if ("CPC0012".equals(attr
												.getAttributeCode())) {
											bizInfo.setHref_url(attr.getValue());
										}else if ("CPC0004".equals(attr
												.getAttributeCode())) {
											bizInfo.setDetail(attr.getValue());
										}else if ("CPC0013".equals(attr
												.getAttributeCode())) {
											bizInfo.setHref_detail(attr.getValue());
										}else if ("CPC0035".equals(attr
												.getAttributeCode())) {
											bizInfo.setImgTitle(attr.getValue());
										}else if ("CPC0036".equals(attr
												.getAttributeCode())) {
											bizInfo.setImgMark(attr.getValue());
										}else if ("CPC0037".equals(attr
												.getAttributeCode())) {
											bizInfo.setImgDetail(attr.getValue());
										}else if ("CPC0045".equals(attr
												.getAttributeCode())
												&& "ldpi".equals(imgType)) {
											bizInfo.setImgURL(attr.getValue());
										}else if ("CPC0046".equals(attr
												.getAttributeCode())
												&& "mdpi".equals(imgType)) {
											bizInfo.setImgURL(attr.getValue());
										}else if ("CPC0047".equals(attr
												.getAttributeCode())
												&& "hdpi".equals(imgType)) {
											bizInfo.setImgURL(attr.getValue());
										}else if ("CPC0048".equals(attr
												.getAttributeCode())
												&& "xhdpi".equals(imgType)) {
											bizInfo.setImgURL(attr.getValue());
										}else if ("CPC0049".equals(attr
												.getAttributeCode())) {
											bizInfo.setImgAndroid(attr.getValue());
										}else if ("CPC0001".equals(attr
												.getAttributeCode())) {
											bizInfo.setAdType(attr.getValue());
										}
									}

									bizInfo.setStartTime(pushInfo.getStartTime());
									bizInfo.setEndTime(pushInfo.getEndTime());

									bizInfo.setResouceid(pushInfo.getResouceid());
									bizInfo.setResourceCode(pushInfo.getResourceCode());
									bizInfo.setActivityCode(pushInfo.getActivityCode());
									bizInfo.setPopUpShow(false);

									bizInfostmep.add(bizInfo);
								}
							}
						}

						// bizInfos is refilled in place so that the adapters holding it see the
						// new entries. Two messages follow. The first carries no list and saves
						// and relays out what bizInfos holds now. The second carries the new list,
						// or null when it is empty, and for a non-null list the handler clears and
						// refills bizInfos from it again.
						if (mCMCCManager!=null) {
							if (bizInfos != null) {
								bizInfos.clear();
								bizInfos.addAll(bizInfostmep);
							}
							mHandler.sendEmptyMessage(MSG_UPDATE_BIZEINFO);

							//将推送消息更新到ui上
							RunLogCat.i(TAG,"更新推送消息"+" "+bizInfostmep.size());

							Message msg = new Message();
							msg.what = MSG_UPDATE_BIZEINFO;
							if (bizInfostmep.size()>0) {
								msg.obj = bizInfostmep;
							}else{
								msg.obj = null;
							}
							mHandler.sendMessage(msg);

							List<EventInfoModule> eventInfoList = new ArrayList<EventInfoModule>();
							for (BizInfoModule bizInfoModule : bizInfostmep) {
								EventInfoModule eventInfoModule = new EventInfoModule();
								eventInfoModule.setEventId("-1");
								eventInfoModule.setInfId("adShowSuccess");
								eventInfoModule.setEventMessage(bizInfoModule.getResourceCode() + ";"
										+ bizInfoModule.getActivityCode() + ";"
										+ bizInfoModule.getResouceid()+";"
										+ bizInfoModule.getAdType());
								eventInfoList.add(eventInfoModule);
							}
							EventInfoModule.uploadEventInfo(SpiritConnectStatusActivity.this,netType,phoneNum,eventInfoList);

						}
					} else {
						// A null header or a non-zero code is logged as an ad failure, in the same
						// code;error;message form as for recommended apps, together with the
						// portal AC name, AC IP and user IP. The failing host is also reported.
						int errorCode = -1;
						String errorMsg = null;
						if (responseHeader != null
								&& responseHeader.getCode() != 0) {
							errorCode = responseHeader.getCode();
							errorMsg = responseHeader.getErrorMessage();
						}
						//广告事件
						EventInfoModule eventInfoModule = new EventInfoModule();
						mCMCCManager.getCmccState().getFreeBiz();
						eventInfoModule.setEventId("-1");
						eventInfoModule.setInfId("adShowFail");
						eventInfoModule.setEventMessage("CP0230000003"
								+ ";" + errorCode + ";"
								+ (errorMsg == null ? "" : errorMsg));
						EventInfoModule.uploadEventInfo(SpiritConnectStatusActivity.this, netType, phoneNum, eventInfoModule,
								PortalAuthenticator.getAcName(),PortalAuthenticator.getAcIp(),PortalAuthenticator.getUserIp());


						Utils.uploadHostError(SpiritConnectStatusActivity.this,
								baseUrl, "pushMarketingBizInfo.service");
						// Retries once with the backup host only when the failed call used the
						// primary one. A failure from the backup does not match this test, so the
						// chain stops there.
						if ("wlan.portal.example".equals(baseUrl)) {
							retrieveBizInfo("admin.backup-portal.example");
						}
					}

				} catch (Exception e) {
					e.printStackTrace();

				}
			}
		});

		try {
			List<ReqPushBizMsgModule> requestPushBizResouceList = new ArrayList<ReqPushBizMsgModule>();
			ReqPushBizMsgModule reqResource = new ReqPushBizMsgModule();
			String lastUpdateTime = "";
			reqResource.resourceCode = "CP0230000003";
			reqResource.lastTime = lastUpdateTime;
			requestPushBizResouceList.add(reqResource);

			// 广告事件
			EventInfoModule eventInfoModule = new EventInfoModule();
			eventInfoModule.setEventId("-1");
			eventInfoModule.setInfId("adShowRequest");
			eventInfoModule.setEventMessage("CP0230000003");
			EventInfoModule.uploadEventInfo(this, netType, phoneNum, eventInfoModule);

			boolean isOrg = false;
			String orgPhoneNum = "";
			// When netType has a cached org status, the request is flagged as org and carries that
			// status's phone number; otherwise it carries an empty number.
			GovBusinessStatusModule orgStatus = (GovBusinessStatusModule) mCMCCManager.getOrgStateCache().get(netType);
			if (orgStatus!=null) {
				isOrg = true;
				orgPhoneNum = orgStatus.getPhone_num();
			}

			bizHelper.getPushBizMessages(getApplicationContext(), "0",
					requestPushBizResouceList, mCMCCManager.getCmccState(),
					mCMCCManager.getMperferce(), netType, isOrg, orgPhoneNum);
			// Set only after the request call returns without throwing. An exception while
			// building or sending the request leaves the flag as it was.
			isRetrieveBiz = true;

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void setDefaultBiz(){
		//首选更新预装数据
		String defaultText = mCMCCManager.getMperferce().last_bizinfo;
		if (Constant.CMCC_FREE.equals(netType)) {
			defaultText = mCMCCManager.getMperferce().last_bizinfo_free;
		}

		if(defaultText!=null && defaultText.length()>0){
			List<BizInfoModule> defaultList = JsonUtil.jsonStrToBizInfoList(defaultText);
			if (bizInfos !=null && defaultList!=null && defaultList.size()>0) {

				RunLogCat.i(TAG,  "去掉非有效期内");
				List<BizInfoModule> removeList = new ArrayList<BizInfoModule>();
				// Expired entries are collected first and removed afterwards, so the list is never
				// changed while it is being indexed.
				for(int i=0; i<defaultList.size(); i++){
					BizInfoModule module = defaultList.get(i);
					boolean isOutOfDate = Utils.isOutOfDate(module.getStartTime(), module.getEndTime(), "yyyy-MM-dd HH:mm:ss");
					if(isOutOfDate){
						removeList.add(module);
					}
				}

				for (int i=0; i<removeList.size(); i++) {
					defaultList.remove(removeList.get(i));
				}

				// When every saved entry has expired, bizInfos is left untouched and nothing is
				// relaid out.
				if (defaultList.size() == 0) {
					return;
				}

				bizInfos.clear();
				bizInfos.addAll(defaultList);

				// The handler message is sent only when something was pruned, so the shorter list
				// gets saved. For example, 3 saved entries with 1 expired leave 2 in bizInfos, and
				// those 2 are written back.
				if (removeList.size()>0) {
					mHandler.sendEmptyMessage(MSG_UPDATE_BIZEINFO);
				}
				updateTimeAndFlowLayout(this, bizInfos, viewFlag);
				updateMarketInfoList(viewFlag);
			}
		}
	}

	@Override
	protected void loginingUIUpdate() {
		conn_business_layout.setVisibility(View.GONE);
		if(mAnimDrawable != null){
			mAnimDrawable.start();
		}
		logining_linear.setVisibility(View.VISIBLE);
	}

	@Override
	protected void loginFailedUIUpdate() {
		if(mAnimDrawable != null){
			mAnimDrawable.stop();
			// Frame 0 is selected so that the next start begins from the first frame, not from
			// wherever the animation stopped.
			mAnimDrawable.selectDrawable(0);
		}
	}

	/**
	 * Used both when a login finishes and when the screen starts on CMCC-AUTO: it hides the
	 * progress panel, stops the animation and shows the connected content. logoutEndAnimation does
	 * the same steps.
	 */
	protected void loginEndAnimation() {
		logining_linear.setVisibility(View.GONE);
		if(mAnimDrawable != null){
			mAnimDrawable.stop();
		}
		conn_business_layout.setVisibility(View.VISIBLE);
	}

	protected void logoutStartAnimation() {
		conn_business_layout.setVisibility(View.GONE);
		if(mAnimDrawable != null){
			mAnimDrawable.start();
		}
		logining_linear.setVisibility(View.VISIBLE);
	}

	protected void logoutEndAnimation() {
		logining_linear.setVisibility(View.GONE);
		if(mAnimDrawable != null){
			mAnimDrawable.stop();
		}
		conn_business_layout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void logoutUIUpdate() {
		// Disables the disconnect button for the whole logout and puts netType in place of "$ssid"
		// in the progress title. logoutStartAnimation then starts the logo animation.
		disconnectBtn.setEnabled(false);
		disconnectBtn.setTextColor(getResources().getColor(R.color.dis_do_not_click));
		logining_linear.setVisibility(View.VISIBLE);
		conn_business_layout.setVisibility(View.GONE);
		loading_text.setText(getString(R.string.logouting));
		text_topbar.setText(getString(R.string.logouting2).replace("$ssid",netType));
		logoutStartAnimation();
	}

	@Override
	public void updateDisplay() {

		logining_linear.setVisibility(View.GONE); //正在登陆界面隐藏
		// loginState 0 shows the failure panel and 1 shows the logged-in content. Any other value
		// falls through to a live connection check.
		if (loginState == 0) { //登录失败

			logining_linear.setVisibility(View.VISIBLE);
			conn_business_layout.setVisibility(View.GONE);

			loading_text.setText(getString(R.string.error_login_failed));
			text_topbar.setText(getString(R.string.error_login_failed));
			disconnectBtn.setVisibility(View.GONE);
			findViewById(R.id.top_line).setVisibility(View.GONE);
		}else if(loginState==1){ //登录成功

			loading_text.setVisibility(View.GONE);
			conn_business_layout.setVisibility(View.VISIBLE);
			disconnectBtn.setVisibility(View.GONE);
			findViewById(R.id.top_line).setVisibility(View.GONE);

			disconnectBtn.setEnabled(true);
			disconnectBtn.setTextColor(getResources().getColor(R.color.white));
			//创建布局
			if (bizInfos!=null && bizInfos.size()>0 ) {
				updateTimeAndFlowLayout(this, bizInfos, viewFlag);
				updateMarketInfoList(viewFlag);
			}
			text_topbar.setText(getString(R.string.cmcc_conn).replace("$ssid", netType));
		} else if (!(mCMCCManager.getCmccState().getmConnState()).isConnected(this, netType) && !WLANUtils.isConnectToCMCCPEAP(this)){
			//处于未连接状态

			text_topbar.setText(getString(R.string.cmcc_disconnect).replace("$ssid", netType));
			mProgressLayout.setVisibility(View.GONE);
			disconnectBtn.setVisibility(View.GONE);
			findViewById(R.id.top_line).setVisibility(View.GONE);
			logoutEndAnimation();
			destoryRunning();
			if (isExit) {
				MainActivity ma = (MainActivity) getParent().getParent();
				ma.exitApp(mCMCCManager.getMperferce().pref_exit_close_wlan);
			}
		}else{

			text_topbar.setText(getString(R.string.cmcc_conn).replace("$ssid", netType));
			findViewById(R.id.top_line).setVisibility(View.VISIBLE);

			if (ConstantDefine.LAST_OPEN_CMCC_LOGIN_TYPE_FREE ==
					mCMCCManager.getMperferce().last_open_cmcc_login_type
					&& WLANUtils.isConnectToOPENSSID(this) && WLANUtils.isLoginOpenCMCC(this, mCMCCManager)) {
				disconnectBtn.setVisibility(View.GONE);

			}else{
				disconnectBtn.setVisibility(View.VISIBLE);
				disconnectBtn.setEnabled(true);
				disconnectBtn.setTextColor(getResources().getColor(R.color.white));
			}

			conn_business_layout.setVisibility(View.VISIBLE);
			if (!mCMCCManager.getCmccState().isRoaming() && bizInfos!=null) {
				bizInfos.size();
			}
	}

	// This check runs after whichever branch ran above. For a free login on the open SSID or on
	// open CMCC-WEB, it hides the disconnect button and replaces the title.
	if (ConstantDefine.LAST_OPEN_CMCC_LOGIN_TYPE_FREE ==
			mCMCCManager.getMperferce().last_open_cmcc_login_type
			&&((WLANUtils.isConnectToOPENSSID(this)||WLANUtils.isConnectToOpenSSID(this, "CMCC-WEB"))
					&& WLANUtils.isLoginOpenCMCC(this, mCMCCManager))) {
		disconnectBtn.setVisibility(View.GONE);
		text_topbar.setText(getString(R.string.score_cmcc_title));
	}
}


	@Override
	protected void logoutSuccessToast(String security) {
		try {
			String timeStr;
			// The toast reports the session length from the stored login time and the traffic from
			// netMeter, or "0" when there is no meter. If anything fails here, including the
			// navigation back to the access-point list, the error is logged and the activity
			// finishes.
			long time = mCMCCManager.getCmccState().getLoginedTime();
			timeStr = Utils.dateFormat2(time);
			String totalFlowStr ="0";
			if(netMeter!=null){
				totalFlowStr = NetMeterModule.formatSize(netMeter.getDeltaTotal()).replace(" ", "");
			}
			ToastUtil.showLongTip(this, "您在" + timeStr + "内共使用了" + totalFlowStr);

			destoryRunning();
			WLANActivityGroup nag = (WLANActivityGroup) getParent();
			nag.switchActivity("ap", false, null);
			nag.statusPageBackToExpandOne(netType, loginMode, security);
		} catch (Exception e) {
			RunLogCat.e(TAG + "==logoutSuccessToast", e.getMessage());
			finish();
		}
	}


	//保存在线广告展示 事件
	@Override
	protected void saveADDisplayEvent() {
		// Builds one adDisplay event for each stored recommended app and one for each current
		// marketing entry, and uploads them as a single batch. Nothing is uploaded when both
		// sources are empty.
		List<RecommendAppInfoModule> appList = CMCCProviderHelper.queryRecommendAppInfo(resolver, this, netType, false);
		List<EventInfoModule> adDisplayEventList = new ArrayList<EventInfoModule>();
		if (appList != null && appList.size() > 0) {
			for(int i=0; i<appList.size(); i++){
				RecommendAppInfoModule module = appList.get(i);
				EventInfoModule eventInfoModule = new EventInfoModule();
				eventInfoModule.setEventId("-1");
				eventInfoModule.setInfId("adDisplay");
				eventInfoModule.setEventMessage(module.getResourceCode() + ";"
						+ module.getActivityCode() + ";"
						+ module.getResouceid()+";");
				adDisplayEventList.add(eventInfoModule);
			}
		}
		if (bizInfos != null && bizInfos.size()>0) {
			for (BizInfoModule bizInfoModule : bizInfos) {
				EventInfoModule eventInfoModule = new EventInfoModule();
				eventInfoModule.setEventId("-1");
				eventInfoModule.setInfId("adDisplay");
				eventInfoModule.setEventMessage(bizInfoModule.getResourceCode() + ";"
						+ bizInfoModule.getActivityCode() + ";"
						+ bizInfoModule.getResouceid()+";"
						+ bizInfoModule.getAdType());
				adDisplayEventList.add(eventInfoModule);
			}
		}

		if (adDisplayEventList.size()>0) {
			EventInfoModule.uploadEventInfo(this, netType, phoneNum, adDisplayEventList);
		}
	}

	/**
	 * 获取离线URL
	 */
	public String getOfflineUrl(String offUrl) {
		// Takes out the segment containing "action" and uses its value as the path, then rejoins
		// the other segments. For example, a=1&action=login&b=2 becomes login?a=1&b=2. Any segment
		// that contains "action" anywhere is treated as the action.
		StringBuffer sb = new StringBuffer();
		String[] arr = offUrl.split("&");
		String action = "";
		for (int i = 0; i < arr.length; i++) {
			if (arr[i].indexOf("action") != -1) {
				action = arr[i].replace("action=", "");
			} else {
				sb.append(arr[i]).append("&");
			}
		}
		sb.deleteCharAt(sb.toString().length() - 1);
		return action + "?" + sb.toString();
	}

	@Override
	public String getCurrentPhoneNum() {
		return phoneNum;
	}

	public double convertMeter(long netmeter){
		// Divides a byte count by 1048576 to compare it with the limit in MB, so 104857600 bytes
		// gives 100.
		return netmeter/(1024*1024);
	}

	public void updateTimeAndFlowLayout(Context context, List<BizInfoModule> bizInfos, int viewFlag) {
		// The CMCC and roaming modes show the connection panel and rebind the timing and traffic
		// views that timingUIUpdate writes to. Roaming also shows the current rate text. The
		// already-logged-in mode hides the check panel and the connection panel and shows the tip
		// with the SSID filled in.
		if (viewFlag == CMCC_LOGIN_VIEW|| viewFlag == ALREADY_LOGIN_VIEW || viewFlag == ROAMING_LOGIN_VIEW) {
			if (viewFlag == CMCC_LOGIN_VIEW || viewFlag == ROAMING_LOGIN_VIEW) {
				connLayout.setVisibility(View.VISIBLE);
				alreadyLoginLayout.setVisibility(View.GONE);
				roamingLayout.setVisibility(View.GONE);
				timing = (TextView) timeAndFlowLayout.findViewById(R.id.timing);
				timing.getPaint().setFakeBoldText(true);
				traffic_show = (TextView) timeAndFlowLayout.findViewById(R.id.traffic_show);
				traffic_show.getPaint().setFakeBoldText(true);
				traffic_unit = (TextView) timeAndFlowLayout.findViewById(R.id.traffic_unit);

				if (viewFlag == ROAMING_LOGIN_VIEW) {
					roamingLayout.setVisibility(View.VISIBLE);
					((TextView) timeAndFlowLayout.findViewById(R.id.roaming_text1)).setText(Html.fromHtml(getString(R.string.rate_current)+
							RoamingTools.formatRateShort(getParent(), RoamingTools.getRoamingInfo(this, netType))));
					((TextView) timeAndFlowLayout.findViewById(R.id.roaming_text2)).setText(Html.fromHtml(getString(R.string.rate_daydefine2)));
				}
			} else if (viewFlag == ALREADY_LOGIN_VIEW) {
				mCheckLayout.setVisibility(View.GONE);
				connLayout.setVisibility(View.GONE);
				alreadyLoginLayout.setVisibility(View.VISIBLE);
				((TextView) timeAndFlowLayout.findViewById(R.id.already_login_text)).setText(getString(R.string.already_login_tips2).replace("$ssid", netType));
			}
		}
	}

	public void updateMarketInfoList(int viewFlag){
	// With the switch off, bizInfos is emptied and the open link is shown. With it on and the list
	// empty, a fetch from the primary host starts and the method returns; the fetch callback later
	// brings control back here through the handler. Only CMCC and already-logged-in modes push the
	// list to the adapter.
	boolean isMarketSwitchOn = mCMCCManager.getMperferce().is_market_info_switch_on;
	if (!isMarketSwitchOn) {
	bizInfos.clear();
	openMarketSwith.setVisibility(View.VISIBLE);
	}else{
	openMarketSwith.setVisibility(View.GONE);
	if (bizInfos.size() == 0) {
	retrieveBizInfo("wlan.portal.example");
	return;
	}
	}

	if (ALREADY_LOGIN_VIEW == viewFlag
	|| CMCC_LOGIN_VIEW == viewFlag) {
	refreshMarketInfoList();
	}
	}

	public void refreshMarketInfoList() {
		// Passes the same bizInfos object again, so the adapter shows whatever the list holds at
		// the moment.
		if (marketInfoAdapter != null) {
			marketInfoAdapter.setDataSource(bizInfos);
		}
	}
	public void receiveReward(View v){
		// Shows a fixed tip. Clicks on the receive_reward button are routed to onClick, which
		// createUI registers.
		ToastUtil.showShortTip(this, "receiveReward");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.lucky_ring: // 幸运大转盘
				long currentTime = System.currentTimeMillis(); //防连点
				// Taps less than 300 ms apart are dropped, and the timestamp moves forward even
				// for a dropped tap. Without a usable network, only a toast is shown.
				if (currentTime - lastTimeShareClick < 300L) {
					lastTimeShareClick = System.currentTimeMillis();
					return;
				}
				lastTimeShareClick = System.currentTimeMillis();
				if (!Utils.isNetworkeAvailable(this, mCMCCManager, false)) {
					ToastUtil.showShortTip(this, getString(R.string.score_no_internet));
					return;
				}
				Intent intent = new Intent(this, LuckyTurntableActivity.class);
				startActivity(intent);
				break;
			case R.id.receive_reward: // 领取奖励

				List<ScoreDetail> detailList = new ArrayList<ScoreDetail>();
				// Sends a single score item of 10 points with activity key 92 and type 1. The
				// result comes back through the listener and is shown by the
				// MSG_EARN_SCORE_CALLBACK case.
				detailList.add(new ScoreDetail.Builder().appendActivityKey(92)
						.appendType(1)
						.appendScoreCount(10)
						.appendDesc("连接成功，领取10积分")
						.build());
				mCMCCManager.receiveScoreReward("wlan.portal.example",this, new ShareRecordListener() {

					@Override
					public void notifyEvent(ShareRecordHelper.ShareEvent eventType, Object o, boolean isUploadError) {
						if (ShareRecordHelper.ShareEvent.EVENT_GET_COIN_REWARD == eventType) {
							mHandler.sendMessage(Message.obtain(mHandler,
									MSG_EARN_SCORE_CALLBACK, o));
						}
					}
				}, detailList);

				break;
			case R.id.participate_activity: // 参与活动
				// Records the click and then asks the MainActivity two levels up to select its
				// discovery tab.
				Utils.setUpLoadWangDaParams(this, "join_activities_click", "参与活动");
				((MainActivity)this.getParent().getParent()).selectTab("discovery");
				break;
			default:
				break;
		}
	}
	private long lastTimeShareClick;
	private LinearLayout conn_business_layout;
	private Button luckyRing; //幸运转盘
	private Button receiveReward; // 领取奖励
	private Button participateActivity; //参与活动
	public void checkBtnState(){

		// State 1 shows the reward button, which isExistReward may then hide, and hides the wheel.
		// State 2 shows only the wheel, and state 3 hides both. Any other value leaves both
		// buttons as they were.
		int val = mCMCCManager.getMperferce().connect_success_page_btn_state;
		switch (val) {
			case 1:  //领取奖励
				receiveReward.setVisibility(View.VISIBLE);
				isExistReward();
				luckyRing.setVisibility(View.GONE);
				break;
			case 2:   //幸运转盘
				receiveReward.setVisibility(View.GONE);
				luckyRing.setVisibility(View.VISIBLE);
				break;
			case 3:     // 都隐藏
				receiveReward.setVisibility(View.GONE);
				luckyRing.setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}

	@Override
	protected void actionForReceiveConfig() {
		// The buttons are looked up and their listeners attached only if createUI has not done so
		// yet, so checkBtnState never runs on null buttons.
		if (receiveReward == null) {
			receiveReward = (Button) findViewById(R.id.receive_reward);
			receiveReward.setOnClickListener(this);
		}
		if (luckyRing == null) {
			luckyRing = (Button) findViewById(R.id.lucky_ring);
			luckyRing.setOnClickListener(this);
		}
		checkBtnState();
	}

	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that constructs
	 * the activity. Worker threads and network callbacks in this class send or post to it to get
	 * their results onto that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_UPDATE_BIZEINFO:
					try {
						// A message carrying a list replaces the contents of bizInfos. In every
						// case the current list is then saved as JSON under the key setDefaultBiz
						// reads back for this network type, and the layout is rebuilt only when
						// the list is non-empty.
						if (msg.obj!=null && bizInfos!=null && (msg.obj instanceof List)) {
							RunLogCat.i(TAG,  "获取到新的推送消息");
							bizInfos.clear();
							bizInfos.addAll((List)msg.obj);
						}

						// 保存到SharePerference
						String bizinfosStr = JsonUtil.bizInfoListToJsonStr(bizInfos);
						RunLogCat.i(TAG, "bizinfosStr="+bizinfosStr);

						CMCCKeyValueList updateMap = new CMCCKeyValueList();
						CMCCEntity prefKeyValue = new CMCCEntity();
						if (Constant.CMCC_FREE.equals(netType)) {
							prefKeyValue.setKey("last_bizinfo_free");
						}else{
							prefKeyValue.setKey("last_bizinfo");
						}
						prefKeyValue.setValue(bizinfosStr);
						updateMap.getUpdateList().add(prefKeyValue);
						((CMCCApplication) getApplication()).updatePerferce(updateMap);

						if (bizInfos !=null&& bizInfos.size()>0) {
							updateTimeAndFlowLayout(SpiritConnectStatusActivity.this, bizInfos, viewFlag);
							updateMarketInfoList(viewFlag);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

					break;
				case MSG_bizRunnable:

					break;

				case MSG_LOAD_DATA: // 加载应用
					// The app list adapter is created lazily on the first load. After that, each
					// load only hands it the packageInfoList reference again.
					if (listViewAdapter == null) {
						listViewAdapter = new ListViewAdapter(SpiritConnectStatusActivity.this, mHandler);
						appListView.setAdapter(listViewAdapter);
						appListView.setExpanded(true); // 不让listview滚动
					}
					listViewAdapter.setListitem(packageInfoList);
					Utils.writeLog(TAG + "  MSG_LOAD_DATA   packageInfoList  "
									+ packageInfoList.size());

					break;
				case MSG_CLICK_RECOMMEND_APP: // 开启与下载针对推荐应用
					// arg1 selects the action, 1 to open and 2 to download. arg2 is the row
					// position plus one, which the events record.
					LauncherAndRecommendAppModule packageInfo = (LauncherAndRecommendAppModule) msg.obj;
					int flag = msg.arg1; // 1:打开应用 2:下载应用
					if (flag == 1) { // 开启应用
						try {
							RunLogCat.i("AllAppActivity", "调用了方法一打开");
							// The second launcher-intent method is tried only if the first throws.
							// If both throw, a failure toast is shown, and the appOpen event below
							// is still uploaded.
							Intent intent = Utils.getLauncherIntent(pm, packageInfo.getPackageName()); // 方法一
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						} catch (Exception e) {
							try {
								RunLogCat.i("AllAppActivity", "调用了方法二打开");
								Intent intent = Utils.getLauncherIntent2(pm,
										packageInfo.getPackageName()); // 方法二
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							} catch (Exception e2) {
								ToastUtil.showLongTip(SpiritConnectStatusActivity.this, "打开应用失败");
							}
						}

						//打开应用事件
						EventInfoModule eventInfoModule = new EventInfoModule();
						eventInfoModule.setEventId("-1");
						eventInfoModule.setInfId("appOpen");
						eventInfoModule.setEventMessage(packageInfo.getResourceCode() + ";"
								+ packageInfo.getActivityCode() + ";"
								+ packageInfo.getResouceid()+";"
								+ packageInfo.getAppName()+";"
								+ msg.arg2);
						EventInfoModule.uploadEventInfo(SpiritConnectStatusActivity.this, netType, phoneNum, eventInfoModule);

					} else if (flag == 2) { // 下载应用
						int position = msg.arg2;
						// The download opens the app's download URL in a web view rather than
						// fetching it here.
						Utils.startWebView(SpiritConnectStatusActivity.this,
								packageInfo.getAppDownloadUrl());

						//安装广告事件
						EventInfoModule eventInfoModule = new EventInfoModule();
						eventInfoModule.setEventId("-1");
						eventInfoModule.setInfId("appInstall");
						eventInfoModule.setEventMessage(packageInfo.getResourceCode() + ";"
								+ packageInfo.getActivityCode() + ";"
								+ packageInfo.getResouceid()+";"
								+ packageInfo.getAppName()+";"
								+ position);
						EventInfoModule.uploadEventInfo(SpiritConnectStatusActivity.this, netType, phoneNum, eventInfoModule);
					}

					break;
				case MSG_EARN_SCORE_CALLBACK:
					// Shows the error message from the response header of the score result. Any
					// other object type is ignored.
					if (msg.obj!=null && msg.obj instanceof ReturnScoreDetail) {
						ToastUtil.showShortTip(SpiritConnectStatusActivity.this,
								((ReturnScoreDetail)msg.obj).root.responseHeader.errorMessage);
					}

					break;
			}// switch end
		}

	};

	/**
	 * Shows rows of LauncherAndRecommendAppModule and reports row clicks as
	 * MSG_CLICK_RECOMMEND_APP messages to the handler it was given.
	 */
	public class ListViewAdapter extends BaseAdapter {

		private Context context;
		private Handler listViewHandler;

		public ListViewAdapter(Context c, Handler handler) {
			this.context = c;
			this.listViewHandler = handler;
		}

		List<LauncherAndRecommendAppModule> adInfoList = new ArrayList<LauncherAndRecommendAppModule>();

		public void setListitem(List<LauncherAndRecommendAppModule> packageInfoList) {
			// Keeps the caller's list rather than a copy, so later clear/addAll calls on
			// packageInfoList change what this adapter shows.
			this.adInfoList = packageInfoList;
			Utils.writeLog(TAG + "    ListViewAdapter  setListitem   packageInfoList  "
					+ packageInfoList.size());
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return adInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return adInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
							ViewGroup parent) {
			try{
			// Any exception while building a row is logged, and null is returned for that row.
			final LauncherAndRecommendAppModule packageInfo = adInfoList.get(position);
			View v;
			if (convertView == null) {
				LayoutInflater linf = LayoutInflater.from(context);
				v = linf.inflate(R.layout.app_listview_item, null);
			} else {
				v = convertView;
			}
			final ImageView app_icon = (ImageView) v.findViewById(R.id.app_icon);
			TextView app_name = (TextView) v.findViewById(R.id.app_name);
			final TextView app_summary = (TextView) v.findViewById(R.id.app_summary);
			app_icon.setVisibility(View.VISIBLE);

			// 定义展示APP的图标大小
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			int width = dm.widthPixels;
			// The icon edge is two elevenths of the screen width after a 40 dp margin. On a 1080
			// px screen where dip2px returns 120 for that margin, (1080 - 120) / 11 = 87, giving a
			// 174 by 174 px icon.
			int app_icon_size = (width - Utils.dip2px(context, 40)) / 11;
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(app_icon_size * 2, app_icon_size * 2);
			app_icon.setLayoutParams(layoutParams);
			app_icon.setImageResource(R.drawable.empty);

			// 名称
			String name;
			if (packageInfo.getAppName() != null) {
				name = packageInfo.getAppName();
			} else {
				name = packageInfo.getPackageName();
			}

			// Only recommended apps get icon handling. A local file wins, then a bitmap cached by
			// URL. Otherwise a placeholder shows while a background download runs, and an empty
			// URL gets the empty image.
			if("app_recommend".equals(packageInfo.getType())){
				if (Utils.isFileExist(packageInfo.getLocalIconUrl())) {
					app_icon.setImageURI(Uri.parse(packageInfo.getLocalIconUrl()));
				}else{
					app_icon.setImageResource(R.drawable.app_empty);
					final String imageUrl = packageInfo.getAppIconUrl();
					if(imageUrl!=null && imageUrl.length()>0){
						if (iconMap.get(imageUrl)!=null) {
							app_icon.setImageBitmap(iconMap.get(imageUrl));
						}else{
							//异步加载icon
							Thread loadImageRunnable = new Thread(new ImageDownloadTask(imageUrl, new ImageDownloadTask.ImageDownloadCallback() {
								@Override
								public void onLoadSuccess(String url, final Bitmap bitmap) {
									iconMap.put(imageUrl, bitmap);
									listViewHandler.post(new Runnable() {
										@Override
										public void run() {
											app_icon.setImageBitmap(bitmap);
										}
									});
								}

								@Override
								public void onLoadFailed(String url) {
								}
							}));
							loadImageRunnable.start();
							loadImageRunnableList.add(loadImageRunnable);
						}

					}else{
						app_icon.setImageResource(R.drawable.empty);
					}
				}
			}

			app_name.setText(name);
			// 简介
			String summary = packageInfo.getAppSummary();
			if (summary != null && !"".equals(summary)) {
				app_summary.setText(summary);
			}

				// Only recommended-app rows react to a tap. An app that is not installed is
				// downloaded, except that during a login only a wait toast is shown. An installed
				// app is opened.
				v.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if ("app_recommend".equals(packageInfo.getType())) {
							if (!packageInfo.isApkInstalled()) {
								if (isLoging) {
									ToastUtil.showLongTip(SpiritConnectStatusActivity.this, "正在登录中，请稍候...");
								} else {
									listViewHandler.sendMessage(listViewHandler.obtainMessage(
											MSG_CLICK_RECOMMEND_APP, 2, position + 1, packageInfo));
								}
							} else {
								listViewHandler.sendMessage(listViewHandler.obtainMessage(
										MSG_CLICK_RECOMMEND_APP, 1, position + 1, packageInfo));
							}
						}
					}
				});
			return v;
			}catch(Exception e){
                Utils.writeLog("the Exception happen at SpiritConnectStatusActivity " + e.getMessage());
                return null;
			}
		}

	}

	/**
	 * Handles a tap on one marketing entry: it logs the click, opens the matching detail or web
	 * page for the entry's ad type, and then records the view event.
	 */
	class BizClickListener implements View.OnClickListener{
		private BizInfoModule mBizInfo ;
		private  int mindex;

		public BizClickListener(BizInfoModule biz,int index){
			mBizInfo=biz;
			mindex=index;
		}

		@Override
		public void onClick(View v) {
			String conlicl = "";
			HashMap<String,String> map = new HashMap<String, String>();
			// The analytics summary is the image mark for type 3, empty for type 2, and the text
			// mark for all other types. A null mark becomes an empty string.
			if ("3".equals(mBizInfo.getAdType())) {
				conlicl = mBizInfo.getImgMark()!=null?mBizInfo.getImgMark():"";
			}
			else if ("2".equals(mBizInfo.getAdType())) {
				conlicl = "";
			}else {
				conlicl = mBizInfo.getMark()!=null?mBizInfo.getMark():"";
			}

			map.put("bizSummary",conlicl);

			mCMCCManager.mobclickAgentOnEvent(SpiritConnectStatusActivity.this, "clickBizInfo", map);

			// A type 3 entry opens the image dialog when it has an image URL. Otherwise it opens
			// the text dialog through the parent activity when it has detail text, or else its
			// link in a web view. Foreground detection is then turned off.
			if ("3".equals(mBizInfo.getAdType())) {
				if (!TextUtils.isEmpty(mBizInfo.getImgURL())) {
					Intent it = new Intent(SpiritConnectStatusActivity.this, AdDialogActivity.class);
					it.putExtra("adType", "3");
					it.putExtra("imgTitle", mBizInfo.getImgTitle());
					it.putExtra("imgMark", mBizInfo.getImgMark());
					it.putExtra("imgURL", mBizInfo.getImgURL());
					it.putExtra("url", mBizInfo.getHref_url());
					it.putExtra("imgAndroid", mBizInfo.getImgAndroid());
					it.putExtra("resouceid", mBizInfo.getResouceid());
					it.putExtra("resourceCode", mBizInfo.getResourceCode());
					it.putExtra("activityCode", mBizInfo.getActivityCode());
					it.putExtra("phoneNum", phoneNum);
					it.putExtra("netType", netType);
					SpiritConnectStatusActivity.this.startActivity(it);
				}else if(!TextUtils.isEmpty(mBizInfo.getDetail())){
					Intent it = new Intent(SpiritConnectStatusActivity.this, AdDialogActivity.class);
					it.putExtra("adType", "1");
					it.putExtra("title", mBizInfo.getTitle());
					it.putExtra("summary", mBizInfo.getMark());
					it.putExtra("content", mBizInfo.getDetail());
					it.putExtra("herfTitle", mBizInfo.getHref_detail());
					it.putExtra("url", mBizInfo.getHref_url());
					it.putExtra("resouceid", mBizInfo.getResouceid());
					it.putExtra("resourceCode", mBizInfo.getResourceCode());
					it.putExtra("activityCode", mBizInfo.getActivityCode());
					it.putExtra("phoneNum", phoneNum);
					it.putExtra("netType", netType);
					SpiritConnectStatusActivity.this.getParent().startActivityForResult(it,1);
				}else if(!TextUtils.isEmpty(mBizInfo.getHref_url())){
					Utils.startWebView(SpiritConnectStatusActivity.this, mBizInfo.getHref_url());
				}

				mCMCCManager.setNeedFrontGroundDetect(false);
			}else if (!"2".equals(mBizInfo.getAdType())) {
				// Other non-2 types open the text dialog when they have detail text or when the
				// link is missing, empty or the literal "null"; otherwise the link opens in a web
				// view. Type 2 entries only get the analytics and the view event.
				if ((mBizInfo.getDetail()!=null && !mBizInfo.getDetail().equals(""))
						|| (mBizInfo.getHref_url()==null || mBizInfo.getHref_url().length()<=0 || mBizInfo.getHref_url().toLowerCase().equals("null")) ) {
					Intent it = new Intent(SpiritConnectStatusActivity.this, AdDialogActivity.class);
					it.putExtra("adType", "1");
					it.putExtra("title", mBizInfo.getTitle());
					it.putExtra("summary", mBizInfo.getMark());
					it.putExtra("content", mBizInfo.getDetail());
					it.putExtra("herfTitle", mBizInfo.getHref_detail());
					it.putExtra("url", mBizInfo.getHref_url());
					it.putExtra("resouceid", mBizInfo.getResouceid());
					it.putExtra("resourceCode", mBizInfo.getResourceCode());
					it.putExtra("activityCode", mBizInfo.getActivityCode());
					it.putExtra("phoneNum", phoneNum);
					it.putExtra("netType", netType);
					SpiritConnectStatusActivity.this.getParent().startActivityForResult(it,1);
				}else{
					Utils.startWebView(SpiritConnectStatusActivity.this, mBizInfo.getHref_url());
				}

				mCMCCManager.setNeedFrontGroundDetect(false);
			}

			//信息点事件
			adInfoViewEvent(mBizInfo);
		}
	}

	/**
	 * Pager adapter whose pages are kept in views. Each page is added to the container when it is
	 * instantiated and removed when it is destroyed.
	 */
	class BizPagerAdapter extends PagerAdapter {

		public BizPagerAdapter() {
			super();
		}

		ArrayList<View> views = new ArrayList<View>();

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		public void setViews(Context context , List<BizInfoModule> bizInfos, int viewFlag) {
			// Rebuilds the single page for the given mode and rebinds the timing and traffic
			// fields to that page's views. For CMCC and already-logged-in modes with entries, it
			// also refills busiInfoLayout with one ad item per marketing entry.
			views.clear();
			if (viewFlag == CMCC_LOGIN_VIEW || viewFlag == ALREADY_LOGIN_VIEW
					|| viewFlag == ROAMING_LOGIN_VIEW) {
				View view = LayoutInflater.from(context).inflate(
						R.layout.iflytech_connect, null);
				LinearLayout already_login_layout = (LinearLayout) view.findViewById(R.id.already_login_layout);
				LinearLayout conn_layout = (LinearLayout) view.findViewById(R.id.conn_layout);
				LinearLayout roaming_info_layout = (LinearLayout)view.findViewById(R.id.roaming_info_layout);

				if (viewFlag == CMCC_LOGIN_VIEW
						|| viewFlag == ROAMING_LOGIN_VIEW) {
					mProgressLayout.setVisibility(View.VISIBLE);
					conn_layout.setVisibility(View.VISIBLE);
					already_login_layout.setVisibility(View.GONE);
					roaming_info_layout.setVisibility(View.GONE);
					timing = (TextView) view.findViewById(R.id.timing);
					timing.getPaint().setFakeBoldText(true);
					traffic_show = (TextView) view
							.findViewById(R.id.traffic_show);
					traffic_show.getPaint().setFakeBoldText(true);
					traffic_unit = (TextView) view
							.findViewById(R.id.traffic_unit);

					boolean isShowCmccAuto = false;
					if ("CMCC-AUTO".equals(netType)) {
						WifiConfiguration config = WLANUtils
								.getConfigBySsidAndSecurity(mWifiManager,
										"CMCC-AUTO",
										"EAP");
						if (config != null) {
							String identity = WLANUtils.getEAPIdentity(config);
							if (identity != null && identity.length() > 0) {
								String user = identity.replace("\"", "");
								isShowCmccAuto = Utils.isMobileNO(user);
							}
						}
					}

					if ("CMCC-EDU".equals(netType) || isShowCmccAuto) {
					} else if ("CMCC-AUTO".equals(netType)) {
					}

					if (viewFlag==ROAMING_LOGIN_VIEW) {
						roaming_info_layout.setVisibility(View.VISIBLE);
						((TextView) view.findViewById(R.id.roaming_text1)).setText(Html.fromHtml(getString(R.string.rate_current)+
								RoamingTools.formatRateShort(getParent(), RoamingTools.getRoamingInfo(SpiritConnectStatusActivity.this, netType))));
						((TextView) view.findViewById(R.id.roaming_text2)).setText(Html.fromHtml(getString(R.string.rate_daydefine2)));
					}

				} else if (viewFlag == ALREADY_LOGIN_VIEW) {
					mCheckLayout.setVisibility(View.GONE);
					conn_layout.setVisibility(View.GONE);
					already_login_layout.setVisibility(View.VISIBLE);
					((TextView) view.findViewById(R.id.already_login_text))
							.setText(getString(R.string.already_login_tips2)
									.replace("$ssid", netType));
				}
				this.views.add(view);
				//需要更新业务内容UI
				if ((viewFlag == ALREADY_LOGIN_VIEW || viewFlag == CMCC_LOGIN_VIEW)
						&& bizInfos != null && bizInfos.size() > 0) {

					//先将组件从listView中 取出来
										busiInfoLayout.removeAllViews();
										if (listViewAdapter!=null) {
											listViewAdapter.notifyDataSetChanged();
										}

					// The app list adapter is told to refresh after every item added, because
					// busiInfoLayout is that list's header view.
					for (BizInfoModule bizInfoModule : bizInfos) {
						addBussinessAdItem(busiInfoLayout, bizInfoModule);
						if (listViewAdapter!=null) {
							listViewAdapter.notifyDataSetChanged();
						}
					}

					mCMCCManager.getCmccState().isRoaming();
				}
			}
			notifyDataSetChanged();
		}

		/**
		 * Builds a tappable view for one marketing entry. Type 3 uses the image title and mark,
		 * type 2 shows empty text, and the other types use the text title and mark, with nulls
		 * turned into empty strings before being parsed as HTML.
		 */
		private View createBizView(Context context, BizInfoModule bizInfoModule){
			View view = LayoutInflater.from(context).inflate(R.layout.biz_view, null);
			TextView title = (TextView) view.findViewById(R.id.title);
			TextView business_text = (TextView) view.findViewById(R.id.business_text);

			if(bizInfoModule!=null){
				String titleStr="",biz_content="";
				if ("3".equals(bizInfoModule.getAdType())) {
					biz_content = bizInfoModule.getImgMark();
					titleStr = bizInfoModule.getImgTitle();
				}
				else if ("2".equals(bizInfoModule.getAdType())) {
					titleStr = biz_content="";
				}else {
					biz_content = bizInfoModule.getMark();
					titleStr = bizInfoModule.getTitle();

					if ((bizInfoModule.getDetail()==null || bizInfoModule.getDetail().equals("")) && bizInfoModule.getHref_detail()!=null && (bizInfoModule.getHref_detail().length()>0)) {

					}
				}
				if(biz_content == null)biz_content = "";
				business_text.setText(Html.fromHtml(biz_content));
				if(titleStr == null)titleStr = "";
				title.setText(Html.fromHtml(titleStr));

				BizClickListener listener = new BizClickListener(bizInfoModule,0);
				view.setOnClickListener(listener);
			}
			title.setVisibility(View.VISIBLE);
			return view;
		}

	}


	/**
	 * Listens for the free-login time-up action and unregisters itself from the activity the first
	 * time that action arrives. Any other action is ignored.
	 */
	class LoginTimeIsUP extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("score_cmcc_free_loginout_time_action".equals(action)) {
				unregisterReceiver(this);
			}
		}
	}

}
