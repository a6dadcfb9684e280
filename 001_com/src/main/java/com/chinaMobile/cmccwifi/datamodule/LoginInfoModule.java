/*
 * One Wi-Fi session record, built either at login or at logout. The login form takes the SSID,
 * mobile number, acName, user and ac IPs, and login time. The logout form takes the SSID, logout
 * time, online time and data flow. Fields the chosen constructor skips stay null or 0 until a
 * setter fills them.
 */
package com.chinamobile.cmccwifi.datamodule;

public class LoginInfoModule {

	private long loginTime;
	private long logoutTime;
	private long onlineTime;
	private long onlineDataFlow;
	private String ssid;
	private String mobile;
	private String acName;
	private String userIp;
	private String acIp;

	public LoginInfoModule(String ssid, String mobile, String acName,
			String userIp, String acIp, long loginTime) {
		this.ssid = ssid;
		this.mobile = mobile;
		this.acName = acName;
		this.userIp = userIp;
		this.acIp = acIp;
		this.loginTime = loginTime;
	}

	/**
	 * Leaves mobile, acName, both IPs and loginTime unset, so their getters return "" or 0.
	 */
	public LoginInfoModule(String ssid, long logoutTime, long onlineTime,
			long onlineDataFlow) {
		this.ssid = ssid;
		this.logoutTime = logoutTime;
		this.onlineTime = onlineTime;
		this.onlineDataFlow = onlineDataFlow;
	}

	public String getSsid() {
		// Each String getter turns null into an empty string, so callers never get null from them;
		// the long getters return 0 when unset.
		return ssid != null ? ssid : "";
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public String getMobile() {
		return mobile != null ? mobile : "";
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAcName() {
		return acName != null ? acName : "";
	}

	public void setAcName(String acName) {
		this.acName = acName;
	}

	public String getUserIp() {
		return userIp != null ? userIp : "";
	}

	public void setUserIp(String userIp) {
		this.userIp = userIp;
	}

	public String getAcIp() {
		return acIp != null ? acIp : "";
	}

	public void setAcIp(String acIp) {
		this.acIp = acIp;
	}

	public long getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(long loginTime) {
		this.loginTime = loginTime;
	}

	public long getLogoutTime() {
		return logoutTime;
	}

	public void setLogoutTime(long logoutTime) {
		this.logoutTime = logoutTime;
	}

	public long getOnlineTime() {
		return onlineTime;
	}

	public void setOnlineTime(long onlineTime) {
		this.onlineTime = onlineTime;
	}

	public long getOnlineDataFlow() {
		return onlineDataFlow;
	}

	public void setOnlineDataFlow(long onlineDataFlow) {
		this.onlineDataFlow = onlineDataFlow;
	}

}
