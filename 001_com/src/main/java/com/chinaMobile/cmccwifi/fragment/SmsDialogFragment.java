/*
 * A bottom-anchored login dialog that offers SMS code login, one-click login and SIM login, and
 * reports the outcome through ResultCallback. onCreateDialog inflates the layout, binds views,
 * listeners and the hasSim argument, and hooks the countdown view so that starting it requests an
 * SMS code. Submitting validates input and the agreement box, then exchanges the code for a token.
 * Each network callback posts a message to the handler (1 or -1 for SMS, 512 or 513 for
 * one-click), which updates the UI and dismisses the dialog on success. SIM login runs in a
 * separate activity and returns through onActivityResult. cmccManager is set in onActivityCreated
 * and is needed by validateInput and the countdown check.
 */
package com.chinamobile.cmccwifi.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.callback.ValueCallback2;
import com.chinamobile.cmccwifi.activity.SimLoginActivity;
import com.chinamobile.cmccwifi.activity.WebViewActivity;
import com.chinamobile.cmccwifi.business.UmcAuthHelper;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.datamodule.CMCCKeyValueList;
import com.chinamobile.cmccwifi.datamodule.ErrorMessagesModule;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.CommonHelper;
import com.chinamobile.cmccwifi.utils.DialogUtils2;
import com.chinamobile.cmccwifi.utils.JsonUtils;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.NetworkLoginHelper;
import com.chinamobile.cmccwifi.utils.SharedPrefs;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.view.CountTextView;
import com.chinamobile.cmccwifi.view.ICountTextView;
import com.chinamobile.cmccwifi.view.WLANSelectorActivity;

public class SmsDialogFragment extends DialogFragment implements View.OnClickListener {

    private ResultCallback resultCallback;
    /**
     * When true, the dialog is built on the host activity's parent rather than the host;
     * setUseParentActivity(false) builds it on the host itself.
     */
    private boolean useParentActivity = true;
    Dialog dialog = null;
    private EditText phoneEdit;
    private EditText verifyEdit;
    CountTextView countText;
    private TextView agreementView;
    private TextView privacyView;
    private CheckBox agreeCheck;
    private TextView confirmButton;
    private TextView cancelButton;
	private TextView oneClickButton;
	private TextView simLoginButton;
	private Dialog loadingDialog;
	/**
	 * Holds the number typed at the last submit; one-click login passes this value, which is still
	 * empty if submit was never pressed.
	 */
	private String phoneNumber = "";
	private static final String ARGS_KEY_HAS_SIM = "bundle_key_has_sim";
	private boolean hasSim;
	
	/**
	 * Counts failed one-click attempts in a row; reset to 0 on success or after giving up.
	 */
	private int retryCount = 0;

    /**
     * The hasSim flag travels in the arguments Bundle and is read back in setupButtons.
     */
    public static SmsDialogFragment newInstance(boolean hasSim) {
        Bundle args = new Bundle();
        args.putBoolean(ARGS_KEY_HAS_SIM, hasSim);
        SmsDialogFragment fragment = new SmsDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Re-enables the host's check-in entry once the dialog closes, but only when the host is a
        // WLANSelectorActivity.
        if (getActivity() != null && getActivity() instanceof WLANSelectorActivity) {
            getActivity().findViewById(R.id.check_in_entry).setEnabled(true);
        }
    }

	@Override
    public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			// A cancel reports failure with isCancel true only while the dialog is showing.
			if (dialog != null && dialog.isShowing()) {
				resultCallback.failure("cancel","cancel", true);
				dialog.dismiss();
			}
			break;
		case R.id.btn_confirm:
			submitLogin();
			break;
		case R.id.btn_one_click_login:
			oneClickLogin();
			break;
		case R.id.btn_sim_login:
			startSimLogin();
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
	 * Uses request code 2; onActivityResult tests the result code, not the request code, and
	 * expects a "phone" extra.
	 */
	private void startSimLogin() {
		if (!checkAgreement()) {
			return;
		}
		Intent intent = new Intent(getActivity(),SimLoginActivity.class);
		startActivityForResult(intent,2);
	}

