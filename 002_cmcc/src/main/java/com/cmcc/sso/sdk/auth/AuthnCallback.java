/*
 * Binder callback that the service calls with a result Bundle; it forwards a result only when its
 * request number matches the helper's current one.
 */
package com.cmcc.sso.sdk.auth;

import android.os.Bundle;

import com.cmcc.sso.util.Logger;
import com.cmcc.sso.service.IPCCallback;

/**
 * 处理服务端回调
 *
 */
final class AuthnCallback extends IPCCallback.Stub {
	private AuthnHelperCore authHelper;
	
	AuthnCallback(final AuthnHelperCore authHelper) {
		this.authHelper = authHelper;
	}

	@Override
	public final synchronized void callback(final Bundle bundle) {
		long requestNumber = bundle
				.getLong("reqestNumber");
		if (requestNumber != authHelper.currentRequestNumber) {
			Logger.warn("SDK CALLBACK: invalid request number["
					+ requestNumber + "], ignored ");
			return;
		}
		// Resetting to -1 before handling means a second reply with the same number fails the
		// check above; synchronized makes the check and reset atomic.
		authHelper.currentRequestNumber = -1;
		authHelper.handleCallback(bundle);
	}

}
