/*
 * Fee query result adding left and used amounts as strings to whatever TelephonyResult holds.
 */
package com.iflytek.common.telephony.data;

import com.iflytek.common.telephony.impl.TelephonyResult;

import java.io.Serializable;


/**
 * 费用查询结果
 * @hide
 */
public final class TelephonyFee extends TelephonyResult implements
		TelephonyEntity, Serializable {

	private static final long serialVersionUID = -8170105851031385106L;
	private String mLeftFee;
	private String mUsedFee;

	public final String getLeftFee() {
		return mLeftFee;
	}

	public final String getUsedFee() {
		return mUsedFee;
	}

	public final void setLeftFee(String leftFee) {
		this.mLeftFee = leftFee;
	}

	public final void setUsedFee(String usedFee) {
		this.mUsedFee = usedFee;
	}
	
	/**
	 * Prints only this class's two fields; with left set to 10 and used unset it gives
	 * TelephonyFee [mLeftFee=10, mUsedFee=null].
	 */
	@Override
	public final String toString() {
		return "TelephonyFee [mLeftFee=" + mLeftFee + ", mUsedFee=" + mUsedFee
				+ "]";
	}
}
