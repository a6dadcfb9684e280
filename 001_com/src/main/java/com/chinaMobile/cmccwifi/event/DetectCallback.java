/*
 * Callback with three outcomes of a Wi-Fi detection; only notifyWifi carries a value, an int
 * count.
 */
package com.chinamobile.cmccwifi.event;

public interface DetectCallback {
	void notifyWifi(int wifiNum);

	void noRecordWifi();

	void notFoundWifi();
}
