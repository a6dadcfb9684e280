/*
 * Runs the login screen in one of three modes held in loginType: 769 for one-click login with the
 * number in re_login_num, 514 for SIM login and 515 for SMS-code login. While a loading dialog
 * shows, onCreate prefetches the number on a background thread, and its callback posts 804 to
 * reveal the layout and pick the first mode. Every UmcAuthHelper callback posts a message to
 * handler, so UI work runs on the thread that built the activity. Success (512 or 1) sets result
 * 801 with a "phone" extra and finishes. Failure 513 drops one-click to SIM and SIM to SMS, then
 * redraws the view 3 seconds later.
 */
package com.chinamobile.cmccwifi.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.callback.ValueCallback2;
import com.chinamobile.cmccwifi.business.PerferceConfigerHelper;
import com.chinamobile.cmccwifi.business.UmcAuthHelper;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.datamodule.CMCCKeyValueList;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.CommonHelper;
import com.chinamobile.cmccwifi.utils.DialogUtils2;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.SharedPrefs;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.WindowUtils;
import com.chinamobile.cmccwifi.view.CountTextView;
import com.chinamobile.cmccwifi.view.CountTextViewSimLogin;
import com.chinamobile.cmccwifi.view.ICountTextView;

public class LoginActivity extends BaseActivity implements OnClickListener{
	private TextView titleText, chinaMobileText;
	private EditText mobileEdit;
	private LinearLayout verifyEditLayout;
	private TextView submitButton;
	private LinearLayout rememberPhoneLayout;

	private CountTextViewSimLogin simLoginButton;// 重新获取
	private CountTextView getVerifyButton;
	private EditText verifyEdit;
	private TextView toSimButton;
	private LinearLayout loginLayout;
	private TextView userAgreementText;
	private TextView userPrivacyText;
	private CheckBox agreeCheckBox,rememberPhoneCheckBox;
	private CMCCManager manager;
	private Dialog loginDialog, enteringDialog;

	private int loginType;
	private String reLoginNum;

	private long lastClickTime = 0;
	private String inputPhone = "";

