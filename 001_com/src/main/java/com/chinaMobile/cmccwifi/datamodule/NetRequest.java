package com.chinamobile.cmccwifi.datamodule;

import android.content.Context;

/**
 * Request of the business broadcast list: who asks (number, IMEI), where (LAC) and on which
 * network.
 */
public class NetRequest {
	/**
	 * The only field fixed at construction. The others stay null until their setters run.
	 */
	private final Context context;
	private String lac;
	private String phoneNum;
	private String imei;
	private String netType;

	/**
	 * context is stored as given and not checked for null.
	 */
	public NetRequest(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public String getLac() {
		return lac;
	}

	public void setLac(String lac) {
		this.lac = lac;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getNetType() {
		return netType;
	}

	public void setNetType(String netType) {
		this.netType = netType;
	}
}
