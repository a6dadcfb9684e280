/*
 * Declares a single no-argument callback, onPerloginFinish, for implementers to provide.
 */
package com.chinamobile.cmccwifi.business.wifidetector;

public interface WLANPerloginFinishListener {

	public void onPerloginFinish();
	
}
