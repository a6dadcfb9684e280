package com.chinamobile.cmccwifi.bean;

import java.io.Serializable;

public class ArticleDetialBean implements Serializable {

	private BodyBean body;

	public BodyBean getBody() {
		return body;
	}

	public void setBody(BodyBean body) {
		this.body = body;
	}

	public static class BodyBean implements Serializable {
	}

}
