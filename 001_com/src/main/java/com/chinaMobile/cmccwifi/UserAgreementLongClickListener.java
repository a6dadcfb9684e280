package com.chinamobile.cmccwifi;

import android.view.View;

/**
 * Swallows long clicks on the agreement page, so no text selection or copy menu opens.
 */
public class UserAgreementLongClickListener implements View.OnLongClickListener {

	private final UserAgreementActivity activity;

	public UserAgreementLongClickListener(UserAgreementActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onLongClick(View v) {
		// Returning true marks the long click as consumed, so no default menu appears.
		return true;
	}
}
