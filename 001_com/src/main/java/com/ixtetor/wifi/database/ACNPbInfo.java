package com.ixtetor.wifi.database;

import com.ixtetor.wifi.roaming.data.ACNCheckingPage;

import java.util.List;

/**
 * The phone book's own config values (version, release date, default security level, checking page and trusted CA names).
 */
public class ACNPbInfo {
	private ACNCheckingPage defaultCheckingPage;
	private int defaultSecurityLevel;
	private List<String> defaultTrustedCANames;
	private String pbVersion;
	private String releaseDate;

	public ACNCheckingPage getDefaultCheckingPage() {
		return defaultCheckingPage;
	}

	public void setDefaultCheckingPage(ACNCheckingPage defaultCheckingPage) {
		this.defaultCheckingPage = defaultCheckingPage;
	}

	public int getDefaultSecurityLevel() {
		return defaultSecurityLevel;
	}

	public void setDefaultSecurityLevel(int defaultSecurityLevel) {
		this.defaultSecurityLevel = defaultSecurityLevel;
	}

	public List<String> getDefaultTrustedCANames() {
		return defaultTrustedCANames;
	}

	public void setDefaultTrustedCANames(List<String> defaultTrustedCANames) {
		this.defaultTrustedCANames = defaultTrustedCANames;
	}

	public String getPbVersion() {
		return pbVersion;
	}

	public void setPbVersion(String pbVersion) {
		this.pbVersion = pbVersion;
	}

	public String getReleaseDate() {
		return releaseDate;
	}

	public void setReleaseDate(String releaseDate) {
		this.releaseDate = releaseDate;
	}

}
