/*
 * Collects an account and password for the "CMCC-WEB" network in a popup, checks them, and runs
 * the portal login on a worker thread through CMCCManager. Results go back to the caller's Handler
 * as Message codes, and UI work from worker threads is posted to that Handler or to tipHandler.
 * The constructor only inflates and binds views; showPopup must run initPopupLayout before each
 * display to size the window, prefill the account and reset the checkboxes. Links in the window
 * request an account by SMS, fetch a dynamic password at most once a minute, or open the
 * free-traffic screen. A login that returns the roaming status asks for confirmation and then
 * continues in roamLogin, while being on mobile data blocks login with a prompt to open settings.
 */
package com.chinamobile.cmccwifi.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.chinaMobile.MobileAgent;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.activity.FreeFluxPrefectureActivity;
import com.chinamobile.cmccwifi.activity.MainActivity;
import com.chinamobile.cmccwifi.business.PortalAuthenticator;
import com.chinamobile.cmccwifi.callback.RetryListener;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.datamodule.CMCCKeyValueList;
import com.chinamobile.cmccwifi.datamodule.ErrorLogModule;
import com.chinamobile.cmccwifi.datamodule.ErrorMessagesModule;
import com.chinamobile.cmccwifi.datamodule.GovBusinessStatusModule;
import com.chinamobile.cmccwifi.datamodule.PortalResponseObj;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.receiver.SmsReceiver;
import com.chinamobile.cmccwifi.utils.CommonHelper;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.DualSimHelper;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.RoamingTools;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.WifiUtils;
import com.umeng.analytics.MobclickAgent;

/***
 * CMCC-WEB登录窗口
 */
public class WebLoginPoupWindow extends PopupWindow implements View.OnClickListener,CustomGestureLayout.OnGestrueListener {
	/**
	 * Inflated once in the constructor and installed again as the content view on every showPopup
	 * call.
	 */
	private View contentView;
	private EditText accountInput;
	private EditText passwordInput;
	private TextView getAccountLink;
	private TextView dyPasswordLink;
	private CheckBox rememberCheck;
	private CheckBox autoLoginCheck;
	private TextView loginButton;
	private Activity activity;
	/**
	 * Waiting dialog shown while a dynamic-password request runs; each result branch dismisses it
	 * if it is still showing.
	 */
	private Dialog passwordDialog;
	/**
	 * Trimmed account text last used by requestDynamicPassword.
	 */
	private String phoneNumber;
	private TextView operatorText;
	/**
	 * Filled once in the constructor; its heightPixels is the starting point for the popup height
	 * in initPopupLayout.
	 */
	private DisplayMetrics displayMetrics;
	private CMCCManager cmccManager;
	private SmsReceiver smsReceiver;
	/**
	 * Caller's Handler: it receives the login result codes, and the dynamic-password worker posts
	 * its dialog work to it.
	 */
	private Handler callbackHandler;
	private ImageView closeImage;
	/**
	 * Set when initPopupLayout prefills the account field; the saved password is restored only
	 * while this is true.
	 */
	private boolean accountPrefilled = false;
	/**
	 * The "free_num" preference file holds the saved web password, the remember-password flag and
	 * the auto-login flag.
	 */
	private SharedPreferences prefs;
	/**
	 * Root layout of the popup; its gesture callback lands in onGesture, which dismisses the
	 * window.
	 */
	private CustomGestureLayout gestureLayout;

