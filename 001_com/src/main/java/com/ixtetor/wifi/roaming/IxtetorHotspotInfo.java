package com.ixtetor.wifi.roaming;

/**
 * A roaming hotspot as the phone book describes it: its SSID, operator, country, retail rate,
 * WEP key and roaming priority. Filled by the roaming implementation.
 */
public class IxtetorHotspotInfo {

	private String SSID;
	private String operatorName;
	private String countryName;
	/**
	 * The rate is kept as text, so this class does no arithmetic on it.
	 */
	private String rate;
	private String WEPKey;
	/**
	 * priority is 0 until it is set, so an unfilled hotspot cannot be told apart from one that has
	 * priority 0.
	 */
	private int priority;

	public String getSSID() {
		return SSID;
	}

	public void setSSID(String SSID) {
		this.SSID = SSID;
	}

	public String getOperatorName() {
		return operatorName;
	}

	public void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public String getRate() {
		return rate;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public String getWEPKey() {
		return WEPKey;
	}

	public void setWEPKey(String WEPKey) {
		this.WEPKey = WEPKey;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
}
