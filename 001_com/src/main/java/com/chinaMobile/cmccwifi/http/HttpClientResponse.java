package com.chinamobile.cmccwifi.http;

import java.util.Map;

/**
 * Result of one request made by {@link PortalHttpClient}: status code, body text and headers.
 */
public class HttpClientResponse {
	/**
	 * Until the setters run, code is 0 and response and keyValues are null.
	 */
	private int code;
	private String response;
	private Map<String, String> keyValues;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	public Map<String, String> getKeyValues() {
		return keyValues;
	}

	public void setKeyValues(Map<String, String> keyValues) {
		this.keyValues = keyValues;
	}
}
