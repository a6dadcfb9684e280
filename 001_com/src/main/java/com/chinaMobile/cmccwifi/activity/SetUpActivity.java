/*
 * Settings screen with three switches (realtime protection, WLAN reminder, keep online), an
 * auto-offline summary row, and entries for about, feedback, help, the roaming guide, auto-offline
 * settings, update check and account logout. onCreate caches the manager and preference handles,
 * finds the views and routes every click to onClick. onResume re-reads the manager's preference
 * object to redraw each switch. Switches save new values through CmccWifiUtils and swap between
 * icon_onoff_on for on and change_wifi_icon_check_btn for off. Logout runs confirmLogout, then the
 * yes/no dialog in showLogoutConfirm, then clearUserData, after which messageHandler message 1
 * hides the logout entries.
 */
package com.chinamobile.cmccwifi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.callback.RetryListener;
import com.chinamobile.cmccwifi.business.NotificationHelper;
import com.chinamobile.cmccwifi.business.UmcAuthHelper;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.c.ResultHolders;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.AccountProvider;
import com.chinamobile.cmccwifi.utils.AppConfigHelper;
import com.chinamobile.cmccwifi.utils.CacheCleaner;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.CommonHelper;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.NetworkLoginHelper;
import com.chinamobile.cmccwifi.utils.SharedPrefs;
import com.chinamobile.cmccwifi.utils.UpdateChecker;
import com.chinamobile.cmccwifi.utils.WifiUtils;
import com.chinamobile.cmccwifi.utils.WindowUtils;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * 名称：设置页面
 * 功能：app设置页面
 */
