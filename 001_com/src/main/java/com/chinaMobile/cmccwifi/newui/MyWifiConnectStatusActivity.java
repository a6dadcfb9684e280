/*
 * Shows the connected-Wi-Fi page inside a WLANActivityGroup tab. It takes the signal level and
 * SSID from the "netType" extra and checks the portal login state on a worker thread. Depending on
 * the result, it switches between the checking, connected and failed layouts. Background work (the
 * login check, push-message fetches for marketing info and recommended apps, database reads and
 * icon downloads) does not set views itself. Results come back to mhandler, which makes the UI
 * changes and saves fetched marketing info to preferences. Marketing entries live in bizInfos and
 * app rows in packageInfoList; each is changed in place and shared with an adapter. The four exits
 * back to the access-point list each call the parent group's refreshDetector and then
 * switchActivity("ap").
 */
package com.chinamobile.cmccwifi.newui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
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
import com.chinamobile.cmccwifi.activity.AllAppActivity;
import com.chinamobile.cmccwifi.activity.MainActivity;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.view.WLANActivityGroup;
import com.chinamobile.cmccwifi.view.LuckyTurntableActivity;
import com.chinamobile.cmccwifi.adapter.ImageDownloadTask;
import com.chinamobile.cmccwifi.adapter.MarketInfoAdapter;
import com.chinamobile.cmccwifi.business.AuthenPortalForCheck;
import com.chinamobile.cmccwifi.business.PushBizMessageDispather;
import com.chinamobile.cmccwifi.business.PushBizMessageHelper;
import com.chinamobile.cmccwifi.business.RecommendAppDownloadHelper;
import com.chinamobile.cmccwifi.business.ShareRecordHelper;
import com.chinamobile.cmccwifi.datamodule.Account;
import com.chinamobile.cmccwifi.datamodule.AdAttributeModule;
import com.chinamobile.cmccwifi.datamodule.BizInfoModule;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.datamodule.CMCCKeyValueList;
import com.chinamobile.cmccwifi.datamodule.GovBusinessStatusModule;
import com.chinamobile.cmccwifi.datamodule.LauncherAndRecommendAppModule;
import com.chinamobile.cmccwifi.datamodule.PushMarketingBizInfo;
import com.chinamobile.cmccwifi.datamodule.RecommendAppInfoModule;
import com.chinamobile.cmccwifi.datamodule.ReqPushBizMsgModule;
import com.chinamobile.cmccwifi.datamodule.ReturnScoreDetail;
import com.chinamobile.cmccwifi.datamodule.ScoreDetail;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.callback.ShareRecordListener;
import com.chinamobile.cmccwifi.event.IPushBizMsgCallback;
import com.chinamobile.cmccwifi.event.OnButtonClickListener;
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
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 连接成功后的页面
 */
public class MyWifiConnectStatusActivity extends BaseConnectStatusControler implements View.OnClickListener{

	/**
	 * Log tag. It is also the prefix of the lines that Utils.writeLog records about the app list.
	 */
	private String TAG = "ConnectStatusActivity";


	/**
	 * Message codes for mhandler's what field. They share one switch with the two status codes
	 * below, so every value across both groups must stay distinct: 1 to 7 and 11 to 12 do not
	 * overlap now.
	 */
	private final static int MSG_UPDATE_BIZEINFO = 1;
	private  final static int MSG_bizRunnable=2;
	private final static int MSG_LOAD_DATA=3;
	private final static int MSG_CLICK_RECOMMEND_APP=4;
	/**
	 * Handling this code runs updateDisplay, which turns the page into its disconnected state.
	 */
	public final static int MSG_UPDATEUI=5;
	private final static int MSG_EARN_SCORE_CALLBACK=6;
	private final static int MSG_QUERY_CONFIG=7;

	/**
	 * The login-check thread sends one of these 200 ms after it finishes: 11 when detectLoginState
	 * returns 1, and 12 for any other result.
	 */
	private final int MYWIFI_CONNECTED_SUCCESS_STATUS = 11;
	private final int MYWIFI_CONNECTED_FAIL_STATUS = 12;

	/**
	 * Application context taken in onCreate. It is used for toasts, the market switch, the
	 * recommend-app helpers and analytics events.
	 */
	private Context context;
	private CMCCApplication mapplication;
	private StringBuilder currentMywifiInfo;
	private TextView titletv;
	private TextView signaltv;
	private TextView statustv;
	private LinearLayout mcheckingly;
	private LinearLayout mcheckingLoginly;
	private LinearLayout mconnectedly;
	private TextView openMarketSwith;
	private LinearLayout titleBack;
	private Button disconnect_btn;
	private TextView wifiTitle;
	private TextView wifiSignal;
	private TextView wifiStatus;
	private TextView logintv;
	private WifiManager mWifiManager;
	private android.view.View wifiInfoLayout;
	private ImageView rightImage;
	private LinearLayout bussinessAdLayout;
	private ExpandableHeightListView appListView;
	private ListViewAdapter listViewAdapter;
	private ImageView ivVoice;
	private PackageManager pm;
	private long lastDisconnectBtnTouchTime = 0;
	private long lastTimeShareClick;
	private boolean isLoging=false;
	private int pageIndex = 0;
	/**
	 * Five signal labels, filled in onCreate before initViews runs.
	 * WifiManager.calculateSignalLevel(x, 5) returns 0 to 4, which indexes this array directly.
	 */
	private String[] wifiLevel=null;
	private CMCCManager mCMCCManager;
	/**
	 * Bitmaps keyed by icon URL, shared by both adapters. Download threads write to it and getView
	 * reads it. A URL already in the map is not downloaded again, but one requested again before
	 * its first download finishes starts a second download.
	 */
	private Map<String, Bitmap> iconMap = new HashMap<String, Bitmap>();

	private Button receiveReward;
	private Button participateActivity;
	private Button luckyRing;

	/**
	 * Parses the start and end times of pushed marketing entries in retrieveBizInfo. It uses the
	 * same pattern that is passed to Utils.isOutOfDate for cached entries and app rows.
	 */
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Density bucket from Utils.imageType. retrieveBizInfo accepts an image URL only from the
	 * attribute code paired with this value (ldpi, mdpi, hdpi or xhdpi). Any other value leaves
	 * the image URL unset.
	 */
	private String imgType = "";
	private String phoneNum = null;
	/**
	 * SSID reported when initViews ran. onResume leaves the page when the current SSID differs
	 * from it; while it is null, that comparison is skipped.
	 */
	private String lastSsid = null;
	/**
	 * Marketing entries shown by marketInfoAdapter. The list is never reassigned and is changed
	 * only with clear and addAll. updateMarketInfoList empties it whenever the market switch is
	 * off.
	 */
	private List<BizInfoModule> bizInfos = new ArrayList<BizInfoModule>();
	/**
	 * App rows shown by ListViewAdapter. MSG_LOAD_DATA refills this list in place and passes this
	 * same object to the adapter, so edits made here (for example by addAppLauncher) are what the
	 * list shows after the next notify.
	 */
	List<LauncherAndRecommendAppModule> packageInfoList = new ArrayList<LauncherAndRecommendAppModule>();

	public int recLen=0;
	/**
	 * Read once in onCreate from the use_umeng preference, where "1" means on. It gates the
	 * MobclickAgent pause and resume calls.
	 */
	private boolean isUseUmeng = false;
	private boolean mywifiStatus = true;
	private ExpandableHeightListView marketInfo;
	private MarketInfoAdapter marketInfoAdapter;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the "ap" page and is consumed; other keys go on to the default handling.
		if(keyCode==android.view.KeyEvent.KEYCODE_BACK){
			// The parent must be a WLANActivityGroup for this cast. The detector is refreshed
			// before the switch to the "ap" page. The title back arrow, the disconnect button and
			// an SSID change in onResume repeat the same two calls.
			WLANActivityGroup nag=(((WLANActivityGroup)getParent()));
			nag.refreshDetector();
			nag.switchActivity("ap", false,null);
			return true;
		}	
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("mytest", "MyWifiConnectStatusActivity onCreate");
		setContentView(R.layout.my_wifi_connect);
		context = getApplicationContext();
		// wifiLevel, mCMCCManager, netType, phoneNum and imgType must all be set before initViews
		// runs, because it and the threads it starts read them.
		wifiLevel=new String[] {
				context.getString(R.string.wifi_signal_0),context.getString(R.string.wifi_signal_1),context.getString(R.string.wifi_signal_2),context.getString(R.string.wifi_signal_3),context.getString(R.string.wifi_signal_4)};
		mapplication = (CMCCApplication) getApplication();
		mCMCCManager = ((CMCCApplication) getApplication()).getCMCCManager();
		mCMCCManager.getCmccState().setLastPage(ConstantDefine.STATE_PAGE);
		mCMCCManager.getCmccState().setRunState(ConstantDefine.RUN_IN_FOREGROUND);
		// netType here is the connected access-point name, saved to the shared state as the
		// connection page's network type. setDefaultBiz and the handler compare it with
		// Constant.CMCC_FREE to choose which preference key holds cached marketing info.
		netType = WLANUtils.getConnectedAP(this);
		mCMCCManager.getCmccState().setConnPageNetType(netType);
		pm = getPackageManager();
		phoneNum = mCMCCManager.getMperferce().my_phone_number;
		currentMywifiInfo = new StringBuilder();
		imgType = Utils.imageType(this);
		if(mCMCCManager != null){
			isUseUmeng =  "1".equals(mCMCCManager.getMperferce().use_umeng);
		}

		initViews();

