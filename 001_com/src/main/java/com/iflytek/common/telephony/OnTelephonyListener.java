/*
 * Callback pair delivering an int result code together with the fee or flow object of a query.
 */
package com.iflytek.common.telephony;

import com.iflytek.common.telephony.data.TelephonyFee;
import com.iflytek.common.telephony.data.TelephonyFlow;

/**
 * @hide
 *
 */
public interface OnTelephonyListener {
	public void onTelephonyFee(int result, TelephonyFee fee);
	public void onTelephonyFlow(int result, TelephonyFlow flow);
}
