/*
 * Extends the default client connection to record the wall-clock time at three points: when
 * opening starts, when opening completes, and when a response header has been read. Response
 * headers are parsed by ResponseMessageParser instead of the default parser, built with the same
 * buffer, factory and params.
 */
package com.chinamobile.cmccwifi.d;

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

public class TimestampedConnection extends DefaultClientConnection {

	/**
	 * Epoch milliseconds of the latest stamp; stays 0 until opening begins.
	 */
	private long lastActivityMillis = 0L;

	public TimestampedConnection() {
		super();
	}

	@Override
	protected HttpMessageParser createResponseParser(
			SessionInputBuffer buffer, HttpResponseFactory responseFactory,
			HttpParams params) {
		return new ResponseMessageParser(buffer, null /* line parser */,
				responseFactory, params);
	}

	@Override
	public void openCompleted(boolean secure, HttpParams params)
			throws IOException {
		// The stamp comes after super returns, so if the base call throws, the previous time is
		// kept.
		super.openCompleted(secure, params);
		lastActivityMillis = System.currentTimeMillis();
	}

	@Override
	public void opening(Socket sock, HttpHost target) throws IOException {
		super.opening(sock, target);
		lastActivityMillis = System.currentTimeMillis();
	}

	@Override
	public HttpResponse receiveResponseHeader() throws HttpException,
			IOException {
		// The time is updated only once a header has been parsed without an exception.
		HttpResponse response = super.receiveResponseHeader();
		lastActivityMillis = System.currentTimeMillis();
		return response;
	}
}
