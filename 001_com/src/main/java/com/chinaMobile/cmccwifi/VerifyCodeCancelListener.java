package com.chinamobile.cmccwifi;

import android.view.View;

/**
 * Cancel of the verify code dialog.
 */
public class VerifyCodeCancelListener implements View.OnClickListener {
	private final ConnStateActivity activity;

	public VerifyCodeCancelListener(ConnStateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The flag is set even when no dialog is showing, so a cancel always counts.
		activity.cancelled = true;
		if (activity.verifyCodeDialog != null && activity.verifyCodeDialog.isShowing()) {
			activity.verifyCodeDialog.dismiss();
		}
	}
}
