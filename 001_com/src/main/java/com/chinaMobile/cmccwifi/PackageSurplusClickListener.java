package com.chinamobile.cmccwifi;

import android.view.View;

/**
 * "Check package surplus" of the connection page; one query at a time.
 */
public class PackageSurplusClickListener implements View.OnClickListener {
	private final ConnStateActivity activity;

	public PackageSurplusClickListener(ConnStateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Cleared by message 19 of ConnStateHandler; until then further clicks are dropped.
		if (activity.packageFetching) {
			return;
		}
		activity.packageFetching = true;
		activity.showPackageSurplus();
	}
}
