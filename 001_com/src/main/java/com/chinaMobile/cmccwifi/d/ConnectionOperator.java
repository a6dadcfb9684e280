/*
 * Opens HTTP client connections through the default operator, but creates each one as a
 * TimestampedConnection and logs any open failure with the connection, target host and reason.
 */
package com.chinamobile.cmccwifi.d;

import com.chinamobile.cmccwifi.utils.LogUtil2;

import java.io.IOException;
import java.net.InetAddress;

import org.apache.http.HttpHost;
import org.apache.http.conn.OperatedClientConnection;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.DefaultClientConnectionOperator;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

/**
 * 创建带时间戳的连接，并记录打开失败的连接
 */
public class ConnectionOperator extends DefaultClientConnectionOperator {

    public ConnectionOperator(SchemeRegistry sr) {
        super(sr);
    }

    @Override
    public OperatedClientConnection createConnection() {
        // The pool asks the operator for each new connection, so every connection it opens records
        // when it last opened or read a response header.
        return new TimestampedConnection();
    }

    @Override
    public void openConnection(OperatedClientConnection conn, HttpHost target,
            InetAddress local, HttpContext context, HttpParams params)
            throws IOException {
        try {
            super.openConnection(conn, target, local, context, params);
        } catch (IOException ex) {
            LogUtil2.logInfo("apachehttp", "conn=" + conn
                    + " openConnection fail target=" + target + ",reason="
                    + ex.getMessage());
            // Rethrows the same exception after logging, so callers see the failure unchanged;
            // only IOException is caught here.
            throw ex;
        }
    }
}
