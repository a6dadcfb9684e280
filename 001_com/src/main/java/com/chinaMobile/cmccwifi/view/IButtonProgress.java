/*
 * Declares startProgress, the single call for starting a button's progress display.
 */
package com.chinamobile.cmccwifi.view;

/**
 * 按钮进度
 *
 */
public interface IButtonProgress {
	void startProgress();
}
