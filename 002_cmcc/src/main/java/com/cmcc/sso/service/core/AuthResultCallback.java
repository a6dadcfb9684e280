/*
 * AuthCallback for an authentication step run by a BusinessThread, holding the request details it
 * was given at construction. On result code 103000 it records the timestamp and the authenticated
 * state for appId. It then passes those details and the returned password to continueAuth.
 */
package com.cmcc.sso.service.core;

import android.os.Bundle;

import com.cmcc.sso.auth.AuthCallback;
import com.cmcc.sso.auth.AuthStateStore;

final class AuthResultCallback implements AuthCallback {
	private BusinessThread thread;
	private final String appId;
	private final long timestamp;
	private final String authScope;
	private final String authType;
	private final int flags;
	private final String nextStep;

	AuthResultCallback(BusinessThread thread,final String appId,
			final long timestamp, final String authScope, final String authType,
			final int flags, final String nextStep) {
		this.thread = thread;
		this.appId = appId;
		this.timestamp = timestamp;
		this.authScope = authScope;
		this.authType = authType;
		this.flags = flags;
		this.nextStep = nextStep;
	}


	@Override
	public final void onResult(Bundle result) {
		int resultCode = result
				.getInt("resultCode");
		// Any other code is sent back unchanged through sendResult, and no state is saved.
		if (103000 != resultCode) {
			thread.sendResult(resultCode, null, 0L);
			return;
		}
		AuthStateStore.saveTimestamp(thread.appContext, appId, timestamp);
		AuthStateStore.markAuthenticated(thread.appContext, appId);
		thread.continueAuth(appId, result.getString("password"), authScope, authType, flags, nextStep);

	}
	
}
