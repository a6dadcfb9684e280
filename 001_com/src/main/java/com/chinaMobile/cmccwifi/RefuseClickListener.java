package com.chinamobile.cmccwifi;

import android.view.View;

import com.chinamobile.cmccwifi.manager.CMCCApplication;

/**
 * Refuse button of UserAgreementActivity2: without the agreement the program cannot be used, so
 * every open screen is closed.
 */
public class RefuseClickListener implements View.OnClickListener {

	private final UserAgreementActivity2 activity;

	public RefuseClickListener(UserAgreementActivity2 activity) {
		this.activity = activity;
	}

	/**
	 * The agreement screen itself is finished last, after the application's remove() call.
	 */
	@Override
	public void onClick(View v) {
		((CMCCApplication) activity.getApplication()).remove();
		activity.finish();
	}
}
