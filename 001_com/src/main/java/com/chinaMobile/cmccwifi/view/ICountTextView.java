package com.chinamobile.cmccwifi.view;

/**
 * 计时文本视图
 *
 */
public interface ICountTextView {
	/**
	 * 开始计时
	 */
	void startCountdown();

	/**
	 * 是否正在计时
	 */
	boolean isCountdownRunning();
}
