package com.chinamobile.cmccwifi;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.AppUtils;

/**
 * "Password retrieve" of the CMCC-AUTO account dialog: asks the portal to send the WLAN
 * password of the number typed in the account field by SMS.
 */
public class PasswordRetrieveListener implements View.OnClickListener {
	private final ApListActivity activity;
	private final EditText account;
	private Dialog progressDialog;

	public PasswordRetrieveListener(ApListActivity activity, EditText account) {
		this.activity = activity;
		this.account = account;
	}

	@Override
	public void onClick(View v) {
		final String userName = account.getText().toString();
		// An empty number never starts a request; a dialog asks for the number instead.
		if (userName.length() == 0) {
			AppUtils.createConfirmDialog(activity.getParent(), activity.getString(R.string.password_retrieve_title),
					activity.getString(R.string.alert_phone_empty), true, activity.getString(R.string.ok), null, null).show();
			return;
		}
		progressDialog = AppUtils.createProgressDialog(activity.getParent(), activity.getString(R.string.tips),
				activity.getString(R.string.request_password), null, null);
		// A failing show is ignored; the request still runs.
		try {
			progressDialog.show();
		} catch (Exception e) {
		}
		// The portal request runs off the main thread; the result dialog is posted back through
		// the page's handler.
		new Thread() {
			@Override
			public void run() {
				CMCCManager manager = ((CMCCApplication) activity.getApplication()).getCMCCManager();
				// -1 stands for no manager; only code 0 counts as success.
				int code = -1;
				if (manager != null) {
					code = manager.retrievePassword(userName, "02", manager.getMperferce().wlanservice_url);
				}
				final boolean success = code == 0;
				activity.handler.post(new Runnable() {
					public void run() {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						AppUtils.createConfirmDialog(activity.getParent(), activity.getString(R.string.password_retrieve_title),
								activity.getString(success ? R.string.request_password_success : R.string.can_not_get_dynamic_password),
								true, activity.getString(R.string.ok), null, null).show();
					}
				});
			}
		}.start();
	}
}
