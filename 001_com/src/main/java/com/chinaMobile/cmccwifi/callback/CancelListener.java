/*
 * Declares one no-argument callback for reacting to a cancellation.
 */
package com.chinamobile.cmccwifi.callback;

public interface CancelListener {
	public void onCancel();
}
