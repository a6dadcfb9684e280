/*
 * Dialog for editing a WiFi name and password. On creation it prefills both fields from the WiFi
 * manager's current hotspot settings, stretches its window to the screen width and wires three
 * controls. The confirm button dismisses the dialog, trims the input and reports exactly one
 * outcome to the registered listener: an empty name, an invalid password, or the accepted pair.
 * The eye icon toggles password masking, tracked in passwordVisible. Nothing is written back to
 * the manager here; acting on the values is left to the listener.
 */
package com.chinamobile.cmccwifi.view;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.utils.WifiUtils;

public class SetWifiInfoDialog extends Dialog {

	private WifiManager wifiManager;
	/**
	 * Starts false, so the first tap on the eye icon switches to the visible icon and plain-text
	 * display.
	 */
	protected boolean passwordVisible = false;
	private OnDialogClickListener listener;
	private EditText passwordEdit;

	/**
	 * Must be set before the user confirms; with no listener, the confirm button only closes the
	 * dialog.
	 */
	public void setOnDialogClickListener(OnDialogClickListener listener) {
		this.listener = listener;
	}

	public SetWifiInfoDialog(Context context, WifiManager wifiManager) {
		super(context, R.style.set_wifi_info_dialog_style);
		this.wifiManager = wifiManager;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.action_overflow_popwindow);

		String ssid = WifiUtils.getWifiApSsid(wifiManager);
		String pwd = WifiUtils.getWifiApPassword(wifiManager);
		Log.i("aaa", "333ssid:" + ssid);
		// Forces the window width to the full display width; the attributes must be passed back
		// through setAttributes for the change to take effect.
		Display d = getWindow().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = getWindow()
				.getAttributes();
		@SuppressWarnings("deprecation")
		int width = d.getWidth(); // 宽度设置为屏幕
		p.width = width;
		getWindow().setAttributes(p);

		final EditText nameEdit = (EditText) findViewById(R.id.et_wifi_name);
		passwordEdit = (EditText) findViewById(R.id.et_wifi_pwd);
		final ImageView eyeIcon = (ImageView) findViewById(R.id.iv_eye);
		Button noBtn = (Button) findViewById(R.id.btn_no);
		Button okBtn = (Button) findViewById(R.id.btn_ok);

		// A null or empty value leaves the layout's own text in the field.
		if (!TextUtils.isEmpty(ssid)) {
			nameEdit.setText(ssid);
		}
		if (!TextUtils.isEmpty(pwd)) {
			passwordEdit.setText(pwd);
		}
		
		// 取消
		noBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SetWifiInfoDialog.this.dismiss();
			}
		});

		// 确定
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 关闭对话框
				SetWifiInfoDialog.this.dismiss();
				// 输入的WiFi名称
				String name = nameEdit.getText().toString().trim();
				// 输入的密码
				String password = passwordEdit.getText().toString().trim();
				
				if (listener != null) {
					if (!TextUtils.isEmpty(name)) {
						// The name is checked first, so an empty name is reported even when the
						// password is also bad. Valid passwords are 8 to 20 characters after
						// trimming: "abcd1234" (8) passes, while "abcd123" (7) or any 21-character
						// string goes to onPasswordInvalid.
						if (!TextUtils.isEmpty(password)
								&& password.length() > 7
								&& password.length() < 21) {
							listener.onConfirm(name, password);
						} else {
							listener.onPasswordInvalid();
						}
					} else {
						listener.onNameEmpty();
					}
				}
			}
		});

		eyeIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!passwordVisible) {
					eyeIcon.setImageDrawable(getContext().getResources()
							.getDrawable(R.drawable.visible_icon));
					passwordEdit
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
				} else {
					eyeIcon.setImageDrawable(getContext().getResources()
							.getDrawable(R.drawable.invisible_icon));
					passwordEdit
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
				}
				// The flag is flipped after the branch, so the branch always acts on the state
				// from before the tap.
				passwordVisible = !passwordVisible;
				passwordEdit.postInvalidate();
				// 切换后将EditText光标置于末尾
				CharSequence charSequence = passwordEdit.getText();
				// After the switch, the cursor is put at the end of the text; the cast relies on
				// the EditText's text being a Spannable.
				if (charSequence != null) {
					Spannable spanText = (Spannable) charSequence;
					Selection.setSelection(spanText, charSequence.length());
				}
			}
		});

	}

	/**
	 * At most one of these is called per confirm tap, and only when a listener is set.
	 */
	public interface OnDialogClickListener {
		public void onNameEmpty();
		public void onConfirm(String wifiName, String wifiPwd);

		public void onPasswordInvalid();

	}
}
