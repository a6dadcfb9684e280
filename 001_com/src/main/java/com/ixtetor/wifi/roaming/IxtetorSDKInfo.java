package com.ixtetor.wifi.roaming;

/**
 * Version information of the roaming SDK.
 */
public class IxtetorSDKInfo {

	/**
	 * Only the constructor assigns it, so the version of an instance never changes.
	 */
	private String version;

	public IxtetorSDKInfo(String version) {
		this.version = version;
	}

	public String getVersion() {
		return version;
	}
}
