/*
 * Declares one no-argument callback invoked when something is shown.
 */
package com.chinamobile.cmccwifi.callback;

public interface ShowListener {
	public void onShow();
}
