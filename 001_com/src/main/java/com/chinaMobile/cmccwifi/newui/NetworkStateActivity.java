/*
 * Shows the status page for a connected WLAN: a list of recommended apps with an ad header, a
 * market-info list, and a panel with the phone's remaining fee and data. Worker threads read
 * recommended apps from the content provider and fetch push marketing info from a server. Their
 * results come back as messages to mhandler, and only its handling on the UI thread replaces the
 * contents of packageInfoList and bizInfos. onCreate sets netType and imgType before initViews,
 * and calls queryFeeAndFlow only after initViews has looked up the fee and flow views. The back
 * key and the title back button both return the parent group to its "ap" activity.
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
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.cmccwifi.activity.AdDialogActivity;
import com.chinamobile.cmccwifi.activity.AllAppActivity;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.view.WLANActivityGroup;
import com.chinamobile.cmccwifi.adapter.ImageDownloadTask;
import com.chinamobile.cmccwifi.adapter.MarketInfoAdapter;
import com.chinamobile.cmccwifi.business.AuthenPortalForCheck;
import com.chinamobile.cmccwifi.business.PushBizMessageDispather;
import com.chinamobile.cmccwifi.business.PushBizMessageHelper;
import com.chinamobile.cmccwifi.business.RecommendAppDownloadHelper;
import com.chinamobile.cmccwifi.datamodule.AdAttributeModule;
import com.chinamobile.cmccwifi.datamodule.BizInfoModule;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.datamodule.CMCCKeyValueList;
import com.chinamobile.cmccwifi.datamodule.GovBusinessStatusModule;
import com.chinamobile.cmccwifi.datamodule.LauncherAndRecommendAppModule;
import com.chinamobile.cmccwifi.datamodule.PushMarketingBizInfo;
import com.chinamobile.cmccwifi.datamodule.RecommendAppInfoModule;
import com.chinamobile.cmccwifi.datamodule.ReqPushBizMsgModule;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.event.IPushBizMsgCallback;
import com.chinamobile.cmccwifi.event.OnButtonClickListener;
import com.chinamobile.cmccwifi.response.ResponseHeader;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.provider.CMCCProviderHelper;
import com.chinamobile.cmccwifi.utils.JsonUtil;
import com.chinamobile.cmccwifi.utils.RoamingTools;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.Utils;
import com.chinamobile.cmccwifi.utils.WLANUtils;
import com.iflytek.common.telephony.OnTelephonyListener;
import com.iflytek.common.telephony.TelephonyUtility;
import com.iflytek.common.telephony.data.TelephonyFee;
import com.iflytek.common.telephony.data.TelephonyFlow;
import com.iflytek.viafly.webapp.WebActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetworkStateActivity extends BaseConnectStatusControler implements OnTelephonyListener{

	/**
	 * Log tag used by the handler, the list adapter and the data loaders below.
	 */
	private String TAG = "ConnectStatusActivity";

	private Context context;
	private LinearLayout titleBack;

	private CMCCApplication mapplication;
	private CMCCManager mCMCCManager;

	private WifiManager mWifiManager;

	private long lastDisconnectBtnTouchTime = 0;
	/**
	 * When true, a click on a recommended app that is not installed shows a wait toast instead of
	 * opening its download page.
	 */
	private boolean isLoging = false;

	private ViewGroup queryLayout;
	private ViewGroup feeAndFlowShow;
	private ViewGroup phoneFeeLayout;
	private ViewGroup phoneFlowLayout;
	private ImageView verticalDivider;
	private TextView phoneFeeLefted;
	private TextView phoneFlowLefted;
	private TextView phoneFlowUnit;
	private PackageManager pm;
	/**
	 * Each telephony callback records its own failure here and hides the whole fee/flow panel only
	 * when the other query has failed as well.
	 */
	private boolean isFeeQueryFail = false;
	private boolean isFlowQueryFail = false;

	private ListView appListView;

	// 轮播广告
	private LinearLayout bussinessAdLayout;
	// 语音
	private ImageView ivVoice;

	// 市场信息
	private ListView marketInfo;
	/**
	 * Bound to the bizInfos list instance itself, so bizInfos must be cleared and refilled in
	 * place rather than replaced.
	 */
	private MarketInfoAdapter marketInfoAdapter;
	/**
	 * Underlined link that is visible only while the market-info preference is off; tapping it
	 * flips that preference.
	 */
	private TextView openMarketSwith;

	/**
	 * Its page count drives the pageIndex rotation in the MSG_bizRunnable case.
	 */
	private BizPagerAdapter mAdapter;
	/**
	 * Cycles through 0 to count-1 on each rotation tick, and is captured by each BizClickListener
	 * when its view is created.
	 */
	private int pageIndex = 0;

	/**
	 * Downloaded icon bitmaps keyed by icon URL and shared by both adapters, so later rows with
	 * the same URL skip the download.
	 */
	private Map<String, Bitmap> iconMap = new HashMap<String, Bitmap>();
	/**
	 * Parses the start and end times of push items in retrieveBizInfo, in the same pattern that
	 * Utils.isOutOfDate is given elsewhere.
	 */
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Density bucket from Utils.imageType; retrieveBizInfo uses it to choose which image attribute
	 * fills imgURL.
	 */
	private String imgType = "";
	/**
	 * Read once in onCreate and forwarded to the ad dialogs and to getCurrentPhoneNum.
	 */
	private String phoneNum = null;

	/**
	 * SSID at creation time; onResume compares the current SSID against it to detect a change of
	 * access point.
	 */
	private String lastSsid = null;
	private ListViewAdapter listViewAdapter;

	private StringBuilder currentMywifiInfo;

	/**
	 * Current push marketing items, filled from the server or from the cached JSON in preferences.
	 */
	private List<BizInfoModule> bizInfos = new ArrayList<BizInfoModule>();

	public int recLen = 0;

	/**
	 * Message codes for mhandler. MSG_UPDATEUI is public, and the three status codes further down
	 * are also handled by mhandler.
	 */
	private static final int MSG_UPDATE_BIZEINFO = 1;
	private static final int MSG_bizRunnable = 2;
	private static final int MSG_LOAD_DATA = 3;
	private static final int MSG_CLICK_RECOMMEND_APP = 4;
	public static final int MSG_UPDATEUI = 5;

	/**
	 * Five signal labels, indexed by a signal level from 0 to 4.
	 */
	private String[] wifiLevel;

	/**
	 * Posted 200 ms after the portal login check in initViews finishes, depending on whether it
	 * reported a login.
	 */
	private final int MYWIFI_CONNECTED_SUCCESS_STATUS = 11;
	private final int MYWIFI_CONNECTED_FAIL_STATUS = 12;
	private final int QUERY_MY_PHONENUM_CALLBACK = 13;
	
	private boolean mywifiStatus = true;
	
  /**
   * Created on the UI thread during construction, so every case below runs there. That is why
   * worker threads send results here instead of touching the lists or views directly.
   */
  private Handler mhandler = new Handler() {
      @Override
      public void handleMessage(android.os.Message msg) {
          switch (msg.what) {
          // A List in obj replaces the contents of packageInfoList. With no obj, as addAppLauncher
          // sends, the current contents are kept and only rebound.
          case MSG_LOAD_DATA:
          	mywifiStatus= false;
              if (msg.obj instanceof List) {
                  packageInfoList.clear();
                  packageInfoList.addAll((List<LauncherAndRecommendAppModule>) msg.obj);
              }
              // The adapter is created lazily on the first load, with mhandler as its handler for
              // click messages.
              if(listViewAdapter == null){
              	listViewAdapter = new ListViewAdapter(NetworkStateActivity.this , mhandler);
                  appListView.setAdapter(listViewAdapter);
              }
              // Passes the activity's own list, so the adapter and the activity share one list,
              // and later clear and addAll calls show up in the adapter directly.
              listViewAdapter.setListitem(packageInfoList);
              Utils.writeLog(TAG+"  MSG_LOAD_DATA   packageInfoList  "+packageInfoList.size());
              listViewAdapter.notifyDataSetInvalidated();
              break;
					// A List in obj replaces bizInfos. A null obj, sent by setDefaultBiz or by a
					// server reply with no matching items, keeps the current list and only saves
					// it again.
					case MSG_UPDATE_BIZEINFO:
              try {
                  if (msg.obj != null && bizInfos != null && msg.obj instanceof List) {
                      RunLogCat.i(TAG, "获取到新的推送消息");
                      bizInfos.clear();
                      bizInfos.addAll((List<BizInfoModule>) msg.obj);
                  }

                  // Saved as JSON under a key chosen by netType, which setDefaultBiz reads back
                  // the next time the page opens without a fresh login check.
                  String bizinfosStr = JsonUtil.bizInfoListToJsonStr(bizInfos);
                  RunLogCat.i(TAG, "bizinfosStr=" + bizinfosStr);

                  CMCCKeyValueList updateMap = new CMCCKeyValueList();
                  CMCCEntity prefKeyValue = new CMCCEntity();
                  if (Constant.CMCC_FREE.equals(netType)) {
                      prefKeyValue.setKey("last_bizinfo_free");
                  } else {
                      prefKeyValue.setKey("last_bizinfo");
                  }
                  prefKeyValue.setValue(bizinfosStr);
                  updateMap.getUpdateList().add(prefKeyValue);
                  ((CMCCApplication) getApplication()).updatePerferce(updateMap);

                  // The 8-second rotation restarts only when there is something to show; removing
                  // pending ticks first keeps a single timer chain running.
                  if (bizInfos != null && bizInfos.size() > 0) {
                      updateMarketInfoList();
                      mhandler.removeMessages(MSG_bizRunnable);
                      mhandler.sendEmptyMessageDelayed(MSG_bizRunnable, 8000);
                  }
              } catch (Exception e) {
                  e.printStackTrace();
              }

              break;
          case MSG_UPDATEUI:
          	updateDisplay();
              break;
					// arg1 1 means installed, so the app is launched; arg1 2 means not installed,
					// so its download URL opens in a web view.
					case MSG_CLICK_RECOMMEND_APP:
              LauncherAndRecommendAppModule packageInfo = (LauncherAndRecommendAppModule) msg.obj;
              int flag = msg.arg1;
              if (flag == 1) {
                  // 打开本地应用
                  try {
                      RunLogCat.i("AllAppActivity", "调用了方法一打开");
                      Intent intent = Utils.getLauncherIntent(pm, packageInfo.getPackageName());
                      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                      startActivity(intent);
                  } catch (Exception e) {
                      try {
                          RunLogCat.i("AllAppActivity", "调用了方法二打开");
                          Intent intent = Utils.getLauncherIntent2(pm, packageInfo.getPackageName());
                          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                          startActivity(intent);

                      } catch (Exception e1) {
                          ToastUtil.showLongTip(context, "打开应用失败");
                      }
                  }
              }
              if (flag == 2) {
                  // 推荐应用，下载应用
                  int position = msg.arg2;
                  Utils.startWebView(context,packageInfo.getAppDownloadUrl());
              }
              break;
          // Advances pageIndex modulo the page count; with 3 pages it goes 0, 1, 2, 0. The tick
          // reschedules itself every 8000 ms, and the chain stops once the adapter has no pages.
          case MSG_bizRunnable:
              if (mAdapter != null && mAdapter.getCount() > 0) {
                  int size = mAdapter.getCount();
                  pageIndex++;
                  if (pageIndex >= size) {
                      pageIndex = 0;
                  }
                  mhandler.removeMessages(MSG_bizRunnable);
                  mhandler.sendEmptyMessageDelayed(MSG_bizRunnable, 8000);
              }
              break;
          
          // After the background check finds a login, the market-info list is refreshed, which
          // fetches from the server if bizInfos is still empty.
          case MYWIFI_CONNECTED_SUCCESS_STATUS:
              updateMarketInfoList();
              break;
          case MYWIFI_CONNECTED_FAIL_STATUS:
              break;
          // Runs 4 seconds after queryFeeAndFlow asked for the phone number; if the preference is
          // still empty, the panel is hidden and no further attempt is made.
          case QUERY_MY_PHONENUM_CALLBACK:
              String myPhoneNum = mCMCCManager.getMperferce().my_phone_number;
              if (!TextUtils.isEmpty(myPhoneNum)) {
                  mCMCCManager.lingXiQuery(NetworkStateActivity.this, NetworkStateActivity.this, myPhoneNum);
              } else {
                  hideFeeAndFlowLayout();
              }
              break;
          default:
              break;
          }
      }
  };

	/**
	 * Back refreshes the parent group's detector and switches it to "ap". Every key returns true
	 * without reaching super, so all keys are consumed here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			WLANActivityGroup nag = (WLANActivityGroup) getParent();
			nag.refreshDetector();
			nag.switchActivity("ap", false, null);
		}
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("mytest", "MyWifiConnectStatusActivity onCreate");

		setContentView(R.layout.network_state);
		context = getApplicationContext();

		imgType = Utils.imageType(this);

		// 信号对应的关键字
		wifiLevel = new String[] { context.getString(R.string.wifi_signal_0),
				context.getString(R.string.wifi_signal_1), context.getString(R.string.wifi_signal_2),
				context.getString(R.string.wifi_signal_3), context.getString(R.string.wifi_signal_4)

		};

		mapplication = (CMCCApplication) getApplication();
		mCMCCManager = ((CMCCApplication) getApplication()).getCMCCManager();

		// Marks this page as the current one and the app as running in the foreground before any
		// loading starts.
		mCMCCManager.getCmccState().setLastPage(ConstantDefine.STATE_PAGE);
		mCMCCManager.getCmccState().setRunState(ConstantDefine.RUN_IN_FOREGROUND);

		// netType has to be set before initViews, because the recommended-app query, the cached
		// biz key and the icon download helper all depend on it.
		netType = WLANUtils.getConnectedAP(this);
		mCMCCManager.getCmccState().setConnPageNetType(netType);

		pm = getPackageManager();


		phoneNum = mCMCCManager.getMperferce().my_phone_number;

		currentMywifiInfo = new StringBuilder();

		initViews();
		queryFeeAndFlow();
	}

	/**
	 * Builds the views, starts the background loads and wires the click handlers. The login check,
	 * recommendAppUIUpdate and the fee/flow views all depend on the state onCreate set before
	 * calling this.
	 */
	private void initViews() {
		mWifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
		titleBack = (LinearLayout) findViewById(R.id.mywifi_title_back);

		appListView = (ListView) findViewById(R.id.app_gridview);

		// The ad header goes into the list as a header view before any adapter is set, which older
		// ListView versions require; the adapter itself is attached later in MSG_LOAD_DATA.
		bussinessAdLayout = new LinearLayout(this);
		bussinessAdLayout.setOrientation(LinearLayout.VERTICAL);
		appListView.addHeaderView(bussinessAdLayout);

		ivVoice = (ImageView) findViewById(R.id.iv_voice);
		ivVoice.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NetworkStateActivity.this, WebActivity.class);
				startActivity(intent);
			}
		});

		marketInfo = (ListView) findViewById(R.id.market_info);
		// marketInfoAdapter is given bizInfos before any loader runs, so later in-place updates
		// reach it.
		marketInfoAdapter = new MarketInfoAdapter(this);
		marketInfo.setAdapter(marketInfoAdapter);
		marketInfoAdapter.setDataSource(bizInfos);
		openMarketSwith = (TextView) findViewById(R.id.open_market_info_switch_text);
		openMarketSwith.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// Turning the switch on shows a toast and, through updateMarketInfoList, fetches items if
		// none are held; turning it off clears bizInfos.
		openMarketSwith.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isSwitchOn = mCMCCManager.getMperferce().is_market_info_switch_on;
				if (isSwitchOn) {
					Utils.setBoolFieldVal(NetworkStateActivity.this, "is_market_info_switch_on", false);
				} else {
					ToastUtil.showLongTip(context, getString(R.string.market_info_getting));
					Utils.setBoolFieldVal(NetworkStateActivity.this, "is_market_info_switch_on", true);
				}
				updateMarketInfoList();
			}
		});

		mAdapter = new BizPagerAdapter();

		getIntent().getStringExtra("netType");

		if (mWifiManager.isWifiEnabled()) {
			// Get Wifi Status
			WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
			lastSsid = wifiInfo.getSSID();
			if (wifiInfo != null) {
				int linkSpeed = wifiInfo.getLinkSpeed();
			}
		}

		Animation animation = AnimationUtils.loadAnimation(this, R.anim.roate);
		LinearInterpolator interpolator = new LinearInterpolator();
		animation.setInterpolator(interpolator);

		// While the app-level flag is unset, a worker thread runs the portal login check. State 1
		// means logged in: it syncs roaming data, sets the flag and fetches biz info from the
		// first host. Otherwise the cached biz info is restored from preferences on the UI thread.
		if (!mapplication.misMywifiConnected ) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					AuthenPortalForCheck checker = new AuthenPortalForCheck();
					int state = checker.detectLoginState(NetworkStateActivity.this);
					// 已登录
					if (state == 1) {
						getRoamingSsids();
						mapplication.misMywifiConnected = true;
						// retrieveBizInfo is called on this worker thread; its callback only posts
						// results to mhandler.
						retrieveBizInfo("portal.example");

						mhandler.sendEmptyMessageDelayed(MYWIFI_CONNECTED_SUCCESS_STATUS, 200);
					} else {
						mhandler.sendEmptyMessageDelayed(MYWIFI_CONNECTED_FAIL_STATUS, 200);
					}
				}
			}).start();


		} else {
			setDefaultBiz();
		}
		titleBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				WLANActivityGroup nag = (WLANActivityGroup) getParent();
				nag.refreshDetector();
				nag.switchActivity("ap", false, null);

			}

		});
		// 获取屏幕信息
		DisplayMetrics dm = getResources().getDisplayMetrics();
		float density = dm.density;

		// The guide is shown at most once, because the flag is saved before the guide activity
		// starts.
		if (!mCMCCManager.getMperferce().is_show_lingxi_guide) {
			CMCCKeyValueList updateMap = new CMCCKeyValueList();
			CMCCEntity prefKeyValue = new CMCCEntity();
			prefKeyValue.setKey("is_show_lingxi_guide");
			prefKeyValue.setValue(true);
			updateMap.getUpdateList().add(prefKeyValue);
			((CMCCApplication) getApplication()).updatePerferce(updateMap);

			Intent showGuidePage = new Intent(this, LingXiIntroActivity.class);
			startActivity(showGuidePage);
		}
		// Starts the recommended-app load. The fee/flow views looked up below receive the results
		// that queryFeeAndFlow requests once initViews returns.
		recommendAppUIUpdate();
		
		queryLayout = (ViewGroup) findViewById(R.id.lingxi_query_layout);
		feeAndFlowShow = (ViewGroup) findViewById(R.id.fee_and_flow_show_layout);
		phoneFeeLayout = (ViewGroup) findViewById(R.id.phoneFee_outer_layout);
		phoneFlowLayout = (ViewGroup) findViewById(R.id.phoneFlow_outer_layout);
		verticalDivider = (ImageView) findViewById(R.id.vertical_divider);
		phoneFeeLefted = (TextView) findViewById(R.id.phoneFee_lefted);
		phoneFlowLefted = (TextView) findViewById(R.id.phoneFlow_lefted);
		phoneFlowUnit = (TextView) findViewById(R.id.phoneFlow_unit);

		
	}

	/**
	 * Runs on the login-check worker thread and syncs the roaming number and SSID mapping through
	 * RoamingTools.
	 */
	private void getRoamingSsids() {
		// 检查手机漫游号码与SSID的对应关系，更新到数据库中。
		RoamingTools.syncPhoneBook(mapplication);
	}

	/**
	 * Leaves for "ap" when the Wi-Fi connection info is missing or the SSID differs from lastSsid,
	 * unless a mobile network is available. For example, created on "A", resumed on "B" with no
	 * mobile data, the page goes back. The market-info list is refreshed on every resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (mWifiManager == null) {
			mWifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
		}
		boolean isBack = false;
		boolean isMobileNetConnected = false;
		if (Utils.isNetworkAvail(this, 1)) {
			isMobileNetConnected = true;
		}
		WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
		if (wifiInfo == null) {
			isBack = true;
		} else {
			if (lastSsid != null && !wifiInfo.getSSID().equals(lastSsid)) {
				isBack = true;
			}
		}
		
		if (isBack && !isMobileNetConnected) {
			WLANActivityGroup nag = (WLANActivityGroup) getParent();
			nag.refreshDetector();
			nag.switchActivity("ap", false, null);
		}

		updateMarketInfoList();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Unregisters this activity as telephony listener so the fee/flow callbacks stop once it is
	 * destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (TelephonyUtility.getInstance() != null) {
			TelephonyUtility.getInstance().unRegistTelephonyListener(this);
		}
	}

	/**
	 * Shared with ListViewAdapter after the first MSG_LOAD_DATA, so it should only be changed on
	 * the UI thread.
	 */
	List<LauncherAndRecommendAppModule> packageInfoList = new ArrayList<LauncherAndRecommendAppModule>();

	/**
	 * Requests the recommended-app resource on a worker thread and reports through
	 * MyPushMessageCallback.
	 */
	protected void getRecommendApp() {
		Runnable getRecommendAppRunnable = new Runnable() {
			@Override
			public void run() {
				List<ReqPushBizMsgModule> requestPushBizResouceList = new ArrayList<ReqPushBizMsgModule>();

				ReqPushBizMsgModule reqResource = new ReqPushBizMsgModule();
				reqResource.resourceCode = "CP0230000004";
				reqResource.lastTime = null;
				requestPushBizResouceList.add(reqResource);

				PushBizMessageDispather pushDispather = new PushBizMessageDispather();
				String ssid = WLANUtils.getConnectedAP(NetworkStateActivity.this);
				// 判断是否为政企终端
				boolean isOrg = false;
				String orgPhoneNum = "";
				// A cached org status for the connected SSID marks the terminal as a government or
				// enterprise one, and its phone number goes into the request.
				GovBusinessStatusModule orgStatus = (GovBusinessStatusModule) mCMCCManager.getOrgStateCache().get(ssid);
				if (orgStatus != null) {
					isOrg = true;
					orgPhoneNum = orgStatus.getPhone_num();
				}

				pushDispather.searchBizMessages(context, mCMCCManager.getCmccState(), mCMCCManager.getMperferce(), requestPushBizResouceList,
						new MyPushMessageCallback(), ssid, isOrg, orgPhoneNum);
			}
		};

		// 启动线程
		Thread thread = new Thread(getRecommendAppRunnable);
		thread.start();
	}

	/**
	 * On a zero response code with a non-empty app list, it saves the server timestamp, requests
	 * an icon download for each app, then reloads the list from the provider.
	 */
	private class MyPushMessageCallback implements PushBizMessageDispather.PushMessageCallback {

		@Override
		public void handlePushMessage(ResponseHeader header, Map<String, List> bizMessageMap) {
			if (header != null && header.getCode() == 0) {
				if (bizMessageMap != null) {
					List appList = bizMessageMap.get("CP0230000004");
					if (appList != null && appList.size() > 0) {
						// 记录更新时间
						CMCCKeyValueList updateMap = new CMCCKeyValueList();
						CMCCEntity prefKeyValue = new CMCCEntity();
						prefKeyValue.setKey("last_update_recommend_time_cmcc");
						prefKeyValue.setValue(header.getTimestamp());
						updateMap.getUpdateList().add(prefKeyValue);
						((CMCCApplication) getApplication()).updatePerferce(updateMap);

						// 下载推荐应用图标
						RecommendAppDownloadHelper downHelper = new RecommendAppDownloadHelper(context, netType, false);

						for (int i = 0; i < appList.size(); i++) {
							RecommendAppInfoModule recommendAppInfoModule = (RecommendAppInfoModule) appList.get(i);
							downHelper.download(recommendAppInfoModule);
						}
						// Waits a fixed 3 seconds after requesting the icon downloads before
						// recommendAppUIUpdate re-reads the provider; the sleep blocks whichever
						// thread delivers this callback.
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
						}

						recommendAppUIUpdate();

					}
				}

			} else {
				// 失败
				if (header != null && header.getCode() != 0) {
					Integer errorCode = header.getCode();
					String errorMsg = header.getErrorMessage();
				}
			}
		}

	}

	/**
	 * Reads the recommended apps stored for netType, drops entries outside their start/end window,
	 * and turns the rest into list items of type "app_recommend".
	 */
	protected void recommendAppUIUpdate() {
		// Built into a separate list on a worker thread. MSG_LOAD_DATA copies it into the shared
		// list on the UI thread and notifies the adapter.
		Runnable recommendAppUIUpdateRunnable = new Runnable() {
			@Override
			public void run() {
				List<RecommendAppInfoModule> appList = CMCCProviderHelper.queryRecommendAppInfo(NetworkStateActivity.this.getContentResolver(), context, netType,
						false);
				final List<LauncherAndRecommendAppModule> loadedList = new ArrayList<LauncherAndRecommendAppModule>();
				// After removing from appList the index steps back, so the element that slides
				// into slot i is still checked.
				if (appList != null && appList.size() > 0) {
					for (int i = 0; i < appList.size(); i++) {
						RecommendAppInfoModule recommendAppInfoModule = appList.get(i);
						RunLogCat.e(TAG, recommendAppInfoModule.getPackageName() + "      " + recommendAppInfoModule.getLocalIconUrl().toString());
						// isOutOfDate compares the entry's start and end strings, in the same
						// pattern the other loaders use, against the present.
						if (Utils.isOutOfDate(recommendAppInfoModule.getStartTime(), recommendAppInfoModule.getEndTime(), "yyyy-MM-dd HH:mm:ss")) {
							// This call passes the package name, so only the single expired
							// entry is deleted.
							CMCCProviderHelper.deleteRecommendAppInfo(NetworkStateActivity.this.getContentResolver(), netType, recommendAppInfoModule.getPackageName(), false);
							appList.remove(recommendAppInfoModule);
							i--;
						} else {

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
							loadedList.add(packageInfo);
						}
					}
				}
				// Sent even when loadedList is empty; an empty List still passes the instanceof
				// check, so it clears the displayed apps.
				mhandler.sendMessage(mhandler.obtainMessage(MSG_LOAD_DATA, loadedList));
			}
		};

		// 启动线程
		Thread thread = new Thread(recommendAppUIUpdateRunnable);
		thread.start();

	}

	/**
	 * Ignores items without a package name, so the "add" tile, which only has an app name, is
	 * never deleted from the provider.
	 */
	private void deleteRecommendApp(LauncherAndRecommendAppModule packageInfo) {
		if (packageInfo == null || packageInfo.getPackageName() == null) {
			return;
		}
		CMCCProviderHelper.deleteRecommendAppInfo(getContentResolver(), netType, packageInfo.getPackageName(), false);
	}

	/**
	 * Joins the package names of "app_launcher" entries with ';' and saves them under
	 * "pref_app_launcher_package". The separator depends only on the index not being last, so [a,
	 * b, add] gives "a;b;".
	 */
	private void updateAppLauncher(List<LauncherAndRecommendAppModule> packageInfoList) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < packageInfoList.size(); i++) {
			if (packageInfoList.get(i).getPackageName() != null && packageInfoList.get(i).getPackageName().length() > 0 && packageInfoList.get(i).getType().equals("app_launcher")) {
				sb.append(packageInfoList.get(i).getPackageName());
				if (i < packageInfoList.size() - 1) {
					sb.append(";");
				}
			}
		}
		CMCCKeyValueList updateMap = new CMCCKeyValueList();
		CMCCEntity prefKeyValue = new CMCCEntity();
		prefKeyValue.setKey("pref_app_launcher_package");
		prefKeyValue.setValue(sb.toString());
		updateMap.getUpdateList().add(prefKeyValue);
		((CMCCApplication) getApplication()).updatePerferce(updateMap);
	}

	/**
	 * Request code 3 matches the app picker opened from GridViewAdapter's "add" tile; RESULT_OK
	 * carries the chosen package in "packageName".
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 3:
			// 更新数据显示
			switch (resultCode) {
			case RESULT_OK:
				String packageName = data.getExtras().getString("packageName");
				if (packageName != null && packageName.length() > 0) {
					addAppLauncher(packageName);
				}
				break;
			case RESULT_CANCELED:
				break;
			default:
				break;
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Shows a toast if the package is already a launcher entry. Otherwise it drops the last entry,
	 * which is expected to be the "add" tile, appends the new app filled in from PackageManager,
	 * and re-appends the "add" tile so it stays last. For example, [x, add] plus y becomes [x, y,
	 * add].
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
			packageInfoList.remove(packageInfoList.size() - 1);
			LauncherAndRecommendAppModule packageInfo = new LauncherAndRecommendAppModule();
			packageInfo.setPackageName(packageName);
			Utils.fillPackageInfo(pm, packageInfo);
			packageInfo.setType("app_launcher");

			packageInfoList.add(packageInfo);
			// 更新到偏好设置中
			updateAppLauncher(packageInfoList);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("appName", packageInfo.getAppName());
			mCMCCManager.mobclickAgentOnEvent(context, "addQuickApp", map);

			// 显示加号
			LauncherAndRecommendAppModule addInfo = new LauncherAndRecommendAppModule();
			addInfo.setAppName("add");
			packageInfoList.add(addInfo);

			// Sent without obj, so MSG_LOAD_DATA keeps the list just edited and only rebinds it.
			mhandler.sendEmptyMessage(MSG_LOAD_DATA);

			CMCCKeyValueList updateMap = new CMCCKeyValueList();
			CMCCEntity prefKeyValue = new CMCCEntity();
			prefKeyValue.setKey("is_download_recommend_app");
			prefKeyValue.setValue(false);
			updateMap.getUpdateList().add(prefKeyValue);
			((CMCCApplication) getApplication()).updatePerferce(updateMap);
		} else {
			ToastUtil.showLongTip(context, getString(R.string.have_added));
		}
	}

	/**
	 * Asks the given host for the marketing resource. The callback keeps items that are in date
	 * and of the expected resource code, maps their attributes, and posts them as
	 * MSG_UPDATE_BIZEINFO.
	 */
	protected void retrieveBizInfo(String host) {
		PushBizMessageHelper bizHelper = new PushBizMessageHelper(host);
		bizHelper.setCallback(new IPushBizMsgCallback() {

			@Override
			public void notifyEvent(ResponseHeader header, List<PushMarketingBizInfo> list) {

				try {
					if (header != null && header.getCode() == 0) {
						List<BizInfoModule> bizInfostmep = new ArrayList<BizInfoModule>();

						for (int i = 0; list != null && i < list.size(); i++) {
							PushMarketingBizInfo pushInfo = list.get(i);
							// Keeps items whose window contains the current time, both ends
							// included. A time that fails to parse throws into the catch below,
							// and then no message is sent for the whole batch.
							if (System.currentTimeMillis() >= df.parse(pushInfo.getStartTime()).getTime() && System.currentTimeMillis() <= df.parse(pushInfo.getEndTime()).getTime()) {
								// 填充本地数据
								if ("CP0230000003".equals(pushInfo.getResourceCode())) {

									BizInfoModule bizInfo = new BizInfoModule();
									List<AdAttributeModule> attributeList = pushInfo.getAdAttributeList();

									// Each attribute code selects one field; a repeated code
									// overwrites the earlier value. The image URL comes only from
									// the code that matches imgType, so for "hdpi" only CPC0047 is
									// used.
									for (int j = 0; j < attributeList.size(); j++) {
										AdAttributeModule attr = attributeList.get(j);
										if ("CPC0002".equals(attr.getAttributeCode())) {
											bizInfo.setTitle(attr.getValue());
										} else if ("CPC0003".equals(attr.getAttributeCode())) {
											bizInfo.setMark(attr.getValue());
										} else if ("CPC0012".equals(attr.getAttributeCode())) {
											bizInfo.setHref_url(attr.getValue());
										} else if ("CPC0004".equals(attr.getAttributeCode())) {
											bizInfo.setDetail(attr.getValue());
										} else if ("CPC0013".equals(attr.getAttributeCode())) {
											bizInfo.setHref_detail(attr.getValue());
										} else if ("CPC0035".equals(attr.getAttributeCode())) {
											bizInfo.setImgTitle(attr.getValue());
										} else if ("CPC0036".equals(attr.getAttributeCode())) {
											bizInfo.setImgMark(attr.getValue());
										} else if ("CPC0037".equals(attr.getAttributeCode())) {
											bizInfo.setImgDetail(attr.getValue());
										} else if ("CPC0045".equals(attr.getAttributeCode()) && "ldpi".equals(imgType)) {
											bizInfo.setImgURL(attr.getValue());
										} else if ("CPC0046".equals(attr.getAttributeCode()) && "mdpi".equals(imgType)) {
											bizInfo.setImgURL(attr.getValue());
										} else if ("CPC0047".equals(attr.getAttributeCode()) && "hdpi".equals(imgType)) {
											bizInfo.setImgURL(attr.getValue());
										} else if ("CPC0048".equals(attr.getAttributeCode()) && "xhdpi".equals(imgType)) {
											bizInfo.setImgURL(attr.getValue());
										} else if ("CPC0049".equals(attr.getAttributeCode())) {
											bizInfo.setImgAndroid(attr.getValue());
										} else if ("CPC0001".equals(attr.getAttributeCode())) {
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

						if (mCMCCManager != null) {
							Message msg = new Message();
							msg.what = MSG_UPDATE_BIZEINFO;

							// An empty result sends a null obj, so the handler keeps the current
							// bizInfos and does not clear them.
							if (bizInfostmep.size() > 0) {
								msg.obj = bizInfostmep;
							} else {
								msg.obj = null;
							}
							mhandler.sendMessage(msg);
						}

					} else {
						if (header != null && header.getCode() != 0) {

							Integer errorCode = header.getCode();
							String errorMsg = header.getErrorMessage();
						}
						// On failure the host error is reported, and the second host is tried only
						// when the failed one was the first host, so one call chain makes at most
						// two requests.
						Utils.uploadHostError(NetworkStateActivity.this, host, "pushMarketingBizInfo.service");

						if ("portal.example".equals(host)) {
							retrieveBizInfo("fallback.example");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		try {
			String lastUpdateTime = "";
			List<ReqPushBizMsgModule> requestPushBizResouceList = new ArrayList<ReqPushBizMsgModule>();
			ReqPushBizMsgModule reqResource = new ReqPushBizMsgModule();
			reqResource.resourceCode = "CP0230000003";
			// lastTime is always empty here, unlike getRecommendApp, which sends null.
			reqResource.lastTime = lastUpdateTime;
			requestPushBizResouceList.add(reqResource);
			String ssid = WLANUtils.getConnectedAP(this);
			bizHelper.getPushBizMessages(getApplicationContext(), "0", requestPushBizResouceList, mCMCCManager.getCmccState(), mCMCCManager.getMperferce(), ssid, false,
					"");

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Restores the biz items saved by MSG_UPDATE_BIZEINFO under the key matching netType. With
	 * nothing saved, it falls back to updateMarketInfoList, which may fetch from the server. If
	 * every saved item has expired, bizInfos is left untouched.
	 */
	private void setDefaultBiz() {
		String defaultText = mCMCCManager.getMperferce().last_bizinfo;

		if (Constant.CMCC_FREE.equals(netType)) {
			defaultText = mCMCCManager.getMperferce().last_bizinfo_free;

		}
		if (defaultText == null || defaultText.length() <= 0) {
			updateMarketInfoList();
			return;
		}

		List<BizInfoModule> defaultList = JsonUtil.jsonStrToBizInfoList(defaultText);
		if (bizInfos == null || defaultList == null || defaultList.size() <= 0) {
			return;
		}
		RunLogCat.i(TAG, "去掉非有效期内");
		// Expired items are collected first and removed in a second loop, so the first loop never
		// changes the list it is iterating over.
		List<BizInfoModule> removeList = new ArrayList<BizInfoModule>();

		BizInfoModule module;
		for (int i = 0; i < defaultList.size(); i++) {
			module = defaultList.get(i);

			if (Utils.isOutOfDate(module.getStartTime(), module.getEndTime(), "yyyy-MM-dd HH:mm:ss")) {
				removeList.add(module);
			}
		}

		for (int i = 0; i < removeList.size(); i++) {
			defaultList.remove(removeList.get(i));
		}

		if (defaultList.size() == 0) {
			return;
		}

		bizInfos.clear();
		bizInfos.addAll(defaultList);
		// When anything expired, an empty MSG_UPDATE_BIZEINFO saves the trimmed list back to
		// preferences.
		if (removeList.size() > 0) {
			mhandler.sendEmptyMessage(MSG_UPDATE_BIZEINFO);
		}
		updateMarketInfoList();

		mhandler.removeMessages(MSG_bizRunnable);
		// The first rotation tick comes after 9 seconds; later ticks use the handler's 8-second
		// interval.
		mhandler.sendEmptyMessageDelayed(MSG_bizRunnable, 9000);
	}

	/**
	 * Makes a GET with 10-second connect and read timeouts. It returns 1 for 2xx and 2 for 3xx;
	 * everything else, including 4xx, 5xx and I/O errors, returns -1. For example 302 gives 2 and
	 * 404 gives -1. The finally block disconnects even on the early returns.
	 */
	private int isConnectedInternet(String uri) {
		HttpURLConnection conn = null;
		int res = -1;
		try {
			URL url = new URL(uri);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.connect();
			int code = conn.getResponseCode();
			if (code >= 200 && code < 300) {
				return 1;
			}
			if (code < 400 && code >= 300) {
				return 2;
			}
		} catch (MalformedURLException e) {
			return -1;
		} catch (IOException e) {
			return -1;
		} finally {
			if (conn != null) {
				conn.disconnect();

			}
		}
		return res;
	}



	/**
	 * Click handler for one biz item: it logs an analytics event, then opens content chosen by ad
	 * type.
	 */
	class BizClickListener implements OnClickListener {
		private BizInfoModule mBizInfo;
		private int mindex;

		public BizClickListener(BizInfoModule biz, int index) {
			mBizInfo = biz;
			mindex = index;
		}

		@Override
		public void onClick(View v) {
			HashMap<String, String> map = new HashMap<String, String>();
			// The logged summary follows the ad type: the image mark for "3", empty for "2", and
			// the text mark otherwise.
			if("3".equals(mBizInfo.getAdType())){
				map.put("bizSummary", mBizInfo.getImgMark() != null ? mBizInfo.getImgMark() : "");
			}else if("2".equals(mBizInfo.getAdType())){
				map.put("bizSummary","");
			}else{
				map.put("bizSummary", mBizInfo.getMark() != null ? mBizInfo.getMark() : "");
			}
			mCMCCManager.mobclickAgentOnEvent(context, "clickBizInfo", map);
			// For type "3", the order is: image dialog if there is an image URL, else text dialog
			// through the parent for request 1, else a web view. Type "2" only logs the event.
			if ("3".equals(mBizInfo.getAdType())) {
				if (!TextUtils.isEmpty(mBizInfo.getImgURL())) {
					Intent it = new Intent(NetworkStateActivity.this, AdDialogActivity.class);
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
					startActivity(it);
				} else if (!TextUtils.isEmpty(mBizInfo.getDetail())) {
					Intent it = new Intent(NetworkStateActivity.this, AdDialogActivity.class);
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
					getParent().startActivityForResult(it, 1);
				} else if (!TextUtils.isEmpty(mBizInfo.getHref_url())) {
					Utils.startWebView(NetworkStateActivity.this, mBizInfo.getHref_url());

				}
				mCMCCManager.setNeedFrontGroundDetect(false);
			} else if (("2").equals(mBizInfo.getAdType())) {
				
			} else {
				// 如果没有推送信息的详细描述, 但是有推送跳转的url, 则跳转到浏览器处理
				if ((mBizInfo.getDetail() == null || mBizInfo.getDetail().equals("")) && (mBizInfo.getHref_url() != null && mBizInfo.getHref_url().length() > 0)
						&& !mBizInfo.getHref_url().toLowerCase().equals("null")) {
					Intent intent = Utils.getBrowserIntent(context, mBizInfo.getHref_url());
					// An unusable URL shows a toast and returns before the front-ground detect
					// flag is cleared.
					if (intent == null) {
						ToastUtil.showLongTip(context, "链接无效");

						return;
					}
					startActivity(intent);
				} else {

					// 处理推送信息的详情
					Intent it = new Intent(context, AdDialogActivity.class);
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
					getParent().startActivityForResult(it, 1);
				}
				mCMCCManager.setNeedFrontGroundDetect(false);
			}
		}
	}

	/**
	 * Pager pages are kept in views; instantiateItem returns the view itself, which is why
	 * isViewFromObject compares identity.
	 */
	class BizPagerAdapter extends PagerAdapter {

		ArrayList<View> views = new ArrayList<View>();

		public BizPagerAdapter() {
		}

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

		/**
		 * Rebuilds the pages: first a Wi-Fi status view, then, if there are items, the ad header
		 * in the app list is cleared and refilled through addBussinessAdItem, one call per item.
		 */
		public void setViews(Context context, List<BizInfoModule> bizInfos) {
			views.clear();
			View view = LayoutInflater.from(context).inflate(R.layout.mywifi_signal_item, null);
			TextView title = (TextView) view.findViewById(R.id.mywify_item_titel);
			title.setText(R.string.mywifi_connected);
			
			
			if (mWifiManager.isWifiEnabled()) {
				// Get Wifi Status
				WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
				
				if (wifiInfo != null) {
					TextView signaltv = (TextView) view.findViewById(R.id.mywify_item_signal_text);
					TextView statustv = (TextView) view.findViewById(R.id.mywify_item_status_text);
					int linkSpeed = wifiInfo.getLinkSpeed();
		
					// calculateSignalLevel with 5 levels returns 0 to 4, so the wifiLevel index
					// stays within the array.
					signaltv.setText(getString(R.string.mywifi_signal) + " : " + wifiLevel[WifiManager.calculateSignalLevel(1, 5)]);
					statustv.setText(getString(R.string.mywifi_status) + " : " + linkSpeed + "Mbps");
				}
			}
			
			
		
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			params.gravity = Gravity.CENTER;
			view.setLayoutParams(params);
			views.add(view);
			// With no items, the existing header entries stay in place; only the pager count
			// changes.
			if (bizInfos != null && bizInfos.size() > 0) {
		
				bussinessAdLayout.removeAllViews();

				if(listViewAdapter != null){
					listViewAdapter.notifyDataSetChanged();
				}
				
			
				for (BizInfoModule bizInfoModule : bizInfos) {
					addBussinessAdItem(bussinessAdLayout, bizInfoModule);
					if(listViewAdapter != null){
						listViewAdapter.notifyDataSetChanged();
					}
				
				}
			}
			notifyDataSetChanged();

		}

		/**
		 * Builds a card for one item: type "3" uses the image title and mark, type "2" leaves both
		 * empty, and other types use the text title and mark. Null strings become "" before
		 * Html.fromHtml renders any markup.
		 */
		private View createBizView(Context context, BizInfoModule bizInfoModule) {
			View view = LayoutInflater.from(context).inflate(R.layout.biz_view, null);
			
			TextView title = (TextView) view.findViewById(R.id.title);
			TextView business_text = (TextView) view.findViewById(R.id.business_text);

			if (bizInfoModule != null) {
				String titleStr = "";
				String biz_content = "";
				if ("3".equals(bizInfoModule.getAdType())) {
					biz_content = bizInfoModule.getImgMark();
					titleStr = bizInfoModule.getImgTitle();
				} else if ("2".equals(bizInfoModule.getAdType())) {
				} else {
					biz_content = bizInfoModule.getMark();

					titleStr = bizInfoModule.getTitle();

					if ((bizInfoModule.getDetail() == null || bizInfoModule.getDetail().equals(""))) {
						if (bizInfoModule.getHref_detail() != null && bizInfoModule.getHref_detail().length() > 0) {
						
						}

					}
				}

				if (biz_content == null) biz_content = "";
				Spanned span = Html.fromHtml(biz_content);
				business_text.setText(span);

				if (titleStr == null) titleStr = "";
				Spanned spanTitle = Html.fromHtml(titleStr);
				title.setText(spanTitle);
				// The listener captures pageIndex at the moment of creation, not when the card is
				// clicked.
				BizClickListener listener = new BizClickListener(bizInfoModule, pageIndex);
				view.setOnClickListener(listener);
			}
			title.setVisibility(View.VISIBLE);
			return view;
		}

	}

	/**
	 * Grid of app tiles with an "add" tile and a delete mode entered by long press; each tile's
	 * actions depend on its type, "app_launcher" or "app_recommend".
	 */
	class GridViewAdapter extends BaseAdapter {
		List<LauncherAndRecommendAppModule> packageInfoList = new ArrayList<LauncherAndRecommendAppModule>();
		private Context context;
		public boolean isShowDeleteBtn = false;

		public GridViewAdapter(Context c) {
			context = c;
		}

		public void setListitem(List<LauncherAndRecommendAppModule> packageInfoList) {
			this.packageInfoList = packageInfoList;
			this.notifyDataSetChanged();
		}

		public boolean isShowDeleteBtn() {
			return isShowDeleteBtn;
		}

		public void setShowDeleteBtn(boolean isShowDeleteBtn) {
			this.isShowDeleteBtn = isShowDeleteBtn;
			this.notifyDataSetChanged();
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
			final LauncherAndRecommendAppModule packageInfo = packageInfoList.get(position);

			View v;
			if (convertView == null) {
				LayoutInflater linf = LayoutInflater.from(context);
				v = linf.inflate(R.layout.app_gridview_item, null);
			} else {
				v = convertView;
			}

			final ImageView btn_delete = (ImageView) v.findViewById(R.id.btn_delete);
			final ImageView app_icon = (ImageView) v.findViewById(R.id.app_icon);
			final TextView app_name = (TextView) v.findViewById(R.id.app_name);

			app_icon.setVisibility(LinearLayout.VISIBLE);

			// 获取屏幕分辨率
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels;
			// Integer division happens before doubling. A width of 1080 with dip2px returning 120
			// gives (1080 - 120) / 11 = 87, then 174 px.
			int iconSize = (width - Utils.dip2px(context, 40)) / 11 * 2;
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(iconSize, iconSize);
			app_icon.setLayoutParams(layoutParams);

			String name;
			if (packageInfo.getAppName() != null) {
				name = packageInfo.getAppName();
			} else {
				name = packageInfo.getPackageName();
			}

			// The "add" tile opens the picker through the parent with request code 3 and leaves
			// delete mode; a "placeholder" tile is returned without being bound.
			if (name.equals("add") || name.equals("placeholder")) {
				if (name.equals("add")) { // 显示加号图片
					// 加号图片
					app_icon.setImageResource(R.drawable.btn_add_app);
					// 设置点击加号图片的操作
					app_icon.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(NetworkStateActivity.this, AllAppActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							getParent().startActivityForResult(intent, 3);
							setShowDeleteBtn(false);
						}
					});
					// 设置长按加号图片时的操作
					app_icon.setOnLongClickListener(new OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							return false;
						}
					});

					// 删除按钮
					btn_delete.setVisibility(LinearLayout.INVISIBLE);
					// 应用名称
					app_name.setVisibility(LinearLayout.GONE);

				}
				return v;
			}

			/* 设置应用图标 */
			if ("app_launcher".equals(packageInfo.getType())) { // 本地应用
				Drawable drawable = packageInfo.getIcon();
				if (drawable != null) {
					app_icon.setImageDrawable(drawable);
				} else {
					app_icon.setImageResource(R.drawable.empty);
				}
			} else {
				if (Utils.isFileExist(packageInfo.getLocalIconUrl())) {
					app_icon.setImageURI(Uri.parse(packageInfo.getLocalIconUrl()));
				} else {
					String imageUrl = packageInfo.getAppIconUrl();
					if (imageUrl != null && imageUrl.length() > 0) {
						if (iconMap.get(imageUrl) != null) {
							app_icon.setImageBitmap(iconMap.get(imageUrl));
						} else {
							ImageDownloadTask loadImageRunnable = new ImageDownloadTask(imageUrl, new ImageDownloadTask.ImageDownloadCallback() {
								@Override
								public void onLoadSuccess(String url, final Bitmap bitmap) {
									iconMap.put(imageUrl, bitmap);
									mhandler.post(new Runnable() {
										@Override
										public void run() {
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
			/* 设置应用名称 */
			app_name.setText(name);
			
			app_name.setVisibility(View.GONE);
			//单击应用图标
			app_icon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!isShowDeleteBtn && "app_launcher".equals(packageInfo.getType())) { // 本地应用
						try {
							// 打开本地应用
							RunLogCat.i("AllAppActivity", "调用了方法一打开");
							Intent intent = Utils.getLauncherIntent(pm, packageInfo.getPackageName());
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						} catch (Exception e) {
							try {
								// 打开本地应用
								RunLogCat.i("AllAppActivity", "调用了方法二打开");
								Intent intent = Utils.getLauncherIntent2(pm, packageInfo.getPackageName());
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							} catch (Exception e1) {
								ToastUtil.showLongTip(context, "打开应用失败");
							}
						}

					} else if (!isShowDeleteBtn && "app_recommend".equals(packageInfo.getType())) {
						
						// 设置可更新推荐应用标志
						CMCCKeyValueList updateMap = new CMCCKeyValueList();
						CMCCEntity prefKeyValue = new CMCCEntity();
						prefKeyValue.setKey("is_download_recommend_app");
						prefKeyValue.setValue(false);
						updateMap.getUpdateList().add(prefKeyValue);
						((CMCCApplication) getApplication()).updatePerferce(updateMap);

						// 远程推荐的应用
						if (!packageInfo.isApkInstalled()) { // 未安装
							if (isLoging) {
								ToastUtil.showLongTip(context, "正在登录中，请稍候...");
							} else {
								mhandler.sendMessage(mhandler.obtainMessage(MSG_CLICK_RECOMMEND_APP, 2, position + 1, packageInfo));
							}
						} else { // 己安装
							mhandler.sendMessage(mhandler.obtainMessage(MSG_CLICK_RECOMMEND_APP, 1, position + 1, packageInfo));
						}

					}
				}
			});

			// Puts every tile into delete mode. Returning false leaves the event unconsumed, so
			// the click listener may also fire on release, but by then isShowDeleteBtn is true and
			// the click does nothing.
			app_icon.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					isShowDeleteBtn = true;
					notifyDataSetChanged();
					return false;
				}
			});

			if (isShowDeleteBtn) {
				btn_delete.setVisibility(LinearLayout.VISIBLE);

				// Launcher apps are removed from the list and the remaining launcher packages are
				// saved again; recommended apps are removed from the list and deleted from the
				// provider.
				if ("app_launcher".equals(packageInfo.getType())) { // 本地应用
					btn_delete.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Utils.createDialogWithChoice(getParent(), getString(R.string.delete_app_launcher_title),
									getString(R.string.delete_app_launcher_confirm).replace("$appName", packageInfo.getAppName() != null ? packageInfo.getAppName() : packageInfo.getPackageName()),
									false, getString(R.string.ok), getString(R.string.cancel), new OnButtonClickListener() {

										@Override
										public void onOKClicked() {
											packageInfoList.remove(packageInfo);
											updateAppLauncher(packageInfoList);
											notifyDataSetChanged();
										}

										@Override
										public void onCancelClicked() {
										}
									}).show();
						}
					});

				} else { // 远程推荐的应用
					// Binding a recommended tile in delete mode already writes
					// is_download_recommend_app as false, before any tap.
					CMCCKeyValueList updateMap = new CMCCKeyValueList();
					CMCCEntity prefKeyValue = new CMCCEntity();
					prefKeyValue.setKey("is_download_recommend_app");
					prefKeyValue.setValue(false);
					updateMap.getUpdateList().add(prefKeyValue);
					((CMCCApplication) getApplication()).updatePerferce(updateMap);
					btn_delete.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Utils.createDialogWithChoice(getParent(), getString(R.string.delete_recommend_app_title),
									getString(R.string.delete_recommend_app_confirm).replace("$appName", packageInfo.getAppName() != null ? packageInfo.getAppName() : packageInfo.getPackageName()),
									false, getString(R.string.ok), getString(R.string.cancel), new OnButtonClickListener() {

										@Override
										public void onOKClicked() {
											packageInfoList.remove(packageInfo);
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
				btn_delete.setVisibility(LinearLayout.GONE);
			}
			return v;

		}

	}

	/**
	 * Rows for the recommended apps under the ad header. Row clicks are posted as
	 * MSG_CLICK_RECOMMEND_APP to the handler given at construction, which MSG_LOAD_DATA sets to
	 * mhandler.
	 */
	public class ListViewAdapter extends BaseAdapter {

		List<LauncherAndRecommendAppModule> packageInfoList = new ArrayList<LauncherAndRecommendAppModule>();
		private Context context;
		private Handler listViewHandler;

		public ListViewAdapter(Context c, Handler handler) {
			context = c;
			listViewHandler = handler;
		}

		public void setListitem(List<LauncherAndRecommendAppModule> packageInfoList) {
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
			final LauncherAndRecommendAppModule packageInfo = packageInfoList.get(position);

			View v;
			if (convertView == null) {
				LayoutInflater linf = LayoutInflater.from(context);
				v = linf.inflate(R.layout.app_listview_item, null);
			} else {
				v = convertView;
			}

			final ImageView app_icon = (ImageView) v.findViewById(R.id.app_icon);
			final TextView app_name = (TextView) v.findViewById(R.id.app_name);
			final TextView app_summary = (TextView) v.findViewById(R.id.app_summary);

			app_icon.setVisibility(LinearLayout.VISIBLE);

			// 获取屏幕分辨率
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels;
			 int iconSize = (width - Utils.dip2px(context, 40)) / 11 * 2;

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(iconSize, iconSize);
			app_icon.setLayoutParams(layoutParams);
			// Every bind first resets the icon, so a recycled row does not keep the previous app's
			// image while the new one is chosen.
			app_icon.setImageResource(R.drawable.empty);
			
			

			String name;
			if (packageInfo.getAppName() != null) {
				name = packageInfo.getAppName();
			} else {
				name = packageInfo.getPackageName();
			}

			if ("app_recommend".equals(packageInfo.getType())) { // 远程推荐的应用

				if (Utils.isFileExist(packageInfo.getLocalIconUrl())) {
					app_icon.setImageURI(Uri.parse(packageInfo.getLocalIconUrl()));
				} else {
					// A placeholder icon is shown until the cached or downloaded bitmap replaces
					// it.
					app_icon.setImageResource(R.drawable.app_empty);

					String imageUrl = packageInfo.getAppIconUrl();
					if (imageUrl != null && imageUrl.length() > 0) {
						if (iconMap.get(imageUrl) != null) {
							app_icon.setImageBitmap(iconMap.get(imageUrl));
						} else {
							ImageDownloadTask loadImageRunnable = new ImageDownloadTask(imageUrl, new ImageDownloadTask.ImageDownloadCallback() {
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
							});
							Thread thread=new Thread(loadImageRunnable);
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

			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// Only recommended rows react to clicks; the handler decides between launching
					// the app and opening its download page.
					if ("app_recommend".equals(packageInfo.getType())){ // 远程推荐的应用
						
						if (!packageInfo.isApkInstalled()) { // 未安装
							if (isLoging) {
								ToastUtil.showLongTip(context, "正在登录中，请稍候...");
							} else {
								listViewHandler.sendMessage(listViewHandler.obtainMessage(MSG_CLICK_RECOMMEND_APP, 2, position + 1, packageInfo));
							}
						} else { // 己安装
							listViewHandler.sendMessage(listViewHandler.obtainMessage(MSG_CLICK_RECOMMEND_APP, 1, position + 1, packageInfo));
						}
						
						
					}
				}
			});

			return v;
		}

	}

	/**
	 * With the preference off, it empties bizInfos, shows the switch link and pushes the empty
	 * list. With it on, it hides the link and fetches from the first host when there are no items,
	 * otherwise just refreshes the adapter.
	 */
	public void updateMarketInfoList() {
		boolean isMarketSwitchOn = mCMCCManager.getMperferce().is_market_info_switch_on;
		if (!isMarketSwitchOn) {
			bizInfos.clear();
			openMarketSwith.setVisibility(View.VISIBLE);
			refreshMarketInfoList();
		} else {
			openMarketSwith.setVisibility(View.GONE);
			if (bizInfos.size() == 0) {
				retrieveBizInfo("portal.example");
			} else {
				refreshMarketInfoList();
			}
		}
	}

	/**
	 * Hands the same bizInfos instance to the adapter again so it picks up in-place changes.
	 */
	public void refreshMarketInfoList() {
		if (marketInfoAdapter != null) {
			marketInfoAdapter.setDataSource(bizInfos);
		}
	}

	/**
	 * Base-class hook; posting MSG_UPDATEUI makes updateDisplay run on the UI thread whichever
	 * thread calls this.
	 */
	@Override
	protected void updateUI() {
		mhandler.sendEmptyMessage(MSG_UPDATEUI);
	}

	public void updateDisplay() {

		getIntent().getStringExtra("netType");
	}

	@Override
	protected void actionForReceiveConfig() {
	}

	/**
	 * A successful fee query shows its section. A failed one hides only the fee section unless
	 * flow has failed too. isFlowQueryFail starts false, so if fee fails before flow answers, the
	 * panel stays visible.
	 */
	@Override
	public void onTelephonyFee(int errorCode, TelephonyFee fee) {
		if (errorCode == 0) {
			phoneFeeLayout.setVisibility(View.VISIBLE);
			phoneFeeLefted.setText(fee.getLeftFee());
			isFeeQueryFail = false;
			showFeeAndFlowLayout();
		} else {
			isFeeQueryFail = true;
			phoneFeeLayout.setVisibility(View.GONE);
			if (isFlowQueryFail) {
				hideFeeAndFlowLayout();
			} else {
				showFeeAndFlowLayout();
			}
		}
	}

	/**
	 * Utils.convertFlow yields the amount and unit. An amount that is not above zero, for example
	 * "0", counts as a failure just like a non-zero error code.
	 */
	@Override
	public void onTelephonyFlow(int errorCode, TelephonyFlow flow) {
		String[] flowArr = null;
		if (flow != null) {
			flowArr = Utils.convertFlow(flow.getUrl());
		}
		if (errorCode == 0 && flowArr != null && Double.parseDouble(flowArr[0]) > 0) {
			phoneFlowLefted.setText(flowArr[0]);
			phoneFlowLayout.setVisibility(View.VISIBLE);
			phoneFlowUnit.setText(flowArr[1]);
			isFlowQueryFail = false;
			showFeeAndFlowLayout();
		} else {
			isFlowQueryFail = true;
			phoneFlowLayout.setVisibility(View.GONE);
			if (isFeeQueryFail) {
				hideFeeAndFlowLayout();
			} else {
				showFeeAndFlowLayout();

			}
		}
	}

	public void showFeeAndFlowLayout() {
		feeAndFlowShow.setVisibility(View.VISIBLE);
	}

	public void hideFeeAndFlowLayout() {
		feeAndFlowShow.setVisibility(View.GONE);
	}

	/**
	 * With no stored number, it requests one from the first host and checks again once, 4 seconds
	 * later, through QUERY_MY_PHONENUM_CALLBACK; otherwise it queries fee and flow at once.
	 */
	public void queryFeeAndFlow() {
		String myPhoneNum = mCMCCManager.getMperferce().my_phone_number;
		if (TextUtils.isEmpty(myPhoneNum)) {
			// 如果没有获取过手机号码，则先获取手机号码
			mCMCCManager.getMyPhoneNumber("portal.example");
			mhandler.sendEmptyMessageDelayed(QUERY_MY_PHONENUM_CALLBACK, 4000);
		} else {
			mCMCCManager.lingXiQuery(this, this, myPhoneNum);
		}
	}

	/**
	 * Returns the number cached in onCreate, which does not change when the preference is updated
	 * later.
	 */
	@Override
	public String getCurrentPhoneNum() {
		return phoneNum;
	}
}
