/*
 * Bottom-anchored login dialog that takes an account and password, posts them as a form to a fixed
 * URL, and reports the outcome to a LoginResultListener. onCreate opens the preferences and the
 * loading dialog that the confirm handler later uses, so it must run before any click. The last
 * account that got any reply is stored in preferences and put back into the field the next time
 * the dialog is built. The reply is read as colon-separated text whose final part decides success
 * or failure.
 */
package com.chinamobile.cmccwifi.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.DialogUtils2;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class NanjiFragment extends DialogFragment implements View.OnClickListener {

	private EditText numberInput;
	private EditText passwordInput;
	private SharedPreferences prefs;
	private Dialog loadingDialog;
	private String savedAccount;
	private LoginResultListener resultListener;
	private String logTag =  "NanjiFragment";
	private String loginUrl = "http://sso.example:8081/sso/v2?openid.mode=checkid_setup&openid.ex.client_id=clientId&credential_type=password";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This preferences file holds the saved account under the nanjicount key; the dialog reads
		// it and the reply handler writes it.
		prefs = getActivity().getApplicationContext().getSharedPreferences(
				"free_num", Context.MODE_APPEND);
		loadingDialog = DialogUtils2.createLoadingDialog(getActivity(), getActivity().getString(R.string.log_in_tips));
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		savedAccount = prefs.getString("nanjicount", "");
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.nanji_fragment, null);
		numberInput = (EditText) view.findViewById(R.id.et_num);
		passwordInput = (EditText) view.findViewById(R.id.et_pwd);
		view.findViewById(R.id.btn_cancel).setOnClickListener(this);
		view.findViewById(R.id.btn_confirm).setOnClickListener(this);
		if (!TextUtils.isEmpty(savedAccount)) {
			numberInput.setText(savedAccount);
		}
		Dialog dialog = DialogUtils2.createDialog(getActivity(), view);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialog_style);
		WindowManager.LayoutParams lp = window.getAttributes();
		// Width is the first entry of the screen size, so the dialog spans the screen along the
		// bottom.
		lp.width = CmccWifiUtils.getScreenSize(getActivity())[0];
		window.setAttributes(lp);
		return dialog;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			this.dismiss();
			break;
		case R.id.btn_confirm:
			// Each field is checked before any request; the checks use the untrimmed text, while
			// the values sent are trimmed.
			if (TextUtils.isEmpty(numberInput.getText().toString())) {
				ToastUtil.showShortTip(getActivity(), "请输入账号");
				return;
			}
			if (TextUtils.isEmpty(passwordInput.getText().toString())) {
				ToastUtil.showShortTip(getActivity(), "请输入密码");
				return;
			}
			// The loading dialog is shown and the login dialog dismissed before the request, so
			// the callbacks only hide the loading dialog and notify the listener.
			loadingDialog.show();
			this.dismiss();
			final SharedPreferences.Editor editor = prefs.edit();
			final String account = numberInput.getText().toString().trim();
			String password = passwordInput.getText().toString().trim();
			OkHttpUtils.post().url(loginUrl)
					.addHeader("X-Requested-With", "XMLHttpRequest")
					.addHeader("Content-Type", "application/x-www-form-urlencoded")
					.addParams("username", account)
					.addParams("password", password).build()
					.execute(new StringCallback() {
						@Override
						public void onResponse(Object response, int id) {
							handleResponse((String) response, id);
						}

						@Override
						public void onError(Call call, Exception e, int id) {
							// Network failures pass the exception text to the listener, if one is
							// set.
							DialogUtils2.dismissDialog(loadingDialog);
							LogUtil2.logInfo(logTag, "南基错误:"+e.toString());
							if (resultListener != null) {
								resultListener.onFailure(e.toString());
							}
						}

						public void handleResponse(String response, int id) {
							DialogUtils2.dismissDialog(loadingDialog);
							LogUtil2.logInfo(logTag, "南基返回值:"+response.toString());
							// The account is saved on any reply, before the result is checked.
							editor.putString("nanjicount", account);
							editor.apply();
							// For a reply such as "a:err\nb:msg\nc:ok" the parts are a, err\nb,
							// msg\nc and ok, so errorTxt is err, successTxt is msg and result is
							// ok; fewer than three parts make these index lookups throw.
							String[] responseArray = response.split(":");
							String successTxt = responseArray[2].split("\n")[0];
							String errorTxt = responseArray[1].split("\n")[0];
							String result = responseArray[responseArray.length - 1]
									.trim();
							// Without a listener the reply is still logged and the account saved,
							// but no result is reported.
							if (resultListener == null) {
								return;
							}
							if (result.equals("ok")) {
								resultListener.onSuccess(successTxt);
							} else {
								resultListener.onFailure(errorTxt);
							}
						}

					});
			break;
		}
	}

	/**
	 * The callbacks read this field when the reply arrives, so a listener set after the click
	 * still receives the result.
	 */
	public void setResultListener(LoginResultListener resultListener) {
		this.resultListener = resultListener;
	}

	public interface LoginResultListener {
		void onSuccess(String msg);

		void onFailure(String msg);
	}
}
