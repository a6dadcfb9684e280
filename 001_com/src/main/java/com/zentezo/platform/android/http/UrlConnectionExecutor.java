/*
 * Performs one request on an already configured HttpURLConnection. It connects, writes data as the
 * body when present, reads the status, and reports to the callback as complete or as error -1. The
 * finally block always disconnects and notifies the listener, so the owning handler removes it
 * from its map. cancel also disconnects the connection, which can make the blocking calls in run
 * throw. Because the flag is set first, that failure produces no error callback.
 */
package com.zentezo.platform.android.http;

import com.zentezo.platform.http.IAspHttpCallback;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Hashtable;

public class UrlConnectionExecutor extends HttpExecutor {

    private HttpURLConnection httpConnection;
    
    public UrlConnectionExecutor(int requestId, HttpURLConnection httpConnection, String data, IAspHttpCallback cb) {
        super(requestId, data, cb);
        this.httpConnection = httpConnection;
    }

    @Override
    public void run() {
        try {
            httpConnection.connect();
            if (data != null) {
                DataOutputStream dos = new DataOutputStream(httpConnection.getOutputStream());
                // String.getBytes uses the platform default charset.
                dos.write(data.getBytes());
                dos.flush(); 
                dos.close();
            }
            int statusCode = httpConnection.getResponseCode();
            log.d("HTTP Connection response code: " + statusCode);
            InputStream in = null;
            // Only a 200 gives a stream. Other codes pass the status with a null stream.
            if (statusCode == HttpURLConnection.HTTP_OK) {
                in = httpConnection.getInputStream();
            }
            if (!isCancel) {
                callback.handleRequestComplete(requestId, statusCode, getResponseHeader(this.httpConnection), in, 0);
            }
        }
        catch (IOException e) {
            // A disconnect from cancel lands here, and the flag, already set, keeps it silent.
            if (!isCancel) {
				callback.handleRequestError(requestId, -1);
            }
        }
        finally {
            httpConnection.disconnect();
            // Reached after success, error or cancellation alike, so the listener must have been
            // set before run.
            listener.onExecuteEnd(requestId);
        }
    }
    
    @Override
	public void cancel() {
		// The flag is set before the disconnect, so run sees it when the disconnect makes its
		// calls fail.
		super.cancel();
		if (httpConnection != null) {
			httpConnection.disconnect();
		}
	}

    /**
     * Returns an empty table, never null, when neither header is present.
     */
    private Hashtable getResponseHeader(HttpURLConnection httpConnection) { 
        // 目前只获取Location和Set-Cookie两个消息头
        String location = httpConnection.getHeaderField("Location");
        // getHeaderField returns only the last value of a repeated header.
        String setCookie = httpConnection.getHeaderField("Set-Cookie");
        Hashtable rs = new Hashtable();
        if (location != null) { 
            System.out.println("Location=" + location);
            rs.put("Location", location);
        } 
        if (setCookie != null) { 
            rs.put("Set-Cookie", setCookie);
        } 
        return rs;
    }
    
}
