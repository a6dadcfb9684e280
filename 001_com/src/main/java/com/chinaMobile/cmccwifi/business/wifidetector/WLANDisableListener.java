/*
 * Callback fired by DetectorWifiReceiver when the system reports Wi-Fi as disabled.
 */
package com.chinamobile.cmccwifi.business.wifidetector;

public interface WLANDisableListener {

	public void onWLANDisable();
	
}
