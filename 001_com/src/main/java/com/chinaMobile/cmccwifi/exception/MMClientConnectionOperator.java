/*
 * Connection operator that makes each new connection an MMClientConnection and logs failed opens
 * with the target and the exception message. The IOException is rethrown unchanged, so callers
 * still see the failure exactly as before.
 */
package com.chinamobile.cmccwifi.exception;

import com.chinamobile.cmccwifi.utils.RunLogCat;

import java.io.IOException;
import java.net.InetAddress;

import org.apache.http.HttpHost;
import org.apache.http.conn.OperatedClientConnection;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.DefaultClientConnectionOperator;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

public class MMClientConnectionOperator extends
		DefaultClientConnectionOperator {

	private final String TAG = "apachehttp";

	public MMClientConnectionOperator(SchemeRegistry schemes) {
		super(schemes);
	}

	@Override
	public OperatedClientConnection createConnection() {
		return new MMClientConnection();
	}

	@Override
	public void openConnection(OperatedClientConnection conn,
			HttpHost target, InetAddress local, HttpContext context,
			HttpParams params) throws IOException {
		try {
			super.openConnection(conn, target, local, context, params);
		} catch (IOException e) {
			RunLogCat.i(TAG, "conn=" + conn + " openConnection fail target="
					+ target + ",reason=" + e.getMessage());
			// Rethrowing keeps the library's retry and error handling as it is; this class only
			// adds the log line.
			throw e;
		}
	}
}
