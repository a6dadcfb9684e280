package com.iflytek.common.telephony;

/**
 * Constant define class in package.
 * 
 */
public final class BliConstant {
	
	/**
	 * Off net phoneBill call the URL of the BaseURL.
	 */
	public static final String BASE_URL = "http://lxclient.openspeech.cn/openapi/do"; 
	
}
