package com.iflytek.viafly.webapp;

/**
 * Told by UploadManager once the log service is bound and uploads can be started.
 */
public interface UploadListener {

	/**
	 * Called from onServiceConnected, or at once by setListener when already connected.
	 */
	void onInit();
}
