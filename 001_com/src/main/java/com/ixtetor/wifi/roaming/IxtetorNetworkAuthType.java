package com.ixtetor.wifi.roaming;

/**
 * How a roaming network authenticates, as the phone book's SecurityType option gives it.
 */
public enum IxtetorNetworkAuthType {
	/**
	 * Ordinals follow declaration order, so inserting a constant shifts the ordinal of every
	 * constant after it.
	 */
	IXTETOR_AUTH_TYPE_WISPR,
	IXTETOR_AUTH_TYPE_8021X,
	IXTETOR_AUTH_TYPE_WEP_WISPR,
	IXTETOR_AUTH_TYPE_WPA,
	IXTETOR_AUTH_TYPE_WPA2,
	IXTETOR_AUTH_TYPE_UNKNOWN
}
