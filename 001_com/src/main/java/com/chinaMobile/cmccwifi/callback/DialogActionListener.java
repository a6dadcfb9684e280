/*
 * Declares a confirm callback and a cancel callback for dialog actions.
 */
package com.chinamobile.cmccwifi.callback;

public interface DialogActionListener {
	void onConfirm();
	void onCancel();
}
