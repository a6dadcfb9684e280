/*
 * Apache HttpClient connection manager that keeps the pooling of ThreadSafeClientConnManager but
 * swaps in MMClientConnectionOperator, so each connection it creates is an MMClientConnection that
 * logs its timings.
 */
package com.chinamobile.cmccwifi.exception;

import com.chinamobile.cmccwifi.utils.RunLogCat;

import org.apache.http.conn.ClientConnectionOperator;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

public class MMClientConnManager extends ThreadSafeClientConnManager {

	private final String TAG = MMClientConnManager.class.getSimpleName();

	public MMClientConnManager(HttpParams params,
			SchemeRegistry schreg) {
		super(params, schreg);
	}

	/**
	 * The superclass calls this factory method while it is being built; returning the custom
	 * operator is what routes pooled connections through MMClientConnection.
	 */
	@Override
	protected ClientConnectionOperator createConnectionOperator(
			SchemeRegistry schreg) {
		RunLogCat.i(TAG, "ClientConnectionOperator->createConnectionOperator");
		return new MMClientConnectionOperator(schreg);
	}
}
