package com.ixtetor.wifi.ct;

/**
 * Outcome of a Roamings call, mapped from the roaming module's result codes.
 */
public enum RoamingStatus {
	/**
	 * No numeric codes are attached. Compare by constant, not by ordinal.
	 */
	ROAMING_NO_ERROR,
	ROAMING_FAILURE,
	ROAMING_LOGIN_RADIUS_ERROR,
	ROAMING_LOGIN_ABORT,
	ROAMING_ACCESS_NETWORK_ERROR
}
