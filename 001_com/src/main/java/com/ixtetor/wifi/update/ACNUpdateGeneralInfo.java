package com.ixtetor.wifi.update;

/**
 * The device and customer values sent with an update check.
 */
public class ACNUpdateGeneralInfo {
	/**
	 * All values are passed through as given, and any of them may be null until it is set.
	 */
	private String cid;
	private String did;
	/**
	 * Carried as a string; this class neither formats nor parses the time.
	 */
	private String lastUpdateTime;
	private String os;
	private String osVersion;
	private String service;

	public String getCID() {
		return cid;
	}

	public void setCID(String cid) {
		this.cid = cid;
	}

	public String getDID() {
		return did;
	}

	public void setDID(String did) {
		this.did = did;
	}

	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public String getOS() {
		return os;
	}

	public void setOS(String os) {
		this.os = os;
	}

	public String getOSVersion() {
		return osVersion;
	}

	public void setOSVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

}
