/*
 * Launch screen that decides where the app goes next and gets Wi-Fi and cached network data ready
 * first. onCreate reads the application's shared manager, applies a configured free SSID and seeds
 * a default offer list, and then either sends a first-run user to the agreement or intro screens
 * or starts LaunchCheckThread. runLaunchChecks, reached through the static callRunLaunchChecks
 * bridge, checks the package and version, the agreement, the intro version, Wi-Fi state and
 * auto-login in that order. goToMainPage fills the province and free-SSID caches, opens
 * MainActivity and shows any pending message. The pause and ready flags let onResume finish that
 * hop if it was skipped while paused.
 */
package com.chinamobile.cmccwifi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import com.zentezo.BudgetStatsData;
import com.zentezo.CMCCManager;
import com.zentezo.CommonUtil;
import com.zentezo.EventListener;
import com.zentezo.FreeSsidConfig;
import com.zentezo.FreeSsidInfo;
import com.zentezo.HashUtil;
import com.zentezo.JsonUtil;
import com.zentezo.LaunchCheckThread;
import com.zentezo.LogUtil;
import com.zentezo.MainPageTask;
import com.zentezo.NotificationUtil;
import com.zentezo.OfferPackage;
import com.zentezo.PreferenceBatch;
import com.zentezo.PreferenceItem;
import com.zentezo.ResumeMainPageTask;
import com.zentezo.SendMessageThread;
import com.zentezo.SimUtil;
import com.zentezo.SsidProvince;
import com.zentezo.StatusListener;
import com.zentezo.VerifyFailureTask;
import com.zentezo.WelcomeEventListener;
import com.zentezo.WelcomeHandler;
import com.zentezo.WelcomeStatusListener;
import com.zentezo.WifiDataQuery;
import com.zentezo.WifiUtil;
import com.chinaMobile.MobileAgent;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.newui.OfferWallIntroActivity;
import com.chinamobile.cmccwifi.receiver.SmsReceiver;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 欢迎
 * 
 */
public class WelcomeActivity extends BaseActivity
{
	/**
	 * Log tag for every LogUtil call in this class, also handed out through getTag.
	 */
	private String tag = "WelcomeActivity";
	/**
	 * Static so other classes can read it; true from onCreate until onDestroy.
	 */
	public static boolean isActive = false;
	/**
	 * Starts at 1000; every path through the wifiCheck block in runLaunchChecks lowers it to 500.
	 */
	public int delayMillis = 1000;

	/**
	 * Shared manager owned by CMCCApplication. It can be null when this activity is created, so
	 * onCreate checks it, and runLaunchChecks and checkAgreement fetch it again.
	 */
	private  CMCCManager cmccManager;

	/**
	 * True only when the stored use_umeng preference is exactly "1"; it gates the MobclickAgent
	 * pause and resume calls.
	 */
	private boolean useUmeng;

	/**
	 * 短信接收广播
	 */
	private SmsReceiver smsReceiver;
	
	/**
	 * 通知栏传递来的内容
	 */
	private String dialogMessage = null;
	
	/**
	 * 开机显示的消息
	 */
	private String startMessage = null;
	/**
	 * Set in onPause and cleared in onResume; goToMainPage does not start MainActivity while it is
	 * true.
	 */
	private boolean isPaused = false;
	/**
	 * Marks that startup data is ready (set in onCreate when the manager exists, and in
	 * goToMainPage); onResume needs it before moving on to MainActivity.
	 */
	private boolean isReady = false;
	/**
	 * Set by the first onPause and never cleared, so onResume only takes the shortcut to
	 * MainActivity after at least one pause.
	 */
	private boolean wasPaused = false;

	/**
	 * Static bridges such as this one let the helper classes (handler, listeners, launch thread)
	 * reach private members; this one returns the manager it stores.
	 */
	public static CMCCManager setCmccManager(WelcomeActivity activity, CMCCManager manager)
	{
		activity.cmccManager = manager;
		return manager;
	}

	public static void callEnterPage(WelcomeActivity activity)
	{
		activity.enterPage();
	}

	public static void callSendDeviceInfo(WelcomeActivity activity, TelephonyManager telephonyManager)
	{
		activity.sendDeviceInfo(telephonyManager);
	}

	public static void callGoToMainPage(WelcomeActivity activity, boolean isChangeNetwork, String network)
	{
		activity.goToMainPage(isChangeNetwork, network);
	}

	public static StatusListener getStatusListener(WelcomeActivity activity)
	{
		return activity.statusListener;
	}

