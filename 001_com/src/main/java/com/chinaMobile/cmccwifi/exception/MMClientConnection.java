/*
 * Apache HttpClient connection that logs the timing of each stage under the "apachehttp" tag and
 * parses responses with ResponseMessageParser. mEventTime is a shared timestamp: opening sets it,
 * openCompleted logs the time since then and resets it, and receiveResponseHeader logs the time
 * since the previous stage and resets it again. The logged durations only mean something when the
 * stages run in that order on the same connection.
 */
package com.chinamobile.cmccwifi.exception;

import com.chinamobile.cmccwifi.utils.RunLogCat;

import java.io.IOException;
import java.net.Socket;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseFactory;
import org.apache.http.impl.conn.DefaultClientConnection;
import org.apache.http.io.HttpMessageParser;
import org.apache.http.io.SessionInputBuffer;
import org.apache.http.params.HttpParams;

import com.chinamobile.cmccwifi.d.ResponseMessageParser;
public class MMClientConnection extends DefaultClientConnection {

	private final String TAG = "apachehttp";
	/**
	 * Holds zero until opening runs, so a usedtime logged before that is measured from the epoch
	 * rather than from an earlier stage.
	 */
	private long mEventTime = 0;

	public MMClientConnection() {
		super();
	}

	@Override
	protected HttpMessageParser createResponseParser(
			SessionInputBuffer buffer, HttpResponseFactory responseFactory,
			HttpParams params) {
		return new ResponseMessageParser(buffer, null, responseFactory, params);
	}

	@Override
	public void openCompleted(boolean secure, HttpParams params)
			throws IOException {
		super.openCompleted(secure, params);
		RunLogCat.i(TAG,
				"conn=" + this + " openCompleted target=" + getRemoteAddress()
						+ ":" + getRemotePort() + ",usedtime="
						+ (System.currentTimeMillis() - mEventTime) + "ms");
		mEventTime = System.currentTimeMillis();
	}

	@Override
	public void opening(Socket sock, HttpHost target) throws IOException {
		super.opening(sock, target);
		// Taken after super.opening so the openCompleted duration covers only the socket connect
		// that follows.
		mEventTime = System.currentTimeMillis();
		RunLogCat.i(TAG, "conn=" + this + " opening target=" + target);

	}

	@Override
	public HttpResponse receiveResponseHeader() throws HttpException,
			IOException {
		HttpResponse response = super.receiveResponseHeader();
		RunLogCat.i(TAG, "conn=" + this + " receiveResponseHeader response="
				+ response + ",usedtime="
				+ (System.currentTimeMillis() - mEventTime) + "ms");
		// Reset so that a later receiveResponseHeader on a reused keep-alive connection measures
		// from this response, not from the open.
		mEventTime = System.currentTimeMillis();
		return response;
	}
}