public class SetUpActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Stays hidden until showNewButton makes it visible, which onResume does whenever
	 * MainActivity.updateShown is set.
	 */
	private Button newButton;

	private LinearLayout titleBack;

	private RelativeLayout realtimeProtectionLayout;    //实时防护的layout
	private ImageView realtimeProtectionIcon;           //实时防护的开关
	private RelativeLayout findWlanLayout;              //找WLAN的layout
	private ImageView remindWlanIcon;                   //找WLAN的开关
	private RelativeLayout autoOfflineLayout;           //自动下线的layout
	private TextView autoOfflineInfo;                   //自动下线的详情
	
	private RelativeLayout keepOnlineLayout;    //保持上网的layout
	private ImageView keepOnlineIcon;   //保持上网的开关

	private RelativeLayout roamingIntroduceLayout;      //漫游向导的layout
	private RelativeLayout helpLayout;                  //帮助的layout
	private RelativeLayout updateLayout;                //检查更新的layout
	private RelativeLayout feedbackLayout;              //意见反馈的layout
	private RelativeLayout aboutLayout;                 //关于的layout
	private RelativeLayout accountLogoutLayout;         //账户注销的layout

	/**
	 * Shown or hidden together with accountLogoutLayout by refreshLoginState, depending on whether
	 * a login account exists.
	 */
	private TextView logoutButton;

	private String connectedSsid;
	private CMCCManager manager;
	/**
	 * Editor on the "managerset_preference" file; clearUserData removes "num_attribution" through
	 * it and commits.
	 */
	private SharedPreferences.Editor prefsEditor;

	private AppConfigHelper cacheStore;
	/**用于保存上次检查更新的时间*/
	private long lastUpdateCheckTime = 0;
	private String logTag = SetUpActivity.class.getSimpleName();

	/**
	 * Set by refreshLoginState from getWallNumber; clearUserData removes the cacheStore entry
	 * keyed by it, so it is the account seen at the last refresh.
	 */
	private String loginAccount;    //用于保存当前登录的账号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, because Android rejects window
		// features once content is added. assignViews runs before initBackBtn and
		// bindClickListeners so the view fields are set when listeners are attached.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowUtils.applyWindowStyle(this);
		setContentView(R.layout.activity_setup);
		initData();
		assignViews();
		initBackBtn();
		bindClickListeners();
	}

	/**
	 * Shared by UpdateChecker and the logout confirmation. Message what 1 re-reads the login
	 * account and shows or hides the logout entries; other codes are ignored.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				refreshLoginState();
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume redraws from the manager's preference object, so changes made on pages
		// opened from here, such as RemindSettingActivity, show on return.
		refreshLoginState();
		refreshRemindWlanState(); //找wlan刷新状态
		refreshAutoOfflineInfo(); //自动下线刷新状态
		refreshRealtimeProtectionState(); //实时防护

		if (manager == null) {
			this.finish();
			return;
		}
		if (MainActivity.updateShown) {
			showNewButton();
		}
		// The keep-online icon is set here rather than by a refresh helper; toggleKeepLogin swaps
		// the same two drawables.
		boolean isKeepLogin = manager.getMperferce().is_keep_login;
		LogUtil2.logDebug(logTag, "islogin" + isKeepLogin);
		if (isKeepLogin) {
			keepOnlineIcon.setImageResource(R.drawable.icon_onoff_on);
		} else {
			keepOnlineIcon.setImageResource(R.drawable.change_wifi_icon_check_btn);
		}

	}

	@Override
	protected void assignViews() {
		super.assignViews();
		newButton = (Button) findViewById(R.id.btn_new);

		titleBack = (LinearLayout) findViewById(R.id.title_back);

		realtimeProtectionLayout = (RelativeLayout) findViewById(R.id.rl_realtime_protection);
		realtimeProtectionIcon = (ImageView) findViewById(R.id.iv_realtime_protection);
		findWlanLayout = (RelativeLayout) findViewById(R.id.rl_find_wlan);
		remindWlanIcon = (ImageView) findViewById(R.id.iv_remindWlan);
		autoOfflineLayout = (RelativeLayout) findViewById(R.id.rl_aotu_dowmline);
		autoOfflineInfo = (TextView) findViewById(R.id.tv_auto_downline_info);
		keepOnlineLayout = (RelativeLayout) findViewById(R.id.rl_keepOnline);
		keepOnlineIcon = (ImageView) findViewById(R.id.iv_keep_online);

		roamingIntroduceLayout = (RelativeLayout) findViewById(R.id.rl_roaming_introduce);
		helpLayout = (RelativeLayout) findViewById(R.id.rl_help);
		updateLayout = (RelativeLayout) findViewById(R.id.rl_update);
		feedbackLayout = (RelativeLayout) findViewById(R.id.rl_feedback);
		aboutLayout = (RelativeLayout) findViewById(R.id.rl_about);
		accountLogoutLayout = (RelativeLayout) findViewById(R.id.rl_accout_loginout);
		logoutButton = (TextView) findViewById(R.id.btn_logout);
	}

	/**
	 * All twelve clickable views route to onClick, which dispatches by view id.
	 */
	private void bindClickListeners() {
		titleBack.setOnClickListener(this);
		realtimeProtectionLayout.setOnClickListener(this);//实时防护
		findWlanLayout.setOnClickListener(this);//找WLAN
		autoOfflineLayout.setOnClickListener(this);//自动下线
		keepOnlineLayout.setOnClickListener(this);//保持上网
		roamingIntroduceLayout.setOnClickListener(this);
		helpLayout.setOnClickListener(this);
		updateLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		logoutButton.setOnClickListener(this);
		accountLogoutLayout.setOnClickListener(this);

	}

	@Override
	protected void initData() {
		super.initData();
		connectedSsid = WifiUtils.getConnectedSsid(this);
		((CMCCApplication) getApplication()).getCmccManager().getCmccState().setRunState(ConstantDefine.RUN_STATE_SETUP);
		manager = ((CMCCApplication) getApplication()).getCmccManager();
		// Taken from the static application instance; clearUserData removes account-related
		// entries from it.
		cacheStore = CMCCApplication.sharedApp.getAppConfigHelper();
		prefsEditor = getSharedPreferences("managerset_preference", Context.MODE_PRIVATE).edit();

	}

	/**
	 * 以下为各个功能的响应方法
	 * */

	private void openAbout() {
		CommonHelper.getInstance().recordEvent(this, "about_cmccwifi", "", null);
		Intent intent = new Intent(SetUpActivity.this,
				AboutActivity.class);
		// SINGLE_TOP with CLEAR_TOP reuses an AboutActivity already in the task, clearing
		// activities above it instead of stacking a second copy. Feedback, help and the roaming
		// guide use the same flags.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		// Each page opened with these flags also clears the manager's front-ground-detect flag;
		// the auto-offline and account-logout pages are started without doing so.
		manager.setNeedFrontGroundDetect(false);
	}

	private void openFeedback() {
		Intent intent = new Intent(SetUpActivity.this, FeedbackActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		manager.setNeedFrontGroundDetect(false);
	}

	private void checkUpdate() {
		LogUtil2.logInfo("KPT_TEST", "SetUpActivity---checkUpdate()");
		// Taps within 1000 ms of the previous tap are dropped but still move the timestamp, so the
		// window restarts. Taps at 0, 600 and 1500 ms run only the first, because 1500 is 900 ms
		// after 600. The first tap always passes because the field starts at 0.
		if(System.currentTimeMillis() - lastUpdateCheckTime < 1000) {
			lastUpdateCheckTime = System.currentTimeMillis();
			return;
		}
		lastUpdateCheckTime = System.currentTimeMillis();
		CommonHelper.getInstance().recordEvent(this, "checkUpdate", "", null);
		// A new checker is built for each accepted tap and is given this activity, the application
		// context, the manager, its preferences and messageHandler.
		UpdateChecker checker = new UpdateChecker(this, getApplicationContext(),
				manager, manager.getMperferce(), messageHandler);
		checker.checkUpdateManually();
	}

	private void openHelp() {

		CommonHelper.getInstance().recordEvent(this, "help_cmccwifi_2", "", null);
		Intent intent = new Intent(SetUpActivity.this, HelpActivity.class);
		// The help page is a bundled asset, passed in the help_url extra.
		intent.putExtra("help_url", "file:///android_asset/help.htm");
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		manager.setNeedFrontGroundDetect(false);
	}

	private void openRoamingGuide() {
		CommonHelper.getInstance().recordEvent(this, "roamingWLANGuide", "", null);
		Intent intent = new Intent(SetUpActivity.this, RoamHelpActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Started with request code 0 so onActivityResult can react to the guide's result.
		this.startActivityForResult(intent, 0);
		manager.setNeedFrontGroundDetect(false);
	}

	private void openAutoOfflineSetting() {
		CommonHelper.getInstance().recordEvent(this, "click_auto_offline", "", null);
		startActivity(new Intent(SetUpActivity.this, RemindSettingActivity.class));
	}

	private void toggleKeepLogin() {
		// The stored value decides the direction. Turning keep-online off only saves and records
		// the event; turning it on also clears the time and flow reminder switches.
		if (manager.getMperferce().is_keep_login) {
			keepOnlineIcon.setImageResource(R.drawable.change_wifi_icon_check_btn);
			CmccWifiUtils.saveObjectValue(this, "is_keep_login", false);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("more_cmcc_online", "off");
			CommonHelper.getInstance().recordEvent(this, "more_cmcc_online", "", map);
		} else {
			keepOnlineIcon.setImageResource(R.drawable.icon_onoff_on);
			CmccWifiUtils.saveObjectValue(this, "is_keep_login", true);
			// 保持上网时   限时提醒 和   流量 提醒功能会关闭
			CmccWifiUtils.saveBoolean(this, "is_remind_time_limit_on", false);
			CmccWifiUtils.saveBoolean(this, "is_remind_flow_limit_on", false);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("more_cmcc_online", "on");
			CommonHelper.getInstance().recordEvent(this, "more_cmcc_online", "", map);
		}
		// Redraws the auto-offline summary after the limit switches may have changed.
		refreshAutoOfflineInfo();
	}

	private void toggleRemindWlan() {
		// Mode "2" means the reminder is off and anything else counts as on. A tap while off
		// writes "1"; a tap while on writes "2" and cancels the notification whose id is
		// status_bar_switch_apps_wifi_problem.
		if (manager.getMperferce().pref_hot_remind_mode.equals("2")) {
			CommonHelper.getInstance().recordEvent(this,"remindWLAN_on","",null);
			remindWlanIcon.setImageResource(R.drawable.icon_onoff_on);
			CmccWifiUtils.saveObjectValue(SetUpActivity.this, "pref_hot_remind_mode", "1");
		} else {
			CommonHelper.getInstance().recordEvent(this, "remindWLAN_off","",null);
			remindWlanIcon.setImageResource(R.drawable.change_wifi_icon_check_btn);
			CmccWifiUtils.saveObjectValue(SetUpActivity.this, "pref_hot_remind_mode", "2");
			NotificationHelper.cancelNotification(SetUpActivity.this,R.drawable.status_bar_switch_apps_wifi_problem);
		}
	}

	private void showLogoutConfirm() {
		String alertMessage ="是否退出登录";
		CmccWifiUtils.showRewriteDialog(this, null, alertMessage, true,
				getString(R.string.yes),
				getString(R.string.no), new RetryListener() {

					@Override
					public void onRetry() {
						// On "yes", the SSO helper is released and the logout flag set before
						// local data is wiped. Then message 1 hides the logout entries, and the
						// ACTION_CHANGE_MYIFO broadcast is sent.
						UmcAuthHelper umcAuth = UmcAuthHelper.getInstance(SetUpActivity.this);
						umcAuth.releaseSsoHelper(SetUpActivity.this);
						SharedPrefs.putBoolean(SetUpActivity.this, "sp_key_logout", true);
						clearUserData();
						messageHandler.sendEmptyMessage(1);

						Intent intent=new Intent();
						intent.setAction("ACTION_CHANGE_MYIFO");
						sendBroadcast(intent);
					}

					@Override
					public void onGiveUp() {

					}
				}).show();
	}

	private void confirmLogout() {
		// Despite its name, phone holds the connected SSID, which is also the value shown in the
		// alert.
		final String phone = WifiUtils.getConnectedSsid(this);
		// True only for a non-null SSID that isCmccSsid rejects; a null SSID gives false.
		boolean isCmccLogin = phone != null ? !WifiUtils.isCmccSsid(phone) : false;
		// With no SSID, or one isCmccSsid accepts, plus a CMCC login reported by
		// NetworkLoginHelper, logout is blocked by a prompt whose OK opens MainActivity for
		// request 101. Otherwise the yes/no logout dialog follows.
		if (!isCmccLogin && NetworkLoginHelper.isCmccLoggedIn(this, manager)) {
			String alertMessage = "用户已登录" + phone + ",请先手动断开！";
			CmccWifiUtils.showRewriteDialog(this, null, alertMessage, true,
					getString(R.string.ok), null, new RetryListener() {

						@Override
						public void onRetry() {
							Intent intent = new Intent(SetUpActivity.this, MainActivity.class);
							startActivityForResult(intent, 101);
						}

						@Override
						public void onGiveUp() {

						}
					}).show();
		}else {
			showLogoutConfirm();
		}
	}

	public void showNewButton() {
		newButton.setVisibility(View.VISIBLE);
	}

	/**
	 * 各个view的响应方法
	 * */

	private void refreshLoginState() {
		// A non-empty wall number counts as logged in; null or "" hides both logout entries.
		loginAccount = CommonHelper.getInstance().getWallNumber(SetUpActivity.this, manager);
		boolean isLogin;

		isLogin = !TextUtils.isEmpty(loginAccount);

		if (isLogin) {
			logoutButton.setVisibility(View.VISIBLE);
			accountLogoutLayout.setVisibility(View.VISIBLE);
		} else {
			logoutButton.setVisibility(View.GONE);
			accountLogoutLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}




	/**
	 * 刷新实时防护状态
	 * */
	public void refreshRealtimeProtectionState() {
		// Only reads the flag; toggleRealtimeProtection writes it.
		if (manager.getMperferce().is_realtime_protection_on) {
			realtimeProtectionIcon.setImageResource(R.drawable.icon_onoff_on);
		} else {
			realtimeProtectionIcon.setImageResource(R.drawable.change_wifi_icon_check_btn);
		}

	}
	/**
	 * 切换实时防护状态
	 */
	public void toggleRealtimeProtection() {
		// Turning protection off also cancels the notification whose id is safety_small_icon;
		// onClick reports a click event after each toggle.
		if (manager.getMperferce().is_realtime_protection_on) {
			CmccWifiUtils.saveBoolean(SetUpActivity.this, "is_realtime_protection_on", false);//关闭实时防护
			realtimeProtectionIcon.setImageResource(R.drawable.change_wifi_icon_check_btn);
			NotificationHelper.cancelNotification(SetUpActivity.this, R.drawable.safety_small_icon);
		} else {
			CmccWifiUtils.saveBoolean(SetUpActivity.this, "is_realtime_protection_on", true);//开启实时防护
			realtimeProtectionIcon.setImageResource(R.drawable.icon_onoff_on);
		}
	}
	/**
	 * 刷新自动下线的情况
	 */
	public void refreshAutoOfflineInfo() {
		StringBuilder builder = new StringBuilder();
		// Example with the time limit on at 30 and the flow limit on at 100: "上网", then
		// auto_logout_time_tips with $time as 30, then "或", then auto_logout_flow_tips with $flow
		// as 100, then "后下线". With only flow on, "上网" replaces "或". With both off, only
		// auto_logout_tips is shown.
		if (manager.getMperferce().is_remind_time_limit_on
				|| manager.getMperferce().is_remind_flow_limit_on) {
			if (manager.getMperferce().is_remind_time_limit_on) {
				// 时间限定
				builder.append("上网");
				int limitTime = manager.getMperferce().remind_time_limit_min;
				builder.append(getResources().getString(R.string.auto_logout_time_tips).replace("$time",
						"" + limitTime));
			}
			if (manager.getMperferce().is_remind_flow_limit_on) {
				if (builder.length() > 0) {
					builder.append("或");
				} else {
					builder.append("上网");
				}
				// 流量限定
				int limitFlow = manager.getMperferce().remind_flow_limit_mb;
				builder.append(getResources().getString(R.string.auto_logout_flow_tips).replace("$flow",
						"" + limitFlow));
			}
			builder.append("后下线");
		} else {
			builder.append(getResources().getString(R.string.auto_logout_tips));
		}
		autoOfflineInfo.setText(builder.toString());
	}

	/**
	 * 刷新“查找WLAN”的状态
	 */
	public void refreshRemindWlanState(){
		// "2".equals lets a null mode show the switch as on.
		if("2".equals(manager.getMperferce().pref_hot_remind_mode)){
			remindWlanIcon.setImageResource(R.drawable.change_wifi_icon_check_btn);
		}else {
			remindWlanIcon.setImageResource(R.drawable.icon_onoff_on);

		}
	}

	/**
	 * 清除账号登录相关信息
	 */
	private void clearUserData() {
		//退出登录，清空账户和密码等信息
		AccountProvider.getInstance(this).clearAllAccountPrefs(this);
		//退出登录，清空登录过的WIFI相关信息
		SharedPrefs.removePreference(this, "isShowWlanFirst");
		// Login-related keys are removed one by one; the encrypted mail number is overwritten with
		// an empty string instead of removed.
		SharedPrefs.removePreference(this, "SDK_checkResultInfo");
		SharedPrefs.removePreference(this, "managerDetailWlanUrl");
		SharedPrefs.removePreference(this, "managerDetailLoadingTime");
		SharedPrefs.removePreference(this, "is_show_bv_mail_num");
		SharedPrefs.removePreference(this, "cmcc_token");
		SharedPrefs.removePreference(this, "is_verify");
		SharedPrefs.putEncryptedString(this, "sp_key_mail_num", "");
		//清空缓存
		CacheCleaner.clearCache(this);

		if (loginAccount != null) {//防止用户在登录时和注销时状态不同
			cacheStore.remove(loginAccount);
		}
		// These keys go for every account, while the account-keyed entry above goes only when
		// loginAccount was set.
		cacheStore.remove("showWlanUrlNull");
		cacheStore.remove("wlanTimeException");
		cacheStore.remove("key is upload device");

		prefsEditor.remove("num_attribution");
		// commit writes the removal synchronously, before the EventBus post that follows.
		prefsEditor.commit();
		//EventBus推送
		EventBus.getDefault().post(new ResultHolders.UnusedResultHolder());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the roaming guide's request 0 with RESULT_OK is handled: its data is passed on
		// unchanged to this screen's caller, and this screen closes. Other codes, including 101
		// from the logout prompt, are ignored.
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			this.setResult(Activity.RESULT_OK, data);
			SetUpActivity.this.finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_back:
				this.finish();
				break;
			case R.id.rl_about:
				openAbout();
				break;
			case R.id.rl_feedback:
				openFeedback();
				break;
			case R.id.rl_update:
				checkUpdate();
				break;
			case R.id.rl_help:
				openHelp();
				break;
			case R.id.rl_roaming_introduce:
				openRoamingGuide();
				break;
			case R.id.rl_find_wlan:
				toggleRemindWlan();
				break;
			case R.id.rl_keepOnline:
				toggleKeepLogin();
				break;
			case R.id.rl_aotu_dowmline:
				openAutoOfflineSetting();
				break;
			case R.id.rl_accout_loginout:
				openAccountLogout();
				break;
			case R.id.btn_logout:
				confirmLogout();
				break;
			case  R.id.rl_realtime_protection:
				toggleRealtimeProtection();
				//实时防护的设置页面
				CmccWifiUtils.reportEventWithMap(this, "tab_setup_real_time_pro_click", null);
				break;
			default:
				break;
		}
	}

	/**
	 * 设置页面，点击账户注销标签
	 * */
	private void openAccountLogout(){
		CommonHelper.getInstance().recordEvent(this, "set_logout_click", "", null);
		startActivity(new Intent(SetUpActivity.this, AccountLogoutActivity.class));
	}
}
