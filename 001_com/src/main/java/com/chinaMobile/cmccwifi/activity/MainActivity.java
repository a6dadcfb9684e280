/*
 * Hosts the client's four tab pages in a TabHost whose visible switcher is a radio group, and ties
 * app lifecycle, self-update and exit flows to the shared CMCCManager state. onCreate loads the
 * manager and preferences, builds the tabs, then starts background work: the update check, client
 * config, net type and a visit upload. onStart/onStop flip the manager's foreground/background run
 * state, and onStart also starts an online check. That check's results, like several other worker
 * results, come back as numbered messages to the main-thread handler, which updates dialogs or the
 * network tab. Update checks, downloads and installs go through UpdateCheckCallback into
 * updateCallback. EventBus events from the hosted pages switch tabs, open pages or show dialogs,
 * and the registration must stay paired with onDestroy.
 */
package com.chinamobile.cmccwifi.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import com.chinaMobile.MobileAgent;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.bean.DownloadInfo;
import com.chinamobile.cmccwifi.bean.UpdateInfoRequest;
import com.chinamobile.cmccwifi.bean.UpdateInfoResponse;
import com.chinamobile.cmccwifi.bean.WebTrendsBean;
import com.chinamobile.cmccwifi.business.HeaderRequestHelper;
import com.chinamobile.cmccwifi.business.NotificationHelper;
import com.chinamobile.cmccwifi.business.OldVersionHelper;
import com.chinamobile.cmccwifi.callback.CancelListener;
import com.chinamobile.cmccwifi.callback.RetryListener;
import com.chinamobile.cmccwifi.callback.StringListener;
import com.chinamobile.cmccwifi.callback.UpdateCheckCallback;
import com.chinamobile.cmccwifi.callback.UpdateListener;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.datamodule.CMCCKeyValueList;
import com.chinamobile.cmccwifi.datamodule.ErrorMessagesModule;
import com.chinamobile.cmccwifi.datamodule.EventInfoModule;
import com.chinamobile.cmccwifi.datamodule.GetWLANPackageRespDataModule;
import com.chinamobile.cmccwifi.datamodule.GovBusinessStatusModule;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderModule;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.define.UpdateConstant;
import com.chinamobile.cmccwifi.c.CodeHolder;
import com.chinamobile.cmccwifi.c.ContextHolder;
import com.chinamobile.cmccwifi.event.ExitEvent;
import com.chinamobile.cmccwifi.c.NameHolder;
import com.chinamobile.cmccwifi.event.PermissionEvent;
import com.chinamobile.cmccwifi.c.StringHolder;
import com.chinamobile.cmccwifi.c.TabSwitchEvent;
import com.chinamobile.cmccwifi.c.TextHolder;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.manager.CMCCState;
import com.chinamobile.cmccwifi.manager.OnLineCheckThread;
import com.chinamobile.cmccwifi.manager.PerferceConfiger;
import com.chinamobile.cmccwifi.network.WlanServiceClient;
import com.chinamobile.cmccwifi.api.ApiClient;
import com.chinamobile.cmccwifi.request.RequestXmlBuilder;
import com.chinamobile.cmccwifi.receiver.SmsReceiver;
import com.chinamobile.cmccwifi.service.FirstService;
import com.chinamobile.cmccwifi.service.SecondService;
import com.chinamobile.cmccwifi.utils.AppConfigHelper;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.CommonHelper;
import com.chinamobile.cmccwifi.utils.DialogUtils;
import com.chinamobile.cmccwifi.utils.DualSimHelper;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.Md5Utils;
import com.chinamobile.cmccwifi.utils.NetworkLoginHelper;
import com.chinamobile.cmccwifi.utils.RoamingTools;
import com.chinamobile.cmccwifi.utils.SharedPrefs;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.UpdateDialogHelper;
import com.chinamobile.cmccwifi.utils.VersionComparator;
import com.chinamobile.cmccwifi.utils.WifiUtils;
import com.chinamobile.cmccwifi.utils.WindowUtils;
import com.chinamobile.cmccwifi.utils.XmlUtils;
import com.chinamobile.cmccwifi.newui.ConnectStatusControler;
import com.chinamobile.cmccwifi.view.MyProgressDialog;
import com.chinamobile.cmccwifi.view.MyWifiConnectStatusActivity;
import com.chinamobile.cmccwifi.view.UpdateYSZCDialog;
import com.chinamobile.cmccwifi.view.WLANActivityGroup;
import com.chinamobile.cmccwifi.view.WLANSelectorActivity;
import com.umeng.analytics.MobclickAgent;
import com.webtrends.mobile.analytics.WebtrendsConfigurator;
import com.webtrends.mobile.analytics.WebtrendsDataCollector;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

public class MainActivity extends TabActivity {

	/**
	 * Tab indices follow the order initTabs adds them: 0 "network", 1 "discovery", 2 "tab_my", 3
	 * "package_introduction". selectTab, onTabSelected and the click listeners all hard-code these
	 * indices, so adding or reordering tabs means updating every one of them.
	 */
	public TabHost tabHost;


	/**
	 * Cancellable progress dialog created by handler message 2 and replaced by the tips dialog of
	 * message 1. Each new one dismisses the previous one first, so at most one is showing.
	 */
	private Dialog checkDialog;
	Dialog dialog;
	boolean logoutSucceeded;
	/**
	 * Set to true when the user presses cancel on the check dialog and again in onDestroy. It is a
	 * boxed Boolean, so the synchronized block locks on whichever Boolean object the field held at
	 * that moment.
	 */
	private Boolean cancelCheck = false;
	private RadioButton tabNetworkButton, tabDiscoveryButton,
			tabPackageButton, tabMoreButton;
	private String uploadCache;

	/**
	 * Static so the static dismissLoadingDialog and the update callbacks can close it from
	 * anywhere. It holds the "checking for update" dialog of a manual check, and every path that
	 * dismisses it also sets it back to null.
	 */
	private static Dialog sUpdateDialog;

	private Dialog logoutDialog;
	private int tabIndex = 0;

	private WifiManager wifiManager;
	private CMCCManager cmccManager;
	private IntentFilter intentFilter;
	private BroadcastReceiver wifiStateReceiver;
	/**
	 * Set to true whenever an update or install dialog is built. Being static, it survives this
	 * activity instance and is never reset here.
	 */
	public static boolean updateShown;
	/** Read by the older "more" page (root MoreActivity) to show its new-feature view. */
	public boolean isNew;
	private PerferceConfiger perferceConfiger;
	/**
	 * Last update description from onNeedUpdate or onEnforceUpdate. startDownload reads the file
	 * size from it, and the cancel handlers read the enforce flag from it, so it must be set
	 * before a download starts.
	 */
	private UpdateInfoResponse updateInfo;
	private MyProgressDialog downloadDialog;
	private SmsReceiver smsReceiver;
	private OldVersionHelper versionChecker;
	private SharedPreferences freeNumPrefs;
	private BroadcastReceiver connectReceiver;
	/**
	 * Application-wide key/value store. Here it holds "uploadCache", the upload-device key and the
	 * daily reports saved under a day-of-month key.
	 */
	private AppConfigHelper spCache;

	/**
	 * Built and filled with header parameters in initData, then used once by initWebTrends to
	 * fetch remote tracking settings.
	 */
	private HeaderRequestHelper startupHelper;
	private UpdateYSZCDialog updateYszcDialog;
	private UpdateYSZCDialog.Builder updateBuilder;

	private String uploadDeviceKey;

	/**
	 * Only request code 101 is handled: it brings the network tab forward and switches its
	 * activity group to the "ap" page. Other codes are ignored, and super is not called.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 101:
			selectTab("network");
			Activity activity = getCurrentActivity();
			if (activity instanceof WLANActivityGroup) {
				((WLANActivityGroup) activity).switchActivity("ap", false, null);
			}
			break;
		}
	}
	
	/**
	 * Static so code without a reference to this activity can close the manual-update progress
	 * dialog. Nulling the field makes a second call a no-op.
	 */
	public static void dismissLoadingDialog() {
		if (sUpdateDialog != null) {
			sUpdateDialog.dismiss();
			sUpdateDialog = null;
		}
	}

	/**
	 * Set when a WLAN-state broadcast arrives while another package's task is on top. onResume
	 * reads it to skip the deep-link handling for that resume, then clears it.
	 */
	private boolean inBackground = false;
	/**
	 * Listeners whose onCancel runs on every onResume, in the order they were added.
	 * addResumeListener keeps out duplicates.
	 */
	private List<CancelListener> resumeListeners = new ArrayList<CancelListener>();

	/**
	 * Copied from the manager's state in onStart. It starts as the background constant and
	 * onResume overwrites it with 0.
	 */
	public int runState = ConstantDefine.RUN_STATE_BACKGROUND;
	/**
	 * Reused for every discovery-ad event; onSwitchTab clears it before filling it, so no keys
	 * carry over between events.
	 */
	private HashMap<String, String> eventParams = new HashMap<String, String>();
	
	/**
	 * Permissions that requestPermissions checks. missingPermissions is rebuilt from this array on
	 * every call, and the permission dialog reads it when its button is pressed.
	 */
	String[] locationPermissions = new String[] { Manifest.permission.ACCESS_COARSE_LOCATION };
	List<String> missingPermissions = new ArrayList<>();

