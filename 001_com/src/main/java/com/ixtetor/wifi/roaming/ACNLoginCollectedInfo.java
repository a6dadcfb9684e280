package com.ixtetor.wifi.roaming;

import com.ixtetor.wifi.database.ACNPhoneBookDbRecord;

/**
 * What the last login collected: WISPr location, login URL and its IP, the phone book record used
 * and the login page certificate. Filled by the roaming implementation.
 */
public class ACNLoginCollectedInfo {
	/**
	 * Every field is null until the roaming implementation sets it, so readers must expect null
	 * after a login that failed early.
	 */
	private String loginURL;
	private String loginURLip;
	private ACNPhoneBookDbRecord pbRecord;
	/**
	 * Certificate fields are kept as the text handed over; this class parses none of them, and the
	 * validity dates are not compared here.
	 */
	private String sslCertIssuer;
	private String sslCertRootCAName;
	private String sslCertSubject;
	private String sslCertValidityEnd;
	private String sslCertValidityStart;
	private String wisprLocationName;

	public String getLoginURL() {
		return loginURL;
	}

	public void setLoginURL(String loginURL) {
		this.loginURL = loginURL;
	}

	public String getLoginURLip() {
		return loginURLip;
	}

	public void setLoginURLip(String loginURLip) {
		this.loginURLip = loginURLip;
	}

	public ACNPhoneBookDbRecord getPbRecord() {
		return pbRecord;
	}

	public void setPbRecord(ACNPhoneBookDbRecord pbRecord) {
		this.pbRecord = pbRecord;
	}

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

	public String getWisprLocationName() {
		return wisprLocationName;
	}

	public void setWisprLocationName(String wisprLocationName) {
		this.wisprLocationName = wisprLocationName;
	}

}
