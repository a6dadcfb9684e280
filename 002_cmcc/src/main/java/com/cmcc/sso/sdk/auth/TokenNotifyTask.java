/*
 * Runnable that delivers a JSON result to the listener's onGetTokenComplete. Any Exception the
 * listener throws is caught, and only its class name is logged.
 */
package com.cmcc.sso.sdk.auth;

import com.cmcc.sso.util.Logger;

import org.json.JSONObject;

/**
 * 将结果回调给TokenListener
 *
 */
final class TokenNotifyTask implements Runnable {
	private final TokenListener listener;
	private final JSONObject result;

	TokenNotifyTask(final AuthnHelperCore authHelper,
			final TokenListener listener, final JSONObject result) {
		this.listener = listener;
		this.result = result;
	}

	@Override
	public final void run() {
		try {
			listener.onGetTokenComplete(result);
		} catch (Exception e) {
			Logger.warn(e.getClass().getName());
		}
	}
}