	/**
	 * Inflates the layout with no parent so the popup can own it; sizing and showing wait for
	 * showPopup.
	 */
	public WebLoginPoupWindow(final Activity activity, Handler handler) {

		this.callbackHandler = handler;
		this.activity = activity;
		contentView = ((LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.cmcc_web_login_layout2, null, false);

		// activity must already be assigned here, because bindViews takes the manager from its
		// application context.
		bindViews(contentView);

		displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		prefs = activity.getApplicationContext().getSharedPreferences(
				"free_num", Context.MODE_APPEND);

	}

	/**
	 * Sizes the popup to the screen height minus the anchor, the tab bar and the status bar, then
	 * restores saved input and window behaviour. It must run before showAsDropDown.
	 */
	private void initPopupLayout(View parent) {

		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// Measuring with unbounded specs gives the anchor its natural height even if it has not
		// been laid out yet.
		parent.measure(0, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int navigationBarHeight = parent.getMeasuredHeight();

		// Assumes the hosting activity sits two levels below a MainActivity; any other nesting
		// fails at this cast.
		RadioGroup radioGroup = (RadioGroup) ((MainActivity) (activity
				.getParent().getParent())).findViewById(R.id.main_radiogroup);

		// getMeasuredHeight returns the last measured value, so an unmeasured tab bar counts as 0.
		int tabBarHeight = radioGroup.getMeasuredHeight();

		// Example: a 1920 px screen, a 120 px anchor, a 150 px tab bar and a 60 px status bar give
		// a popup height of 1920 - 120 - 150 - 60 = 1590 px.
		setHeight(displayMetrics.heightPixels - navigationBarHeight
				- tabBarHeight
				- CmccWifiUtils.getStatusBarHeight(activity));
		// Auto-login always starts unchecked on each show, while remember-password is set checked
		// further down.
		autoLoginCheck.setChecked(false);
		// Prefill order: the stored CMCC number wins; the synchronous phone number is used only
		// when that is empty.
		if (!TextUtils.isEmpty(cmccManager.getMperferce().pref_cmcc_num)) {
			accountInput.setText(cmccManager.getMperferce().pref_cmcc_num);
			accountPrefilled = true;
		} else {
			if (!TextUtils.isEmpty(cmccManager.getMperferce().encrypted_synchronous_phone_num)) {
				accountInput.setText(cmccManager.getMperferce().encrypted_synchronous_phone_num);
				accountPrefilled = true;
			}
		}
		// The saved password is passed through encryptWithAppKey and restored only when that
		// result is non-empty and an account was prefilled.
		if (!TextUtils.isEmpty(CmccWifiUtils.encryptWithAppKey(prefs.getString("encrypted_web_password", ""))) && accountPrefilled)
			passwordInput.setText(CmccWifiUtils.encryptWithAppKey(prefs.getString("encrypted_web_password", "")));

		setAnimationStyle(R.style.PopupWindowAniam_Top);

		// A non-null background drawable lets outside touches dismiss the popup on older Android
		// releases; 0xB0 alpha gives a dim overlay.
		setBackgroundDrawable(new ColorDrawable(0xB0000000));
		setOutsideTouchable(true);
		// Focusable is needed for the EditText fields to take keyboard input inside a PopupWindow.
		setFocusable(true);
		rememberCheck.setChecked(true);
		// setSoftInputMode replaces the whole mode, so the second call is the one that takes
		// effect: the window pans to keep the focused field above the keyboard.
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

	}

	/**
	 * Looks up every view from the inflated layout, wires click handling to this class and ties
	 * the two checkboxes together.
	 */
	private void bindViews(View view) {
		gestureLayout = (CustomGestureLayout) view.findViewById(R.id.cmccweb_layout);
		gestureLayout.setOnGestrueListener(this);
		// The manager is cached here; the other methods use this field without fetching it again,
		// except sendSms.
		cmccManager = ((CMCCApplication) activity.getApplicationContext())
				.getCMCCManager();
		rememberCheck = ((CheckBox) view
				.findViewById(R.id.check_remeber_pwd));
		autoLoginCheck = ((CheckBox) view
				.findViewById(R.id.check_auto_login));
		accountInput = ((EditText) view
				.findViewById(R.id.account_et));
		closeImage = (ImageView) view.findViewById(R.id.shrinkage);
		passwordInput = ((EditText) view
				.findViewById(R.id.password_et));
		operatorText = (TextView) view.findViewById(R.id.cmcctype);

		View free_traffic = view.findViewById(R.id.free_traffic);
		free_traffic.setOnClickListener(this);

		getAccountLink = ((TextView) view.findViewById(R.id.get_account_tv));
		// setFlags replaces all paint flags with the underline flag alone, so anti-aliasing has to
		// be switched back on in the next line.
		getAccountLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		getAccountLink.getPaint().setAntiAlias(true);
		dyPasswordLink = ((TextView) view.findViewById(R.id.dy_password_tv));
		dyPasswordLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		dyPasswordLink.getPaint().setAntiAlias(true);
		loginButton = ((TextView) view.findViewById(R.id.login));

		getAccountLink.setOnClickListener(this);
		dyPasswordLink.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		// Both checkboxes route clicks to onClick, but only the auto-login id has a case there;
		// remember-password is handled by the change listener below.
		rememberCheck.setOnClickListener(this);
		autoLoginCheck.setOnClickListener(this);
		closeImage.setOnClickListener(this);

		// Unchecking remember-password forces auto-login off. The reverse link, where checking
		// auto-login turns remember on, lives in saveAutoLogin.
		rememberCheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (!isChecked) {
							autoLoginCheck.setChecked(false);
						}
					}
				});

