/*
 * Serializable record of one plan resource: text amounts for fee, total, used, left and unit, a
 * ResourceType category and an array of ComboSubResource details. Every field is null until its
 * setter runs.
 */
package com.iflytek.common.telephony.data;

import java.io.Serializable;

/**
 * 套餐信息
 * @hide
 *
 */
public final class ComboResource implements Serializable {
	private static final long serialVersionUID = 4482458472352207524L;
	private String mFee;
	private String mLeft;
	private String mResName;
	private ResourceType mResourceType;
	/**
	 * setSubRes keeps the caller's array reference, so later changes to that array show through
	 * getSubRes.
	 */
	private ComboSubResource[] mSubRes;
	/**
	 * Total, used and left are independent strings; nothing here checks that they agree.
	 */
	private String mTotal;
	private String mUnit;
	private String mUsed;

	public final String getFee() {
		return mFee;
	}

	public final String getLeft() {
		return mLeft;
	}

	public final String getResName() {
		return mResName;
	}

	public final ResourceType getResourceType() {
		return mResourceType;
	}

	public final ComboSubResource[] getSubRes() {
		return mSubRes;
	}

	public final String getTotal() {
		return mTotal;
	}

	public final String getUnit() {
		return mUnit;
	}

	public final String getUsed() {
		return mUsed;
	}

	public final void setFee(String fee) {
		this.mFee = fee;
	}

	public final void setLeft(String left) {
		this.mLeft = left;
	}

	public final void setResName(String resName) {
		this.mResName = resName;
	}

	public final void setResourceType(ResourceType resourceType) {
		this.mResourceType = resourceType;
	}

	public final void setSubRes(ComboSubResource[] subRes) {
		this.mSubRes = subRes;
	}

	public final void setTotal(String total) {
		this.mTotal = total;
	}

	public final void setUnit(String unit) {
		this.mUnit = unit;
	}

	public final void setUsed(String used) {
		this.mUsed = used;
	}
}