	public static CMCCManager getCmccManager(WelcomeActivity activity)
	{
		return activity.cmccManager;
	}

	public static String getTag(WelcomeActivity activity)
	{
		return activity.tag;
	}

	public static EventListener getEventListener(WelcomeActivity activity)
	{
		return activity.eventListener;
	}

	/**
	 * Returns the result of runLaunchChecks: true when this activity has already routed elsewhere
	 * or posted a handler message, false only on the normal path where device start logging has
	 * run.
	 */
	public static boolean callRunLaunchChecks(WelcomeActivity activity)
	{
		return activity.runLaunchChecks();
	}

	public static Handler getHandler(WelcomeActivity activity)
	{
		return activity.handler;
	}

	public static SmsReceiver getSmsReceiver(WelcomeActivity activity)
	{
		return activity.smsReceiver;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the platform rejects the window feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome);
		isActive = true;
		LogUtil.e(tag, "onCreate");
		
		cmccManager = ((CMCCApplication) getApplication()).getCmccManager();
		if (cmccManager != null)
		{
			useUmeng = "1".equals(cmccManager.getPreferences().use_umeng);
		}
		HashUtil.hash(getPackageName() + "_" + CommonUtil.getVersionName(this));
		
		// 动态设置CMCC-FREE的SSID
		if (cmccManager != null)
		{
			// Reads the free SSID config from the content provider. Constant.FREE_SSID is replaced
			// only when the SSID is non-empty, and FREE_SSID_NAME only when the name is also
			// non-empty.
			FreeSsidConfig free360Ssid = WifiDataQuery.queryFreeSsidConfig(getContentResolver());
			if (free360Ssid != null) {
				if (free360Ssid.getSsid() != null && free360Ssid.getSsid().length() > 0) {
					LogUtil.e(tag, "WelcomeActivity.onCreate 动态设置CMCC-FREE的SSID freeSSID="
									+ free360Ssid.getSsid() + "    freeSSIDName="
									+ free360Ssid.getSsidName());
					Constant.FREE_SSID = free360Ssid.getSsid();
					if (free360Ssid.getSsidName() != null
							&& free360Ssid.getSsidName().length() > 0) {
						Constant.FREE_SSID_NAME = free360Ssid.getSsidName();
					}
				}
			}
			// Lets onResume move straight on to MainActivity after a pause, even if goToMainPage
			// has not run yet.
			isReady = true;
		}
		
		// 预置老用户赚流量首页内容 start
		if(cmccManager != null){
			// A stored list containing "scorePkgListData" is treated as the old format and thrown
			// away. An empty or missing list is then replaced by the two default packages below,
			// serialized with JsonUtil and saved under last_offerwall_list_data.
			String packagesListData = cmccManager.getPreferences().last_offerwall_list_data;
			// 旧格式的json先置空
			if(!TextUtils.isEmpty(packagesListData) && packagesListData.indexOf("scorePkgListData") != -1){
				packagesListData = null;
			}
			if(packagesListData == null || "".equals(packagesListData)){
				List<OfferPackage> packages = new ArrayList<OfferPackage>();
				// Default cards: 30 minutes of access for 50, and 1 hour for 100.
				OfferPackage model = new OfferPackage("10003", 50, 30, "分钟",  "2014-11-26 00:00:00", "30分钟免费上网", "",
						"30分钟免费上网", "花50米兑换", "包30分钟上网时长，成功登录后开始计时，30分钟后失效",R.drawable.thirty_minus_time_card);
				OfferPackage model2 = new OfferPackage("10002", 100, 1, "小时",  "2014-11-26 00:00:00", "1小时免费上网",  "",
						"1小时免费上网", "花100米兑换", "包1小时上网时长，成功登录后开始计时，1小时后失效", R.drawable.one_hour_time_card);
				packages.add(model);
				packages.add(model2);
				CommonUtil.savePreference(WelcomeActivity.this, "last_offerwall_list_data", JsonUtil.toJson(packages));
			}
			// Logs the value read before seeding, so it prints null when the defaults were just
			// written.
			LogUtil.e(tag, "pacakge info:" + packagesListData);
		}
		// 预置老用户赚流量首页内容 end
		
		// 显示版本号
		((TextView) WelcomeActivity.this.findViewById(R.id.version_number))
				.setText(CommonUtil.getVersionName(this));

