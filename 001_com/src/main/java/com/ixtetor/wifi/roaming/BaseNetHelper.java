/*
 * Thrown by IxtetorRoamingLoader, with "Ixtetor Lib Uninitialized", when a call needs the
 * implementation before it has loaded.
 */
package com.ixtetor.wifi.roaming;

public class BaseNetHelper extends IxtetorUninitializedException{

	public BaseNetHelper(String detailMessage) {
		super(detailMessage);
	}

	
	

}
