/*
 * Event carrying an int message code and an SSID, both fixed at construction with no setters.
 */
package com.chinamobile.cmccwifi.datamodule;

public class MessageEvent {
	
	private int what;
	
	private String ssid;

	public MessageEvent(int what, String ssid){
		this.what = what;
		this.ssid = ssid;
	}

	public int getWhat() {
		return what;
	}

	public String getSsid() {
		return ssid;
	}
	
}
