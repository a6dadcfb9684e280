/*
 * Runnable that stamps the request Bundle with the SDK version constant and the current logging
 * flag. It then wraps the Bundle and listener in a TokenRequest and passes it to startRequest on
 * the shared AuthnHelperCore.
 */
package com.cmcc.sso.sdk.auth;

import android.os.Bundle;

import com.cmcc.sso.util.Logger;
import com.cmcc.sso.sdk.common.Config;

/**
 * 鉴权过程中的调用服务
 *
 */
final class AuthRequestTask implements Runnable {
	private AuthnHelperCore authHelper;
	private final Bundle params;
	private final TokenListener listener;

	AuthRequestTask(final AuthnHelperCore authHelper, final Bundle params,
			final TokenListener listener) {
		this.authHelper = authHelper;
		this.params = params;
		this.listener = listener;
	}

	@Override
	public final void run() {
		// The Bundle is changed in place, so the caller's object also carries these two keys
		// afterwards.
		params.putString("sdkVersion", Config.CMCC_SSO_SDK_VERION);
		params.putBoolean("logEnabled", Logger.isEnabled());
		authHelper.startRequest(new TokenRequest(params, listener));
	}
}