	/**
	 * Main-thread dispatcher for work done on other threads. 1 replaces the progress dialog with a
	 * tips dialog showing the String in obj. 2 shows a cancellable progress dialog whose text
	 * resource id is in arg1. 3 and 4 forward offline/online results to the network tab. 5 toasts
	 * the free-session timeout. 6 resets the UI to the network tab. Any other code falls into
	 * default and does nothing.
	 */
	private android.os.Handler handler = new android.os.Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1: {
				if (checkDialog != null && checkDialog.isShowing()) {
					checkDialog.dismiss();
				}
				// A dialog is only attached to a window that is not finishing; showing one on a
				// finishing activity's window can fail with a bad window token.
				if (!MainActivity.this.isFinishing()) {
					String message = (String) msg.obj;
					dialog = CmccWifiUtils.showRewriteDialog(
							MainActivity.this,
							getString(R.string.tips), message, true,
							getString(R.string.ok), null, null);
					dialog.show();
				}
				break;
			}
			case 2: {
				// Only shown while the manager reports the app in the foreground, so a check
				// started from the background does not pop a dialog over other apps.
				if (MainActivity.this.cmccManager.getCmccState()
						.getRunState() == ConstantDefine.RUN_STATE_FOREGROUND) {
					if (checkDialog != null && checkDialog.isShowing()) {
						checkDialog.dismiss();
					}
					checkDialog = CmccWifiUtils.createProgressDialog(
							MainActivity.this,
							getString(R.string.tips),
							getString(msg.arg1),
							getString(R.string.cancel),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									RunLogCat.e("MainActivity",
											"cancel check cmcc.");
									// Locks whatever Boolean the field currently references before
									// setting it to true, then closes the dialog.
									synchronized (cancelCheck) {
										cancelCheck = true;
									}
									checkDialog.dismiss();
								}
							});
					checkDialog.show();
				}
				break;
			}
			case 3: {
				if (msg.obj != null) {
					Bundle bundle = (Bundle) msg.obj;
					RunLogCat.e("MainActivity", "在线检查，下线");
					// The network tab's activity may be missing or of another type. Either failure
					// throws, the exception is printed, and the message is dropped without
					// changing any state.
					try {
						WLANActivityGroup activity = ((WLANActivityGroup) getLocalActivityManager()
								.getActivity("network"));
						activity.setOffline(
								bundle.getString("netType"),
								bundle.getBoolean("isPortalPage"), false);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			}
			case 4: {
				if (msg.obj != null) {
					Bundle bundle = (Bundle) msg.obj;
					RunLogCat.e("MainActivity", "在线检查，恢复");
					try {
						WLANActivityGroup activity = ((WLANActivityGroup) getLocalActivityManager()
								.getActivity("network"));
						activity.setOnline(bundle.getString("netType"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			}
			case 5:
				ToastUtil.showLongOk(MainActivity.this,
						getString(R.string.free_timeout_online));
				break;
			// Closes every other activity tracked by the application, brings the network tab
			// forward, then broadcasts so the network page can show itself.
			case 6:
				((CMCCApplication) (getApplication())).finishAllActivities();
				selectTab("network");
				Intent intent = new Intent(ConstantDefine.ACTION_SHOW_NETWORK);
				MainActivity.this.sendBroadcast(intent);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Order matters: the no-title feature must be requested before setContentView, and initData
	 * must run before initTabs because it sets cmccManager and perferceConfiger, which most later
	 * steps dereference.
	 */
	@Override
	@TargetApi(11)
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RunLogCat.e("MainActivity", "创建MainActivity");

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowUtils.initWindow(this);
		setContentView(R.layout.activity_main);
		// Registered before initData can bail out. Even the early-return path leaves the
		// subscription in place until onDestroy unregisters it.
		EventBus.getDefault().register(this);
		initData();
		// initData has already started WelcomeActivity and called finish when the application has
		// no manager, so nothing more is set up here.
		if (cmccManager == null) {
			return;
		}

		initTabs();

		// The next four threads start together and run in no fixed order. None of them waits for
		// another or for the tabs.
		new Thread() {
			public void run() {
				checkUpdateWhenLaunch();
			};

		}.start();

		new Thread() {
			public void run() {
				RunLogCat.e("DEV_TEST", "MainActivity------clientConfigInfo(Constant.HOST)");
				cmccManager.clientConfigInfo("wlan.example");
			};

		}.start();

		new Thread() {
			public void run() {
				checkNetType();
			};

		}.start();
		new Thread() {
			public void run() {
				MainActivity.this.getCmccManager()
						.uploadVisitEvent("wlan.example:7443", MainActivity.this, 1);
			}

		}.start();

		// These three run on the UI thread after the threads start. checkOldVersion and checkRoot
		// post their dialogs to the handler, so the dialogs appear after onCreate returns.
		checkOldVersion();
		checkPhoneNumber();
		checkRoot();

		Intent fIntent = getIntent();
		RunLogCat.e("MainActivity", "fIntent:" + fIntent.toString());
		// Launch extras pick the first tab, checked in order: OFFER_WALL selects index 1 directly,
		// WIFI_LIST goes to network, isDiscovery goes to discovery. Only the first flag found is
		// acted on.
		if (fIntent != null) {
			if (fIntent.getBooleanExtra("OFFER_WALL", false)) {
				RunLogCat.e("MainActivity", "OFFER_WALL");
				tabHost.setCurrentTab(1);
			} else if (fIntent.getBooleanExtra("WIFI_LIST", false)) {
				RunLogCat.e("MainActivity", "WIFI_LIST");
				onTabSelected(R.id.tab_network);
			} else if (fIntent.getBooleanExtra("isDiscovery", false)) {
				RunLogCat.e("MainActivity", "isDiscovery");
				onTabSelected(R.id.tab_discovery);
			}
		}

		// Created here but registered only in onResume and unregistered in onPause. It reacts only
		// while the activity is resumed.
		wifiStateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals(ConstantDefine.ACTION_WLAN_STATE_CHANGED)) {
					// When another package is on top, the event only marks inBackground. When this
					// app is on top and the network tab is showing, the WLAN list is asked to
					// refresh. On other tabs nothing happens.
					if (isAppInBackground(MainActivity.this)) {
						inBackground = true;
					} else {
						if (tabHost.getCurrentTab() == 0) {
							Intent intentt = new Intent(
									ConstantDefine.ACTION_REFRESH_WLAN_LIST);
							MainActivity.this.sendBroadcast(intentt);
						}
					}
				}
			}
		};

		// The same "click_client" event is sent to three analytics channels: the app's own
		// reporter, the manager's wrapper and MobileAgent.
		CmccWifiUtils.reportEvent(this, "click_client", new String[] { "" });
		cmccManager.mobclickAgentOnEvent(this, "click_client", null);
		MobileAgent.onEvent(this, "click_client");
		// A "url" extra opens WebActivity on top of the tabs. The tabs are built first, so going
		// back from the web page lands on them.
		if (fIntent != null) {
			String url = fIntent.getStringExtra("url");
			if (!TextUtils.isEmpty(url)) {
				Intent webService = new Intent(this, WebActivity.class);
				webService.putExtra("url", url);
				startActivity(webService);
			}
		}
		uploadDailyEvent();
		initWebTrends();
	}
	
	/**
	 * Enables the tracking collector with its local configuration, then asks the server for
	 * overrides. Only the exact strings "true" and "false" change wt_dc_enabled; any other value
	 * keeps the current setting. The collection URL is replaced only when the server sends a
	 * non-empty one. Errors are ignored, so the local configuration stays in force.
	 */
	private void initWebTrends() {
		WebtrendsConfigurator.configure(this);
		WebtrendsDataCollector.getInstance().setEnabled(true);
	    startupHelper.sendRequest(this, new ApiClient.ResultCallback<ResponseBody>() {

			@Override
			protected void onSuccess(ResponseBody response) {
				WebTrendsBean webTrendsBean = parseWebTrends(response);
				if (webTrendsBean != null) {
					String wt_dc_enabled = webTrendsBean.getWt_dc_enabled();
					if ("true".equals(wt_dc_enabled)) {
						WebtrendsDataCollector.getInstance().setSetting("wt_dc_enabled", "true");
					} else if ("false".equals(wt_dc_enabled)) {
						WebtrendsDataCollector.getInstance().setSetting("wt_dc_enabled", "false");
					}
					String wt_dc_collection_url_base = webTrendsBean.getWt_dc_collection_url_base();
					if (!TextUtils.isEmpty(wt_dc_collection_url_base)) {
						WebtrendsDataCollector.getInstance().setSetting("wt_dc_collection_url_base", wt_dc_collection_url_base);
					}
				}
			}
			@Override
			protected void onError(String message) {
			}
		});
	}
	/**
	 * Reads the whole body, joining lines with no separator, URL-decodes it as UTF-8 (so "+"
	 * becomes a space and "%3C" becomes "<"), then maps the XML onto WebTrendsBean. Any read,
	 * decode or parse exception is printed and null is returned, which initWebTrends treats as "no
	 * overrides".
	 */
	private WebTrendsBean parseWebTrends(ResponseBody response) {
		WebTrendsBean bean = null;
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(response.byteStream()));
			StringBuffer sb = new StringBuffer();
			String line = "";
			while ((line = in.readLine()) != null) {
				sb.append(line);
			}
			String result = sb.toString();
			result = URLDecoder.decode(result, "UTF-8");
			bean = XmlUtils.parseXml(result, WebTrendsBean.class);
			in.close();
			return bean;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}


	/**
	 * Runs on its own thread from onCreate. The result is kept by the manager, not returned.
	 */
	private void checkNetType() {
		cmccManager.getNetType("wlan.example:7443");
	}

	/**
	 * A rooted device gets a dialog it cannot dismiss: it is not cancelable and the give-up
	 * callback does nothing, so the only way out is the exit button. That button records
	 * "click_exit_ok" and calls exitApp without turning Wi-Fi off.
	 */
	private void checkRoot() {
		if (CmccWifiUtils.isRooted()) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					Dialog dialog = CmccWifiUtils.showRewriteDialog(
							MainActivity.this, getString(R.string.tips),
							getString(R.string.check_root_tip), false,
							getString(R.string.exit), null,
							new RetryListener() {

								@Override
								public void onRetry() {
									CommonHelper
											.getInstance()
											.recordEvent(
													MainActivity.this,
													"click_exit_ok", null, null);
									exitApp(false);
								}

								@Override
								public void onGiveUp() {
								}
							});
					dialog.show();
					dialog.setCancelable(false);
				}
			});
		}

	}

	/**
	 * No thread mode is given, so this runs on the poster's thread. Unknown or null tab names
	 * leave the tabs unchanged.
	 */
	@Subscribe
	public void onEvent(ContextHolder contextHolder) {
		selectTab(contextHolder.tabName);
	}
	
	@Subscribe
	public void onEvent(PermissionEvent permissionEvent) {
		requestPermissions();
	}

	/**
	 * Opens HeadlineActivity whether or not a URL came with the event; the "url" extra is added
	 * only when the text is non-null.
	 */
	@Subscribe
	public void onEvent(StringHolder stringHolder) {
		String url = stringHolder.text;
		Intent webService = new Intent(this, HeadlineActivity.class);
		if (url != null) {
			webService.putExtra("url", url);
		}
		startActivity(webService);
	}

	/**
	 * Same confirmation as the back key: exit type 1, which exits without logging out first.
	 */
	@Subscribe
	public void onEvent(ExitEvent exitEvent) {
		dialog = showExitConfirm(getString(R.string.exit_client),
				getString(R.string.ok), getString(R.string.cancel), 1);
		dialog.show();
	}

	/**
	 * Copies the run state, moves the cached package response into the application's state, makes
	 * that state the manager's, and marks it foreground. It then tries an auto-login broadcast
	 * first and otherwise starts an online check. Any exception sends the user back through
	 * WelcomeActivity to rebuild the state.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		RunLogCat.e("MainActivity", "onStart");
		try {
			if (cmccManager != null) {
				this.runState = cmccManager.getCmccState().getRunState();
				RunLogCat.e("MainActivity", "runState=" + runState);
				GetWLANPackageRespDataModule packageResp = cmccManager
						.getCmccState().getWlanPackageResp();
				CMCCState state = ((CMCCApplication) getApplication())
						.getCmccState();
				state.setWlanPackageResp(packageResp);
				cmccManager.setCmccState(state);
				cmccManager.getCmccState().setRunState(ConstantDefine.RUN_STATE_FOREGROUND);

				String netType = WifiUtils.getConnectedSsid(this);
				// Auto-login needs four things together: one of the two operator SSIDs checked
				// here, a state that is not connected, keep-login enabled, and a non-empty stored
				// encrypted phone number and password for that same SSID. When all hold, the
				// broadcast replaces the online check for this start.
				if (("CMCC".equals(netType)
						&& !state.getmConnState().isConnected()
						&& perferceConfiger.is_keep_login
						&& perferceConfiger.encrypted_phone_num_cmcc != null
						&& !"".equals(perferceConfiger.encrypted_phone_num_cmcc)
						&& perferceConfiger.encrypted_password_cmcc != null
						&& !"".equals(perferceConfiger.encrypted_password_cmcc))
						|| ("CMCC-WEB".equals(netType)
								&& !state.getmConnState().isConnected()
								&& perferceConfiger.is_keep_login
								&& perferceConfiger.encrypted_phone_num_cmccweb != null
								&& !"".equals(perferceConfiger.encrypted_phone_num_cmccweb)
								&& perferceConfiger.encrypted_password_cmccweb != null && !""
								.equals(perferceConfiger.encrypted_password_cmccweb))) {
					RunLogCat.e("MainActivity", "执行了。。。。。。1");
					Intent intent = new Intent(ConstantDefine.ACTION_AUTO_LOGIN);
					sendBroadcast(intent);
					return;
				} else {
					netType = WifiUtils.getConnectedSsid(this);
					RunLogCat.e("MainActivity", "执行了。。。。。。2"+netType);
					// With no connected Wi-Fi SSID there is nothing to check online. The
					// last-detect time is also left unchanged.
					if (netType == null) {
						return;
					}
				}
				// The check thread reports from a worker thread. Each result is wrapped in a
				// Bundle and posted to the handler with a 500 ms delay: online as message 4,
				// offline (with whether a portal page was seen) as message 3.
				new Thread(new OnLineCheckThread(MainActivity.this,
						cmccManager.getFrontGroudWlanStateChangeTool(), new StringListener() {
							@Override
							public void onString(String netType) {
								Bundle bundle = new Bundle();
								bundle.putString("netType", netType);
								Message message = new Message();
								message.what = 4;
								message.obj = bundle;
								handler.sendMessageDelayed(message, 500);
							}

							@Override
							public void onStringFlag(String netType, boolean link) {
								Bundle bundle = new Bundle();
								bundle.putBoolean("isPortalPage", link);
								bundle.putString("netType", netType);
								Message message = new Message();
								message.what = 3;
								message.obj = bundle;
								handler.sendMessageDelayed(message, 500);
							}

							@Override
							public void onStringError(String netType) {
								// For the free SSID while logged in and connected, the remaining
								// session time is the timeout minus the time since the last free
								// login. Example: a timeout of 3,600,000 ms with the last login
								// 4,000,000 ms ago gives −400,000 ≤ 0, so message 5 shows the
								// timeout toast. A timeout of 0 or less disables this check.
								if (Constant.FREE_SSID.equals(netType)
										&& cmccManager.getCmccState()
										.getPerLoginResult() == 0
										&& cmccManager.getCmccState().getmConnState().isConnected(MainActivity.this, netType)) {
									RunLogCat.e("MainActivity",
											"myOffline_detectState_logined  在线情况正常");
									CmccWifiUtils
											.logMessage("myOffline_detectState_logined 在线情况正常");
									if (Constant.FREE_ONLINE_TIMEOUT > 0
											&& (Constant.FREE_ONLINE_TIMEOUT
											- (System
											.currentTimeMillis() - perferceConfiger.last_logined_time_free)) <= 0) {
										handler.sendEmptyMessageDelayed(5, 500);
									}
								}
							}

						}, perferceConfiger)).start();
				// Records when this online check was started; exitApp resets the value to -1.
				cmccManager.setLastDetectTime(System.currentTimeMillis());
			}
		} catch (Exception e) {
			e.printStackTrace();
			RunLogCat.e("MainActivity", "异常从新初始化");
			startActivity(new Intent(this, WelcomeActivity.class));
			finish();
		}
	}

	public CMCCManager getCmccManager() {
		return cmccManager;
	}

	/**
	 * Only the discovery flag of a new intent is acted on. setIntent is not called, so onResume's
	 * getIntent checks keep seeing the original launch intent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		RunLogCat.e("MainActivity", "onNewIntent");
		if (intent.getBooleanExtra("isDiscovery", false)) {
			onTabSelected(R.id.tab_discovery);
		}
	}

	/**
	 * Registers the WLAN receiver for this resume, handles a deep link once, notifies resume
	 * listeners, and starts both services on every resume. If the manager is gone, it goes back to
	 * WelcomeActivity before notifying anyone.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		uploadCache = spCache.getValue("uploadCache");
		if (!TextUtils.isEmpty(uploadCache)) {
			handler.sendEmptyMessage(8);
		}
		MobileAgent.onResume(this);
		registerReceiver(wifiStateReceiver, intentFilter);
		// A deep-link URI with a host triggers message 6 only when the app was not just returned
		// from the background and a stored notify value exists. The data is then cleared, so later
		// resumes of the same intent do not repeat it.
		if (getIntent().getData() != null) {
			if (!TextUtils.isEmpty(getIntent().getData().getHost())
					&& !inBackground) {
				if (!TextUtils
						.isEmpty(perferceConfiger.encrypted_360_results_notify)) {
					handler.sendEmptyMessage(6);
				}
			}
			getIntent().setData(null);
		}
		Intent intent = getIntent();
		if (intent != null && getIntent().getBooleanExtra("isDiscovery", false)) {
			onTabSelected(R.id.tab_discovery);
		}

		inBackground = false;
		runState = 0;

		if (cmccManager == null) {
			startActivity(new Intent(this, WelcomeActivity.class));
			finish();
			return;
		}
		// Indexed loop over the live list, calling each listener's onCancel in the order they were
		// added.
		for (int i = 0; i < resumeListeners.size(); ++i) {
			resumeListeners.get(i).onCancel();
		}
		// startService on a service that is already running only delivers another start command,
		// so repeating this on every resume does not create duplicate services.
		Intent firstServiceIntent = new Intent(this, FirstService.class);
		startService(firstServiceIntent);
		Intent secondServiceIntent = new Intent(this, SecondService.class);
		startService(secondServiceIntent);
	}

	/**
	 * Unregisters the receiver registered in onResume, keeping them paired. It then reloads the
	 * manager from the application so a lost manager is noticed even while the activity is
	 * pausing.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobileAgent.onPause(this);
		if (wifiStateReceiver != null) {
			unregisterReceiver(wifiStateReceiver);
		}

		cmccManager = ((CMCCApplication) getApplication()).getCmccManager();
		if (cmccManager == null) {
			startActivity(new Intent(this, WelcomeActivity.class));
			finish();
		}
	}

	/**
	 * Marks the shared state as background and pushes it to the AIDL side before telling the
	 * application. Failures are only printed, so stopping never crashes here.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		RunLogCat.e("MainActivity", "onStop");
		try {
			if (cmccManager != null) {
				cmccManager.getCmccState().setRunState(ConstantDefine.RUN_STATE_BACKGROUND);
				cmccManager.updateCmccStateForAidl();
				((CMCCApplication) getApplication()).onAppToBackground(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Clears every pending message and runnable on the handler, such as the 30 s phone-number
	 * lookup or the 500 ms online results, so none runs against a destroyed activity. It then
	 * releases the map manager and any update dialogs, and unregisters from EventBus to pair with
	 * onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancelCheck = true;
		handler.removeCallbacksAndMessages(null);
		CMCCApplication mApplication = (CMCCApplication) getApplication();
		if (mApplication.mapManager != null) {
			mApplication.mapManager.destroy();
			mApplication.mapManager = null;
		}
		dismissLoadingDialog();
		UpdateCheckCallback.dismissDialog();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Maps a tab name to its index and checks the matching radio button. Null or unknown names do
	 * nothing. Checking a button fires the radio group listener if one is set, which then calls
	 * onTabSelected.
	 */
	public void selectTab(String page) {
		if (page != null && page.equals("network")) {
			tabHost.setCurrentTab(0);
			tabNetworkButton.setChecked(true);
		} else if (page != null && page.equals("discovery")) {
			tabHost.setCurrentTab(1);
			tabDiscoveryButton.setChecked(true);
		} else if (page != null && page.equals("tab_my")) {
			tabHost.setCurrentTab(2);
			tabMoreButton.setChecked(true);
		} else if (page != null && page.equals("package_introduction")) {
			tabHost.setCurrentTab(3);
			tabPackageButton.setChecked(true);
		}
	}

	/**
	 * Adds the four tabs in index order. The text indicators "0" to "3" only label the hidden tab
	 * widget, since the visible switcher is the radio group. Launch extras are copied onto the
	 * network and package intents here, so they only affect the first creation of those pages.
	 */
	private void initTabs() {
		tabHost = getTabHost();
		tabHost.setup();


		RadioGroup radioGroup = (RadioGroup) this
				.findViewById(R.id.main_radiogroup);
		tabNetworkButton = (RadioButton) findViewById(R.id.tab_network);
		tabDiscoveryButton = (RadioButton) findViewById(R.id.tab_discovery);
		tabPackageButton = (RadioButton) findViewById(R.id.tab_package);


		tabMoreButton = (RadioButton) this.findViewById(R.id.tab_more);



		TabSpec tabSpec = tabHost.newTabSpec("network").setIndicator("0");
		Intent networkIntent = new Intent(this, WLANActivityGroup.class);

		// The launch extra named "network" reaches WLANActivityGroup as "page_id". Defaults that
		// are passed on: cmcc_auto_conn false, isConfig false, isChangeNetwork true, isWelcomeNext
		// false.
		String pageId = getIntent().getStringExtra("network");
		if (pageId != null) {
			networkIntent.putExtra("page_id", pageId);
		}
		String netType = getIntent().getStringExtra("netType");
		if (netType != null) {
			networkIntent.putExtra("netType", netType);
		}
		boolean isJumpCMCCAuto = getIntent().getBooleanExtra("cmcc_auto_conn",
				false);
		networkIntent.putExtra("cmcc_auto_conn", isJumpCMCCAuto);
		boolean isConfig = getIntent().getBooleanExtra("isConfig", false);
		networkIntent.putExtra("isConfig", isConfig);
		networkIntent.putExtra("isChangeNetwork", getIntent().getBooleanExtra
				("isChangeNetwork",true));
		networkIntent.putExtra("isWelcomeNext",getIntent().getBooleanExtra
				("isWelcomeNext",false));
		tabSpec.setContent(networkIntent);
		tabHost.addTab(tabSpec);

		tabSpec = tabHost.newTabSpec("discovery").setIndicator("1");
		tabSpec.setContent(new Intent(this, DiscoveryActivityNew.class));
		tabHost.addTab(tabSpec);

		tabSpec = tabHost.newTabSpec("tab_my").setIndicator("2");
		Intent myIntent = new Intent(MainActivity.this,
				MyActivity.class);
		tabSpec.setContent(myIntent);
		tabHost.addTab(tabSpec);


		String tab = getIntent().getStringExtra("tab");
		tabSpec = tabHost.newTabSpec("package_introduction").setIndicator("3");
		Intent rightIntent = new Intent(MainActivity.this,
				RightActivity.class);
		rightIntent.putExtra("type", getIntent().getIntExtra("type", 0));
		tabSpec.setContent(rightIntent);
		tabHost.addTab(tabSpec);

		// Runs before the radio group listener is set a few lines below, so the first selection
		// does not call onTabSelected or post a CodeHolder event.
		selectTab(tab);

		CmccWifiUtils.logMessage("MainActivity onCreate end");

		// The button click listeners switch tabs directly and log analytics. Checking a new button
		// also fires the radio group listener, so a click on an unchecked tab runs both this
		// listener and onTabSelected.
		tabNetworkButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tabHost.setCurrentTab(0);
			}
		});

		tabDiscoveryButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MobileAgent.onEvent(MainActivity.this, "tab_find_click");
				MobclickAgent.onEvent(MainActivity.this, "tab_find_click");
				CmccWifiUtils.reportEvent(MainActivity.this, "tab_find_click",
						new String[] { "" });
				tabHost.setCurrentTab(1);
			}
		});

		tabMoreButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cmccManager.mobclickAgentOnEvent(MainActivity.this,
						"click_more", null);
				EventInfoModule.uploadEventInfo(MainActivity.this, null, null,
						new EventInfoModule("-1", "click_more", ""));

				CmccWifiUtils.reportEventWithMap(MainActivity.this,
						"tab_my_click", null);

				MobileAgent.onEvent(MainActivity.this, "click_more");

				tabHost.setCurrentTab(2);
			}
		});

		// Every change of the checked button, from the user or from setChecked, goes through
		// onTabSelected.
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int viewId) {
				onTabSelected(viewId);
			}
		});

	}

	/**
	 * Posts the checked view id as a CodeHolder first, so subscribers hear about the switch even
	 * before it happens, then shows the matching tab. For tab_package, setChecked is not called,
	 * because the button is already checked when the call comes from the group. Calling setChecked
	 * on an already-checked button does not fire the group listener again, so this cannot loop.
	 */
	public void onTabSelected(int viewId) {
		EventBus.getDefault().post(new CodeHolder(viewId));
		switch (viewId) {
		case R.id.tab_network:
			tabNetworkButton.setChecked(true);
			tabHost.setCurrentTab(0);
			break;
		case R.id.tab_discovery:

			tabHost.setCurrentTab(1);
			tabDiscoveryButton.setChecked(true);
		
			break;
		case R.id.tab_package:

			tabHost.setCurrentTab(3);
		
			break;
		case R.id.tab_more:
			tabHost.setCurrentTab(2);
		
			tabMoreButton.setChecked(true);
			break;
		}
	}

	/**
	 * Builds the exit confirmation. Type 1 simply exits. Any other type first decides whether a
	 * client-managed login must be ended: it compares the stored login state with the value this
	 * code pairs with the connected SSID (11, 21 or 31). It then hands the logout to the page
	 * currently shown in the network group. The two button-label parameters are not used; the
	 * labels are always ok/cancel.
	 */
	public Dialog showExitConfirm(String msg, String btnLeft, String btnRight,
			final int exitType) {
		dialog = CmccWifiUtils.showRewriteDialog(this, "", msg, true,
				getString(R.string.ok), getString(R.string.cancel),
				new RetryListener() {

					@Override
					public void onRetry() {
						cmccManager.setIsWellcomCheckFinish(false);
						dialog.dismiss();
						if (exitType == 1) {
							CommonHelper.getInstance().recordEvent(
									MainActivity.this, "click_exit_ok", null,
									null);
							exitApp(false);
						} else {
							String connectedAp = WifiUtils
									.getConnectedSsid(MainActivity.this);
							// With no Wi-Fi, no client login, or a state that is already
							// disconnected, the app exits at once. pref_exit_close_wlan decides
							// whether Wi-Fi is also turned off.
							if (connectedAp == null) {
								RunLogCat.e("MainActivity", "connectedAp=null");
								exitApp(perferceConfiger.pref_exit_close_wlan);
								return;
							}
							boolean needLogin = false;
							if ("CMCC".equals(connectedAp)) {
								if (perferceConfiger.cmccs_login_state == 11) {
									needLogin = true;
								}
							} else if ("CMCC-EDU".equals(connectedAp)) {
								if (perferceConfiger.cmccs_login_state == 21) {
									needLogin = true;
								}
							} else if (RoamingTools.isRoamingSsid(MainActivity.this, connectedAp)) {
								if (perferceConfiger.cmccs_login_state == 31) {
									needLogin = true;
								}
							}
							if (!needLogin) {
								RunLogCat.e("MainActivity", "非客户端登陆，退出");
								exitApp(perferceConfiger.pref_exit_close_wlan);
								return;
							}
							if (!cmccManager
									.getCmccState()
									.getmConnState()
									.isConnected(MainActivity.this, connectedAp)) {
								RunLogCat.e("MainActivity", "异常断线 退出");
								exitApp(perferceConfiger.pref_exit_close_wlan);
								return;
							}

							selectTab("network");
							WLANActivityGroup activityGroup = (WLANActivityGroup) getLocalActivityManager()
									.getActivity("network");
							// The page that performs the logout depends on the network group's
							// current page id. "" means the AP list, which disconnects. "conn"
							// means a connection-status page, which logs out.
							// MyWifiConnectStatusActivity returns without exiting. Any other id
							// leaves the app running, with the dialog already dismissed.
							if ("".equals(activityGroup.getCurrentActivityId())) {
								WLANSelectorActivity listActivity = (WLANSelectorActivity) activityGroup
										.getLocalActivityManager().getActivity(
												activityGroup
														.getCurrentActivityId());
								if (listActivity == null) {
									exitApp(perferceConfiger.pref_exit_close_wlan);
									RunLogCat.e("MainActivity",
											"listActivity=null 退出");
								} else {
									RunLogCat.e("MainActivity", "listActivity 退出");
									listActivity.disconnectNetwork(true);
								}
							} else if ("conn".equals(activityGroup
									.getCurrentActivityId())) {
								Activity activity = activityGroup
										.getLocalActivityManager().getActivity(
												activityGroup
														.getCurrentActivityId());
								if (activity instanceof MyWifiConnectStatusActivity) {
									return;
								}
								ConnectStatusControler connActivity = (ConnectStatusControler) activity;

								if (connActivity == null) {
									RunLogCat.e("MainActivity",
											"connActivity=null 退出");
									exitApp(perferceConfiger.pref_exit_close_wlan);
								} else {
									RunLogCat.e("MainActivity",
											"connActivity 退出");
									connActivity.logout(true);
								}
							}
						}

					}

					@Override
					public void onGiveUp() {
						// Cancelling only records "click_exit_off" for type 1. For other types it
						// just closes the dialog.
						dialog.dismiss();
						if (exitType == 1) {
							CommonHelper.getInstance().recordEvent(
									MainActivity.this, "click_exit_off", null,
									null);
						}
					}

				});
		return dialog;
	}

	/**
	 * Listeners registered by hosted pages. The system Wi-Fi state receiver is registered only
	 * while this list is non-empty.
	 */
	private final List<com.chinamobile.cmccwifi.listener.WifiEventListener> wifiEventListeners = new ArrayList<com.chinamobile.cmccwifi.listener.WifiEventListener>();

	/** Hands WLAN on/off on to the listeners of the hosted pages while any is registered. */
	private final BroadcastReceiver wifiEventReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
			// Iterates over a copy, so a listener may remove itself from inside its callback. Only
			// the enabled and disabled states are passed on; enabling, disabling and unknown are
			// ignored.
			for (com.chinamobile.cmccwifi.listener.WifiEventListener l : new ArrayList<com.chinamobile.cmccwifi.listener.WifiEventListener>(wifiEventListeners)) {
				if (state == WifiManager.WIFI_STATE_ENABLED) {
					l.onWifiEnabled();
				} else if (state == WifiManager.WIFI_STATE_DISABLED) {
					l.onWifiDisabled();
				}
			}
		}
	};

	/**
	 * Null and duplicate listeners are ignored. The receiver is registered only when the first
	 * listener arrives, and removeWifiEventListener unregisters it when the last one leaves.
	 * Removing a listener that was never added does not unregister anything.
	 */
	public void addWifiEventListener(com.chinamobile.cmccwifi.listener.WifiEventListener listener) {
		if (listener == null || wifiEventListeners.contains(listener)) {
			return;
		}
		wifiEventListeners.add(listener);
		if (wifiEventListeners.size() == 1) {
			registerReceiver(wifiEventReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
		}
	}

	public void removeWifiEventListener(com.chinamobile.cmccwifi.listener.WifiEventListener listener) {
		if (wifiEventListeners.remove(listener) && wifiEventListeners.isEmpty()) {
			unregisterReceiver(wifiEventReceiver);
		}
	}

	/** Rebuilds the options menu (its items follow the login state). */
	public void refreshMenu() {
		invalidateOptionsMenu();
	}

	/**
	 * Tears down in a fixed order. First the state goes to background and is pushed out. Then the
	 * state and flags are reset, Wi-Fi is disabled when resetWifi is true, and the AP-list
	 * receiver is unregistered if one was set. Finally the map and application are shut down and
	 * the process is ended. Each of the first two blocks catches its own exceptions, so a failure
	 * there still lets the process exit.
	 */
	public void exitApp(boolean resetWifi) {
		try {
			if (cmccManager != null) {
				cmccManager.getCmccState().setRunState(ConstantDefine.RUN_STATE_BACKGROUND);
				cmccManager.updateCmccStateForAidl();
				((CMCCApplication) getApplication()).onAppToBackground(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			WifiManager manager = (WifiManager) getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			cmccManager.getCmccState().resetState();

			cmccManager.setIsWellcomCheckFinish(false);
			// -1 is the "no detection yet" marker written over the time set in onStart.
			cmccManager.setLastDetectTime(-1);
			if (manager.isWifiEnabled() && resetWifi) {
				try {
					manager.setWifiEnabled(false);
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}

			// connectReceiver is non-null only after setWifiReceiver was called. It is
			// unregistered from the AP-list page, the activity that owns it, and the network group
			// is then destroyed by hand.
			if (connectReceiver != null) {
				WLANActivityGroup activityGroup = (WLANActivityGroup) getLocalActivityManager()
						.getActivity("network");
				WLANSelectorActivity listActivity = (WLANSelectorActivity) activityGroup
						.getLocalActivityManager().getActivity("ap");
				if (listActivity != null) {
					RunLogCat.e("MainActivity", "注销列表监听");
					listActivity.unregisterReceiver(connectReceiver);
				}
				activityGroup.onDestroy();
			}
			cmccManager.setWellcomeExit();
		} catch (Exception e) {
			e.printStackTrace();
			CmccWifiUtils.logMessage("LoginActivity exit:" + e.getMessage());
		}

		CMCCApplication mApplication = (CMCCApplication) getApplication();
		if (mApplication.mapManager != null) {
			mApplication.mapManager.destroy();
			mApplication.mapManager = null;
		}
		mApplication.exitApp();
		// Asks the system to kill the package's background processes and restart it, then ends
		// this VM with exit status 0.
		killBackgroundProcess(this.getPackageName());
		Runtime.getRuntime().exit(0);
		System.exit(0);
		finish();
	}

	/**
	 * The back key never closes the activity directly. It records "click_exit" and shows the
	 * type-1 exit confirmation; other keys keep their default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CommonHelper.getInstance().recordEvent(this, "click_exit", null,
					null);
			dialog = showExitConfirm(getString(R.string.exit_client),
					getString(R.string.ok), getString(R.string.cancel), 1);
			dialog.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Resets the stored IMSI when the SIM is not ready. If the manager has no phone number yet and
	 * the IMSI has 15 digits, it sends a registration SMS when the IMSI changed, or asks the
	 * server for the number when only the number is missing.
	 */
	public void checkPhoneNumber() {

		TelephonyManager telephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		int iState = DualSimHelper.getSimStateSafe(telephonyMgr);
		if (iState != TelephonyManager.SIM_STATE_READY) {
			CmccWifiUtils.saveObjectValue(this, "last_imsi", "");
		}

		if (!this.cmccManager.isObtainPhoneNumber()) {
			if (CmccWifiUtils.getImsi(telephonyMgr).length() == 15) {
				boolean isChinaMobile = CmccWifiUtils
						.isChinaMobileSim(telephonyMgr);
				boolean isNotMobile = CmccWifiUtils.isNotMobileNetwork(telephonyMgr);
				// A new or changed IMSI is saved first. The SMS goes out only for a SIM that
				// passes isChinaMobileSim and is not flagged by isNotMobileNetwork. An unchanged
				// IMSI with no stored number skips the SMS and queries the number directly.
				if (perferceConfiger.last_imsi == null
						|| !perferceConfiger.last_imsi.equals(CmccWifiUtils
								.getImsi(telephonyMgr))) {
					CmccWifiUtils.saveObjectValue(this, "last_imsi",
							CmccWifiUtils.getImsi(telephonyMgr));
					if (isChinaMobile && !isNotMobile) {
						String channel = CmccWifiUtils.getChannelCode(this);
						// registration SMS: IMSI, IMEI, channel and client version
						String strContent = "1" + "#"
								+ CmccWifiUtils.getImsi(telephonyMgr) + "#"
								+ CmccWifiUtils.getImei(telephonyMgr) + "#"
								+ channel + "#"
								+ CmccWifiUtils.getVersionName(this) + "#3";
						cmccManager.sendSms("1065000000", strContent, "",
								(CMCCApplication) getApplication(), smsReceiver,
								null);

						// The lookup waits 30 s after the SMS so the server can receive it first.
						// onDestroy's removeCallbacksAndMessages cancels it if the activity goes
						// away before then.
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								cmccManager.getMyPhoneNumber("wlan.example");
							}
						}, 30000);
					}
				} else if (perferceConfiger.my_phone_number == null
						|| perferceConfiger.my_phone_number.length() == 0) {
					// Queries only when getNetworkType reports 1 (logged-in operator Wi-Fi or any
					// other Wi-Fi) or 2 (mobile data) and the same SIM checks pass.
					if ((getNetworkType() == 1 || getNetworkType() == 2)
							&& isChinaMobile && !isNotMobile) {
						cmccManager.getMyPhoneNumber("wlan.example");
					}
				}
			}
		}

	}

	/**
	 * Guarded by a flag in the shared state, so it runs once while that state lives even if
	 * MainActivity is recreated. The flag is set before the worker starts, so a second call made
	 * during the check also returns.
	 */
	public void checkOldVersion() {
		if (cmccManager.getCmccState().isCheckOldVersion()) {
			return;
		}

		cmccManager.getCmccState().setCheckOldVersion(true);

		new Thread() {
			@Override
			public void run() {
				// A client type of 0 ends the check silently. Type 2 also extracts the old APK on
				// this worker thread before the dialog is posted to the UI thread.
				int clientType = CmccWifiUtils
						.getAspireClientType(getPackageManager());
				if (clientType != 0) {
					versionChecker = new OldVersionHelper(MainActivity.this,
							clientType);
					if (clientType == 2) {
						versionChecker.extractOldApk();
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							showTipsDialog();
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Replaces any dialog held in the shared field. The "no longer remind" box and the cancel
	 * button are hidden and the dialog cannot be cancelled, so OK, which runs handleOldVersion, is
	 * the only way to close it. It needs versionChecker, which checkOldVersion sets before posting
	 * this.
	 */
	private void showTipsDialog() {
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
			}
		}

		dialog = new Dialog(this, R.style.FullHeightDialog);
		View dialogView = LayoutInflater.from(this).inflate(
				R.layout.tips_dialog, null, false);

		CheckBox notCheckRadio = (CheckBox) dialogView
				.findViewById(R.id.not_notify);
		notCheckRadio.setText(R.string.nolonger_remind);
		Button btnLeft = (Button) dialogView.findViewById(R.id.button_ok);
		Button btnRight = (Button) dialogView.findViewById(R.id.button_cancel);
		btnLeft.setText(R.string.ok);
		btnRight.setText(R.string.cancel);
		TextView tipView = (TextView) dialogView.findViewById(R.id.tips_content);
		tipView.setText(versionChecker.getTipStringId());
		notCheckRadio.setVisibility(View.GONE);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				versionChecker.handleOldVersion();
			}
		});

		btnRight.setVisibility(View.GONE);
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setContentView(dialogView);
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.ap_menu, menu);
		return false;

	}

	/**
	 * Exit from the menu uses type 2, which logs out first, when the state reports connected;
	 * otherwise it uses type 1, a plain exit. Any menu item is reported as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.exit:
			cmccManager.mobclickAgentOnEvent(this, "exitByMenu", null);
			if (cmccManager.getCmccState().getmConnState().isConnected()) {
				dialog = showExitConfirm(getString(R.string.exit_client),
						getString(R.string.ok), getString(R.string.cancel), 2);
				dialog.show();
			} else {
				dialog = showExitConfirm(getString(R.string.exit_client),
						getString(R.string.ok), getString(R.string.cancel), 1);
				dialog.show();
			}
			break;
		}
		return true;
	}

	/**
	 * Returns the stored APK path only when the installed version compares lower (-1) than the
	 * stored one and the file still exists as a regular file. Example: installed 7.0 against
	 * stored 7.1 gives -1, so the file is checked. Equal or newer gives null, so an old downloaded
	 * package is ignored.
	 */
	private String getUpdateApkPath() {
		String apk_version = perferceConfiger.version;
		if (VersionComparator.compareVersions(CmccWifiUtils
				.getVersionName(MainActivity.this), apk_version) == -1) {
			String apkPath = perferceConfiger.apk_path;
			if (apkPath.length() > 0) {
				File file = new File(apkPath);
				if (file.exists() && file.isFile()) {
					return apkPath;
				}
			}
		}
		return null;
	}

	/**
	 * Deletes the files directly inside the directory, not recursively; File.delete fails on a
	 * non-empty subdirectory. A missing directory is created, and false is returned only when that
	 * creation fails.
	 */
	private boolean clearDirectory(String path) {
		File file = new File(path);
		if (file.exists()) {
			File[] files = file.listFiles();
			for (File f : files) {
				f.delete();
			}
		} else {
			if (!file.mkdirs()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Empties the update directory first and reports storage unavailable if it cannot be created.
	 * It then shows a non-cancellable progress bar sized by updateInfo's file size and starts the
	 * download, marked as user-initiated. Both the cancel button and a cancel event ask for
	 * confirmation. Confirming stops the update and, for an enforced update, leads into the
	 * forced-exit dialog.
	 */
	private void startDownload() {
		
		if (!clearDirectory(UpdateConstant.updateDir)) {
			if (downloadDialog != null && downloadDialog.isShowing()) {
				downloadDialog.dismiss();
				downloadDialog = null;
			}
			Dialog dialog = UpdateDialogHelper.createMessageDialog(this,
					R.string.error_sdcard_unavaiable);
			dialog.show();
			return;
		}

		downloadDialog = new MyProgressDialog(MainActivity.this);
		downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Maximum and progress are both in bytes cast to int, matching the values
		// onDownloadProgress passes to setProgress.
		downloadDialog.setMax((int) updateInfo.getFileSize());
		downloadDialog.setProgress(0);
		downloadDialog.setCancelable(false);
		downloadDialog.setProgressText(getString(R.string.downloading));
		downloadDialog.setButton(getString(R.string.cancel),

		new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String cancelText = getString(R.string.downlaod_cancel_normal);
				if (updateInfo != null && updateInfo.isEnforce()) {
					cancelText = getString(R.string.downlaod_cancel_force);
				}
				CmccWifiUtils.showRewriteDialog(MainActivity.this,
						getString(R.string.update_title_common), cancelText,
						false, getString(R.string.yes), getString(R.string.no),
						new RetryListener() {
							@Override
							public void onRetry() {
								if (downloadDialog != null
										&& downloadDialog.isShowing()) {
									downloadDialog.dismiss();
								}
								((CMCCApplication) getApplication())
										.getUpdateManager().cancelUpdate();
								if (updateInfo != null
										&& updateInfo.isEnforce()) {

									enforceUpdate(updateInfo.isEnforce());
								}
							}

							@Override
							public void onGiveUp() {
							}

						}).show();
			}
		});

		downloadDialog.setOwnerActivity(this);
		downloadDialog.show();
		downloadDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				String cancelText = getString(R.string.downlaod_cancel_normal);
				if (updateInfo != null && updateInfo.isEnforce()) {
					cancelText = getString(R.string.downlaod_cancel_force);
				}
				// A cancel event closes the progress dialog, so it is shown again before the
				// confirmation. Answering no leaves the download running under a visible bar.
				if (downloadDialog != null) {
					downloadDialog.show();
				}
				CmccWifiUtils.showRewriteDialog(MainActivity.this,
						getString(R.string.update_title_common), cancelText,
						false, getString(R.string.yes), getString(R.string.no),
						new RetryListener() {

							@Override
							public void onRetry() {
								if (downloadDialog != null
										&& downloadDialog.isShowing()) {
									downloadDialog.dismiss();
								}
								((CMCCApplication) getApplication())
										.getUpdateManager().cancelUpdate();
								if (updateInfo != null
										&& updateInfo.isEnforce()) {
									enforceUpdate(updateInfo.isEnforce());
								}
							}

							@Override
							public void onGiveUp() {

							}

						}).show();
			}
		});

		progressCount = 0;
		// Marks this download as manual and binds it to this activity before the update manager
		// starts calling back.
		updateDownloader.init(true, this);
		((CMCCApplication) getApplication()).getUpdateManager().startDownload(
				UpdateConstant.updateDir,
				updateDownloader);
	}

	/**
	 * Does nothing for optional updates. For an enforced one, both the OK button and cancelling
	 * the dialog call exitApp(true), so the app exits and turns Wi-Fi off. When a client-managed
	 * login is active (state 11, 21 or 31), a logout is started on a worker thread at the same
	 * time, and its result is not awaited.
	 */
	private void enforceUpdate(boolean isEnforce) {
		if (isEnforce) {
			Dialog d = CmccWifiUtils.showRewriteDialog(MainActivity.this,
					getString(R.string.tips),
					getString(R.string.downlaod_force_exit), true,
					getString(R.string.ok), null, new RetryListener() {

						@Override
						public void onRetry() {
							exitApp(true);
						}

						@Override
						public void onGiveUp() {
						}
					});
			d.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					exitApp(true);
				}
			});
			d.show();

			if (perferceConfiger.cmccs_login_state == 11
					|| perferceConfiger.cmccs_login_state == 21
					|| perferceConfiger.cmccs_login_state == 31) {
				new Thread() {
					public void run() {
						String net_type = perferceConfiger.net_type;
						cmccManager.logout((CMCCApplication) getApplication(),
								net_type);
					}
				}.start();
			}
		}
	}

	private int progressCount = 0;

	/**
	 * Receives results from UpdateCheckCallback, which is built with this handler. Some methods
	 * may be called off the UI thread; those that touch UI post to the handler or use
	 * runOnUiThread.
	 */
	private UpdateListener updateCallback = new UpdateListener() {
		@Override
		public void onApkReady(final String apkPath) {
			String ssid = WifiUtils.getConnectedSsid(MainActivity.this);

			// log out of a client-managed session before installing the new APK
			if (ssid != null
					&& ((ssid.equals("CMCC") && perferceConfiger.cmccs_login_state == 11)
							|| ("CMCC-WEB".equals(ssid) && perferceConfiger.cmccs_login_state_web == 51)
							|| (ssid.equals("CMCC-EDU") && perferceConfiger.cmccs_login_state == 21) || (RoamingTools
								.isRoamingSsid(MainActivity.this, ssid)
						&& perferceConfiger.cmccs_login_state == 31)
					)) {
				logoutDialog = CmccWifiUtils
						.createProgressDialog(MainActivity.this,
								getString(R.string.update_title_common),
								getString(R.string.logouting), null, null);
				logoutDialog.show();
				new Thread() {
					public void run() {
						String net_type = perferceConfiger.net_type;
						ScanResult connectionScanResult = WifiUtils.getConnectionScanResult(MainActivity.this);

						// EAP-based sessions are ended locally by disabling the saved network
						// configuration, which counts as success when one is found. Roaming uses
						// roamLogout; everything else uses the portal logout.
						if ("CMCC-AUTO".equals(net_type)) {
							WifiConfiguration config = WifiUtils.findConfigBySsidNullSafe(wifiManager, "CMCC-AUTO",
									"EAP");
							if (config != null) {
								wifiManager.disableNetwork(config.networkId);
								WifiUtils.disableNetworkBySsid(wifiManager, "CMCC-AUTO");
								logoutSucceeded = true;
							}
						} else if ("CMCC".equals(net_type) && connectionScanResult!=null &&
								"EAP".equals(WifiUtils.getSecurityTypeFromCapabilities(connectionScanResult.capabilities))) {
							WifiConfiguration config = WifiUtils.findConfigBySsidNullSafe(wifiManager, "CMCC",
									"EAP");
							if (config != null) {
								wifiManager.disableNetwork(config.networkId);
								WifiUtils.disableNetworkBySsid(wifiManager, "CMCC");
								logoutSucceeded = true;
							}
						} else if (cmccManager.getCmccState().isRoaming()) {
							logoutSucceeded = cmccManager.roamLogout(
									(CMCCApplication) getApplication(), net_type);
						} else {
							logoutSucceeded = cmccManager.logout(
									(CMCCApplication) getApplication(),
									net_type);
						}
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (logoutDialog != null
										&& logoutDialog.isShowing()) {
									logoutDialog.dismiss();
									logoutDialog = null;
								}
								// On failure outside roaming, the toast text is chosen in order:
								// the message resource mapped from the server response, else the
								// server's own message, else the generic logout error.
								if (!logoutSucceeded
										&& !cmccManager.getCmccState()
												.isRoaming() && !RoamingTools.isRoamingSsid(MainActivity.this, net_type)) {
									String errorTip = getString(R.string.error_logout_other);
									int logoutErrorMessage = ErrorMessagesModule
											.getLogoutErrorMessage(cmccManager
													.getCmccresObj());
									if (logoutErrorMessage != -1) {
										errorTip = getString(logoutErrorMessage);
									} else if (cmccManager.getCmccresObj() != null &&
											cmccManager.getCmccresObj().getMsg()!=null) {
										errorTip = cmccManager.getCmccresObj().getMsg();
									}
									ToastUtil.showShortTip(MainActivity.this,
											errorTip);
								}
							}
						});
						// Outside roaming, success clears the Wi-Fi notification and resets the
						// login result to -1 before the state is pushed out. Failure clears both
						// the Wi-Fi and safety notifications.
						if (!cmccManager.getCmccState().isRoaming()) {
							if (logoutSucceeded) {
								NotificationHelper
										.cancelNotification(
												MainActivity.this,
												R.drawable.status_bar_switch_apps_wifi_on);

								if (cmccManager != null) {
									cmccManager
											.getFrontGroudWlanStateChangeTool()
											.onLoginEnd(cmccManager.getCmccState()
													.getConnPageNetType());
									cmccManager.getCmccState()
											.setPerLoginResult(-1);
									cmccManager.updateCmccStateForAidl();
									((CMCCApplication) getApplication())
											.onAppToBackground(false);
								}
							} else {

								NotificationHelper
										.cancelNotification(
												MainActivity.this,
												R.drawable.status_bar_switch_apps_wifi_on);
								NotificationHelper.cancelNotification(
										MainActivity.this,
										R.drawable.safety_small_icon);
							}
						}

						Intent intent = new Intent(Intent.ACTION_VIEW);

						File file = new File(apkPath);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
							intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							Uri uri = FileProvider.getUriForFile(getApplicationContext(),getPackageName()+".fileprovider",file);
							intent.setDataAndType(uri, "application/vnd.android.package-archive");
						} else {
							intent.setDataAndType(Uri.fromFile(file),
									"application/vnd.android.package-archive");
						}

						startActivity(intent);
					}
				}.start();
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW);

				File file = new File(apkPath);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
					intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					Uri uri = FileProvider.getUriForFile(getApplicationContext(),getPackageName()+".fileprovider",file);
					intent.setDataAndType(uri, "application/vnd.android.package-archive");
				} else {
					intent.setDataAndType(Uri.fromFile(file),
							"application/vnd.android.package-archive");
				}

				startActivity(intent);
			}
		}

		// Only closes the progress dialog; the user is not told here that the download failed.
		@Override
		public void onDownloadFailed() {
			if (downloadDialog != null && downloadDialog.isShowing()) {
				downloadDialog.dismiss();
				downloadDialog = null;
			}
		}

		@Override
		public void onDownloadProgress(final DownloadInfo download) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					if (downloadDialog != null) {
						if (download != null) {
							downloadDialog.setProgress((int) download
									.getDownCurrentSize());
						}
					}
					long currentSize = 0;
					if (download != null) {
						currentSize = download.getDownCurrentSize();
					}
					if (currentSize == download.getDownTotalSize()
							&& downloadDialog != null
							&& downloadDialog.isShowing()) {
						downloadDialog.dismiss();
						downloadDialog = null;
					}
				}
			});

		}

		@Override
		public void onEnforceChanged(boolean isForce) {
			enforceUpdate(isForce);
		}

		@Override
		public void onEnforceUpdate(UpdateInfoResponse updateInfoResponse) {
			updateInfo = updateInfoResponse;
			if (WifiUtils
					.getConnectedSsid(MainActivity.this) != null) {
				updateDownloader.init(false, MainActivity.this);
				((CMCCApplication) getApplication()).getUpdateManager()
						.startDownload(UpdateConstant.updateDir,
								updateDownloader);
			} else {
				onNeedUpdate(updateInfoResponse);
			}
		}

		@Override
		public void onNeedUpdate(final UpdateInfoResponse updateInfoResponse) {
			updateInfo = updateInfoResponse;
			handler.post(new Runnable() {

				@Override
				public void run() {
					if (!MainActivity.this.isFinishing()) {
						boolean isMyActiv = false;
						Activity currActivty = getCurrentActivity();
						if (currActivty instanceof MyActivity) {
							isMyActiv = true;
						}
						updateShown = true;
						Dialog d = UpdateDialogHelper.createUpdateDialog(
								MainActivity.this, updateInfo,
								updateInfo.isEnforce(), new RetryListener() {
									@Override
									public void onRetry() {

										if (MainActivity.this.getNetworkType() == 2) {
											CmccWifiUtils
													.showRewriteDialog(
															MainActivity.this,
															getString(R.string.tips),
															getString(R.string.download_by_gprs),
															true,
															getString(R.string.yes),
															getString(R.string.no),
															new RetryListener() {

																@Override
																public void onRetry() {
																	startDownload();

																}

																@Override
																public void onGiveUp() {
																	if (updateInfo != null
																			&& updateInfo
																					.isEnforce()) {
																		enforceUpdate(updateInfo
																				.isEnforce());
																	}
																}
															}).show();
										} else {
											startDownload();
										}
									}

									@Override
									public void onGiveUp() {
										if (updateInfo != null
												&& updateInfo.isEnforce()) {
											enforceUpdate(updateInfo
													.isEnforce());
										}
									}
								});
						d.show();
					}
				}
			});
		}

		@Override
		public void onNoUpdate() {
			if (sUpdateDialog != null && sUpdateDialog.isShowing()) {
				sUpdateDialog.dismiss();
				sUpdateDialog = null;
			}
		}
	};

	/**
	 * Field initializers run in declaration order, so handler and updateCallback are already
	 * assigned when this callback is built. Moving this field above them would pass nulls.
	 */
	private UpdateCheckCallback updateDownloader = new UpdateCheckCallback(
			handler, updateCallback);

	/**
	 * Runs on a worker thread from onCreate. With no pending APK it asks the server only when
	 * getConnectionStatus returns 1 for the current login situation. With a pending APK it posts
	 * an install dialog built from the values stored with that download.
	 */
	public void checkUpdateWhenLaunch() {
		RunLogCat.e("MainActivity", "checkUpdateWhenLaunch");
		String apkPath = getUpdateApkPath();
		if (apkPath == null) {
			if (WifiUtils.getConnectionStatus(this,
					(perferceConfiger.cmccs_login_state == 11 || perferceConfiger.cmccs_login_state == 21 || perferceConfiger.cmccs_login_state == 31)) == 1) {
				requestUpdateInfo(false, this);
			}
		} else {
			final String finalPath = apkPath;
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Marks the tab widget's child at index 3 with the "new" background to flag
					// the pending update.
					MainActivity.this.tabHost.getTabWidget()
							.getChildAt(3).setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.tab_more_new_selector));
					boolean isMyActiv = false;
					Activity currActivty = getCurrentActivity();
					if (currActivty instanceof MyActivity) {
						isMyActiv = true;
					}
					updateShown = true;
					UpdateInfoResponse reponse = new UpdateInfoResponse();
					reponse.setEnforce(perferceConfiger.is_enforce);
					reponse.setFileSize(perferceConfiger.file_size);
					reponse.setVersion(perferceConfiger.version);
					reponse.setVersionInfo(perferceConfiger.version_info);
					Dialog d = UpdateDialogHelper.createInstallDialog(
							MainActivity.this, reponse, reponse.isEnforce(),
							new RetryListener() {
								@Override
								public void onRetry() {
									// The logout runs on its own thread and the installer starts
									// right away without waiting for it. The EAP case only
									// disables the saved configuration.
									if (perferceConfiger.cmccs_login_state == 11
											|| perferceConfiger.cmccs_login_state == 21
											|| perferceConfiger.cmccs_login_state == 31) {
										new Thread() {
											@Override
											public void run() {

												String net_type = perferceConfiger.net_type;

												if ("CMCC-AUTO"
														.equals(net_type)) {
													WifiConfiguration config = WifiUtils.findConfigBySsidNullSafe(
															wifiManager,
															"CMCC-AUTO", "EAP");
													if (config != null) {
														wifiManager
																.disableNetwork(config.networkId);
														WifiUtils
																.disableNetworkBySsid(
																		wifiManager,
																		"CMCC-AUTO");
													}
												} else if (cmccManager
														.getCmccState()
														.isRoaming()) {
													cmccManager
															.roamLogout(
																	(CMCCApplication) getApplication(),
																	net_type);
												} else {
													cmccManager
															.logout(
																	(CMCCApplication) getApplication(),
																	net_type);
												}
											}
										}.start();
									}
									Intent intent = new Intent(
											Intent.ACTION_VIEW);

									File file = new File(finalPath);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
										intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
										Uri uri = FileProvider.getUriForFile(getApplicationContext(),getPackageName()+".fileprovider", file);
										intent.setDataAndType(uri,"application/vnd.android.package-archive");
									} else {
										intent.setDataAndType(Uri.fromFile(file),
												"application/vnd.android.package-archive");
									}
									startActivity(intent);
								}

								@Override
								public void onGiveUp() {
									// Declining uses the stored enforce flag; an optional update
									// is simply dismissed.
									enforceUpdate(reponse.isEnforce());
								}
							});
					d.show();
				}
			});
		}
	}

	public void checkUpdateAfterLogin() {
		RunLogCat.e("MainActivity", "checkUpdateAfterLogin");
		requestUpdateInfo(false, this);
	}

	/**
	 * Checks connectivity and login through NetworkLoginHelper first. Only when it reports online
	 * does it show the static progress dialog and query the server on a worker thread with
	 * manual=true. Offline gives no feedback here. Cancelling the dialog, by button or by back,
	 * stops the running update request.
	 */
	public void checkUpdateManual(final Context context) {
		RunLogCat.e("DEV_TEST","checkUpdateByManul");
		NetworkLoginHelper netHelper = new NetworkLoginHelper(MainActivity.this, MainActivity.this,
				cmccManager.getFrontGroudWlanStateChangeTool());
		boolean isCMCCLogined = this.cmccManager != null
				&& (this.perferceConfiger.cmccs_login_state == 11
				|| this.perferceConfiger.cmccs_login_state == 21
				|| this.perferceConfiger.cmccs_login_state == 31
				|| this.perferceConfiger.cmccs_login_state_web == 51);
		netHelper.checkAndLogin(isCMCCLogined, new NetworkLoginHelper.NetworkCallback() {
			@Override
			public void onOnline() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						sUpdateDialog = CmccWifiUtils.createProgressDialog(
								context,
								getString(R.string.update_title_common),
								getString(R.string.update_checking),
								getString(R.string.cancel),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if (sUpdateDialog != null
												&& sUpdateDialog.isShowing()) {
											sUpdateDialog.dismiss();
											sUpdateDialog = null;
										}
										((CMCCApplication) getApplication())
												.getUpdateManager()
												.cancelUpdate();
									}
								});
						sUpdateDialog.setOnCancelListener(new OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								((CMCCApplication) getApplication())
										.getUpdateManager().cancelUpdate();
							}
						});
						sUpdateDialog.show();

						new Thread() {
							public void run() {
								requestUpdateInfo(true, context);
							}
						}.start();
					}
				});
			}

			@Override
			public void onOffline() {

			}

			@Override
			public boolean isBlocked() {
				return false;
			}
		}, this.perferceConfiger.judgeRoaming);
	}

	/**
	 * Stops any running check or download first and rebinds the callback with this call's manual
	 * flag and context, so results from an earlier request are not reported with the wrong
	 * settings. The request data is the common header XML; when the builder returns no document,
	 * an empty string is sent.
	 */
	public void requestUpdateInfo(boolean manual, Context ctx) {
		UpdateInfoRequest req = new UpdateInfoRequest();
		req.setUrl("https://wlan.example:7443/interface/queryClientVersionInfo.service");
		req.setAppName("g3wlan");
		req.setPlatform("android");
		req.setProvince("");
		req.setVersion(CmccWifiUtils.getVersionName(this));
		req.setHistoryFlag(0);
		req.setOsVersion(CmccWifiUtils.getSdkVersion());
		req.setTerminalModel(CmccWifiUtils.getDeviceModel());
		((CMCCApplication) getApplication()).getUpdateManager().cancelUpdate();
		updateDownloader.init(manual, ctx);

		String ssid = WifiUtils.getConnectedSsid(this);
		// The org-status cache is keyed by the connected SSID. A hit turns on the org flag and
		// supplies its phone number for the header; a miss leaves both off and empty.
		GovBusinessStatusModule gbsModule = this.cmccManager
				.getOrgStateCache().get(ssid);
		String phoneNum = "";
		boolean orgFlag = false;
		if (gbsModule != null) {
			orgFlag = true;
			phoneNum = gbsModule.getPhone_num();
		}

		Document reqDoc = RequestXmlBuilder
				.createHeaderDocument(RequestHeaderModule.initRequestHeader(
						MainActivity.this,
						this.cmccManager.getCmccState().isRoaming(),
						this.perferceConfiger, ssid, orgFlag, phoneNum));
		String reqXml = "";
		if (reqDoc != null) {
			reqXml = XmlUtils.toXmlString(reqDoc);
		}
		req.setData(reqXml);

		((CMCCApplication) getApplication()).getUpdateManager().checkUpdate(
				req, updateDownloader);
	}

	/**
	 * Returns 1 for Wi-Fi that is usable: a logged-in operator or free SSID, or any other SSID. It
	 * returns 0 for an operator or free SSID that is not logged in, 2 when only mobile data is
	 * connected, and -1 otherwise, including connected Wi-Fi whose SSID cannot be read.
	 */
	public int getNetworkType() {
		int type = -1;
		ConnectivityManager connectivityManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo.State wifiState = connectivityManager.getNetworkInfo(
				ConnectivityManager.TYPE_WIFI).getState();
		if (NetworkInfo.State.CONNECTED == wifiState) {
			String netType = WifiUtils.getConnectedSsid(this);
			if (netType != null) {
				if (netType.equals("CMCC")
						|| netType.equals("CMCC-EDU")
						|| netType.equals("CMCC-WEB") || netType.equals(Constant.FREE_SSID)) {
					if (cmccManager.getCmccState().getmConnState().isConnected()) {
						type = 1;
					} else {
						type = 0;
					}
					return type;
				} else {
					return 1;
				}
			} else {
				return type;
			}
		} else {
			NetworkInfo gprsInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo.State gprsState = gprsInfo != null ? gprsInfo
					.getState() : NetworkInfo.State.UNKNOWN;
			if (NetworkInfo.State.CONNECTED == gprsState) {
				type = 2;
			}
		}

		return type;
	}

	/**
	 * Duplicates are ignored, so a listener is called once per resume however many times it was
	 * added.
	 */
	public void addResumeListener(CancelListener listener) {
		if (!resumeListeners.contains(listener)) {
			resumeListeners.add(listener);
		}
	}

	public void removeResumeListener(CancelListener listener) {
		resumeListeners.remove(listener);
	}

	public int getTabIndex() {
		return tabIndex;
	}

	/** 连续下线失败的次数，连接状态页据此决定是否直接退出 */
	private int logoutCount = 0;

	public int getLogoutCount() {
		return logoutCount;
	}

	public void setLogoutCount(int logoutCount) {
		this.logoutCount = logoutCount;
	}

	public void setTabIndex(int tabIndex) {
		this.tabIndex = tabIndex;
	}

	/**
	 * Parses the SDK level from the string field. From level 8 it calls killBackgroundProcesses by
	 * reflection and then restartPackage; below that it calls only restartPackage. Any exception
	 * is printed and ignored.
	 */
	public void killBackgroundProcess(String processName) {
		try {
			int sdkVersion = Integer.parseInt(android.os.Build.VERSION.SDK);
			if (sdkVersion >= 8) {
				ActivityManager activityManger = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
				Method method = ActivityManager.class.getMethod(
						"killBackgroundProcesses",
						new Class[] { String.class });
				method.invoke(activityManger, new Object[] { processName });
				activityManger.restartPackage(processName);
			} else {
				ActivityManager activityManger = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
				activityManger.restartPackage(processName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Kept only so exitApp can unregister it from the AP-list page that registered it.
	 */
	public void setWifiReceiver(BroadcastReceiver mWifiReceiver) {
		connectReceiver = mWifiReceiver;
	}

	/**
	 * Checks the package of the top activity in the most recent task: another package means
	 * background. An empty task list counts as foreground.
	 */
	public static boolean isAppInBackground(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager
				.getRunningTasks(1);
		if (!runningTaskInfos.isEmpty()) {
			ComponentName topActivity = runningTaskInfos.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}
	

	// verifies that the package name and version match the expected digest
	private boolean checkVersionAndMd5() {
		// The check is skipped when the stored package name and version both match the current
		// ones. Otherwise the MD5 hex digest of "package_version" must equal the fixed digest
		// below; a mismatch shows the install-error dialog and returns false without storing
		// anything. initData ignores the return value, so the dialog is the only effect.
		String packageName = getPackageName();
		String versionName = CmccWifiUtils.getVersionName((Context) this);

		String json = perferceConfiger.pref_check_version;
		if (json != null && json.length() > 0) {
			RunLogCat.e("MainActivity", "上次验证过");
			String preName = "";
			String preVersion = "";
			// If the stored JSON cannot be parsed, both previous values stay empty and the run is
			// treated as a changed version, so the digest is checked again.
			try {
				JSONObject jsonObject = new JSONObject(json);
				preName = jsonObject.getString("packageName");
				preVersion = jsonObject.getString("version");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// After a version change, the business and client-config "last down time" keys are
			// blanked in the synced preferences.
			if (!preVersion.equals(versionName)) {

				CMCCKeyValueList list = new CMCCKeyValueList();
				CMCCEntity businessEntity = new CMCCEntity();
				businessEntity.setKey("business_last_down_time");
				businessEntity.setValue("");
				list.getUpdateList().add(businessEntity);
				CMCCEntity configEntity = new CMCCEntity();
				configEntity.setKey("client_config_last_down_time");
				configEntity.setValue("");
				list.getUpdateList().add(configEntity);
				((CMCCApplication) (getApplication()))
						.syncPerferce(list);
			}

			if (preName.equals(packageName) && preVersion.equals(versionName)) {
				RunLogCat.e("MainActivity", "版本号和包名一样");
			} else {
				RunLogCat.e("MainActivity", "版本号或者包名不一样");
				String srcStr = packageName + "_" + versionName;
				RunLogCat.e("packageName_version", "packageName_version" + srcStr);
				String signature = Md5Utils.hexDigestOfText(srcStr);
				RunLogCat.e("packageName_version", "packageName_version_MD5" + signature);
				if (!signature.equals("338973b66ca559ce3cb19978e8696068")) {
					showInstallError();
					return false;
				}
			}
		} else {
			RunLogCat.e("MainActivity", "上次没验证过");
			if (!Md5Utils.hexDigestOfText(packageName + "_" + versionName)
					.equals("338973b66ca559ce3cb19978e8696068")) {
				RunLogCat.e("MainActivity", "APPNAME_CHECK 不相等");
				showInstallError();
				return false;
			}
			RunLogCat.e("MainActivity", "APPNAME_CHECK 相等");
		}
		// Reached only after a pass. The current name and version are stored, so the next start
		// with the same build skips the digest.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("packageName", packageName);
			jsonObject.put("version", versionName);
		} catch (Exception e) {
		}

		json = jsonObject.toString();
		CMCCKeyValueList list = new CMCCKeyValueList();
		CMCCEntity updateEntity = new CMCCEntity();
		updateEntity.setKey("pref_check_version");
		updateEntity.setValue(json);
		list.getUpdateList().add(updateEntity);
		((CMCCApplication) (getApplication())).syncPerferce(list);

		return true;
	}

	/**
	 * Posted to the UI thread. The dialog cannot be cancelled and has one button, which opens the
	 * market page in a viewer and finishes this activity.
	 */
	private void showInstallError() {
		this.handler.post(new Runnable() {
			@Override
			public void run() {
				Dialog tipsDialog = CmccWifiUtils.showRewriteDialog(
						MainActivity.this,
						MainActivity.this.getString(R.string.tips),
						MainActivity.this
								.getString(R.string.errors_in_the_installation_package),
						false,
						MainActivity.this.getString(R.string.btn_download),
						null, new RetryListener() {
							@Override
							public void onRetry() {
								Intent downLoadUrlIntent = new Intent();
								downLoadUrlIntent
										.setAction("android.intent.action.VIEW");
								downLoadUrlIntent.setData(Uri
										.parse("http://market.example/a/j/3176"));
								MainActivity.this
										.startActivity(downLoadUrlIntent);
								MainActivity.this.finish();
							}

							@Override
							public void onGiveUp() {
							}
						});
				tipsDialog.show();
				tipsDialog.setCancelable(false);
			}
		});
	}

	/**
	 * Called first in onCreate. The day of month is captured now and later keys the saved daily
	 * report. When the application has no manager, it starts WelcomeActivity and returns before
	 * the intent filter, the version check and startupHelper are set, leaving them null.
	 */
	private void initData() {
		dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		freeNumPrefs = getApplicationContext().getSharedPreferences("free_num",
				Context.MODE_APPEND);
		cmccManager = ((CMCCApplication) getApplication()).getCmccManager();
		spCache = CMCCApplication.instance.getAppConfigHelper();

		if (cmccManager == null) {
			startActivity(new Intent(this, WelcomeActivity.class));
			finish();
			return;
		} else {
			perferceConfiger = cmccManager.getMperferce();

			this.cmccManager.getCheckInSupportAd(this);
			this.cmccManager.getWelcomeAd(this);

		}

		wifiManager = (WifiManager) getApplicationContext().getSystemService(
				Context.WIFI_SERVICE);
		intentFilter = new IntentFilter();
		intentFilter.addAction(ConstantDefine.ACTION_WLAN_STATE_CHANGED);
		uploadDeviceKey = spCache.getValue("key is upload device");
		// Runs on the UI thread during onCreate. A failed check only posts its dialog; the rest of
		// startup continues.
		checkVersionAndMd5();
		RunLogCat.d("DEV_TEST","VALUE_IS_UPLOAD_DEVICE---" + spCache.getValue("key is upload device"));
		startupHelper = new HeaderRequestHelper();
		startupHelper.fillHeaderParams(this, "", "");
		
	}

	/**
	 * Acts only when tab 0 is showing and the event describes a move from tab 0 to tab 1. It then
	 * records the discovery ad-space event with the wall number, sends the find-tab analytics and
	 * switches to discovery.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSwitchTab(TabSwitchEvent tabSwitchEvent) {
		if (tabHost.getCurrentTab() == 0 && tabSwitchEvent.getToTab() == 1
				&& tabSwitchEvent.getFromTab() == 0) {
			String loginPhoneNum = CommonHelper.getInstance().getWallNumber(
					this, cmccManager);
			eventParams.clear();
			eventParams.put("loginPhoneNum", loginPhoneNum);
			CommonHelper.getInstance().recordEvent(
					this,
					"discovery_ad_space_show",
					loginPhoneNum, eventParams);

			MobileAgent.onEvent(this, "tab_find_click");
			MobclickAgent.onEvent(this, "tab_find_click");
			CmccWifiUtils.reportEvent(MainActivity.this, "tab_find_click",
					new String[] { "" });
			tabHost.setCurrentTab(tabSwitchEvent.getToTab());
			tabDiscoveryButton.setChecked(true);
		}

	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onToast(NameHolder nameHolder) {
		if (nameHolder != null && nameHolder.name != null) {
			Toast.makeText(this, nameHolder.name, Toast.LENGTH_LONG).show();
		}

	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void ShowUpdateYSZCDialog(TextHolder textHolder) {
		if (textHolder != null || textHolder.text == null) {
			showUpdateYszcDialog(textHolder.text);
		}
	}

	/**
	 * The text is split on "_#_" and its first piece is the key saved as "update_yszc_time" when
	 * the user agrees. Example: "K_#_body" gives spKey "K", while the full string is passed to
	 * createDialog. Empty text shows nothing. Declining closes the dialog and finishes this
	 * activity.
	 */
	private void showUpdateYszcDialog(String string) {

		if (TextUtils.isEmpty(string))
			return;

		String[] splits = string.split("_#_");
		final String spKey = splits[0];

		// The builder is created once and reused, and each call replaces its listeners, so the
		// latest key is the one saved.
		if (updateBuilder == null) {
			updateBuilder = new UpdateYSZCDialog.Builder(this);
		}

		updateYszcDialog = updateBuilder.setAgreeListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SharedPrefs.putAppString(MainActivity.this,
						"update_yszc_time", spKey);
				if (updateYszcDialog != null) {
					updateYszcDialog.dismiss();
				}
			}
		})
				.setCancelListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (updateYszcDialog != null) {
							updateYszcDialog.dismiss();
						}
						finish();
					}
				}).createDialog(this, string);

		updateYszcDialog.show();
	}

	/**
	 * Builds the login XML before uploading so the same report can be saved if the upload fails.
	 */
	private void uploadDailyEvent() {
		WlanServiceClient client = new WlanServiceClient();
		TelephonyManager telManager;
		telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		final String phoneNumber = telManager.getLine1Number();
		String currentSSID = WifiUtils.getConnectedSsid(this.getApplicationContext());
		final String loginXml = XmlUtils.buildLoginXml("1", "CMCCWLAN", "",
				CMCCApplication.getContext(), phoneNumber, currentSSID,telManager,null,null);
		client.uploadClientInfo("1", "CMCCWLAN", "", CMCCApplication.getContext(),
				phoneNumber, currentSSID,telManager,null,null, new WlanServiceClient.Listener() {
					@Override
					public void onSuccess(String result) {
						RunLogCat.e("aa", "日活上报返回:" + result);
					}

					@Override
					public void onError(String message) {
						// keep the report for a later retry, one per day of month
						RunLogCat.e("aa", "日活上报错误，进行了保存:");
						// Saves under the day-of-month key, e.g. "17" on the 17th, only if nothing
						// is stored for that day yet, so a second failure the same day keeps the
						// first report.
						if (TextUtils.isEmpty(spCache.getValue("" + dayOfMonth))) {
							spCache.putValue("" + dayOfMonth, loginXml);
						}
					}
				});
	}

	/**
	 * Set in initData; read when a daily upload fails.
	 */
	private int dayOfMonth;

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Request code 3 is the one requestPermissions passes to
		// ActivityCompat.requestPermissions.
		if (3 == requestCode) {
			if (grantResults.length > 0) {

				for (int i = 0, len = grantResults.length; i < len; i++) {
					if (grantResults[i] == -1) {
					}
				}
			}
		}
	}
	
	/**
	 * Runs only on Android M and later and rebuilds the missing list on each call. The dialog is
	 * created once and reused; its button reads missingPermissions when pressed, so it always
	 * requests the latest missing set.
	 */
	private void requestPermissions() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			missingPermissions.clear();
			for (int i = 0; i < locationPermissions.length; i++) {
				if (ContextCompat.checkSelfPermission(this, locationPermissions[i]) != PackageManager.PERMISSION_GRANTED) {
					missingPermissions.add(locationPermissions[i]);
				}
			}
			if (!missingPermissions.isEmpty()) {
				if (permissionDialog == null) {
					permissionDialog = DialogUtils.createConfirmDialog(this, getString(R.string.permission_local_tip),
							getString(R.string.permission_local_tip),
							getString(R.string.permission_open),
							getString(R.string.permission_cancel), new RetryListener() {
						@Override
						public void onRetry() {
							String[] strings = missingPermissions.toArray(new String[missingPermissions.size()]);
							ActivityCompat.requestPermissions(MainActivity.this, strings, 3);
						}

						@Override
						public void onGiveUp() {

						}
					});
				}
				permissionDialog.show();
			}
		}
	}


	/**
	 * Created on first need by requestPermissions and kept for later requests.
	 */
	private Dialog permissionDialog;
}
