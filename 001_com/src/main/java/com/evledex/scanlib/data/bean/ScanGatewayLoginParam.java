/*
 * Holds an app id, an app key and a phone number that cannot be changed after creation, and can be
 * created only through obtain because the constructor is private.
 */
package com.evledex.scanlib.data.bean;

/**
 * 扫码的登录信息参数
 */
public class ScanGatewayLoginParam {
	private String umcAppId;
	private String umcAppKey;
	private String phoneNumber;
	
	/**
	 * @param umcAppId 应用的appId
	 * @param umcAppKey 应用的appKey
	 * @param phoneNumber 手机号
	 */
	private ScanGatewayLoginParam(String umcAppId, String umcAppKey, String phoneNumber) {
		this.umcAppId = umcAppId;
		this.umcAppKey = umcAppKey;
		this.phoneNumber = phoneNumber;
	}
	
	/**
	 * Passes the three values straight to the private constructor; none of them is checked for
	 * null or blank.
	 */
	public static ScanGatewayLoginParam obtain(String umcAppId, String umcAppKey, String phoneNumber){
		return new ScanGatewayLoginParam(umcAppId, umcAppKey, phoneNumber);
	}
	
	public String getPhoneNumber() {
		return phoneNumber;
	}
	
	public String getUmcAppId() {
		return umcAppId;
	}
	
	public String getUmcAppKey() {
		return umcAppKey;
	}
	
	@Override
	public String toString() {
		return "ScanGatewayLoginParam{" +
				"umcAppId='" + umcAppId + '\'' +
				", umcAppKey='" + umcAppKey + '\'' +
				", phoneNumber='" + phoneNumber + '\'' +
				'}';
	}
}
