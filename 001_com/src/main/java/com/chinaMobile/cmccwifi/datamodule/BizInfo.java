package com.chinamobile.cmccwifi.datamodule;

/**
 * One business broadcast shown on the connection page: a summary line, and either a text
 * content (shown in a dialog) or a link.
 */
public class BizInfo {
	/**
	 * Defaults to 0 until set.
	 */
	private int id;
	private String summary;
	/**
	 * content and url are separate fields; nothing here makes sure only one of them is set.
	 */
	private String content;
	private String urlTitle;
	private String url;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrlTitle() {
		return urlTitle;
	}

	public void setUrlTitle(String urlTitle) {
		this.urlTitle = urlTitle;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
