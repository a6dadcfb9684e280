package com.chinamobile.cmccwifi;

import android.view.View;

/**
 * Back button of the user agreement page.
 */
public class UserAgreementBackClickListener implements View.OnClickListener {

	private final UserAgreementActivity activity;

	public UserAgreementBackClickListener(UserAgreementActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Only this page closes; the screens beneath it stay open.
		activity.finish();
	}
}
