/*
 * Declares a single no-argument callback, onPerlogin, for implementers to provide.
 */
package com.chinamobile.cmccwifi.business.wifidetector;

public interface WLANPerloginListener {

	public void onPerlogin();
	
}
