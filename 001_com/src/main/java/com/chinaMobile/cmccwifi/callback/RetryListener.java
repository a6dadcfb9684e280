/*
 * Declares two callbacks, one to retry and one to give up.
 */
package com.chinamobile.cmccwifi.callback;

public interface RetryListener {
	void onRetry();
	void onGiveUp();
}
