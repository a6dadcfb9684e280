package com.chinamobile.cmccwifi.datamodule;

import java.io.Serializable;

/**
 * One SSID's settings: its name, type, auth type, group, and province and city codes.
 */
public class SSIDInfoModule implements Serializable {

	private String authType;
	private String cityCode;
	private String groupName;
	private String provinceId;
	private String ssid;
	private String ssidType;
	private String ssidTypeInt;

	public String getAuthType() {
		return authType;
	}

	public void setAuthType(String authType) {
		this.authType = authType;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public String getSsidType() {
		return ssidType;
	}

	public void setSsidType(String ssidType) {
		this.ssidType = ssidType;
	}

	/** The ssid type as a number (the connection type the list shows), 0 if empty or not a number. */
	public int getSsidTypeInt() {
		// A set ssidTypeInt wins over ssidType. With ssidTypeInt null and ssidType " 3 " the
		// result is 3, but an empty ssidTypeInt gives 0 without looking at ssidType.
		String type = ssidTypeInt != null ? ssidTypeInt : ssidType;
		try {
			return type != null ? Integer.parseInt(type.trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public void setSsidTypeInt(String ssidTypeInt) {
		this.ssidTypeInt = ssidTypeInt;
	}

}
