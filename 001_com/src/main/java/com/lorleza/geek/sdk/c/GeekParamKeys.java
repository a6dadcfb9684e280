package com.lorleza.geek.sdk.c;

/**
 * Keys of the JSON parameters handed to the geek SDK.
 */
public final class GeekParamKeys {

	/** The Android Context, put into the JSON object as a value. */
	public static final String KEY_CONTEXT = "context";

	/** The user id of the host application. */
	public static final String KEY_UID = "uid";

	/**
	 * The private constructor keeps the class to its constants.
	 */
	private GeekParamKeys() {
	}
}
