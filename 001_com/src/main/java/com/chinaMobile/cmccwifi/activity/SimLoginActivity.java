/*
 * Signs the user in with a phone number through a one-tap SIM login and hands the resulting number
 * back to the calling screen. initData restores any remembered number, sets a 60-second countdown
 * on the submit button and attaches callbacks: one validates the typed number and the other starts
 * doLogin. doLogin saves or clears the remembered number, shows a loading dialog and calls
 * UmcAuthHelper. That callback reports only through the handler, where message 518 ends in a
 * failure toast and 519 saves the number, sets result code 2 and finishes.
 */
package com.chinamobile.cmccwifi.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.business.UmcAuthHelper;
import com.chinamobile.cmccwifi.callback.ValueCallback2;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.datamodule.CMCCKeyValueList;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.DialogUtils2;
import com.chinamobile.cmccwifi.utils.NetworkLoginHelper;
import com.chinamobile.cmccwifi.utils.SharedPrefs;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.WindowUtils;
import com.chinamobile.cmccwifi.view.CountTextViewSimLogin;
import com.chinamobile.cmccwifi.view.ICountTextView;

public class SimLoginActivity extends BaseActivity {

	private EditText phoneInput;// 电话号码输入框

	private CountTextViewSimLogin submitButton;// 登陆按钮

	private CheckBox rememberCheck;// 记住号码CheckBox

	/**
	 * Written only by the button's validation callback and read by doLogin, so doLogin relies on
	 * that callback having run first to hold the current input.
	 */
	private String phoneNumber = "";// 输入的号码

	private TextView tipView;

	private CMCCManager manager;

