/*
 * Runs a free Wi-Fi time screen. The user verifies a phone number, sees a score header and a login
 * panel as fragments, and browses time packages that can be exchanged for points. Tapping login
 * turns Wi-Fi on if needed and connects to an open target SSID. It then pre-logs in to the portal,
 * applies for a temporary account, logs in with it, and later logs out with an offline notice.
 * Worker threads do every blocking step and report back through two main-thread handlers: mHandler
 * handles account, package-list and fragment-switch results, and loginHandler handles connect and
 * login stages. The isApplyAccount flag, targetSSID, the retry counters and the static scoreInfo
 * and totalTime tie these stages together.
 */
package com.chinamobile.cmccwifi.newui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.chinamobile.cmccwifi.BaseActivity;
import com.chinamobile.cmccwifi.HotAroundListActivity;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.business.AuthenPortal;
import com.chinamobile.cmccwifi.business.LogoutThread;
import com.chinamobile.cmccwifi.business.NotificationHelper;
import com.chinamobile.cmccwifi.datacollection.DataCollectionAgent;
import com.chinamobile.cmccwifi.datamodule.Account;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.datamodule.CMCCKeyValueList;
import com.chinamobile.cmccwifi.datamodule.ErrorLogModule;
import com.chinamobile.cmccwifi.datamodule.ErrorMessagesModule;
import com.chinamobile.cmccwifi.datamodule.EventInfoModule;
import com.chinamobile.cmccwifi.datamodule.PortalResponseObj;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderModule;
import com.chinamobile.cmccwifi.datamodule.ScoreInfoModule;
import com.chinamobile.cmccwifi.datamodule.ScorePackageListModule;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.event.LogoutCallback;
import com.chinamobile.cmccwifi.event.OnButtonClickListener;
import com.chinamobile.cmccwifi.fragment.OfferWallStateLoginFragment;
import com.chinamobile.cmccwifi.fragment.OfferWallStateLoginSuccessFragment;
import com.chinamobile.cmccwifi.fragment.OfferWallStateQueryScoreFragment;
import com.chinamobile.cmccwifi.fragment.OfferWallStateSmsVerifyFragment;
import com.chinamobile.cmccwifi.fragment.SmsDialogFragment;
import com.chinamobile.cmccwifi.http.PortalHttp;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.AccountHelper;
import com.chinamobile.cmccwifi.utils.EncryptUtil;
import com.chinamobile.cmccwifi.utils.JsonUtil;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.SharedPreferencesUtils;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.Utils;
import com.chinamobile.cmccwifi.utils.VolleyTool;
import com.chinamobile.cmccwifi.utils.WLANUtils;
import com.chinamobile.cmccwifi.view.MySwipeRefreshLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mail139.umcsdk.UMCSDK;

/**
 * Acts as the pull-to-refresh host, the fragments' callback target and the score fragment's
 * refresh listener, so that the fragments, the swipe layout and this activity share one set of
 * state.
 */
