/*
 * TimerTask that runs when the service call takes too long. It stops the request, resets
 * currentRequestNumber to -1 so a late callback is ignored, and reports 102302.
 */
package com.cmcc.sso.sdk.auth;

import com.cmcc.sso.util.Logger;

import java.util.TimerTask;

/**
 * 请求超时的Task
 *
 */
final class TimeoutTask extends TimerTask {
	private AuthnHelperCore authHelper;

	TimeoutTask(final AuthnHelperCore authHelper) {
		this.authHelper = authHelper;
	}

	@Override
	public final void run() {
		Logger.error("call sso service overdued!");
		authHelper.stopRequest();
		authHelper.currentRequestNumber = -1;
		authHelper.notifyError(102302);
	}
}
