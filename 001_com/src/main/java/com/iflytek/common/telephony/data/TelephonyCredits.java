/*
 * Holds a phone balance and brand as unparsed strings, serializable with a fixed serialVersionUID.
 * Either value may be null until its setter is called, and toString prints both for logging.
 */
package com.iflytek.common.telephony.data;

import com.iflytek.common.telephony.impl.TelephonyData;

import java.io.Serializable;


/**
 * User telephony charge balance class information.
 */
public final class TelephonyCredits extends TelephonyData implements TelephonyEntity, Serializable {

	private static final long serialVersionUID = -2950371247751653844L;
	
	/**
	 * User phone balances.
	 */
	private String mCredits;
	
	/**
	 * User phones brand.
	 */
	private String mBrand;
	
	public String getCredits() {
		return mCredits;
	}
	
	public void setCredits(String credits) {
		this.mCredits = credits;
	}
	
	public String getBrand() {
		return mBrand;
	}
	
	public void setBrand(String brand) {
		this.mBrand = brand;
	}

	@Override
	public String toString() {
		return "TelephonyCredits [mCredits=" + mCredits + ", mBrand=" + mBrand
				+ "]";
	}
	
}
