package com.ixtetor.wifi.android.qos;

/**
 * One login QoS record: what the device, network and login looked like; stored by
 * ACNQoSRecordManager and uploaded later.
 */
public class ACNLoginQoSInfo {
	/** Value of a number not collected yet; it is sent as empty. */
	public static final int UNSET = -1000;

	/**
	 * String fields start null. Nothing here tells null apart from an empty value.
	 */
	private String appVersion;
	/**
	 * Number fields start at UNSET, so "not collected" stays distinct from a real 0.
	 */
	private int authType = UNSET;
	private String bssid;
	private int cid = UNSET;
	private String dhcpInfo;
	private String deviceModel;
	private String did;
	private String hotspotMac;
	/**
	 * Starts at 0, not UNSET, unlike the collected numbers.
	 */
	private int id;
	private String imsi;
	/**
	 * Times are kept as text in whatever form the caller writes. Nothing here parses or checks
	 * them.
	 */
	private String loginAttemptTime;
	private int loginDuration = UNSET;
	private int loginResultCode = UNSET;
	private String loginURL;
	private String loginURLIPAddress;
	private String msisdn;
	private String manufacturer;
	private String os;
	private String osVersion;
	private String pbVersion;
	/**
	 * UNSET is -1000, far below any real signal reading, so a weak but real value such as -90 is
	 * never taken for unset.
	 */
	private int rssi = UNSET;
	/**
	 * Certificate details are plain text, validity dates included, and stay null when no
	 * certificate was seen.
	 */
	private String sslCertIssuer;
	private String sslCertRootCAName;
	private String sslCertSubject;
	private String sslCertValidityEnd;
	private String sslCertValidityStart;
	private String sslCertVerificationErrMsg;
	/**
	 * Screen sizes are strings, so they have no UNSET default and start null.
	 */
	private String screenHeight;
	private String screenWidth;
	private String sdkVersion;
	private int securityFlag = UNSET;
	private String service;
	private String sessionID;
	private int simAuthResult = UNSET;
	private String simAuthStartTime;
	private String ssid;
	/**
	 * Starts at 0, not UNSET.
	 */
	private int uploadFlag;
	/**
	 * Coordinates are strings, null until a location has been set.
	 */
	private String userLatitude;
	private String userLongitude;
	private String userName;
	/**
	 * An int, so it starts at UNSET like the other numbers.
	 */
	private int visitedCcbssid = UNSET;
	private String visitedMCC;
	private String visitedMNC;
	private String wisprLocationName;

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public int getAuthType() {
		return authType;
	}

	public void setAuthType(int authType) {
		// Int setters do not check their value. Passing UNSET marks the field as not collected
		// again.
		this.authType = authType;
	}

	public String getBssid() {
		return bssid;
	}

