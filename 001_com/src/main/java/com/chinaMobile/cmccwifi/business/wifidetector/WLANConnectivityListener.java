/*
 * Connection callbacks; DetectorWifiReceiver calls connetingWifi and connetedWifi with readable
 * SSID and BSSID, and disConnetWifi with an SSID.
 */
package com.chinamobile.cmccwifi.business.wifidetector;

public interface WLANConnectivityListener {

	public String fromCallName();
	
	public void disConnetingWifi(String ssid);
	
	public void disConnetWifi(String ssid);
	
	public void connetingWifi(String ssid, String bssid);
	 
	public void connetedWifi(String ssid, String bssid);
	
	
}
