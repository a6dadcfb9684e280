package com.chinamobile.cmccwifi.bean;

import java.io.Serializable;

public class UniteResponseBean implements Serializable {

	/**
	 * resultCode is text here, unlike the int returnCode of the response header beans, so compare
	 * it as a String.
	 */
	private String resultCode;
	private String resultDesc;

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultDesc() {
		return resultDesc;
	}

	public void setResultDesc(String resultDesc) {
		this.resultDesc = resultDesc;
	}

}
