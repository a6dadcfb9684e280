/*
 * UI update callback receiving a message string and an integer resource id.
 */
package com.chinamobile.cmccwifi.business.wifidetector;

public interface WifiDetectorUIListener
{
	public void updateUI(String msg, int resId);
}