public class OfferWallActivityNew extends BaseActivity implements
		MySwipeRefreshLayout.OnChildScrollUpListener, IOfferWallFragment,
		SwipeRefreshLayout.OnRefreshListener, OfferWallStateQueryScoreFragment.IRefresh {
	/**
	 * These ints serve two purposes: Message.what codes for mHandler, and, for the four
	 * OFFERWALL_STATE_* values 0 to 3, the type selector passed to switchFragement. loginHandler
	 * uses its own private codes, which overlap these numerically but never collide because each
	 * handler only sees its own messages.
	 */
	public static final int ACTION_NULL = 9;
	public static final String APPLY_ACCOUNT = "apply_account";
	public static final int APPLY_ACCOUNT_FAILURE = 5;
	public static final int APPLY_ACCOUNT_FLY_MODE = 19;
	public static final int APPLY_ACCOUNT_SUCCESS = 4;
	public static final int CANCEL_ACCOUNT_FAILURE = 15;
	public static final int CANCEL_ACCOUNT_SUCCESS = 14;
	public static final int DIALOG_NO_CMCC = 12;
	public static final int EXCHANGE_SCORE_FAILURE = 11;
	public static final int EXCHANGE_SCORE_NOT_ENOUGH = 20;
	public static final int EXCHANGE_SCORE_SUCCESS = 10;
	public static final int GET_AUTHEN_PORTAL_ACTION_FAILURE = 18;
	public static final int MSG_ATTATCH_TO_WIFI = 33;
	public static final String OFFERWALLNUM = "offerWallNum";
	public static final int OFFERWALL_STATE_LOGIN_FRAGMENT = 2;
	public static final int OFFERWALL_STATE_LOGIN_SUCCESS_FRAGMENT = 3;
	public static final int OFFERWALL_STATE_QUERY_SCORE_FRAGMENT = 1;
	public static final int OFFERWALL_STATE_VERIFY_FRAGMENT = 0;
	public static final int ONLINE_NOTIFY_FAILURE = 16;
	public static final int ONLINE_NOTIFY_SUCCESS = 17;
	public static final int PACKAGE_LIST_FAILURE = 7;
	public static final int PACKAGE_LIST_SUCCESS = 6;
	public static final int QUERY_SCORE = 8;
	public static final int RE_APPLY_ACCOUNT_SUCCESS = 21;
	public static final int SWITCH_CONTENT_FRAGEMENT_STATE = 22;
	public static final int SWITCH_LOGIN_FRAGMENT_INIT = 23;
	public static final int WIFI_SETTIN = 13;

	private String TAG = "OfferWallActivityNew";
	private ListView lvExchange;
	private CMCCApplication mApplication;
	private CMCCManager mCMCCManager;
	private Context context;

	/** 缓存起来的我的金币数 */
	private int myGoldNum = 0;

	/**
	 * Kept so that checkLoginSetLayout adds the two default fragments only on a fresh creation,
	 * not when the system restores them from saved state.
	 */
	private Bundle savedInstanceState;
	private boolean initialFragmentsAdded = false;
	private Animation animation;
	private Dialog progressDialog;
	public CardsAdapter mlistAdapter;
	/**
	 * Static, so it is shared by every instance. The score fragment sets it through setScoreInfo,
	 * and the login-success case reads it to derive totalTime.
	 */
	private static ScoreInfoModule scoreInfo;
	private MySwipeRefreshLayout refreshLayout;// 定义下拉刷新组件
	private int lastScrollY = 0;

	private IntentFilter mFilter;
	private BroadcastReceiver mReceiver;

	/**
	 * Dismissed in onDestroy if it is still showing, so that no window outlives the activity.
	 */
	Dialog dialogVerify = null;
	private TextView tvqueryPackageResend;
	private ScrollView scorllView;

	/**
	 * True only on the retry path that follows APPLY_ACCOUNT_FAILURE. handleEvent then refuses to
	 * turn a connectivity broadcast into a new account application, which avoids a duplicate
	 * request while the retry thread runs.
	 */
	private boolean isApplyAccountFromDialog = false;

	/**
	 * An empty string means no phone number has been verified yet. checkLoginSetLayout then shows
	 * the SMS verify fragment instead of the login panel.
	 */
	public String offerWallNum = "";

	public Dialog dialogForUseTip;
	/**
	 * Read from the ActivityType extra. A value of 1 means the activity runs standalone and back
	 * calls finish(). Any other value means it is hosted in a WLANActivityGroup, and navigation
	 * goes through getParent().
	 */
	private int activityType = 0;
	private TextView text_topbar;
	private String timelongInfo_timeLongId;

	private UMCSDK umcsdk;
	/**
	 * Posted by the SMS dialog callbacks in verifyPhoneNum and handled by mHandler. They are kept
	 * apart from the public codes so that they cannot be mistaken for them.
	 */
	private static final int UMCCODE_SUCCESS = 1;
	private static final int UMCCODE_FAILURE = -1;

	private LinearLayout llMessage;
	private TextView tvMessage;
	private ImageView ivClose;

	/**
	 * Prefers the persisted offer_wall_num. When that is empty, it falls back to the name of the
	 * account of type 5 from AccountHelper and writes that name back to preferences, so later
	 * reads find it directly. If neither source has a value, offerWallNum stays empty.
	 */
	private void getLoginedNumToSet() {
		offerWallNum = mCMCCManager.getMperferce().offer_wall_num;
		if (TextUtils.isEmpty(offerWallNum)) {
			Account account = AccountHelper.getInstance(this).getAccount(5);
			if (account != null) {
				offerWallNum = account.getName();
				CMCCKeyValueList updateMap = new CMCCKeyValueList();
				CMCCEntity prefKeyValue = new CMCCEntity();
				prefKeyValue.setKey("offer_wall_num");
				prefKeyValue.setValue(offerWallNum);

				updateMap.getUpdateList().add(prefKeyValue);
				((CMCCApplication) getApplication()).updatePerferce(updateMap);
			}
		}
	}

	/**
	 * Counts consecutive APPLY_ACCOUNT_FAILURE messages. For example, the first failure makes it 1
	 * and the worker retries; when it reaches 3 the worker posts ACTION_NULL, which gives up and
	 * resets the count to 0.
	 */
	private int PortalRetry = 0;
	/**
	 * Set on login success as scoreInfo.getTotalTimeLong() times scoreInfo.getTotalSeconds(); for
	 * example, 30 and 60 give 1800. During logout it is compared with the heartbeat minutes times
	 * 60 to decide whether to skip the offline notice.
	 */
	public static int totalTime = 0;
	/**
	 * currentTitleFragment tracks the header slot (fragment_offerwall) and currentContentFragment
	 * tracks the body slot (offerwall_fragment_content). currentFragment is whichever one
	 * switchFragement created last and is the one it places into the container.
	 */
	Fragment currentTitleFragment;
	Fragment currentContentFragment;
	Fragment currentFragment;
	/**
	 * Set in onStop and cleared in onResume. It suppresses the "already online elsewhere" dialog
	 * while the screen is not visible.
	 */
	private boolean isStop = false;

	/**
	 * Created on the main thread, so every case runs there even when the message comes from a
	 * worker thread or from CMCCManager. This is why fragment switches and dialogs are routed
	 * through it.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// The SMS verification failed or was cancelled. The only cleanup needed is to hide the
			// package loading dialog, because the verify fragment stays in place.
			case UMCCODE_FAILURE:
				if (packageProgressDialog != null
						&& packageProgressDialog.isShowing()) {
					packageProgressDialog.dismiss();
				}
				break;
			// Verification succeeded. The body gets the login fragment and the header gets the
			// score fragment, and the success is recorded both in analytics and in setWandaEvent.
			case UMCCODE_SUCCESS:
				switchFragement(R.id.offerwall_fragment_content, OFFERWALL_STATE_LOGIN_FRAGMENT);
				mCMCCManager.mobclickAgentOnEvent(OfferWallActivityNew.this,
						"login_verify_success", null);
				setWandaEvent(offerWallNum, "login_verify_success", "true");
				if (packageProgressDialog != null
						&& packageProgressDialog.isShowing()) {
					packageProgressDialog.dismiss();
				}
				switchFragement(R.id.fragment_offerwall, OFFERWALL_STATE_QUERY_SCORE_FRAGMENT);
				break;
			// msg.obj carries the encrypted account string, which getAccountDoLogin decodes and
			// logs in with.
			case APPLY_ACCOUNT_SUCCESS:// 申请账号成功
				getAccountDoLogin(msg);
				break;
			// Counts the failure, then reads a user message from msg.obj. The object is expected
			// in the form "code&text", and the part after the first '&' is shown, so "E1&busy"
			// shows "busy". When there is no object, a default network-error text is used.
			case APPLY_ACCOUNT_FAILURE:// 申请账号失败
				setWandaEvent(offerWallNum, "IWapplyAccountSuccess", "false");
				useBtnUpload("上网账号获取失败");
				PortalRetry ++;
				dismissAll();
				String smsg = "网络异常，申请失败。";
				if(msg.obj!=null && !"".equals(msg.obj)){
					String str=(String)msg.obj;
					smsg=str.split("&")[1];
				}
				final String tempsmsg=smsg;
				// Retries on a worker thread because preLogin does blocking network I/O. A
				// pre-login result of 0 means already online. Otherwise, when the portal gives no
				// action, the thread posts APPLY_ACCOUNT_FAILURE again; when it does give one, it
				// applies again. Either way, it stops with ACTION_NULL once PortalRetry reaches 3.
				new Thread(new Runnable() {

					@Override
					public void run() {
						isApplyAccount = true;
						isApplyAccountFromDialog = true;
						AuthenPortal portal = AuthenPortal.getInstance(mCMCCManager.getFrontGroudWlanStateChangeTool());
						int perloginResult = portal.preLogin(
								new PortalHttp(),
								mCMCCManager.getMperferce().judgeRoaming);
						if (perloginResult == 0) {// 预登陆
							alreadyOnlineCheck("CMCC");
						} else {
							String actionStr = (String) portal.getConnParams_perLogin().get("action");
							if (actionStr == null) {
								if (PortalRetry >= 3) {
									mHandler.sendEmptyMessage(OfferWallActivityNew.ACTION_NULL);
									return;
								}
								mHandler.sendEmptyMessage(OfferWallActivityNew.APPLY_ACCOUNT_FAILURE);
							} else {
								// 失败重试次数
								if (PortalRetry >= 3) {
									mHandler.sendMessage(mHandler.obtainMessage(OfferWallActivityNew.ACTION_NULL, tempsmsg));
									return;
								}
								mCMCCManager.applyAccount(
										"http://portal.example/wlanscore/applyAuthAccount.service",
										mHandler);
							}

						}
					}
				}).start();
				break;
			// msg.obj is the server's package list. A non-empty list replaces the adapter and is
			// cached as JSON in last_offerwall_list_data so showExchangeData can redraw it next
			// time. An empty list only shows the reload link when there is no cached list either,
			// so an old cache stays visible.
			case PACKAGE_LIST_SUCCESS:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (packageProgressDialog != null
						&& packageProgressDialog.isShowing()) {
					packageProgressDialog.dismiss();
				}
				tvqueryPackageResend.setVisibility(View.GONE);
				setWandaEvent(offerWallNum, "IWscorePackageListSuccess", "true");
				@SuppressWarnings("unchecked")
				List<ScorePackageListModule> packageList = (List<ScorePackageListModule>) msg.obj;
				String listStr = mCMCCManager.getMperferce().last_offerwall_list_data;
				if (packageList != null && packageList.size() > 0) {
					lvExchange.setVisibility(View.VISIBLE);
					mlistAdapter = new CardsAdapter(packageList);
					lvExchange.setAdapter(mlistAdapter);
					String jsonStr = JsonUtil
							.scorePkgListToJsonStr(packageList);
					Utils.setStringFieldVal(context,
							"last_offerwall_list_data", jsonStr);
				} else if (listStr == null || "".equals(listStr)) {
					lvExchange.setVisibility(View.GONE);
					tvqueryPackageResend.setVisibility(View.VISIBLE);
				}
				break;
			// On failure the list already on screen, which came from the cache, is kept. The
			// reload link replaces it only when nothing was cached.
			case PACKAGE_LIST_FAILURE:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (packageProgressDialog != null
						&& packageProgressDialog.isShowing()) {
					packageProgressDialog.dismiss();
				}
				setWandaEvent(offerWallNum, "IWscorePackageListSuccess", "false");
				String data = mCMCCManager.getMperferce().last_offerwall_list_data;
				if (data == null || "".equals(data)) {
					tvqueryPackageResend.setVisibility(View.VISIBLE);
					lvExchange.setVisibility(View.GONE);
				}
				break;
			// The final give-up state for account application. It resets the retry counter and the
			// isApplyAccount guard so the next tap starts over, and shows the server's text when
			// msg.obj carries one, or a generic string otherwise.
			case ACTION_NULL:
				switchFragement(R.id.offerwall_fragment_content,OFFERWALL_STATE_LOGIN_FRAGMENT);
				PortalRetry = 0;
				isApplyAccount = false;
				String errorDesc = (String)msg.obj;
				if(errorDesc != null){
					ToastUtil.showLong(context, errorDesc);
				}else{
					ToastUtil.showLong(context, context.getString(R.string.score_umc_error_other));
				}
				break;
			// No open target network is nearby. Both buttons clear isApplyAccount; OK also opens
			// the hotspot list with request code 0, whose result onActivityResult handles.
			case DIALOG_NO_CMCC:
				useBtnUpload("当前区域无法使用");
				dismissAll();
				final Dialog cmccDialog = Utils
						.createDialogWithChoice(
								dialogOwner(),
								getString(R.string.tips),
								getString(R.string.no_cmcc),
								true,
								getString(R.string.score_where_cmcc),
								getString(R.string.ok),
								new OnButtonClickListener() {

									@Override
									public void onOKClicked() {
										Intent intent = new Intent(
												OfferWallActivityNew.this,
												HotAroundListActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
												| Intent.FLAG_ACTIVITY_CLEAR_TOP);
										dialogOwner().startActivityForResult(intent, 0);
										isApplyAccount = false;
									}

									@Override
									public void onCancelClicked() {
										isApplyAccount = false;
									}
								});
				cmccDialog.show();
				break;
			// The OK button only navigates when the activity is hosted; in standalone mode
			// (activityType 1) it does nothing.
			case WIFI_SETTIN:
				final Dialog wifiSetting = Utils
						.createDialogWithChoice(
								dialogOwner(),
								getString(R.string.tips),
								getString(R.string.un_connection_cmcc),
								true,
								getString(R.string.ok),
								getString(R.string.cancel),
								new OnButtonClickListener() {

									@Override
									public void onOKClicked() {
										if (activityType != 1) {
											WLANActivityGroup wlan = (WLANActivityGroup) getParent();
											wlan.switchActivity("ap", false, null);
											wlan.statusPageBackToExpandOne(
															"CMCC",
															ConstantDefine.MODE_STATIC_PWD,
															"Open");
										}
									}

									@Override
									public void onCancelClicked() {
									}
								});
				wifiSetting.show();
				break;
			case OfferWallActivityNew.ONLINE_NOTIFY_FAILURE:
				RunLogCat.i(TAG, "上线提醒失败");
				break;
			// The portal answered pre-login without an action. Choosing retry repeats pre-login on
			// a worker thread, and a repeated missing action posts this same code again, so the
			// user can keep retrying until they cancel.
			case GET_AUTHEN_PORTAL_ACTION_FAILURE:
				dismissAll();
				final Dialog retry = Utils.createDialogWithChoice(dialogOwner(), getString(R.string.tips),
								getString(R.string.request_password_fail), true,
								getString(R.string.retry),
								getString(R.string.cancel),
								new OnButtonClickListener() {

									@Override
									public void onOKClicked() {
										ShowProgressDialog();
										new Thread(new Runnable() {

											@Override
											public void run() {
												AuthenPortal portal = AuthenPortal
														.getInstance(mCMCCManager
																.getFrontGroudWlanStateChangeTool());
												int perloginResult = portal
														.preLogin(
																new PortalHttp(),
																mCMCCManager.getMperferce().judgeRoaming);
												if (perloginResult == 0) {// 预登陆
													alreadyOnlineCheck("CMCC");
												} else {
													String actionStr = (String) portal
															.getConnParams_perLogin()
															.get("action");
													if (actionStr == null) {
														mHandler.sendEmptyMessage(OfferWallActivityNew.GET_AUTHEN_PORTAL_ACTION_FAILURE);
													} else {
														isApplyAccount = true;
														mCMCCManager
																.applyAccount(
																		"http://portal.example/wlanscore/applyAuthAccount.service",
																		mHandler);
													}
												}

											}
										}).start();

									}

									@Override
									public void onCancelClicked() {
									}
								});

				retry.show();
				break;
			case APPLY_ACCOUNT_FLY_MODE:
				dismissAll();
				showDialog("飞行模式下无法打开wifi,请关闭飞行模式");
				break;
			// The single route that worker threads use to change the body fragment. msg.obj must
			// be an Integer fragment type. Clearing isApplyAccount here ends the current attempt,
			// so a later login tap is accepted.
			case SWITCH_CONTENT_FRAGEMENT_STATE:
				dismissAll();
				isApplyAccount = false;
				Integer fragmentId = (Integer) msg.obj;
				switchFragement(R.id.offerwall_fragment_content, fragmentId);
				break;
			case SWITCH_LOGIN_FRAGMENT_INIT:
				loginFragmentInit();
				break;
			default:
				break;
			}
		}
	};

	private boolean isUseUmeng = false;
	/**
	 * The re-entry guard for the whole connect, apply and login chain. attachWifiToLogin returns
	 * at once while it is true. Worker threads set it, and terminal outcomes clear it: success,
	 * failure, timeout, already online, or giving up.
	 */
	private boolean isApplyAccount = false;
	/**
	 * The time of the last connect attempt. handleEvent only forwards a connectivity change to the
	 * apply step within 15000 ms of this moment, unless the progress dialog is showing.
	 */
	private long lastTryConnectCmccTime = -1;
	private String desc = "";
	/**
	 * Filled by checkLogin with whichever target SSID reports as online, and passed to
	 * alreadyOnlineCheck.
	 */
	private String currentLoginSSID = "";
	private Thread loginRunnable = null;

	/**
	 * Codes private to loginHandler; they are never sent to mHandler.
	 */
	private static final int msg_gologin_connect_cmcc_success = 2;
	private static final int msg_gologin_connect_cmcc_timeout = 8;
	private static final int msg_gologin_disconnected_cmcc = 0;
	private static final int msg_gologin_try_connect_cmcc = 1;
	private static final int msg_gologin_login_success = 6;
	private static final int msg_gologin_login_false = 7;
	private static final int msg_gologin_alreadyonline_free = 5;
	private static final int msg_gologin_alreadyonline_notfree = 4;
	private static final int msg_gologin_wifi_disable = 9;

	private final int MSG_DOEVENT_UPLOAD = 10;
	private final int connect_cmcc_timeout = 15000;
	/**
	 * Chosen by isOpenCMCC(List) from the latest scan. The connect thread joins it and the
	 * disconnect and timeout dialogs name it.
	 */
	private String targetSSID = "";

	/**
	 * Resets the login panel to its idle look, with the start button shown and the progress row
	 * hidden. It does this only when the latest fragment is the login fragment, because other
	 * fragments lack these views.
	 */
	private void loginFragmentInit() {
		if (currentFragment != null && currentFragment instanceof OfferWallStateLoginFragment) {
			currentFragment.getView().findViewById(R.id.btn_start_login)
					.setVisibility(View.VISIBLE);
			currentFragment.getView().findViewById(R.id.ll_logining)
					.setVisibility(View.GONE);
		}
	}

	/**
	 * 接着登录操作
	 */
	public void attachWifiToLogin() {
		Utils.writeLog("免费上网：attachWifiToLogin");
		// A second tap during an attempt in progress is ignored, which prevents parallel connect
		// or apply threads.
		if (isApplyAccount)
			return;

		// Keep-online mode is switched off with a toast before a free login, and the preference is
		// written so it stays off.
		boolean is_keep_login = mCMCCManager.getMperferce().is_keep_login;
		if (is_keep_login) {
			Utils.setBoolFieldVal(this, "is_keep_login", false);
			ToastUtil.show(
					context,
					"为了更好的免费上网，客户端将关闭保持在线功能");
		}

		isApplyAccountFromDialog = false;
		// Runs on a worker thread because it polls Wi-Fi state with sleeps and performs a blocking
		// pre-login.
		new Thread(new Runnable() {

			@Override
			public void run() {
				WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
				int flight = Settings.System.getInt(
						getContentResolver(),
						Settings.System.AIRPLANE_MODE_ON, 0);
				boolean iswifiEnable = wifiManager.isWifiEnabled();

				// When Wi-Fi is off, airplane mode blocks the attempt unless CMCCManager allows
				// Wi-Fi in airplane mode. Otherwise the code turns Wi-Fi on, polls every 1 s until
				// it is enabled, registers a one-shot scan receiver and starts a scan. The method
				// then returns; WifiScanResultReceiver calls it again once results arrive, and
				// that second pass finds Wi-Fi enabled.
				if (!iswifiEnable) {
					Utils.writeLog("免费上网：wifi 开关已关闭");
					if (flight == 1 && (flight==1 && !CMCCManager.is_wifiUseable_onAirplane)) {
						mHandler.sendEmptyMessage(OfferWallActivityNew.APPLY_ACCOUNT_FLY_MODE);
						mHandler.sendEmptyMessage(SWITCH_LOGIN_FRAGMENT_INIT);
						return;
					} else {
						isApplyAccount = true;
						WLANUtils.openWifi(OfferWallActivityNew.this, wifiManager);
						Utils.writeLog("免费上网：打开wifi开关");
						try {
							boolean isWifiOpened = wifiManager.isWifiEnabled();
							while(!isWifiOpened){
								Utils.writeLog("免费上网：wifi还未可用");
								Thread.sleep(1000);
								isWifiOpened = wifiManager.isWifiEnabled();

							}
							Utils.writeLog("免费上网：开始扫描时间= " + Utils.getNowTime());
							IntentFilter filter = new IntentFilter();
							filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
							scanRsReceiver = new WifiScanResultReceiver();
							registerReceiver(scanRsReceiver, filter);
							boolean scanRS = wifiManager.startScan();
							Utils.writeLog("免费上网：扫描结果为 " + scanRS);
							// Cleared before returning so that the re-entry from the scan receiver
							// is not stopped by the guard.
							isApplyAccount = false;
							return;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}

				isApplyAccount = true;
				String connectedSSid = WLANUtils.getConnectedAP(OfferWallActivityNew.this);
				ScanResult connectedResult = WLANUtils.getAfterConnectedResult(OfferWallActivityNew.this);
				Utils.writeLog("免费上网：当前已连接的热点为connectedSSid="+ connectedSSid +"|connectedResult="+ connectedResult);
				// With no current connection, the latest scan decides. If an open target network
				// is present, loginHandler starts connecting to targetSSID and a 15 s timeout is
				// queued, which the connect thread cancels when it finishes. If none is present,
				// the no-network dialog is shown.
				if ((connectedSSid == null || connectedResult == null)) {
					Utils.writeLog("免费上网：当前无已连接的热点");
					if (isOpenCMCC(wifiManager.getScanResults())) {
						Utils.writeLog("免费上网：扫描到CMCC-WEB或者CMCC OPEN网络");
						loginHandler.sendEmptyMessage(msg_gologin_try_connect_cmcc);
						lastTryConnectCmccTime = System.currentTimeMillis();
						loginHandler.sendEmptyMessageDelayed(msg_gologin_connect_cmcc_timeout, 15000L);
					} else {
						Utils.writeLog("免费上网：附近无CMCC网络");
						mHandler.sendEmptyMessage(DIALOG_NO_CMCC);
						mHandler.sendEmptyMessage(SWITCH_LOGIN_FRAGMENT_INIT);
					}
				} else {
					// A non-zero pre-login result means the portal does not see this device as
					// online, so the stored last login type is reset to 0.
					AuthenPortal portal = AuthenPortal
							.getInstance(mCMCCManager
									.getFrontGroudWlanStateChangeTool());
					int perloginResult = portal.preLogin(new PortalHttp(),
							mCMCCManager.getMperferce().judgeRoaming);
					if (perloginResult != 0) {
						Utils.setIntFieldVal(OfferWallActivityNew.this,
								"last_open_cmcc_login_type", 0);
					}
					// 只有开放模式的CMCC或CMCC-WEB才直接登录

					if (("CMCC".equals(connectedSSid) || "CMCC-WEB"
							.equals(connectedSSid))
							&& (!"CMCC".equals(connectedSSid) || "Open"
									.equals(WLANUtils.getScanResultSecurity(connectedResult.capabilities)))) {
						if (checkLogin()) {
							Utils.writeLog("免费上网：CMCC OPEN 或者CMCC-WEB已经在线");
							RunLogCat.i(TAG, " 积分墙 已在线状态");
							Utils.writeLog(TAG + "积分墙 已在线状态");
							alreadyOnlineCheck(currentLoginSSID);

						} else {
							Utils.writeLog("免费上网：CMCC OPEN 或者CMCC-WEB未在线");
							// A stored pre-login result of 0, kept from an earlier session, also
							// counts as online even though checkLogin just returned false.
							if (mCMCCManager.getCmccState().getPerLoginResult() == 0) {
								alreadyOnlineCheck("CMCC");
							} else {
								// 预登陆
								String action = (String) portal.getConnParams_perLogin().get("action");
								if (action == null) {
									Utils.writeLog("免费上网：预登录结果"
											+ perloginResult);
									if (perloginResult == 0) {
										alreadyOnlineCheck("CMCC");
									} else {
										if (portal.getConnParams_perLogin().get(
												"action") == null) {
											mHandler.sendEmptyMessage(GET_AUTHEN_PORTAL_ACTION_FAILURE);
										} else {
											mCMCCManager.applyAccount(
													"http://portal.example/wlanscore/applyAuthAccount.service",
													mHandler);
										}
									}

								} else {
									Utils.writeLog("免费上网：action=" + action);
									mCMCCManager.applyAccount(
											"http://portal.example/wlanscore/applyAuthAccount.service",mHandler);
								}
							}
						}
					} else {
						// Connected to some other network, so it behaves as if unconnected: it
						// looks for an open target in the scan and switches to it.
						Utils.writeLog("免费上网：当前连接热点为非CMCC热点");
						if (isOpenCMCC(wifiManager.getScanResults())) {
							Utils.writeLog("免费上网：扫描到CMCC-WEB或者CMCC OPEN网络");
							loginHandler.sendEmptyMessage(msg_gologin_try_connect_cmcc);
							lastTryConnectCmccTime = System.currentTimeMillis();
							loginHandler.sendEmptyMessageDelayed(msg_gologin_connect_cmcc_timeout, 15000L);
						} else {
							Utils.writeLog("免费上网：附近无CMCC网络");
							mHandler.sendEmptyMessage(DIALOG_NO_CMCC);
							mHandler.sendEmptyMessage(SWITCH_LOGIN_FRAGMENT_INIT);
						}
					}
				}
			}
		}).start();
	}

	/**
	 * 错误码是否需要重新申请账号，是返回1，否则返回0
	 * 
	 * @param errorCode
	 */
	private int isReApplyAccount(int errorCode) {
		// The 1/0 result is sent as "1" or "0" in authFailFeedback and also decides whether a
		// login failure is shown to the user. For example, code 108 is in the list and returns 1,
		// so the failure is retried silently; code 5 returns 0, so the dialog is shown.
		int[] arr = { 1, 2, 3, 40, 108, 109, 110, 111 };
		int result = 0;
		for (int i = 0; i < arr.length; i++) {
			if (arr[i] == errorCode) {
				result = 1;
				return result;
			}
		}
		return result;
	}

	/**
	 * 
	 * @param phone
	 *            用户名
	 * @param pwd
	 *            密码
	 * @param loginMode
	 * @param tryFlag
	 */
	public void doLogin(final String phone, final String pwd,final int loginMode, final String tryFlag) {
		// Refuses to log in unless the device is on a target SSID, and, for the plain SSID, only
		// when it is open. A failed check posts the disconnected message, which resets the UI.
		final String netTypeForLogin = WLANUtils.getConnectedAP(OfferWallActivityNew.this);
		if (netTypeForLogin == null || !("CMCC".equals(netTypeForLogin) || "CMCC-WEB".equals(netTypeForLogin))) {
			loginHandler.sendEmptyMessage(msg_gologin_disconnected_cmcc);
			return;
		}
		ScanResult scanResult = WLANUtils.getAfterConnectedResult(OfferWallActivityNew.this);
		if (scanResult == null || !("CMCC".equals(scanResult.SSID)|| "CMCC-WEB".equals(scanResult.SSID))|| ("CMCC".equals(scanResult.SSID) && !"Open".equals(WLANUtils.getScanResultSecurity(scanResult)))) {
			loginHandler.sendEmptyMessage(msg_gologin_disconnected_cmcc);
			return;
		}
		// The login runs on its own thread. Its id is registered as the valid login thread before
		// it starts, so a failure from an older, replaced thread is only logged and does not reach
		// the UI.
		loginRunnable = new Thread() {
			@Override
			public void run() {
				RunLogCat.i(TAG, "loging  积分墙登录");
				Utils.writeLog(TAG + " loging  积分墙登录");
				int result = mCMCCManager.login((CMCCApplication) getApplication(), phone,
								pwd, loginMode, tryFlag,netTypeForLogin,true);

				// The login type is marked free before the result is known; the failure and
				// offline paths overwrite it later.
				mCMCCManager.getMperferce().last_open_cmcc_login_type = ConstantDefine.LAST_OPEN_CMCC_LOGIN_TYPE_FREE;
				// The connection is checked again after the blocking login, because the device may
				// have left the open target SSID meanwhile; in that case any result is ignored in
				// favour of the disconnected message.
				final String netType = WLANUtils.getConnectedAP(OfferWallActivityNew.this);
				if (netType == null || !("CMCC".equals(netType)|| "CMCC-WEB".equals(netType))) {
					loginHandler.sendEmptyMessage(msg_gologin_disconnected_cmcc);
					return;
				}
				ScanResult scanResult = WLANUtils.getAfterConnectedResult(OfferWallActivityNew.this);
				if (scanResult == null
						|| !("CMCC".equals(scanResult.SSID) || "CMCC-WEB".equals(scanResult.SSID))
						|| ("CMCC".equals(scanResult.SSID) && !"Open"
								.equals(WLANUtils.getScanResultSecurity(scanResult)))) {
					loginHandler.sendEmptyMessage(msg_gologin_disconnected_cmcc);
					return;
				}
				mCMCCManager.setVaildLoginTreadId(this.getId());
				// Result 1 is success. The code updates the shared connection state, broadcasts
				// ACTION_DETECONLINE_ONLOGIN and tells loginHandler. When an account is stored, it
				// then sends the online notice on another thread, with the logout URL triple-DES
				// encoded using the account string as the key.
				if (result == 1) {
					RunLogCat.i(TAG, " 积分墙登录成功" + phone);
					Utils.writeLog(TAG + "积分墙登录成功" + phone);
					mCMCCManager.getCmccState().setLastPage(
							ConstantDefine.STATE_PAGE);
					mCMCCManager.getCmccState().setPerLoginResult(0);
					mCMCCManager.getCmccState().setLastPage(
							ConstantDefine.STATE_PAGE);
					mCMCCManager.updateCmccStateForAidl();

					((CMCCApplication) getApplication()).turnDataToBackgroud(false);
					((CMCCApplication) getApplication()).startPushMsgCheck();
					Intent intentfinish = new Intent(
							ConstantDefine.ACTION_DETECONLINE_ONLOGIN);
					sendBroadcast(intentfinish);

					loginHandler.sendEmptyMessage(msg_gologin_login_success);

					String offlineUrl = AuthenPortal.getInstance(mCMCCManager.getFrontGroudWlanStateChangeTool()).getLogoutUrlAndParamters(netType);
					RunLogCat.i(TAG,"积分墙 下线地址 url:" + offlineUrl);
					Utils.writeLog(TAG + "积分墙 下线地址 url:" + offlineUrl);
					final String accountInfo = mCMCCManager.getMperferce().apply_account;
					if (accountInfo != null && !"".equals(accountInfo)) {
						new Thread(new Runnable() {

							@Override
							public void run() {
								String temp = "";
								try {
									String offlineUrl = AuthenPortal
											.getInstance(
													mCMCCManager
															.getFrontGroudWlanStateChangeTool())
											.getLogoutUrlAndParamters(netType);
									RunLogCat.i(TAG, offlineUrl);
									temp = EncryptUtil.desedeEncoder(
											offlineUrl, accountInfo);
								} catch (Exception e) {
									e.printStackTrace();
								}
								mCMCCManager.onlineNotifyCount = 0;
								mCMCCManager
										.onlineNotify(
												temp,
												accountInfo,
												"http://portal.example/wlanscore/onlineNotify.service",mHandler);
							}
						}).start();
					}
					loginHandler.sendEmptyMessage(MSG_DOEVENT_UPLOAD);
				} else if (result == -1) {
					// 先查看是否已经登录,若已经登录,判断上次登录状态
					if (mCMCCManager
							.getCmccState()
							.getmConnState()
							.isConnected(context, netType)) {
						RunLogCat.i(TAG," 积分墙 已在线状态");
						Utils.writeLog(TAG+"积分墙 已在线状态");
						alreadyOnlineCheck(netType);
					} else if (mCMCCManager.getVaildLoginTreadId() != this.getId()) {
						Utils.writeLog("登陆失败，当前线程id=" + this.getId() + " 有效线程id=" 
								+ mCMCCManager.getVaildLoginTreadId() + " 非有效线程，失败结果不处理");
						RunLogCat.i(TAG, "登陆失败，当前线程id=" + this.getId() + " 有效线程id=" 
								+ mCMCCManager.getVaildLoginTreadId()+ " 非有效线程，失败结果不处理");
					} else {

						PortalResponseObj obj = mCMCCManager.getCmccresObj();
						CMCCKeyValueList updateMap = new CMCCKeyValueList();
						String errorMessage = ErrorMessagesModule.getLoginErrorMessage(OfferWallActivityNew.this, obj);
						ErrorLogModule errorLog = new ErrorLogModule(obj,
								errorMessage, "LOGIN", Utils.formatTime(
										System.currentTimeMillis(),
										"yyyy-MM-dd HH:mm:ss"));
						ErrorLogModule.uploadErrorLog(OfferWallActivityNew.this,mCMCCManager, errorLog);

						RunLogCat.i(TAG, " 积分墙 登录失败");
						Utils.writeLog(TAG + "积分墙 登录失败");
						mCMCCManager.getCmccState().getmConnState()
								.setConnStatus(context, false, netType);
						if (updateMap.getUpdateList().size() > 0) {
							((CMCCApplication) getApplication()).updatePerferce(updateMap);
						}
						mCMCCManager.getCmccState().setLastPage(ConstantDefine.STATE_PAGE);
						mCMCCManager.updateCmccStateForAidl();
						((CMCCApplication) getApplication()).turnDataToBackgroud(false);
						loginHandler.sendMessage(loginHandler.obtainMessage(msg_gologin_login_false, obj));

					}
				} else if (result != 2) {
					mCMCCManager.getCmccState().setPerLoginResult(0);
					alreadyOnlineCheck(netType);
					mCMCCManager.getCmccState().setLastPage(
							ConstantDefine.STATE_PAGE);
					mCMCCManager.updateCmccStateForAidl();

					((CMCCApplication) getApplication()).turnDataToBackgroud(false);
				}
			}
		};
		mCMCCManager.setVaildLoginTreadId(loginRunnable.getId());
		loginRunnable.start();
	}

	/**
	 * Created on the main thread like mHandler. Worker threads post connect and login stages here,
	 * and it hands fragment switches on to mHandler.
	 */
	private Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// The target network dropped during login. The code closes the dialog, tells the user,
			// puts back the login fragment and clears the guard.
			case msg_gologin_disconnected_cmcc:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				showDialog(targetSSID + "已断开，登录失败");
				mHandler.sendMessage(mHandler.obtainMessage(OfferWallActivityNew.SWITCH_CONTENT_FRAGEMENT_STATE,OfferWallActivityNew.OFFERWALL_STATE_LOGIN_FRAGMENT));
				isApplyAccount = false;
				break;
			// Joins targetSSID as an open network, then polls up to 8 times at 500 ms, about 4 s,
			// until the connected AP matches. Whether or not it matched, it cancels the 15 s
			// timeout and posts MSG_ATTATCH_TO_WIFI, which runs attachWifiToLogin again against
			// the network the device is now on.
			case msg_gologin_try_connect_cmcc:
				new Thread(new Runnable() {

					@Override
					public void run() {
						Utils.writeLog("免费上网：开始连接targetSSID=" + targetSSID);
						WLANUtils.connect(OfferWallActivityNew.this,targetSSID, "Open");
						long asscount=0;
						String connectedAP= WLANUtils.getConnectedAP(OfferWallActivityNew.this);
						while(asscount < 8 && !targetSSID.equals(connectedAP)){
							try {
								Utils.writeLog("免费上网：targetSSID=" + targetSSID + " 连接中");
								Thread.sleep(500);
								connectedAP= WLANUtils.getConnectedAP(OfferWallActivityNew.this);
								asscount = asscount + 1;
							} catch (InterruptedException e) {
								Utils.writeLog(e!=null?e.getMessage(): "InterruptedException");
							}
						}
						Utils.writeLog("免费上网：targetSSID=" + targetSSID + " 连接完成");
						loginHandler.removeMessages(msg_gologin_connect_cmcc_timeout);
						loginHandler.sendEmptyMessage(MSG_ATTATCH_TO_WIFI);

					}
				}).start();
				break;
			// Posted by handleEvent once the open target is connected. It pre-logs in on a worker
			// thread; a result of 0 means already online, a missing portal action shows the retry
			// dialog, and otherwise it applies for an account.
			case msg_gologin_connect_cmcc_success:

				new Thread(new Runnable() {

					@Override
					public void run() {
						AuthenPortal portal = AuthenPortal.getInstance(mCMCCManager.getFrontGroudWlanStateChangeTool());
						int perloginResult = portal.preLogin(new PortalHttp(),mCMCCManager.getMperferce().judgeRoaming);
						if (perloginResult == 0) {// 预登陆
							alreadyOnlineCheck("CMCC");
						} else {
							String actionStr = (String) portal.getConnParams_perLogin().get("action");
							if (actionStr == null) {
								mHandler.sendEmptyMessage(OfferWallActivityNew.GET_AUTHEN_PORTAL_ACTION_FAILURE);
							} else {
								mCMCCManager.applyAccount("http://portal.example/wlanscore/applyAuthAccount.service",mHandler);
							}

						}
					}
				}).start();

				break;
			// Online through another network or a paid login. The dialog's "前往" button leads to
			// the connection page when hosted, and the dialog is skipped after onStop.
			case msg_gologin_alreadyonline_notfree:
				isApplyAccount = false;
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				String connectedSSid = WLANUtils.getConnectedAP(OfferWallActivityNew.this);
				if (!isStop)
					showDialog("您当前正在使用" + connectedSSid + ",请断开后再使用免费时长。",
							getString(R.string.tips), "前往", "取消");
				useBtnUpload("已登录" + connectedSSid);
				mHandler.sendMessage(mHandler.obtainMessage(SWITCH_CONTENT_FRAGEMENT_STATE,OfferWallActivityNew.OFFERWALL_STATE_LOGIN_FRAGMENT));
				break;
			case msg_gologin_alreadyonline_free:
				isApplyAccount = false;
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				showDialog("您正在免费上网，无需重复使用");
				useBtnUpload("正在免费上网");
				mHandler.sendMessage(mHandler.obtainMessage(SWITCH_CONTENT_FRAGEMENT_STATE, OfferWallActivityNew.OFFERWALL_STATE_LOGIN_FRAGMENT));
				break;
			// Reads the static scoreInfo, which the score fragment must have set through
			// setScoreInfo before any login completes. The login time is stored under two
			// preference keys; logout uses offer_wall_card_time to compute the minutes used.
			case msg_gologin_login_success:
				if (mApplication != null) {
					mApplication.setOfferWallLogin(true);
				}
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				ToastUtil.show(context, "免费上网成功");
				setWandaEvent(offerWallNum, "IWFreeAuthenticationSuccess", "true");
				useBtnUpload("登陆成功");
				totalTime = scoreInfo.getTotalTimeLong() * scoreInfo.getTotalSeconds();
				mCMCCManager.handleSuccessNotify(R.string.notify_find_cmcc_and_logined, WLANUtils.getConnectedAP(OfferWallActivityNew.this));
				mHandler.sendMessage(mHandler.obtainMessage(SWITCH_CONTENT_FRAGEMENT_STATE,OFFERWALL_STATE_LOGIN_SUCCESS_FRAGMENT));
				isApplyAccount = false;
				long loginTime = System.currentTimeMillis();
				RunLogCat.i(TAG, "登陆时间:" + loginTime);
				Utils.setLongFieldVal(OfferWallActivityNew.this,"offer_wall_card_time", loginTime);
				Utils.setLongFieldVal(OfferWallActivityNew.this,"offer_wall_card_login_time", loginTime);
				break;
			// The response and the message are stored in the fields obj and message, which the
			// worker thread below and the checks after it read. The dialog and the fragment reset
			// only happen when authCount has reached 3 or the code is not re-applicable, so a
			// re-applicable code is retried silently through authFailFeedback, which replies to
			// loginHandler. At 3, the count is reset to 0 instead of sending feedback.
			case msg_gologin_login_false:
				isApplyAccount = false;
				setWandaEvent(offerWallNum, "IWFreeAuthenticationSuccess", "false");
				useBtnUpload("登陆失败");
				if (progressDialog!=null&&progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if(msg!=null && !"".equals(msg.obj)){
					obj=(PortalResponseObj)msg.obj;
					message = ErrorMessagesModule.getLoginErrorMessage(
											OfferWallActivityNew.this, obj);
					if(message.indexOf("返回码：1110") != -1){
						message = getString(R.string.error_login110_OfferWall);
					}
				}
				if (mCMCCManager.authCount >= 3	|| isReApplyAccount(obj.getCode()) == 0)
					showDialog("" + message);
				new Thread(new Runnable() {

					@Override
					public void run() {
						if (mCMCCManager.authCount >= 3) {
							mCMCCManager.authCount = 0;
						} else {
							String accountInfo = mCMCCManager.getMperferce().apply_account;
							AuthenPortal portal = AuthenPortal.getInstance(mCMCCManager.getFrontGroudWlanStateChangeTool());
							int perloginResult = portal.preLogin(new PortalHttp(),mCMCCManager.getMperferce().judgeRoaming);
							if (perloginResult == 0) {// 预登陆
								alreadyOnlineCheck("CMCC");
							} else {
								String actionStr = (String) portal.getConnParams_perLogin().get("action");
								if (actionStr == null) {
									mHandler.sendEmptyMessage(GET_AUTHEN_PORTAL_ACTION_FAILURE);
								} else {
									mCMCCManager.authFailFeedback(
											"http://portal.example/wlanscore/authFailFeedback.service",
															accountInfo,
															isReApplyAccount(obj.getCode())+ "",
															obj.getCode() + "",
															obj.getMsg(),loginHandler);
								}

							}
						}

					}
				}).start();
				if (mCMCCManager.authCount >= 3
						|| isReApplyAccount(obj.getCode()) == 0) {
					mHandler.sendMessage(mHandler.obtainMessage(
							OfferWallActivityNew.SWITCH_CONTENT_FRAGEMENT_STATE,
							OfferWallActivityNew.OFFERWALL_STATE_LOGIN_FRAGMENT));
				}
				break;
			// Neither the connect thread nor handleEvent cancelled the 15 s timer in time. The
			// attempt ends and the login fragment is shown again.
			case msg_gologin_connect_cmcc_timeout:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				showDialog(targetSSID + "连接超时,请稍后重试");
				isApplyAccount = false;
				mHandler.sendMessage(mHandler.obtainMessage(SWITCH_CONTENT_FRAGEMENT_STATE,OFFERWALL_STATE_LOGIN_FRAGMENT));
				break;
			// Uploads collected event data in the background after a successful login, with a
			// request header built from the current AP and roaming state.
			case MSG_DOEVENT_UPLOAD:
				Utils.writeLog("灵犀登录成功后，进行上传上报");
				new Thread(new Runnable() {
					@Override
					public void run() {
						boolean isOrg = false;
						String orgPhoneNum = "";
						String connectedAP = WLANUtils
								.getConnectedAP(getApplicationContext());
						DataCollectionAgent.doEventUpload(
								getApplicationContext(),
										RequestHeaderModule.initRequestHeader(
										getApplicationContext(),
										mCMCCManager.getFrontGroudWlanStateChangeTool().getMcmccState().isRoaming(),
										mCMCCManager.getMperferce(),
										connectedAP, isOrg, orgPhoneNum));
					}
				}).start();
				break;
			case OfferWallActivityNew.RE_APPLY_ACCOUNT_SUCCESS:
				RunLogCat.i(TAG, "重新申请账号成功");
				getAccountDoLogin(msg);
				break;
			// The guard is cleared first, because attachWifiToLogin returns at once while it is
			// set, and this message is meant to run the next pass.
			case MSG_ATTATCH_TO_WIFI:
				isApplyAccount = false;
				attachWifiToLogin();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * msg.obj is the encrypted account string. EncryptUtil.getAccount turns it into [user,
	 * password]. The encrypted form is saved as apply_account, because doLogin's online notice and
	 * the logout's offline notice later use it as their key. A null or empty result ends the
	 * attempt with a toast.
	 */
	private void getAccountDoLogin(Message msg) {
		setWandaEvent(offerWallNum, "IWapplyAccountSuccess", "true");
		dismissAll();
		String account = (String) msg.obj;
		String[] strArr = EncryptUtil.getAccount(OfferWallActivityNew.this, mCMCCManager, account);
		if (strArr != null && strArr.length > 0) {

			// 更新加密的帐号
			CMCCKeyValueList updateMap = new CMCCKeyValueList();
			CMCCEntity prefKeyValue = new CMCCEntity();
			prefKeyValue.setKey(APPLY_ACCOUNT);
			prefKeyValue.setValue(account);
			updateMap.getUpdateList().add(prefKeyValue);
			((CMCCApplication) getApplication()).updatePerferce(updateMap);

			doLogin(strArr[0], strArr[1],
					ConstantDefine.MODE_STATIC_PWD, null);
		} else {
			isApplyAccount = false;
			ToastUtil.show(OfferWallActivityNew.this,
					getString(R.string.tip__score_account_failure));
		}
	}

	/**
	 * Only the general progressDialog is handled; the package-loading dialog is dismissed
	 * separately where needed.
	 */
	private void dismissAll() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Uploads an event whose message is "flag;number"; for example, flag "true" and number N give
	 * "true;N".
	 */
	public void setWandaEvent(String offerWallNum, String type, String flag) {
		EventInfoModule eventInfoModule = new EventInfoModule();
		eventInfoModule.setEventId("-1");
		eventInfoModule.setInfId(type);
		eventInfoModule.setEventMessage(flag+";"+offerWallNum);
		EventInfoModule.uploadEventInfo(this, null, null, eventInfoModule);

	}

	/**
	 * 记录用户行为
	 * 
	 * @param STATUS
	 */
	private void useBtnUpload(String STATUS) {
		// desc is sent as time_long together with the status text, for the clickUsingBtn analytics
		// event.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("STATUS", STATUS);
		map.put("time_long", desc);
		mCMCCManager.mobclickAgentOnEvent(this, "clickUsingBtn", map);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.savedInstanceState = savedInstanceState;
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.offer_wall_new);
		// The launching intent must carry extras that include ActivityType; init runs only after
		// the layout is set, because it looks views up.
		activityType = getIntent().getExtras().getInt("ActivityType");
		init(savedInstanceState);

	}

	@Override
	protected void onResume() {
		super.onResume();
		isStop = false;
		setTitle();
		// Fragment transactions are only committed while isSwitchFragment is true, so it is set
		// again before checkLoginSetLayout switches fragments.
		isSwitchFragment = true;
		checkLoginSetLayout();
	}

	private void setTitle() {
		text_topbar = (TextView) findViewById(R.id.text_topbar);
		text_topbar.setText(getString(R.string.title_score));

	}

	/**
	 * Caches the application and manager, wires the list, the reload link and pull-to-refresh, and
	 * initialises the SDK singleton. It registers mReceiver, which onDestroy unregisters, and
	 * shows the optional HTML notice from shared preferences.
	 */
	private void init(Bundle savedInstanceState) {
		context = this;
		mApplication=(CMCCApplication) getApplication();
		mCMCCManager = mApplication.getCMCCManager();
		lvExchange = (ListView) findViewById(R.id.lv_can_exchange_cards);
		tvqueryPackageResend = (TextView) findViewById(R.id.tv_query_package_resend);
		scorllView = (ScrollView) findViewById(R.id.scrollview);
		refreshLayout = (MySwipeRefreshLayout) findViewById(R.id.swipelayout);
		refreshLayout.setColorSchemeResources(R.color.orange750);
		refreshLayout.setOnRefreshListener(this);
		setTextViewSmsVerify();
		if (mCMCCManager != null) {
			isUseUmeng = "1".equals(mCMCCManager.getMperferce().use_umeng);
		}

		UMCSDK.getInstance().init(this);
		umcsdk = UMCSDK.getInstance();
		LinearLayout tvBack = (LinearLayout) findViewById(R.id.title_back);
		tvBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (activityType != 1) {
					((WLANActivityGroup) getParent()).switchActivity("ap",false, null);
				} else {
					finish();
				}

			}
		});
		// Besides the system connectivity and Wi-Fi broadcasts, it listens for the app's own
		// offer_wall_stop_count_time action; handleEvent handles all four.
		mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		mFilter.addAction("offer_wall_stop_count_time");
		mFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				handleEvent(intent);
			}

		};
		registerReceiver(mReceiver, mFilter);

		boolean isVisible = SharedPreferencesUtils.getValue(this,
				"share_prefer_cmcc_web_free_message_tip_is_visible",
				false);
		llMessage = ((LinearLayout) findViewById(R.id.ll_message_tip));
		tvMessage = (TextView) findViewById(R.id.tv_message);
		if (isVisible) {
			llMessage.setVisibility(View.VISIBLE);
			String message = SharedPreferencesUtils
					.getValue(
							this,
							"share_prefer_cmcc_web_free_message_tip",
							"");
			if (!TextUtils.isEmpty(message)) {
				tvMessage.setText(Html.fromHtml(message));
			}
		} else {
			llMessage.setVisibility(View.GONE);
		}

		ivClose = (ImageView) findViewById(R.id.iv_close);
		ivClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				llMessage.setVisibility(View.GONE);

			}
		});

	}

	/**
	 * With no verified number, the header shows the verify fragment, the body and pull-to-refresh
	 * are disabled, and the SMS dialog opens when a usable network exists. With a number, the body
	 * is shown and the two default fragments are added once per fresh creation.
	 */
	private void checkLoginSetLayout() {
		getLoginedNumToSet();
		if ("".equals(offerWallNum)) {
			RunLogCat.i(TAG, "offerWallNum==null");
			refreshLayout.setEnabled(false);
			switchFragement(R.id.fragment_offerwall, OFFERWALL_STATE_VERIFY_FRAGMENT);
			mCMCCManager.mobclickAgentOnEvent(this, "login_verify_failure",null);
			findViewById(R.id.offerwall_fragment_content).setVisibility(View.GONE);
			if (checkNetwork()) {
				RunLogCat.i(TAG, "checkLoginSetLayout");
				verifyPhoneNum();
			}
		} else {
			findViewById(R.id.offerwall_fragment_content).setVisibility(View.VISIBLE);
			refreshLayout.setEnabled(true);
			if (savedInstanceState == null && !initialFragmentsAdded) {
				initialFragmentsAdded = true;
				switchFragement(R.id.fragment_offerwall,OFFERWALL_STATE_QUERY_SCORE_FRAGMENT);
				switchFragement(R.id.offerwall_fragment_content,OFFERWALL_STATE_LOGIN_FRAGMENT);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The static logout guard is reset here, so a logout left unfinished by an earlier
		// instance cannot block this one.
		isloginOut = false;
		isSwitchFragment = true;
		if (isUseUmeng) {
			MobclickAgent.onResume(this);
		}
		exchangeList();
		String connectedAp = WLANUtils.getConnectedAP(OfferWallActivityNew.this);
		// Shows the success fragment again when the device is on a target SSID that reports as
		// online, with a pre-login result of 0 and a last login type of free.
		if (connectedAp != null	&& ("CMCC".equals(connectedAp) || "CMCC-WEB".equals(connectedAp))
				&& (mCMCCManager.getCmccState().getmConnState().isConnected(this, "CMCC")
				|| mCMCCManager.getCmccState().getmConnState().isConnected(this, "CMCC-WEB"))) {
			if (mCMCCManager.getCmccState().getPerLoginResult() == 0) {
				if(ConstantDefine.LAST_OPEN_CMCC_LOGIN_TYPE_FREE == mCMCCManager.getMperferce().last_open_cmcc_login_type){
					switchFragement(R.id.offerwall_fragment_content,OFFERWALL_STATE_LOGIN_SUCCESS_FRAGMENT);
				}
			}
		}

		String offerWallNum = mCMCCManager.getMperferce().offer_wall_num;
		if (!checkNetwork() && TextUtils.isEmpty(offerWallNum)) {
			ToastUtil.show(context, context.getString(R.string.score_no_internet));
		}
		updateLoginState();

	}

	/**
	 * Draws the list from the cached JSON alone; a missing or empty cache leaves the list as it
	 * is.
	 */
	private void showExchangeData() {
		String listStr = mCMCCManager.getMperferce().last_offerwall_list_data;
		if (listStr != null && !"".equals(listStr)) {
			List<ScorePackageListModule> packageList = JsonUtil.jsonStrToScorePkgList(listStr);
			if (packageList != null && packageList.size() > 0) {
				lvExchange.setVisibility(View.VISIBLE);
				mlistAdapter = new CardsAdapter(packageList);
				lvExchange.setAdapter(mlistAdapter);
			}
		}
	}

	/**
	 * 预登录失败时将免费上网状态置为离线
	 */
	private void updateLoginState() {
		// Only runs for a verified number. A non-zero pre-login result in the background marks the
		// free session as offline, clears the connection status for the current AP, asks the
		// manager to remind the user about the network and returns the body to the login fragment.
		String offerWallNum = mCMCCManager.getMperferce().offer_wall_num;
		if (!TextUtils.isEmpty(offerWallNum)) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					String connectedAp = WLANUtils.getConnectedAP(context);
					AuthenPortal portal = AuthenPortal.getInstance(mCMCCManager.getFrontGroudWlanStateChangeTool());
					int perloginResult = portal.preLogin(new PortalHttp(),mCMCCManager.getMperferce().judgeRoaming);
					if (perloginResult != 0) {
						Utils.setIntFieldVal(OfferWallActivityNew.this,"last_open_cmcc_login_type",ConstantDefine.LAST_OPEN_CMCC_LOGIN_TYPE_FREE_OFFLINE);
						mCMCCManager.getCmccState().
							getmConnState().setConnStatus(OfferWallActivityNew.this,
													false,connectedAp);
						mCMCCManager.getFrontGroudWlanStateChangeTool().
							notifyFindCmcc(mCMCCManager.getMperferce().pref_hot_remind_mode);
						mHandler.sendMessage(mHandler.obtainMessage(OfferWallActivityNew.SWITCH_CONTENT_FRAGEMENT_STATE,OfferWallActivityNew.OFFERWALL_STATE_LOGIN_FRAGMENT));
					}
				}
			}).start();

		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (isUseUmeng) {
			MobclickAgent.onPause(this);
		}
		// While paused, switchFragement still updates its fields but commits nothing, so fragment
		// changes are not applied when the activity is off screen.
		isSwitchFragment = false;
	}

	/**
	 * Only the score fragment can refresh. It receives this activity as its callback so that
	 * refreshComplete stops the spinner when its query ends.
	 */
	private void fragmentRefresh() {
		if (currentTitleFragment != null) {
			if (currentTitleFragment instanceof OfferWallStateQueryScoreFragment) {
				OfferWallStateQueryScoreFragment frament = (OfferWallStateQueryScoreFragment) currentTitleFragment;
				frament.setRefreshCallback(this);
				frament.queryScoreInfo();
			}
		}
	}

	public void fragmentContentRefresh() {
		if (currentContentFragment != null) {
			if (currentContentFragment instanceof OfferWallStateLoginFragment) {
				OfferWallStateLoginFragment frament = (OfferWallStateLoginFragment) currentContentFragment;
				frament.RefreshView();
			}
		}
	}

	/**
	 * Writes a fixed local catalogue of three packages to the same cache key that the server path
	 * uses, in the order 6-minute, 30-minute, 1-hour, and overwrites any list cached from the
	 * server.
	 */
	private void initOfferWall() {
		List<ScorePackageListModule> packageList = new ArrayList<ScorePackageListModule>();
		ScorePackageListModule package001 = new ScorePackageListModule(
				"10003", 50, 30, "分钟",
				"2014-11-26 00:00:00", "30分钟免费上网",
				"", "30分钟免费上网",
				"花50米兑换", "包30分钟上网时长，成功登录后开始计时，30分钟后失效",
				R.drawable.thirty_minus_time_card);
		ScorePackageListModule package002 = new ScorePackageListModule(
				"10002", 100, 1, "小时",
				"2014-11-26 00:00:00", "1小时免费上网",
				"", "1小时免费上网",
				"花100米兑换", "包1小时上网时长，成功登录后开始计时，1小时后失效",
				R.drawable.one_hour_time_card);
		ScorePackageListModule package003 = new ScorePackageListModule(
				"10004", 10, 1, "小时",
				"2014-11-26 00:00:00", "6分钟免费上网", 
				"", "6分钟免费上网",
				"花10米兑换", "包6分钟上网时长，成功登录后开始计时，6分钟后失效",
				R.drawable.six_minus_time_card);
		packageList.add(package003);

		packageList.add(package001);
		packageList.add(package002);
		String jsonStr = JsonUtil.scorePkgListToJsonStr(packageList);
		Utils.setStringFieldVal(this, "last_offerwall_list_data", jsonStr);
	}

	/**
	 * 是否从平台获取
	 */
	private void exchangeList() {
		boolean isFromServer = SharedPreferencesUtils.getValue(this,
				"share_prefer_cmcc_web_free_exchange_list_is_from_server",
				false);
		if (!isFromServer) {
			initOfferWall();
		} else {
			new Thread(new Runnable() {

				@Override
				public void run() {
					mCMCCManager.queryScorePackageList("portal.example",mHandler);
				}
			}).start();

		}
		showExchangeData();
	}

	/**
	 * 验证手机号
	 */
	public void verifyPhoneNum() {
		// On success the number is read again through getLoginedNumToSet, the body is shown and
		// UMCCODE_SUCCESS switches both fragments; on failure or cancel, only the loading dialog
		// is closed.
		final SmsDialogFragment dialogFragment=new SmsDialogFragment();
		dialogFragment.show(getSupportFragmentManager(), "sms");
		dialogFragment.setCallBack(new SmsDialogFragment.OnVerifyListener() {

			@Override
			public void success(String phoneNum, boolean success, SmsDialogFragment fragment) {
				refreshLayout.setEnabled(true);
				getLoginedNumToSet();
				findViewById(R.id.offerwall_fragment_content).setVisibility(View.VISIBLE);
				mHandler.sendEmptyMessage(UMCCODE_SUCCESS);
			}

			@Override
			public void failure(String errorDesc, String errorCode,boolean cancel) {
				mHandler.sendEmptyMessage(UMCCODE_FAILURE);
			}
		});


	}

	/**
	 * Reports whether any network path is usable. True when the connection state is online, when
	 * pre-login returned 0, when the device is on a non-target Wi-Fi, or when mobile data is
	 * active. For example, with no Wi-Fi, no online state and no mobile data, it returns false.
	 */
	private boolean checkNetwork() {
		boolean isCMCC;
		boolean isOpenMode;
		boolean isSelfWifi;
		// 已连接的是CMCC
		isCMCC = mCMCCManager.getCmccState().getmConnState()
				.isConnected();
		// 预登陆成功 在线
		isOpenMode = mCMCCManager.getCmccState().getPerLoginResult() == 0;
		// 连接的是非CMCC的wifi
		String connectedAp = WLANUtils.getConnectedAP(this);
		isSelfWifi = connectedAp != null && !WLANUtils.isCMCCHumanSSID(connectedAp);
		if (!isCMCC && !isOpenMode && !isSelfWifi) {
			if(WLANUtils.isCurrentNetMobile(this)){
				return true;
			}
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 当前连接的是否为开放模式的CMCC或CMCC-WEB
	 * 
	 * @return
	 */
	private boolean isOpenCMCC() {
		String connectedAP = WLANUtils.getConnectedAP(this);
		ScanResult connectedResult = WLANUtils.getAfterConnectedResult(this);
		boolean isOpenCmcc = ("CMCC".equals(connectedAP)
				&& connectedResult != null && "Open".equals(WLANUtils.getScanResultSecurity(connectedResult.capabilities)));
		boolean isOpenCmccWeb = ("CMCC-WEB".equals(connectedAP)
				&& connectedResult != null && "Open".equals(WLANUtils.getScanResultSecurity(connectedResult.capabilities)));
		return (isOpenCmcc || isOpenCmccWeb);
	}

	/**
	 * 判断是否扫描到cmcc热点
	 * 
	 * @param scanResult
	 * @return
	 */
	private boolean isOpenCMCC(List<ScanResult> scanResult) {
		boolean isOpenCmcc = WLANUtils.isAPFoundSSID(scanResult, "CMCC","Open");
		boolean isOpenCmccWeb = WLANUtils.isAPFoundSSID(	scanResult, "CMCC-WEB", "Open");
		if (isOpenCmccWeb) {
			targetSSID = "CMCC-WEB";
		} else if (isOpenCmcc) {
			targetSSID = "CMCC";
		} else {
			targetSSID = "CMCC-WEB";
		}
		return isOpenCmcc || isOpenCmccWeb;
	}

	/**
	 * 判断当前登录情况
	 * 
	 * @return
	 */
	private boolean checkLogin() {
		boolean cmcc = mCMCCManager.getCmccState().getmConnState().isConnected(context, "CMCC");
		boolean cmccWeb = mCMCCManager.getCmccState().getmConnState().isConnected(context, "CMCC-WEB");

		if (cmcc) {
			currentLoginSSID = "CMCC";
		}
		if (cmccWeb) {
			currentLoginSSID = "CMCC-WEB";
		}
		return cmcc || cmccWeb;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed: it either switches the host group to the AP page or finishes
		// the standalone activity.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (activityType != 1) {
				((WLANActivityGroup) getParent()).switchActivity("ap", false,null);
			} else {
				finish();
			}

		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	@Override
	protected void onStop() {
		super.onStop();
		isStop = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any exception from unregistering is ignored, so the dialog below is still dismissed; the
		// scan receiver is only unregistered while a scan is pending.
		try {
			unregisterReceiver(mReceiver);
			if(scanRsReceiver != null)
				unregisterReceiver(scanRsReceiver);
		} catch (Exception e) {

		}
		if (dialogVerify != null && dialogVerify.isShowing()) {
			dialogVerify.dismiss();
		}
	}

	/**
	 * A connectivity change ends the attempt unless the device is on an open target SSID; here
	 * both SSIDs must be open. Otherwise, with an attempt under way that did not start from the
	 * retry dialog, it forwards to connect_success if the last connect try is at most 15 s old or
	 * the progress dialog is showing. For example, a try at time t with the broadcast at t plus
	 * 4000 ms is forwarded.
	 */
	private void handleEvent(Intent intent) {
		String action = intent.getAction();
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {// 响应连接线上的广播
			RunLogCat.i(TAG, "收到链接上信号");
			String connectedSSid = WLANUtils.getConnectedAP(this);
			ScanResult connectedResult = WLANUtils.getAfterConnectedResult(this);
			if (connectedSSid == null || connectedResult == null||!("CMCC".equals(connectedSSid) || "CMCC-WEB".equals(connectedSSid))
					|| !"Open".equals(WLANUtils.getScanResultSecurity(connectedResult.capabilities))) {
				RunLogCat.i(TAG, "获取wifi信息失败");
				isApplyAccount = false;
				return;
			}
			if (isApplyAccount) {
				if (!isApplyAccountFromDialog
						&& (System.currentTimeMillis() - lastTryConnectCmccTime <= 15000L || (progressDialog != null && progressDialog.isShowing()))) {
					RunLogCat.i(TAG, "=============发送申请=====================");
					isApplyAccount = false;
					loginHandler.removeMessages(msg_gologin_connect_cmcc_timeout);
					loginHandler.sendEmptyMessage(msg_gologin_connect_cmcc_success);
					return;
				}
			}

		}
		// Wi-Fi turned off writes type 2 to preferences. The toast and the fragment reset then
		// depend on the type the preference object reports as free.
		if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
			int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
			switch (wifiState) {
			case WifiManager.WIFI_STATE_DISABLED:
				CMCCEntity prefKeyValue = new CMCCEntity();
				CMCCKeyValueList updateMap = new CMCCKeyValueList();
				prefKeyValue.setKey("last_open_cmcc_login_type");
				prefKeyValue.setValue(2);
				updateMap.getUpdateList().add(prefKeyValue);
				mApplication.updatePerferce(updateMap);

				if (ConstantDefine.LAST_OPEN_CMCC_LOGIN_TYPE_FREE == mCMCCManager.getMperferce().last_open_cmcc_login_type) {
					ToastUtil.show(context, "免费上网已断开");
					switchFragement(R.id.offerwall_fragment_content,OFFERWALL_STATE_LOGIN_FRAGMENT);
				}
				break;
			default:
				break;
			}
		}
		if ("offer_wall_stop_count_time".equals(intent.getAction())) {
			ToastUtil.show(context, "免费上网已断开");
			CMCCEntity prefKeyValue = new CMCCEntity();
			CMCCKeyValueList updateMap = new CMCCKeyValueList();
			prefKeyValue.setKey("last_open_cmcc_login_type");
			prefKeyValue.setValue(2);
			updateMap.getUpdateList().add(prefKeyValue);
			mApplication.updatePerferce(updateMap);

			switchFragement(R.id.offerwall_fragment_content, OFFERWALL_STATE_LOGIN_FRAGMENT);
		}

		// Only matters while a free session is recorded. Wi-Fi off or an IP address of 0 ends it
		// and marks it type 2. Being connected to a different, known SSID only resets the body
		// fragment.
		if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
			if (ConstantDefine.LAST_OPEN_CMCC_LOGIN_TYPE_FREE == mCMCCManager.getMperferce().last_open_cmcc_login_type) {
				WifiManager wifiMng = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo WifiConnectInfo = wifiMng.getConnectionInfo();
				if (!wifiMng.isWifiEnabled()||WifiConnectInfo.getIpAddress()==0) {
					CMCCEntity prefKeyValue = new CMCCEntity();
					CMCCKeyValueList updateMap = new CMCCKeyValueList();
					prefKeyValue.setKey("last_open_cmcc_login_type");
					prefKeyValue.setValue(2);
					updateMap.getUpdateList().add(prefKeyValue);
					mApplication.updatePerferce(updateMap);
					ToastUtil.show(context, "免费上网已断开");
					switchFragement(R.id.offerwall_fragment_content,OFFERWALL_STATE_LOGIN_FRAGMENT);
				}else{
					ScanResult scanResult = WLANUtils.getAfterConnectedResult(this);
					if (scanResult != null
							&& scanResult.SSID != null
							&& (!"CMCC-WEB".equals(scanResult.SSID) && !"CMCC".equals(scanResult.SSID))) {
						switchFragement(R.id.offerwall_fragment_content,OFFERWALL_STATE_LOGIN_FRAGMENT);

					}
				}

			}

		}
	}

	/**
	 * Holds a reference to the given list, draws one card per package and enables each exchange
	 * button from the gold count cached in myGoldNum.
	 */
	class CardsAdapter extends BaseAdapter {
		private List<ScorePackageListModule> list;

		public CardsAdapter(List<ScorePackageListModule> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int postion) {
			return list.get(postion);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			return super.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return super.getViewTypeCount();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ScorePackageListModule packageInfo = list.get(position);
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(OfferWallActivityNew.this).inflate(R.layout.score_exchange_cards_listview_item, null);
				viewHolder.summary = (TextView) convertView.findViewById(R.id.tv_card_summary);
				viewHolder.exchangeGold = (TextView) convertView.findViewById(R.id.tv_exchange_gold);
				viewHolder.cardIcon = (ImageView) convertView.findViewById(R.id.iv_card_icon);
				viewHolder.exchange = (Button) convertView.findViewById(R.id.btn_progress);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			if (packageInfo != null) {
				if (!TextUtils.isEmpty(packageInfo.getPackageDesc())) {
					viewHolder.summary.setText(Html.fromHtml(packageInfo.getPackageDesc()));
				}
			}
			// Highlights the first place the package's score appears in its comment text. For
			// example, comment "花50米兑换" with score 50 gives index 1, so characters 1 to 3 are
			// coloured. Older platforms, and texts without the number, show plain text.
			String comment = packageInfo.getCommen();
			if (comment != null && !"".equals(comment)) {
				String exchangeScore = String.valueOf(packageInfo.getExchangeScore());
				int index = comment.indexOf(exchangeScore);
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
					if (index != -1) {
						SpannableString ss = new SpannableString(packageInfo.getCommen());
						ss.setSpan(new ForegroundColorSpan(getTextColorLight()), index, index + exchangeScore.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						viewHolder.exchangeGold.setText(ss);
					} else {
						viewHolder.exchangeGold.setText("" + comment);
					}

				} else {
					viewHolder.exchangeGold.setText("" + comment);
				}
			}

			// The button is enabled only when the cached gold count is at least the package score
			// and the server availability flag is set. For example, 40 gold against a score of 50
			// leaves it disabled and white.
			boolean isAvaiable = SharedPreferencesUtils.getValue(	OfferWallActivityNew.this,	"share_prefer_cmcc_web_free_exchange_is_available",false);
			if (myGoldNum >= packageInfo.getExchangeScore()&& isAvaiable) {
				viewHolder.exchange.setEnabled(true);
				viewHolder.exchange.setBackgroundResource(R.drawable.score_exchange_btn_background_selector);
				viewHolder.exchange.setTextColor(getTextColorLight());
			} else {
				viewHolder.exchange.setSelected(false);
				viewHolder.exchange.setEnabled(false);
				viewHolder.exchange.setBackgroundResource(R.drawable.score_exchange_btn_unable_background);
				viewHolder.exchange.setTextColor(Color.WHITE);
			}
			viewHolder.exchange.setText(getString(R.string.btn_exchange));
			viewHolder.exchange.setOnClickListener(new View.OnClickListener() {

				// Without any usable network or an open target connection, the tap only toasts. An
				// unverified number opens SMS verification; otherwise the exchange screen opens
				// with the current gold count and the package.
				@Override
				public void onClick(View v) {
					if (!checkNetwork()&& !isOpenCMCC()) {
						ToastUtil.show(context,	context.getString(R.string.score_no_internet));
					} else {
						String offerWallNum = mCMCCManager.getMperferce().offer_wall_num;
						if ("".equals(offerWallNum)) {
							verifyPhoneNum();
						} else {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("time_long",packageInfo.getTimeLong()+ packageInfo.getTimeLongUnit());
							mCMCCManager.mobclickAgentOnEvent(OfferWallActivityNew.this, "clickExchangeBtn",	map);
							Intent intent = new Intent(	OfferWallActivityNew.this,	OfferWallExchangeActivity.class);
							intent.putExtra("goldNum", myGoldNum);
							intent.putExtra("scorePackage", packageInfo);
							startActivity(intent);
						}

					}

				}
			});

			// A valid remote URL is loaded through the Volley image loader and replaces the
			// default background when a bitmap arrives. Otherwise a positive local drawable id is
			// used; with neither, the default background stays.
			String imageUrl = packageInfo.getImage();
			final ViewHolder temp = viewHolder;
			if (!TextUtils.isEmpty(imageUrl) && Utils.isUrl(imageUrl)) {
				VolleyTool.getInstance(OfferWallActivityNew.this).loadImage(imageUrl, new ImageLoader.ImageListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}

					@Override
					public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
						if (response.getBitmap() != null) {
							temp.cardIcon.setBackgroundDrawable(null);// 把默认背景取消
							temp.cardIcon.setImageBitmap(response.getBitmap());
						}
					}

				});
			} else {
				if (packageInfo.getLocalImage() > 0) {
					temp.cardIcon.setBackgroundDrawable(null);// 把默认背景取消
					temp.cardIcon.setImageResource(packageInfo.getLocalImage());
				}
			}
			return convertView;
		}
	}

	class ViewHolder {
		TextView exchangeGold;
		TextView summary;
		Button exchange;
		ImageView cardIcon;
	}

	/**
	 * Builds a preference entry for type 0 and hands the actual logout to dologinOut.
	 */
	@Override
	public void loginOut(boolean isofflineNotify) {
		CMCCEntity prefKeyValue = new CMCCEntity();
		CMCCKeyValueList updateMap = new CMCCKeyValueList();
		prefKeyValue.setKey("last_open_cmcc_login_type");
		prefKeyValue.setValue(0);
		updateMap.getUpdateList().add(prefKeyValue);
		dologinOut(isofflineNotify);
	}

	/**
	 * Static logout guard, so only one logout runs at a time across instances. onStart resets it,
	 * and every branch of dologinOut clears it when it finishes.
	 */
	private static boolean isloginOut = false;
	private int loginOutCount = 0;
	private long logoutStartTime = 0;

	/**
	 * If the body fragment has no view, it only sends the offline notice with the minutes since
	 * offer_wall_card_time. If the body is the success fragment, it stops the timer, disables the
	 * button and runs LogoutThread. Otherwise it does nothing but release the guard.
	 */
	private void dologinOut(final boolean isofflineNotify) {
		if (!isloginOut) {
			isloginOut = true;
			logoutStartTime = System.currentTimeMillis();
			if (currentContentFragment != null
					&& currentContentFragment.getView() == null) {
				RunLogCat.i(TAG, "后台发送下线通知");
				Utils.writeLog("后台发送下线通知" + Utils.getNowTime());
				mCMCCManager.offlineNotify(
								""
										+ Utils.getMinutesTime(
												mCMCCManager.getMperferce().offer_wall_card_time,
												System.currentTimeMillis()),
										mCMCCManager.getMperferce().apply_account,
										"http://portal.example/wlanscore/offlineNotify.service",mHandler);
				isloginOut = false;
			} else if (currentContentFragment != null&& (currentContentFragment == null ||currentContentFragment instanceof OfferWallStateLoginSuccessFragment)) {
				stopCountTime();
				Button disconnect = (Button) currentContentFragment.getView().findViewById(R.id.btn_login_out);
				disconnect.setBackgroundResource(R.drawable.score_start_login_btn_unable_shape);
				disconnect.setTextColor(Color.parseColor("#6cb6f7"));
				disconnect.setEnabled(false);
				final String netType = WLANUtils.getConnectedAP(this);


				LogoutThread logoutThread = new LogoutThread(new LogoutCallback() {

					@Override
					public void logoutSuccess() {
						RunLogCat.i(TAG, "登陆时间："+ mCMCCManager.getMperferce().offer_wall_card_time);
						RunLogCat.i(TAG, "当前时间："+ System.currentTimeMillis());
						// 心跳包时长，默认2分钟
						int heartBeatTime = mCMCCManager.getMperferce().offer_wall_heart_beat_time;
						if (heartBeatTime == 0) heartBeatTime = 2;
						if (!isofflineNotify && totalTime >= heartBeatTime * 60) {
							RunLogCat.i(TAG, "客户端下线成功 没有发送下线通知给平台");
							Utils.writeLog("客户端下线成功 没有发送下线通知给平台"+ Utils.getNowTime());
						} else {
							RunLogCat.i(TAG, "客户端下线成功 发送下线通知给平台");
							Utils.writeLog("客户端下线成功 发送下线通知给平台"+ Utils.getNowTime());
							mCMCCManager.offlineNotify(
											""+ Utils.getMinutesTime(
													mCMCCManager.getMperferce().offer_wall_card_time,
													System.currentTimeMillis()),
											mCMCCManager.getMperferce().apply_account,
											"http://portal.example/wlanscore/offlineNotify.service",mHandler);
						}
						mCMCCManager.getCmccState().setPerLoginResult(-1);

						// 积分墙 离线返回前台
						mCMCCManager.getFrontGroudWlanStateChangeTool()
								.loginTimeEnd(netType);
						NotificationHelper
								.clearNotification(
										OfferWallActivityNew.this,
										R.drawable.status_bar_switch_apps_wifi_on);
						HashMap<String, String> map = new HashMap<String, String>();
						// The analytics SSID label gets an "_HK" suffix only for a target SSID
						// while roaming; other networks are reported as they are.
						if ("CMCC".equals(netType)
								|| "CMCC-WEB".equals(netType))
							if (mCMCCManager.getCmccState().isRoaming())
								map.put("ssidName", netType + "_HK");
							else
								map.put("ssidName", netType);
						else
							map.put("ssidName", netType);

						mCMCCManager.mobclickAgentOnEvent(
								OfferWallActivityNew.this, "logoutInfo", map);

						mCMCCManager
								.getFrontGroudWlanStateChangeTool()
								.notifyFindCmcc(
										mCMCCManager
												.getMperferce().pref_hot_remind_mode);

						mCMCCManager.updateCmccStateForAidl();
						((CMCCApplication) getApplication())
								.turnDataToBackgroud(false);
						// 操作必须在主线程中实现
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								EventInfoModule.uploadEventInfo(OfferWallActivityNew.this,"disturb_freenet_state", null,new EventInfoModule("-1","disturb_freenet_state", offerWallNum));

								ToastUtil.show(context, "免费上网已断开");
								CMCCEntity prefKeyValue = new CMCCEntity();
								CMCCKeyValueList updateMap = new CMCCKeyValueList();
								prefKeyValue.setKey("last_open_cmcc_login_type");
								prefKeyValue.setValue(2);
								updateMap.getUpdateList().add(prefKeyValue);
								mApplication.updatePerferce(updateMap);

							}
						});
						mHandler.sendMessage(mHandler.obtainMessage(	SWITCH_CONTENT_FRAGEMENT_STATE,OFFERWALL_STATE_LOGIN_FRAGMENT));
						isloginOut = false;
					}

					@Override
					public void logoutFailed() {
						OfferWallActivityNew.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ToastUtil.show(OfferWallActivityNew.this.context,"下线失败,请重试");
								isloginOut = false;
							}
						});
					}
				}, mCMCCManager,(CMCCApplication) getApplication(), netType);
				logoutThread.start();
			} else {
				isloginOut = false;
			}
		}
	}

	/**
	 * 已在线时根据上次登录方式给出提示
	 * 
	 * @param netType
	 */
	private void alreadyOnlineCheck(String netType) {
		RunLogCat.i(TAG, " 积分墙  alreadyOnlineCheck");
		Utils.writeLog(TAG + "积分墙 alreadyOnlineCheck");
		if (!"CMCC".equals(mCMCCManager.getMperferce().login_net)
				&& !"CMCC-WEB".equals(mCMCCManager.getMperferce().login_net)) {
			RunLogCat.i(TAG, " 积分墙 上次登录成功的为非cmcc  该种情况为客户端外登录");
			Utils.writeLog(TAG + "积分墙 上次登录成功的为非cmcc  该种情况为客户端外登录");
			loginHandler.sendEmptyMessage(msg_gologin_alreadyonline_notfree);
		} else if (ConstantDefine.LAST_OPEN_CMCC_LOGIN_TYPE_NOT_FREE == mCMCCManager.getMperferce().last_open_cmcc_login_type) {
			RunLogCat.i(TAG, " 积分墙 上次登录成功的为cmcc非免费账号登录");
			Utils.writeLog(TAG + "积分墙 上次登录成功的为cmcc非免费账号登录");
			if (Utils.isNeedReturnBack(this, mCMCCManager.getCmccState(),
					mCMCCManager.getMperferce(), netType, false, null)) {
				RunLogCat.i(TAG, "积分墙 异常断线，进行恢复");
				Utils.writeLog("积分墙 异常断线，进行恢复");
				mCMCCManager.getFrontGroudWlanStateChangeTool()
						.returnBackCMCCSLogin(netType, mCMCCManager.getMperferce(), false, null);
				Intent intentfinish = new Intent(
						ConstantDefine.ACTION_DETECONLINE_ONLOGIN);
				sendBroadcast(intentfinish);
			}
			loginHandler.sendEmptyMessage(msg_gologin_alreadyonline_notfree);
		} else if (ConstantDefine.LAST_OPEN_CMCC_LOGIN_TYPE_FREE == mCMCCManager.getMperferce().last_open_cmcc_login_type) {
			RunLogCat.i(TAG, " 积分墙 上次登录成功的为cmcc免费账号登录");
			Utils.writeLog(TAG + "积分墙 上次登录成功的为cmcc免费账号登录");
			loginHandler.sendEmptyMessage(msg_gologin_alreadyonline_free);
		}
	}

	@Override
	public void cardNotifyDataChange() {
		// Sets the same adapter again so every card redraws with the current myGoldNum.
		if (mlistAdapter != null)
			lvExchange.setAdapter(mlistAdapter);
	}

	@Override
	public void doLogin() {
		attachWifiToLogin();
	}

	/**
	 * Written by the private showDialog and read by its OK listener when the button is clicked.
	 */
	String tempOk = "";
	String tempTitle = "";

	/**
	 * 套餐列表加载失败时的重新加载提示
	 */
	private void setTextViewSmsVerify() {
		// The text from index 11 to the end of the string resource becomes a highlighted link that
		// reloads the package list. Every translation of that resource must keep the link text at
		// that offset.
		String pacakgeSend = getString(R.string.score_textview_package_failure);
		SpannableString pacakge = new SpannableString(pacakgeSend);

		pacakge.setSpan(new ClickableSpan() {

			@Override
			public void onClick(View v) {
				showProgressDialog("正在加载");
				exchangeList();
			}
		}, 11, pacakgeSend.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		pacakge.setSpan(new ForegroundColorSpan(getTextColorLight()), 11, pacakgeSend.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvqueryPackageResend.setText(pacakge);
		tvqueryPackageResend.setMovementMethod(LinkMovementMethod.getInstance());

	}

	/**
	 * Reuses one progress dialog instance. It cannot be cancelled by back or an outside touch, and
	 * only its cancel button dismisses it.
	 */
	private void ShowProgressDialog() {
		if (progressDialog != null) {
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
		} else {
			progressDialog = Utils.createProgressDialog(dialogOwner(),
					getString(R.string.tips), getString(R.string.score_dialog_check),
					getString(R.string.cancel), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							progressDialog.dismiss();
						}
					});
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	/**
	 * Shorthand for an OK dialog with the default title.
	 */
	private void showDialog(final String msg) {
		showDialog(msg, getString(R.string.ok),
				getString(R.string.tips), true, null);
	}

	String message = "";
	PortalResponseObj obj = null;

	public void showDialog(final String msg, String title) {
		showDialog(msg, getString(R.string.dialog_know), title,
				false, null);
	}

	public void showDialog(final String msg, String title, String ok,
			String cancel) {
		showDialog(msg, ok, title, false, cancel);

	}

	private Dialog packageProgressDialog = null;

	/**
	 * Creates a new dialog each time. The package list handlers and the SMS callbacks close it.
	 */
	private void showProgressDialog(String msg) {
		packageProgressDialog = Utils.createProgressDialog(dialogOwner(),
				getString(R.string.tips), msg,
				getString(R.string.cancel), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						packageProgressDialog.dismiss();
					}
				});
		packageProgressDialog.setCancelable(false);
		packageProgressDialog.show();
	}

	/**
	 * When the OK label is "前往" and the activity is hosted, OK switches the host group to the
	 * connection page tagged OFFER_WALL; other labels just close the dialog.
	 */
	private void showDialog(final String msg, String ok, String title,
			boolean isOk, String cancel) {
		tempOk = getString(R.string.ok);
		tempTitle = getString(R.string.tips);
		tempOk = ok;
		tempTitle = title;
		dialogForUseTip = Utils.createDialogWithChoice(dialogOwner(), tempTitle,
				msg, true, tempOk, cancel,
				new OnButtonClickListener() {

					@Override
					public void onOKClicked() {
						if (getString(R.string.dialog_know).equals(tempOk)) {
						}
						if ("前往".equals(tempOk) && activityType != 1) {
							((WLANActivityGroup) getParent())
									.switchActivity("conn", false, "OFFER_WALL");
						}
					}

					@Override
					public void onCancelClicked() {
					}

				});
		dialogForUseTip.show();
	}

	public void showDialog(String msg, String title, String okTxt,
			String cancleTxt, OnButtonClickListener listener) {
		dialogForUseTip = Utils.createDialogWithChoice(dialogOwner(), title, msg,
				true, okTxt, cancleTxt, listener);
		dialogForUseTip.show();
	}

	/**
	 * Dialogs and activities started for results go through the host group's activity when there
	 * is one, otherwise through this activity.
	 */
	private Activity dialogOwner() {
		return getParent() != null ? getParent() : this;
	}

	private boolean isSwitchFragment = true;

	/**
	 * 切换fragment
	 * 
	 * @param layout
	 * @param type
	 */
	public synchronized void switchFragement(int layout, int type) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		switch (type) {
		case OFFERWALL_STATE_VERIFY_FRAGMENT:
			currentFragment = new OfferWallStateSmsVerifyFragment();
			currentTitleFragment = currentFragment;
			break;
		case OFFERWALL_STATE_QUERY_SCORE_FRAGMENT:
			currentFragment = new OfferWallStateQueryScoreFragment();
			currentTitleFragment = currentFragment;
			break;
		case OFFERWALL_STATE_LOGIN_FRAGMENT:
			currentFragment = new OfferWallStateLoginFragment();
			currentContentFragment = currentFragment;
			break;
		case OFFERWALL_STATE_LOGIN_SUCCESS_FRAGMENT:
			// If the success fragment is already current, currentFragment is not replaced, so the
			// transaction below re-adds whichever fragment it last held.
			if (!(currentContentFragment instanceof OfferWallStateLoginSuccessFragment)) {
				currentFragment = new OfferWallStateLoginSuccessFragment();
				currentContentFragment = currentFragment;
			}
			break;
		default:
			break;
		}
		ft.replace(layout, currentFragment);
		if (!isFinishing()) {
			if (isSwitchFragment) {
				ft.addToBackStack(null);
				ft.commitAllowingStateLoss();
			}

		}
	}

	public int getMyGoldNum() {
		return myGoldNum;
	}

	public void setMyGoldNum(int myGoldNum) {
		this.myGoldNum = myGoldNum;
	}

	public ScoreInfoModule getScoreInfo() {
		return scoreInfo;
	}

	public void setScoreInfo(ScoreInfoModule scoreInfo) {
		// Writes the static field, so every instance sees the latest score info.
		OfferWallActivityNew.scoreInfo = scoreInfo;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 comes from the hotspot list opened in the no-network dialog. An OK result
		// sends a hosted activity back to the AP page.
		if (requestCode == 0 && activityType != 1) {
			switch (resultCode) {
			case RESULT_OK:
				((WLANActivityGroup) getParent()).switchActivity("ap", false,	null);
				break;
			default:
				break;
			}
		}

	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh keeps spinning until the score fragment calls refreshComplete.
		refreshLayout.setRefreshing(true);
		fragmentRefresh();
	}

	@Override
	public void refreshComplete() {
		refreshLayout.setRefreshing(false);
	}

	@Override
	public boolean canChildScrollUp() {
		// Stops the swipe gesture from taking over while the list is scrolled. For example, a
		// first visible position of 0 with a first child at top -20 and padding 0 returns true.
		if (lvExchange != null) {
			return lvExchange.getChildCount() > 0
					&& (lvExchange.getFirstVisiblePosition() > 0 || lvExchange.getChildAt(0).getTop() < lvExchange.getPaddingTop());
		}
		return false;
	}

	/**
	 * 停止计时
	 */
	private void stopCountTime() {
		// Only the success fragment owns a running timer, so other fragments are skipped.
		if (currentContentFragment != null) {
			if (currentContentFragment instanceof OfferWallStateLoginSuccessFragment) {
				OfferWallStateLoginSuccessFragment loginSuccessFragment = (OfferWallStateLoginSuccessFragment) currentContentFragment;
				loginSuccessFragment.stopCountTime();
			}
		}

	}

	/**
	 * A one-shot listener: on the first scan result broadcast it unregisters itself, clears the
	 * field and runs attachWifiToLogin again, now that Wi-Fi is on.
	 */
	public class WifiScanResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
				Utils.writeLog("免费上网：扫描结束时间= " + Utils.getNowTime());
				unregisterReceiver(scanRsReceiver);
				scanRsReceiver = null;
				attachWifiToLogin();
			}
		}
	}

	/**
	 * Non-null only while a scan started by attachWifiToLogin is pending; onDestroy unregisters it
	 * in that case.
	 */
	private WifiScanResultReceiver scanRsReceiver;

}
