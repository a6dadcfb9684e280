package com.chinamobile.cmccwifi;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Ok of the verify code dialog: with the code typed, the password dialog comes next.
 */
public class VerifyCodeSubmitListener implements View.OnClickListener {
	private final ConnStateActivity activity;
	private final EditText verifyEdit;

	public VerifyCodeSubmitListener(ConnStateActivity activity, EditText verifyEdit) {
		this.activity = activity;
		this.verifyEdit = verifyEdit;
	}

	@Override
	public void onClick(View v) {
		String code = verifyEdit.getText().toString();
		// An empty code keeps the dialog open with a notice. Spaces count as typed.
		if (code.length() == 0) {
			Toast.makeText(activity, R.string.alert_verify_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		if (activity.verifyCodeDialog != null && activity.verifyCodeDialog.isShowing()) {
			activity.verifyCodeDialog.dismiss();
		}
		// The verify dialog is closed first, then the typed code goes on to the password dialog.
		activity.showPasswordDialog(code);
	}
}
