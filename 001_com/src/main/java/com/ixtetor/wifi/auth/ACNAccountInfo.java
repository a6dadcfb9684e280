package com.ixtetor.wifi.auth;

/**
 * A WISPr user name and password.
 */
public class ACNAccountInfo {

	/**
	 * Both are fixed at construction. Neither is checked, so either may be null.
	 */
	private final String userName;
	private final String password;

	public ACNAccountInfo(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}
}