	/**
	 * Created in a field initializer with no looper argument, so it binds to the looper of the
	 * thread that constructs the activity, normally the main thread.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// SIM or one-click success; the CMCCEntity key is used as the phone number and saved
			// with an empty token.
			case 512:
				CMCCEntity cmccEntity = (CMCCEntity) msg.obj;
				if(cmccEntity != null){
					saveLoginInfo(cmccEntity.getKey(), "");
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("phone",cmccEntity.getKey());
					intent.putExtras(bundle);
					setResult(801, intent);
				}
				// Clears queued messages, including a delayed 802 redraw, so nothing touches the
				// views after finish.
				handler.removeMessages(518);
				handler.removeMessages(519);
				handler.removeMessages(802);
				DialogUtils2.dismissDialog(loginDialog);
				ToastUtil.showShortTip(getApplicationContext(), getString(R.string.click_login_success));
				finish();
				break;
			case 513:
				DialogUtils2.dismissDialog(loginDialog);
				// Fallback chain: 769 becomes 514 and 514 becomes 515; a failure while already in
				// 515 keeps the mode. For example, a failed one-click attempt shows a toast and
				// the SIM screen appears 3000 ms later.
				if (loginType == 769) {
					loginType = 514;//一键变SIM
					ToastUtil.showShortTip(getApplicationContext(), getString(R.string.one_click_login_failure));
				} else if (loginType == 514) {
					loginType = 515;//SIM变短信验证
					ToastUtil.showShortTip(getApplicationContext(), getString(R.string.sim_login_failure));
				}
				handler.sendEmptyMessageDelayed(802, 3000);
				break;
			// Failure of a code request or of SMS login; cancelling the countdown re-enables
			// requesting a code, and the stale code is cleared. msg.obj is not read here.
			case -1:
				getVerifyButton.cancel();
				verifyEdit.setText("");
				DialogUtils2.dismissDialog(loginDialog);
				ToastUtil.showShortTip(getApplicationContext(), getString(R.string.click_login_failure));
				break;
			case 1:
				// sms login success
				onSmsLoginSuccess();
				break;
			case 802:
				refreshLoginView();
				break;
			case 803:
				ToastUtil.showShortTip(getApplicationContext(), getString(R.string.send_sms_success_tip));
				break;
			// Sent once prefetch finishes, whatever its result code, so the screen opens even when
			// prefetch fails.
			case 804:
				DialogUtils2.dismissDialog(enteringDialog);
				loginLayout.setVisibility(View.VISIBLE);
				initLoginType();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window feature request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowUtils.applyWindowStyle(this);
		setContentView(R.layout.activity_login);

		// Views and dialogs must exist before initData binds callbacks and shows enteringDialog.
		assignViews();
		initData();
		initBackBtn();
		setListeners();
	}

	private void setListeners() {
		submitButton.setOnClickListener(this);
		toSimButton.setOnClickListener(this);
		userAgreementText.setOnClickListener(this);
		userPrivacyText.setOnClickListener(this);
	}

	@Override
	protected void assignViews() {
		super.assignViews();
		titleText = (TextView) findViewById(R.id.text_topbar);
		chinaMobileText = (TextView) findViewById(R.id.tv_china_mobile);
		mobileEdit = (EditText) findViewById(R.id.et_mobile);
		verifyEditLayout = (LinearLayout) findViewById(R.id.verify_edit_layout);
		submitButton = (TextView) findViewById(R.id.tv_login_submit);
		simLoginButton = (CountTextViewSimLogin) findViewById(R.id.bt_sim_logine_submit);
		rememberPhoneLayout = (LinearLayout) findViewById(R.id.ll_remember_phone);
		agreeCheckBox = (CheckBox) findViewById(R.id.cb_agree);
		rememberPhoneCheckBox = (CheckBox) findViewById(R.id.check_sim_login_remember_phone);
		verifyEdit = (EditText) findViewById(R.id.et_verify);
		getVerifyButton = (CountTextView) findViewById(R.id.tv_get_verify);
		toSimButton = (TextView) findViewById(R.id.tv_to_sim);
		loginLayout = (LinearLayout) findViewById(R.id.ll_login_activity);
		userAgreementText = (TextView) findViewById(R.id.user_agreement);
		userPrivacyText = (TextView) findViewById(R.id.user_privacy);

		// Each dialog is built once here and reused for every login attempt.
		loginDialog = DialogUtils2.createLoadingDialog(this, getString(R.string.log_in_tips));
		enteringDialog = DialogUtils2.createLoadingDialog(this, "正在进入登录页面，请稍等");

		PerferceConfigerHelper perferceConfiger = new PerferceConfigerHelper(this);
		perferceConfiger.initPerferceModule(false);
	}

	@Override
	protected void initData() {
		super.initData();
		manager = ((CMCCApplication) getApplication()).getCmccManager();

		// The misspelled key must match the one simLogin writes.
		String savedPhone = SharedPrefs.getString(this, "remenber_phone", "");

		// Both countdown buttons get the same timing arguments, 60*1000 = 60000 and 1000.
		simLoginButton.setStartCount(60*1000, 1000);
		getVerifyButton.setStartCount(60*1000, 1000);

		if (!TextUtils.isEmpty(savedPhone)) {
			mobileEdit.setText(savedPhone);
		}
	
		
		// isCountdownRunning captures the typed number into inputPhone, which simLogin later
		// sends, and returns whether the number is valid and the terms are accepted.
		simLoginButton.setCallBack(new ICountTextView() {// 回调接口

					@Override
					public void startCountdown() {
						simLogin();
					}

					@Override
					public boolean isCountdownRunning() {
						inputPhone = mobileEdit.getText().toString();
						return checkPhone(inputPhone);
					}
				});

		// Requests an SMS code. Result 103000 posts 803; any other code posts -1 with
		// "object&resultCode". Unlike the SIM button, its check covers only the number, not the
		// agreement box.
		getVerifyButton.setCallBack(new ICountTextView() {

					@Override
					public void startCountdown() {
					
						verifyEdit.requestFocus();
						UmcAuthHelper.getInstance(LoginActivity.this).requestSmsCode(LoginActivity.this, mobileEdit.getText().toString(), new ValueCallback2() {
							@Override
							public void onValue(int resultCode, String message, Object object) {
								if (resultCode == 103000) {
									handler.sendEmptyMessage(803);
								} else {
									LogUtil2.logDebug("UMCDemo", "LoginActivity ### 发送验证码失败 ### resultCode = " + resultCode);
									handler.sendMessage(handler.obtainMessage(-1, object + "&" + resultCode));
								}
							}
						});
					}

					@Override
					public boolean isCountdownRunning() {
						String mobile = mobileEdit.getText().toString();
						return CommonHelper.getInstance().checkPhoneNumber(LoginActivity.this, manager, mobile);
					}
				});

		// Shown before the thread starts; only message 804 dismisses it.
		enteringDialog.show();
		// 预取号，完成后显示登录界面
		new Thread() {
			@Override
			public void run() {
				getApplicationContext().getPackageName();
				UmcAuthHelper.getInstance(LoginActivity.this).prefetchNumber(LoginActivity.this, new ValueCallback2() {
					@Override
					public void onValue(int code, String message, Object object) {
						handler.sendEmptyMessage(804);
					}
				});
			}
		}.start();
	}

	/**
	 * A non-empty saved number selects one-click login and is displayed; otherwise the screen
	 * starts in SIM mode.
	 */
	private void initLoginType() {
		reLoginNum = manager.getMperferce().re_login_num;
		if (!TextUtils.isEmpty(reLoginNum)) {
			loginType = 769;//本机号码一键登录
		} else {
			loginType = 514;//SIM卡登录
		}
		refreshLoginView();
	}
	/**
	 * Enter or switch login pages
	 */
	private void refreshLoginView() {
		// Shows one action control per mode. INVISIBLE keeps a view's layout space while GONE
		// removes it, and any other loginType leaves the views unchanged.
		switch (loginType) {
		case 769://一键登录
			titleText.setText("一键登录");
			chinaMobileText.setVisibility(View.VISIBLE);
			chinaMobileText.setText(reLoginNum);
			mobileEdit.setVisibility(View.INVISIBLE);
			verifyEditLayout.setVisibility(View.GONE);
			simLoginButton.setVisibility(View.INVISIBLE);
			submitButton.setVisibility(View.VISIBLE);
			submitButton.setText(getString(R.string.one_click_login));
			rememberPhoneLayout.setVisibility(View.GONE);
			toSimButton.setVisibility(View.VISIBLE);
			break;
		case 514://SIM卡登录
			titleText.setText("SIM认证登录");
			chinaMobileText.setVisibility(View.INVISIBLE);
			mobileEdit.setVisibility(View.VISIBLE);
			mobileEdit.setHint(getString(R.string.please_input_china_mobile));
			verifyEditLayout.setVisibility(View.GONE);
			simLoginButton.setVisibility(View.VISIBLE);
			submitButton.setVisibility(View.INVISIBLE);
			rememberPhoneLayout.setVisibility(View.VISIBLE);
			toSimButton.setVisibility(View.INVISIBLE);
			break;
		case 515:// 短信验证登录
			titleText.setText("验证码登录");
			chinaMobileText.setVisibility(View.INVISIBLE);
			mobileEdit.setVisibility(View.VISIBLE);
			mobileEdit.setHint(getString(R.string.input_num));
			verifyEditLayout.setVisibility(View.VISIBLE);
			simLoginButton.setVisibility(View.INVISIBLE);
			submitButton.setVisibility(View.VISIBLE);
			submitButton.setText(getString(R.string.sim_sms_login_tx));
			rememberPhoneLayout.setVisibility(View.GONE);
			toSimButton.setVisibility(View.INVISIBLE);
			break;
		}

	}

