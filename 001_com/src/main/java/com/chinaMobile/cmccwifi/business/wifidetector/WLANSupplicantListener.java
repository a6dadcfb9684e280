/*
 * Supplicant callback receiving the BSSID, whether an error extra was present, and the error code.
 */
package com.chinamobile.cmccwifi.business.wifidetector;

public interface WLANSupplicantListener {

	public void onConnectError(String bssid, boolean hasError, int errorCode);
	
}
