package com.chinamobile.cmccwifi.response;

/**
 * The responseFooter element of a server response; its text is the server's time stamp for the
 * data sent (kept as the "last down time" of that data).
 */
public class ResponseFooter {

	/**
	 * Starts as "" rather than null, so getText is null only after setText(null).
	 */
	private String text = "";

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
