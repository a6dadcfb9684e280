/*
 * Contract for telephony queries: callers register listeners, then request fee or flow data tagged
 * with a session id.
 */
package com.iflytek.common.telephony;

/**
 * Interface of telephony
 * @hide
 */
public interface ITelephony {
	public void registTelephonyListener(OnTelephonyListener listener);
	
	public void unRegistTelephonyListener(OnTelephonyListener listener);
	
	public void requestTelephonyFee(String sessionID);
	public void requestTelephonyFlow(String sessionID);
	public void setLogging(boolean logEnable);
}
