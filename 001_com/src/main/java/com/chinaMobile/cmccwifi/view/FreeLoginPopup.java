/*
 * Shows a drop-down popup where a user enters an 11-digit phone number and a password, asks for a
 * verification code, and logs in to the network named by Constant.freeSsid. Clicks go through
 * onClick: the code button starts a background request plus a 15-second countdown run by
 * countdownHandler, while the login button saves the number, derives an encrypted value on a
 * worker thread and calls login. login runs its own worker thread around cmccManager.login and
 * reports to the caller's callbackHandler with message 114 before the attempt and 112, 113 or 116
 * after it. The constructor only builds the views; show must be called to size and display the
 * window.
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.chinaMobile.MobileAgent;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.callback.RetryListener;
import com.chinamobile.cmccwifi.activity.MainActivity;
import com.chinamobile.cmccwifi.datacollection.EventUploader;
import com.chinamobile.cmccwifi.business.FreePasswordRequest;
import com.chinamobile.cmccwifi.business.PortalAuthenticator;
import com.chinamobile.cmccwifi.datamodule.BaseResponseDataModule;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.datamodule.CMCCKeyValueList;
import com.chinamobile.cmccwifi.datamodule.ErrorLogModule;
import com.chinamobile.cmccwifi.datamodule.ErrorMessagesModule;
import com.chinamobile.cmccwifi.datamodule.EventInfoModule;
import com.chinamobile.cmccwifi.datamodule.GovBusinessStatusModule;
import com.chinamobile.cmccwifi.datamodule.PortalResponseObj;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderModule;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.provider.CMCCProviderHelper;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.WifiUtils;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.Map;

public class FreeLoginPopup extends PopupWindow implements View.OnClickListener, CustomGestureLayout.OnGestrueListener {
	private EditText accountEt,passwordEt;
	private TextView loginButton;
	private SharedPreferences preferences;
	private Activity activity;
	private Dialog tipDialog, waitDialog;
	private Handler callbackHandler;
	private View contentView;
	/**
	 * forgetPasswordTv and countdownSeconds are static, so every instance shares them: the newest
	 * popup's initViews rebinds the view and resets the count, and countdown ticks always write to
	 * the view bound last.
	 */
	private static TextView forgetPasswordTv;
	private static int countdownSeconds = 0;
	CMCCManager cmccManager;
	private DisplayMetrics displayMetrics;
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the popup, so
	 * construction must happen on a thread with a looper, normally the UI thread, for the
	 * countdown to touch views safely.
	 */
	private Handler countdownHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Message 8 is a one-second tick that reposts itself while countdownSeconds is above
			// zero, showing the remaining count and keeping the button disabled; at zero it
			// restores the label and re-enables it. Starting from 15, the label counts 15 down to
			// 1 over about fifteen seconds, then becomes clickable again.
			case 8:
				if(countdownSeconds > 0){
					String txt = "重新获取（$time）";
					txt = txt.replace("$time", String.valueOf(countdownSeconds));
					forgetPasswordTv.setText(txt);
					forgetPasswordTv.setEnabled(false);
					countdownSeconds--;
					this.sendEmptyMessageDelayed(8, 1000);
				}else{
					forgetPasswordTv.setText("重新获取");
					forgetPasswordTv.setEnabled(true);
				}
				break;
			// Message 21 builds a request header on a background thread and uploads events; a
			// cached state entry for freeSsid switches on the daily-sign flag and supplies its
			// phone number, otherwise the flag stays false with an empty value.
			case 21:
				new Thread() {
					public void run() {
						boolean isRoaming;
						boolean isDaily_sign = false;
						String encrypted_daily_sign = "";
						GovBusinessStatusModule govBusinessStatusModuleToUpload = (GovBusinessStatusModule) cmccManager.getOrgStateCache()
								.get(Constant.freeSsid);
						if(govBusinessStatusModuleToUpload != null){
							isDaily_sign = true;
							encrypted_daily_sign = govBusinessStatusModuleToUpload.getPhone_num();
						}
						isRoaming = cmccManager.getCmccState().isRoaming();
						RequestHeaderModule headerModule = RequestHeaderModule.initRequestHeader(activity, isRoaming, cmccManager.getMperferce(), Constant.freeSsid, isDaily_sign, encrypted_daily_sign);
						EventUploader.upload(activity, headerModule);
					}
				}.start();
				break;
			}
		}
	};

	/**
	 * Inflates the layout and wires the views first, then records the screen metrics that
	 * setupPopupWindow later uses to compute the popup height.
	 */
	public FreeLoginPopup(Activity activity, Handler handler) {
		this.callbackHandler = handler;
		this.activity = activity;
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.cmcc_free_login_layout, null, false);
		initViews(contentView);
		displayMetrics = new DisplayMetrics();
		this.activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// The "free_num" preferences hold the free_phone_num entry that login writes on success
		// and clears on most failures.
		preferences = activity.getApplicationContext().getSharedPreferences("free_num", Context.MODE_APPEND);
	}
	
	private void showDataRoamingDialog() {
		// Confirming opens the system data-roaming settings screen before dismissing; declining
		// only dismisses.
		final RetryListener listener = new RetryListener() {
			
			@Override
			public void onRetry() {
				activity.startActivity(new Intent("android.settings.DATA_ROAMING_SETTINGS"));
				tipDialog.dismiss();
			}
			
			@Override
			public void onGiveUp() {
				tipDialog.dismiss();
			}
		};
		tipDialog = createDialog("提示", "请先去关闭数据流量开关，才能正常使用！", true, "是", "否", listener);
		tipDialog.show();
	}
	
	/**
	 * Returns true only when an active network exists and is of mobile type; no active network
	 * counts as off, so the login and code buttons go ahead.
	 */
	private boolean isMobileDataOn() {
		ConnectivityManager conn = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn.getActiveNetworkInfo();
		if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return false;
		}
		return true;
	}

	protected Dialog createDialog(String title, String msg, boolean needCancel, String okStr, String cancelStr,
			RetryListener retryListener) {

		// The dialog is hosted by activity.getParent(), so this popup assumes its activity is
		// nested inside a parent activity.
		return CmccWifiUtils.showRewriteDialog(activity.getParent(), title, msg, needCancel, okStr, cancelStr, retryListener);

	}
	
	private void initViews(View view) {
		final CustomGestureLayout gestureLayout = (CustomGestureLayout) view.findViewById(R.id.free_layout);
		gestureLayout.setOnGestrueListener(this);
		accountEt = (EditText) view.findViewById(R.id.account_et);
		passwordEt = (EditText) view.findViewById(R.id.password_et);
		forgetPasswordTv = (TextView) view.findViewById(R.id.forget_password_tv);
		
		forgetPasswordTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		forgetPasswordTv.getPaint().setAntiAlias(true);
		
		
		loginButton = (TextView) view.findViewById(R.id.login); 
		view.findViewById(R.id.shrinkage).setOnClickListener(this);
		forgetPasswordTv.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		// Clears pending ticks and resets the shared count so a new popup starts with an enabled
		// button and its initial label, even if another instance's countdown was still running.
		countdownHandler.removeMessages(8);
		countdownSeconds = 0;
		forgetPasswordTv.setText("获取验证码");
		// The application context must be a CMCCApplication, or this cast throws during
		// construction.
		cmccManager = ((CMCCApplication)activity.getApplicationContext()).getManager();
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}
	
	private void setupPopupWindow(View anchor) {
		// Measures the anchor with no height limit to get its natural height, which is then
		// subtracted from the screen height.
		anchor.measure(0, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int measuredHeightOfAnchor = anchor.getMeasuredHeight();
		this.setContentView(contentView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// Assumes the activity's grandparent is MainActivity; if the radio group has not been laid
		// out yet, its measured height is zero and the popup grows by that amount.
		RadioGroup radioGroup = (RadioGroup) ((MainActivity)activity.getParent().getParent()).findViewById(R.id.main_radiogroup);
		int measuredHeightOfRadioGroup = radioGroup.getMeasuredHeight();
		// The height fills the gap between the anchor and the bottom tab bar: for example 1920
		// screen pixels minus a 150 tab bar, a 120 anchor and a 75 status bar gives 1575.
		int heightTemp = (displayMetrics.heightPixels - measuredHeightOfRadioGroup 
				- measuredHeightOfAnchor - CmccWifiUtils.getStatusBarHeight(activity));
		this.setHeight(heightTemp);
		this.setAnimationStyle(R.style.PopupWindowAniam_Top);
		// A non-null background together with outside touchability lets taps outside the popup
		// dismiss it; the colour dims whatever lies behind.
		this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		this.setOutsideTouchable(true);
		this.setFocusable(true);
	}

	public void show(View anchor) {
		setupPopupWindow(anchor);
		showAsDropDown(anchor);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.login:
			// 需先关闭数据流量再登录
			if (isMobileDataOn()) {
				showDataRoamingDialog();
				break;
			}
			// A null Editable text becomes an empty string, and surrounding spaces are trimmed
			// before the length checks.
			String freeCmccAccount = (accountEt.getText() == null) ? "" : accountEt.getText().toString().trim();
			String freeCmccPassword = (passwordEt.getText() == null) ? "" : passwordEt.getText().toString().trim();
			// Checks run in order: both empty, account empty, password empty, then account length.
			// The empty cases share one message and differ only in which field gets focus, and the
			// password is only required to be non-empty.
			if(freeCmccAccount.length() == 0 && freeCmccPassword.length() == 0){
				((WLANSelectorActivity)activity).showMessageDialog(activity.getString(R.string.alert_cmcc_auto_input_empty));
				accountEt.requestFocus();
			}else if(freeCmccAccount.length() == 0){
				((WLANSelectorActivity)activity).showMessageDialog(activity.getString(R.string.alert_cmcc_auto_input_empty));
				accountEt.requestFocus();
			}else if(freeCmccPassword.length() == 0){
				((WLANSelectorActivity)activity).showMessageDialog(activity.getString(R.string.alert_cmcc_auto_input_empty));
				passwordEt.requestFocus();
			}
			else if(freeCmccAccount.length() != 11){
				((WLANSelectorActivity)activity).showMessageDialog(activity.getString(R.string.alert_cmcc_num_err));
				accountEt.requestFocus();
			}else{
				// The number is saved before the login attempt, so it stays stored even when login
				// later fails.
				CmccWifiUtils.saveObjectValue(activity, "pref_cmcc_num", freeCmccAccount);
				
				final String finalFreeCmccAccount = freeCmccAccount;
				final String finalFreeCmccPassword = freeCmccPassword;
				new Thread(){
					@Override
					public void run() {
						// Two values decrypted with the package serve as secret inputs for
						// encrypting the account; the result is passed to login as
						// encryptPassword, and this runs off the UI thread.
						String s1 = CmccWifiUtils.decryptWithPackage(activity, "5B9C03B5AB367B1C6A577BC267ABBB62DDAF438276FC3A85");
						String s2 = CmccWifiUtils.decryptWithPackage(activity, "29148D9A7ADEE119DDAF438276FC3A85");
						
						String s = CmccWifiUtils.decryptWithSecret(finalFreeCmccAccount, s1, s2);
						login(finalFreeCmccAccount, finalFreeCmccPassword, ConstantDefine.typeThree, s, Constant.freeSsid);
					}
				}.start();
				// The popup closes at once on the UI thread while login continues in the
				// background; the outcome only reaches the caller through callbackHandler.
				dismiss();
			}
			break;
		case R.id.forget_password_tv:
			// 需先关闭数据流量再登录
			if (isMobileDataOn()) {
				showDataRoamingDialog();
				break;
			}
			// Reuses the variable declared in the login case, because all cases of the switch
			// share one scope.
			freeCmccAccount = accountEt.getText() == null ? "" : accountEt.getText().toString().trim();
			final String connectedSsid = WifiUtils.getConnectedSsid(activity);
			if (freeCmccAccount == null || freeCmccAccount.length() == 0){
				((WLANSelectorActivity) activity).showMessageDialog(activity.getString(R.string.alert_phone_empty));
				accountEt.requestFocus();
			}else if (!(freeCmccAccount.length() == 11) || !CmccWifiUtils.isValidPhoneNumber(freeCmccAccount)){
				((WLANSelectorActivity) activity).showMessageDialog(activity.getString(R.string.alert_phone_empty2));
				accountEt.requestFocus();
			}else if (connectedSsid == null || (connectedSsid != null && !connectedSsid.equals(Constant.freeSsid))){
				String title = activity.getString(R.string.tips);
				String message = Constant.freeSsid + "已断开，请先连接上"+ Constant.freeSsid + "！";
				tipDialog = ((WLANSelectorActivity) activity).showMessageDialog(title, message, true, activity.getString(R.string.ok), null, null);
				tipDialog.show();
			}else {
				
				waitDialog = CmccWifiUtils.createProgressDialog(activity.getParent(),
						"获取密码", "获取中...", null, null);
				waitDialog.show();
				
				final String phone = freeCmccAccount;
				new Thread(){
					public void run() {
						EventInfoModule eventInfoModule = new EventInfoModule();
						eventInfoModule.setEventId("-1");
						eventInfoModule.setInfId("getVerCode");
						// A getVerCode event is uploaded before the request, so every attempt is
						// recorded whatever its result.
						EventInfoModule.uploadEventInfo(activity, Constant.freeSsid, phone, eventInfoModule);
						String s1 = CmccWifiUtils.decryptWithPackage(activity, "5B9C03B5AB367B1C6A577BC267ABBB62DDAF438276FC3A85");
						String s2 = CmccWifiUtils.decryptWithPackage(activity, "29148D9A7ADEE119DDAF438276FC3A85");
						String s = CmccWifiUtils.decryptWithSecret(phone, s1, s2);
						final BaseResponseDataModule module = new FreePasswordRequest(activity).requestFreePassword(phone, Constant.freeSsid, s);
						// The response is handled on the UI thread so the dialogs and toast can be
						// shown; result codes "0" and "117" both count as success.
						activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								if(waitDialog != null && waitDialog.isShowing()){
									waitDialog.dismiss();
								}
								if(module != null && module.getResultCode() != null &&
										(module.getResultCode().equals("0") || (module.getResultCode().equals("117")))){
									ToastUtil.showLongOk(activity, activity.getString(R.string.free_verify_code_success));
								}else{
									// "999" is used only when the module is null; a module with a
									// null code passes that null through to the error message
									// lookup.
									String resultCode = "999";
									String description = null;
									if(module != null){
										resultCode = module.getResultCode();
										description = module.getResultDesc();
									}
									String tip = ErrorMessagesModule.getFreeVerifyCodeMessage(activity, resultCode, description);
									String title = activity.getString(R.string.tips);
									String ok = activity.getString(R.string.ok);
									((WLANSelectorActivity)activity).showMessageDialog(title, tip, true, ok, null, null).show();
									EventInfoModule eventInfoModule = new EventInfoModule();
									eventInfoModule.setEventId("-1");
									eventInfoModule.setInfId("getVerCodeFail");
									eventInfoModule.setEventMessage(resultCode + ";" + tip);
									EventInfoModule.uploadEventInfo(activity, Constant.freeSsid, phone, eventInfoModule);
								}

							}
						});
					}
				}.start();

				// The countdown starts right away, independent of the request's outcome; removing
				// pending ticks first keeps two tick chains from running at once.
				countdownSeconds = 15;
				forgetPasswordTv.setEnabled(false);
				countdownHandler.removeMessages(8);
				countdownHandler.sendEmptyMessage(8);
				
				
			}
			break;	
		case R.id.shrinkage:
			dismiss();
			break;
					
		}
		
	}

	/**
	 * Runs the login on a new thread and turns the int result of cmccManager.login into shared
	 * state updates, preference writes, analytics events and callback messages. A result of 1 is
	 * success, -1 is failure, 2 does nothing, and any other value goes to a reconnect check.
	 */
	public void login(final String username, final String password, final int loginType,
			final String encryptPassword, final String ssid) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				SharedPreferences.Editor editor = preferences.edit();
				// Message 114, carrying the ssid, is sent before the blocking login call, so the
				// caller hears of the attempt before any result.
				Message msgLogin = callbackHandler.obtainMessage();
				msgLogin.obj = ssid;
				msgLogin.what = 114;
				callbackHandler.sendMessage(msgLogin);
				int loginResult = cmccManager.login((CMCCApplication) activity.getApplicationContext(), username, password, loginType, encryptPassword, ssid, false);
				Log.i("FreeLoginPopup",  "登陆结果:" + loginResult);
				if (loginResult == 1) {
					// The stored free_phone_num is the app-key decryption of the username, not the
					// raw input.
					String temp = CmccWifiUtils.decryptWithAppKey(username);
					editor.putString("free_phone_num", temp);
					editor.commit();
					if(ssid.equals(Constant.freeSsid)){
						MobileAgent.onEvent(activity, "cmcc_free_login_success");
						MobclickAgent.onEvent(activity, "cmcc_free_login_success");
						CmccWifiUtils.reportEvent(activity, "cmcc_free_login_success", new String[]{""});
					}
					cmccManager.getCmccState().setLastPage(ConstantDefine.statePending);
					cmccManager.getCmccState().setPerLoginResult(0);
					// Extra session bookkeeping runs only for typeThree logins to an SSID other
					// than freeSsid that is present in the org SSID cache; the record is written
					// both to the provider and to the in-memory org state cache under province
					// "200".
					if (loginType == ConstantDefine.typeThree && 
							!Constant.freeSsid.equals(ssid) && cmccManager.getOrgSsidCache().containsKey(ssid)) {
						GovBusinessStatusModule govBusinessStatusModule = CMCCProviderHelper.queryGovBusinessStatusBySsid(activity.getContentResolver(), ssid, "200");
						if (govBusinessStatusModule == null) {
							govBusinessStatusModule = new GovBusinessStatusModule();
						}
						// A non-empty password is URL-encoded before it is stored; null or empty
						// values are stored unchanged.
						govBusinessStatusModule.setEncrypted_password(password != null && password.length()>0 ? URLEncoder.encode(password) : password);
						govBusinessStatusModule.setPhone_num(username);
						govBusinessStatusModule.setLogin_state(41);
						PortalAuthenticator.getInstance(cmccManager.getFrontGroudWlanStateChangeTool());
						govBusinessStatusModule.setLogined_ip(PortalAuthenticator.getUserIp());
						govBusinessStatusModule.setLogout_cookie(PortalAuthenticator.getInstance(cmccManager.getFrontGroudWlanStateChangeTool()).getPreCookie());
						govBusinessStatusModule.setLogout_param(PortalAuthenticator.getInstance(cmccManager.getFrontGroudWlanStateChangeTool()).getLogoffUrl());
						govBusinessStatusModule.setLast_logined_time(System.currentTimeMillis());
						govBusinessStatusModule.setProvince("200");
						govBusinessStatusModule.setSsid(ssid);
						govBusinessStatusModule.setSsidType(1);
						CMCCProviderHelper.addGovBusinessStatus(activity.getContentResolver(), govBusinessStatusModule);
						
						cmccManager.getOrgStateCache().put(ssid, govBusinessStatusModule);
						
						
					}
					// Message 113 carries "ssid:username", for example "X:13800000000"; every
					// success-like path in this method sends it in this format.
					Message msg = callbackHandler.obtainMessage();
					msg.what = 113;
					msg.obj = ssid + ":"+ username;
					callbackHandler.sendMessage(msg);
					cmccManager.getCmccState().setLastPage(ConstantDefine.statePending);
					cmccManager.updateCmccStateForAidl();
					((CMCCApplication) activity.getApplicationContext()).turnDataToBackgroud(false);
					((CMCCApplication) activity.getApplicationContext()).startPushMsgCheck();
					//同步增值业务的手机号和密码到系统Perferce中
					syncPhoneCredentials(loginType, username, password);
				} else if (loginResult == -1) {
					// A failure while already connected to this ssid is reported as success with
					// 113, and nothing is cleared or logged.
					if (cmccManager.getCmccState().getmConnState().isConnected(activity, ssid)) {
						LogUtil2.logInfo("FreeLoginPopup", "已在线，失败结果不处理");
						Message msg = callbackHandler.obtainMessage();
						msg.what = 113;
						msg.obj = ssid + ":"+ username;
						callbackHandler.sendMessage(msg);
						return;
					}
					PortalResponseObj cmccresObj = cmccManager.getCmccresObj();
					int code = cmccresObj.getCode();
					CMCCKeyValueList params = new CMCCKeyValueList();//自动登陆返回错误时，把数据库里缓存的密码和自动登陆开关清除
					// Code 3 clears the auto-login switch and the stored password for three fixed
					// SSIDs; the first and third need a typeOne login, while the second is cleared
					// for any login type.
					if(code == 3){
						if(ssid.equals("CMCC") && loginType == ConstantDefine.typeOne){
							CMCCEntity cmccAutoLogin = new CMCCEntity();
							cmccAutoLogin.setKey("auto_login_cmcc");
							cmccAutoLogin.setValue(false);
							params.getUpdateList().add(cmccAutoLogin);
							CMCCEntity encrypted_password_cmcc = new CMCCEntity();
							encrypted_password_cmcc.setKey("encrypted_password_cmcc");
							encrypted_password_cmcc.setValue("");
							params.getUpdateList().add(encrypted_password_cmcc);
						}else if(ssid.equals("CMCC-EDU")){
							CMCCEntity cmccAutoLogin = new CMCCEntity();
							cmccAutoLogin.setKey("auto_login_cmccedu");
							cmccAutoLogin.setValue(false);
							params.getUpdateList().add(cmccAutoLogin);
							CMCCEntity encrypted_password_cmccedu = new CMCCEntity();
							encrypted_password_cmccedu.setKey("encrypted_password_cmccedu");
							encrypted_password_cmccedu.setValue("");
							params.getUpdateList().add(encrypted_password_cmccedu);	
						}else if(ssid.equals("CMCC-WEB") && loginType == ConstantDefine.typeOne){
							CMCCEntity cmccAutoLogin = new CMCCEntity();
							cmccAutoLogin.setKey("auto_login_cmccweb");
							cmccAutoLogin.setValue(false);
							params.getUpdateList().add(cmccAutoLogin);
							CMCCEntity encrypted_password_cmccweb = new CMCCEntity();
							encrypted_password_cmccweb.setKey("encrypted_password_cmccweb");
							encrypted_password_cmccweb.setValue("");
							params.getUpdateList().add(encrypted_password_cmccweb);
						}
					}
					String errMsg = ErrorMessagesModule.getLoginErrorMessage(activity, cmccresObj);
					// typeThree logins replace the general login error text with the free-login
					// variant, which is then used in the error log, the event upload and message
					// 112.
					if(loginType == ConstantDefine.typeThree){
						errMsg = ErrorMessagesModule.getFreeLoginErrorMessage(activity, cmccresObj);
					}
					
					ErrorLogModule errorLogModule = new ErrorLogModule(cmccresObj, errMsg,"LOGIN",
							CmccWifiUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
					ErrorLogModule.uploadErrorLog(activity, cmccManager, errorLogModule);
					LogUtil2.logInfo("FreeLoginPopup", "错误信息:" + errMsg);
					if(loginType == ConstantDefine.typeThree){
						EventInfoModule eventInfoModule = new EventInfoModule();
						Map<String, String> freeBiz = cmccManager.getCmccState().getFreeBiz();
						eventInfoModule.setEventId("-1");
						eventInfoModule.setInfId("freeLoginFail");
						// The event message joins freeBiz fields with semicolons; any missing key
						// is written as the text "null".
						eventInfoModule.setEventMessage(freeBiz.get("resourceCode") + ";" + freeBiz.get("activityCode")+ ";" + freeBiz.get("resourceid")+ ";" + code + ";" + errMsg + ";" + freeBiz.get("adType"));
						EventInfoModule.uploadEventInfo(activity, ssid, username, eventInfoModule,freeBiz.get("wlanacname"), freeBiz.get("wlanacip"), freeBiz.get("wlanuserip"));
					}
					cmccManager.getCmccState().getmConnState().setConnStatus(activity, false, ssid);
					if(params.getUpdateList().size() > 0){
						((CMCCApplication)activity.getApplicationContext()).updatePerferce(params);
					}
					cmccManager.getCmccState().setLastPage(ConstantDefine.statePending);
					cmccManager.updateCmccStateForAidl();
					((CMCCApplication) activity.getApplicationContext()).turnDataToBackgroud(false);
					// A typeThree failure with code 3 sends only message 116 and returns before
					// free_phone_num is cleared, so the stored number survives that case.
					if(code == 3 && loginType == ConstantDefine.typeThree){
						Message msg = callbackHandler.obtainMessage(116);
						callbackHandler.sendMessage(msg);
						return;
					}
					// Every other failure clears the stored number and sends 112 with
					// "ssid:errMsg".
					editor.putString("free_phone_num", "");
					editor.commit();
					
					Message msg = callbackHandler.obtainMessage();
					msg.what = 112;
					msg.obj = ssid + ":" + errMsg;
					callbackHandler.sendMessage(msg);
				}else if(loginResult != 2){
					String currentSsid = WifiUtils.getConnectedSsid(activity);
					boolean isOrg = cmccManager.getOrgSsidCache().containsKey(ssid);
					boolean isErrLogout = CmccWifiUtils.shouldRestoreLogin(activity, cmccManager.getCmccState(), cmccManager.getMperferce(), 
							currentSsid, isOrg, (GovBusinessStatusModule) cmccManager.getOrgStateCache().get(currentSsid));
					// When shouldRestoreLogin reports an abnormal disconnect, the last session is
					// restored, the credentials are synced and 113 is sent.
					if (isErrLogout){
						LogUtil2.logInfo("FreeLoginPopup",  "异常断线，进行恢复");
						
						cmccManager.getFrontGroudWlanStateChangeTool().restoreLastUsage(currentSsid, cmccManager.getMperferce(), 
									isOrg, (GovBusinessStatusModule) cmccManager.getOrgStateCache().get(currentSsid));
						syncPhoneCredentials(loginType, username, password);
						Message msg = callbackHandler.obtainMessage();
						msg.what = 113;
						msg.obj = ssid + ":"+ username;
						callbackHandler.sendMessage(msg);
					}else{
						// If the connection state already shows this ssid as online, the session
						// is restored and reported the same way.
						if (cmccManager.getCmccState().getmConnState().isConnected(activity, ssid)) {
							LogUtil2.logInfo("FreeLoginPopup", "在线情况正常");
							cmccManager.getFrontGroudWlanStateChangeTool().restoreLastUsage(currentSsid, cmccManager.getMperferce(), 
									isOrg, (GovBusinessStatusModule) cmccManager.getOrgStateCache().get(currentSsid));
							syncPhoneCredentials(loginType, username, password);
							Message msg = callbackHandler.obtainMessage();
							msg.what = 113;
							msg.obj = ssid + ":"+ username;
							callbackHandler.sendMessage(msg);
						}else{
							// Otherwise the connection is marked offline yet 113 is still sent,
							// and typeThree logins also upload a freeLoginSuccess event and an
							// analytics event.
							LogUtil2.logInfo("FreeLoginPopup", "客户端外登录");
							cmccManager.getCmccState().getmConnState().setConnStatus(activity, false, ssid);
							Message msg = callbackHandler.obtainMessage();
							msg.what = 113;
							msg.obj = ssid + ":"+ username;
							callbackHandler.sendMessage(msg);
							if(loginType == ConstantDefine.typeThree){
								EventInfoModule eventInfoModule = new EventInfoModule();
								Map<String, String> freeBiz = cmccManager.getCmccState().getFreeBiz();
								eventInfoModule.setEventId("-1");
								eventInfoModule.setInfId("freeLoginSuccess");
								eventInfoModule.setEventMessage(freeBiz.get("resourceCode") + ";" + freeBiz.get("activityCode")+ ";" + freeBiz.get("resourceid") + ";" + freeBiz.get("adType"));
								EventInfoModule.uploadEventInfo(activity, ssid, username, eventInfoModule, freeBiz.get("wlanacname"), freeBiz.get("wlanacip"), freeBiz.get("wlanuserip"));
								
								cmccManager.mobclickAgentOnEvent(activity, "freeLoginSuccess", null);
							}
						}
					}
					// All three reconnect branches end by resetting the last page, pushing the
					// state to the AIDL side and taking data out of the background.
					cmccManager.getCmccState().setLastPage(ConstantDefine.statePending);
					cmccManager.updateCmccStateForAidl();
					((CMCCApplication) activity.getApplicationContext()).turnDataToBackgroud(false);
				}
			}
		}).start();
	}
	
	/**
	 * 同步增值业务的手机号和密码到系统Perferce中
	 */
	private void syncPhoneCredentials(int loginType, String username, String password){
		// Writes the username and password in plain form under the two synchronous keys through
		// updatePerferce; it is called after a successful login and from both restore paths.
		CMCCKeyValueList params = new CMCCKeyValueList();
		CMCCEntity syncPhoneNum = new CMCCEntity("encrypted_synchronous_phone_num", username);
		CMCCEntity syncPhonePsd = new CMCCEntity("encrypted_synchronous_phone_psd", password);
		params.getUpdateList().add(syncPhoneNum);
		params.getUpdateList().add(syncPhonePsd);
		if(params.getUpdateList().size() > 0){
			((CMCCApplication)activity.getApplicationContext()).updatePerferce(params);
		}
	}

	@Override
	public void onGesture() {
		// A gesture reported by the custom layout closes the popup just as the shrink button does.
		dismiss();
		
	}
}
