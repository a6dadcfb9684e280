package com.chinamobile.cmccwifi.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.chinaMobile.MobileAgent;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.RoamingTools;
import com.chinamobile.cmccwifi.utils.SharedPrefs;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Runs the INIT action on the IntentService worker thread. Several starts are queued and handled
 * one after another.
 */
public class InitializeService extends IntentService {
	private static final String ACTION_BAZ = "com.chinamobile.cmccwifi.service.action.INIT";
	/**
	 * Each call to start replaces this static intent.
	 */
	private static Intent initIntent;
	private TelephonyManager telephonyManager;
	private String imsi;
	private String accountInfo;
	private OkHttpClient httpClient;

	/**
	 * Starts this service to perform the init action. If
	 * the service is already performing a task this action will be queued.
	 * 
	 * @see IntentService
	 */
	public static void start(Context context) {
		initIntent = new Intent(context, InitializeService.class);
		initIntent.setAction(ACTION_BAZ);
		context.startService(initIntent);
	}

	public InitializeService() {
		super("InitializeService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// onCreate runs on the main thread, so the account preference is read before any
		// onHandleIntent call.
		loadAccountInfo();
	}

	private void loadAccountInfo() {
		accountInfo = SharedPrefs.getEncryptedString(getApplicationContext(), "sp_key_account_info", "");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			// Intents with any other action are ignored.
			if (ACTION_BAZ.equals(action)) {
				performInit();
			}
		}
	}

	private void performInit() {
		// operation1 get TelephonyManager
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		LogUtil2.logDebug("InitializeService", "performInit begin: imsi ### " + imsi);

		//operation2   init RoamingTools
		RoamingTools.isRoamingAvailable(this);

		//operation3   init MobileAgent
		MobileAgent.init(getApplicationContext(), "YOUR_MOBILE_AGENT_APP_ID",

				CmccWifiUtils.getChannelCode(this));


		// operation4		initialize OkHttpClient
		initHttpClient();

		//operation5  init UM service
		UMConfigure.init(this, 1, null);
		MobclickAgent.setScenarioType(this, com.umeng.analytics.MobclickAgent.EScenarioType.E_UM_NORMAL);
		LogUtil2.logInfo("InitializeService", "InitializeService ### set Channel = " + CmccWifiUtils.getChannelCode(getApplicationContext()));
		LogUtil2.logInfo("InitializeService",  "InitializeService ### Umeng Channel = " + AnalyticsConfig.getChannel(getApplicationContext()));

		LogUtil2.logInfo("InitializeService", "performInit end:" + System.currentTimeMillis());
	}

	/**
	 * Builds one client with 30 s connect and read timeouts (30 * 1000 ms) that follows redirects.
	 * It is registered with OkHttpUtils, which later requests through that library use.
	 */
	private void initHttpClient() {
		//build okhttpClient
		httpClient = new OkHttpClient.Builder()
				.followRedirects(true)
				.followSslRedirects(true)
				.connectTimeout(30 * 1000, TimeUnit.MILLISECONDS)
				.readTimeout(30 * 1000, TimeUnit.MILLISECONDS)
				.build();
		//register
		OkHttpUtils.initClient(httpClient);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}
}
