package com.ixtetor.wifi.roaming.data;

import java.net.URI;

/**
 * A page fetched to check internet access, and the content it must hold when access is open.
 */
public class ACNCheckingPage {

	/**
	 * Both fields are set only in the constructor, so a page and its content key always stay
	 * paired.
	 */
	private URI checkingPageURI;
	private String checkingPageContentKey;

	public ACNCheckingPage(URI checkingPageURI, String checkingPageContentKey) {
		this.checkingPageURI = checkingPageURI;
		this.checkingPageContentKey = checkingPageContentKey;
	}

	public URI getCheckingPageURI() {
		return checkingPageURI;
	}

	public String getCheckingPageContentKey() {
		return checkingPageContentKey;
	}
}