	private Dialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题栏
		WindowUtils.setupWindow(this);
		setContentView(R.layout.activity_sim_login);
		initLoadingDialog();
		initData();
		initBackBtn();
	}

	private void initLoadingDialog() {
		loadingDialog = DialogUtils2.createLoadingDialog(SimLoginActivity.this,
				getString(R.string.log_in_tips));
	}

	@Override
	protected void initData() {
		super.initData();

		phoneInput = (EditText) findViewById(R.id.et_china_mobile);
		submitButton = (CountTextViewSimLogin) findViewById(R.id.bt_sim_logine_submit);
		rememberCheck = (CheckBox) findViewById(R.id.check_sim_login_remeber_phone);
		tipView = (TextView) findViewById(R.id.tv_sim_login_tip);

		manager = ((CMCCApplication) getApplication()).getCmccManager();

		// 读取记住的手机号码
		String rememberPhone = SharedPrefs.getAppString(
				SimLoginActivity.this, "remenber_phone", "");

		// 设置倒计时
		submitButton.init(60 * 1000, 1000);
		if (!TextUtils.isEmpty(rememberPhone)) {
			// 设置手机号码
			phoneInput.setText(rememberPhone);
		}

		// The countdown is set up before this callback is attached: 60 * 1000 ms in steps of 1000
		// ms, i.e. 60 ticks of one second.
		submitButton.setCallBack(new ICountTextView() {

			@Override
			public void startCountdown() {
				doLogin();
			}

			@Override
			public boolean isCountdownRunning() {
				// 获取手机号码
				phoneNumber = phoneInput.getText().toString();
				// Besides reporting validity, this call is where the typed text is copied into
				// phoneNumber for doLogin.
				return checkPhoneNumber(phoneNumber);

			}
		});

	}


	/**
	 * The tip text set here stays until the handler clears it on either outcome.
	 */
	private void doLogin() {
		tipView.setText(getString(R.string.sim_login_tip));
		// 记住手机号码
		if (rememberCheck.isChecked()) {
			// Uses the same misspelled "remenber_phone" key that initData reads; both must match
			// for the number to be restored on the next launch.
			SharedPrefs.putAppString(SimLoginActivity.this,
					"remenber_phone", phoneNumber);
		} else {
			// Writing an empty string rather than skipping the write makes initData's isEmpty
			// check leave the input blank next time.
			SharedPrefs.putAppString(SimLoginActivity.this,
					"remenber_phone", "");
		}

		// 手机卡一键登录，成功则直接负责写入登录态并关闭自己
		loadingDialog.show();

		// The callback does not touch views itself; every outcome is posted to the handler so that
		// dialog and UI work happen on the handler's thread.
		UmcAuthHelper.getInstance(this).simQuickLogin(SimLoginActivity.this,phoneNumber,
				new ValueCallback2() {
					@Override
					public void onValue(int errorCode, String info,
							Object responseInfo) {
						// Only code 103000 together with a non-null responseInfo takes the success
						// path (519); any other code, or a null response, sends 518.
						if(errorCode == 103000){
							if(responseInfo != null)
								handler.sendMessage(handler.obtainMessage(519,responseInfo));

							else
								handler.sendEmptyMessage(518);
						}else{
							handler.sendEmptyMessage(518);
						}

					}
				});
	}

	/**
	 * Collects three entries into the update list of one CMCCKeyValueList and passes it to the
	 * application's syncPerferce in a single call; the caller in the handler passes the entity key
	 * as offerWallCode and an empty credit.
	 */
	public void saveLoginInfo(String offerWallCode, String credit) {
		CMCCKeyValueList vals = new CMCCKeyValueList();

		CMCCEntity numE = new CMCCEntity("offer_wall_num",
				offerWallCode);

		CMCCEntity tokenE = new CMCCEntity("umc_token", credit);

		// The same offerWallCode value is stored under this key as well as under "offer_wall_num".
		CMCCEntity phoneNumber = new CMCCEntity("encrypted_synchronous_phone_num",
				offerWallCode);

		vals.getUpdateList().add(numE);
		vals.getUpdateList().add(tokenE);
		vals.getUpdateList().add(phoneNumber);
		((CMCCApplication) getApplication()).syncPerferce(vals);
	}

	/**
	 * 校验手机号码并检查网络
	 * 
	 */
	private boolean checkPhoneNumber(String phone) {
		// Returns true only when all three checks pass, and shows exactly one toast on the first
		// failing check; for example, "" stops here with the input_num tip.
		if (phone == null || "".equals(phone)) {
			ToastUtil.showShortTip(this, getString(R.string.input_num));
			return false;
		} else if (!CmccWifiUtils.isMobileNumber(phone)) {// 判断是否合法移动号码
			ToastUtil.showShortTip(this, "请输入正确的手机号码");
			return false;
		} else if (!NetworkLoginHelper.needsReLogin(this, manager, false)) {
			ToastUtil.showShortTip(this, getString(R.string.score_no_internet));
			return false;
		}
		return true;
	}

	@Override
	protected void initBackBtn() {
		LinearLayout backBtn = (LinearLayout) findViewById(R.id.title_back);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Created in a field initializer while the activity is built on the main thread, so both cases
	 * run there and may safely touch views and dialogs.
	 */
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Failure path: the screen closes without setting a result.
			case 518:
				// 一键登录没有登录成功，关闭loadingView
				tipView.setText("");
				DialogUtils2.dismissDialog(loadingDialog);
				ToastUtil.showShortTip(SimLoginActivity.this
						.getApplicationContext(), SimLoginActivity.this
						.getString(R.string.click_login_failure));
				finish();
				break;
			// msg.obj carries the CMCCEntity from the login callback; its key is both saved and
			// returned to the caller as the "phone" extra with result code 2.
			case 519:
				tipView.setText("");
				CMCCEntity entity = (CMCCEntity) msg.obj;
				if (entity != null) {
					saveLoginInfo(entity.getKey(), "");
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("phone", entity.getKey());
					intent.putExtras(bundle);
					setResult(2,intent);
				}
				// 登录成功，关闭loading dialog
				handler.removeMessages(518);
				// Clearing any pending 518 and 519 messages keeps a queued message from showing a
				// second toast or calling finish again after this one.
				handler.removeMessages(519);
				DialogUtils2.dismissDialog(loadingDialog);
				ToastUtil.showShortTip(SimLoginActivity.this
						.getApplicationContext(), SimLoginActivity.this
						.getString(R.string.click_login_success));
				finish();
				break;
			default:
				break;
			}
			
		};
	};

}
