package com.ixtetor.wifi.roaming;

/**
 * Unchecked exception thrown when the library is used before it is initialized.
 */
public class BaseNetHelper extends RuntimeException{

	public BaseNetHelper(String detailMessage) {
		super(detailMessage);
	}

	
	

}
