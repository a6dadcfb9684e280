package com.chinamobile.cmccwifi.bean;

import java.io.Serializable;

/**
 * Request header. Every field is a String, including values that are numeric by nature such as
 * sequence, timestamp and wlanRssi, so callers format them before setting. It carries device and
 * SIM identifiers (imei, imsi, iccid, mac) alongside the WLAN fields. Any field left unset stays
 * null.
 */
public class RequestHeadBean implements Serializable {

	private String appName;
	private String appType;
	private String dst;
	private String provinceId;
	private String screen;
	private String sequence;
	private String terminalType;
	private String timeZone;
	/**
	 * timestamp is plain text. Its format is whatever the caller sets.
	 */
	private String timestamp;
	private String version;
	private String wlanAcIp;
	private String wlanAcName;
	/**
	 * wlanRssi is text, not an int, so converting it is up to the caller.
	 */
	private String wlanRssi;
	private String wlanSsid;
	private String wlanUserIp;
	private String ak;
	private String appVersion;
	private String channelCode;
	private String iccid;
	private String imei;
	private String imsi;
	private String lac;
	private String mac;
	private String osPlatform;
	private String osVersion;
	private String ua;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppType() {
		return appType;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}

	public String getDst() {
		return dst;
	}

	public void setDst(String dst) {
		this.dst = dst;
	}

	public String getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}

	public String getScreen() {
		return screen;
	}

	public void setScreen(String screen) {
		this.screen = screen;
	}

	public String getSequence() {
		return sequence;
	}

	public void setSequence(String sequence) {
		this.sequence = sequence;
	}

	public String getTerminalType() {
		return terminalType;
	}

	public void setTerminalType(String terminalType) {
		this.terminalType = terminalType;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getWlanAcIp() {
		return wlanAcIp;
	}

	public void setWlanAcIp(String wlanAcIp) {
		this.wlanAcIp = wlanAcIp;
	}

	public String getWlanAcName() {
		return wlanAcName;
	}

	public void setWlanAcName(String wlanAcName) {
		this.wlanAcName = wlanAcName;
	}

	public String getWlanRssi() {
		return wlanRssi;
	}

	public void setWlanRssi(String wlanRssi) {
		this.wlanRssi = wlanRssi;
	}

	public String getWlanSsid() {
		return wlanSsid;
	}

	public void setWlanSsid(String wlanSsid) {
		this.wlanSsid = wlanSsid;
	}

	public String getWlanUserIp() {
		return wlanUserIp;
	}

	public void setWlanUserIp(String wlanUserIp) {
		this.wlanUserIp = wlanUserIp;
	}

	public String getAk() {
		return ak;
	}

	public void setAk(String ak) {
		this.ak = ak;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getChannelCode() {
		return channelCode;
	}

	public void setChannelCode(String channelCode) {
		this.channelCode = channelCode;
	}

	public String getIccid() {
		return iccid;
	}

	public void setIccid(String iccid) {
		this.iccid = iccid;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getLac() {
		return lac;
	}

	public void setLac(String lac) {
		this.lac = lac;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getOsPlatform() {
		return osPlatform;
	}

	public void setOsPlatform(String osPlatform) {
		this.osPlatform = osPlatform;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public String getUa() {
		return ua;
	}

	public void setUa(String ua) {
		this.ua = ua;
	}

}
