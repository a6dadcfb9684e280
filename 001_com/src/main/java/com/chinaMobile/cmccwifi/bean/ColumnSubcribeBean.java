package com.chinamobile.cmccwifi.bean;

import java.io.Serializable;

public class ColumnSubcribeBean implements Serializable {

	private ResponseHeaderBean responseHeader;

	public ResponseHeaderBean getResponseHeader() {
		return responseHeader;
	}

	public void setResponseHeader(ResponseHeaderBean responseHeader) {
		this.responseHeader = responseHeader;
	}

	public static class ResponseHeaderBean implements Serializable {
	}

}
