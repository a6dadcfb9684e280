/*
 * Keeps the thread-safe pooled connection manager's behaviour but supplies ConnectionOperator as
 * its operator, so new connections are TimestampedConnection instances and failed opens are
 * logged.
 */
package com.chinamobile.cmccwifi.d;

import com.chinamobile.cmccwifi.utils.LogUtil2;

import org.apache.http.conn.ClientConnectionOperator;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

/**
 * 连接包装类
 */
public class PooledConnManager extends ThreadSafeClientConnManager {

	public PooledConnManager(HttpParams params, SchemeRegistry schreg) {
		super(params, schreg);
	}

	@Override
	protected ClientConnectionOperator createConnectionOperator(
			SchemeRegistry schreg) {
		// Called from the base constructor when the manager is built, and logs each time an
		// operator is created.
		LogUtil2.logInfo("MMClientConnManager",
				"ClientConnectionOperator->createConnectionOperator");
		return new ConnectionOperator(schreg);
	}
}
