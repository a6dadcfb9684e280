package com.chinamobile.cmccwifi.callback;

/**
 * The two buttons of a confirm dialog: go on (retry) or give up.
 */
public interface DialogCallback {
	/**
	 * Called when the user picks the go-on button.
	 */
	void onRetry();

	/**
	 * Called when the user picks the give-up button.
	 */
	void onGiveUp();
}
