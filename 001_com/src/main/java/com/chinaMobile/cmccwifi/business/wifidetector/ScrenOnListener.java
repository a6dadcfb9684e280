/*
 * Callback fired by DetectorWifiReceiver when the user unlocks the device.
 */
package com.chinamobile.cmccwifi.business.wifidetector;

public interface ScrenOnListener {

	public void onScrenOn();
	
}
