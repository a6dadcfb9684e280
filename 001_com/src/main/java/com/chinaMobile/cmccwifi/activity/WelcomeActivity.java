/*
 * Runs the splash screen and decides where the app starts. onCreate applies the saved free-SSID
 * config and prepares the saved welcome ad. If the application manager does not exist yet, it may
 * route straight to NavigationActivity or the permission screen; otherwise it checks runtime
 * permissions and starts application initialization on a background thread. When initialization
 * reports ready, applicationReadyListener starts a network check, and its callback
 * networkCheckListener saves agreement and first-run state, then asks routeToNextPage whether to
 * show the agreement screen, the introduction page or MainActivity. The handler, cmccManager and
 * the isReady/isPaused/wasPaused flags are shared by these callbacks, and onResume reopens
 * MainActivity if the page was paused after it became ready.
 */
package com.chinamobile.cmccwifi.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.chinaMobile.MobileAgent;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.callback.ResultCodeListener;
import com.chinamobile.cmccwifi.callback.RetryListener;
import com.chinamobile.cmccwifi.business.NotificationHelper;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.datamodule.CMCCKeyValueList;
import com.chinamobile.cmccwifi.datamodule.EventInfoModule;
import com.chinamobile.cmccwifi.datamodule.GovBusinessStatusModule;
import com.chinamobile.cmccwifi.datamodule.SSIDConfigInfo;
import com.chinamobile.cmccwifi.datamodule.SSIDInfoModule;
import com.chinamobile.cmccwifi.datamodule.ScoreActivitesAdvert;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.event.IApplicationReadyListenter;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.provider.CMCCProviderHelper;
import com.chinamobile.cmccwifi.receiver.SmsReceiver;
import com.chinamobile.cmccwifi.utils.DualSimHelper;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.WindowUtils;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.WifiUtils;
import com.chinamobile.cmccwifi.utils.DialogUtils;
import com.chinamobile.cmccwifi.utils.JsonUtils;
import com.chinamobile.cmccwifi.utils.SharedPrefs;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *         启动欢迎页面
 * 
 */
public class WelcomeActivity extends BaseActivity{
	/**
	 * Tag used for most LogUtil2 calls in this class.
	 */
	private String logTag = "WelcomeActivity";
	/**
	 * Wall-clock milliseconds recorded in onCreate and onPause respectively.
	 */
	private long startTime, pauseTime;
	/**
	 * Delay passed with MSG_TO_ENTER_WELLCOME by networkCheckListener; routeToNextPage sets it
	 * back to 100 just before that message is scheduled.
	 */
	public  int delayMillis = 100;
	/**
	 * Static so other classes can test it without an instance; true from onCreate until onDestroy.
	 */
	public static boolean isRunning;
	/**
	 * Set from the "dialog_msg" extra only when the launching intent has ACTION_GET_CONTENT;
	 * showStartMessage gives it priority over startMessage.
	 */
	private String dialogMessage = null;
	/**
	 * Copied from the saved last_start_message preference when no dialog_msg applies.
	 */
	private String startMessage = null;
	/**
	 * isPaused is true only between onPause and onResume, and openMainPage launches nothing while
	 * it is set. wasPaused is never cleared once set, and onResume needs both it and isReady
	 * before relaunching MainActivity.
	 */
	private boolean isPaused = false, isReady = false, wasPaused = false, useUmeng;
	/**
	 * Filled by loadAdConfig from the first saved ad; only image path, link URL and end time are
	 * copied into it.
	 */
	private ScoreActivitesAdvert welcomeAdvert;
	private ImageView adImage;
	private AlphaAnimation alphaAni;
	private CMCCManager cmccManager;
	private SmsReceiver smsReceiver;
	/**
	 * The runtime permissions checked on Android M and later; checkPermissions picks the dialog
	 * variant from which of these two are missing.
	 */
	String[] reqPermissions={
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_PHONE_STATE
	};
	/**
	 * Rebuilt by each checkPermissions call and read again when the user taps retry, so it must
	 * hold the latest check result.
	 */
	List<String> failedPermissions=new ArrayList<>();

