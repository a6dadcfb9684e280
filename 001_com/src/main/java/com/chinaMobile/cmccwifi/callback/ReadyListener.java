/*
 * Declares one no-argument callback signalling readiness.
 */
package com.chinamobile.cmccwifi.callback;

public interface ReadyListener {
	public void onReady();
}
