package com.chinamobile.cmccwifi;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * The underlined "user agreement" link: opens the agreement page.
 */
public class UserAgreementClickListener implements View.OnClickListener {

	/**
	 * Fixed agreement address, sent to UserAgreementActivity as its help_url extra.
	 */
	static final String USER_AGREEMENT_URL = "http://wlan.10086.cn/cmcc/yhxy/index.html";

	private final Activity activity;

	public UserAgreementClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, UserAgreementActivity.class);
		// The key must match the one UserAgreementActivity reads.
		intent.putExtra("help_url", USER_AGREEMENT_URL);
		activity.startActivity(intent);
	}
}
