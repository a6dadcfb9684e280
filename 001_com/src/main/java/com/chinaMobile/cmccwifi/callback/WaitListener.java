/*
 * Declares one no-argument callback for a waiting state.
 */
package com.chinamobile.cmccwifi.callback;

public interface WaitListener {
	public void onWait();
}