	/**
	 * Sets up the full-screen window and the ad first. Then, when the manager is still null,
	 * decides from intent extras or stored preferences whether to leave for the permission or
	 * introduction page; only if it stays does it go on to checkPermissions.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which Android rejects once
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
		WindowUtils.setFullScreen(this);
		setContentView(R.layout.activity_welcome);
		isRunning = true;
		startTime = System.currentTimeMillis();
		LogUtil2.logInfo("demo", "WelcomeActivity ### onCreate（） ### 启动欢迎页 ### 开启时间 ："
				+ startTime);
		//获取manager对象
		cmccManager = ((CMCCApplication) getApplication()).getCmccManager();

		if (cmccManager != null) {
			// Only the exact preference string "1" turns this on; any other value, including null,
			// leaves it false.
			useUmeng = "1".equals(cmccManager.getMperferce().use_umeng);
		}
		if (cmccManager != null) {
			// 读取db中的SSID更新配置
			SSIDConfigInfo freeSSID = CMCCProviderHelper
					.getFreeSSIDConfig(this.getContentResolver());
			// The override applies only for a non-empty SSID, and the name is replaced only when
			// it is non-empty too, so an empty name keeps the earlier constant. onApplicationReady
			// repeats the same step.
			if (freeSSID != null && freeSSID.getSsid() != null
					&& freeSSID.getSsid().length() > 0) {
				LogUtil2
						.logInfo(
								logTag,
								"WelcomeActivity.onCreate 动态设置CMCC-FREE的SSID freeSSID="
										+ freeSSID.getSsid() + "    freeSSIDName="
										+ freeSSID.getSsidName());
				Constant.CMCC_FREE_SSID = freeSSID.getSsid();
				if (freeSSID.getSsidName() != null
						&& freeSSID.getSsidName().length() > 0) {
					Constant.CMCC_FREE_SSID_NAME = freeSSID.getSsidName();
				}
			}
			// isReady becomes true here only when the manager already existed at create time.
			isReady = true;
		}
		//初始化Ad
		welcomeAdvert = new ScoreActivitesAdvert();
		loadAdConfig();
		//设置Ad显示样式
		alphaAni = new AlphaAnimation(0.0f, 1.0f);
		// A one-second fade from fully transparent to opaque, started by showAdImage.
		alphaAni.setDuration(1000);
		adImage = (ImageView) this.findViewById(R.id.welcome_ad);
		// Kept disabled until showAdImage has decoded a bitmap, so taps before the ad appears do
		// nothing.
		adImage.setEnabled(false);
		adImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CmccWifiUtils.reportEvent(WelcomeActivity.this, "click_welcomead", new String []{"welcomead"});
				// The web page opens only when isLoginRequired returns true and the ad has a link
				// URL; otherwise the tap just records the event.
				if (!CmccWifiUtils
						.isLoginRequired(WelcomeActivity.this,
								cmccManager, false)) {
					return;
				}
				isReady = true;
				if (welcomeAdvert.getImgWebUrl() != null) {
					CmccWifiUtils.openWebviewActivity(
							WelcomeActivity.this, welcomeAdvert.getImgWebUrl());
				}
			}
		});
		//结束日期为今天时显示Ad
		String today = CmccWifiUtils.getCurrentDate();
		// The end time is matched by prefix against today's date string, so an ad ending on any
		// other day is hidden, while one ending earlier today is still shown.
		if (welcomeAdvert != null
				&& welcomeAdvert.getImgUrl() != null
				&& welcomeAdvert.getEndTime() != null
				&& welcomeAdvert.getEndTime().startsWith(today)) {
			showAdImage();
		}
		Intent mIntent = getIntent();
		try {
			// Without a manager, the agreement flag and welcome version come from intent extras
			// first and fall back to the "g3wlan_pref" preferences.
			if (cmccManager == null) {
				LogUtil2.logInfo(logTag, "onCreate mCMCCManager==null");
				boolean mBoolean;
				LogUtil2.logInfo("TraceTag", "是否同意协议: " + mIntent.getBooleanExtra("is_agree_with_permissions", mIntent.getBooleanExtra("is_agree_with_permissions", false)));
				// An is_agree extra means the user came through the agreement flow, so the
				// permission flag is taken from the intent instead of preferences.
				if (mIntent.getBooleanExtra("is_agree", false)) {
					mBoolean = mIntent.getBooleanExtra("is_agree_with_permissions", false);
					LogUtil2.logInfo(logTag, "同意协议进来欢迎页面");
				} else {
					SharedPreferences mSharedPreferences = getSharedPreferences(
							"g3wlan_pref", Context.MODE_PRIVATE);
					mBoolean = mSharedPreferences.getBoolean("is_agree_with_permissions", false);
					if (!mBoolean) {
						// 权限问题
						handler.sendEmptyMessageDelayed(3, 100);
						return;
					}
				}

				int mWelcome_versioncode;
				// A non-zero extra wins; 0 is treated as absent and the stored value is read
				// instead.
				if (mIntent.getIntExtra("welcome_versioncode", 0) != 0) {
					LogUtil2.logInfo(logTag, "立即体验进来欢迎页面");
					mWelcome_versioncode = mIntent.getIntExtra("welcome_versioncode", 0);
				} else {
					SharedPreferences mSharedPreferences = getSharedPreferences(
							"g3wlan_pref", Context.MODE_PRIVATE);
					mWelcome_versioncode = mSharedPreferences.getInt("welcome_versioncode", 0);
				}

				// Any version below 701216, including 0 on first run, goes to NavigationActivity.
				// For example, a stored 0 routes to the introduction page, while 701216 continues
				// to checkPermissions.
				if (mWelcome_versioncode == 0 || mWelcome_versioncode < 701216) {
					LogUtil2.logInfo(logTag, "进入介绍页面");
					Intent intent = new Intent(this, NavigationActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("is_agree_with_permissions", mBoolean);
					// is_agree is forced true for the next page, and the permission flag read
					// above travels with it.
					intent.putExtra("is_agree", true);
					startActivity(intent);
					finish();
					return;
				}
			} else {
				LogUtil2.logInfo(logTag, "onCreate mCMCCManager!=null");
			}
		} catch (Exception e) {
			LogUtil2.logInfo(logTag, "onCreate Exception" + e);
		}
		checkPermissions();
	}

	/**
	 * Called only from networkCheckListener after the manager exists, since it dereferences
	 * cmccManager without a null check. Returns true when the next page is already scheduled or
	 * started (agreement screen, introduction page or a delayed MSG_TO_SHOW_APS). Returns false
	 * when the caller should schedule MSG_TO_ENTER_WELLCOME.
	 */
	private boolean routeToNextPage() {
		cmccManager = ((CMCCApplication) getApplication()).getCmccManager();
		// A false result means checkAgreement has already posted MSG_CHECK_PERMISSION; returning
		// true stops the caller from also scheduling the main page.
		if(!checkAgreement()){
			return true;//走首次安装流程
		}
		if (cmccManager.getMperferce().welcome_versioncode != 0
				&& cmccManager.getMperferce().welcome_versioncode >= 701216) {
			// 自动登录过程
			WifiManager mWifiManager = (WifiManager) getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			boolean isWifiEnable = mWifiManager.isWifiEnabled();
			LogUtil2.logInfo(logTag, "isWifiEnable=" + isWifiEnable);
			LogUtil2.logInfo(logTag, "SDK_INT= " + Build.VERSION.SDK_INT);
			// Exactly one of dialogMessage and startMessage is assigned here, and showStartMessage
			// later uses whichever is non-empty.
			if (this.getIntent() != null
					&& Intent.ACTION_GET_CONTENT.equals(this.getIntent().getAction())
					&& this.getIntent().getStringExtra("dialog_msg") != null) {
				dialogMessage = this.getIntent().getStringExtra("dialog_msg");
				LogUtil2.logInfo(logTag, "notifyMsg=" + dialogMessage);
			} else {
				startMessage = cmccManager.getMperferce().last_start_message;
				LogUtil2.logInfo(logTag, "startMsg=" + startMessage);
			}
			delayMillis = 100;

			// When the manager reports its prior check and login as finished, the rest is skipped.
			// The current thread sleeps 500 ms, then a new thread posts MSG_TO_SHOW_APS with a
			// further 100 ms delay, so the main page opens about 600 ms later.
			if (cmccManager != null && cmccManager.isCheckPriorAndLoginAutoFinish()) {
				LogUtil2.logInfo(logTag, "跳过自动登录检测");
				cmccManager.doNothingToWellcome();
				final Thread timerThread = new Thread(new Runnable() {
					public void run() {
						LogUtil2
								.logInfo("demo",
										"WelcomeActivity ## ifCloseAfterInitWork（） ## send MSG_TO_SHOW_APS 前： 当前时间 ： " +
												System.currentTimeMillis());
						handler.sendEmptyMessageDelayed(MSG_TO_SHOW_APS, 100);
					}
				});
				try {
					LogUtil2
							.logInfo(
									"demo",
									"WelcomeActivity ## ifCloseAfterInitWork（） ## 线程开始前 ： "+System.currentTimeMillis());
					Thread.sleep(500); // 睡眠0.5秒
					LogUtil2
							.logInfo(
									"demo",
									"WelcomeActivity ## ifCloseAfterInitWork（） ## 线程开始后 ： "+System.currentTimeMillis());
					timerThread.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
			//获取本机卡信息
			String phoneNum = "";
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			CmccWifiUtils.refreshSimInfo(tm);
			if (DualSimHelper.getSimStateSafe(tm) == TelephonyManager.SIM_STATE_READY
					&& CmccWifiUtils.isChinaMobileSim(tm)) {
				phoneNum = CmccWifiUtils.getImsi(tm) ;
			}
			//统计用户启动
			if (phoneNum != null && phoneNum.length() > 0) {
				String channelValue = CmccWifiUtils.getChannel(this);
				// MobileAgent.listenUser is called only for channels accepted by
				// isStatisticsChannel.
				if (CmccWifiUtils.isStatisticsChannel(channelValue)) {
					MobileAgent.listenUser(this,
							phoneNum, "start");
				}
			}
			return false;
		}else{
			//跳转介绍页
			Intent nextIntent = new Intent(this, NavigationActivity.class);
			nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(nextIntent);
			finish();
			return true;
		}

	}

	/**
	 * Returns true when the intent carries is_agree, or when the stored is_agree_with_permissions
	 * is true. Otherwise it posts MSG_CHECK_PERMISSION and returns false; a null manager counts as
	 * not agreed. A null intent skips both tests and returns true.
	 */
	private boolean checkAgreement() {
		//同意协议判断计算
		cmccManager = ((CMCCApplication) getApplication()).getCmccManager();
		boolean isNoLongerPromptAgreement ;
		if (cmccManager!=null) {
			isNoLongerPromptAgreement = cmccManager.getMperferce().is_agree_with_permissions;
		}else{
			isNoLongerPromptAgreement = false;
		}
		Intent mIntent = getIntent();
		if (mIntent != null && mIntent.getBooleanExtra("is_agree", false)) {
			LogUtil2.logInfo(logTag, "经过同意协议进来");
			return true;
		}else if(mIntent !=null && !mIntent.getBooleanExtra("is_agree", false)) {
			LogUtil2.logInfo(logTag, "不同意协议进来");
			if (!isNoLongerPromptAgreement) {// 权限问题
				handler.sendEmptyMessageDelayed(MSG_CHECK_PERMISSION, 100);
				return false;
			}
		}
		LogUtil2.logError(logTag, "isNoLongerPromptAgreement=" + isNoLongerPromptAgreement);
		return true;
	}

	/**
	 * Handles MSG_TO_ENTER_WELLCOME. Both branches open the main page the same way; the redirect
	 * branch also resets the last page to LAST_PAGE_NONE, so that marker is consumed once.
	 */
	private void enterPage() {
		LogUtil2.logInfo(logTag, "enterPage");
		isReady = true;
		// 启动到主页面
		if (cmccManager.getCmccState().getLastPage() == ConstantDefine.LAST_PAGE_REDIRECT) {
			cmccManager.getCmccState().setLastPage(ConstantDefine.LAST_PAGE_NONE);
			openMainPage(true, "ap");
		} else {
			openMainPage(true, "ap");
		}
	}
	/**
	 * When Wi-Fi is on, first fills two manager caches: getOrgSsidCache gets an SSIDInfoModule for
	 * each scanned SSID not yet cached, looked up in one provider query. getOrgStateCache then
	 * gets the business status for each cached SSID that lacks one, for the province in
	 * lastReconiseProvince. After that it starts MainActivity unless the activity is paused.
	 */
	private void openMainPage(boolean isChangeNetwork, String network) {
		WifiManager mWifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		boolean isWifiEnable = mWifiManager.isWifiEnabled();
		if(isWifiEnable){
			List<ScanResult> scanResults = mWifiManager.getScanResults();
			if(cmccManager!=null && scanResults !=null && scanResults.size() > 0){
				List<String> ssids = new ArrayList<String>();
				for (int i = 0; i < scanResults.size(); i++) {
					if(!cmccManager.getOrgSsidCache().containsKey(scanResults.get(i).SSID)){
						ssids.add(scanResults.get(i).SSID);
					}
				}

				if(ssids.size()>0){
					List<SSIDInfoModule> ssidInfoModules =  CMCCProviderHelper.searchSsidsByNames(this.getContentResolver(), ssids);
					if(ssidInfoModules !=null && ssidInfoModules.size() > 0){
						for (int i = 0; i < ssidInfoModules.size(); i++) {
							cmccManager.getOrgSsidCache().put(ssidInfoModules.get(i).getSsid(), ssidInfoModules.get(i));
						}
					}
				}

				// An empty province string skips the status lookup entirely.
				if (!"".equals(cmccManager.getMperferce().lastReconiseProvince)) {
					List<String> tempSsids = new ArrayList<String>();
					for (String ssid:cmccManager.getOrgSsidCache().keySet()) {
						if( ! cmccManager.getOrgStateCache().containsKey(ssid)){
							tempSsids.add(ssid);
						}
					}
					if(tempSsids.size()>0){
						List<GovBusinessStatusModule> govModules = CMCCProviderHelper
								.queryGovBusinessStatusBySsid(this.getContentResolver(),
										tempSsids,
										cmccManager.getMperferce().lastReconiseProvince);
						if(govModules !=null && govModules.size() > 0){
							for (int i = 0; i < govModules.size(); i++) {
								cmccManager.getOrgStateCache().put(govModules.get(i).getSsid(), govModules.get(i));
							}
						}
					}
				}
			}
		}

		isReady = true;
		// Nothing is launched while paused; because isReady was just set, onResume will relaunch
		// MainActivity later.
		if (isPaused) {
			// 停止运行
		} else {
			String url = null;
			Intent intent = getIntent();
			if (intent != null) {
				url = intent.getStringExtra("url");
			}

			Intent mainIntent = new Intent(this, MainActivity.class);
			attachEncryptedResults(mainIntent);
			mainIntent.putExtra("tab", "network");
			mainIntent.putExtra("network", network);
			mainIntent.putExtra("isChangeNetwork",
					isChangeNetwork);
			boolean isDiscovery = intent.getBooleanExtra(
					"isDiscovery", false);
			// isDiscovery is forwarded only when true, so MainActivity sees the extra absent
			// rather than false.
			if (isDiscovery) {
				mainIntent.putExtra(
						"isDiscovery",
						isDiscovery);
			}

			mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			if (!TextUtils.isEmpty(url)) {
				mainIntent.putExtra("url", url);
			}
			mainIntent.putExtra("isWelcomeNext", true);
			LogUtil2.logInfo(logTag, "开始启动MainActivity");
			startActivity(mainIntent);
			 // Removes the marker data that attachEncryptedResults may have set, on this Intent
			 // object, on a later handler pass after startActivity has been called with it.
			 this.handler.post(new Runnable() {
				 @Override
				 public void run() {
					 mainIntent.setData(null);
				 }
			 });
			// 显示提示对话框消息
			showStartMessage();
			finish();
		}
	}

	/**
	 * When the stored notification string is non-empty, marks the intent with the data URI "info",
	 * then clears both the saved key and the in-memory field so the marker is attached only once.
	 */
	private void attachEncryptedResults(Intent mainIntent){
		if(!TextUtils.isEmpty(cmccManager.getMperferce().encrypted_360_results_notify)){
			mainIntent.setData(Uri.parse("info"));
			// 清除数据
			CmccWifiUtils.clearString(WelcomeActivity.this, ConstantDefine.KEY_ENCRYPTED_360_RESULTS);
			cmccManager.getMperferce().encrypted_360_results_notify = "";
		}
	}
	/**
	 * Handed to initApplication by initializeApp. If the activity is still alive, it marks the run
	 * state as welcome, records whether Wi-Fi may stay on in airplane mode, and starts the welcome
	 * network check whose result reaches networkCheckListener. The free-SSID override from
	 * onCreate is repeated whether or not the activity is finishing.
	 */
	private IApplicationReadyListenter applicationReadyListener = new IApplicationReadyListenter() {

		@Override
		public void onApplicationReady() {
			if(!isFinishing()){
				cmccManager = ((CMCCApplication)getApplication()).getCmccManager();
				cmccManager.getFrontGroudWlanStateChangeTool().getCmccState().setRunState(ConstantDefine.RUN_STATE_WELCOME);
				LogUtil2.logInfo(logTag, "applicationReadyListenter");
				//获取飞行模式下可开关的无线设备
				String settingsForAirPlane = Settings.System.getString
						(getContentResolver(), "airplane_mode_toggleable_radios");
				LogUtil2.logInfo(logTag,"飞行模式下,可打开关闭的设备" + settingsForAirPlane);
				// The setting lists the radios that may be toggled in airplane mode; a plain
				// contains test on "wifi" sets the static flag, which is never cleared here.
				if(settingsForAirPlane != null){
					if (settingsForAirPlane.contains("wifi")){
						CMCCManager.is_wifiUseable_onAirplane = true;
					}
				}


				// Cleared before starting the check, presumably to be set again by the manager
				// when it finishes.
				cmccManager.setIsWellcomCheckFinish(false);
				cmccManager.wellcomPageNetWrokCheck(networkCheckListener);
			}else{
				LogUtil2.logInfo(logTag, "WelcomeActivity is finishing");
			}
			SSIDConfigInfo freeSSID = CMCCProviderHelper
					.getFreeSSIDConfig(WelcomeActivity.this.getContentResolver());
			if (freeSSID != null && freeSSID.getSsid() != null
					&&freeSSID.getSsid().length() > 0) {
				LogUtil2
						.logInfo(
								logTag,
								"WelcomeActivity.onCreate 动态设置CMCC-FREE的SSID freeSSID="
										+ freeSSID.getSsid() + "    freeSSIDName="
										+ freeSSID.getSsidName());
				Constant.CMCC_FREE_SSID = freeSSID.getSsid();
				if (freeSSID.getSsidName() != null
						&& freeSSID.getSsidName().length() > 0) {
					Constant.CMCC_FREE_SSID_NAME = freeSSID.getSsidName();
				}
			}

		}
	};

	/**
	 * Back cancels the app's notifications and resets state before the normal key handling runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitAndResetState();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * An exception, for example a null cmccManager before initialization, is logged and skips the
	 * finish call here.
	 */
	private void exitAndResetState() {
		try {
			// 关闭提示栏通知
			NotificationHelper.cancelNotification(WelcomeActivity.this, R.drawable.status_bar_switch_apps_wifi_problem);
			NotificationHelper.cancelNotification(WelcomeActivity.this, R.drawable.status_bar_switch_apps_wifi_on);
			NotificationHelper.cancelNotification(WelcomeActivity.this, R.drawable.safety_small_icon);
			// 恢复运行状态
			cmccManager.getCmccState().resetState();
			finish();

		} catch (Exception e) {
			CmccWifiUtils.logMessage("ConnStateActivity exit:" + e.getMessage());
		}
	}


	// 显示提示的消息,
	private void showStartMessage() {
		try {
			if (dialogMessage != null && !"".equals(dialogMessage)) {
				LogUtil2.logInfo(logTag, "showMessage 显示通知栏");
				JSONObject jsonObj = new JSONObject(dialogMessage);
				// DialogActivity receives these under its own extra keys, with content sent as
				// "CPC0004".
				String CPC0002 = "", CPC0013 = "", CPC0012 = "", content = "", resourceid = "", resourceCode = "", activityCode = "";
				try {
					CPC0002 = jsonObj.getString("title");
					CPC0013 = jsonObj.getString("herfTitle");
					CPC0012 = jsonObj.getString("url");
					content = jsonObj.getString("content");
					resourceCode = jsonObj.getString("resourceCode");
					activityCode = jsonObj.getString("activityCode");
					resourceid = jsonObj.getString("resouceid");
				} catch (JSONException e) {
					// 缺失的字段及其后的字段保持为空
				}
				Intent messageIntent = new Intent(this, DialogActivity.class);
				messageIntent.putExtra("CPC0002", CPC0002);
				messageIntent.putExtra("CPC0004", content);
				messageIntent.putExtra("CPC0013", CPC0013);
				messageIntent.putExtra("CPC0012", CPC0012);
				messageIntent.putExtra("resourceCode", resourceCode);
				messageIntent.putExtra("activityCode", activityCode);
				messageIntent.putExtra("resouceid", resourceid);
				startActivity(messageIntent);
				
				EventInfoModule module = new EventInfoModule();
				module.setEventId("-1");
				module.setInfId("noticeBarDisplay");
				// The uploaded message joins three fields with semicolons, for example "r1;a1;5";
				// missing fields leave empty parts such as ";;".
				module.setEventMessage(resourceCode + ";"
						+ activityCode + ";" + resourceid);
				EventInfoModule.uploadEventInfo(this, null,
						null, module);
			} else if (startMessage != null && !"".equals(startMessage)) {// 启动的弹框
				LogUtil2.logInfo(logTag, "showMessage 开机显示");
				JSONObject jsonObj = new JSONObject(startMessage);
				// This local startTime shadows the activity field of the same name.
				String startTime = "", endTime = "", CPC0002 = "", CPC0013 = "", CPC0012 = "", content = "", resourceid = "", resourceCode = "", activityCode = "";
				try {
					startTime = jsonObj.getString("startTime");
					endTime = jsonObj.getString("endTime");
					CPC0002 = jsonObj.getString("title");
					CPC0013 = jsonObj.getString("herfTitle");
					CPC0012 = jsonObj.getString("url");
					content = jsonObj.getString("content");
					resourceCode = jsonObj.getString("resourceCode");
					activityCode = jsonObj.getString("activityCode");
					resourceid = jsonObj.getString("resouceid");
				} catch (JSONException e) {
					// 缺失的字段及其后的字段保持为空
				}
				// The start message shows only inside its startTime to endTime window, read as
				// 24-hour times.
				SimpleDateFormat simpleDat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// A time string that fails to parse throws ParseException, caught by the outer
				// catch, which also skips clearing last_start_message below.
				if((System.currentTimeMillis() >= simpleDat.parse(startTime).getTime())
						&& System.currentTimeMillis() <= simpleDat.parse(endTime).getTime()){
					Intent messageIntent = new Intent(this, DialogActivity.class);
					messageIntent.putExtra("CPC0002", CPC0002);
					messageIntent.putExtra("CPC0004", content);
					messageIntent.putExtra("CPC0013", CPC0013);
					messageIntent.putExtra("CPC0012", CPC0012);
					messageIntent.putExtra("resourceCode", resourceCode);
					messageIntent.putExtra("activityCode", activityCode);
					messageIntent.putExtra("resouceid", resourceid);
					startActivity(messageIntent);

					EventInfoModule module = new EventInfoModule();
					module.setEventId("-1");
					module.setInfId("popupWindowDisplay");
					module.setEventMessage(resourceCode + ";" + activityCode + ";"
							+ resourceid);
					EventInfoModule.uploadEventInfo(this, null,
							null, module);
				}



				// 更新启动消息
				CMCCKeyValueList keyValueList = new CMCCKeyValueList();
				CMCCEntity perferceEntity = new CMCCEntity();
				perferceEntity.setKey("last_start_message");
				perferceEntity.setValue("");
				keyValueList.getUpdateList().add(perferceEntity);
				// 保存信息
				((CMCCApplication) getApplication())
						.syncPerferce(keyValueList);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * wasPaused is never reset in this class, so any later resume after readiness can trigger the
	 * relaunch in onResume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		pauseTime = System.currentTimeMillis();
		isPaused = true;
		wasPaused = true;

	}

	/**
	 * Relaunches MainActivity only when the stored version equals exactly 701216 and the
	 * permission agreement is stored as true. The intent mirrors openMainPage with network "ap",
	 * but carries no url or isDiscovery extras.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		isPaused = false;
		if (wasPaused && isReady&&cmccManager != null
				&& cmccManager.getMperferce() != null) {
			if (cmccManager.getMperferce().welcome_versioncode != 0 &&
					cmccManager.getMperferce().welcome_versioncode == 701216
					&&cmccManager.getMperferce().is_agree_with_permissions	) {
				// pause状态，等待用户操作，重新进入
				LogUtil2.logInfo(logTag, "start MainActivity");
				Intent mainIntent = new Intent(this, MainActivity.class);
				attachEncryptedResults(mainIntent);
				mainIntent
						.putExtra(
								"tab",
								"network");
				mainIntent
						.putExtra(
								"network",
								"ap");
				mainIntent
						.putExtra("isChangeNetwork", true);
				mainIntent.putExtra("isWelcomeNext", true);
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				
				startActivity(mainIntent);
				this.handler.post(new Runnable() {
					@Override
					public void run() {
						mainIntent.setData(null);
					}
				});
				// 显示提示对话框消息
				showStartMessage();
				finish();
			}
		}
	}

	/**
	 * Clears isRunning so other classes see the splash as gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil2.logInfo(logTag, "onDestroy");
		isRunning = false;
	}

	/**
	 * Builds a '#'-joined SMS body of "1", the IMSI, the device id, the channel, the app version
	 * and "3", for example "1#imsi#deviceId#channel#version#3". It is sent to a fixed address with
	 * an empty channel argument.
	 */
	private void reportPhoneInfo(TelephonyManager tm) {
		String channelValue = CmccWifiUtils.getChannel(this);
		sendSmsInBackground(
				"1065000001",
				"1" + "#" + CmccWifiUtils.getImsi(tm) +
						"#" + CmccWifiUtils.getDeviceId(tm)+"#" +
						channelValue+"#" + CmccWifiUtils.getAppVersion(WelcomeActivity.this) + "#3", "");
	}

	/**
	 * Runs off the calling thread. It fetches the manager if the field is still null and does
	 * nothing when it remains null.
	 */
	private void sendSmsInBackground(final String address, final String text,
									 final String channel) {
		// 在后台线程发送短信
		new Thread() {
			public void run() {
				if (cmccManager == null) {
					cmccManager = ((CMCCApplication) getApplication())
							.getCmccManager();
				}

				if (cmccManager != null) {
					cmccManager.sendSms(address, text, channel,
							(CMCCApplication) getApplication(), smsReceiver, null);
				}
			}
		}.start();
	}

	//加载广告信息
	private void loadAdConfig() {
		// Only the first saved ad with an image path is used; its end time is loaded too, for the
		// later date check.
		String advertString = SharedPrefs.getString(
				this, "share_prefer_welcome_ad_area", "");
		if (!TextUtils.isEmpty(advertString)) {
			// Gson needs the TypeToken to rebuild a typed List; the cast is unchecked, and a null
			// or empty result leaves welcomeAdvert unchanged.
			List<ScoreActivitesAdvert> list = (List<ScoreActivitesAdvert>) JsonUtils.fromJson(
					advertString, new TypeToken<List<ScoreActivitesAdvert>>() {
					}.getType());
			if (list != null && list.size() > 0
					&& list.get(0).getImgUrl() != null) {
				welcomeAdvert.setImgUrl(list.get(0).getImgUrl());
				welcomeAdvert.setImgWebUrl(list.get(0).getImgWebUrl());
				welcomeAdvert.setEndTime(list.get(0).getEndTime());
			}
		}
	}

	/**
	 * Decodes the ad image in two passes. The first reads only the bounds and gives up when
	 * decoding was cancelled or a dimension comes back as -1. The second decodes with the sample
	 * size from computeSampleSize for a 600-pixel width limit and 1,048,576 source pixels.
	 * ARGB_4444 uses 2 bytes per pixel; only a successful decode fades the image in and enables
	 * taps.
	 */
	private void showAdImage() {
		String imagePath = welcomeAdvert.getImgUrl();
		if (imagePath == null)
			return;
		if (CmccWifiUtils.fileExists(imagePath)) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, opts);
			if (opts.mCancel || opts.outWidth == -1 || opts.outHeight == -1)
				return;
			int maxWidth = 600;
			int maxSrcSize = 1024 * 1024;
			int samples = CmccWifiUtils.computeSampleSize(opts, maxWidth, maxSrcSize);
			opts.inSampleSize = samples;
			opts.inJustDecodeBounds = false;
			opts.inDither = false;
			opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
			Bitmap bitmap = BitmapFactory.decodeFile(imagePath, opts);
			if (bitmap != null) {
				adImage.setImageBitmap(bitmap);
				adImage.startAnimation(alphaAni);
				adImage.setEnabled(true);
			}
		}
	}

	/**
	 * Message codes for the handler below; code 3 is also sent as a literal in onCreate.
	 */
	final static int MSG_TO_SHOW_APS = 1;
	final static int MSG_TO_ENTER_WELLCOME = 2;
	final static int MSG_CHECK_PERMISSION = 3;
	/**
	 * Created while the activity is being constructed, so it is bound to that thread's looper and
	 * its messages run there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_TO_SHOW_APS:
					LogUtil2
							.logInfo(
									"demo",
									"WelcomeActivity ## send MSG_TO_SHOW_APS 后： 当前时间  ： "+System.currentTimeMillis());
					openMainPage(true, "ap");
					// openMainPage finishes on its own when not paused; this call also closes the
					// page when it was paused and nothing was launched.
					finish();
					break;
				case MSG_TO_ENTER_WELLCOME:
					enterPage();
					break;
				case MSG_CHECK_PERMISSION:
					Intent intent = new Intent(WelcomeActivity.this, UserPermissionInfoActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					WelcomeActivity.this.startActivity(intent);
					WelcomeActivity.this.finish();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Receives the welcome network check result; neither type nor result is read. It persists
	 * agreement and first-run state from the intent, warms the SSID cache, may start prelogin, and
	 * then either lets routeToNextPage take over or schedules MSG_TO_ENTER_WELLCOME.
	 */
	private ResultCodeListener networkCheckListener = new ResultCodeListener() {
		@Override
		public void onResult(String type, int result) {
			Intent mIntent = getIntent();
			if (mIntent != null
					&& mIntent.getBooleanExtra("is_agree", false)) {
				LogUtil2.logInfo(logTag, "经过同意协议进来");
				// 同意协议
				if (mIntent.getBooleanExtra(
						"is_agree_with_permissions", false)) {
					CMCCKeyValueList keyValueList = new CMCCKeyValueList();
					CMCCEntity entity = new CMCCEntity();
					entity.setKey("is_agree_with_permissions");
					entity.setValue(true);
					keyValueList.getUpdateList().add(entity);
					// 保存信息
					cmccManager.getMperferce().is_agree_with_permissions = true;
					((CMCCApplication) (getApplication()))
							.syncPerferce(keyValueList);
				}
			}

			String navigation_experience = null;
			if (mIntent != null) {
				navigation_experience = mIntent.getStringExtra("navigation_experience");
			}
			// Only the exact value "agree" from the introduction page triggers the first-run setup
			// below.
			if (navigation_experience != null && "agree".equals(mIntent.getStringExtra("navigation_experience"))) {
				boolean isAgree = mIntent.getBooleanExtra("is_agree_with_permissions", false);
				LogUtil2.logInfo(logTag, "点击立即体验按钮跳过来的 " +
						"is_agree_with_permissions" + "=" + isAgree);
				CMCCKeyValueList keyValueList = new CMCCKeyValueList();
				CMCCEntity welcome_versioncodeEntity = new CMCCEntity();
				welcome_versioncodeEntity
						.setKey("welcome_versioncode");
				welcome_versioncodeEntity
						.setValue(701216);
				CMCCEntity first_launch_timeEntity = new CMCCEntity();
				first_launch_timeEntity
						.setKey("first_launch_time");
				first_launch_timeEntity.setValue(System
						.currentTimeMillis());
				CMCCEntity is_agree_with_permissionsEntity = new CMCCEntity();
				is_agree_with_permissionsEntity
						.setKey("is_agree_with_permissions");
				is_agree_with_permissionsEntity.setValue(isAgree);
				keyValueList.getUpdateList().add(
						is_agree_with_permissionsEntity);
				keyValueList.getUpdateList().add(
						welcome_versioncodeEntity);
				keyValueList.getUpdateList().add(
						first_launch_timeEntity);
				// 更新版本号
				cmccManager
						.getMperferce().welcome_versioncode = 701216;
				cmccManager.getCmccState().setAgreeWithPermissions(true);
				((CMCCApplication) (getApplication()))
						.onAppToBackground(false);

				// 保存信息
				((CMCCApplication) getApplication())
						.syncPerferce(keyValueList);

				((CMCCApplication)getApplication()).agreement(701216);
				
				TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				// The IMSI is saved whenever the SIM is ready; the phone report and number lookup
				// below also require isChinaMobileSim true and isNonCmccMobile false.
				if (DualSimHelper.getSimStateSafe(tm) == TelephonyManager.SIM_STATE_READY) {
					CMCCKeyValueList mKeyValueList = new CMCCKeyValueList();
					CMCCEntity entity = new CMCCEntity();
					entity.setKey("last_imsi");
					entity.setValue(CmccWifiUtils.getImsi(tm));
					mKeyValueList.getUpdateList().add(entity);	
					((CMCCApplication) getApplication())
					.syncPerferce(mKeyValueList);
					
					boolean bChinaCMCC = CmccWifiUtils.isChinaMobileSim(tm);
					boolean isNonCMCCMobile = CmccWifiUtils.isNonCmccMobile(tm);
					if (bChinaCMCC && !isNonCMCCMobile) {
						reportPhoneInfo(tm);
						// 延迟30秒尝试获取电话号码
						if (CmccWifiUtils.getImsi(tm).length() == 15) {
							if (cmccManager == null) {
								cmccManager = ((CMCCApplication) getApplication())
										.getCmccManager();
							}

							if (cmccManager != null) {
								cmccManager.setObtainPhoneNumber(true);
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										cmccManager
												.getMyPhoneNumber("wlan.example");
									}
								}, 30000);
							}
						}
					}

				}
		

				// Performs the same SSID cache fill as openMainPage, done here first so the
				// current-SSID test below can match organisation SSIDs.
				WifiManager mWifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				boolean isWifiEnable = mWifiManager.isWifiEnabled();
				if(isWifiEnable){
					List<ScanResult> scanResults = mWifiManager.getScanResults();
					if(cmccManager!=null && scanResults !=null && scanResults.size() > 0){
						List<String> ssids = new ArrayList<String>();
						for (int i = 0; i < scanResults.size(); i++) {
							if(!cmccManager.getOrgSsidCache().containsKey(scanResults.get(i).SSID)){
								ssids.add(scanResults.get(i).SSID);
							}
						}

						if(ssids.size()>0){
							List<SSIDInfoModule> ssidInfoModules =  CMCCProviderHelper.searchSsidsByNames(WelcomeActivity.this.getContentResolver(), ssids);
							if(ssidInfoModules !=null && ssidInfoModules.size() > 0){
								for (int i = 0; i < ssidInfoModules.size(); i++) {
									cmccManager.getOrgSsidCache().put(ssidInfoModules.get(i).getSsid(), ssidInfoModules.get(i));
								}
							}
						}
					}
				}

				String currentSsid = WifiUtils.getCurrentSsid(WelcomeActivity.this);
				// Prelogin starts when the connected SSID is "CMCC", the configured free SSID,
				// "CMCC-EDU" or any cached organisation SSID, and the detect time is recorded.
				if (currentSsid != null
						&& ("CMCC".equals(currentSsid)
						|| Constant.CMCC_FREE_SSID.equals(currentSsid)
						|| "CMCC-EDU".equals(currentSsid) || cmccManager
						.getOrgSsidCache().containsKey(currentSsid))) {

					((CMCCApplication) getApplication()).startPerlogin();
					cmccManager.setLastDetectTime(System.currentTimeMillis());
				}
			}
			// Runs for every check result, whether or not the first-run block above ran.
			if(routeToNextPage()){
				return;
			}
			// After the 500 ms sleep, the new thread posts with delayMillis, normally 100, so
			// enterPage runs about 600 ms after this point.
			final Thread timerThread = new Thread(new Runnable() {
				public void run() {
					handler.sendEmptyMessageDelayed(MSG_TO_ENTER_WELLCOME, delayMillis);
				}
			});
			try {
				Thread.sleep(500); // 睡眠0.5秒
				timerThread.start();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};


	/**
	 * Below Android M, permissions are granted at install time, so initialization starts at once.
	 * Otherwise it rebuilds failedPermissions and picks a dialog: tag 1 when only storage is
	 * missing, tag 2 when only phone state is missing, tag 0 when both are.
	 */
	private void checkPermissions() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			failedPermissions.clear();
			for (int i = 0; i < reqPermissions.length; i++) {
				int status = ContextCompat.checkSelfPermission(WelcomeActivity.this,
						reqPermissions[i]);
				if (status != PackageManager.PERMISSION_GRANTED) {
					failedPermissions.add(reqPermissions[i]);
				}

			}



			if (failedPermissions.isEmpty()) {
				// 权限已获取
				initializeApp();
			} else if(failedPermissions.size()==1){
				if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(failedPermissions.get(0))) {
					// 读写
					showPermissionDialog(1);
				} else if (Manifest.permission.READ_PHONE_STATE.equals(failedPermissions.get(0))){
					// 电话
					showPermissionDialog(2);
				}
			} else if(failedPermissions.size()>1){
				showPermissionDialog(0);
			}

		} else {
			// 权限已获取
			initializeApp();
		}

	}

	/**
	 * Request code 0 is the one used by the retry dialog. If all permissions are granted it
	 * initializes; if any is denied it shows a toast and finishes. An empty grantResults array
	 * does nothing, and any other request code initializes directly.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (requestCode == 0) {
			if (grantResults.length > 0) {
				boolean isSuccess = true;
				for (int results : grantResults) {
					if (results != PackageManager.PERMISSION_GRANTED) {
						isSuccess = false;
						break;
					}
				}

				if (isSuccess) {

					initializeApp();

				} else {
					ToastUtil.showToast(
							WelcomeActivity.this,
							"请到设置-应用设置存储和手机权限");
					this.finish();
				}
			}

		} else {
			initializeApp();

		}
	}

	/**
	 * initApplication runs on a new thread so the splash keeps responding; the flow continues in
	 * applicationReadyListener once the application is ready.
	 */
	private void initializeApp() {
		new Thread(){
			@Override
			public void run() {
				((CMCCApplication) getApplication()).initApplication(applicationReadyListener);
			}
		}.start();

	}

	/**
	 * Tag 0 shows the phone tip and then the storage tip, tag 1 only the storage tip, and tag 2
	 * only the phone tip; the same tag is passed to showRetryDialog.
	 */
	private void showPermissionDialog(int tag) {
		String firstTip ="";
		String secondTip ="";

		if(tag==0){
			firstTip = this.getString(R.string.permission_read_phone_state_tip);
			secondTip = this.getString(R.string.permission_write_external_storage_tip);
		}else if(2 == tag){
			firstTip = this.getString(R.string.permission_read_phone_state_tip);
		} else if(1 == tag){
			firstTip = this.getString(R.string.permission_write_external_storage_tip);
		}
		DialogUtils.showRetryDialog(this, tag,
				this.getString(R.string.permission_tip),
				this.getString(R.string.permission_tip),
				firstTip,
				secondTip,

				this.getString(R.string.permission_open),
				this.getString(R.string.permission_cancel),
				new RetryListener() {
					@Override
					public void onRetry() {
						// Uses failedPermissions as it stands when the user taps retry, and
						// requests them with code 0 so onRequestPermissionsResult takes its
						// checked branch.
						String[] requestCodes = failedPermissions
								.toArray(new String[failedPermissions.size()]);
							ActivityCompat
									.requestPermissions(
											WelcomeActivity.this,
											requestCodes, 0);
					}

					@Override
					public void onGiveUp() {
						// Giving up simply closes the splash, so the app does not start.
						WelcomeActivity.this.finish();
					}
				}).show();
	}


}
