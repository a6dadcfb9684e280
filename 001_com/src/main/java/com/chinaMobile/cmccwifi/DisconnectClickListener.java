package com.chinamobile.cmccwifi;

import android.view.View;

/**
 * "Disconnect" of the connection page.
 */
public class DisconnectClickListener implements View.OnClickListener {
	private final ConnStateActivity activity;

	public DisconnectClickListener(ConnStateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The page handles the whole disconnect; this listener holds no state.
		activity.disconnect();
	}
}
