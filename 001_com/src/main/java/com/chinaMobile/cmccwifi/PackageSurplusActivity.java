/*
 * Shows the signed-in user's WLAN data packages: the ones in use with their remaining allowance,
 * and the ones that come next. onCreate wires the views and calls initBusiness, which picks the
 * account from the connected network and either reuses the response already held by CMCCManager's
 * state or starts a request through getWlanBusiness. The manager's request threads are given
 * mHandler, and its messages decide the next step: ask for a verify code or password, draw the
 * package lists with rebuildPackage and showPackage, or show a failure and upload an error log.
 * When no recognised network login applies, useCacheData draws the lists from JSON cached in
 * SharedPreferences instead. The history button opens a dialog of the last six months, and picking
 * one starts HistoryRecordActivity.
 */
package com.chinamobile.cmccwifi;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.datamodule.CMCCKeyValueList;
import com.chinamobile.cmccwifi.datamodule.ConnStateModule;
import com.chinamobile.cmccwifi.datamodule.ErrorLogModule;
import com.chinamobile.cmccwifi.datamodule.ErrorMessagesModule;
import com.chinamobile.cmccwifi.datamodule.GetWLANPackageRespDataModule;
import com.chinamobile.cmccwifi.datamodule.PackageInfoModule;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.AccountHelper;
import com.chinamobile.cmccwifi.utils.RoamingTools;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.Utils;
import com.chinamobile.cmccwifi.utils.WLANUtils;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class PackageSurplusActivity extends BaseActivity {
	/**
	 * What values handled by mHandler; the handler is handed to CMCCManager's request threads as
	 * well as being sent messages from this class.
	 */
	public static final int MSG_INPUT_VERIFY_CODE = 1;
	public static final int MSG_INPUT_PASSWORD = 2;
	public static final int MSG_INPUT_VERIFY_CODE_AND_PASSWORD = 3;
	public static final int MSG_SET_PACKAGE = 4;
	public static final int MSG_FAILURE_END = 5;
	
	/**
	 * Modes for showSetVerifyCodeDialog that decide which input rows stay visible; the OK handler
	 * later reads the mode back from which rows are visible.
	 */
	private static final int VERIFY_MODE = 1;
	private static final int PASSWORD_MODE = 2;
	private static final int VERIFY_AND_PASSWORD_MODE = 3;
	
	private CMCCManager mCMCCManager;
    private ConnectivityManager mCM;
    
    private Animation animation;
    
    private FrameLayout loading_layout;
    private ImageView loading_image;
    private TextView loading_text;
    private TextView current_using_package;
    private TextView next_using_package;
    private LinearLayout listViewLayout1;
    private LinearLayout listViewLayout2;
	private LinearLayout query_history_linear;
	private LinearLayout title_refresh;
    private LinearLayout charge_standard_explain;
    private TextView charge_standard_des;
    private TextView fail_tips;
    
    /**
     * Set by initBusiness for the network in use, or by useCacheData from the stored account; the
     * password can be replaced by what the user types into the verify dialog.
     */
    private String userName;
    private String password;
    private WifiManager mWifiManager;
    private TextView userNameView;
    
    /**
     * Recomputed in each onResume from the use_umeng preference, so onPause uses the value from
     * the most recent resume.
     */
    private boolean isUseUmeng;
    
    private Gson gson;
    
    /**
     * Kept so a second tap can dismiss the earlier dialog, and so list items and the cancel button
     * can close it.
     */
    Dialog dateSelectorDialog;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.package_surplus);

		// Without the manager nothing on this screen can load, so the activity closes at once and
		// skips all view setup.
		mCMCCManager = ((CMCCApplication) getApplication()).getCMCCManager();
		gson = new Gson();
		if (mCMCCManager == null) {
			finish();
		} else {
			mWifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
			mCM = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

			userNameView = (TextView) findViewById(R.id.username);
			loading_image = (ImageView) findViewById(R.id.loading_image);
			listViewLayout1 = (LinearLayout) findViewById(R.id.listViewLayout1);
			listViewLayout2 = (LinearLayout) findViewById(R.id.listViewLayout2);
			loading_layout = (FrameLayout) findViewById(R.id.loading_layout);
			charge_standard_explain = (LinearLayout) findViewById(R.id.charge_standard_explain);
			charge_standard_des = (TextView) findViewById(R.id.charge_standard_des);
			loading_text = (TextView) findViewById(R.id.loading_text);
			current_using_package = (TextView) findViewById(R.id.current_using_package);
			next_using_package = (TextView) findViewById(R.id.next_using_package);
			fail_tips = (TextView) findViewById(R.id.fail_tips);

			query_history_linear = (LinearLayout) findViewById(R.id.query_history_linear);
			
			// setFlags replaces the whole paint flag set, which clears anti-aliasing; the next
			// line turns it back on so the underlined, link-like text is not jagged.
			charge_standard_des.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			charge_standard_des.getPaint().setAntiAlias(true);

			charge_standard_des.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.createDialogWithChoice(PackageSurplusActivity.this, 
							getString(R.string.charge_standard_des),
							getString(R.string.charge_des), false,
							getString(R.string.i_know), null, null).show();
				}
			});
			
			query_history_linear.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// History and refresh both need a live login on a matching CMCC network (see
					// isCMCCUserLogined); otherwise only a toast is shown.
					if(isCMCCUserLogined()){
						createDateSelectorDialog();
					}else{
						ToastUtil.show(PackageSurplusActivity.this, getString(R.string.my_package_unlogin_tip));
					}
				}
			});
			
			animation = AnimationUtils.loadAnimation(this, R.anim.loading_progress);
			animation.setInterpolator(new LinearInterpolator());
			
			LinearLayout title_back = (LinearLayout) findViewById(R.id.title_back);
			title_back.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					finish();
				}
				
			});
			title_refresh = (LinearLayout) findViewById(R.id.title_refresh);
			title_refresh.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					if(isCMCCUserLogined()){
						// Refresh stays disabled until mHandler handles MSG_SET_PACKAGE or
						// MSG_FAILURE_END, which stops repeated taps from starting parallel
						// requests.
						title_refresh.setEnabled(false);
						initBusiness(true);
					}else{
						ToastUtil.show(PackageSurplusActivity.this, getString(R.string.my_package_unlogin_tip));
					}
				}
				
			});
			// initBusiness has to run before the name is shown because it is what sets userName
			// for the current network.
			initBusiness(false);
			userNameView.setText(userName);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(isUseUmeng){
			MobclickAgent.onPause(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mCMCCManager == null) {
			finish();
		} else {
			if (mCMCCManager != null) {
				isUseUmeng = ("1".equals(mCMCCManager.getMperferce().use_umeng)) ? true : false;
			}
			if(isUseUmeng){
				MobclickAgent.onResume(this);
			}
		}
	}
	
	/**
	 * Builds six "year/month" strings, newest first, starting at the current month. Calendar.MONTH
	 * counts from zero, hence the +1. If the current month is 4, the first loop adds Y/4, Y/3,
	 * Y/2, Y/1 (size 4); the second loop then runs i from 12 while i > 12-(6-4)=10, adding
	 * (Y-1)/12 and (Y-1)/11. From month 6 onward only the current year is used; month 9 gives Y/9
	 * down to Y/4.
	 */
	private void createDateSelectorDialog(){
		List<String> list = new ArrayList<String>();
		Calendar cal = Calendar.getInstance();
		if((cal.get(Calendar.MONTH) + 1) < 6){
			for(int i = (cal.get(Calendar.MONTH) + 1); i > 0; i--){
				list.add(cal.get(Calendar.YEAR) + "/" + i);
			}
			int size = list.size();
			for(int i = 12; i > (12 - (6 - size)); i--){
				list.add((cal.get(Calendar.YEAR) - 1) + "/" + i);
			}
		}else{
			for(int i = (cal.get(Calendar.MONTH) + 1); i > (cal.get(Calendar.MONTH) + 1 - 6); i--){
				list.add(cal.get(Calendar.YEAR) + "/" + i);
			}
		}
		// The earlier dialog is dismissed before the field is overwritten, so its window is not
		// left on screen with no reference to it.
		if (dateSelectorDialog != null && dateSelectorDialog.isShowing()) {
			dateSelectorDialog.dismiss();
		}
		dateSelectorDialog = new Dialog(PackageSurplusActivity.this,R.style.FullHeightDialog);
		View view = ((LayoutInflater) PackageSurplusActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
			.inflate(R.layout.date_selector_dialog, null);
		ListView dateSelectorList = (ListView) view.findViewById(R.id.date_list_view);
		Button buttonCancel = (Button) view.findViewById(R.id.button1);
		DateSelectorAdapter dateSelectorAdapter = new DateSelectorAdapter(PackageSurplusActivity.this, list);
		buttonCancel.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					if (dateSelectorDialog != null && dateSelectorDialog.isShowing()) {
						dateSelectorDialog.dismiss();
					}
				}
		});
		dateSelectorList.setAdapter(dateSelectorAdapter);
		dateSelectorDialog.setContentView(view);
		dateSelectorDialog.show();
	}
	
	/**
	 * Four exclusive cases are tried in order: PEAP on CMCC, CMCC-AUTO, CMCC portal login, and
	 * CMCC-WEB portal login; anything else falls back to cached data. In each case a held response
	 * is reused only when its result code is "0", it belongs to the same user, and this is not a
	 * refresh. Otherwise a new request is started.
	 */
	private void initBusiness(boolean isRefresh) {
		ConnStateModule connState = mCMCCManager.getCmccState().getmConnState();
		GetWLANPackageRespDataModule wlanPackageResp = mCMCCManager.getCmccState()
				.getWlanPackageResp();
		String currentNetType = WLANUtils.getConnectedAP(this);
		if (WLANUtils.isConnectToCMCCPEAP(this)) {
			userName = mCMCCManager.getMperferce().encrypted_CMCC_PEAP_USERNAME;
			password = mCMCCManager.getMperferce().encrypted_CMCC_PEAP_PASS;
			// The identity saved in the system Wi-Fi profile is compared with the stored user
			// name. With no profile, or an empty identity, the "unknown" string is used, so the
			// names differ and a password prompt follows.
			WifiConfiguration config = WLANUtils.getConfigBySsidAndSecurity(
					mWifiManager, "CMCC", "EAP");
			String user = getString(R.string.unknown);
			if (config != null) {
				String identity = WLANUtils.getEAPIdentity(config);
				if(identity != null && identity.length() > 0){
					// Identities read from a WifiConfiguration can carry surrounding double
					// quotes, which must be stripped before comparing with the stored name.
					user = identity.replace("\"", "");
				}
			}
			if (!userName.equals(user)) {
				userName = user;
				// A different account is on the Wi-Fi profile than the one stored, so its password
				// is unknown; the user is asked for it, and the OK button of the dialog starts the
				// request.
				showSetVerifyCodeDialog(PASSWORD_MODE, R.string.alert_pwd_empty2);
			} else {
				if (wlanPackageResp != null
						&& "0".equals(wlanPackageResp.getResultCode())
						&& wlanPackageResp.getUserName().equals(userName)
						&& !isRefresh) {
					mHandler.sendEmptyMessage(MSG_SET_PACKAGE);
				} else {
					getWlanBusiness(userName, password, null);
				}
			}
		} else if ("CMCC-AUTO".equals(currentNetType)
				&& connState.isConnStatus_auto()) {
			userName = mCMCCManager.getMperferce().encrypted_CMCC_AUTO_USERNAME;
			password = mCMCCManager.getMperferce().encrypted_CMCC_AUTO_PASS;
			WifiConfiguration config = WLANUtils.getConfigBySsidAndSecurity(
					mWifiManager, "CMCC-AUTO", "EAP");
			String user = getString(R.string.unknown);
			if (config != null) {
				String identity = WLANUtils.getEAPIdentity(config);
				if(identity != null && identity.length() > 0){
					user = identity.replace("\"", "");
				}
			}
			if (!userName.equals(user)) {
				userName = user;
				showSetVerifyCodeDialog(PASSWORD_MODE, R.string.alert_pwd_empty2);
			} else {
				if (wlanPackageResp != null
						&& "0".equals(wlanPackageResp.getResultCode())
						&& wlanPackageResp.getUserName().equals(userName)
						&& !isRefresh) {
					mHandler.sendEmptyMessage(MSG_SET_PACKAGE);
				} else {
					getWlanBusiness(userName, password, null);
				}
			}
		} else if (connState.isConnStatus_cmcc()
				&& "CMCC".equals(currentNetType) && !mCMCCManager.getCmccState().isRoaming() 
				&& !RoamingTools.isRoamingSSID(mCMCCManager.getmCMCCApplication(), "CMCC")) {
			userName = mCMCCManager.getMperferce().encrypted_phone_num_cmcc;
			password = mCMCCManager.getMperferce().encrypted_password_cmcc;
			if (wlanPackageResp != null
					&& "0".equals(wlanPackageResp.getResultCode())
					&& wlanPackageResp.getUserName().equals(userName)
					&& !isRefresh) {
				mHandler.sendEmptyMessage(MSG_SET_PACKAGE);
			} else {
				getWlanBusiness(userName, password, null);
			}
		} else if (connState.isConnStatus_web() 
				&& "CMCC-WEB".equals(currentNetType) && !mCMCCManager.getCmccState().isRoaming() 
				&& !RoamingTools.isRoamingSSID(mCMCCManager.getmCMCCApplication(), "CMCC-WEB")) {
			userName = mCMCCManager.getMperferce().encrypted_phone_num_cmccweb;
			password = mCMCCManager.getMperferce().encrypted_password_cmccweb;
			if (wlanPackageResp != null
					&& "0".equals(wlanPackageResp.getResultCode())
					&& wlanPackageResp.getUserName().equals(userName)
					&& !isRefresh) {
				mHandler.sendEmptyMessage(MSG_SET_PACKAGE);
			} else {
				getWlanBusiness(userName, password, null);
			}
		} else{
			useCacheData(currentNetType);
		}
	}
	
	/**
	 * Puts the screen into its loading state (spinner and text visible, result rows hidden) before
	 * the request starts; the handler reverses this when a result or failure arrives.
	 */
	private void getWlanBusiness(String userName, String password, String verifyCode) {
		current_using_package.setVisibility(View.VISIBLE);
		loading_layout.setVisibility(View.VISIBLE);
		loading_text.setVisibility(View.VISIBLE);
		charge_standard_explain.setVisibility(View.GONE);
		listViewLayout1.setVisibility(View.GONE);
		next_using_package.setVisibility(View.GONE);
		listViewLayout2.setVisibility(View.GONE);
		fail_tips.setVisibility(View.GONE);
		loading_image.setAnimation(animation);
		String ssid = WLANUtils.getConnectedAP(this);
		// On CMCC-EDU and CMCC-WEB the is_new_interface preference chooses between the two request
		// methods; every other SSID uses wlanBusinessThreadNew with "02".
		if (ssid != null && (ssid.equals("CMCC-EDU") || ssid.equals("CMCC-WEB"))) {
			if (CMCCApplication.capp.getCMCCManager().getMperferce().is_new_interface) {
				mCMCCManager.wlanBusinessThreadNew(this, userName, password, verifyCode, null,
						mHandler);
			} else {
				mCMCCManager.wlanBusinessThread(this, userName, password, "02", verifyCode,
						mHandler);
			}
		} else {
			mCMCCManager.wlanBusinessThreadNew(this, userName, password, "02", verifyCode, mHandler);
		}
	}
	
	private Dialog verifyDialog;
	
	/**
	 * tips is a string resource id shown above the inputs. The rows hidden by mode are the only
	 * state the OK handler uses to know which inputs to check.
	 */
	private void showSetVerifyCodeDialog(int mode,int tips) {
		verifyDialog = new Dialog(PackageSurplusActivity.this,R.style.FullHeightDialog);
		final View dialogv = ((LayoutInflater) PackageSurplusActivity.this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.set_verify_code_dialog, null);

		final EditText verify_edit = (EditText) dialogv.findViewById(R.id.verify_edit);
		ImageView verifyImage = (ImageView) dialogv
				.findViewById(R.id.verify_image);
		TextView tip_text = (TextView) dialogv.findViewById(R.id.tip_text);
		Button buttonOk = (Button) dialogv.findViewById(R.id.button1);
		Button buttonCancel = (Button) dialogv.findViewById(R.id.button2);
		final EditText input_password = (EditText) dialogv.findViewById(R.id.input_password);
		
		switch (mode) {
		case VERIFY_MODE:
			LinearLayout input_password_layout = (LinearLayout) dialogv.findViewById(R.id.input_password_layout);
			input_password_layout.setVisibility(View.GONE);
			LinearLayout line_layout = (LinearLayout) dialogv.findViewById(R.id.line_layout);
			line_layout.setVisibility(View.GONE);
			break;
		case PASSWORD_MODE:
			LinearLayout line_layout2 = (LinearLayout) dialogv.findViewById(R.id.line_layout);
			line_layout2.setVisibility(View.GONE);
			LinearLayout verify_edit_layout2 = (LinearLayout) dialogv.findViewById(R.id.verify_edit_layout);
			verify_edit_layout2.setVisibility(View.GONE);
			break;
		case VERIFY_AND_PASSWORD_MODE:
			break;
		default:
			break;
		}

		// The verify-code image comes from the shared CMCC state; if none is there the image view
		// keeps its layout default.
		if (mCMCCManager.getCmccState().getBitmap() != null) {
			verifyImage.setImageBitmap(mCMCCManager.getCmccState().getBitmap());
		}
		tip_text.setText(tips);
		buttonOk.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				LinearLayout input_password_layout = (LinearLayout) dialogv
						.findViewById(R.id.input_password_layout);
				// The password is only read when its row is visible, meaning PASSWORD_MODE or
				// VERIFY_AND_PASSWORD_MODE.
				if (input_password_layout.getVisibility() == View.VISIBLE) {
					String password = input_password.getText().toString();
					if (password == null || password.trim().length() == 0) {
						Utils.createDialogWithChoice(PackageSurplusActivity.this,
								getString(R.string.verify_number),
								getString(R.string.alert_pwd_empty), true,
								getString(R.string.ok), null, null).show();
						input_password.requestFocus();
						// An empty password returns early, so the dialog stays open and no request
						// is sent.
						return;
					} else {
						// The trimmed password replaces the activity field and is what
						// getWlanBusiness receives below, because the local variable is out of
						// scope there.
						PackageSurplusActivity.this.password = password.trim();
						String currentNetType = WLANUtils
								.getConnectedAP(PackageSurplusActivity.this);
						if (userName != null && PackageSurplusActivity.this.password != null
								&& "CMCC-AUTO".equals(currentNetType)) {
							// For CMCC-AUTO the user name and new password are written to the
							// preferences under the encrypted_cmccauto_* keys, so later visits
							// compare against this account; the PEAP branch below does the same
							// with the encrypted_cmccpeap_* keys.
							CMCCKeyValueList updateMap = new CMCCKeyValueList();
							CMCCEntity prefKeyValue = new CMCCEntity();
							prefKeyValue.setKey("encrypted_cmccauto_username");
							prefKeyValue.setValue(userName);
							updateMap.getUpdateList().add(prefKeyValue);
							prefKeyValue = new CMCCEntity();
							prefKeyValue.setKey("encrypted_cmccauto_password");
							prefKeyValue.setValue(PackageSurplusActivity.this.password);
							updateMap.getUpdateList().add(prefKeyValue);
							((CMCCApplication) getApplication()).updatePerferce(updateMap);
						} else if (userName != null
								&& PackageSurplusActivity.this.password != null
								&& WLANUtils.isConnectToCMCCPEAP(PackageSurplusActivity.this)) {

							CMCCKeyValueList updateMap = new CMCCKeyValueList();
							CMCCEntity prefKeyValue = new CMCCEntity();
							prefKeyValue.setKey("encrypted_cmccpeap_username");
							prefKeyValue.setValue(userName);
							updateMap.getUpdateList().add(prefKeyValue);
							prefKeyValue = new CMCCEntity();
							prefKeyValue.setKey("encrypted_cmccpeap_password");
							prefKeyValue.setValue(PackageSurplusActivity.this.password);
							updateMap.getUpdateList().add(prefKeyValue);
							((CMCCApplication) getApplication()).updatePerferce(updateMap);
						}
					}
				}
				String verify = verify_edit.getText().toString();
				LinearLayout verify_edit_layout = (LinearLayout) dialogv
						.findViewById(R.id.verify_edit_layout);
				// A blank verify code blocks the request only when the verify row is shown; in
				// PASSWORD_MODE the empty string is passed on.
				if (verify_edit_layout.getVisibility() == View.VISIBLE
						&& (verify == null || verify.trim().length() == 0)) {
					Utils.createDialogWithChoice(PackageSurplusActivity.this,
							getString(R.string.verify_number),
							getString(R.string.alert_verify_empty), true,
							getString(R.string.ok), null, null).show();
					verify_edit.requestFocus();
				} else {
					if (verifyDialog != null && verifyDialog.isShowing()) {
						verifyDialog.dismiss();
					}
					getWlanBusiness(userName, password, verify);
				}
			}
		});

		buttonCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (verifyDialog != null && verifyDialog.isShowing()) {
					verifyDialog.dismiss();
				}
				// Package state 2 with no response is the failed state; MSG_FAILURE_END then
				// clears the spinner and re-enables refresh.
				mCMCCManager.getCmccState().setPackageState(2);
				mCMCCManager.getCmccState().setWlanPackageResp(null);
				mHandler.sendEmptyMessage(MSG_FAILURE_END);
			}
		});
		
		// dismiss() does not fire OnCancelListener, so the cancel button repeats this failure
		// handling itself, while this listener covers back-press and touches outside the dialog.
		verifyDialog.setOnCancelListener(new OnCancelListener(){

			@Override
			public void onCancel(DialogInterface dialog) {
				mCMCCManager.getCmccState().setPackageState(2);
				mCMCCManager.getCmccState().setWlanPackageResp(null);
				mHandler.sendEmptyMessage(MSG_FAILURE_END);
			}
		});

		verifyDialog.setContentView(dialogv);
		// Showing a dialog for an activity that is finishing would fail because its window is
		// going away.
		if(!isFinishing()){
			verifyDialog.show();
		}
	}
	
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			GetWLANPackageRespDataModule wlanPackageResp = null;
			switch (msg.what) {
			// The tip text comes from the result code of the held response, parsed as an int, so
			// these three cases expect a non-null response with a numeric code.
			case MSG_INPUT_VERIFY_CODE:
				if (!PackageSurplusActivity.this.isFinishing()) {
					showSetVerifyCodeDialog(VERIFY_MODE,ErrorMessagesModule.getGetPackageMessage(Integer.parseInt(mCMCCManager
							.getCmccState().getWlanPackageResp().getResultCode())));
				}
				break;
			case MSG_INPUT_PASSWORD:
				if (!PackageSurplusActivity.this.isFinishing()) {
					showSetVerifyCodeDialog(PASSWORD_MODE,ErrorMessagesModule.getGetPackageMessage(Integer.parseInt(mCMCCManager
							.getCmccState().getWlanPackageResp().getResultCode())));
				}
				break;
			case MSG_INPUT_VERIFY_CODE_AND_PASSWORD:
				if (!PackageSurplusActivity.this.isFinishing()) {
					showSetVerifyCodeDialog(VERIFY_AND_PASSWORD_MODE,ErrorMessagesModule.getGetPackageMessage(Integer.parseInt(mCMCCManager
							.getCmccState().getWlanPackageResp().getResultCode())));
				}
				break;
			case MSG_SET_PACKAGE:
				if (PackageSurplusActivity.this.isFinishing()) {
					return;
				}
				// The response is read from the shared state rather than the message, so the
				// direct sendEmptyMessage from initBusiness and replies from the request threads
				// are handled the same way.
				wlanPackageResp = mCMCCManager.getCmccState().getWlanPackageResp();
				loading_layout.setVisibility(View.GONE);
				loading_text.setVisibility(View.GONE);
				loading_image.clearAnimation();
				title_refresh.setEnabled(true);
				// Result code "0" means success. The lists are filtered by rebuildPackage, and the
				// next-package list is only looked at when at least one current package remains
				// after filtering.
				if (wlanPackageResp != null && "0".equals(wlanPackageResp.getResultCode())) {
					ArrayList<PackageInfoModule> usingPackageList = wlanPackageResp.getUsingPackageList();
					usingPackageList = rebuildPackage(usingPackageList);
					if(usingPackageList !=null && usingPackageList.size()>0){
						listViewLayout1.setVisibility(View.VISIBLE);
						showPackage(true, usingPackageList,listViewLayout1);
						ArrayList<PackageInfoModule> nextPackageList = wlanPackageResp.getNextPackageList();
						nextPackageList = rebuildPackage(nextPackageList);
						if(nextPackageList !=null && nextPackageList.size()>0){
							next_using_package.setVisibility(View.VISIBLE);
							listViewLayout2.setVisibility(View.VISIBLE);
							showPackage(false, nextPackageList,listViewLayout2);
						}else{
							next_using_package.setVisibility(View.GONE);
							listViewLayout2.setVisibility(View.GONE);
						}
						String currentNetType = WLANUtils
								.getConnectedAP(PackageSurplusActivity.this);
						PackageInfoModule currentPackageInfoModule = wlanPackageResp.getCurrentUsingPackage(currentNetType);
						// When no using package matches the connected network type, the
						// charge-standard explanation is shown.
						if(currentPackageInfoModule  == null){
							charge_standard_explain.setVisibility(View.VISIBLE);
						}else{
							charge_standard_explain.setVisibility(View.GONE);
						}
					}else{
						listViewLayout1.setVisibility(View.GONE);
						current_using_package.setVisibility(View.GONE);
						fail_tips.setVisibility(View.VISIBLE);
						fail_tips.setText(R.string.get_package_failed2);
					}
				}else{
					// Error details and the log upload happen only for package state 2; in other
					// states the loading views are just hidden.
					if (mCMCCManager.getCmccState().getPackageState() == 2) {
						ErrorLogModule errorLog = new ErrorLogModule();
						current_using_package.setVisibility(View.GONE);
						// A non-blank result code is turned into a message resource and shown
						// inline; a missing code is logged as "-1" with a generic toast.
						if(wlanPackageResp != null && wlanPackageResp.getResultCode() != null && wlanPackageResp.getResultCode().trim().length() > 0){
							int errorInt = ErrorMessagesModule.getGetPackageMessage(Integer.parseInt(mCMCCManager
									.getCmccState().getWlanPackageResp().getResultCode()));
							fail_tips.setVisibility(View.VISIBLE);
							fail_tips.setText(errorInt);
							errorLog.setErrorCode(wlanPackageResp.getResultCode());
							errorLog.setSummary(getString(errorInt));
						}else{
							errorLog.setErrorCode("-1");
							errorLog.setSummary(getString(R.string.get_package_failed));
							ToastUtil.showLong(PackageSurplusActivity.this, getString(R.string.get_package_failed));
						}
						String businessRequestUrl = mCMCCManager.getMperferce().wlanservice_url;
					
						// With no configured service URL, a built-in default is written into the
						// log so the request field is never empty.
						if(businessRequestUrl == null || businessRequestUrl.length() == 0){
							businessRequestUrl = "http://203.0.113.10:8002/wlan/WlanService";
						}
						errorLog.setRequestUrl(businessRequestUrl);
						errorLog.setActionType("WlanGetAllPackageReq");
						errorLog.setLogTime(Utils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
						ErrorLogModule.uploadErrorLog(PackageSurplusActivity.this, mCMCCManager, errorLog);
					}
				}
				break;
			case MSG_FAILURE_END:
				if (PackageSurplusActivity.this.isFinishing()) {
					return;
				}
				loading_layout.setVisibility(View.GONE);
				loading_text.setVisibility(View.GONE);
				loading_image.clearAnimation();
				title_refresh.setEnabled(true);
				current_using_package.setVisibility(View.GONE);
				ToastUtil.showLong(PackageSurplusActivity.this, getString(R.string.get_package_failed));
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 套餐多于一个时，去除编码为00000的套餐
	 * @param pkgList 返回的套餐集合
	 * @return 处理后的套餐集合
	 */
	private ArrayList<PackageInfoModule> rebuildPackage(ArrayList<PackageInfoModule> pkgList){
		// More than one package means the last entry whose code is "00000" is removed from the
		// given list itself and the same reference is returned. For codes [A, 00000, 00000] the
		// loop leaves index 2, giving [A, 00000]. A single-item list is kept even if its code is
		// "00000"; null stays null.
		if(pkgList == null){
			pkgList = null;
		}else if(pkgList.size() > 1){
			int index = -1;
			for(int i = 0; i < pkgList.size(); i++){
				if("00000".equals(pkgList.get(i).getPkgCode())){
					index = i;
				}
			}
			if(index != -1){
				pkgList.remove(index);
			}
		}
		return pkgList;
	}
	
	/**
	 * Rebuilds listLinear from scratch, one inflated row per package, with a thin divider view
	 * inserted only between rows, never after the last one. isShowSurplus true draws the
	 * remaining-allowance bar and text; false shows just the name with taller padding.
	 */
	private void showPackage(boolean isShowSurplus, final List<PackageInfoModule> itemList,LinearLayout listLinear){
		listLinear.removeAllViews();
		LinearLayout list = new LinearLayout(PackageSurplusActivity.this);
		LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
		list.setLayoutParams(param);
		list.setOrientation(LinearLayout.VERTICAL);
		Iterator<PackageInfoModule> iterator = itemList.iterator();
		while(iterator.hasNext()){
			 final PackageInfoModule packageInfo = iterator.next();
			 LinearLayout ll = new LinearLayout(PackageSurplusActivity.this);
			 LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			 ll.setLayoutParams(lp);
			 ll.setBackgroundResource(R.drawable.line_01);
			 ll.setMinimumHeight(1);
			 LayoutInflater layout = LayoutInflater.from(PackageSurplusActivity.this);
			 View listView = layout.inflate(R.layout.package_list_item, null);
			 TextView view = (TextView)listView.findViewById(R.id.package_type);
			 TextView package_name = (TextView)listView.findViewById(R.id.package_name);
			 final ProgressBar package_surplus_progress = (ProgressBar)listView.findViewById(R.id.package_surplus_progress);
			 final TextView package_surplus_detail = (TextView)listView.findViewById(R.id.package_surplus_detail);
			 final LinearLayout package_surplus_layout = (LinearLayout)listView.findViewById(R.id.package_surplus_layout);
			 
			 if((packageInfo.getPkgType()==null || (packageInfo.getPkgType().equals("0") || packageInfo.getPkgType().equals("2"))) 
					 && packageInfo.getPkgType()!=null){
			 }else if(packageInfo.getPkgType()==null || packageInfo.getPkgType().equals("1")){
			 }
			 package_name.setText(packageInfo.getPkgName());
			 if(!isShowSurplus){
				 package_surplus_layout.setVisibility(View.GONE);
				 package_surplus_detail.setVisibility(View.GONE);
				 listView.setPadding( Utils.dip2px(this, 10), Utils.dip2px(this, 18),Utils.dip2px(this, 10), Utils.dip2px(this, 18));
			 }else{
				long longPkgFreeRes = 0;
				try{
					// A null or non-numeric free-resource value makes parseLong throw
					// NumberFormatException, which is swallowed, so the package is treated as
					// having zero remaining.
					longPkgFreeRes = Long.parseLong(packageInfo.getPkgFreeRes());
				}catch(NumberFormatException e){
					
				}
			 	if(longPkgFreeRes != 0){
			 		String restDesp = packageInfo.getRestDesp(PackageSurplusActivity.this);
			 		// When the description equals entry 6 or 7 of unit_desp it is shown alone; any
			 		// other description gets the "remaining" prefix.
			 		if(restDesp.equals(getResources().getStringArray(R.array.unit_desp)[6]) || restDesp.equals(getResources().getStringArray(R.array.unit_desp)[7])){
			 			package_surplus_detail.setText(restDesp);
			 		}else{
			 			package_surplus_detail.setText(getResources().getString(R.string.package_surplus)+restDesp);
			 		}
			 		ViewTreeObserver vto = package_surplus_layout.getViewTreeObserver();
					// The layout has no width until it is measured, so the bar is sized in a
					// global-layout callback that removes itself after the first run.
					vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							package_surplus_layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							int width = package_surplus_layout.getWidth();
							ViewGroup.LayoutParams lp = package_surplus_progress.getLayoutParams();
							double percentage = packageInfo.getSurplusPercentage(PackageSurplusActivity.this);
							if(percentage == 100){
								lp.width = width;
							}else{
								// The bar width is the remaining share of the row width: a 600 px
								// row at 37.5% gives 225 px. Progress is then set to full, so the
								// bar's length alone shows what is left.
								lp.width = (int) (width * percentage/100);
							}
							package_surplus_progress.setVisibility(View.VISIBLE);
							package_surplus_progress.setLayoutParams(lp);
							package_surplus_progress.requestLayout();
							 package_surplus_progress.setMax(100);
							 package_surplus_progress.setProgress(100);
						}
					});
			 	}else{
			 		package_surplus_progress.setVisibility(View.GONE);
			 		package_surplus_detail.setTextColor(getResources().getColor(R.color.color_808080));
			 		// Used-up packages get grey text, but for code "00000" the detail text is left
			 		// as inflated.
			 		if(!"00000".equals(packageInfo.getPkgCode())){
			 			package_surplus_detail.setText(getResources().getString(R.string.package_has_been_used_up));
			 		}
			 	}
				listView.setPadding( Utils.dip2px(this, 10), Utils.dip2px(this, 10),Utils.dip2px(this, 10), Utils.dip2px(this, 10));
			}
			listLinear.addView(listView);
			if (iterator.hasNext()) {
				listLinear.addView(ll);
			}
		}
	}

	/**
	 *选择性使用走缓存数据
	 */
	public void useCacheData(String currentNetType){
		// When no stored account name exists there is nothing to show, so the screen closes.
		// Cached lists are shown as stored, without the rebuildPackage filtering that the live
		// path applies.
		String accountNum = AccountHelper.getInstance(this)
				.getAccount(5).getName();
		if (TextUtils.isEmpty(accountNum)) {
			finish();
		} else {
			userName = accountNum;
			userNameView.setText(accountNum);
			GetWLANPackageRespDataModule pkgs =  getCachePkgInfo();
			if(pkgs != null){
				List<PackageInfoModule> currentPkg =  pkgs.getUsingPackageList();
				showCurrentPkg(currentPkg);
				List<PackageInfoModule> nextPkg =   pkgs.getNextPackageList();
				showNextPkg(nextPkg);
			}
		}
	}

	/**
	 * 查询缓存套餐信息并解析
	 * @return
	 */
	public GetWLANPackageRespDataModule getCachePkgInfo(){
		// The cache is a JSON copy of the package response; a missing or empty entry gives null,
		// and malformed JSON makes Gson throw.
		SharedPreferences sp = getSharedPreferences("managerset_preference", Context.MODE_PRIVATE);
		String cacheJson = sp.getString("cache_package_info","");
		if(TextUtils.isEmpty(cacheJson)){
			return null;
		}
		GetWLANPackageRespDataModule info = gson.fromJson(cacheJson,
				GetWLANPackageRespDataModule.class);
		return  info;
	}

	/**
	 * An empty or null current list shows the failure tip in place of the list; showNextPkg simply
	 * hides the next-package section in that case.
	 */
	public void showCurrentPkg(List<PackageInfoModule> pkgs){
		if(pkgs != null && pkgs.size() != 0){
			listViewLayout1.setVisibility(View.VISIBLE);
			showPackage(true, pkgs,listViewLayout1);
		}else{
			listViewLayout1.setVisibility(View.GONE);
			current_using_package.setVisibility(View.GONE);
			fail_tips.setVisibility(View.VISIBLE);
			fail_tips.setText(R.string.get_package_failed2);
		}
	}

	public void showNextPkg(List<PackageInfoModule> pkgs){
		if(pkgs != null && pkgs.size() != 0){
			next_using_package.setVisibility(View.VISIBLE);
			listViewLayout2.setVisibility(View.VISIBLE);
			showPackage(false, pkgs,listViewLayout2);
		}else{
			next_using_package.setVisibility(View.GONE);
			listViewLayout2.setVisibility(View.GONE);
		}
	}

	/**
	 *判断移动网络是否登录中
	 */
	public boolean isCMCCUserLogined(){
		String netType = WLANUtils.getConnectedAP(this);
		final ConnStateModule connState = mCMCCManager.getCmccState().getmConnState();
		// True only when the login was not opened through the free offer-wall path and the
		// connection flag matches the SSID currently joined.
		return !isUseOfferWallLogined() && isConnectCmccs(connState,netType);
	}

	/**
	 * 判断是否为通过积分墙开通的登录
	 * @return
	 */
	public boolean isUseOfferWallLogined(){
		// Because && binds tighter than ||, a null manager returns true on its own; otherwise the
		// free login type must match and the device must be on an open SSID.
		return mCMCCManager == null || ConstantDefine.LAST_OPEN_CMCC_LOGIN_TYPE_FREE
				== mCMCCManager.getMperferce().last_open_cmcc_login_type && WLANUtils.isConnectToOPENSSID(this);
	}


	/**
	 * 判断是否已连接中国移动的开放网络
	 * @param connState
	 * @param currentSSID
	 * @return
	 */
	public boolean isConnectCmccs(ConnStateModule connState,String currentSSID){
		// Each pair needs both the manager's connection flag and the matching SSID: with the cmcc
		// flag set while joined to CMCC-WEB, this returns false.
		return (connState.isConnStatus_cmcc() && "CMCC".equals(currentSSID))
				|| (connState.isConnStatus_auto() && "CMCC-AUTO".equals(currentSSID))
				|| (connState.isConnStatus_web() && "CMCC-WEB".equals(currentSSID));
	}

	/**
	 * 查询历史时间选择器
	 */
	class DateSelectorAdapter extends BaseAdapter{
		private Context mContext = null;
		private List<String> itemList = new ArrayList<String>();
		public DateSelectorAdapter(Context context, List<String> list){
			mContext = context;
			itemList = list;
		}

		@Override
		public int getCount() {
			return itemList.size();
		}

		@Override
		public Object getItem(int position) {
			return itemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Items have the form "year/month"; the parts are split out here for the click
			// handler, and the label turns "Y/4" into "Y年4月".
			final String[] str = itemList.get(position).toString().split("/");
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.date_selector_item, null);
			}
			TextView date = (TextView) convertView.findViewById(R.id.date);
			date.setText(itemList.get(position).toString().replace("/", "年") + "月");
			convertView.setPadding(0, 15, 0, 15);
			convertView.setBackgroundResource(R.drawable.date_list_selector);
			convertView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (dateSelectorDialog != null && dateSelectorDialog.isShowing()) {
						dateSelectorDialog.dismiss();
					}
					mCMCCManager.mobclickAgentOnEvent(PackageSurplusActivity.this,
							"queryWLANBusiness_useHistory", null);
					Intent intent = new Intent(PackageSurplusActivity.this, HistoryRecordActivity.class);
					intent.putExtra("year", Integer.parseInt(str[0]));
					intent.putExtra("month", Integer.parseInt(str[1]));
					// CLEAR_TOP with SINGLE_TOP reuses an instance of the history screen that is
					// already on the back stack, rather than stacking a new one each time a month
					// is picked.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}
			});
			return convertView;
		}
	}
}
