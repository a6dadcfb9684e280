/*
 * Wraps an array of Business entries. The array is stored and returned by reference, so changes
 * made to it after setTelephonyBusiness are seen by later getTelephonyBusiness calls.
 */
package com.iflytek.common.telephony.data;

import com.iflytek.common.telephony.impl.TelephonyData;

import java.io.Serializable;


public final class TelephonyBusiness extends TelephonyData implements TelephonyEntity, Serializable {

	private static final long serialVersionUID = -3954220544222768046L;
	
	/**
	 * Network provider telephony business.
	 */
	private Business[] mTelephonyBusiness; 
	
	public Business[] getTelephonyBusiness() {
		return mTelephonyBusiness;
	}

	public void setTelephonyBusiness(Business[] telephonyBusiness) {
		this.mTelephonyBusiness = telephonyBusiness;
	}
	
}
