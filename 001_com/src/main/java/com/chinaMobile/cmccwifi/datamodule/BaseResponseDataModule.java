package com.chinamobile.cmccwifi.datamodule;

import java.io.Serializable;

/**
 * Fields start as false and null. resultCode is a String, so codes must be compared as text, not
 * as numbers.
 */
public class BaseResponseDataModule implements Serializable {

	private boolean error;
	private String preStatue;
	private String resultCode;
	private String resultDesc;

	public boolean getError() {
		return error;
	}

	public void setError(boolean error) {
		this.error = error;
	}

	public String getPreStatue() {
		return preStatue;
	}

	public void setPreStatue(String preStatue) {
		this.preStatue = preStatue;
	}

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
