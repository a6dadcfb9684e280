/*
 * Serializable holder of six text fields describing one business entry, each with a getter and
 * setter. Values are stored exactly as given, with no parsing or checks, so fees and dates stay
 * strings.
 */
package com.iflytek.common.telephony.data;

import java.io.Serializable;

/**
 * 业务信息
 * @hide
 */
public final class Business implements Serializable {
	/**
	 * Fixed so stored instances still deserialize after compatible class changes; changing it
	 * makes earlier serialized data unreadable.
	 */
	private static final long serialVersionUID = -9039182921198632446L;
	private String mBizFee;
	private String mBizName;
	private String mBizType;
	/**
	 * Date fields are plain strings; any format comes from whoever sets them.
	 */
	private String mExpiredate;
	private String mFeeType;
	private String mValiddate;

	public final String getBizFee() {
		return mBizFee;
	}

	public final String getBizName() {
		return mBizName;
	}

	public final String getBizType() {
		return mBizType;
	}

	public final String getExpiredate() {
		return mExpiredate;
	}

	public final String getFeeType() {
		return mFeeType;
	}

	public final String getValiddate() {
		return mValiddate;
	}
	
	public final void setBizFee(String bizFee) {
		this.mBizFee = bizFee;
	}

	public final void setBizName(String bizName) {
		this.mBizName = bizName;
	}

	public final void setBizType(String bizType) {
		this.mBizType = bizType;
	}

	public final void setExpiredate(String expiredate) {
		this.mExpiredate = expiredate;
	}

	public final void setFeeType(String feeType) {
		this.mFeeType = feeType;
	}

	public final void setValiddate(String validdate) {
		this.mValiddate = validdate;
	}
}