	/**
	 * Each retry from message 513 comes back through here, which checks the agreement box again
	 * and shows the loading dialog again.
	 */
	private void oneClickLogin() {
		if (!checkAgreement()) {
			return;
		}
		loadingDialog.show();
		UmcAuthHelper.getInstance(getActivity()).loginAutomation(getActivity(),phoneNumber,
				new ValueCallback2() {
					@Override
					public void onValue(int resultCode, String token,Object originToken) {
						// Only 103000 with a token object counts as success; every other outcome
						// posts 513 and may trigger a retry.
						if (resultCode == 103000) {
							// 取号成功
							if (originToken != null) {
								SmsDialogFragment.this.handler.sendMessage(SmsDialogFragment.this.handler.obtainMessage(512, originToken));
							}else{
								SmsDialogFragment.this.handler.sendEmptyMessage(513);
							}
						}else{
							SmsDialogFragment.this.handler.sendEmptyMessage(513);
						}
					}
				});
	}
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Messages that arrive after the fragment has left its activity are dropped, since
			// every case needs a context.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 1:// 登录成功
				onLoginSuccess();
				break;
			case -1:// 登录失败
				showLoginError(msg);
				break;
				case 512:
					retryCount = 0;
					// The token object from the one-click helper is cast to CMCCEntity, so the
					// helper must deliver one.
					CMCCEntity entity = (CMCCEntity) msg.obj;
					String dataJson = JsonUtils.toJson(entity);
					SharedPrefs.putEncryptedString(getActivity(),
							"sp_key_account_info", dataJson);
					if (entity != null) {
						// The entity key is saved as the phone number with an empty token, and the
						// same key is reported as the phone.
						saveLoginInfo(entity.getKey(),"");
						if (resultCallback != null) {
							resultCallback.success(entity.getKey(),true,null);
						}
					}
					// Drops any queued one-click results so a late 513 cannot start another retry
					// after success.
					SmsDialogFragment.this.handler.removeMessages(513);
					SmsDialogFragment.this.handler.removeMessages(512);
					DialogUtils2.dismissDialog(loadingDialog);
					dismissAllowingStateLoss();
					break;
					case 513:
					// One-click login is retried up to three times before giving up
					SmsDialogFragment.this.retryCount ++;
					if (SmsDialogFragment.this.retryCount <3) {
						SmsDialogFragment.this.oneClickLogin();
					}else{
						SmsDialogFragment.this.retryCount = 0;
						DialogUtils2.dismissDialog(loadingDialog);
						ToastUtil.showShortTip(
								getActivity()
										.getApplicationContext(),
								getString(R.string.one_click_login_failure));
					}
					break;
				default:
				    break;
			}
		}
	};

	private void bindViews(View layout){
		phoneEdit = (EditText) layout.findViewById(R.id.et_phone_num);
		verifyEdit = (EditText) layout.findViewById(R.id.et_verify);
		countText = (CountTextView) layout.findViewById(R.id.tv_count);
		agreementView = (TextView) layout.findViewById(R.id.user_agreement);
		privacyView = (TextView) layout.findViewById(R.id.user_privacy);
		agreeCheck = (CheckBox) layout.findViewById(R.id.cb_agree);
		confirmButton = (TextView) layout.findViewById(R.id.btn_confirm);
		cancelButton = (TextView) layout.findViewById(R.id.btn_cancel);
		oneClickButton = (TextView)layout.findViewById(R.id.btn_one_click_login);
		simLoginButton = (TextView)layout.findViewById(R.id.btn_sim_login);
		lineOne = (TextView)layout.findViewById(R.id.line_one);
		lineTwo =  (TextView)layout.findViewById(R.id.line_two);

		// setFlags replaces every paint flag with the underline flag alone, so anti-aliasing is
		// switched back on afterwards.
		agreementView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		agreementView.getPaint().setAntiAlias(true);
		privacyView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		privacyView.getPaint().setAntiAlias(true);

		// Must run after countText is found; the view receives 60 * 1000 and 1000 as its start
		// values.
		countText.setStartCount(60 * 1000,1000);
	}

	private void bindListeners(){
		agreementView.setOnClickListener(this);
		privacyView.setOnClickListener(this);

		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		oneClickButton.setOnClickListener(this);
		simLoginButton.setOnClickListener(this);
	}

	/**
	 * Must run after bindViews, since it reads the button and divider fields.
	 */
	private void setupButtons(Activity activity) {
		Bundle bundle = getArguments();
		if (bundle != null) {
			hasSim = bundle.getBoolean(ARGS_KEY_HAS_SIM);
		}
		// Without a SIM, both the one-click and SIM buttons and their dividers are hidden; with a
		// SIM, only the one-click button and its divider are forced visible.
		if (hasSim) {
			oneClickButton.setVisibility(View.VISIBLE);
			lineOne.setVisibility(View.VISIBLE);
		}else{
			oneClickButton.setVisibility(View.GONE);
			lineOne.setVisibility(View.GONE);
			simLoginButton.setVisibility(View.GONE);
			lineTwo.setVisibility(View.GONE);
		}
		// The loading dialog is built on the same activity as the main dialog.
		createLoadingDialog(activity);
	}

	TextView lineOne;
	TextView lineTwo;

	private void createLoadingDialog(Activity activity) {
		loadingDialog = DialogUtils2.createProgressDialog(activity,
				getActivity().getString(R.string.log_in_tips));
	}

	private CMCCManager cmccManager;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		cmccManager = ((CMCCApplication) getActivity()
				.getApplication()).getCmccManager();
	}

	/**
	 * Reports the phone number typed at submit, then on the UI thread stores it, re-enables
	 * confirm, records the event and marks the user as verified before closing.
	 */
	private void onLoginSuccess() {

		LogUtil2.logInfo("SmsDialogFragment", "登录成功。。。1");
		if (resultCallback != null) {
			resultCallback.success(phoneNumber,true,null);
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LogUtil2.logInfo("SmsDialogFragment", "登录成功。。。2");
				saveEncryptedPhone(phoneNumber);
				confirmButton.setEnabled(true);
				CommonHelper.getInstance().recordEvent(getActivity(),
						"login_verify_success", "", null);
				SharedPrefs.putBoolean(getActivity(),
						"is_verify", true);
				LogUtil2.logInfo("SmsDialogFragment", "登录成功。。。3");
				dismissAllowingStateLoss();
			}
		});


	}

	/**
	 * The message text has the form "obj&resultCode", built by the callers. For "abc&42" the split
	 * gives "abc" and "42", and the toast shows the message looked up for 42.
	 */
	private void showLoginError(final Message msg) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String[] error = null;
				if (msg.obj != null) {
					error = ((String)msg.obj).split("&");
				}
				// Stops the countdown and clears the code so the user can request a new one.
				countText.cancel();
				confirmButton.setEnabled(true);
				verifyEdit.setText("");
				if (error != null &&error[1] != null &&
						!"".equals(error[1])) {
					ToastUtil.showLongTip(
							getActivity(),
							ErrorMessagesModule.getScoreError(getActivity(), Integer.parseInt(error[1])));
				}
				if (resultCallback != null && error != null &&
						error.length > 0) {
					resultCallback.failure(error[0],error[1],false);
				}
			}
		});

	}

	/**
	 * Checks run in order: phone present, code present, phone format, then
	 * NetworkLoginHelper.needsReLogin; the first to fail shows its tip and stops the submit.
	 */
	private boolean validateInput(String phoneNum, String verifyCode) {
		if (phoneNum == null || ("").equals(phoneNum)) {
			ToastUtil.showShortTip(getActivity(),
					getActivity().getString(R.string.input_num));
			return false;
		}

		if (verifyCode == null || ("").equals(verifyCode)) {
			ToastUtil.showShortTip(getActivity(),
					getActivity().getString(R.string.input_verify));
			return false;
		}
		if (!CmccWifiUtils.isMobileNumber(phoneNum)) {
			ToastUtil.showShortTip(getActivity(), "您输入的手机号码不正确，请重新输入");
			return false;
		}

		if (!NetworkLoginHelper.needsReLogin(getActivity(),
				cmccManager, false)) {
			ToastUtil.showShortTip(getActivity(),
					getActivity().getString(R.string.score_no_internet));
			return false;
		}
		return true;
	}

	/**
	 * Three entries are synced through the application: the offer-wall number, the token, and the
	 * encrypted synchronous phone number, the last two keyed by the phone.
	 */
	public void saveLoginInfo(String phone, String token) {

		CMCCKeyValueList list = new CMCCKeyValueList();
		list.getUpdateList().add(
				new CMCCEntity("offer_wall_num", phone));
		list.getUpdateList().add(
				new CMCCEntity("umc_token", token));
		list.getUpdateList().add(
				new CMCCEntity(
						"encrypted_synchronous_phone_num", phone));
		((CMCCApplication) getActivity().getApplication()).syncPerferce(list);

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater factory = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = factory.inflate(R.layout.sms_verify_dialog, null);
		Activity activity = getActivity();
		if (useParentActivity) {
			activity = getActivity().getParent();
		}

		// The dialog must exist before bindViews and setupButtons, since the loading dialog is
		// built on the same activity.
		dialog = DialogUtils2.createViewDialog(activity, layout);

		bindViews(layout);
		bindListeners();
		setupButtons(activity);


		countText.setCallBack(new ICountTextView() {
			@Override
			public void startCountdown() {
				// Starting the countdown moves focus to the code field and requests a code for the
				// typed number; only a non-103000 result posts -1, and success posts nothing.
				verifyEdit.requestFocus();
				UmcAuthHelper.getInstance(getContext()).getTokenByNumber(getContext(),
						phoneEdit.getText().toString(),new ValueCallback2() {
							@Override
							public void onValue(int resultCode, String s,Object obj) {
								if (resultCode != 103000) {

									// 返回失败，打印错误码
									LogUtil2.logError("UMCDemo", "SmsDialogFragment"
											+ " ### " + "发送验证码失败" + " ### " + "resultCode = " + resultCode);
									SmsDialogFragment.this.handler
											.sendMessage(SmsDialogFragment.this.handler
													.obtainMessage(-1, obj + "&" + resultCode));
								}
							}
						});
			}

			@Override
			public boolean isCountdownRunning() {
				// The answer comes from CommonHelper.checkPhoneNumber on the phone text as it
				// stands now.
				String phoneNum = phoneEdit.getText().toString();
				return CommonHelper.getInstance().checkPhoneNumber(
						getActivity(), cmccManager, phoneNum);
			}
		});

		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		phoneEdit.requestFocus();
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialog_style);
		WindowManager.LayoutParams lp = window.getAttributes();
		// Index 0 of the screen size is used as the width, so the dialog spans the screen above
		// the bottom edge.
		lp.width = CmccWifiUtils.getScreenSize(getActivity())[0]; // 设置宽度
		window.setAttributes(lp);

		return dialog;

	}

	private void submitLogin() {
		phoneNumber = phoneEdit.getText().toString();
		String verifyCode = verifyEdit.getText().toString();
		if (!validateInput(phoneNumber, verifyCode)) {
			return;
		}
		if (!checkAgreement()) {
			return;
		}
		// Confirm stays disabled until onLoginSuccess or showLoginError enables it again, which
		// blocks a second submit in flight.
		confirmButton.setEnabled(false);
		UmcAuthHelper.getInstance(getContext()).getTokenByVerifyCode(getContext(),
							phoneNumber, verifyCode, new ValueCallback2() {
						@Override
						public void onValue(int resultCode, String token,Object obj) {
							if (resultCode == 103000) {
								// The token is saved before message 1 is posted, so it is stored
								// before the success callback runs.
								saveLoginInfo(phoneNumber, token);
								LogUtil2.logInfo("UMCDemo",
												"SmsDialogFragment" + " ### "
														+ "umc token received");
								handler.sendEmptyMessage(1);
							} else {
								// 返回失败，打印错误码
								LogUtil2.logError("UMCDemo", "短信验证码认证登录失败" + " ### "
										+ "resultCode  = "+ resultCode);
								handler.sendMessage(handler.obtainMessage(-1, obj + "&" + resultCode));
							}
						}
					});
	}

	/**
	 * Shared by the SMS, one-click and SIM paths; none of them starts without the box ticked.
	 */
	private boolean checkAgreement() {
		if (!agreeCheck.isChecked()) {
			ToastUtil.showShortTip(getActivity().getApplicationContext(),
					getString(R.string.disagree_yhxy_yszc));
			return false;
		}
		return true;
	}

	public void setResultCallback(ResultCallback callback) {
		resultCallback = callback;
	}

	public interface ResultCallback {
		/**
		 * The fragment argument is passed as null by every call shown here.
		 */
		public void success(String phoneNumber,boolean fromNetwork,SmsDialogFragment fragment);
		/**
		 * isCancel is true only from the cancel button; error paths pass false.
		 */
		public void failure(String phoneNumber,String obj,boolean isCancel);
	}

	public void saveEncryptedPhone(String phone) {
		if (TextUtils.isEmpty(phone)) {
			return;
		}
		CmccWifiUtils.saveString(getActivity(),
				"encrypted_synchronous_phone_num", phone);
	}

	public void setUseParentActivity(boolean useParent) {
		useParentActivity = useParent;
	}

	private long lastClickTime = 0;

	// Ignores a click that comes within 300 ms of the previous one
	private boolean canClick() {
		// A rejected click also moves lastClickTime forward. With last at 900 and a click at 1000,
		// the gap is 100, below 300, so the click is ignored and the next click is measured from
		// 1000.
		if (System.currentTimeMillis() - lastClickTime < 300) {
			lastClickTime = System.currentTimeMillis();
			return false;
		}
		lastClickTime = System.currentTimeMillis();
		return true;
	}

	private void openUserAgreement() {
		if (canClick()) {
			Intent intent = new Intent(getActivity(), WebViewActivity.class);
			intent.putExtra("url", "http://wlan.operator.example/yhxy/index.html");
			intent.putExtra("title", "用户协议");
			// SINGLE_TOP with CLEAR_TOP reuses an existing WebViewActivity in the task instead of
			// stacking a new copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	private void openPrivacyPolicy() {
		if (canClick()) {
			Intent intent = new Intent(getActivity(), WebViewActivity.class);
			intent.putExtra("url", "http://wlan.operator.example/yszc/index.html");
			intent.putExtra("title", "隐私政策");
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code of 2 is read as a finished SIM login; the dialog closes only when a
		// callback is set to receive the phone.
		if (resultCode == 2) {
			String phone = data.getExtras().getString("phone");
			if (resultCallback != null) {
				resultCallback.success(phone,true,null);
				dismissAllowingStateLoss();
			}
		}
	}
}
