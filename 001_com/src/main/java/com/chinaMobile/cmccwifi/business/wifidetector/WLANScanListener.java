/*
 * Scan outcome callbacks: onScanFinish when results arrive, onScanFalse on a scan timeout.
 */
package com.chinamobile.cmccwifi.business.wifidetector;

public interface WLANScanListener {

	public void onScanFinish();

	public void onScanFalse();
}
