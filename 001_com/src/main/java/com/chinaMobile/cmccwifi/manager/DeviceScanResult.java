package com.chinamobile.cmccwifi.manager;

import com.chinamobile.cmccwifi.bean.IpMacInfo;

/**
 * Told about each device that DeviceScanManager finds on the local network (on the main thread).
 */
public interface DeviceScanResult {
	/**
	 * Called on the main thread, once per device, only after the whole scan has finished. It is
	 * never called when nothing is found or the scan was stopped first.
	 */
	void deviceScanResult(IpMacInfo ipMacInfo);
}
