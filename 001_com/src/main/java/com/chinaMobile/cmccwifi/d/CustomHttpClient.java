/*
 * Builds an Apache DefaultHttpClient that has the Expect: 100-continue handshake switched off, and
 * that builds the director for each request as a DefaultRequestDirector from the components the
 * base client passes in.
 */
package com.chinamobile.cmccwifi.d;

import org.apache.http.ConnectionReuseStrategy;
import org.apache.http.client.AuthenticationHandler;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.RequestDirector;
import org.apache.http.client.UserTokenHandler;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpProcessor;
import org.apache.http.protocol.HttpRequestExecutor;

import org.apache.http.impl.client.DefaultRequestDirector;
public class CustomHttpClient extends DefaultHttpClient {

	public CustomHttpClient() {

		// Set on the client's own parameter set, so requests that use these params send their body
		// at once instead of waiting for a 100 Continue reply.
		HttpProtocolParams.setUseExpectContinue(this.getParams(), false);

	}

	/**
	 * Swaps in DefaultRequestDirector and passes every handler and strategy through to it unchanged.
	 */
	@Override
	protected RequestDirector createClientRequestDirector(
			HttpRequestExecutor requestExec, ClientConnectionManager conman,
			ConnectionReuseStrategy reustrat,
			ConnectionKeepAliveStrategy kastrat, HttpRoutePlanner rouplan,
			HttpProcessor httpProcessor, HttpRequestRetryHandler retryHandler,
			RedirectHandler redirectHandler,
			AuthenticationHandler targetAuthHandler,
			AuthenticationHandler proxyAuthHandler,
			UserTokenHandler userTokenHandler, HttpParams params) {

		// The base client supplies each argument from its current configuration at execution time,
		// so handlers and strategies set on this client reach the director.
		return new DefaultRequestDirector(requestExec, conman, reustrat, kastrat,
				rouplan, httpProcessor, retryHandler, redirectHandler,
				targetAuthHandler, proxyAuthHandler, userTokenHandler, params);

	}

}