		Intent i = this.getIntent();
		// First-run path, taken when the application has not built the manager yet.
		if (cmccManager == null)
		{
			LogUtil.e(tag, "onCreate mCMCCManager==null");
			LogUtil.e("JordanTag",
					"是否同意协议: "
							+ i.getBooleanExtra("is_agree_with_permissions",
							i.getBooleanExtra("is_agree_with_permissions", false)));
			boolean isAgree;
			// If an earlier screen passed isAgreeTemp, the agreement comes from the
			// is_agree_with_permissions extra, which overwrites the value assigned just before it.
			// Otherwise it is read from g3wlan_pref, and a user who has not agreed gets handler
			// message 3 after 500 ms and the method returns without starting the launch thread.
			if (i != null && i.getBooleanExtra("isAgreeTemp", false))
			{
				// 中转页面同意协议了
				isAgree = i
						.getBooleanExtra("isAgreeTemp", false);
				isAgree = i.getBooleanExtra("is_agree_with_permissions", false);
				LogUtil.e(tag, "同意协议进来欢迎页面");
			} else
			{
				// 读取是否同意协议
				SharedPreferences prefs = getSharedPreferences(
						"g3wlan_pref", MODE_PRIVATE);
				isAgree = prefs.getBoolean("is_agree_with_permissions", false);
				if(!isAgree){
					handler.sendEmptyMessageDelayed(3, 500);
					return;
				}
			}
			int welcomeVersionCode;
			// A non-zero welcome_versioncode extra wins; otherwise the stored value is used, and 0
			// means none was saved.
			if (i != null && i.getIntExtra("welcome_versioncode", 0) != 0)
			{
				LogUtil.e(tag, "立即体验进来欢迎页面");
				welcomeVersionCode = i.getIntExtra("welcome_versioncode", 0);
			} else
			{
				// 读welcome_versioncode
				SharedPreferences prefs = getSharedPreferences(
						"g3wlan_pref", MODE_PRIVATE);
				welcomeVersionCode = prefs.getInt("welcome_versioncode",0);
			}

			// Any code below 701216, including 0, opens OfferWallIntroActivity with the agreement
			// state and finishes this screen. For example, 701200 goes to the intro, while 701216
			// falls through to the launch thread.
			if (welcomeVersionCode == 0
					|| (welcomeVersionCode != 0 && welcomeVersionCode < 701216))
			{
				LogUtil.e(tag, "进入介绍页面");
				// 进入引导页面
				Intent intent = new Intent(this, OfferWallIntroActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("is_agree_with_permissions", isAgree);
				intent.putExtra("isAgreeTemp", true);
				startActivity(intent);
				this.finish();
				return;
			} 
			
		}else{
			LogUtil.e(tag, "onCreate mCMCCManager!=null");
		}
		// Reached when the manager exists, or when it is null but the user has agreed and the
		// version code is at least 701216.
		new LaunchCheckThread(this).start();
	}

