package com.chinamobile.cmccwifi.datamodule;

import java.io.Serializable;

/**
 * A MAC and an SSID, both strings that stay null until set.
 */
public class SceneUnitData implements Serializable {

	private String mac;
	private String ssid;

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

}
