package com.chinamobile.cmccwifi.listener;

/**
 * Answer of a confirm dialog: the positive or the negative button.
 */
public interface ConfirmListener {
	void onPositive();

	void onNegative();
}
