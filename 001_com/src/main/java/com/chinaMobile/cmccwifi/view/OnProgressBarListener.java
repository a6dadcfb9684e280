package com.chinamobile.cmccwifi.view;

/**
 * Receives progress together with its maximum, e.g. 50 of 200 is a quarter done.
 */
public interface OnProgressBarListener {
	/**
	 * 描述：获取实时进度
	 * @param progress 实时进度
	 * @param max 文件总大小
	 */
	public void onProgress(int progress, int max);
}
