/*
 * Six callbacks for Wi-Fi state changes, none returning a value; only the two CMCC connection
 * events also pass the SSID.
 */
package com.chinamobile.cmccwifi.event;

/**
 * 更加细节的网络事件通知
 */
public interface IWifiListener {
	public void on_CMCC_CONNECTED(String SSID);

	public void on_CMCC_DISCONNECTED(String SSID);

	public void on_WIFI_ENABLED();

	public void on_WIFI_DISABLED();

	public void on_SCAN_FINISH();

	public void on_CMCC_TIME_OUT();
	
}
