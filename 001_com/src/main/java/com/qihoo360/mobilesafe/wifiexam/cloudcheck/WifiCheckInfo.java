/*
 * Plain holder of five public, mutable string fields; no constructor sets them, so each starts
 * null.
 */
package com.qihoo360.mobilesafe.wifiexam.cloudcheck;

final class WifiCheckInfo {
	public String apkName;
	public String apkSignature;
	public String bssid; 
	public String ssid;
	public String dns;

	/**
	 * Private, so code outside this class must construct through the byte overload.
	 */
	private WifiCheckInfo() {
	}

	// package-visible constructor; the argument is ignored
	WifiCheckInfo(byte marker) {
		this();
	}

}