		operatorText.setText("CMCC-WEB");
	}

	/**
	 * Dispatches the popup's clicks; login validates the input here before handing off to the
	 * asynchronous login method.
	 */
	@Override
	public void onClick(View v) {

		Intent myIntent = null;
		switch (v.getId()) {
		// Opens the free-traffic screen, records the click event and closes the popup.
		case R.id.free_traffic:
			myIntent = new Intent(activity, FreeFluxPrefectureActivity.class);
			activity.startActivity(myIntent);
			CommonHelper.getInstance().recordEvent(activity,
					"tab_connection_free_flow_click", "", null);
			dismiss();
			break;
		case R.id.get_account_tv:
			requestSmsAccount();
			break;
		case R.id.dy_password_tv:
			// On mobile data a dynamic-password request is refused with the roaming prompt
			// instead.
			if (isMobileNetwork())
			    showRoamingTips();
			 else 
				requestDynamicPassword();
			
			break;
		case R.id.login:
			// Login is blocked on mobile data before any input is read.
			if (isMobileNetwork()) {
				showRoamingTips();
				return;
			}
			String accountStr = accountInput.getText() == null ? ""
					: accountInput.getText().toString().trim();
			String passwordStr = passwordInput.getText() == null ? ""
					: passwordInput.getText().toString().trim();
			// The three empty checks show the same message but move focus differently: to the
			// account when it is missing, otherwise to the password.
			if (accountStr.length() == 0 && passwordStr.length() == 0) {
				((WLANSelectorActivity) activity).showMessageDialog(activity
						.getString(R.string.alert_cmcc_auto_input_empty));
				accountInput.requestFocus();
				break;
			}
			if (accountStr.length() == 0) {
				((WLANSelectorActivity) activity).showMessageDialog(activity
						.getString(R.string.alert_cmcc_auto_input_empty));
				accountInput.requestFocus();
				break;
			}
			if (passwordStr.length() == 0) {
				((WLANSelectorActivity) activity).showMessageDialog(activity
						.getString(R.string.alert_cmcc_auto_input_empty));
				passwordInput.requestFocus();
				break;
			}
			// Only the length is checked here, not digits; "1234567890" has 10 characters and is
			// rejected, while any 11-character string passes on to login.
			if (accountStr.length() != 11) {
				((WLANSelectorActivity) activity).showMessageDialog(activity
						.getString(R.string.alert_cmcc_num_err));
				accountInput.requestFocus();
				break;
			}
			// login returns at once after starting its thread, so the popup closes without waiting
			// for the result.
			login(accountStr, passwordStr, ConstantDefine.LOGIN_TYPE_ACCOUNT, null, "CMCC-WEB");
			dismiss();
			break;
		case R.id.check_auto_login:
			// The click fires after the checkbox has already toggled, so saveAutoLogin sees the
			// new state.
			saveAutoLogin();
			break;
		case R.id.shrinkage:
			dismiss();
			break;

		}

	}
	
	/**
	 * Kept as a field so the listener callbacks can dismiss the same dialog they belong to.
	 */
	private Dialog roamingDialog;

	/**
	 * Shows a cancelable yes/no dialog; "yes" opens the system data-roaming settings screen and
	 * both answers close the dialog.
	 */
	private void showRoamingTips() {
		// 提示先关闭数据流量
		roamingDialog = createDialog(
				"提示",
				"请先去关闭数据流量开关，才能正常使用！", true,
				"是", "否", new RetryListener() {
					@Override
					public void onRetry() {
						activity.startActivity(new Intent(
								Settings.ACTION_DATA_ROAMING_SETTINGS));
						roamingDialog.dismiss();
					}

					@Override
					public void onGiveUp() {
						roamingDialog.dismiss();

					}
				});
		roamingDialog.show();
	}
	
	/**
	 * Returns false when there is no active network, so an offline device is not treated as being
	 * on mobile data.
	 */
	private boolean isMobileNetwork() {
		ConnectivityManager connectivityManager = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null
				&& networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	/**
	 * Each call re-runs initPopupLayout, so the prefilled account, password and checkbox states
	 * are refreshed every time before the popup drops down below parent.
	 */
	public void showPopup(View parent) {
		initPopupLayout(parent);
		showAsDropDown(parent);
	}

	/**
	 * Persists the auto-login flag only when it can be honoured: checking it with an empty account
	 * or password shows a toast, unchecks it again and writes nothing.
	 */
	private void saveAutoLogin() {
		SharedPreferences.Editor editor = prefs.edit();

		if (autoLoginCheck.isChecked()) {
			String password = (passwordInput.getText() == null) ? "" : passwordInput.getText().toString().trim();
			String account = (accountInput.getText() == null) ? "" : accountInput.getText().toString().trim();
			if (account.length() == 0 && password.length() == 0) {
				ToastUtil.showShortTip(activity, activity.getString(R.string.alert_phone_pwd_empty));
				accountInput.requestFocus();
				autoLoginCheck.setChecked(false);
				return;
			}
			if (account.length() == 0) {
				ToastUtil.showShortTip(activity, activity.getString(R.string.alert_phone_empty));
				accountInput.requestFocus();
				autoLoginCheck.setChecked(false);
				return;
			}
			if (password.length() == 0) {
				ToastUtil.showShortTip(activity, activity.getString(R.string.alert_pwd_empty));
				passwordInput.requestFocus();
				autoLoginCheck.setChecked(false);
				return;
			}
		}
		// commit writes synchronously, so the flag is stored before the method returns.
		editor.putBoolean("auto_login_cmccweb", autoLoginCheck.isChecked());
		editor.commit();
		// Turning auto-login on also checks remember-password, since auto-login needs a stored
		// password.
		if (autoLoginCheck.isChecked()) {
			rememberCheck.setChecked(true);
			CommonHelper.getInstance().recordEvent(activity, "autoLogin", "", null);
		}
	}
	/**
	 * Called from the login worker after a successful login. With remember unchecked it clears the
	 * stored password and auto-login; otherwise it stores decryptWithAppKey(password). Both
	 * branches record the remember flag.
	 */
	private void savePassword(String password) {
		SharedPreferences.Editor editor = prefs.edit();
		if (!rememberCheck.isChecked()) {
			autoLoginCheck.setChecked(false);
			editor.putString("encrypted_web_password", "");
			editor.putBoolean("is_remeber_cmccweb_pwd", rememberCheck.isChecked());
			CommonHelper.getInstance().recordEvent(activity, "notRemeberPassword", "", null);
		} else {
			editor.putString("encrypted_web_password", CmccWifiUtils.decryptWithAppKey(password));
			editor.putBoolean("is_remeber_cmccweb_pwd", rememberCheck.isChecked());
		}

		// apply writes in the background, unlike the commit used in saveAutoLogin.
		editor.apply();

	}

	/**
	 * Starts a worker thread that announces the attempt (what = 114), blocks on cmccManager.login,
	 * and then branches on its status: 1, -1, 2, or any other value. Each branch updates the
	 * shared state and reports to callbackHandler.
	 */
	public void login(final String account, final String origPwd,
			final int loginType, final String autoLoginPwd, final String ssid) {
		CMCCApplication.sharedApp.setCurrentPageName(account);
		Log.i("WebLoginPoupWindow", "开始登录:"+"账号:"+account);
		final String password = origPwd;
		new Thread(new Runnable() {

			@Override
			public void run() {
				// what = 114 with the ssid as obj is sent before the blocking login call, so the
				// handler hears of the attempt first.
				Message connMs = new Message();
				connMs.obj = ssid;
				connMs.what = 114;
				callbackHandler.sendMessage(connMs);
				int status = cmccManager.login(
						(CMCCApplication) activity.getApplicationContext(),
						account, password, loginType,
						autoLoginPwd, ssid, false);
				Log.i("WebLoginPoupWindow","登陆结果"+status);

				// On status 1 the account and password are saved, the field is cleared, analytics
				// events are sent and the handler receives what = 113 with "ssid:account", e.g.
				// "CMCC-WEB:12345678901".
				if (status == 1) {
					
					
					CmccWifiUtils.saveObjectValue(activity, "pref_cmcc_num", account);
					savePassword(password);
					passwordInput.setText("");
					
					MobileAgent.onEvent(activity, "cmcc_web_click_login_success");
					MobclickAgent.onEvent(activity,
							"cmcc_web_click_login_success");
					CmccWifiUtils.reportEvent(activity,
							"cmcc_web_click_login_success", new String[] { "" });

					CmccWifiUtils.reportSsidEvent(activity,
							"ssid_cmcc_web_click_login_success", "",
							new String[] { "WEB登陆成功" });

					cmccManager.getCmccState().setLastPage(
							ConstantDefine.STATE_PAGE3);
					cmccManager.getCmccState().setPerLoginResult(0);// 一次登陆操作成功

					Message msg = callbackHandler.obtainMessage();
					msg.what = 113;
					msg.obj = ssid + ":" + account;
					callbackHandler.sendMessage(msg);

					cmccManager.getCmccState().setLastPage(
							ConstantDefine.STATE_PAGE3);
					cmccManager.updateCmccStateForAidl();
					((CMCCApplication) activity.getApplicationContext())
					.turnDataToBackgroud(false);
					((CMCCApplication) activity.getApplicationContext())
							.startPushMsgCheck();

					// origPwd is passed, which is the same string as password here.
					saveAutoCredentials(loginType, account, origPwd);
				} else if (status == -1) {
					// A failure while the ssid already counts as connected is reported as what =
					// 113 and returns early, skipping error logging and all preference changes.
					if (cmccManager.getCmccState().getmConnState().isConnected(activity, ssid)) {
						LogUtil2.logInfo("WebLoginPoupWindow", "已在线，失败结果不处理");
						Message msg = callbackHandler.obtainMessage();
						msg.what = 113;
						msg.obj = ssid + ":" + account;
						callbackHandler.sendMessage(msg);
						return;
					}

					// The error details come from the manager's last portal response, which the
					// login call just filled.
					PortalResponseObj cmccresObj = cmccManager
							.getCmccresObj();
					int loginErrorCode = cmccresObj.getCode();
					LogUtil2.logInfo("WebLoginPoupWindow", "错误返回码："
							+ loginErrorCode + "错误信息:" + cmccresObj.getMsg());
					// A failed login clears auto-login and the stored web password in the
					// application preferences, through the updatePerferce call below.
					CMCCKeyValueList updateItems = new CMCCKeyValueList();
					CMCCEntity cmccEntity = new CMCCEntity();
					cmccEntity.setKey("auto_login_cmccweb");
					cmccEntity.setValue(false);
					updateItems.getUpdateList().add(cmccEntity);
					CMCCEntity cmccEntityp = new CMCCEntity();
					cmccEntityp.setKey("encrypted_password_cmccweb");
					cmccEntityp.setValue("");
					updateItems.getUpdateList().add(cmccEntityp);

					String errorMsg = ErrorMessagesModule
							.getLoginErrorMessage(
									activity, cmccresObj);
					// For the free-login type, the free-login error text replaces the general one.
					if (loginType == ConstantDefine.LOGIN_TYPE_FREE) {// 登录免费流量
						errorMsg = ErrorMessagesModule
								.getFreeLoginErrorMessage(
										activity,
										cmccresObj);
					}

					ErrorLogModule errorLog = new ErrorLogModule(
							cmccresObj, errorMsg, "LOGIN",
							CmccWifiUtils.formatDate(System.currentTimeMillis(),
									"yyyy-MM-dd HH:mm:ss"));
					ErrorLogModule.uploadErrorLog(activity,
							cmccManager, errorLog);

					// The ssid is marked disconnected before the state is pushed out by
					// updateCmccStateForAidl.
					cmccManager.getCmccState().getmConnState()
							.setConnStatus(activity, false, ssid);
					if (updateItems.getUpdateList().size() > 0)
						((CMCCApplication) activity.getApplicationContext())
								.updatePerferce(updateItems);
					cmccManager.getCmccState().setLastPage(
							ConstantDefine.STATE_PAGE3);
					cmccManager.updateCmccStateForAidl();
					((CMCCApplication) activity.getApplicationContext())
							.turnDataToBackgroud(false);
					// Portal error code 3 is reported as what = 117 and every other code as 112;
					// both carry "ssid:errorMsg".
					if (loginErrorCode == 3) {
						Message msg = callbackHandler.obtainMessage();
						msg.what = 117;
						msg.obj = ssid + ":" + errorMsg;
						callbackHandler.sendMessage(msg);
					} else {
						Message msg = callbackHandler.obtainMessage();
						msg.what = 112;
						msg.obj = ssid + ":" + errorMsg;
						callbackHandler.sendMessage(msg);
					}
				} else if (status == 2) {
				    // Status 2 leads to the roaming confirmation dialog, which must be built on
				    // tipHandler's thread rather than on this worker.
				    tipHandler.sendEmptyMessage(8);
				} else {
					// For any other status, the three sub-cases all report what = 113 with
					// "ssid:account". They differ in whether the last usage is restored and the
					// credentials saved, or the ssid is marked disconnected.
					String connSsid = WifiUtils.getConnectedSsid(activity);
					boolean isGvBus = cmccManager.getOrgSsidCache()
							.containsKey(ssid);
					// isGvBus is true when the target ssid is in the manager's org ssid cache; the
					// org state is looked up by the ssid actually connected, not the requested
					// one.
					boolean isAPDetected = CmccWifiUtils.shouldRestoreLogin(activity,
							cmccManager.getCmccState(),
							cmccManager.getMperferce(), connSsid,
							isGvBus, (GovBusinessStatusModule) cmccManager.getOrgStateCache().get(connSsid));
					if (isAPDetected) {
						LogUtil2.logInfo("WebLoginPoupWindow", "异常断线，进行恢复");
						cmccManager.getFrontGroudWlanStateChangeTool().restoreLastUsage(connSsid,
										cmccManager.getMperferce(), isGvBus,
										(GovBusinessStatusModule) cmccManager.getOrgStateCache().get(connSsid));
						saveAutoCredentials(loginType, account, origPwd);// 保存凭证

						Message msg = callbackHandler.obtainMessage();
						msg.what = 113;
						msg.obj = ssid + ":" + account;
						callbackHandler.sendMessage(msg);
					} else {
						if (cmccManager.getCmccState().getmConnState()
								.isConnected(activity, ssid)) {
							LogUtil2.logInfo("WebLoginPoupWindow",
									"在线情况正常");
							cmccManager.getFrontGroudWlanStateChangeTool().restoreLastUsage(
											connSsid, cmccManager.getMperferce(), isGvBus,
											(GovBusinessStatusModule) cmccManager.getOrgStateCache().get(connSsid));
							saveAutoCredentials(loginType, account, origPwd);// 保存凭证
							Message msg = callbackHandler.obtainMessage();
							msg.what = 113;
							msg.obj = ssid + ":" + account;
							callbackHandler.sendMessage(msg);
						} else {
							LogUtil2.logInfo("WebLoginPoupWindow",
									"客户端外登录");
							// Judged as logged in outside the client: the ssid is marked
							// disconnected here, yet the handler still gets the same 113 code.
							cmccManager.getCmccState().getmConnState()
							.setConnStatus(activity, false, ssid);
							Message msg = callbackHandler.obtainMessage();
							msg.what = 113;
							msg.obj = ssid + ":" + account;
							callbackHandler.sendMessage(msg);
						}
					}

					cmccManager.getCmccState().setLastPage(
							ConstantDefine.STATE_PAGE3);
					cmccManager.updateCmccStateForAidl();
					((CMCCApplication) activity.getApplicationContext())
							.turnDataToBackgroud(false);
				}
			}

		}).start();
	}
	
	/**
	 * Created at field initialisation with no Looper argument, so it runs on the thread that built
	 * the popup. Message 8 shows the roaming-fee confirmation, with $ssid and $expenses replaced
	 * by the network name and the formatted roaming rate.
	 */
	private Handler tipHandler  = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.what == 8){
		    createDialog(
			    activity.getString(R.string.tips),
			    activity.getString(
				    R.string.roam_login_tips)
				    .replace(
					    "$ssid",
					    "CMCC-WEB")
					    .replace(
						    "$expenses",
						    RoamingTools
						    .formatRateShort(
							    activity,
							    RoamingTools
							    .getRoamingInfo(
								    activity,
								    "CMCC-WEB"))),
			false, activity.getString(R.string.ok),
				    activity.getString(R.string.cancel),
				    new RetryListener() {
					@Override
					public void onRetry() {
						// If the last login result is 5, the authenticator's pending login wait is
						// released and the result reset to -1 before the roaming login starts.
						if (cmccManager
								.getFrontGroudWlanStateChangeTool()
								.getCmccState()
								.getPerLoginResult() == 5) {
							PortalAuthenticator
							.getInstance(cmccManager
									.getFrontGroudWlanStateChangeTool())
									.releaseLoginWait();
							cmccManager
							.getFrontGroudWlanStateChangeTool()
							.getCmccState()
							.setPerLoginResult(-1);
						}

						// The account and password are read from the fields again at confirmation
						// time; the values login used are not carried in the message.
						roamLogin(accountInput.getText()
								.toString(), passwordInput
								.getText().toString(),
								"CMCC-WEB");

					}

					@Override
					public void onGiveUp() {
						
						// Declining reports what = 115 with "CMCC-WEB" and closes the popup.
						Message errMsg = callbackHandler.obtainMessage();
						errMsg.what = 115;
						errMsg.obj = "CMCC-WEB";
						callbackHandler.sendMessage(errMsg);

						dismiss();
					}
				}).show();
			}
		}
		};

		/**
		 * Builds the dialog on the hosting activity's parent and returns it unshown; callers must
		 * call show.
		 */
		protected Dialog createDialog(String title, String msg,
			boolean cancelable, String okString,
			String cancelString, RetryListener listener) {

		return CmccWifiUtils.showRewriteDialog(activity.getParent(), title, msg, cancelable,
				okString, cancelString, listener);
	}

	/**
	 * Runs the roaming login on its own thread. Status 0 records success state, stores login-state
	 * 51, the connected ssid and the logged-in IP, and reports what = 113 with the bare ssid. Any
	 * other status logs the error, reports 115 and stores login-state 52.
	 */
	private void roamLogin(final String account, final String password, final String ssid) {

		Thread roamloginThread = new Thread() {
			@Override
			public void run() {
				int roamingStatus = cmccManager
						.roamLogin(
								(CMCCApplication) activity
										.getApplicationContext(),
								account, password, ssid);

				if (roamingStatus == 0) {
					CMCCKeyValueList updateItems = new CMCCKeyValueList();
					cmccManager.getCmccState().setLastPage(
							ConstantDefine.STATE_PAGE3);

					cmccManager.getCmccState().setPerLoginResult(0);// 一次登陆操作成功

					// The connected ssid is read before the update list is applied, so net_type
					// records the network that was active at success.
					String currentNetName = WifiUtils.getConnectedSsid(activity);
					cmccManager.getFrontGroudWlanStateChangeTool()
							.onLoginStart(
									"CMCC-WEB",
									0L, 0L);

					CMCCEntity cmccEntity2 = new CMCCEntity();
					cmccEntity2
							.setKey("cmccs_login_state_web");
					cmccEntity2
							.setValue(51);
					updateItems.getUpdateList().add(cmccEntity2);

					cmccManager.getCmccState().setLastPage(
							ConstantDefine.STATE_PAGE3);
					cmccManager.updateCmccStateForAidl();
					((CMCCApplication) activity
							.getApplicationContext())
							.turnDataToBackgroud(false);
					((CMCCApplication) activity
							.getApplicationContext())
							.startPushMsgCheck();

					CMCCEntity cmccEntity3 = new CMCCEntity();
					cmccEntity3.setKey("net_type");
					cmccEntity3.setValue(currentNetName);
					updateItems.getUpdateList().add(cmccEntity3);
					CMCCEntity cmccEntity1 = new CMCCEntity();
					cmccEntity1
							.setKey("last_logined_ip");
					cmccEntity1.setValue(cmccManager.getLoginedUserIP());
					updateItems.getUpdateList().add(cmccEntity1);

					((CMCCApplication) activity
							.getApplicationContext())
							.updatePerferce(updateItems);

					cmccManager
							.handleSuccessNotify(
									R.string.notify_find_cmcc_and_logined,
									"CMCC-WEB");

					Message msg = callbackHandler.obtainMessage();
					msg.what = 113;// 成功
					msg.obj = ssid;
					callbackHandler.sendMessage(msg);

				} else {
					// The numeric roaming status is both the error code in the uploaded log and
					// the key for the error text.
					String errorMsg = RoamingTools.getRoamingErrorMessage(
							activity, roamingStatus);
					ErrorLogModule errorLog = new ErrorLogModule();
					errorLog.setErrorCode(roamingStatus + "");
					errorLog.setSummary(errorMsg);
					errorLog.setActionType("ROAMING_LOGIN");

					errorLog.setLogTime(CmccWifiUtils.formatDate(
							System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));

					ErrorLogModule.uploadErrorLog(activity, cmccManager,
							errorLog);

					Log.i("WebLoginPoupWindow", "错误信息:" + errorMsg);

					Message msg = callbackHandler.obtainMessage();
					msg.what = 115;// 失败
					msg.obj = "CMCC-WEB";
					callbackHandler.sendMessage(msg);

					CMCCKeyValueList updateItems = new CMCCKeyValueList();
					cmccManager.getCmccState().getmConnState()
							.setConnStatus(activity, false, "CMCC-WEB");
					CMCCEntity cmccEntity2 = new CMCCEntity();
					cmccEntity2
							.setKey("cmccs_login_state_web");
					cmccEntity2.setValue(52);
					updateItems.getUpdateList().add(cmccEntity2);

					if (updateItems.getUpdateList().size() > 0)
						((CMCCApplication) activity
								.getApplicationContext())
								.updatePerferce(updateItems);

					cmccManager.getCmccState().setLastPage(
							ConstantDefine.STATE_PAGE3);
					// The last login result is reset to -1 only when it still shows success (0);
					// any other value is left as it is.
					if (cmccManager.getCmccState()
							.getPerLoginResult() == 0)
						cmccManager.getCmccState().setPerLoginResult(-1);
					cmccManager.updateCmccStateForAidl();
					((CMCCApplication) activity
							.getApplicationContext())
							.turnDataToBackgroud(false);
				}

			}
		};
		// The thread id is registered with the manager before start, so it is known before the
		// thread's first step runs.
		cmccManager.setVaildLoginTreadId(roamloginThread.getId());
		roamloginThread.start();
	}

	
	/**
	 * Requires a ready SIM. A home-operator SIM that is not roaming gets a confirmation dialog
	 * before the request SMS is sent; a roaming one gets a toast, and any other SIM gets the "not
	 * supported phone" toast.
	 */
	private void requestSmsAccount() {
		TelephonyManager tm = (TelephonyManager) activity
				.getSystemService(Activity.TELEPHONY_SERVICE);
		// if mobile is not ChinaMobile or no network operator

		if (DualSimHelper.getSimStateSafe(tm) != TelephonyManager.SIM_STATE_READY) {

			ToastUtil.showLongTip(activity,
					activity.getString(R.string.not_chinamobile_phone));
			return;
		}
		boolean isCmcc = CmccWifiUtils.isHomeOperatorSim(tm);
		// The roaming flag comes from the helper named isNotMobileNetwork.
		boolean isRoaming = CmccWifiUtils.isNotMobileNetwork(tm);

		if (isCmcc) {
			if (isRoaming) {
				ToastUtil.showLongTip(activity,
						activity.getString(R.string.roam_tips));
			} else {
				String sendSmsTimeTip = activity
						.getString(R.string.send_sms_tips);
				CmccWifiUtils
						.showRewriteDialog(
								activity.getParent(),
								activity.getString(R.string.tips),
								sendSmsTimeTip,
								false,
								activity.getString(R.string.ok),
								activity.getString(R.string.cancel),
								new RetryListener() {

									@Override
									public void onRetry() {
										// Confirming sends the fixed request text to the fixed
										// number, tagged with the receiver name.
										sendSms("10086", "KTWLAN",
												"NavigationActivity");
									}

									@Override
									public void onGiveUp() {

									}
								}).show();
			}
		} else {
			ToastUtil.showLongTip(activity,
					activity.getString(R.string.not_chinamobile_phone));
		}
	}

	/***
	 * 点击发送短信获取录帐号
	 * 
	 * @param destination
	 * @param content
	 * @param registerReceiverString
	 */
	private void sendSms(final String destination, final String content,
			final String registerReceiverString) {
		// The SMS is sent off the UI thread; the manager is fetched again here only if the field
		// is still null.
		new Thread() {
			public void run() {
				if (cmccManager == null) {
					cmccManager = ((CMCCApplication) activity.getApplication())
							.getCMCCManager();
				}
				cmccManager
						.sendSms(destination,
								content,
								registerReceiverString,
								(CMCCApplication) activity.getApplication(),
								smsReceiver, null);
			}
		}.start();
	}

	/***
	 * 点击获取动态密码按钮
	 */
	private void requestDynamicPassword() {
		// Validates the account field and enforces a one-minute gap between dynamic-password
		// requests before calling obtainDynamicPassword.
		phoneNumber = accountInput.getText() == null ? "" : accountInput
				.getText().toString().trim();
		if (phoneNumber.length() == 0) {
			Dialog dialog = CmccWifiUtils.showRewriteDialog(
					activity.getParent(),
					activity.getString(R.string.tips),
					activity.getString(R.string.alert_phone_empty), true,
					activity.getString(R.string.ok), null, null);
			dialog.show();

			accountInput.requestFocus();
			return;
		} else {
			// 防止频繁发送
			long lastPasswordTime = cmccManager.getCmccState()
					.getLastDynamicPasswordTime();
			// A stored time of 0 means no password has been requested yet, so the throttle is
			// skipped.
			if (lastPasswordTime != 0) {
				// 一分钟不能发第二次
				long difTime = System.currentTimeMillis() - lastPasswordTime;
				// Example: a request 30 s after the last one gives 30000 < 60000 and is refused;
				// one 61 s later goes through.
				if (difTime < 60000) {
					ToastUtil.showLongTip(activity,
							activity.getString(R.string.can_not_get_dynamic_password));
					return;
				}

			}
			obtainDynamicPassword(phoneNumber);
		}
	}

	/***
	 * 获取动态密码及后续操作
	 */
	private void obtainDynamicPassword(final String phone) {
		if (CmccWifiUtils
				.isConnectedToSsid(activity, "CMCC-WEB")) {
			cmccManager.mobclickAgentOnEvent(activity, "getDynamicPassword",
					null);
			MobileAgent.onEvent(activity, "getDynamicPassword");

			CmccWifiUtils.reportEvent(activity, "getDynamicPassword",
					new String[] { "" });
			CmccWifiUtils.reportSsidEvent(activity, "ssid_getDynamicPassword",
					"", new String[] { "cmcc_web登录获取动态密码" });
			passwordDialog = CmccWifiUtils.showWaitingDialog(
					activity.getParent(),
					activity.getString(R.string.reacquired_password_title),
					activity.getString(R.string.request_dynamic_password),
					null, null);
			passwordDialog.show();

			new Thread() {
				public void run() {
					int requestDPResult = cmccManager.getPassword(phone);
					if (requestDPResult == 1) {

						// The timestamp is stored only on success, so failed requests do not start
						// the one-minute throttle.
						cmccManager.getCmccState().setLastDynamicPasswordTime(
								System.currentTimeMillis());
						cmccManager.getCmccState().setLastObtainPasswrodSsid(
								"CMCC-WEB", "Open");
						callbackHandler.post(new Runnable() {

							@Override
							public void run() {
								if (passwordDialog != null
										&& passwordDialog.isShowing())
									passwordDialog.dismiss();

								String localPhoneNumber = cmccManager
										.getMperferce().my_phone_number;
								// A number equal to the device's own number gets the plain success
								// text; any other number gets a message naming it.
								if (localPhoneNumber != null
										&& phone != null
										&& localPhoneNumber.equals(phone)) {
									CmccWifiUtils.showRewriteDialog(
											activity.getParent(),
											activity.getString(R.string.reacquired_password_title),
											activity.getString(R.string.success_get_password),
											false, activity.getString(R.string.ok),
											null, null).show();
									
									CmccWifiUtils.reportSsidEvent(activity, "ssid_getDynamicPassword_success", "",
											new String[]{"本机号码cmcc_web登录获取动态密码成功"});
									
								} else {
									assert phone != null;
									CmccWifiUtils.reportSsidEvent(activity, "ssid_getDynamicPassword_success", "",
											new String[]{"非本机号码("+phone+")cmcc_web登录获取动态密码成功"});

									CmccWifiUtils
											.showRewriteDialog(
													activity.getParent(),
													activity.getString(R.string.reacquired_password_title),
													activity.getString(
															R.string.success_get_password2).replace(
															"$phoneNumber",
															phone), false,
															activity.getString(R.string.ok), null,
													null).show();

								}
							}
						});

					} else if (requestDPResult == 0) {
						callbackHandler.post(new Runnable() {

							@Override
							public void run() {
								if (passwordDialog != null
										&& passwordDialog.isShowing())
									passwordDialog.dismiss();
								CmccWifiUtils.reportSsidEvent(activity, "ssid_getDynamicPassword_fail", "",
									new String[]{"cmcc_web登录获取动态密码失败：已经连接至互联网，无法获取动态密码"});
								CmccWifiUtils.showRewriteDialog(
										activity.getParent(),
										activity.getString(R.string.reacquired_password_title),
										activity.getString(R.string.connectAlready),
										true, activity.getString(R.string.ok), null,
										null).show();
							}
						});
					} else {
						callbackHandler.post(new Runnable() {
							@Override
							public void run() {
								if (passwordDialog != null
										&& passwordDialog.isShowing())
									passwordDialog.dismiss();
								// Error text comes first from the mapped resource id, then from
								// the server's message, and last from a generic fallback string.
								PortalResponseObj cmccResObj = cmccManager.getCmccresObj();
								String retMsg;
								int errStrId = ErrorMessagesModule.getPwdErrorMessage(cmccResObj);
								if (errStrId != -1) {
									retMsg = activity.getString(errStrId);
								} else if (cmccResObj.getMsg() != null) {
									retMsg = cmccResObj.getMsg();
								} else {
									retMsg = activity.getString(R.string.error_password999);
								}
								
								CmccWifiUtils.reportSsidEvent(activity, "ssid_getDynamicPassword_fail", "",
										new String[]{"cmcc_web登录获取动态密码失败："+retMsg});
								
								ErrorLogModule errorLog = new ErrorLogModule(cmccResObj,
										retMsg, "APPLYPWD",
										CmccWifiUtils.formatDate(System.currentTimeMillis(),
												"yyyy-MM-dd HH:mm:ss"));
								ErrorLogModule.uploadErrorLog(activity, cmccManager, errorLog);
								// Skips the retry dialog if the host is finishing, since a dialog
								// cannot attach to a window that is going away; retrying re-enters
								// this method with the same phone.
								if (activity.getParent().isFinishing() == false) {
									CmccWifiUtils
											.showRewriteDialog(
													activity.getParent(),
													activity.getString(R.string.reacquired_password_title),
													retMsg,
													true,
													activity.getString(R.string.reacquired),
													activity.getString(R.string.cancel),
													new RetryListener() {
														@Override
														public void onRetry() {
															obtainDynamicPassword(phone);
														}

														@Override
														public void onGiveUp() {
														}
													}).show();
								}
							}
						});
					}
				}
			}.start();
		} else {
			Dialog dialog = CmccWifiUtils.showRewriteDialog(
					activity.getParent(),
					activity.getString(R.string.tips),
					activity.getString(R.string.error_cmccweb_disconnected),
					true, activity.getString(R.string.ok), null, null);
			dialog.show();
		}

	}

	/***
	 * 保存自动登录凭证
	 */
	private void saveAutoCredentials(int loginType, String username,
			String password) {

		// Builds update entries for the auto-login username and password only for an account login
		// whose trimmed name is exactly 11 digits, with remember-password set in the manager's
		// preferences and no auto-login username stored yet. For example, "12345678901" qualifies,
		// while "1234567890a" fails the digit match.
		CMCCKeyValueList keyValue = new CMCCKeyValueList();
		if (loginType == ConstantDefine.LOGIN_TYPE_ACCOUNT &&
				username.trim().length() == 11 && username.trim().matches("[0-9]+")
				&& cmccManager.getMperferce().remeber_cmcc_pwd == true
				&& TextUtils.isEmpty(cmccManager.getMperferce().encrypted_CMCC_AUTO_USERNAME)) {
			keyValue.getUpdateList().add(
					(new CMCCEntity("encrypted_cmccauto_username",
							username)));
			keyValue.getUpdateList().add(
					(new CMCCEntity("encrypted_cmccauto_password",
							password)));
		}

	}

	/**
	 * A gesture on the root layout closes the popup, just as the close icon does.
	 */
	@Override
	public void onGesture() {
		dismiss();
	}
	
}
