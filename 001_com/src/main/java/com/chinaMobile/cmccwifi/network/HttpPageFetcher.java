package com.chinamobile.cmccwifi.network;

import java.net.URL;

import com.chinamobile.cmccwifi.d.NetworkException;
import com.chinamobile.cmccwifi.http.CMCCWifiAuthException;

/**
 * Fetches one page (following redirects) to see whether the client is online: keeps the body and
 * the host the final answer came from.
 */
public class HttpPageFetcher {
	private String response;
	private String host;

	public String getResponse() {
		return response;
	}

	/** Host of the requested address. */
	public String getHost() {
		return host;
	}

	public boolean sendDataGet(boolean isHttps, String url) throws NetworkException {
		// A new request is made on each call, so no cookie carries over from an earlier fetch.
		LoginRequest request = new LoginRequest();
		try {
			// The host is set before the request, so it remains after a failed request. A
			// malformed url throws before the host changes.
			host = new URL(url).getHost();
			boolean ok = request.sendGet(isHttps, url);
			// The body is kept even when sendGet returns false because the answer was 400 or
			// above.
			response = request.getResponseBody();
			return ok;
		} catch (CMCCWifiAuthException e) {
			response = null;
			throw new NetworkException(NetworkException.REQ_STATUS_IOEX, e.getMessage(), url);
		} catch (java.net.MalformedURLException e) {
			response = null;
			throw new NetworkException(NetworkException.REQ_STATUS_OTHER, e.getMessage(), url);
		}
	}
}
