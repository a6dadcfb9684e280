package com.ixtetor.wifi.ct;

/**
 * A scanned hotspot and what the roaming phone book says about it (priority -1: not a roaming
 * hotspot).
 */
public class HotspotInfo {

	/**
	 * SSID is fixed at construction. The other strings stay null until set.
	 */
	private String SSID;
	/**
	 * Starts at 0, not -1, so a hotspot counts as non-roaming only once -1 is set.
	 */
	private int priority;
	private String country;
	private String keys;
	private String operators;

	public HotspotInfo(String SSID) {
		this.SSID = SSID;
	}

	public String getSSID() {
		return SSID;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getKeys() {
		return keys;
	}

	public void setKeys(String keys) {
		this.keys = keys;
	}

	public String getOperators() {
		return operators;
	}

	public void setOperators(String operators) {
		this.operators = operators;
	}
}
