package com.chinamobile.cmccwifi.event;

import com.chinamobile.cmccwifi.http.response.ResponseHeaderScoreNew;

/**
 * 签到的回调接口
 */
public interface ICheckInCallBack {
	/**
	 * 返回数据
	 * @param eventype 判断使用那个方法
	 * @param score 若有积分则返回，否则为null
	 * @param data   其他数据
	 */
	void notifyEvent(String eventype, ResponseHeaderScoreNew score, Object data);
}
