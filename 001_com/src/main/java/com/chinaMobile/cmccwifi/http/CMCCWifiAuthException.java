package com.chinamobile.cmccwifi.http;

import java.io.Serializable;

/**
 * Failure of an HTTP exchange with the portal. Carries the request (URL and parameters) that
 * failed, and an error code: the HTTP status when one was received, else -1.
 */
public class CMCCWifiAuthException extends Exception implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Stays -1 for the message-only and cause constructors; only the three-argument constructor
	 * sets a code.
	 */
	private int errorCode = -1;
	private String request;

	public CMCCWifiAuthException(String message) {
		super(message);
	}

	public CMCCWifiAuthException(int errorCode, String message, String request) {
		super(message);
		this.errorCode = errorCode;
		this.request = request;
	}

	public CMCCWifiAuthException(Exception cause, String request) {
		// The message is the cause's toString, or null when there is no cause.
		super(cause == null ? null : cause.toString(), cause);
		this.request = request;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getRequest() {
		return request;
	}
}
