package com.chinamobile.cmccwifi.datamodule;

import java.io.Serializable;

/**
 * The portal's URLs for login, logoff, verify code, dynamic password, password retrieval, package
 * and record queries. All stay null until set.
 */
public class PortalUrl implements Serializable {

	private String acquireVerifyCodeURL;
	private String dynamicPasswordApplicaitonURL;
	/**
	 * lgoinURL and loginURL are separate fields with their own accessors. Setting one leaves the
	 * other unchanged.
	 */
	private String lgoinURL;
	private String logoffURL;
	private String packageInfoURL;
	private String packageListURL;
	private String recordsInfoURL;
	/**
	 * retrievePpasswordURL and retrievePasswordURL are likewise separate. Each has its own getter
	 * and setter.
	 */
	private String retrievePpasswordURL;
	private String loginURL;
	private String retrievePasswordURL;

	public String getAcquireVerifyCodeURL() {
		return acquireVerifyCodeURL;
	}

	public void setAcquireVerifyCodeURL(String acquireVerifyCodeURL) {
		this.acquireVerifyCodeURL = acquireVerifyCodeURL;
	}

	public String getDynamicPasswordApplicaitonURL() {
		return dynamicPasswordApplicaitonURL;
	}

	public void setDynamicPasswordApplicaitonURL(String dynamicPasswordApplicaitonURL) {
		this.dynamicPasswordApplicaitonURL = dynamicPasswordApplicaitonURL;
	}

	public String getLgoinURL() {
		return lgoinURL;
	}

	public void setLgoinURL(String lgoinURL) {
		this.lgoinURL = lgoinURL;
	}

	public String getLogoffURL() {
		return logoffURL;
	}

	public void setLogoffURL(String logoffURL) {
		this.logoffURL = logoffURL;
	}

	public String getPackageInfoURL() {
		return packageInfoURL;
	}

	public void setPackageInfoURL(String packageInfoURL) {
		this.packageInfoURL = packageInfoURL;
	}

	public String getPackageListURL() {
		return packageListURL;
	}

	public void setPackageListURL(String packageListURL) {
		this.packageListURL = packageListURL;
	}

	public String getRecordsInfoURL() {
		return recordsInfoURL;
	}

	public void setRecordsInfoURL(String recordsInfoURL) {
		this.recordsInfoURL = recordsInfoURL;
	}

	public String getRetrievePpasswordURL() {
		return retrievePpasswordURL;
	}

	public void setRetrievePpasswordURL(String retrievePpasswordURL) {
		this.retrievePpasswordURL = retrievePpasswordURL;
	}

	public String getLoginURL() {
		return loginURL;
	}

	public void setLoginURL(String loginURL) {
		this.loginURL = loginURL;
	}

	public String getRetrievePasswordURL() {
		return retrievePasswordURL;
	}

	public void setRetrievePasswordURL(String retrievePasswordURL) {
		this.retrievePasswordURL = retrievePasswordURL;
	}

}