		// One second after creation, MSG_QUERY_CONFIG fetches the client configuration on a worker
		// thread.
		mhandler.sendEmptyMessageDelayed(MSG_QUERY_CONFIG,1000);
	}


	/**
	 * Binds views and listeners and fills the title and signal lines from the intent extra. It
	 * then either starts the login check or, when the application already marks this Wi-Fi as
	 * connected, shows cached marketing info at once. It finishes by loading recommended apps and
	 * binding the three reward buttons, which checkBtnState in onResume expects to exist.
	 */
	private void initViews(){
		mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		titleBack = (LinearLayout)findViewById(R.id.mywifi_title_back);
		mcheckingly = (LinearLayout)findViewById(R.id.mywifi_checking_linear);
		mconnectedly = (LinearLayout)findViewById(R.id.mywifi_connect_linear);
		mcheckingLoginly =(LinearLayout)findViewById(R.id.mywifi_checking_layout);
		disconnect_btn = (Button)findViewById(R.id.mywifi_disconnect_btn);

		titletv = (TextView)findViewById(R.id.mywifi_text_topbar);
		signaltv = (TextView)findViewById(R.id.mywify_signal_text);
		statustv = (TextView)findViewById(R.id.mywify_status_text);
		logintv = (TextView) findViewById(R.id.mywifi_title_login_text);

		rightImage =(ImageView)findViewById(R.id.mywifi_check_ring);

		// The market list expands to its full height inside the page. bizInfos is handed over
		// before any data exists, so later fills only need refreshMarketInfoList.
		marketInfo = (ExpandableHeightListView)findViewById(R.id.market_info);
		marketInfoAdapter = new MarketInfoAdapter(this);
		marketInfo.setAdapter(marketInfoAdapter);
		marketInfoAdapter.setDataSource(bizInfos);
		marketInfo.setExpanded(true);

		openMarketSwith = (TextView)findViewById(R.id.open_market_info_switch_text);

		initCheck360View();
		openMarketSwith.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
		openMarketSwith.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the stored switch and shows a toast only when turning it on.
				// updateMarketInfoList reads the switch again, so the new value must already be
				// visible through getMperferce for the list to follow.
				boolean isSwitchOn = mCMCCManager.getMperferce().is_market_info_switch_on;
				if (isSwitchOn) {
					Utils.setBoolFieldVal(MyWifiConnectStatusActivity.this,"is_market_info_switch_on", false);
				} else {
					ToastUtil.showLongTip(context,getString(R.string.market_info_getting));
					Utils.setBoolFieldVal(MyWifiConnectStatusActivity.this,"is_market_info_switch_on", true);
				}
				updateMarketInfoList();
			}
		});
		wifiInfoLayout = findViewById(R.id.wifi_info_layout);
		wifiTitle =(TextView)wifiInfoLayout.findViewById(R.id.mywify_item_titel);
		wifiSignal =(TextView)wifiInfoLayout.findViewById(R.id.mywify_item_signal_text);
		wifiStatus =(TextView)wifiInfoLayout.findViewById(R.id.mywify_item_status_text);
		logintv.setVisibility(View.GONE);
		appListView = (ExpandableHeightListView)findViewById(R.id.app_gridview);
		ivVoice = (ImageView)findViewById(R.id.iv_voice);
		ivVoice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent=new Intent(MyWifiConnectStatusActivity.this,WebActivity.class);
				startActivity(intent);
			}
		});

		// The business ad container becomes the header of the app list, so marketing items added
		// to it scroll together with the app rows.
		bussinessAdLayout = generateBusinessAdContainer(this);
		appListView.addHeaderView(bussinessAdLayout);
		mconnectedly.setVisibility(View.GONE);
		// The extra is read as a level, a plus sign, then the SSID. For "-60+Home" the plus is at
		// index 3, so the title shows "Home" and the level text below is "-60". An empty extra, a
		// leading plus or a trailing plus falls back to the connected AP name, and ssid then holds
		// that name.
		String ssid = getIntent().getStringExtra("netType");
		if (TextUtils.isEmpty(ssid)||ssid.indexOf("+")<=0||ssid.indexOf("+")+1 >= ssid.length()) {
			ssid = WLANUtils.getConnectedAP(this);
			if(!TextUtils.isEmpty(ssid)){
				titletv.setText("已连接 "+ssid);
			} else {
				titletv.setText("WIFI 已连接");
			}

		} else {
			titletv.setText("已连接"+ssid.substring(ssid.indexOf("+")+1));
		}
		// The signal and speed lines are filled only when Wi-Fi is enabled; otherwise they keep
		// their layout text.
		if(mWifiManager.isWifiEnabled()){
			WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
			lastSsid = wifiInfo.getSSID();
			if(wifiInfo!=null){

				int linkSpeed = wifiInfo.getLinkSpeed(); //当前连接速度
				String levelStr = null;
				// The level text is cut from all the characters ahead of the plus. It stays null
				// when the extra has no plus past index 0, and the
				// next line then uses 1.
				if(ssid!=null&&ssid.indexOf("+")> 0&&ssid.indexOf("+")-1 < ssid.length()){
					levelStr = ssid.substring(0,ssid.indexOf("+"));
				}
				// The text before the plus must parse as an int. With "-60+Home" rssi is -60; with
				// no level part it is 1. The resulting 0 to 4 level picks the label from
				// wifiLevel.
				int rssi = (levelStr == null|| "".equals(levelStr.trim())) ? 1: Integer.valueOf(levelStr.trim()).intValue(); //当前wifi信号值
				signaltv.setText(getString(R.string.mywifi_signal)+" : "+wifiLevel[WifiManager.calculateSignalLevel(rssi, 5)]);
				statustv.setText(getString(R.string.mywifi_status)+"  : "+ linkSpeed + "Mbps");
			}
		}

		// The loading ring spins at a constant speed while the check runs. It sits in the checking
		// layout, which the success path hides.
		rightImage.setImageResource(R.drawable.loading);
		Animation animation = AnimationUtils.loadAnimation(this,R.anim.roate);
		animation.setInterpolator(new LinearInterpolator());
		rightImage.setAnimation(animation);

		// misMywifiConnected belongs to the application, not this page. After one successful
		// check, later visits skip checking until the disconnect button clears it.
		if (!mapplication.misMywifiConnected) {
			new Thread(new Runnable() {			
				@Override
				public void run() {
					AuthenPortalForCheck check = new AuthenPortalForCheck();
					// detectLoginState makes a network check, so it runs here and not on the UI
					// thread. Its result is read as 1 for internet reachable, 0 for portal login
					// needed, and any other value for no internet.
					final int res =check.detectLoginState(MyWifiConnectStatusActivity.this);
					if(res==1){
						// On success, the roaming phone book is synced, the flag is set and
						// marketing info is requested. The connected layout is shown 200 ms later.
						// The marketing result arrives on its own as MSG_UPDATE_BIZEINFO.
						getRoamingSsids();
						mapplication.misMywifiConnected = true;
						//获取营销包
						retrieveBizInfo("portal.example");
						mhandler.sendEmptyMessageDelayed(MYWIFI_CONNECTED_SUCCESS_STATUS, 200);
					}else {
						// The prompt text is posted before the fail status, which is sent with a
						// 200 ms delay. So logintv already holds the right message when the fail
						// case makes it visible. Result 0 gets a tappable login link and any other
						// result gets the no-internet text.
						mhandler.post(new Runnable() {
							@Override
							public void run() {
								if(res==0){
									logintv.setText(Html.fromHtml("此wifi需要<a href= \"http://portal.example \">登录</a>才能上网"));
									//给textview设置可以点击的属性
									logintv.setMovementMethod(LinkMovementMethod.getInstance());
								}else{
									logintv.setText("此wifi热点，不能连接互联网！");
								}
							}
						});
						mhandler.sendEmptyMessageDelayed(MYWIFI_CONNECTED_FAIL_STATUS, 200);
					}
				}
			}).start();

		} else {
			// Already-connected path: it shows the connected layout and progress area, then
			// setDefaultBiz fills marketing entries from the preference cache without a network
			// call.
			mconnectedly.setVisibility(View.VISIBLE);
			mcheckingly.setVisibility(View.GONE);
			mProgressLayout.setVisibility(View.VISIBLE);
			setDefaultBiz();
		}

		disconnect_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the application flag makes the next visit to this page run the login
				// check again.
				mWifiManager.disconnect();
				mapplication.misMywifiConnected = false;
				WLANActivityGroup nag=(((WLANActivityGroup)getParent()));
				nag.refreshDetector();
				nag.switchActivity("ap", false,null);
			}
		});
		titleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WLANActivityGroup nag=(((WLANActivityGroup)getParent()));
				nag.refreshDetector();
				nag.switchActivity("ap", false,null);
			}
		});

		float density	 = this.getResources().getDisplayMetrics().density;
		// The guide is shown once. The preference is written as true before the guide starts, so
		// later onCreate calls skip it.
		if (!mCMCCManager.getMperferce().is_show_lingxi_guide) {
			CMCCKeyValueList updateMap = new CMCCKeyValueList();
			CMCCEntity prefKeyValue = new CMCCEntity();
			prefKeyValue.setKey("is_show_lingxi_guide");
			prefKeyValue.setValue(true);
			updateMap.getUpdateList().add(prefKeyValue);
			((CMCCApplication)getApplication()).updatePerferce(updateMap);
			Intent showGuidePage = new Intent(this,LingXiIntroActivity.class);
			startActivity(showGuidePage);
		}

		// Reads saved recommended apps on a worker thread; the rows reach the list through
		// MSG_LOAD_DATA.
		recommendAppUIUpdate();
		receiveReward = (Button) findViewById(R.id.receive_reward);
		participateActivity = (Button) findViewById(R.id.participate_activity);
		luckyRing = (Button) findViewById(R.id.lucky_ring);

		// The three buttons share the activity's onClick, which switches on the view id.
		receiveReward.setOnClickListener(this);
		participateActivity.setOnClickListener(this);
		luckyRing.setOnClickListener(this);

	}

	/**
	 * Hides the reward button when the stored JSON list of reward records holds an entry
	 * containing both the name of account 5 and today's date from Utils.getNowDate. With no stored
	 * JSON nothing changes, and the button keeps the visibility checkBtnState gave it.
	 */
	private void isExistReward() {
		String json = SharedPreferencesUtils.getValue(this, "share_prefer_get_coin_phone_time_success", "");
		if(!TextUtils.isEmpty(json)) {
			Type type = new TypeToken<List<String>>() {
			}.getType();
			List<String> list = (List<String>) JsonUtil.jsonToEntity(json, type);
			Account account = AccountHelper.getInstance(this).getAccount(5);
			String phoneNum = account.getName();
			String date = Utils.getNowDate();
			for(String str :list) {
				if(str.contains(phoneNum) && str.contains(date)) {
					receiveReward.setVisibility(View.GONE);
					continue;
				} else receiveReward.setVisibility(View.VISIBLE);
			}
		}
	}

	public static String conver(String str) {
		String result = "";
		for (int i = 0; i < str.length(); i++) {
			String temp = "";
			int strInt = str.charAt(i);
			if (strInt > 127) {
				temp += "\\u" + Integer.toHexString(strInt);
			} else {
				temp = String.valueOf(str.charAt(i));
			}
			result += temp;
		}
		return result;
	}



	/**
	 * Runs on the login-check thread, after a successful result and before the flag is set. It
	 * hands the application object to RoamingTools.syncPhoneBook.
	 */
	private void getRoamingSsids() {
		RoamingTools.syncPhoneBook(mapplication);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The MobclickAgent pause and resume calls are both gated on the same isUseUmeng flag, so
		// they always come in pairs.
		if(isUseUmeng){
			MobclickAgent.onPause(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Posted instead of run at once, so the 360 data refresh and the scroll reset happen after
		// onResume returns. mScrollView may be null, so it is checked first.
		mhandler.post(new Runnable() {
			@Override
			public void run() {
				init360Data();
				if(mScrollView!=null){
					mScrollView.scrollTo(0, 0);
				}
			}
		});

		// mWifiManager is normally set in initViews; this covers a resume that arrives while it is
		// still null.
		if(mWifiManager == null){
			mWifiManager =(WifiManager) getSystemService(Context.WIFI_SERVICE); 
		}
		boolean isBack = false;
		// A null connection info, or an SSID different from lastSsid, counts as leaving this
		// network and sends the user back to the access-point list. When lastSsid is null, only a
		// null connection info does that. The rest of onResume still runs after the switch.
		WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
		if(wifiInfo == null){
			isBack = true;
		}else {
			if(lastSsid != null){
				if(!wifiInfo.getSSID().equals(lastSsid)){
					isBack = true;
				}
			}
		}
		if(isBack){
			WLANActivityGroup nag=(((WLANActivityGroup)getParent()));
			nag.refreshDetector();
			nag.switchActivity("ap", false,null);
		}
		if(isUseUmeng){
			MobclickAgent.onResume(this);
		}

		// Each resume checks the market switch again. With the switch on and an empty list, this
		// starts a new marketing fetch. It also reapplies the reward button states.
		updateMarketInfoList();
		checkBtnState();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * 获取推荐应用
	 */
	protected void getRecommendApp() {
		// The request, the org lookup and the dispatcher call all run on a new thread. Only the
		// recommend-app resource is requested, and its last time is null.
		Runnable getRecommendAppRunnable = new Runnable() {
			@Override
			public void run() {
				List<ReqPushBizMsgModule> requestPushBizResouceList = new ArrayList<ReqPushBizMsgModule>();
				ReqPushBizMsgModule reqResource = new ReqPushBizMsgModule();
				reqResource.resourceCode = "CP0230000004"; // 推荐应用
				reqResource.lastTime = null;
				requestPushBizResouceList.add(reqResource);

				PushBizMessageDispather pushDispather = new PushBizMessageDispather();
				String ssid = WLANUtils.getConnectedAP(MyWifiConnectStatusActivity.this);
				boolean isOrg = false;
				String orgPhoneNum = "";
				// An org status cached for the current SSID marks the request as org and supplies
				// its phone number. Without one, the request goes out with false and an empty
				// number.
				GovBusinessStatusModule orgStatus = (GovBusinessStatusModule) mCMCCManager.getOrgStateCache().get(ssid);
				if(orgStatus != null){
					isOrg = true;
					orgPhoneNum = orgStatus.getPhone_num();
				}
				pushDispather.searchBizMessages(MyWifiConnectStatusActivity.this.context,
						mCMCCManager.getCmccState(), mCMCCManager.getMperferce(),requestPushBizResouceList,new PushBizMessageDispather.PushMessageCallback() {
					@Override
					public void handlePushMessage(ResponseHeader header,
							Map<String, List> bizMessageMap) {
						// Only a zero code with a non-empty list under the recommend code changes
						// anything. The header timestamp becomes the stored last-update time, and
						// each app is passed to the download helper. Any other outcome leaves
						// stored data and the list untouched.
						if (header != null && header.getCode() == 0) {
							if (bizMessageMap != null) {
								List appList = bizMessageMap.get("CP0230000004");
								if (appList != null && appList.size() > 0) {
									// 更新客户端应用推荐的最后更新时间
									CMCCKeyValueList updateMap = new CMCCKeyValueList();
									CMCCEntity prefKeyValue = new CMCCEntity();
									prefKeyValue.setKey("last_update_recommend_time_cmcc");
									prefKeyValue.setValue(header.getTimestamp());
									updateMap.getUpdateList().add(prefKeyValue);
									((CMCCApplication)getApplication()).updatePerferce(updateMap);
									// One helper, built with the current netType, handles every
									// returned app in turn.
									RecommendAppDownloadHelper downHelper = new RecommendAppDownloadHelper(context,netType,false);
									for (int i = 0; i < appList.size(); i++) {
										RecommendAppInfoModule recommendAppInfoModule = (RecommendAppInfoModule) appList.get(i);
										downHelper.download(recommendAppInfoModule);
									}

									/**
									 * 等待3秒钟，再进行UI更新，让下载程序有机会把下载好的图标插入数据库，不然可能UI显示上有默认图标。
									 * */
									try {
										// The sleep blocks whichever thread runs this callback for
										// three seconds; then recommendAppUIUpdate starts its own
										// reload thread.
										Thread.sleep(3000);
									} catch (InterruptedException e) {

									}
									recommendAppUIUpdate();
								}
							}
						} else if (header != null && header.getCode() != 0) {
							int code = header.getCode();
							String message = header.getErrorMessage();
						}

					}}
				,ssid,isOrg,orgPhoneNum);
			}
		};
		Thread thread = new Thread(getRecommendAppRunnable);
		thread.start();
	}

	/**
	 * 应用推荐的UI更新
	 */
	protected void recommendAppUIUpdate() {
		// Built into a separate list on a worker thread. MSG_LOAD_DATA copies it into the shared
		// list on the UI thread and hands that to the adapter.
		Runnable recommendAppUIUpdateRunnable = new Runnable() {
			@Override
			public void run() {
				final List<LauncherAndRecommendAppModule> loadedList = new ArrayList<LauncherAndRecommendAppModule>();
				List<RecommendAppInfoModule> appList = CMCCProviderHelper.queryRecommendAppInfo(getContentResolver(),context,netType,false);
				if (appList != null && appList.size() > 0) {
					for (int i = 0; i < appList.size(); i++) {
						// Entries with this one resource code are skipped: they are neither shown
						// nor deleted when expired.
						if(!appList.get(i).getResourceCode().equals("CP2000000005")){
							RecommendAppInfoModule recommendAppInfoModule = (RecommendAppInfoModule) appList.get(i);
							RunLogCat.e(TAG,recommendAppInfoModule.getPackageName()+"      "+recommendAppInfoModule.getLocalIconUrl().toString());
							// An expired entry is deleted by its package name only.
							if (Utils.isOutOfDate(recommendAppInfoModule.getStartTime(), recommendAppInfoModule.getEndTime(), "yyyy-MM-dd HH:mm:ss")) {
								CMCCProviderHelper.deleteRecommendAppInfo(getContentResolver(),netType,recommendAppInfoModule.getPackageName(),false);// 把过期的应用信息移除
								// After removing from the list the index steps back, so the entry
								// that slides into slot i is still visited.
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
								// Rows get the type app_recommend, which ListViewAdapter checks
								// before loading icons and acting on clicks.
								packageInfo.setType("app_recommend");
								loadedList.add(packageInfo);
							}
						}
					}
				}
				// Sent even when the list is empty. The handler then clears packageInfoList, which
				// also drops any launcher rows and the add placeholder.
				mhandler.sendMessage(mhandler.obtainMessage(MSG_LOAD_DATA, loadedList));
			}
		};

		Thread thread = new Thread(recommendAppUIUpdateRunnable);
		thread.start();
	}

	/**
	 * 删除推荐应用
	 * @param packageInfo
	 */
	private void deleteRecommendApp(
			LauncherAndRecommendAppModule packageInfo) {
		// Deletes only the database row for this package under the current netType. Callers remove
		// the row from the adapter list themselves.
		if (packageInfo != null&&packageInfo.getPackageName()!=null) {
			CMCCProviderHelper.deleteRecommendAppInfo(getContentResolver(), netType, packageInfo.getPackageName(),false);
		}
	}

	private void updateAppLauncher(
			List<LauncherAndRecommendAppModule> packageInfoList) {
		// Joins the package names of app_launcher rows with ";" and stores them under
		// pref_app_launcher_package. A separator follows any row that is not the list's last. So
		// [launcher a, launcher b, add placeholder] gives "a;b;", because the placeholder has no
		// package name and is skipped.
		StringBuffer keyValue = new StringBuffer();
		for (int i = 0; i < packageInfoList.size(); i++) {
			if (packageInfoList.get(i).getPackageName() != null && packageInfoList.get(i).getPackageName().length() > 0 && packageInfoList.get(i).getType().equals("app_launcher")) {
				keyValue.append(packageInfoList.get(i).getPackageName());
				if (i < packageInfoList.size() - 1) {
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
	// 选择应用后返回的结果，for app launcher
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 3 matches the AllAppActivity launch from the add tile. Only RESULT_OK with
		// a non-empty packageName adds a launcher.
		if (requestCode == 3) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				String packageName = data.getExtras()
				.getString("packageName");
				if (packageName != null && packageName.length() > 0) {
					addAppLauncher(packageName);
				}
				break;
			}
		}
	}

	/**
	 * Adds one launcher row unless a launcher row with the same package already exists, keeping
	 * the add placeholder last. It then saves the launcher set, logs an addQuickApp event with the
	 * app name and asks the handler to rebind. A duplicate only shows the have_added toast.
	 */
	private void addAppLauncher(String packageName) {
		boolean exists = false;
		for (int i = 0; i < packageInfoList.size(); i++) {
			if (packageInfoList.get(i).getPackageName() != null && packageInfoList.get(i).getPackageName().length() > 0 && packageInfoList.get(i).getPackageName().equals(packageName) && packageInfoList.get(i).getType() == "app_launcher") {
				exists = true;
				break;
			}
		}
		if (!exists) {
			// A last entry that is the "add" placeholder is dropped so the new launcher can go in,
			// then re-appended below so the placeholder stays last.
			if (!packageInfoList.isEmpty() && "add".equals(packageInfoList.get(packageInfoList.size() - 1).getAppName())) {
				packageInfoList.remove(packageInfoList.size() - 1);
			}
			LauncherAndRecommendAppModule packageInfo = new LauncherAndRecommendAppModule();
			packageInfo.setPackageName(packageName);
			Utils.fillPackageInfo(pm, packageInfo);
			packageInfo.setType("app_launcher");
			packageInfoList.add(packageInfo);
			updateAppLauncher(packageInfoList);

			HashMap<String,String> map=new HashMap<String,String>();
			map.put("appName", packageInfo.getAppName());
			mCMCCManager.mobclickAgentOnEvent(context,"addQuickApp",map);

			// reset a placeholder
			LauncherAndRecommendAppModule addInfo = new LauncherAndRecommendAppModule();
			addInfo.setAppName("add");
			packageInfoList.add(addInfo);
			// Sent without an obj, so MSG_LOAD_DATA keeps packageInfoList as edited here and just
			// rebinds it to the adapter.
			mhandler.sendEmptyMessage(MSG_LOAD_DATA);
			CMCCKeyValueList updateMap = new CMCCKeyValueList();
			CMCCEntity prefKeyValue = new CMCCEntity();
			// Adding a launcher sets is_download_recommend_app to false, the same as tapping a
			// recommended tile.
			prefKeyValue.setKey("is_download_recommend_app");
			prefKeyValue.setValue(false);
			updateMap.getUpdateList().add(prefKeyValue);
			((CMCCApplication)getApplication()).updatePerferce(updateMap);

		} else {
			ToastUtil.showLongTip(context, getString(R.string.have_added));
		}
	}

	/**
	 * Requests marketing entries from host and filters them in the callback. An entry is kept only
	 * when the current time lies within its start and end times and its resource code is the
	 * marketing one. Kept entries go to mhandler as MSG_UPDATE_BIZEINFO, with obj set to null when
	 * none pass. The callback builds its list separately, so bizInfos is changed only on the
	 * handler's thread.
	 */
	protected void retrieveBizInfo(final String host){
		PushBizMessageHelper bizHelper = new PushBizMessageHelper(host);
		bizHelper.setCallback(new IPushBizMsgCallback() {
			@Override
			public void notifyEvent(ResponseHeader header,
					List<PushMarketingBizInfo> list) {
				try{
					if(header != null&&header.getCode() == 0) {
						List<BizInfoModule> bizInfostmep = new ArrayList<BizInfoModule>();
						for(int i = 0; (list != null&&i<list.size()); i++) {
							PushMarketingBizInfo pushInfo = list.get(i);
							// A start or end time that df cannot parse throws here. The catch
							// below then drops the whole batch, and no message is sent.
							if(System.currentTimeMillis() >= df.parse(pushInfo.getStartTime()).getTime() &&
									System.currentTimeMillis() <= df.parse(pushInfo.getEndTime()).getTime() &&
									"CP0230000003".equals(pushInfo.getResourceCode())) {
								BizInfoModule bizInfo = new BizInfoModule();
								List<AdAttributeModule> attributeList = pushInfo.getAdAttributeList();
								// Each attribute code fills one field, and a repeated code
								// overwrites the earlier value. Of the four image codes, only the
								// one paired with imgType can set the image URL.
								for(int j=0;j<attributeList.size();j++){
									AdAttributeModule attr = attributeList.get(j);
									if("CPC0002".equals(attr.getAttributeCode()))
										bizInfo.setTitle(attr.getValue());
									else if("CPC0003".equals(attr.getAttributeCode()))
										bizInfo.setMark(attr.getValue());
									else if("CPC0012".equals(attr.getAttributeCode()))
										bizInfo.setHref_url(attr.getValue());
									else if("CPC0004".equals(attr.getAttributeCode()))
										bizInfo.setDetail(attr.getValue());
									else if("CPC0013".equals(attr.getAttributeCode()))
										bizInfo.setHref_detail(attr.getValue());
									else if("CPC0035".equals(attr.getAttributeCode()))
										bizInfo.setImgTitle(attr.getValue());
									else if("CPC0036".equals(attr.getAttributeCode()))
										bizInfo.setImgMark(attr.getValue());
									else if("CPC0037".equals(attr.getAttributeCode()))
										bizInfo.setImgDetail(attr.getValue());
									else if("CPC0045".equals(attr.getAttributeCode())&&"ldpi".equals(imgType))
										bizInfo.setImgURL(attr.getValue());
									else if("CPC0046".equals(attr.getAttributeCode())&&"mdpi".equals(imgType))
										bizInfo.setImgURL(attr.getValue());
									else if("CPC0047".equals(attr.getAttributeCode())&&"hdpi".equals(imgType))
										bizInfo.setImgURL(attr.getValue());
									else if("CPC0048".equals(attr.getAttributeCode())&&"xhdpi".equals(imgType))
										bizInfo.setImgURL(attr.getValue());
									else if("CPC0049".equals(attr.getAttributeCode()))
										bizInfo.setImgAndroid(attr.getValue());	
									else if("CPC0001".equals(attr.getAttributeCode()))
										bizInfo.setAdType(attr.getValue());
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
						// The message is sent even when nothing passed the filter; the handler
						// then keeps the current list but still saves it and shows the connected
						// layout.
						if (mCMCCManager != null){
							Message msg = new Message();
							msg.what = MSG_UPDATE_BIZEINFO;
							if(bizInfostmep.size()>0){
								msg.obj = bizInfostmep;
							}else{
								msg.obj = null;
							}
							mhandler.sendMessage(msg);

						}
					} else {
						if (header != null && header.getCode() != 0) {
							int code = header.getCode();
							String message = header.getErrorMessage();
						}
						// A failed or missing response reports the host error and retries once on
						// the backup host. A failure there stops, because only the primary host
						// triggers the retry.
						Utils.uploadHostError(MyWifiConnectStatusActivity.this, host, "pushMarketingBizInfo.service" );
						if("portal.example".equals(host)){
							retrieveBizInfo("portal-backup.example");
						}
					}
				}catch(Exception e){ e.printStackTrace();}
			}

		});
		try {
			// The request carries an empty last-update time and a single resource, the marketing
			// code.
			String lastUpdateTime ="";
			List<ReqPushBizMsgModule> requestPushBizResouceList = new ArrayList<ReqPushBizMsgModule>();
			ReqPushBizMsgModule reqResource = new ReqPushBizMsgModule();
			reqResource.resourceCode = "CP0230000003"; // 营销信息
			reqResource.lastTime = lastUpdateTime;
			requestPushBizResouceList.add(reqResource);
			String ssid = WLANUtils.getConnectedAP(this);
			// The "0", false and "" arguments are passed unchanged here; no org lookup is made,
			// unlike getRecommendApp.
			bizHelper.getPushBizMessages(getApplicationContext(), "0",
					requestPushBizResouceList, mCMCCManager.getCmccState(),
					mCMCCManager.getMperferce(),ssid,false,"");
		} catch (Exception e) {
			e.printStackTrace();
		}	

	}

	/**
	 * Fills bizInfos from the cached JSON in the preferences, using the free-network key when
	 * netType equals Constant.CMCC_FREE. It drops expired entries, shows the rest and schedules
	 * MSG_bizRunnable. A null or empty cache only refreshes the wifi card and the market list.
	 */
	private void setDefaultBiz() {
		String defaultText = mCMCCManager.getMperferce().last_bizinfo;
		if(Constant.CMCC_FREE.equals(netType)){
			defaultText = mCMCCManager.getMperferce().last_bizinfo_free;
		}
		if(defaultText!=null&&defaultText.length()>0){
			List<BizInfoModule> defaultList = JsonUtil.jsonStrToBizInfoList(defaultText);
			if(bizInfos != null&& defaultList != null){
				if(defaultList.size()>0){
					RunLogCat.i(TAG,"去掉非有效期内");
					// Expired entries are first collected and then removed in a second loop, so
					// removing them never shifts the indexes of the first loop.
					List<BizInfoModule> removeList =  new ArrayList<BizInfoModule>();
					for(int i=0;i<defaultList.size();i++){

						BizInfoModule module = defaultList.get(i);
						if(Utils.isOutOfDate(module.getStartTime(), module.getEndTime(), "yyyy-MM-dd HH:mm:ss")){
							removeList.add(module);
						}
					}
					for(int i=0;i<removeList.size();i++){
						defaultList.remove(removeList.get(i));
					}
					// When every cached entry has expired, the method returns early. bizInfos, the
					// layouts and the stale cache stay as they were.
					if(defaultList.size() == 0){
						return;
					}
					bizInfos.clear();
					bizInfos.addAll(defaultList);
					// When some entries expired, MSG_UPDATE_BIZEINFO with no obj saves the trimmed
					// bizInfos again. For example, with 3 cached and 1 expired, 2 are shown and 2
					// are written back.
					if(removeList.size() > 0){
						mhandler.sendEmptyMessage(MSG_UPDATE_BIZEINFO);
					}
					updateWifiInfoLayout(this, bizInfos);
					updateMarketInfoList();
					mhandler.removeMessages(MSG_bizRunnable);
					// Removing first keeps at most one MSG_bizRunnable pending; this path waits 9
					// s, while the handler path waits 8 s.
					mhandler.sendEmptyMessageDelayed(MSG_bizRunnable,9000);
				}
			}
		}else{
			// With no cached text, the wifi card is still refreshed, and updateMarketInfoList may
			// start a fetch if the switch is on.
			updateWifiInfoLayout(this, null);
			updateMarketInfoList();
		}
	}

	/**
	 * Makes a GET with 10 s connect and read timeouts. It returns 1 for any 2xx code, 2 for any
	 * 3xx code, and -1 for any other code or any exception. For example, a 302 returns 2. The
	 * connection is always closed in the finally block.
	 */
	private int isConnectedInternet(String uri){
		int res = -1;
		HttpURLConnection conn = null;
		try {
			URL url = new URL(uri);
			conn = (HttpURLConnection)url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.connect();
			int code = conn.getResponseCode();

			if(code>=200&&code<300){
				res = 1;
			} else if(code>=300&&code<400){
				res = 2;
			} else {
				res = -1;
			}

		} catch (MalformedURLException e) {

			res = -1;
		} catch (IOException e) {

			res = -1;
		} finally{
			if(conn != null){
				conn.disconnect();
			}
		}
		return res;
	}

	// 处理后台处理线程发上来的UI 消息
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// mhandler is built with the no-argument Handler constructor while the activity is
			// being created, so it runs on the main looper. Every case can therefore change views,
			// and worker threads reach the UI only through it.
			switch (msg.what) {
				//广告推送更新
			case MSG_UPDATE_BIZEINFO:
				// A List in obj replaces bizInfos; a null obj keeps the current entries. In both
				// cases the list is saved as JSON, so setDefaultBiz can restore it next time.
				try {
					if(msg.obj!=null&&bizInfos!=null){
						if(msg.obj instanceof List){
							RunLogCat.i(TAG,"获取到新的推送消息");
							bizInfos.clear();
							bizInfos.addAll((List<BizInfoModule>)msg.obj);
						}
					}
					// The key follows netType the same way setDefaultBiz does, so a free-network
					// list and a normal list are cached separately.
					String bizinfosStr  = JsonUtil.bizInfoListToJsonStr(bizInfos);
					RunLogCat.i(TAG,"bizinfosStr="+bizinfosStr);
					CMCCKeyValueList updateMap = new CMCCKeyValueList();
					CMCCEntity prefKeyValue = new CMCCEntity();
					if(Constant.CMCC_FREE.equals(netType)){
						prefKeyValue.setKey("last_bizinfo_free");
					}else{
						prefKeyValue.setKey("last_bizinfo");
					}
					prefKeyValue.setValue(bizinfosStr);
					updateMap.getUpdateList().add(prefKeyValue);
					((CMCCApplication)getApplication()).updatePerferce(updateMap);
					// A non-empty list redraws the card and market list and restarts the rotation
					// timer. An empty list skips this, so updateMarketInfoList is not called again
					// and no new fetch starts.
					if(bizInfos!=null&&bizInfos.size()>0){
						updateWifiInfoLayout(MyWifiConnectStatusActivity.this, bizInfos);
						updateMarketInfoList();
						mhandler.removeMessages(MSG_bizRunnable);	

						mhandler.sendEmptyMessageDelayed(MSG_bizRunnable,8000);
					}
					// Whatever the list holds, the connected layout and progress area are shown
					// and the checking layout is hidden.
					mconnectedly.setVisibility(View.VISIBLE);
					mProgressLayout.setVisibility(View.VISIBLE);
					mcheckingly.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case MSG_LOAD_DATA:
				// A List in obj replaces packageInfoList in place; without one, the current
				// contents are just rebound. notifyDataSetInvalidated then forces the expanded
				// list to rebuild its rows.
				mywifiStatus = false;
				if (msg.obj instanceof List) {
					packageInfoList.clear();
					packageInfoList.addAll((List<LauncherAndRecommendAppModule>) msg.obj);
				}
				// The adapter is created on the first load and given mhandler, so its row clicks
				// come back here as MSG_CLICK_RECOMMEND_APP.
				if(listViewAdapter==null){
					listViewAdapter = new ListViewAdapter(MyWifiConnectStatusActivity.this,mhandler);
					appListView.setAdapter(listViewAdapter);
				}
				listViewAdapter.setListitem(packageInfoList);
				appListView.setExpanded(true);
				Utils.writeLog(TAG+"  MSG_LOAD_DATA   packageInfoList  "+packageInfoList.size());
				listViewAdapter.notifyDataSetInvalidated();
				break;
			// arg1 is 1 for an installed app, which gets launched, and 2 for one not installed.
			// arg2 holds the row position plus one.
			case MSG_CLICK_RECOMMEND_APP:
				LauncherAndRecommendAppModule packageInfo = (LauncherAndRecommendAppModule) msg.obj;
				int flag = msg.arg1;
				if (flag == 1) {
					try{
						RunLogCat.i("AllAppActivity", "调用了方法一打开");
						// The first launcher-intent helper is tried, then the second; if both
						// throw, the failure toast is shown.
						Intent intent = Utils.getLauncherIntent(pm, packageInfo.getPackageName());
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}catch(Exception e){
						try{
							RunLogCat.i("AllAppActivity", "调用了方法二打开");
							Intent intent = Utils.getLauncherIntent2(pm, packageInfo.getPackageName());
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}catch(Exception e1){
							ToastUtil.showLongTip(context, "打开应用失败");
						}
					}
					break;
				}
				if (flag == 2) {
					int position = msg.arg2;
					// Only download URLs that do not end in ".apk" open in the web view; an ".apk"
					// URL causes no action here.
					if (!packageInfo.getAppDownloadUrl().endsWith(".apk")) {
						Utils.startWebView(context,
								(packageInfo.getAppDownloadUrl()));
					}
				}
				break;

			case MSG_UPDATEUI:

				updateDisplay();
				break;
			case MSG_EARN_SCORE_CALLBACK:
				// The toast shows whatever errorMessage the reward response header carries.
				if (msg.obj != null && msg.obj instanceof ReturnScoreDetail) {
					ToastUtil.showShortTip(MyWifiConnectStatusActivity.this, ((ReturnScoreDetail) msg.obj).root.responseHeader.errorMessage);
				}
				break;
			case MSG_QUERY_CONFIG:
					// clientConfigInfo makes a network call, so it runs on its own thread; this
					// case only starts it.
					new Thread(new Runnable() {
						@Override
						public void run() {
							mCMCCManager.clientConfigInfo("portal.example");
						}
					}).start();
				break;
			// 已连接互联网
			case MYWIFI_CONNECTED_SUCCESS_STATUS:
				// Success status: the connected layouts are shown, the wifi card is refreshed, and
				// updateMarketInfoList may start a marketing fetch.
				mProgressLayout.setVisibility(View.VISIBLE);
				mconnectedly.setVisibility(View.VISIBLE);
				mcheckingly.setVisibility(View.GONE);
				updateWifiInfoLayout(context, null);
				updateMarketInfoList();
				break;
			// 不能连接互联网
			case MYWIFI_CONNECTED_FAIL_STATUS:
				// Fail status: the login or no-internet prompt is shown, and both the progress
				// area and the connected layout are hidden.
				logintv.setVisibility(View.VISIBLE);
				mProgressLayout.setVisibility(View.GONE);
				mcheckingLoginly.setVisibility(View.GONE);
				mcheckingly.setVisibility(View.VISIBLE);
				mconnectedly.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void updateUI() {
		// Can be called from any thread; the view changes happen on the main thread when
		// MSG_UPDATEUI is handled.
		mhandler.sendEmptyMessage(MSG_UPDATEUI);

	}
	/**
	 * Turns the page into its disconnected state, using the SSID part of the netType extra. For
	 * "-60+Home" the title starts with "Home". With no plus, indexOf gives -1, so the whole extra
	 * is used, and a null extra gives an empty name.
	 */
	public void updateDisplay(){
		disconnect_btn.setVisibility(View.GONE);
		String ssid = getIntent().getStringExtra("netType");
		if(ssid == null){
			ssid = "";
		}
		titletv.setText(ssid.substring(ssid.indexOf("+")+1)+"已断开");
		logintv.setText("wifi已断开，不能连接互联网！");
		signaltv.setText("");
		statustv.setText("");
		logintv.setVisibility(View.VISIBLE);
		mcheckingLoginly.setVisibility(View.GONE);
		mcheckingly.setVisibility(View.VISIBLE);
		mconnectedly.setVisibility(View.GONE);
		mProgressLayout.setVisibility(View.GONE);
	}
	/* get the phoneNumber */
	@Override
	public String getCurrentPhoneNum() {
		// Returns the phone number read from preferences in onCreate. It is not reloaded later,
		// and it is also the number put into the ad dialog intents.
		return phoneNum;
	}

	/**
	 * Writes to whichever wifiTitle, wifiSignal and wifiStatus views are current;
	 * BizPagerAdapter.setViews can replace these fields. The signal label comes from the constant
	 * 1 passed to calculateSignalLevel, not from the connection's RSSI. The speed comes from
	 * getLinkSpeed.
	 */
	public void updateWifiInfoLayout(Context context,List<BizInfoModule> bizInfos) {
		wifiTitle.setText(R.string.mywifi_connected);
		/* 获取WIFI的连接速度 */
		if(mWifiManager.isWifiEnabled()){
			WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
			if(wifiInfo!=null){
				int i = 1;	
				int linkSpeed = wifiInfo.getLinkSpeed();
				wifiSignal.setText(getString(R.string.mywifi_signal)+" : "+wifiLevel[WifiManager.calculateSignalLevel(i, 5)]);
				wifiStatus.setText(getString(R.string.mywifi_status)+" : "+ linkSpeed + "Mbps");
			}
		}
	}

	/**
	 * With the switch off, bizInfos is emptied and the switch link shown. With the switch on and
	 * entries present, the list is refreshed. With the switch on and no entries, a fetch starts
	 * and this returns; the refresh then comes when MSG_UPDATE_BIZEINFO delivers a non-empty list
	 * and calls this method again.
	 */
	public void updateMarketInfoList() {
			boolean isMarketSwitchOn = mCMCCManager.getMperferce().is_market_info_switch_on;
			if (!isMarketSwitchOn) {
				bizInfos.clear();
				openMarketSwith.setVisibility(View.VISIBLE);
			} else {
				openMarketSwith.setVisibility(View.GONE);
				if(bizInfos.size() == 0) {
					retrieveBizInfo("portal.example");
					return;
				}
			}
			refreshMarketInfoList();

	}

	/**
	 * Passes the current bizInfos to the market adapter again; the adapter may still be null while
	 * views are being set up.
	 */
	public void refreshMarketInfoList() {
		if (marketInfoAdapter != null) {
			marketInfoAdapter.setDataSource(bizInfos);
		}
	}

	/**
	 * Click handler for one marketing card. It logs a clickBizInfo event with a summary chosen by
	 * ad type, then opens the entry by type: "3" is an image ad, "2" only logs, and any other
	 * value is a text ad.
	 */
	class BizClickListener implements android.view.View.OnClickListener{
		private BizInfoModule mBizInfo;
		private int mindex;
		public BizClickListener(BizInfoModule biz, int index){
			mBizInfo = biz;
			mindex = index;
		}
		@Override
		public void onClick(View v) {
			HashMap<String,String> m= new HashMap<String, String>();
			// The logged summary is the image mark for type "3", empty for type "2", and the text
			// mark otherwise, with a null mark logged as "".
			if("3".equals(mBizInfo.getAdType())){
				m.put("bizSummary",mBizInfo.getImgMark()!=null?mBizInfo.getImgMark():"");
			}else if(!"2".equals(mBizInfo.getAdType())){
				m.put("bizSummary",mBizInfo.getMark()!=null?mBizInfo.getMark():"");
			}else{
				m.put("bizSummary","");
			}
			mCMCCManager.mobclickAgentOnEvent(context,"clickBizInfo",m);
			// Image ads are tried in order: with an image URL, the dialog opens directly;
			// otherwise, with a detail, the text dialog opens through the parent group; otherwise,
			// with a link, a web view opens. With none of these, nothing opens, but front-ground
			// detection is still turned off.
			if("3".equals(mBizInfo.getAdType())){
				if(!TextUtils.isEmpty(mBizInfo.getImgURL())){
					Intent it = new Intent(MyWifiConnectStatusActivity.this,AdDialogActivity.class);
					it.putExtra("adType","3");
					it.putExtra("imgTitle",mBizInfo.getImgTitle());
					it.putExtra("imgMark",mBizInfo.getImgMark());
					it.putExtra("imgURL",mBizInfo.getImgURL());
					it.putExtra("url",mBizInfo.getHref_url());
					it.putExtra("imgAndroid",mBizInfo.getImgAndroid());
					it.putExtra("resouceid",mBizInfo.getResouceid());
					it.putExtra("resourceCode",mBizInfo.getResourceCode());
					it.putExtra("activityCode",mBizInfo.getActivityCode());
					it.putExtra("phoneNum",phoneNum);
					it.putExtra("netType",netType);
					startActivity(it);
				}else{
					if(!TextUtils.isEmpty(mBizInfo.getDetail())){
						// Started through getParent() with request code 1, so the dialog's result
						// goes to the parent group.
						Intent it = new Intent(MyWifiConnectStatusActivity.this,AdDialogActivity.class);
						it.putExtra("adType","1");
						it.putExtra("title",mBizInfo.getTitle());
						it.putExtra("summary",mBizInfo.getMark());
						it.putExtra("content",mBizInfo.getDetail());
						it.putExtra("herfTitle",mBizInfo.getHref_detail());
						it.putExtra("url",mBizInfo.getHref_url());
						it.putExtra("resouceid",mBizInfo.getResouceid());
						it.putExtra("resourceCode",mBizInfo.getResourceCode());
						it.putExtra("activityCode",mBizInfo.getActivityCode());
						it.putExtra("phoneNum",phoneNum);
						it.putExtra("netType",netType);
						//添加到父Group的回调
						getParent().startActivityForResult(it, 1);
					}else{
						if(!TextUtils.isEmpty(mBizInfo.getHref_url())){
							Utils.startWebView(MyWifiConnectStatusActivity.this,mBizInfo.getHref_url());
						}
					}
				}

				mCMCCManager.setNeedFrontGroundDetect(false);
			}else if(!"2".equals(mBizInfo.getAdType())){
				// && binds tighter than ||. So the dialog opens when the detail is non-empty, or
				// when the link is null, empty or the text "null" in any letter case. Only a
				// usable link with no detail goes to the browser.
				if(mBizInfo.getDetail()!=null&&!mBizInfo.getDetail().equals("")||mBizInfo.getHref_url()==null||mBizInfo.getHref_url().length()<=0||mBizInfo.getHref_url().toLowerCase().equals("null")){
					Intent it = new Intent(context,AdDialogActivity.class);
					it.putExtra("adType","1");
					it.putExtra("title",mBizInfo.getTitle());
					it.putExtra("summary",mBizInfo.getMark());
					it.putExtra("content",mBizInfo.getDetail());
					it.putExtra("herfTitle",mBizInfo.getHref_detail());
					it.putExtra("url",mBizInfo.getHref_url());
					it.putExtra("resouceid",mBizInfo.getResouceid());
					it.putExtra("resourceCode",mBizInfo.getResourceCode());
					it.putExtra("activityCode",mBizInfo.getActivityCode());
					it.putExtra("phoneNum",phoneNum);
					it.putExtra("netType",netType);
					//添加到父Group的回调
					getParent().startActivityForResult(it, 1);
				}else{
					Intent intent = Utils.getBrowserIntent(context,
							mBizInfo.getHref_url());
					// A null browser intent shows the invalid-link toast and returns before
					// front-ground detection is turned off.
					if (intent == null) {
						ToastUtil.showLongTip(context, "链接无效");
						return;
					}
					startActivity(intent);
				}

				mCMCCManager.setNeedFrontGroundDetect(false);
			}

		}

	}

	/**
	 * Pager adapter over a list of views, where each page's object is the view itself. setViews
	 * rebuilds that list and changes activity state along the way.
	 */
	class BizPagerAdapter extends PagerAdapter{

		ArrayList<View> views = new ArrayList<View>();

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are matched by identity, because instantiateItem returns the view it added as
			// the page's key.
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


		/**
		 * Builds a fresh wifi card and stores it, and its text views, in the activity's fields, so
		 * later updateWifiInfoLayout calls write to this card. The signal and status fields are
		 * replaced only when Wi-Fi is on with connection info; otherwise they keep pointing at the
		 * earlier views.
		 */
		public void setViews(Context context,List<BizInfoModule> bizInfos){
			views.clear();
			LayoutInflater linf = LayoutInflater.from(context);
			wifiInfoLayout = linf.inflate(R.layout.mywifi_signal_item,null);
			wifiTitle =(TextView)wifiInfoLayout.findViewById(R.id.mywify_item_titel);
			wifiTitle.setText(R.string.mywifi_connected);
			/* 获取WIFI的连接速度 */
			if(mWifiManager.isWifiEnabled()){
				WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
				if(wifiInfo!=null){
					wifiSignal =(TextView)wifiInfoLayout.findViewById(R.id.mywify_item_signal_text);
					wifiStatus =(TextView)wifiInfoLayout.findViewById(R.id.mywify_item_status_text);
					int i = 1;	   
					int linkSpeed = wifiInfo.getLinkSpeed();
					wifiSignal.setText(getString(R.string.mywifi_signal)+" : "+wifiLevel[WifiManager.calculateSignalLevel(i, 5)]);
					wifiStatus.setText(getString(R.string.mywifi_status)+" : "+ linkSpeed + "Mbps");
				}
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
			params.gravity = Gravity.CENTER;
			wifiInfoLayout.setLayoutParams(params);
			views.add(wifiInfoLayout);
			// Marketing items go into the header container, not the pager: after setViews the
			// pager holds a single page, the wifi card. A null or empty list leaves the
			// container's current items in place.
			if(bizInfos!=null&&bizInfos.size()>0){
				bussinessAdLayout.removeAllViews();
				if(listViewAdapter!=null){
					listViewAdapter.notifyDataSetChanged();
				}
				Iterator<BizInfoModule> iterator = bizInfos.iterator();
				while(iterator.hasNext()){
					BizInfoModule bizInfoModule=iterator.next();
					addBussinessAdItem(bussinessAdLayout,bizInfoModule);
					if(listViewAdapter!=null){
						listViewAdapter.notifyDataSetChanged();
					}
					
				}
			}
			notifyDataSetChanged();
		}
		/**
		 * Inflates one card with a title and body rendered as HTML. Type "3" uses the image title
		 * and mark, type "2" leaves both empty, and other types use the text title and mark. A
		 * null module gives an empty card with no click handler.
		 */
		private View createBizView(Context context, final BizInfoModule bizInfoModule) {
			View view = LayoutInflater.from(context).inflate(R.layout.biz_view, null);
			TextView title = (TextView) view.findViewById(R.id.title);
			TextView business_text = (TextView) view.findViewById(R.id.business_text);
			if(bizInfoModule != null){
				String biz_content = new String();
				String titleStr = new String();
				if("3".equals(bizInfoModule.getAdType())){
					biz_content = bizInfoModule.getImgMark();
					titleStr = bizInfoModule.getImgTitle();
				}else if(!"2".equals(bizInfoModule.getAdType())){
					biz_content = bizInfoModule.getMark();
					titleStr = bizInfoModule.getTitle();
					if((bizInfoModule.getDetail()!=null&&!bizInfoModule.getDetail().equals(""))){

					}else if(bizInfoModule.getHref_detail()!=null&&bizInfoModule.getHref_detail().length()>0){

					}
				}
				if(biz_content == null){
					biz_content = "";
				}
				// Null texts become "" before Html.fromHtml, so the title and body are set to
				// empty text.
				business_text.setText(Html.fromHtml(biz_content));

				if(titleStr == null){
					titleStr = "";
				}
				title.setText(Html.fromHtml(titleStr));

				// The listener captures the current pageIndex along with the entry.
				BizClickListener listener = new BizClickListener(bizInfoModule,pageIndex);
				view.setOnClickListener(listener);
			}
			title.setVisibility(View.VISIBLE);
			return view;
		}
	}

	// GridViewAdapter
	class GridViewAdapter extends BaseAdapter {
		/**
		 * setListitem stores the caller's list itself, not a copy, so the delete dialogs below
		 * remove rows from that caller's list.
		 */
		List<LauncherAndRecommendAppModule> packageInfoList = new ArrayList<LauncherAndRecommendAppModule>();
		public boolean isShowDeleteBtn = false;
		private Context context;

		public GridViewAdapter(Context c) {
			context = c;
		}

		public void setListitem(
				List<LauncherAndRecommendAppModule> packageInfoList) {
			this.packageInfoList = packageInfoList;
			notifyDataSetChanged();
		}

		public boolean isShowDeleteBtn() {
			return isShowDeleteBtn;
		}

		public void setShowDeleteBtn(boolean isShowDeleteBtn) {
			this.isShowDeleteBtn = isShowDeleteBtn;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return packageInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return packageInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final LauncherAndRecommendAppModule packageInfo = packageInfoList
			.get(position);
			View v;
			if (convertView == null) {
				LayoutInflater linf = LayoutInflater.from(context);
				v = linf.inflate(R.layout.app_gridview_item, null);
			} else {
				v = convertView;
			}
			ImageView btn_delete = (ImageView) v.findViewById(R.id.btn_delete);
			final ImageView app_icon = (ImageView) v.findViewById(R.id.app_icon);
			TextView app_name = (TextView) v.findViewById(R.id.app_name);

			app_icon.setVisibility(View.VISIBLE);
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay()
			.getMetrics(dm);
			int width = dm.widthPixels;
			// The icon side is the screen width minus 40 dp, divided by 11 and doubled. For
			// example, if the width is 1080 and Utils.dip2px(context, 40) returns 120, then 960 /
			// 11 is 87 by integer division, and 87 * 2 gives a 174 px square.
			int iconSize=(width-Utils.dip2px(context, 40))/11*2;
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(iconSize,iconSize);
			app_icon.setLayoutParams(layoutParams);

			String name = null;
			if (packageInfo.getAppName() != null) {
				name = packageInfo.getAppName();
			} else {
				name = packageInfo.getPackageName();
			}
			// "add" and "placeholder" are reserved names. A real row gets an icon and click
			// handlers, and the add tile opens the app picker. A "placeholder" row runs neither
			// branch, so a recycled view keeps its previous state.
			if (!name.equals("add")
					&&!name.equals("placeholder")) {
				if ("app_launcher".equals(packageInfo.getType())) {
					Drawable drawable = packageInfo.getIcon();
					if (drawable != null) {
						app_icon.setImageDrawable(drawable);
					} else {
						app_icon.setImageResource(R.drawable.empty);
					}
				} else {
					if (Utils.isFileExist(packageInfo.getLocalIconUrl())) {
						app_icon.setImageURI(Uri.parse(packageInfo
								.getLocalIconUrl()));
					} else {
						// A recommended app's icon is looked up as a local file, then in iconMap,
						// then downloaded. An empty URL shows the empty image.
						final String imageUrl = packageInfo.getAppIconUrl();
						if(imageUrl!=null&&imageUrl.length() >0){
							// check if exists in map
							if(iconMap.get(imageUrl)!=null){
								app_icon.setImageBitmap(iconMap.get(imageUrl));
							}else{
								ImageDownloadTask loadImageRunnable = new ImageDownloadTask(imageUrl, new ImageDownloadTask.ImageDownloadCallback(){
									@Override
									public void onLoadSuccess(String url,final Bitmap bitmap) {
										// The download thread stores the bitmap in the shared
										// cache, then posts to mhandler, so the ImageView is set
										// on the main thread.
										iconMap.put(imageUrl, bitmap);
										mhandler.post(new Runnable(){
											@Override
											public void run(){
												app_icon.setImageBitmap(bitmap);
											}
										});

									}
									@Override
									public void onLoadFailed(String url) {

									}
								});
								Thread thread = new Thread(loadImageRunnable);
								thread.start();
							}
						} else {
							app_icon.setImageResource(R.drawable.empty);
						}
					}
				}
				app_name.setText(name);
				app_name.setVisibility(View.GONE);
				app_icon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// In normal mode a launcher tile opens its app directly, while a
						// recommended tile sends MSG_CLICK_RECOMMEND_APP. In delete mode taps do
						// nothing.
						if (!isShowDeleteBtn
								&& "app_launcher".equals(packageInfo.getType())) {
							try{
								RunLogCat.i("AllAppActivity", "调用了方法一打开");
								Intent intent = Utils.getLauncherIntent(pm, packageInfo.getPackageName());
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							}catch(Exception e){
								try{
									RunLogCat.i("AllAppActivity", "调用了方法二打开");
									Intent intent = Utils.getLauncherIntent2(pm, packageInfo.getPackageName());
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
								}catch(Exception e1){
									ToastUtil.showLongTip(context, "打开应用失败");
								}
							}
						} else if (!isShowDeleteBtn
								&& "app_recommend".equals(packageInfo.getType())) {
							// 每次点击推荐，出“应用推荐”框都被隐藏
							CMCCKeyValueList updateMap = new CMCCKeyValueList();
							CMCCEntity prefKeyValue = new CMCCEntity();
							prefKeyValue.setKey("is_download_recommend_app");
							prefKeyValue.setValue(false);
							updateMap.getUpdateList().add(prefKeyValue);
							((CMCCApplication) getApplication())
									.updatePerferce(updateMap);
							// A recommended tile sends flag 2 when its app is not installed,
							// unless isLoging is set, in which case it shows a wait toast. An
							// installed app sends flag 1.
							if (!packageInfo.isApkInstalled()) {
								if (isLoging) {
									ToastUtil
											.showLongTip(context, "正在登录中，请稍候...");
								} else {

									mhandler.sendMessage(mhandler
											.obtainMessage(MSG_CLICK_RECOMMEND_APP,
													2, position + 1, packageInfo));
								}
							} else {
								mhandler.sendMessage(mhandler
										.obtainMessage(MSG_CLICK_RECOMMEND_APP, 1,
												position + 1, packageInfo));
							}
						}
					}
				});
				app_icon.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// Long press turns on delete mode for every tile and redraws. It returns
						// false, so the long press is reported as not consumed.
						isShowDeleteBtn = true;
						notifyDataSetChanged();
						return false;
					}
				});
				// In delete mode the delete button appears on every real tile. Each delete asks
				// for confirmation before removing anything.
				if (isShowDeleteBtn) {
					btn_delete.setVisibility(View.VISIBLE);
					if ("app_launcher".equals(packageInfo.getType())) {
						btn_delete.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Utils
										.createDialogWithChoice(
												getParent(),
												getString(R.string.delete_app_launcher_title),
												getString(
														R.string.delete_app_launcher_confirm)
														.replace(
																"$appName",
																packageInfo
																		.getAppName() != null ? packageInfo
																		.getAppName()
																		: packageInfo
																		.getPackageName()),
												false,
												getString(R.string.ok),
												getString(R.string.cancel),
												new OnButtonClickListener() {
													@Override
													public void onOKClicked() {
														// A confirmed delete removes the launcher from the
														// adapter's list and rewrites the stored launcher
														// set from that list.
														packageInfoList
																.remove(packageInfo);
														updateAppLauncher(packageInfoList);
														notifyDataSetChanged();
													}

													@Override
													public void onCancelClicked() {
													}
												}).show();
							}
						});
					} else {

						// In delete mode, every bind of a non-launcher tile writes
						// is_download_recommend_app as false, not just a confirmed delete.
						CMCCKeyValueList updateMap = new CMCCKeyValueList();
						CMCCEntity prefKeyValue = new CMCCEntity();
						prefKeyValue.setKey("is_download_recommend_app");
						prefKeyValue.setValue(false);
						updateMap.getUpdateList().add(prefKeyValue);
						((CMCCApplication) getApplication())
								.updatePerferce(updateMap);
						btn_delete.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Utils
										.createDialogWithChoice(
												getParent(),
												getString(R.string.delete_recommend_app_title),
												getString(
														R.string.delete_recommend_app_confirm)
														.replace(
																"$appName",
																packageInfo
																		.getAppName() != null ? packageInfo
																		.getAppName()
																		: packageInfo
																		.getPackageName()),
												false,
												getString(R.string.ok),
												getString(R.string.cancel),
												new OnButtonClickListener() {
													@Override
													public void onOKClicked() {
														packageInfoList
																.remove(packageInfo);
														// A confirmed delete removes the row from the list
														// and its record from the database.
														deleteRecommendApp(packageInfo);
														notifyDataSetChanged();
													}

													@Override
													public void onCancelClicked() {
													}
												}).show();
							}
						});
					}
				} else {
					btn_delete.setVisibility(View.GONE);
				}
			}else if(name.equals("add")){
				// The add tile opens AllAppActivity; a long press on it is ignored and it never
				// shows a delete button.
				app_icon.setImageResource(R.drawable.btn_add_app);
				app_icon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								MyWifiConnectStatusActivity.this,
								AllAppActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_SINGLE_TOP);
						// Started through the parent group with request code 3, the code checked
						// by onActivityResult; delete mode ends at the same time.
						getParent().startActivityForResult(intent, 3);
						GridViewAdapter.this.setShowDeleteBtn(false);
					}
				});
				app_icon.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						return false;
					}
				});
				btn_delete.setVisibility(View.INVISIBLE);
				app_name.setVisibility(View.GONE);
			}
			return v;
		}
	}

	// AppListView的Adapter
	public class ListViewAdapter extends BaseAdapter {
		/**
		 * setListitem sets this to the activity's packageInfoList itself, so the handler's
		 * in-place refills change what this adapter shows.
		 */
		List<LauncherAndRecommendAppModule> packageInfoList = new ArrayList<LauncherAndRecommendAppModule>();
		private Context context;
		private Handler listViewHandler;

		public ListViewAdapter(Context c,Handler handler) {
			context = c;
			// Row clicks send MSG_CLICK_RECOMMEND_APP through this handler, and downloaded icons
			// are applied by posting to it.
			listViewHandler = handler;
		}

		public void setListitem(
				List<LauncherAndRecommendAppModule> packageInfoList) {
			this.packageInfoList = packageInfoList;
			Utils.writeLog(TAG+"    ListViewAdapter  setListitem   packageInfoList  "+packageInfoList.size());
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return packageInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return packageInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final LauncherAndRecommendAppModule packageInfo = packageInfoList
			.get(position);
			View v;
			if (convertView == null) {
				LayoutInflater linf = LayoutInflater.from(context);
				v = linf.inflate(R.layout.app_listview_item, null);
			} else {
				v = convertView;
			}
			ImageView app_icon = (ImageView) v.findViewById(R.id.app_icon);
			TextView app_name = (TextView) v.findViewById(R.id.app_name);
			TextView app_summary = (TextView) v.findViewById(R.id.app_summary);
			app_icon.setVisibility(View.VISIBLE);
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay()
			.getMetrics(dm);
			int width = dm.widthPixels;
			int iconSize=(width-Utils.dip2px(context, 40))/11*2;
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(iconSize,iconSize);
			app_icon.setLayoutParams(layoutParams);
			// Every row starts from the empty icon, so a recycled view drops its old bitmap; only
			// app_recommend rows then look for a real icon.
			app_icon.setImageResource(R.drawable.empty);

			String name = null;
			if (packageInfo.getAppName() != null) {
				name = packageInfo.getAppName();
			} else {
				name = packageInfo.getPackageName();
			}

			if ("app_recommend".equals(packageInfo
					.getType())) {
				// A recommended row's icon comes from the local file if it exists. If not, the
				// app_empty image shows until iconMap or a new download supplies the bitmap. An
				// empty icon URL falls back to the empty image.
				if (Utils.isFileExist(packageInfo.getLocalIconUrl())) {
					app_icon.setImageURI(Uri.parse(packageInfo
							.getLocalIconUrl()));
				} else {
					// 本地图标不存在，需要重新获取
					app_icon.setImageResource(R.drawable.app_empty);
					final String imageUrl = packageInfo.getAppIconUrl();
					final View iconView = app_icon;
					if(imageUrl!=null&&imageUrl.length() >0){
						// check if exists in map
						if(iconMap.get(imageUrl)!=null){
							app_icon.setImageBitmap(iconMap.get(imageUrl));
						}else{
							ImageDownloadTask loadImageRunnable = new ImageDownloadTask(imageUrl, new ImageDownloadTask.ImageDownloadCallback(){
								@Override
								public void onLoadSuccess(String url,final Bitmap bitmap) {
									iconMap.put(imageUrl, bitmap);
									listViewHandler.post(new Runnable(){
										@Override
										public void run(){
											((ImageView)iconView).setImageBitmap(bitmap);
										}
									});

								}
								@Override
								public void onLoadFailed(String url) {

								}
							});
							Thread thread = new Thread(loadImageRunnable);
							thread.start();
						}
					} else {
						app_icon.setImageResource(R.drawable.empty);
					}
				}
			}

			app_name.setText(name);
			String summary = packageInfo.getAppSummary();
			if (summary != null && !"".equals(summary)) {
				app_summary.setText(summary);
			}
			// The whole row is clickable, but only app_recommend rows act. They use the same flags
			// as the grid tiles: 2 for not installed, unless isLoging is set, and 1 for installed.
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if ("app_recommend"
							.equals(packageInfo.getType())) {
						if (!packageInfo.isApkInstalled()) {
							if (isLoging) {
								ToastUtil.showLongTip(context, "正在登录中，请稍候...");
							} else {
								listViewHandler.sendMessage(listViewHandler.obtainMessage(MSG_CLICK_RECOMMEND_APP,2,position+1, packageInfo));
							}
						} else {
							listViewHandler.sendMessage(listViewHandler.obtainMessage(MSG_CLICK_RECOMMEND_APP,1,position+1, packageInfo));
						}
					}
				}
			});

			return v;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.lucky_ring:
				long currentTime = System.currentTimeMillis();
				// Taps less than 300 ms after the previous one are ignored but still move the
				// timestamp. For example, taps at 0, 200 and 400 ms open the turntable only on the
				// first tap: the second is 200 ms after the first, and the third is 200 ms after
				// the second.
				if(currentTime - lastTimeShareClick < 300l) {
					lastTimeShareClick = System.currentTimeMillis();
					return;
				}
				lastTimeShareClick = System.currentTimeMillis();
				//检查网络是否可用
				if(!Utils.isNetworkeAvailable(this, mCMCCManager, false)) {
					ToastUtil.showShortTip(this, getString(R.string.score_no_internet));
				} else {
					Intent intent = new Intent(this, LuckyTurntableActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.receive_reward:

				List<ScoreDetail> detailList = new ArrayList<ScoreDetail>();
				// A single reward record: activity key 92, type 1, 10 points.
				detailList.add(new ScoreDetail.Builder().appendActivityKey(92).appendType(1).appendScoreCount(10).appendDesc("联网成功，领取10积分").build());


				mCMCCManager.receiveScoreReward("portal.example", this, new ShareRecordListener() {
					@Override
					public void  notifyEvent(ShareRecordHelper.ShareEvent type, Object obj, boolean isUploadError) {
						// Only the coin-reward event is forwarded; its obj reaches
						// MSG_EARN_SCORE_CALLBACK, which shows a toast on the main thread.
						if (ShareRecordHelper.ShareEvent.EVENT_GET_COIN_REWARD== type) {
							mhandler.sendMessage(Message.obtain(mhandler,MSG_EARN_SCORE_CALLBACK,obj));
						}
					}
				},detailList);
				break;
			case R.id.participate_activity:
				// The next line requires this activity to sit two levels below a MainActivity,
				// which is asked to show its "discovery" tab.
				Utils.setUpLoadWangDaParams(this, "join_activities_click", "参与活动");
				((MainActivity) getParent().getParent()).selectTab("discovery");
				break;
		}

	}

    /**
     * Sets the reward and lucky-ring buttons from connect_success_page_btn_state. 1 shows the
     * reward button, which isExistReward may hide again, and hides the ring. 2 shows only the
     * ring. 3 hides both. Any other value leaves both as they are.
     */
    public void checkBtnState() {
       int val = mCMCCManager.getMperferce().connect_success_page_btn_state;
        switch (val) {
            case 1:
                receiveReward.setVisibility(View.VISIBLE);
                isExistReward();
                luckyRing.setVisibility(View.GONE);
                break;
            case 2:
                receiveReward.setVisibility(View.GONE);
                luckyRing.setVisibility(View.VISIBLE);
                break;
            case 3:
                receiveReward.setVisibility(View.GONE);
                luckyRing.setVisibility(View.GONE);
                break;
           default:
                break;
        }
    }

    @Override
    protected void actionForReceiveConfig() {
        // Reads connect_success_page_btn_state again through checkBtnState each time this hook is
        // called.
        checkBtnState();
    }
}
