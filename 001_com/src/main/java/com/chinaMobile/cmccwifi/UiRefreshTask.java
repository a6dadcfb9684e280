package com.chinamobile.cmccwifi;

/**
 * Run on the UI thread by postUiRefresh: brings the buttons of the page up to date.
 */
public class UiRefreshTask implements Runnable {
	private final ConnStateActivity activity;

	public UiRefreshTask(ConnStateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// refreshStatus changes the buttons, so this must not run off the UI thread.
		activity.refreshStatus();
	}
}