	public void setBssid(String bssid) {
		this.bssid = bssid;
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	/**
	 * The accessors spell DHCP in upper case, unlike the field.
	 */
	public String getDHCPInfo() {
		return dhcpInfo;
	}

	public void setDHCPInfo(String dhcpInfo) {
		this.dhcpInfo = dhcpInfo;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getHotspotMac() {
		return hotspotMac;
	}

	public void setHotspotMac(String hotspotMac) {
		this.hotspotMac = hotspotMac;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getLoginAttemptTime() {
		return loginAttemptTime;
	}

	public void setLoginAttemptTime(String loginAttemptTime) {
		this.loginAttemptTime = loginAttemptTime;
	}

	public int getLoginDuration() {
		return loginDuration;
	}

	public void setLoginDuration(int loginDuration) {
		this.loginDuration = loginDuration;
	}

	public int getLoginResultCode() {
		return loginResultCode;
	}

	public void setLoginResultCode(int loginResultCode) {
		this.loginResultCode = loginResultCode;
	}

	public String getLoginURL() {
		return loginURL;
	}

	public void setLoginURL(String loginURL) {
		this.loginURL = loginURL;
	}

	public String getLoginURLIPAddress() {
		return loginURLIPAddress;
	}

	public void setLoginURLIPAddress(String loginURLIPAddress) {
		this.loginURLIPAddress = loginURLIPAddress;
	}

	/**
	 * The accessors spell MSISDN in upper case, unlike the field.
	 */
	public String getMSISDN() {
		return msisdn;
	}

	public void setMSISDN(String msisdn) {
		this.msisdn = msisdn;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public String getPbVersion() {
		return pbVersion;
	}

	public void setPbVersion(String pbVersion) {
		this.pbVersion = pbVersion;
	}

	public int getRssi() {
		return rssi;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	/**
	 * These SSL accessors follow the same upper-case pattern, so look them up as getSSLCert...,
	 * not getSslCert....
	 */
	public String getSSLCertIssuer() {
		return sslCertIssuer;
	}

	public void setSSLCertIssuer(String sslCertIssuer) {
		this.sslCertIssuer = sslCertIssuer;
	}

	public String getSSLCertRootCAName() {
		return sslCertRootCAName;
	}

	public void setSSLCertRootCAName(String sslCertRootCAName) {
		this.sslCertRootCAName = sslCertRootCAName;
	}

	public String getSSLCertSubject() {
		return sslCertSubject;
	}

	public void setSSLCertSubject(String sslCertSubject) {
		this.sslCertSubject = sslCertSubject;
	}

	public String getSSLCertValidityEnd() {
		return sslCertValidityEnd;
	}

	public void setSSLCertValidityEnd(String sslCertValidityEnd) {
		this.sslCertValidityEnd = sslCertValidityEnd;
	}

	public String getSSLCertValidityStart() {
		return sslCertValidityStart;
	}

	public void setSSLCertValidityStart(String sslCertValidityStart) {
		this.sslCertValidityStart = sslCertValidityStart;
	}

	public String getSSLCertVerificationErrMsg() {
		return sslCertVerificationErrMsg;
	}

	public void setSSLCertVerificationErrMsg(String sslCertVerificationErrMsg) {
		this.sslCertVerificationErrMsg = sslCertVerificationErrMsg;
	}

	public String getScreenHeight() {
		return screenHeight;
	}

	public void setScreenHeight(String screenHeight) {
		this.screenHeight = screenHeight;
	}

	public String getScreenWidth() {
		return screenWidth;
	}

	public void setScreenWidth(String screenWidth) {
		this.screenWidth = screenWidth;
	}

	public String getSdkVersion() {
		return sdkVersion;
	}

	public void setSdkVersion(String sdkVersion) {
		this.sdkVersion = sdkVersion;
	}

	public int getSecurityFlag() {
		return securityFlag;
	}

	public void setSecurityFlag(int securityFlag) {
		this.securityFlag = securityFlag;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getSessionID() {
		return sessionID;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	public int getSimAuthResult() {
		return simAuthResult;
	}

	public void setSimAuthResult(int simAuthResult) {
		this.simAuthResult = simAuthResult;
	}

	public String getSimAuthStartTime() {
		return simAuthStartTime;
	}

	public void setSimAuthStartTime(String simAuthStartTime) {
		this.simAuthStartTime = simAuthStartTime;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public int getUploadFlag() {
		return uploadFlag;
	}

	public void setUploadFlag(int uploadFlag) {
		this.uploadFlag = uploadFlag;
	}

	public String getUserLatitude() {
		return userLatitude;
	}

	public void setUserLatitude(String userLatitude) {
		this.userLatitude = userLatitude;
	}

	public String getUserLongitude() {
		return userLongitude;
	}

	public void setUserLongitude(String userLongitude) {
		this.userLongitude = userLongitude;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getVisitedCcbssid() {
		return visitedCcbssid;
	}

	public void setVisitedCcbssid(int visitedCcbssid) {
		this.visitedCcbssid = visitedCcbssid;
	}

	public String getVisitedMCC() {
		return visitedMCC;
	}

	public void setVisitedMCC(String visitedMCC) {
		this.visitedMCC = visitedMCC;
	}

	public String getVisitedMNC() {
		return visitedMNC;
	}

	public void setVisitedMNC(String visitedMNC) {
		this.visitedMNC = visitedMNC;
	}

	public String getWisprLocationName() {
		return wisprLocationName;
	}

	public void setWisprLocationName(String wisprLocationName) {
		this.wisprLocationName = wisprLocationName;
	}

}
