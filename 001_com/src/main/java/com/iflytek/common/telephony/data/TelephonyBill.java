/*
 * Holds one month of phone charges as plain strings. It stores the month, the total, and fee
 * amounts for fixed fee, voice calls, online use, messages, added services, collect and other
 * charges. Values are kept as given, with no parsing, checking or summing against the total, and
 * toString prints all nine fields for logging.
 */
package com.iflytek.common.telephony.data;

import com.iflytek.common.telephony.impl.TelephonyData;

import java.io.Serializable;


/**
 * User phone charges in the month information.
 */
public final class TelephonyBill extends TelephonyData implements TelephonyEntity, Serializable {

	/**
	 * Fixed so that serialized instances stay readable by this class as long as its field layout
	 * stays compatible.
	 */
	private static final long serialVersionUID = 4382711736765994774L;
	
	/**
	 * Billing phone months.
	 */
	private String mMonth;
	
	/**
	 * Billing phone tariffs total.
	 */
	private String mBilltotal;

	/**
	 * Bill phone monthly fund expenditure.
	 */
	private String mFixedfee;
	
	/**
	 * Bill voice call call fee.
	 */
	private String mSpeakfee;
	
	/**
	 * Bill online fee.
	 */
	private String mOnlinefee;
	
	/**
	 * Bills SMS fee.
	 */
	private String mMessagefee;
		
	/**
	 * Bill add-on services fee.
	 */
	private String mServiceAddedfee;
	
	/**
	 * Bill bilateral tariff charges. 
	 */
	private String mCollectfee;
	
	/**
	 * Bills other.
	 */
	private String mOtherfee;
	
	/**
	 * Each getter and setter pair stores and returns its string unchanged, and a field stays null
	 * until set.
	 */
	public String getMonth() {
		return mMonth;
	}

	public void setMonth(String month) {
		this.mMonth = month;
	}

	public String getBilltotal() {
		return mBilltotal;
	}

	public void setBilltotal(String billtotal) {
		this.mBilltotal = billtotal;
	}

	public String getFixedfee() {
		return mFixedfee;
	}

	public void setFixedfee(String fixedfee) {
		this.mFixedfee = fixedfee;
	}

	public String getSpeakfee() {
		return mSpeakfee;
	}

	public void setSpeakfee(String speakfee) {
		this.mSpeakfee = speakfee;
	}

	public String getOnlinefee() {
		return mOnlinefee;
	}

	public void setOnlinefee(String onlinefee) {
		this.mOnlinefee = onlinefee;
	}

	public String getMessagefee() {
		return mMessagefee;
	}

	public void setMessagefee(String messagefee) {
		this.mMessagefee = messagefee;
	}

	public String getServiceAddedfee() {
		return mServiceAddedfee;
	}

	public void setServiceAddedfee(String serviceAddedfee) {
		this.mServiceAddedfee = serviceAddedfee;
	}

	public String getCollectfee() {
		return mCollectfee;
	}

	public void setCollectfee(String collectfee) {
		this.mCollectfee = collectfee;
	}

	public String getOtherfee() {
		return mOtherfee;
	}

	public void setOtherfee(String otherfee) {
		this.mOtherfee = otherfee;
	}

	@Override
	public String toString() {
		// Builds the text by concatenation, so a null field prints as "null"; the labels use the
		// m-prefixed field names rather than the getter names.
		return "TelephonyBill [mMonth=" + mMonth + ", mBilltotal=" + mBilltotal
				+ ", mFixedfee=" + mFixedfee + ", mSpeakfee=" + mSpeakfee
				+ ", mOnlinefee=" + mOnlinefee + ", mMessagefee="
				+ mMessagefee + ", mServiceAddedfee=" + mServiceAddedfee
				+ ", mCollectfee=" + mCollectfee + ", mOtherfee=" + mOtherfee + "]";
	}
	
}
