package com.ixtetor.wifi.roaming;

/**
 * Unchecked exception thrown when the roaming library is used before it is initialized.
 */
public class IxtetorUninitializedException extends RuntimeException {

	/**
	 * Unchecked, so callers of the roaming API need not declare or catch it.
	 */
	public IxtetorUninitializedException(String detailMessage) {
		super(detailMessage);
	}
}
