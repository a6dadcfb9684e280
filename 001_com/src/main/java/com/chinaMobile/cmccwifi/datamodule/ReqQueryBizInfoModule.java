package com.chinamobile.cmccwifi.datamodule;

import java.io.Serializable;

/**
 * Request of the business-info query: the app and its version, the platform, UA and mobile number,
 * the LAC, WLAN SSID and AC name, and two strategy values. All are strings and stay null until
 * set.
 */
public class ReqQueryBizInfoModule implements Serializable {

	private String appName;
	private String appVersion;
	private String bizStrategy;
	private String lac;
	private String mobileNo;
	private String osPlatform;
	private String regionStrategy;
	private String ua;
	private String wlanAcName;
	private String wlanSsid;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getBizStrategy() {
		return bizStrategy;
	}

	public void setBizStrategy(String bizStrategy) {
		this.bizStrategy = bizStrategy;
	}

	public String getLac() {
		return lac;
	}

	public void setLac(String lac) {
		this.lac = lac;
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}

	public String getOsPlatform() {
		return osPlatform;
	}

	public void setOsPlatform(String osPlatform) {
		this.osPlatform = osPlatform;
	}

	public String getRegionStrategy() {
		return regionStrategy;
	}

	public void setRegionStrategy(String regionStrategy) {
		this.regionStrategy = regionStrategy;
	}

	public String getUa() {
		return ua;
	}

	public void setUa(String ua) {
		this.ua = ua;
	}

	public String getWlanAcName() {
		return wlanAcName;
	}

	public void setWlanAcName(String wlanAcName) {
		this.wlanAcName = wlanAcName;
	}

	public String getWlanSsid() {
		return wlanSsid;
	}

	public void setWlanSsid(String wlanSsid) {
		this.wlanSsid = wlanSsid;
	}

}
