package com.iflytek.viafly.webapp;

/**
 * Receives the home page address handed out by the server.
 */
public interface UrlRequestListener {

	/**
	 * Called on UrlRequestHelper's worker thread, only with a non-empty address.
	 */
	void onGetUrl(String url);
}
