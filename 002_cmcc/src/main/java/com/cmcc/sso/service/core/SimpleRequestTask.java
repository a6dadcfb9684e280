/*
 * Runnable that passes a Bundle to a SimpleQuickHttpRequest.Callback and then calls cancelThread
 * on the BusinessThread.
 */
package com.cmcc.sso.service.core;

import android.os.Bundle;

import com.cmcc.sso.util.Logger;
import com.cmcc.sso.service.SimpleQuickHttpRequest;

/**
 * 简单的HTTP请求回调
 *
 */
final class SimpleRequestTask implements Runnable {
	private final SimpleQuickHttpRequest.Callback callback;
	private final Bundle params;
	private BusinessThread thread;

	SimpleRequestTask(BusinessThread thread,
			final SimpleQuickHttpRequest.Callback callback,
			final Bundle params) {
		this.thread = thread;
		this.callback = callback;
		this.params = params;
	}

	@Override
	public final void run() {
		try {
			callback.callback(params);
			// Runs only if the callback returns normally; if the callback throws, the exception
			// class is logged and cancelThread is skipped.
			thread.cancelThread();
		} catch (Exception e) {
			Logger.warn(e.getClass().getName());
		}
	}
}
