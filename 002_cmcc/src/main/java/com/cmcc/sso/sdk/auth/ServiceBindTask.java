/*
 * Binds to the SsoService in the helper's packageName, first dropping any earlier connection, and
 * gives the request params to the new connection to send once it connects. If binding fails, a
 * request whose nextcommandid is 5 or 6 falls back to a direct SimpleQuickHttpRequest that reports
 * to quickHttpCallback. Any other bind failure ends with error 102001 via notifyError.
 */
package com.cmcc.sso.sdk.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cmcc.sso.util.Logger;
import com.cmcc.sso.service.SimpleQuickHttpRequest;

/**
 * 绑定服务
 *
 */
final class ServiceBindTask implements Runnable {
	private AuthnHelperCore authHelper;
	private final Bundle params;

	ServiceBindTask(final AuthnHelperCore authHelper, final Bundle params) {
		this.authHelper = authHelper;
		this.params = params;
	}

	@Override
	public final void run() {
		if (authHelper.serviceConnection != null) {
			// Deactivating first stops the old connection from reporting 102001 if it later sees a
			// disconnect; errors from unbindService are ignored.
			authHelper.serviceConnection.deactivate(false);
			try {
				authHelper.context.getApplicationContext().unbindService(authHelper.serviceConnection);
			} catch (Exception e) {
			}
			authHelper.ssoService = null;
		}
		// Each bind gets a fresh, active connection carrying this request's params, so the service gets
		// them and a disconnect is still reported.
		authHelper.serviceConnection = new SsoServiceConnection(authHelper, params);
		Intent intent = new Intent();
		intent.setClassName(authHelper.packageName, "com.cmcc.sso.service.SsoService");
		if (authHelper.context.getApplicationContext().bindService(intent, authHelper.serviceConnection,
				Context.BIND_AUTO_CREATE)) {
			Logger.info("bind service[" + authHelper.packageName + "] SUCCESS.");
		} else {
			Logger.error("bind current app service[" + authHelper.packageName + "] failed.");
			// 如果绑定失败，就不绑定服务了，直接去请求
			// 如果有下一步操作
			try {
				// getInt returns 0 for a missing key, so a Bundle without nextcommandid also ends
				// in error 102001.
				int nextCommandId = params.getInt("nextcommandid");
				if (nextCommandId == 5
						|| nextCommandId == 6) {
					Logger.info("trying to use simple quick http request.");
					new SimpleQuickHttpRequest().excute(authHelper.context, params, authHelper.quickHttpCallback);
					return;
				}
			} catch (Exception e) {
				// 没有下一步操作
				Logger.warn("no next command");
			}
			authHelper.notifyError(102001);
		}

	}
}
