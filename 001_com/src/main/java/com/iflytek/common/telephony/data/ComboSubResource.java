/*
 * Serializable detail entry held in ComboResource's sub-resource array. It mirrors the parent's
 * name, fee, total, used, left and unit strings but has no resource type. Each field is null until
 * its setter runs.
 */
package com.iflytek.common.telephony.data;

import java.io.Serializable;

/**
 * 套餐附加信息
 * @hide
 */
public final class ComboSubResource implements Serializable {
	/**
	 * Fixed so stored instances still deserialize after compatible class changes.
	 */
	private static final long serialVersionUID = 2166240120626517479L;
	private String mSubFee;
	private String mSubLeft;
	private String mSubName;
	private String mSubTotal;
	private String mSubUnit;
	private String mSubUsed;

	public final String getSubFee() {
		return mSubFee;
	}

	public final String getSubLeft() {
		return mSubLeft;
	}

	public final String getSubName() {
		return mSubName;
	}

	public final String getSubTotal() {
		return mSubTotal;
	}

	public final String getSubUnit() {
		return mSubUnit;
	}

	public final String getSubUsed() {
		return mSubUsed;
	}

	public final void setSubFee(String subFee) {
		this.mSubFee = subFee;
	}

	public final void setSubLeft(String subLeft) {
		this.mSubLeft = subLeft;
	}

	public final void setSubName(String subName) {
		this.mSubName = subName;
	}

	public final void setSubTotal(String subTotal) {
		this.mSubTotal = subTotal;
	}

	public final void setSubUnit(String subUnit) {
		this.mSubUnit = subUnit;
	}

	public final void setSubUsed(String subUsed) {
		this.mSubUsed = subUsed;
	}
}
