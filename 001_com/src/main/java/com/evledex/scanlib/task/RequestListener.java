package com.evledex.scanlib.task;

/**
 * 请求监听器
 */
public interface RequestListener {
	/**
	 * 请求错误时调用
	 */
	void onError(int errorCode, String errorReason);
	
	/**
	 * 请求成功时调用
	 */
	void onComplete(Request2 request);
}
