package com.chinamobile.cmccwifi.callback;

/**
 * Told about a WLAN scan: results arrived, the scan finished, and a text about an SSID.
 */
public interface WifiScanListener {
	void onScanResults();

	/**
	 * A separate call from onScanResults, so the end of a scan is reported on its own.
	 */
	void onScanFinished();

	void onText(String ssid);
}
