package com.ixtetor.wifi.roaming;

import com.ixtetor.wifi.database.ACNPhoneBookDbRecord;

/**
 * What the last login collected: WISPr location, login URL and its IP, the phone book record used and the login page certificate.
 */
public class ACNLoginCollectedInfo {
	private String loginURL;
	private String loginURLip;
	private ACNPhoneBookDbRecord pbRecord;
	private String sSLCertIssuer;
	private String sSLCertRootCAName;
	private String sSLCertSubject;
	private String sSLCertValidityEnd;
	private String sSLCertValidityStart;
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
		return sSLCertIssuer;
	}

	public void setSSLCertIssuer(String sSLCertIssuer) {
		this.sSLCertIssuer = sSLCertIssuer;
	}

	public String getSSLCertRootCAName() {
		return sSLCertRootCAName;
	}

	public void setSSLCertRootCAName(String sSLCertRootCAName) {
		this.sSLCertRootCAName = sSLCertRootCAName;
	}

	public String getSSLCertSubject() {
		return sSLCertSubject;
	}

	public void setSSLCertSubject(String sSLCertSubject) {
		this.sSLCertSubject = sSLCertSubject;
	}

	public String getSSLCertValidityEnd() {
		return sSLCertValidityEnd;
	}

	public void setSSLCertValidityEnd(String sSLCertValidityEnd) {
		this.sSLCertValidityEnd = sSLCertValidityEnd;
	}

	public String getSSLCertValidityStart() {
		return sSLCertValidityStart;
	}

	public void setSSLCertValidityStart(String sSLCertValidityStart) {
		this.sSLCertValidityStart = sSLCertValidityStart;
	}

	public String getWisprLocationName() {
		return wisprLocationName;
	}

	public void setWisprLocationName(String wisprLocationName) {
		this.wisprLocationName = wisprLocationName;
	}

}
