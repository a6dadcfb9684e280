/*
 * Holds a host and an HTTP handler for subclasses to use; the Context constructors go through
 * setToken, which creates the handler if it is missing and adds the application's stored umc_token
 * to every request as a "token" header.
 */
package com.chinamobile.cmccwifi.business;

import android.content.Context;

import com.zentezo.platform.android.http.HttpClientHandler;
import com.chinamobile.cmccwifi.manager.CMCCApplication;

public class BaseHelper {
	protected String host = "portal.example";
	protected HttpClientHandler httpHandler;

	public BaseHelper() {
		if (httpHandler == null)
			httpHandler = new HttpClientHandler();
	}

	public BaseHelper(Context ctx) {
		setToken(ctx);
	}

	/**
	 * The host argument replaces the field default before the token header is set.
	 */
	public BaseHelper(String host, Context ctx) {
		this.host = host;
		setToken(ctx);
	}

	public void setToken(Context ctx) {
		if (httpHandler == null)
			httpHandler = new HttpClientHandler();

		// With a null Context the handler is still created, but no token header is set.
		if (ctx != null) {
			CMCCApplication application = (CMCCApplication) ctx
					.getApplicationContext();
			httpHandler.setHeader("token", application.getCMCCManager()
					.getMperferce().umc_token);
		}
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}
}
