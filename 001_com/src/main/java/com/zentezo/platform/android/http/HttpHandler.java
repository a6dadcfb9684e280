/*
 * Sends GET and POST requests through HttpURLConnection, each run by a UrlConnectionExecutor on
 * its own thread. createHttpConnection opens and configures the connection: TLS setup for https,
 * fixed 15-second timeouts, redirects off, and the method and headers. get and post then queue the
 * executor, start it and return the id. If no connection could be opened, handleRequestError is
 * called with -1 on the caller's thread instead.
 */
package com.zentezo.platform.android.http;

import com.zentezo.platform.http.IAspHttpCallback;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * 由HttpURLConnection类实现的http请求
 *
 */
public class HttpHandler extends AbstractHttpHandler {
    
    /**
     * 创建HttpURLConnection，并预先设置链接属性
     * @param url
     * @param headers
     * @return
     */
    private HttpURLConnection createHttpConnection(String url, Hashtable headers, String method) {
        // Failures are only logged. The result is null when the URL is malformed or openConnection
        // throws.
        HttpURLConnection httpConnection = null;
        boolean isHttps = url.toLowerCase().startsWith(PREFIX_HTTPS);
        try {
            if (isHttps) {
                httpConnection = (HttpsURLConnection) new URL(
                        url).openConnection();
                SSLContext tls = SSLContext.getInstance("TLS");
                // The socket factory and hostname verifier are set on this connection only, using
                // G3TrustManager and a G3HostnameVerifier given the URL's host.
                tls.init(null, new TrustManager[] {new G3TrustManager()}, new SecureRandom());
                ((HttpsURLConnection)httpConnection).setSSLSocketFactory(tls.getSocketFactory());
                ((HttpsURLConnection)httpConnection).setHostnameVerifier(new G3HostnameVerifier(
                    new URL(url).getHost()));
            }
            else {
                httpConnection = (HttpURLConnection) new URL(
                        url).openConnection();
            }
            httpConnection.setDoInput(true);
            // Output is enabled only for POST, where the executor has a body to send.
            httpConnection.setDoOutput("POST".equals(method));
            // Both timeouts are fixed at 15000 ms; HttpClientHandler's timeout setting does not
            // apply here.
            httpConnection.setReadTimeout(15 * 1000);
            httpConnection.setConnectTimeout(15 * 1000);
            httpConnection.setInstanceFollowRedirects(false);
            // The static setter changes the default for every HttpURLConnection created afterwards
            // in the process, not just this one.
            HttpURLConnection.setFollowRedirects(false); 
            // Method 
            httpConnection.setRequestMethod(method);
            // headers 
            if (mHeaders != null) {
                Set<String> keys = mHeaders.keySet();
                for (String key : keys) {
                    httpConnection.setRequestProperty(key, mHeaders.get(key));
                }
            }
            // Per-call headers are set after mHeaders, and setRequestProperty replaces an existing
            // value, so a per-call header wins for the same key.
            if (headers != null) {
                Set<String> keys = headers.keySet();
                for (String key : keys) {
                    httpConnection.setRequestProperty(key, (String)headers.get(key));
                }
            }
            
        }
        catch (NoSuchAlgorithmException e) {
            log.e(e.getMessage());
        }
        catch (KeyManagementException e) {
            log.e(e.getMessage());
        }
        catch (MalformedURLException e) {
            log.e(e.getMessage());
        }
        catch (IOException e) {
            log.e(e.getMessage());
        }
        
        return httpConnection;
    }
    
    public int get(String url, Hashtable headers, IAspHttpCallback callback) {
    	// Post-increment, as in HttpClientHandler: the id is the counter's value before this call.
    	int requestId = this.requestId ++;
        HttpURLConnection httpConnection = createHttpConnection(url, headers, "GET");
        if (httpConnection != null) {
        	HttpExecutor executor = new UrlConnectionExecutor(
                    requestId, httpConnection, null, callback);
        	addToQueue(executor);
        	new Thread(executor).start();
        }
        else {
            // The error is reported synchronously, before the caller has received this id from the
            // return value.
            callback.handleRequestError(requestId, -1);
        }
        return requestId;
    }

    public int post(String url, Hashtable headers, String data, int type,
            IAspHttpCallback callback) {
    	int requestId = this.requestId ++;
        HttpURLConnection httpConnection = createHttpConnection(url, headers, "POST");
        if (httpConnection != null) {
        	// data goes to the executor unchanged; no entity or encoding is built here, unlike in
        	// HttpClientHandler.
        	HttpExecutor executor = new UrlConnectionExecutor(
                    requestId, httpConnection, data, callback);
            addToQueue(executor);
            new Thread(executor).start();
        }
        else {
            callback.handleRequestError(requestId, -1);
        }
        return requestId;
    }

}
