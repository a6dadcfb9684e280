package com.ixtetor.wifi.update;

/**
 * A failed update step with the error code the update manager returns for it.
 */
public class ACNOperationException extends Exception {

	/**
	 * The code is the one the update manager returns, e.g.
	 * IxtetorWifiRoaming.ERR_LIB_UNINITIALIZED from getModuleInfo.
	 */
	private final int errorCode;

	public ACNOperationException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
