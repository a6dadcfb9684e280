package com.chinamobile.cmccwifi.newui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.chinamobile.cmccwifi.EditPasswordActivity;
import com.chinamobile.cmccwifi.HotAroundListActivity;
import com.chinamobile.cmccwifi.MainActivity;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.activity.SetUpActivity;
import com.chinamobile.cmccwifi.datamodule.Account;
import com.chinamobile.cmccwifi.datamodule.SecurityState;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.fragment.SmsDialogFragment;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.AccountHelper;
import com.chinamobile.cmccwifi.utils.NetworkChecker;
import com.chinamobile.cmccwifi.utils.NetworkManager;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.SharedPreferencesUtils;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.Utils;
import com.chinamobile.cmccwifi.utils.WLANUtils;
import com.chinamobile.cmccwifi.wxapi.WXEntryActivity;
import java.util.Calendar;

public class WLANSelectorActivity extends FragmentActivity implements
		View.OnClickListener {

	public CMCCManager mCMCCManager;

	private WifiManager mWifiManager;

	private ImageView wifiSwitch;

	private RelativeLayout mapOption, pkgOption, modifyPasswd;

	private RelativeLayout shareOption, settingOption, freeOption, exitOption;

	private Dialog exitDialog;

	private int showFlag;

	private int windowWidth;

	private PopupWindow toolPopupWindow;

	private String phoneNum;

	/**
	 * Starts a background check-in refresh: both branches run on a new thread and post message 18
	 * to mHandler so the UI updates on its own thread.
	 */
	private void RefreshCheckInIcon() {
		if (!mCMCCManager.getMperferce().ischeckin) {
			Thread IsCheckinConfigRunnable = new Thread() {
				@Override
				public void run() {
					if (Utils.isNetworkeAvailable(WLANSelectorActivity.this,
							mCMCCManager, false)) {
						RunLogCat.e("dbg:\t网络连通", "可查");
						Calendar calendar = Calendar.getInstance();
						int currentTime = calendar.get(Calendar.DAY_OF_MONTH);
						int updateTime = SharedPreferencesUtils.getValue(
								WLANSelectorActivity.this,
								"share_prefer_checkin_updatetime", 0);
						RunLogCat.e("dbg:\t" + currentTime, "updateTime"
								+ updateTime);
						// The stored value is a day of the month, not a full date, so the config
						// is fetched at most once per calendar day; the same day number in a later
						// month also matches and skips the fetch.
						if (currentTime != updateTime) {
							// Called from the worker thread, so this network request never blocks
							// the UI thread.
							mCMCCManager
									.clientConfigInfoForIscheckin("wlan.operator.example");
							RunLogCat.e("dbg:\t", "checkinconfig");
						}
						RunLogCat.e("dbg:\t",
								"ischeckin:"
										+ mCMCCManager.getMperferce().ischeckin);
						// Message 18 asks the handler to redraw the check-in state after the
						// config may have changed ischeckin.
						mHandler.sendEmptyMessage(18);
						RunLogCat.e("dbg:\t界面", "刷新");
						// The day is stored only when ischeckin became true, so while it stays
						// false the next call fetches the config again.
						if (mCMCCManager.getMperferce().ischeckin) {
							SharedPreferencesUtils
									.setValue(
											WLANSelectorActivity.this,
											"share_prefer_checkin_updatetime",
											currentTime);
						}
					}
					else {
						// Without general connectivity, the fetch is still tried when connected to
						// one of these named SSIDs.
						String ssid = WLANUtils
								.getConnectedAP(WLANSelectorActivity.this);
						if (ssid != null
								&& (ssid.equals("CMCC")
										|| ssid.equals("CMCC-EDU")
										|| ssid.equals(Constant.CMCC_FREE) || ssid
											.equals("CMCC-WEB"))) {
							RunLogCat.e("dbg:\t网络连通", "可查");
							Calendar calendar = Calendar.getInstance();
							int currentTime = calendar
									.get(Calendar.DAY_OF_MONTH);
							int updateTime = SharedPreferencesUtils.getValue(
									WLANSelectorActivity.this,
									"share_prefer_checkin_updatetime", 0);
							RunLogCat.e("dbg:\t" + currentTime, "updateTime"
									+ updateTime);
							if (currentTime != updateTime) {
								mCMCCManager
										.clientConfigInfoForIscheckin("wlan.operator.example");
								RunLogCat.e("dbg:\t", "checkinconfig");
							}
							mHandler.sendEmptyMessage(18);
							RunLogCat.e("dbg:\t",
									"ischeckin:"
											+ mCMCCManager.getMperferce().ischeckin);
							if (mCMCCManager.getMperferce().ischeckin) {
								SharedPreferencesUtils
										.setValue(
												WLANSelectorActivity.this,
												"share_prefer_checkin_updatetime",
												currentTime);
							}
						}
						// Message 18 is sent here even when the SSID test fails, so the UI
						// refreshes on every path; when the SSID matches, it is sent twice.
						RunLogCat.e("dbg:\t界面", "刷新");
						mHandler.sendEmptyMessage(18);
					}
					// This log line runs on every path, including the ones that had a network.
					RunLogCat.e("dbg:\t网络不连通", "不可查");
				}
			};
			IsCheckinConfigRunnable.start();
		} else {
			// When ischeckin is already true, the day is stored after every completed check, not
			// only when ischeckin is set.
			Thread IsCheckinConfigRunnable = new Thread() {
				@Override
				public void run() {
					if (Utils.isNetworkeAvailable(WLANSelectorActivity.this,
							mCMCCManager, false)) {
						RunLogCat.e("dbg:\t网络连通", "可查");
						Calendar calendar = Calendar.getInstance();
						int currentTime = calendar.get(Calendar.DAY_OF_MONTH);
						int updateTime = SharedPreferencesUtils.getValue(
								WLANSelectorActivity.this,
								"share_prefer_checkin_updatetime", 0);
						RunLogCat.e("dbg:\t" + currentTime, "updateTime"
								+ updateTime);
						if (currentTime != updateTime) {
							mCMCCManager
									.clientConfigInfoForIscheckin("wlan.operator.example");
							RunLogCat.e("dbg:\t", "checkinconfig");
						}
						RunLogCat.e("dbg:\t",
								"ischeckin:"
										+ mCMCCManager.getMperferce().ischeckin);
						mHandler.sendEmptyMessage(18);
						RunLogCat.e("dbg:\t界面", "刷新");
						SharedPreferencesUtils.setValue(
								WLANSelectorActivity.this,
								"share_prefer_checkin_updatetime",
								currentTime);
					}
					else {
						String ssid = WLANUtils
								.getConnectedAP(WLANSelectorActivity.this);
						if (ssid != null
								&& (ssid.equals("CMCC")
										|| ssid.equals("CMCC-EDU")
										|| ssid.equals(Constant.CMCC_FREE) || ssid
											.equals("CMCC-WEB"))) {
							RunLogCat.e("dbg:\t网络连通", "可查");
							Calendar calendar = Calendar.getInstance();
							int currentTime = calendar
									.get(Calendar.DAY_OF_MONTH);
							int updateTime = SharedPreferencesUtils.getValue(
									WLANSelectorActivity.this,
									"share_prefer_checkin_updatetime", 0);
							RunLogCat.e("dbg:\t" + currentTime, "updateTime"
									+ updateTime);
							if (currentTime != updateTime) {
								mCMCCManager
										.clientConfigInfoForIscheckin("wlan.operator.example");
								RunLogCat.e("dbg:\t", "checkinconfig");
							}
							mHandler.sendEmptyMessage(18);
							RunLogCat.e("dbg:\t",
									"ischeckin:"
											+ mCMCCManager.getMperferce().ischeckin);
							SharedPreferencesUtils
									.setValue(
											WLANSelectorActivity.this,
											"share_prefer_checkin_updatetime",
											currentTime);
						}

						RunLogCat.e("dbg:\t界面", "刷新");
						mHandler.sendEmptyMessage(18);
					}
					RunLogCat.e("dbg:\t网络不连通", "不可查");
				}
			};
			IsCheckinConfigRunnable.start();

		}

	}

	/**
	 * 首次调用时创建工具弹窗，随后延时发消息显示
	 */
	public void actionForTool() {

		if (toolPopupWindow == null) {
			// An UNSPECIFIED spec with size 0 lets the layout take its natural size, so
			// getMeasuredWidth gives the content width before the view is shown.
			int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			View mView = LayoutInflater.from(this).inflate(
					R.layout.conn_popup_menu, null);
			mView.measure(w, h);
			windowWidth = mView.getMeasuredWidth();

			// 地图快找
			mapOption = (RelativeLayout) mView.findViewById(R.id.map_option);
			// 退出客户端
			exitOption = (RelativeLayout) mView.findViewById(R.id.exit_option);
			// 套餐专区
			pkgOption = (RelativeLayout) mView.findViewById(R.id.pkg_option);
			// 分享上网
			shareOption = (RelativeLayout) mView
					.findViewById(R.id.share_option);
			// 常用设置
			settingOption = (RelativeLayout) mView
					.findViewById(R.id.setting_option);
			// 免费专区
			freeOption = (RelativeLayout) mView.findViewById(R.id.free_option);

			// 修改密码
			modifyPasswd = (RelativeLayout) mView
					.findViewById(R.id.modify_passwd);

			// These rows all route to this activity's onClick, which switches on the view id.
			shareOption.setOnClickListener(this);
			mapOption.setOnClickListener(this);
			exitOption.setOnClickListener(this);
			pkgOption.setOnClickListener(this);
			settingOption.setOnClickListener(this);
			freeOption.setOnClickListener(this);
			modifyPasswd.setOnClickListener(this);

			toolPopupWindow = new PopupWindow(mView);
			toolPopupWindow.setWidth(LayoutParams.WRAP_CONTENT);
			toolPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
			toolPopupWindow.setFocusable(true);
			toolPopupWindow.setOutsideTouchable(true);
			// A background drawable is set so the outside-touchable popup can be dismissed by a
			// touch outside it or by the back key.
			toolPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		}
		// Message 19 shows the popup after 100 ms instead of right away.
		mHandler.sendEmptyMessageDelayed(19, 100);

	}

	@Override
	public void onClick(View v) {
		// The connected SSID is read once per click and sent with the analytics events below; it
		// may be null.
		String currentSSID = WLANUtils.getConnectedAP(this);
		switch (v.getId()) {
		case R.id.check_in_entry:
		{
			intentUserSignInDate();
		}
			break;
		case R.id.iv_setting:
			actionForTool();
			break;
		case R.id.wifi_switch:
			// Enabling goes through the parent activity group, while disabling is done here
			// directly.
			if (!mWifiManager.isWifiEnabled()){
				
				/**
				 * 打开WLAN 网络
				 */
				Utils.setUpLoadWangDaParams(this, "click_wlan_network", "");
				mCMCCManager.mobclickAgentOnEvent(this, "click_wlan_network", null);
				
				((WLANActivityGroup) getParent()).openWifi();
			}
			else {
				
				WLANUtils.disableWLAN(this);
			}
			break;
		case R.id.rl_click_login://此处查验按钮时弹窗引导
			showFlag = 2;
			
			// showFlag is set to 2 before the check so isNeedShowDialog can see which entry called
			// it; the result is not used here.
			if (isNeedShowDialog()) {
				
			}
			break;
		case R.id.map_option:// 地图快找

			/**
			 * 地图快找
			 */
			Utils.setUpLoadWangDaParams(this, "click_hotspots_maps", currentSSID);
			mCMCCManager.mobClickAgentOnEvent(this, "click_hotspots_maps",
					new String[][] { { "ssid", currentSSID } });

			final NetworkChecker nc = new NetworkChecker(this,
					getParent(), mCMCCManager.getFrontGroudWlanStateChangeTool());
			// The login state is read from the application's manager instance, not from
			// mCMCCManager; the null test only covers mCMCCManager.
			boolean islogin = mCMCCManager != null && ((CMCCApplication)getApplication()).getCMCCManager().getCmccState().getmConnState().isConnected();
			nc.checkNetwork(islogin, new NetworkChecker.ICallback() {
				
				@Override
				public void onNetworkInvalid() {
					
					
				}
				
				@Override
				public void onNetworkAvailable() {
					
					Intent i = new Intent(WLANSelectorActivity.this,
							HotAroundListActivity.class);
					// CLEAR_TOP with SINGLE_TOP reuses an existing instance at the top instead of
					// stacking a second one.
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivityForResult(i, 0);
					// Front-ground detection is turned off while the map screen is open.
					mCMCCManager.setNeedFrontGroundDetect(false);
				}
				
				@Override
				public boolean gotoLogin() {
					
					return false;
				}
			}, mCMCCManager.getMperferce().judgeRoaming);
			
			dismissToolWin();
			break;
		case R.id.pkg_option:// 套餐专区

			/**
			 * 套餐专区
			 */
			Utils.setUpLoadWangDaParams(this, "click_set_maps", currentSSID);
			mCMCCManager.mobClickAgentOnEvent(this, "click_set_maps",
					new String[][] { { "ssid", currentSSID } });

			// Switching tabs needs the activity group and its MainActivity parent; when there is
			// no group, the tab is not changed.
			WLANActivityGroup pkgOptionActivityGroup = (WLANActivityGroup) getParent();
			if (pkgOptionActivityGroup != null) {
				((MainActivity) pkgOptionActivityGroup.getParent())
						.setCurrentTab("package_introduction");
			}
			dismissToolWin();
			break;
		case R.id.free_option:// 免费专区

			enterFreeNetWork();
			dismissToolWin();

			break;
		case R.id.share_option:// 分享上网

			/**
			 * 分享
			 */
			Utils.setUpLoadWangDaParams(this, "click_share_maps", currentSSID);
			mCMCCManager.mobClickAgentOnEvent(this, "click_share_maps",
					new String[][] { { "ssid", currentSSID } });
			checkNetwork(1);
			dismissToolWin();
			break;
		case R.id.exit_option:// 退出客户端

			/**
			 * 退出客户端
			 */
			if (null == exitDialog) {
				WLANActivityGroup exitOptionActivityGroup = (WLANActivityGroup) getParent();
				MainActivity mainActivity = ((MainActivity) exitOptionActivityGroup
						.getParent());
				exitDialog = mainActivity.exitTipsDialog(
						getString(R.string.exit_client), getString(R.string.ok),
						getString(R.string.cancel),
						1);
				exitDialog.show();
			}
			if (null != exitDialog && !exitDialog.isShowing())
				exitDialog.show();
			dismissToolWin();
			break;
		case R.id.setting_option:// 常用设置

			/**
			 * 常用设置
			 */
			Utils.setUpLoadWangDaParams(this, "click_common_maps", currentSSID);
			mCMCCManager.mobClickAgentOnEvent(this, "click_common_maps",
					new String[][] { { "ssid", currentSSID } });

			Intent toSettingIntent = new Intent(this, SetUpActivity.class);

			toSettingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Started through the parent, so the result goes to the parent activity, not to this
			// one.
			getParent().startActivityForResult(toSettingIntent, 0);

			dismissToolWin();
			break;
		case R.id.modify_passwd:
			actionForModifyPasswd();
			dismissToolWin();
			break;
		}
	}

	public void dismissToolWin() {
		if (toolPopupWindow != null && toolPopupWindow.isShowing()) {
			toolPopupWindow.dismiss();
		}
	}

	public void checkWifiSwitchState() {
		if (mWifiManager.isWifiEnabled()) {
			wifiSwitch.setImageResource(R.drawable.toolbar_wifi_switch_opened);
		}
		else {
			wifiSwitch.setImageResource(R.drawable.toolbar_wifi_switch_closed);
		}
	}

	/**
	 * 检查网络（登陆||预登陆）
	 */
	public void checkNetwork(final int flag) {
		final NetworkChecker nc = new NetworkChecker(this, getParent(),
				mCMCCManager.getFrontGroudWlanStateChangeTool());
		// Login states 11, 21 and 31, or web state 51, count as logged in; the same object is used
		// again below without a null test.
		nc.checkNetwork(
				mCMCCManager != null
						&& (mCMCCManager.getMperferce().cmccs_login_state == 11
								|| mCMCCManager.getMperferce().cmccs_login_state == 21
								|| mCMCCManager.getMperferce().cmccs_login_state == 31 || mCMCCManager
								.getMperferce().cmccs_login_state_web == 51),
				new NetworkChecker.ICallback() {

					@Override
					public void onNetworkInvalid() {

					}

					@Override
					public void onNetworkAvailable() {

						if (flag == 1) {
							actionForShare();
						}
					}

					@Override
					public boolean gotoLogin() {

						return false;
					}
				}, mCMCCManager.getMperferce().judgeRoaming);

	}

	/**
	 * Warns by toast when there is no normal network, but still goes on to authenticate or share.
	 */
	public void actionForShare() {
		checkIsNormalNetWork();

		if (!isUserAuthed()) {
			auth(WXEntryActivity.class);
		}
		else {
			 // The user's phoneNum field is sent here, not the local variable in isUserAuthed,
			 // which hides the field.
			 String SSID = WLANUtils.getConnectedAP(this);
			 Utils.setUpLoadWangDaParams(this, "wx_click", SSID,
			 getString(R.string.share), phoneNum);
			Intent intent = new Intent(this, WXEntryActivity.class);
			startActivityForResult(intent, 1);
		}
		
	}

	private void checkIsNormalNetWork() {
		if (!NetworkChecker.checkNetWithoutPreLogin(this, mCMCCManager)) {
			ToastUtil.show(this,
					getString(R.string.score_no_internet));
		}
	}
	/**
	 * A user counts as authed when the account of type 5 has a non-empty name; the account itself
	 * is assumed non-null.
	 */
	public boolean isUserAuthed() {
		Account account = AccountHelper.getInstance(this).getAccount(5);
		String phoneNum = account.getName();
		if (!TextUtils.isEmpty(phoneNum)) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Shows the SMS verification dialog; only a successful check opens clas with request code 1,
	 * and a failure is ignored.
	 */
	public void auth(final Class<?> clas) {
		SmsDialogFragment sdf = new SmsDialogFragment();
		FragmentManager fm = getSupportFragmentManager();
		
		sdf.setCallBack(new SmsDialogFragment.OnVerifyListener() {
			@Override
			public void success(String phoneNum, boolean success,
					final SmsDialogFragment fragment) {

				Intent intent = new Intent(WLANSelectorActivity.this,clas);
				startActivityForResult(intent, 1);
			}

			@Override
			public void failure(String errorDesc, String errorCode,
					boolean cancel) {

			}

		});
		sdf.show(fm, SmsDialogFragment.class.getSimpleName());
		
	}
	
	
	/**
	 * 修改密码
	 */

	public void actionForModifyPasswd() {
		mCMCCManager.mobclickAgentOnEvent(this, "changePwd", null);

		TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		// Changing the password needs a ready SIM from China Mobile; otherwise an explanation
		// dialog is shown on the parent.
		if (NetworkManager.getSimState(mTelephonyManager) == TelephonyManager.SIM_STATE_READY) {
			if (Utils.isChinaMobilePhone(mTelephonyManager)) {
				Intent intent = new Intent(this, EditPasswordActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				// As with the map screen, front-ground detection is turned off when the password
				// editor opens.
				mCMCCManager.setNeedFrontGroundDetect(false);
			}
			else {
				Utils.createDialogWithChoice(getParent(),
						getString(R.string.edit_password),
						getString(R.string.not_chinamobile_sim), true,
						getString(R.string.ok), null, null).show();
			}
		}
		else {
			Utils.createDialogWithChoice(getParent(),
					getString(R.string.edit_password),
					getString(R.string.no_sim), true, getString(R.string.ok),
					null, null).show();
		}
	}

	/**
	 * Maps each DNS-check broadcast action to a SecurityState and refreshes the list; any other
	 * action is ignored.
	 */
	public class DNSResultReceiver extends BroadcastReceiver{
		public static final String ACTION_DNS_CHECKING = "action_dns_checking";
		public static final String ACTION_DNS_SAFE = "action_dns_safe";
		public static final String ACTION_DNS_UNCHECK = "action_dns_uncheck";
		public static final String ACTION_DNS_UNSAFE = "action_dns_unsafe";

		@Override
		public void onReceive(Context context, Intent intent) {
			if(ACTION_DNS_UNCHECK.equals(intent.getAction())) {
				Utils.writeLog("DNSCheck front ground action_dns_uncheck");
				securityState = SecurityState.UNCHECK;
				updateListAdapterData();
			}else if(ACTION_DNS_CHECKING.equals(intent.getAction())) {
				Utils.writeLog("DNSCheck front ground action_dns_checking");
				securityState = SecurityState.CHECKING;
				updateListAdapterData();
			}else if(ACTION_DNS_SAFE.equals(intent.getAction())) {
				Utils.writeLog("DNSCheck front ground action_dns_safe");
				securityState = SecurityState.SAFE;
				updateListAdapterData();
			}else if(ACTION_DNS_UNSAFE.equals(intent.getAction())) {
				Utils.writeLog("DNSCheck front ground action_dns_unsafe");
				securityState = SecurityState.UNSAFE;
				updateListAdapterData();
			}
		}
	}

	/**
	 * Starts as UNKNOW until the first DNS broadcast arrives.
	 */
	private SecurityState securityState = SecurityState.UNKNOW;
}