	/**
	 * SIM认证
	 */
	private void simLogin() {
		// The remembered number is written or cleared before the request, so even a failed attempt
		// updates it.
		ToastUtil.showShortTip(getApplicationContext(), getString(R.string.sim_login_tip));
		if(rememberPhoneCheckBox.isChecked()){
			SharedPrefs.putString(this, "remenber_phone", inputPhone);
		}else{
			SharedPrefs.putString(this, "remenber_phone", "");
		}
		loginDialog.show();
		UmcAuthHelper.getInstance(this).simLogin(this, inputPhone,new ValueCallback2() {
			@Override
			public void onValue(int resultCode, String message, Object object) {
				// Success needs both code 103000 and a non-null result object; anything else posts
				// 513 and triggers the fallback.
				if (resultCode == 103000) {
					if (object != null) {
						handler.sendMessage(handler.obtainMessage(512, object));
					} else {
						handler.sendEmptyMessage(513);
					}
				} else {
					handler.sendEmptyMessage(513);
				}
			}
		});
	}

	private void onSmsLoginSuccess() {
		// Runs on the handler thread through message 1; the token was already saved in the
		// smsLogin callback.
		LogUtil2.logError("LoginActivity sms login ", "登录成功。。。1");
		savePhone(inputPhone);
		CommonHelper.getInstance().recordEvent(this, "login_verify_success", "", null);
		// 登录成功后改变登录状态
		SharedPrefs.putBoolean(this, "is_verify", true);
		DialogUtils2.dismissDialog(loginDialog);
		Intent it = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("phone", inputPhone);
		it.putExtras(bundle);
		setResult(801, it);
		ToastUtil.showShortTip(getApplicationContext(), getString(R.string.click_login_success));
		handler.removeMessages(518);
		handler.removeMessages(519);
		handler.removeMessages(802);
		finish();
	}
	
	/**
	 * Empty input is ignored, so an earlier stored number is never overwritten with "".
	 */
	public void savePhone(String phone){
		if(TextUtils.isEmpty(phone)){
			return;
		}
		CmccWifiUtils.saveString(this, "encrypted_synchronous_phone_num",phone);
	}

