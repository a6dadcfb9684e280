/*
 * ServiceConnection for one bind. On connect it stores the ISsoService proxy on the helper and
 * passes its params to requestService, or it reports 102302 if no proxy was obtained.
 */
package com.cmcc.sso.sdk.auth;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.cmcc.sso.util.Logger;
import com.cmcc.sso.service.ISsoService;

/**
 * 处理服务桥接
 *
 */
final class SsoServiceConnection implements ServiceConnection {
	private AuthnHelperCore authHelper;
	private Bundle params;
	/**
	 * Starts true; once deactivate clears it, a disconnect is no longer reported as error 102001.
	 */
	private boolean connected;

	public SsoServiceConnection(final AuthnHelperCore authHelper,final Bundle params) {
		super();
		this.authHelper = authHelper;
		this.params = null;
		connected = true;
		this.params = params;
	}

	public final void deactivate(boolean flag) {
		connected = false;
	}

	@Override
	public final void onServiceConnected(ComponentName componentname,
			IBinder ibinder) {
		// Stored on the helper before the check, so the field is null after a failed connect.
		authHelper.ssoService = ISsoService.Stub.asInterface(ibinder);
		if (authHelper.ssoService == null) {
			Logger.debug("com.cmcc.sso.service.SsoService get token, mIService = null.");
			authHelper.notifyError(102302);
		} else {
			authHelper.requestService(params);
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname) {
		if (connected) {
			authHelper.notifyError(102001);
		}
	}
}
