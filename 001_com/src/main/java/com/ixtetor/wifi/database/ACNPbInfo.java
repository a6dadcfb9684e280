package com.ixtetor.wifi.database;

import com.ixtetor.wifi.roaming.data.ACNCheckingPage;

import java.util.List;

/**
 * The phone book's own config values: version, release date, default security level, checking
 * page and trusted CA names.
 */
public class ACNPbInfo {
	private ACNCheckingPage defaultCheckingPage;
	// -1: the phone book sets no security level
	private int defaultSecurityLevel = -1;
	/**
	 * Null until set; there is no empty-list default.
	 */
	private List<String> defaultTrustedCANames;
	/**
	 * Kept as text. Compared as strings, "1.10" sorts before "1.9", so compare parsed parts
	 * instead.
	 */
	private String pbVersion;
	private String releaseDate;

	public void setDefaultCheckingPage(ACNCheckingPage defaultCheckingPage) {
		this.defaultCheckingPage = defaultCheckingPage;
	}

	public int getDefaultSecurityLevel() {
		return defaultSecurityLevel;
	}

	/**
	 * Any int is kept; setting -1 returns to "no level set".
	 */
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

	public void setReleaseDate(String releaseDate) {
		this.releaseDate = releaseDate;
	}

}
