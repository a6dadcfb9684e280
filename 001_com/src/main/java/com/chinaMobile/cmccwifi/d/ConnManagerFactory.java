/*
 * Supplies an HTTP client's connection manager as a new PooledConnManager built from the given
 * parameters and scheme registry, so its connections are opened through ConnectionOperator.
 */
package com.chinamobile.cmccwifi.d;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ClientConnectionManagerFactory;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.params.HttpParams;

/**
 * 自定义创建连接
 */
public class ConnManagerFactory implements ClientConnectionManagerFactory {
	@Override
	public ClientConnectionManager newInstance(HttpParams params,
			SchemeRegistry schemeRegistry) {
		return new PooledConnManager(params, schemeRegistry);
	}
}
