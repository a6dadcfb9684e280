/*
 * Runnable that delivers a result Bundle to an IPCCallback across the binder. A RemoteException,
 * for example when the caller's process has died, is logged by class name and dropped.
 */
package com.cmcc.sso.service.core;

import android.os.Bundle;
import android.os.RemoteException;

import com.cmcc.sso.util.Logger;
import com.cmcc.sso.service.IPCCallback;

/**
 * SDK回调Runnable
 *
 */
final class CallbackRunnable implements Runnable {
	private final IPCCallback callback;
	private final Bundle params;

	CallbackRunnable(BusinessThread thread,
			final IPCCallback callback, final Bundle result) {
		this.callback = callback;
		this.params = result;

	}

	@Override
	public final void run() {
		try {
			callback.callback(params);
		} catch (RemoteException remoteexception) {
			Logger.warn(remoteexception.getClass().getName());
		}
	}
}
