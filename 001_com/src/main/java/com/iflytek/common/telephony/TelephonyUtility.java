/*
 * Holds one process-wide ITelephony. createInstance replaces it with a new TelephonyImpl on every
 * call, and getInstance returns null until createInstance has run.
 */
package com.iflytek.common.telephony;

import android.content.Context;

import com.iflytek.common.telephony.impl.TelephonyImpl;

/**
 * @hide
 * 
 */
public final class TelephonyUtility {
	
	private static ITelephony mTelephony;
	
	public static void createInstance(Context context, String url, String appKey,
			String appSecret) {
		if (null != mTelephony) {
			mTelephony = null;
		}
		
		mTelephony = new TelephonyImpl(context, url, appKey, appSecret);
	}
	
	public static ITelephony getInstance() {
		return mTelephony;
	}
}
