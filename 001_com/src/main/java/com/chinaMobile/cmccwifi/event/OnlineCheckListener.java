/*
 * Three callbacks comparing login state with detected connectivity for an SSID; only the offline
 * case adds a noFlow flag.
 */
package com.chinamobile.cmccwifi.event;

/**
 * 检测wifi 状态的事件回调
 */
public interface OnlineCheckListener {

	/**
	 * 发现已登录，但二次检测nonet
	 * 
	 * @param ssid
	 */
	public void logined_detectState_offline(String ssid, boolean noFlow);

	public void logined_detectState_online(String ssid);

	public void offLine_detectState_logined(String ssid);
}