	/*
	 * 运行启动检查
	 */
	private boolean runLaunchChecks()
	{
		// The rest of this method dereferences the manager without a null check, so the
		// application must have created it before the launch thread calls in.
		cmccManager = ((CMCCApplication) getApplication()).getCmccManager();
		boolean bool = true;
		// A failed check returns true. verifyVersion has already posted VerifyFailureTask, and
		// checkAgreement has already posted handler message 3.
		if (verifyVersion() == false)// 版本不通过
		{
			bool = true;
		}
		else
		{
			if (!checkAgreement()) //同意协议不通过
			{
				bool = true;
			}
			else
			{
				// A non-empty semicolon-separated package list makes the code save
				// is_download_recommend_app as false.
				String recommended_app = cmccManager.getPreferences().pref_app_launcher_package;
				if (recommended_app != null && recommended_app.length() > 0)
				{
					String[] recomendList = recommended_app.split(";");
					if (recomendList != null && recomendList.length > 0)
					{
						PreferenceBatch perferences = new PreferenceBatch();
						PreferenceItem recommendPref = new PreferenceItem();
						recommendPref.setKey("is_download_recommend_app");
						recommendPref.setValue(false);
						perferences.getItems().add(recommendPref);
						((CMCCApplication) getApplication())
								.savePreferences(perferences);
						// 根据下载标志，以后不下载了
					}
				}
				// 获得首次运行信息
				int welcomeVersionCode = cmccManager.getPreferences().welcome_versioncode;
				// Same 701216 threshold as in onCreate, but this path opens FirstIntroduceActivity
				// and finishes.
				if (welcomeVersionCode == 0
						|| (welcomeVersionCode != 0 && welcomeVersionCode < 701216))
				{
					Intent intent = new Intent(this, FirstIntroduceActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					finish();
					bool = true;
				} else
				{
					WifiManager wifiManager = (WifiManager) this
							.getSystemService(Context.WIFI_SERVICE);
					// Reads the system airplane mode setting, where 1 means on; it defaults to 0
					// when the setting is missing.
					int airPlaneStatus = Settings.System.getInt(
							this.getContentResolver(),
							Settings.System.AIRPLANE_MODE_ON, 0);
					boolean isWifiEnabled = wifiManager.isWifiEnabled();
					LogUtil.e(tag, "iswifiEnable=" + isWifiEnabled);
					LogUtil.e(tag, "SDK_INT= " + android.os.Build.VERSION.SDK_INT);

					// A dialog_msg delivered with a GET_CONTENT intent takes precedence. Otherwise
					// the saved last_start_message is used. showStartupMessage reads whichever
					// field was set.
					if (getIntent() != null && "android.intent.action.GET_CONTENT".equals(getIntent().getAction()) && getIntent().getStringExtra("dialog_msg") != null) {
						//弹窗传递来的消息
						dialogMessage = getIntent().getStringExtra("dialog_msg");
						LogUtil.e(tag, "notifyMsg=" + dialogMessage);
					} else {
						//登录成功后消息
						startMessage = cmccManager.getPreferences().last_start_message;
						LogUtil.e(tag, "startMsg=" + startMessage);
					}

					// break wifiCheck skips opening Wi-Fi. In airplane mode, Wi-Fi is opened only
					// when CMCCManager.openWifiInAirplaneMode is true. Anything thrown while
					// opening it is swallowed, so the launch carries on.
					wifiCheck:
					{
						if (!isWifiEnabled)
						{
							if (airPlaneStatus == 1)// 飞行模式
							{
								if (airPlaneStatus != 1)
								{
									delayMillis = 500;
									break wifiCheck;
								}
								// 飞行模式下不允许时不打开wifi
								if (!CMCCManager.openWifiInAirplaneMode)
								{
									delayMillis = 500;
									break wifiCheck;
								}
							}
							delayMillis = 500;
							try
							{
								// 打开wifi
								CommonUtil.writeLog("开始打开wifi时间" + System.currentTimeMillis());
								WifiUtil.openWifi(wifiManager);
								CommonUtil.afterWifiOpened(this);

							} catch (Throwable th)
							{
								
							}
						} else
						{
								delayMillis = 500;
						}
					}

					// 是否跳过自动登录检测
					if (cmccManager != null && cmccManager.isSkipAutoLogin())
					{
							LogUtil.e(tag, "跳过自动登录检测");
							cmccManager.resetSkipAutoLogin();
							handler.sendEmptyMessageDelayed(1,500);
							bool = true;
					}else{
						// 记录用户启动
						TelephonyManager telephonyManager = (TelephonyManager) WelcomeActivity.this
								.getSystemService(Context.TELEPHONY_SERVICE);
						// The IMSI is read only when the SIM state is READY and
						// CommonUtil.isSimReady agrees. Otherwise it stays empty and no start
						// event is recorded.
						CommonUtil.initPhoneInfo(telephonyManager);
						// 读取imsi
						boolean isSimReady = false;
						int simState = SimUtil.getSimState(telephonyManager);
						if (simState == TelephonyManager.SIM_STATE_READY)
						{
							isSimReady = CommonUtil.isSimReady(telephonyManager);
						}
						String imsi;
						if (isSimReady)
						{
							imsi = CommonUtil.getImsi(telephonyManager);
						} else
						{
							imsi = "";
						}
						if (imsi != null && imsi.length() > 0)
						{
							// 读取渠道号
							String tunnel_id = "";
							try
							{
								// The channel comes from the UMENG_CHANNEL meta-data. If the
								// package lookup fails it stays empty, and
								// CommonUtil.isStatChannel decides whether MobileAgent records the
								// start.
								tunnel_id = getPackageManager()
										.getApplicationInfo(getPackageName(),
												PackageManager.GET_META_DATA).metaData
										.getString("UMENG_CHANNEL");
							} catch (PackageManager.NameNotFoundException e1)
							{
								e1.printStackTrace();
							}
							if (CommonUtil.isStatChannel(tunnel_id))
							{
								MobileAgent
										.listenUser(WelcomeActivity.this, imsi, "start");
							}
						}
						// The only path that returns false.
						bool = false;
					}

				}
			}
		}

		return bool;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		LogUtil.e(tag, "onDestroy");
		isActive = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// exitApp runs first, and then the key is still passed on to the default handling.
			exitApp();
		} 
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Created during construction, so it exists before onCreate posts messages 1 and 3 or the
	 * tasks used in this class.
	 */
	private Handler handler = new WelcomeHandler(this);

	private void enterPage()
	{
		LogUtil.e(tag, "enterPage");
		
		cmccManager.getService().getAccountFlag();
		
		// A first-time account flag is switched to normal before going on; both branches then open
		// the main page with network "ap".
		if(cmccManager.getService().getAccountFlag() == ConstantDefine.ACCOUNT_FLAG_FIRST ){
			//更新登录模式
			cmccManager.getService().setAccountFlag(ConstantDefine.ACCOUNT_FLAG_NORMAL);
			goToMainPage(true, "ap");
		}else{
			goToMainPage(true, "ap");
		}
	}

	private void exitApp()
	{
		try {
			
			// Removes the app's notifications by these drawable ids before asking the service to
			// exit. If anything throws, including a null manager, the error is only logged and
			// finish is skipped.
			NotificationUtil.cancel(this, R.drawable.status_bar_switch_apps_wifi_problem);
			NotificationUtil.cancel(this, R.drawable.status_bar_switch_apps_wifi_on);
			NotificationUtil.cancel(this, R.drawable.safety_small_icon);
			cmccManager.getService().exit();

			WelcomeActivity.this.finish();

		} catch (Exception e) {
			CommonUtil.writeLog("ConnStateActivity exit:" + e.getMessage());
		}
	}

	private void sendDeviceInfo(TelephonyManager telephonyManager)
	{
		String deviceInfo = CommonUtil.getDeviceInfo(this);
		// The payload is '#'-separated: "1#", then IMSI, IMEI, device info and version name, then
		// "3". It is sent on a SendMessageThread with an empty extra.
		sendMessage("5550100", "1#" + CommonUtil.getImsi(telephonyManager) + "#"
				+ CommonUtil.getImei(telephonyManager) + "#" + deviceInfo + "#"
				+ CommonUtil.getVersionName(this) + "#3", "");
	}

	private void sendMessage(String address, String content, String extra)
	{
		new SendMessageThread(this, address, content, extra).start();
	}

	private void goToMainPage(boolean isChangeNetwork,String network)
	{
		// 根据SSID获取省份
		WifiManager wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
		// Province lookup runs only when Wi-Fi is on and the scan list is non-empty. For example,
		// with scan results A and B where A is already cached, only B is queried, and each
		// returned SsidProvince is cached by its SSID.
		if(wifiManager.isWifiEnabled()){
			List<ScanResult> wifiList = wifiManager.getScanResults();
			if(this.cmccManager!=null&&wifiList!=null && wifiList.size()>0){
				// 查找未解析省份的SSID
				List<String> unkonwCityssidList = new ArrayList<String>();
				for (int i=0; i<wifiList.size(); i++){
					if (!cmccManager.getSsidProvinceMap().containsKey(wifiList.get(i).SSID)){
						unkonwCityssidList.add(wifiList.get(i).SSID);
					}
				}
				// 解析缓存中没有的SSID省份
				if (unkonwCityssidList.size() > 0){
					List<SsidProvince> cityTempList = WifiDataQuery.queryProvinces(
							getContentResolver(), unkonwCityssidList);
					if(cityTempList != null && cityTempList.size()>0){
						for (int i=0; i<cityTempList.size(); i++){
							cmccManager.getSsidProvinceMap()
									.put(cityTempList.get(i).getSsid(), cityTempList.get(i));
						}
					}
				}
				// 根据省份，查找用户设置的所要免费上网的SSID
				if (!"".equals(cmccManager.getPreferences().lastReconiseProvince)){
					List<String> unknowFreessidList = new ArrayList<String>();
					for (String ssid : cmccManager.getSsidProvinceMap().keySet()){
						if (!cmccManager.getFreeSsidMap().containsKey(ssid)){
							unknowFreessidList.add(ssid);
						}
					}
					if (unknowFreessidList.size() > 0){
						List<FreeSsidInfo> freeTempList = WifiDataQuery.queryFreeSsids(
								this.getContentResolver(), unknowFreessidList, cmccManager.getPreferences().lastReconiseProvince);
						if (freeTempList != null && freeTempList.size() > 0){
							for (int i=0; i<freeTempList.size(); i++){
								cmccManager.getFreeSsidMap()
										.put(freeTempList.get(i).getSsid(), freeTempList.get(i));
							}
						}
					}
				}
			}
		}
		
		// Set even when MainActivity is not started, so that onResume can finish the hop after a
		// pause.
		isReady = true;
		
		if(!isPaused)
		{
			// MainActivity opens on the network tab, and isWelcomeNext tells it that this screen
			// started it. MainPageTask is posted afterwards, then the pending message is shown and
			// this screen finishes.
			Intent intent = new Intent(this, MainActivity.class);
			applyPendingIntentData(intent);
			intent.putExtra("tab", "network");
			intent.putExtra("network", network);
			intent.putExtra("isChangeNetwork", isChangeNetwork);
			//下面这个属性的意思是：WelcomeActivity已经启动了MainActivity，要结束WelcomeActivity 
			intent.putExtra("isWelcomeNext", true);
			
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			
			handler.post(new MainPageTask(this,intent));			
			showStartupMessage();
			
			WelcomeActivity.this.finish();
		}
	}
	

	/**
	 * 检查用户是否同意协议，未同意时转到协议页面
	 */
	private boolean checkAgreement()
	{
		boolean result = false;
		cmccManager = ((CMCCApplication) getApplication()).getCmccManager();
		boolean is_agree = false;
		if (cmccManager != null)
		{
			is_agree = cmccManager
					.getPreferences().is_agree_with_permissions;
		}
		Intent intent = this.getIntent();

		// The isAgreeTemp extra passes straight away. Otherwise a user who has not agreed gets
		// handler message 3 after 500 ms and the method returns false. A null intent also passes.
		if (intent != null && intent.getBooleanExtra("isAgreeTemp", false))
		{
			LogUtil.e(tag, "经过同意协议进来");
			result = true;
		} else
		{
			if (intent != null
					&& !intent.getBooleanExtra("isAgreeTemp", false))
			{
				LogUtil.e(tag, "不同意协议进来");
				// 需要判断是否同意
				if (!is_agree)
				{
					handler.sendEmptyMessageDelayed(3, 500);
					return result;
				}
			}
			LogUtil.d(tag, "isNoLongerPromptAgreement="
					+ is_agree);
			result = true;
		}
		return result;
	}

	/**
	 * 失败直接退出软件
	 */
	private boolean verifyVersion()
	{
		String curpkgName = getPackageName();
		String curVersion = CommonUtil.getVersionName(this);

		// Holds JSON with packageName and version from the last successful check. A parse failure
		// leaves both values as "", which counts as a mismatch.
		String lastVersion = cmccManager
				.getPreferences().pref_check_version; // 上次验证成功的包名和版本号
		boolean isVerified = false; // 是否通过包名和版本号校验

		if (lastVersion != null && lastVersion.length() > 0)
		{
			// 上次验证过
			LogUtil.e(tag, "上次验证过");
			JSONObject jsonObject;
			String pkgName = "";
			String version = "";
			try
			{
				jsonObject = new JSONObject(lastVersion);
				pkgName = jsonObject.getString("packageName");
				version = jsonObject.getString("version");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
			// 比较两个版本号是不是相等，不等需要重新下载配置文件和文件列表文件
			if (!version.equals(curVersion))
			{
				PreferenceBatch perferences = new PreferenceBatch();
				
				PreferenceItem businessListDownTime = new PreferenceItem();
				businessListDownTime.setKey("business_last_down_time");
				businessListDownTime.setValue("");
				perferences.getItems().add(businessListDownTime);
				
				PreferenceItem clientConfigListDownTime = new PreferenceItem();
				clientConfigListDownTime.setKey("client_config_last_down_time");
				clientConfigListDownTime.setValue("");
				perferences.getItems().add(clientConfigListDownTime);
				
				((CMCCApplication) getApplication()).savePreferences(perferences);
			}
			// A stored pair that matches the current package and version passes without hashing;
			// any other case must match the fixed package_version hash.
			if (pkgName.equals(curpkgName) && version.equals(curVersion))
			{
				// 包名和上次一致，并且没有改过版本号
				LogUtil.e(tag, "版本号和包名一样");
				isVerified = true;
			} else
			{
				LogUtil.e(tag, "版本号或者包名不一样");
				isVerified = HashUtil.hash(curpkgName + "_" + curVersion)
						.equals("8cc46fcd2c42ef22788647b06d33f2f9");
			}
		} else
		{
			// 上次没验证过
			LogUtil.e(tag, "上次没验证过");
			isVerified = HashUtil.hash(curpkgName + "_" + curVersion)
					.equals("8cc46fcd2c42ef22788647b06d33f2f9");
				if (isVerified)
				{
					LogUtil.e(tag, "APPNAME_CHECK 相等");
				} else
				{
					LogUtil.e(tag, "APPNAME_CHECK 不相等");
				}
		}

		// On success the current pair is saved so the next launch takes the quick path. On failure
		// VerifyFailureTask is posted and false is returned.
		if (isVerified)
		{
			// 记录当前包名和版本号已经验证过
			JSONObject jsonObject = new JSONObject();
			try
			{
				jsonObject.put("packageName", curpkgName);
				jsonObject.put("version", curVersion);
			} catch (Exception ex)
			{

			}
			String strVersion = jsonObject.toString();

			PreferenceBatch perferences = new PreferenceBatch();
			
			PreferenceItem prefCheckVersion = new PreferenceItem();
			prefCheckVersion.setKey("pref_check_version");
			prefCheckVersion.setValue(strVersion);
			perferences.getItems().add(prefCheckVersion);
			((CMCCApplication) getApplication()).savePreferences(perferences);

			return true;
		}

		// 结束应用
		exitOnVerifyFailure();
		
		return false;
	}

	private void exitOnVerifyFailure()
	{
		// 结束应用
		handler.post(new VerifyFailureTask(this));
	}
	
	/**
	 * Listeners built with this activity; other classes get them through the static getters.
	 */
	private EventListener eventListener = new WelcomeEventListener(this);

	private StatusListener statusListener = new WelcomeStatusListener(this);

	private void showStartupMessage() {

		try {
			
			// A notification message takes precedence over the start message. Each JSON key is
			// read separately, so a missing key leaves its field as "", while malformed JSON is
			// caught by the outer handler.
			if (dialogMessage != null && !"".equals(dialogMessage)) {
				
				LogUtil.e(tag, "showMessage 显示通知栏");
				
				JSONObject jObject = new JSONObject(dialogMessage);
				
				String title = "";
				String hTitle = "";
				String herfHf = "";
				String content = "";
				
				String resourceCode = "";
				String activityCode = "";
				String resouceid = "";
				
				try {
					title = jObject.getString("title");
				} catch (JSONException e) {
				}
				
				try {
					hTitle = jObject.getString("herfTitle");
				} catch (JSONException e) {
				}
				
				try {
					herfHf = jObject.getString("url");
				} catch (JSONException e) {
				}
				
				try {
					content = jObject.getString("content");
				} catch (JSONException e) {
				}
				
				try {
					resourceCode = jObject.getString("resourceCode");
				} catch (JSONException e) {
				}
				
				try {
					activityCode = jObject.getString("activityCode");
				} catch (JSONException e) {
				}
				
				try {
					resouceid = jObject.getString("resouceid");
				} catch (JSONException e) {
				}
				
				// DialogActivity takes the title, content, link title and URL under the CPC keys.
				// A "noticeBarDisplay" stat is then reported with content
				// "resourceCode;activityCode;resouceid".
				Intent i = new Intent(WelcomeActivity.this, DialogActivity.class);
				i.putExtra("CPC0002", title);
				i.putExtra("CPC0004", content);
				i.putExtra("CPC0013", hTitle);
				i.putExtra("CPC0012", herfHf);
				i.putExtra("resourceCode", resourceCode);
				i.putExtra("activityCode", activityCode);
				i.putExtra("resouceid", resouceid);

                startActivity(i);

				//统计通知栏显示数据
				BudgetStatsData budgetStatsData = new BudgetStatsData();
				budgetStatsData.setBudgetId("-1");
				budgetStatsData.setType("noticeBarDisplay");
				budgetStatsData.setContent(resourceCode + ";" + activityCode +";" + resouceid);
				BudgetStatsData.report(this, null, null, budgetStatsData);

			} else if (startMessage != null && !"".equals(startMessage)) {
				
				LogUtil.e(tag, "showMessage 开机显示");
				
				String startTime = "";
				String endTime = "";
				String title = "";
				String hTitle = "";
				String herfHf = "";
				String content = "";
				
				String resourceCode = "";
				String activityCode = "";
				String resouceid = "";
				
				JSONObject jObject = new JSONObject(startMessage);
				
				try {
					startTime = jObject.getString("startTime");
				} catch (JSONException e) {
				}
				
				try {
					endTime = jObject.getString("endTime");
				} catch (JSONException e) {
				}
				
				try {
					title = jObject.getString("title");
				} catch (JSONException e) {
				}
				
				try {
					hTitle = jObject.getString("herfTitle");
				} catch (JSONException e) {
				}
				
				try {
					herfHf = jObject.getString("url");
				} catch (JSONException e) {
				}
				
				try {
					content = jObject.getString("content");
				} catch (JSONException e) {
				}
				
				try {
					resourceCode = jObject.getString("resourceCode");
				} catch (JSONException e) {
				}
				
				try {
					activityCode = jObject.getString("activityCode");
				} catch (JSONException e) {
				}
				
				try {
					resouceid = jObject.getString("resouceid");
				} catch (JSONException e) {
				}
				
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				
				// The dialog is shown only when the current time falls between startTime and
				// endTime, both ends included, in yyyy-MM-dd HH:mm:ss format. A missing or
				// unparsable time throws and is caught by the outer handler, which also skips
				// clearing the message below.
				if (System.currentTimeMillis() >= format.parse(startTime).getTime()
						&& System.currentTimeMillis() <= format.parse(endTime).getTime()) {
					Intent i = new Intent(WelcomeActivity.this, DialogActivity.class);
					i.putExtra("CPC0002", title);
					i.putExtra("CPC0004", content);
					i.putExtra("CPC0013", hTitle);
					i.putExtra("CPC0012", herfHf);
					
					i.putExtra("resourceCode", resourceCode);
					i.putExtra("activityCode", activityCode);
					i.putExtra("resouceid", resouceid);

					startActivity(i);

					//统计登录成功悬浮窗
					BudgetStatsData budgetStatsData = new BudgetStatsData();
					budgetStatsData.setBudgetId("-1");
					budgetStatsData.setType("popupWindowDisplay");
					budgetStatsData.setContent(resourceCode + ";" + activityCode +";" + resouceid);
					BudgetStatsData.report(this, null, null, budgetStatsData);

				}
				// Clearing happens after the time check whether or not the dialog was shown, so a
				// message outside its window is dropped.
				PreferenceBatch perferences = new PreferenceBatch();
				
				PreferenceItem lastStartMsgPref = new PreferenceItem();
				lastStartMsgPref.setKey("last_start_message");
				lastStartMsgPref.setValue("");
				perferences.getItems().add(lastStartMsgPref);
				
				((CMCCApplication) getApplication()).savePreferences(perferences);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void applyPendingIntentData(Intent intent){
		// When a 360 results notification is pending, the intent gets data "info" and an event is
		// tracked. Only the in-memory preference field is then cleared; no savePreferences call is
		// made here.
		if(!TextUtils.isEmpty(cmccManager
				.getPreferences().encrypted_360_results_notify)){
			intent.setData(Uri.parse("info"));
			CommonUtil.trackEvent(this, ConstantDefine.EVENT_360_NOTIFY);
			cmccManager.getPreferences().encrypted_360_results_notify = "";
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		LogUtil.e(tag, "onPause()");
		isPaused = true;
		// wasPaused stays true for the life of this activity and arms the shortcut in onResume.
		wasPaused = true;
		if (useUmeng) {
			MobclickAgent.onPause(this);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		isPaused = false;
		LogUtil.e(tag, "onResume()");
		// The shortcut needs a stored welcome_versioncode of exactly 701216 plus the agreement, so
		// a higher stored code does not take this path. It repeats goToMainPage's start of
		// MainActivity, but posts ResumeMainPageTask instead of MainPageTask.
		if (wasPaused && isReady && cmccManager != null 
				&& cmccManager.getPreferences() != null 
				&& cmccManager
				.getPreferences().welcome_versioncode != 0
				&& cmccManager
				.getPreferences().welcome_versioncode == 701216
				&& cmccManager
				.getPreferences().is_agree_with_permissions) {
			LogUtil.e(tag, "start MainActivity");
			Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
			applyPendingIntentData(intent);
			intent.putExtra("tab", "network");
			intent.putExtra("network", "ap");
			intent.putExtra("isChangeNetwork", true);
			intent.putExtra("isWelcomeNext", true);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			handler.post(new ResumeMainPageTask(this,intent));
			
			showStartupMessage();
			finish();
		}
		if (useUmeng) {
			MobclickAgent.onResume(this);
		}
	}
}
