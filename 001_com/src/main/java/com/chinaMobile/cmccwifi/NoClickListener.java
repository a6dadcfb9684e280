package com.chinamobile.cmccwifi;

import android.view.View;

/**
 * "No" of the "no WLAN" prompt: WLAN stays as it is and the prompt closes.
 */
public class NoClickListener implements View.OnClickListener {

	private final NotWlanActivity activity;

	public NoClickListener(NotWlanActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Dismiss before finish so the dialog is not left attached to a closed activity.
		if (activity.dialog != null) {
			activity.dialog.dismiss();
		}
		activity.finish();
	}
}
