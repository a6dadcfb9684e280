package com.chinamobile.cmccwifi.bean;

import java.io.Serializable;

public class HeadlineBean implements Serializable {

	private String title;
	private String url;

	/**
	 * There are no setters, so title and url keep the values given here.
	 */
	public HeadlineBean(String title, String url) {
		this.title = title;
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}
}
