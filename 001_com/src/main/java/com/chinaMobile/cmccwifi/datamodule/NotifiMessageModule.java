package com.chinamobile.cmccwifi.datamodule;

import java.io.Serializable;

/**
 * One notification message: its title and detail, a mark, and a link given by href_url and
 * href_detail. All fields are strings and stay null until set.
 */
public class NotifiMessageModule implements Serializable {

	private String detail;
	private String href_detail;
	private String href_url;
	private String mark;
	private String title;

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getHref_detail() {
		return href_detail;
	}

	public void setHref_detail(String href_detail) {
		this.href_detail = href_detail;
	}

	public String getHref_url() {
		return href_url;
	}

	public void setHref_url(String href_url) {
		this.href_url = href_url;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
