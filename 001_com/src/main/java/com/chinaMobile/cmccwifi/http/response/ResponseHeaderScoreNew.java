package com.chinamobile.cmccwifi.http.response;

import java.io.Serializable;

/**
 * Header part of a server reply. Serializable, so any field added must be serializable too. code
 * stays 0 until setCode is called.
 */
public class ResponseHeaderScoreNew implements Serializable {

	private String accountInfo;
	private int code;
	private String errorMessage;
	private String sequence;
	private String timestamp;
	private String version;

	public String getAccountInfo() {
		return accountInfo;
	}

	public void setAccountInfo(String accountInfo) {
		this.accountInfo = accountInfo;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getSequence() {
		return sequence;
	}

	public void setSequence(String sequence) {
		this.sequence = sequence;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

}
