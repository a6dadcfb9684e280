package com.ixtetor.wifi.cookie;

/**
 * The session a login belongs to: its id, which ties the QoS records of one session together, and
 * the user name it logged in with.
 */
public class ACNSessionCookie {

	/**
	 * Both are fixed at construction and may be null. ACNSIMAuthSession sends a null id as empty.
	 */
	private final String sessionID;
	private final String username;

	public ACNSessionCookie(String sessionID, String username) {
		this.sessionID = sessionID;
		this.username = username;
	}

	public String getSessionID() {
		return sessionID;
	}

	public String getUsername() {
		return username;
	}
}
