package com.chinamobile.cmccwifi;

import android.os.Handler;
import android.os.Message;

/**
 * Delayed work of NetworkActivityGroup: message 0 runs the detection of the page shown again.
 */
public class DelayHandler extends Handler {
	private final NetworkActivityGroup group;

	public DelayHandler(NetworkActivityGroup group) {
		this.group = group;
	}

	@Override
	public void handleMessage(Message msg) {
		// Other message codes are ignored; only 0 triggers a refresh.
		if (msg.what == 0) {
			group.refresh();
		}
	}
}
