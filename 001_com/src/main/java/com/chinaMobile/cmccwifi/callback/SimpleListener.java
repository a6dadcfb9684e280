/*
 * Declares one no-argument callback signalling completion.
 */
package com.chinamobile.cmccwifi.callback;

public interface SimpleListener {
	public void onDone();
}
