/*
 * Factory that HttpClient can use to build its connection manager; it returns an
 * MMClientConnManager so that the logging operator and connections are used.
 */
package com.chinamobile.cmccwifi.exception;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ClientConnectionManagerFactory;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.params.HttpParams;

public class MMConnectionManagerFactory implements
		ClientConnectionManagerFactory {

	@Override
	public ClientConnectionManager newInstance(HttpParams params,
			SchemeRegistry schemeRegistry) {
		return new MMClientConnManager(params, schemeRegistry);
	}
}
