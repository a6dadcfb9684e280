package com.chinamobile.cmccwifi.event;

import com.chinamobile.cmccwifi.http.response.ResponseHeaderScoreNew;

/**
 * Score screen callback; safeguard marks the security guard case.
 */
public interface IScoreCallback {
	/**
	 * 积分界面的回调
	 * @param strCode 返回码
	 * @param safeguard 是否安全卫士
	 */
	public void notifyEvent(String strCode, ResponseHeaderScoreNew header,Object param0, Object param1, boolean safeguard);
}