	/**
	 * Batches three entries and hands them to the application in one syncPerferce call; the phone
	 * is stored under two keys.
	 */
	public void saveLoginInfo(String phone, String umcToken) {
		CMCCKeyValueList list = new CMCCKeyValueList();
		list.getUpdateList().add(new CMCCEntity("offer_wall_num",phone));
		list.getUpdateList().add(new CMCCEntity("umc_token",umcToken));
		list.getUpdateList().add(new CMCCEntity("encrypted_synchronous_phone_num", phone));
		
		((CMCCApplication)getApplication()).syncPerferce(list);
	}
	
	/**
	 * The number is checked first, so the agreement toast appears only for a valid number.
	 */
	private boolean checkPhone(String phone) {
		if (!CommonHelper.getInstance().checkPhoneNumber(this, manager, phone))return false;
		if (!isAgreed())return false;
		return true;
	}
	
	@Override
	protected void initBackBtn() {
		((LinearLayout)findViewById(R.id.title_back)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_to_sim:
			switchToSim();
			break;
		case R.id.tv_login_submit:
			submit();
			break;
		case R.id.user_agreement:
			openUserAgreement();
			break;
		case R.id.user_privacy:
			openPrivacyPolicy();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Switch to SIM login
	 */
	private void switchToSim(){
		loginType = 514;
		refreshLoginView();
	}

	/**
	 * Only SMS and one-click modes submit here; in SIM mode the submit button is invisible and the
	 * countdown button starts login.
	 */
	private void submit(){
		switch(loginType){
		case 515:
			smsLogin();
			break;
		case 769:
			oneClickLogin();
			break;
		}
	}

	// 防止300毫秒内重复点击
	private boolean isClickAllowed() {
		if (System.currentTimeMillis() - lastClickTime < 300) {
			lastClickTime = System.currentTimeMillis();
			return false;
		}

		lastClickTime = System.currentTimeMillis();
		return true;
	}

	/**
	 * user agreement
	 */
	private void openUserAgreement() {
		if (!isClickAllowed())return;
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("url", "http://wlan.operator.example/portal/yhxy/index.html");
		intent.putExtra("title", "用户协议");
		// CLEAR_TOP with SINGLE_TOP reuses a WebViewActivity already on the stack instead of
		// stacking a new copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	/**
	 * privacy policy
	 */
	private void openPrivacyPolicy() {
		if (!isClickAllowed())return;
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("url", "http://wlan.operator.example/portal/yszc/index.html");
		intent.putExtra("title", "隐私政策");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}
	
	/**
	 * Shows the disagreement toast itself, so callers only return on false.
	 */
	private boolean isAgreed(){
		if (!agreeCheckBox.isChecked()) {
			ToastUtil.showShortTip(getApplicationContext(), getString(R.string.disagree_yhxy_yszc));
			return false;
		}
		return true;
	}
	
	private void oneClickLogin(){
		if (!isAgreed())return;
		loginDialog.show();
		// Sends inputPhone as last captured, which is "" if the SIM button's check never ran.
		UmcAuthHelper.getInstance(this).oneClickLogin(this, inputPhone, new ValueCallback2() {
			@Override
			public void onValue(int resultCode, String message, Object object) {
				if (resultCode == 103000) {
					if (object != null) {
						handler.sendMessage(handler.obtainMessage(512, object));
					} else {
						handler.sendEmptyMessage(513);
					}
				} else {
					handler.sendEmptyMessage(513);
				}
			}
		});
	}
	
	/**
	 * SMS login
	 */
	private void smsLogin() {
		// Reads both fields fresh on each submit, updating inputPhone for onSmsLoginSuccess.
		inputPhone = mobileEdit.getText().toString();
		String smsCode = verifyEdit.getText().toString();
		if (!checkSmsInput(inputPhone, smsCode))
			return;

		loginDialog.show();
		UmcAuthHelper.getInstance(this).smsCodeLogin(this, inputPhone, smsCode, new ValueCallback2() {
			@Override
			public void onValue(int resultCode, String msg, Object object) {
				// On success the message string is stored as the umc_token before the handler
				// finishes the screen.
				if (resultCode == 103000) {
					saveLoginInfo(inputPhone, msg);
					LogUtil2.logError("UMCDemo", "SmsDialogFragment ### umc token received");
					handler.sendEmptyMessage(1);
				} else {
					LogUtil2.logDebug("UMCDemo", "短信验证码认证登录失败 ### resultCode  = " + resultCode);
					handler.sendMessage(handler.obtainMessage(-1, object + "&" + resultCode));
				}
			}
		});
	}

	/**
	 * Checks the number, then a non-empty code, then the agreement; the first failure shows its
	 * own toast and stops.
	 */
	private boolean checkSmsInput(String phone, String smsCode) {
		if (!CommonHelper.getInstance().checkPhoneNumber(this, manager, phone))
			return false;

		if (smsCode == null || "".equals(smsCode)) {
			ToastUtil.showShortTip(this, getString(R.string.input_verify));
			return false;
		}
		if (!isAgreed())
			return false;

		return true;
	}
}
