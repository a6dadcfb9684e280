package com.chinamobile.cmccwifi;

import android.view.View;

/**
 * Last step of the login guide mask: closes the mask.
 */
public class Mask04ClickListener implements View.OnClickListener {

	private final LoginMaskActivity activity;

	public Mask04ClickListener(LoginMaskActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Nothing is saved here; closing the activity is the whole step.
		activity.finish();
	}
}
