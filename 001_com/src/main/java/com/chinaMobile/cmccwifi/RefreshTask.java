package com.chinamobile.cmccwifi;

/**
 * Posted after a login is started: shows the page in its current state (timer and buttons).
 */
public class RefreshTask implements Runnable {
	private final ConnStateActivity activity;

	public RefreshTask(ConnStateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Reuses the page's own check, so timer and buttons follow the current state.
		activity.checkConnection();
	}
}
