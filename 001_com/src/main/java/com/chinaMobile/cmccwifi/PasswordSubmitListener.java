package com.chinamobile.cmccwifi;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.chinamobile.cmccwifi.utils.AppUtils;

/**
 * Ok of the password dialog of the connection page: logs in again to the page's network with
 * the stored number and the password typed.
 */
public class PasswordSubmitListener implements View.OnClickListener {
	private final ConnStateActivity activity;
	private final EditText password;
	private final String verifyCode;

	public PasswordSubmitListener(ConnStateActivity activity, EditText password, String verifyCode) {
		this.activity = activity;
		this.password = password;
		this.verifyCode = verifyCode;
	}

	@Override
	public void onClick(View v) {
		String pwd = password.getText().toString();
		// An empty password only shows a toast; nothing is sent.
		if (pwd.length() == 0) {
			Toast.makeText(activity, R.string.alert_pwd_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		activity.lastPassword = pwd;
		// CMCC-EDU has its own stored number; every other type uses phone_num_cmcc, and a missing
		// one gives an empty string.
		String key = "CMCC-EDU".equals(activity.currentNetType) ? "phone_num_cmccedu" : "phone_num_cmcc";
		String phoneNum = AppUtils.getStringPref(activity, key, "");
		activity.requestLogin(phoneNum, activity.currentNetType, pwd);
	}

	public String getVerifyCode() {
		return verifyCode;
	}
}
