/*
 * Wi-Fi enable outcome: success when enabled, failure when the enable timeout finds Wi-Fi not
 * enabled.
 */
package com.chinamobile.cmccwifi.business.wifidetector;

public interface WLANEnableListener {

	public void onWLANEnable();

	void onWLANEnableFailed();

}
