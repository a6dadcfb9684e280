/*
 * Flow query result holding a single URL string on top of TelephonyResult's state.
 */
package com.iflytek.common.telephony.data;

import com.iflytek.common.telephony.impl.TelephonyResult;

import java.io.Serializable;


/**
 * @hide
 * 
 */
public final class TelephonyFlow extends TelephonyResult implements
		TelephonyEntity, Serializable {

	private static final long serialVersionUID = 4596419869282607485L;
	private String mUrl;

	public final String getUrl() {
		return mUrl;
	}

	public final void setUrl(String url) {
		this.mUrl = url;
	}

	/**
	 * Shows only the URL, for example TelephonyFlow [mUrl=null] before setUrl is called.
	 */
	@Override
	public final String toString() {
		return "TelephonyFlow [mUrl=" + mUrl + "]";
	}
}
