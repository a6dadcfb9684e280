/*
 * Runs one request through an Apache HttpClient on whatever thread calls run. It reports the
 * result to the callback: the status with a body stream on 200, the status with a null stream
 * otherwise, and code -1 on an IOException. Once cancel has been called, no callback is made. The
 * client's connection manager is shut down at the end of each run, so one client serves one
 * request.
 */
package com.zentezo.platform.android.http;

import com.zentezo.platform.http.IAspHttpCallback;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

public class HttpClientExecutor extends HttpExecutor {

    private HttpClient httpClient;
    private HttpUriRequest request;

    public HttpClientExecutor(int requestId, HttpClient httpClient,
            HttpUriRequest req, String data, IAspHttpCallback callback) {
        super(requestId, data, callback);
        this.httpClient = httpClient;
        this.request = req;
    }

    @Override
    public void run() {
        try {
            HttpResponse resp = this.httpClient.execute(this.request);
            int status = resp.getStatusLine().getStatusCode();
            InputStream in = null;
            // Only a 200 opens the entity. For example, a 404 reaches the callback with status 404
            // and a null stream.
            if (status == HttpStatus.SC_OK) {
                in = resp.getEntity().getContent();
            }
            if (!isCancel) {
			    callback.handleRequestComplete(this.requestId, status, getResponseHeader(resp.getAllHeaders()), in, 0);
            }
        }
        catch (IOException e) {
            log.e(e.getMessage());
            if (!isCancel) {
			    callback.handleRequestError(this.requestId, -1);
            }
        }
        finally {
            // Runs after any callback has returned, on success and on error alike.
            this.httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Only sets the flag. The blocking execute call keeps running until it returns on its own.
     */
    @Override
	public void cancel() {
		super.cancel();
	}

    

    /**
     * Copies headers into a name-to-value table. Repeated names keep the last value, so two
     * Set-Cookie headers leave only the second. A null array gives null.
     */
    private Hashtable getResponseHeader(Header[] headers) {
        if (headers != null) {
            Hashtable rs = new Hashtable(headers.length);
            for (Header header : headers) {
                rs.put(header.getName(), header.getValue());
            }
            return rs;
        }
        return null;
    }

}
