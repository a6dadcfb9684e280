/*
 * Builds a new Apache DefaultHttpClient for each GET or POST request. It copies the handler-wide
 * headers and then the per-call headers onto the request, wraps it in an HttpClientExecutor,
 * queues the executor and starts it on its own new thread. The request id is returned at once, and
 * results arrive later through the callback. POST also registers an https scheme for https URLs.
 * It turns the body string into an entity whose kind depends on the Content-Type header, which is
 * consumed here instead of being sent as a header.
 */
package com.zentezo.platform.android.http;

import com.zentezo.platform.http.IAspHttpCallback;

import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.AllowAllHostnameVerifier;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;

/**
 * Each call builds a fresh client, so only the timeout, the headers and the inherited id counter
 * are shared between requests.
 */
public class HttpClientHandler extends AbstractHttpHandler {
    /**
     * Connect and socket-read timeout in milliseconds, applied to every later get and post; zero
     * or less keeps the client defaults.
     */
    private long timeout;

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public int get(String url, Hashtable headers, IAspHttpCallback callback) {
    	// Post-increment hands out the counter's current value, e.g. a counter at 5 yields id 5
    	// and is left at 6.
    	int requestId = this.requestId ++ ;
        DefaultHttpClient httpClient = new DefaultHttpClient();
        if (this.timeout > 0) {
            HttpParams params = new BasicHttpParams();
            // The same value bounds both opening the connection and each wait for data; the long
            // is narrowed to int for these parameters.
            params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
                    (int)this.timeout);
            params.setParameter(CoreConnectionPNames.SO_TIMEOUT,
                    (int)this.timeout);
            httpClient.setParams(params);
        }
        HttpGet get = new HttpGet(url);
        // Handler-wide headers go first so that a per-call header with the same name replaces
        // them, since setHeader overwrites an existing header of that name.
        if (mHeaders != null) {
            Set<String> keys = mHeaders.keySet();
            for (String key : keys) {
                get.setHeader(key, mHeaders.get(key));
            }
        }
        if (headers != null) {
            Set<String> keys = headers.keySet();
            for (String key : keys) {
                get.setHeader(key, (String)headers.get(key));
            }
        }
        // The executor is queued before its thread starts, so it is already tracked when it runs;
        // GET passes no body.
        HttpExecutor executor = new HttpClientExecutor(
                requestId, httpClient, get, null, callback);
        addToQueue(executor);
        new Thread(executor).start();
        return requestId;
    }

    public int post(String url, Hashtable headers, String data, int type,
            IAspHttpCallback callback) {
    	int requestId = this.requestId ++;
        DefaultHttpClient httpClient = new DefaultHttpClient();
        if (this.timeout > 0) {
            HttpParams params = new BasicHttpParams();
            params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
                    (int)this.timeout);
            params.setParameter(CoreConnectionPNames.SO_TIMEOUT,
                    (int)this.timeout);
            httpClient.setParams(params);
        }
        String contentType = null;
        try {
            // For https URLs the library socket factory with browser-compatible host checks is
            // registered on port 443. Setting the HttpsURLConnection default is process-wide and
            // also affects connections made elsewhere through that class.
            if (url.startsWith(PREFIX_HTTPS)) {
                // Use the platform's default trust managers
                SSLContext tls = SSLContext.getInstance("TLS");
                tls.init(null, null, new SecureRandom());
                HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
                SSLSocketFactory sslFactory = SSLSocketFactory.getSocketFactory();
                sslFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
                Scheme scheme = new Scheme("https", sslFactory, 443);
                httpClient.getConnectionManager().getSchemeRegistry().register(scheme);
            }
            HttpPost post = new HttpPost(url);
            if (mHeaders != null) {
                // Content-Type is held back rather than copied as a header; a per-call value
                // overrides the handler-wide one and decides how getHttpEntity encodes the body.
                contentType = mHeaders.get("Content-Type");
                Set<String> keys = mHeaders.keySet();
                for (String key : keys) {
                    if (!"Content-Type".equals(key)) {
                        post.setHeader(key, mHeaders.get(key));
                    }
                }
            }
            if (headers != null) {
                if (headers.containsKey("Content-Type")) {
                    contentType = (String)headers.get("Content-Type");
                }
                Set<String> keys = headers.keySet();
                for (String key : keys) {
                    if (!"Content-Type".equals(key)) {
                        post.setHeader(key, (String)headers.get(key));
                    }
                }
            }
            // Null or empty data sends the POST with no body, and so does a null entity from a
            // rejected charset.
            if (data != null && data.length() > 0) {
                HttpEntity entity = getHttpEntity(data, contentType);
                if (entity != null) {
                    post.setEntity(entity);
                }
            }
            HttpExecutor executor = new HttpClientExecutor(
                    requestId, httpClient, post, data, callback);
            addToQueue(executor);
            new Thread(executor).start();
        }
        catch (NoSuchAlgorithmException e) {
            log.e(e.getMessage());
        }
        catch (KeyManagementException e) {
            log.e(e.getMessage());
        }
        
        return requestId;
    }
    
    /**
     * 根据data和contentType获得HttpEntity
     * @param data
     * @param contentType
     * @return
     */
    private HttpEntity getHttpEntity(String data, String contentType) {
        // Stays null only when an encoding is rejected, which makes post omit the body.
        HttpEntity entity = null;
        try {
            if (contentType != null) {
                if ("application/x-www-form-urlencoded".equals(contentType)) {
                    List<NameValuePair> datas = new ArrayList<NameValuePair>();
                    // Each &-separated part splits at its first '=': "a=1&b&c=x=y" gives a=1, b=""
                    // and c="x=y". The entity URL-encodes the pairs again, so already-encoded
                    // input such as %20 would be encoded a second time.
                    String[] lines = data.split("&");
                    for (String line : lines) {
                    	int eq = line.indexOf("=");
                    	String name = eq < 0 ? line : line.substring(0, eq);
                    	String value = eq < 0 ? "" : line.substring(eq + 1);
                        NameValuePair nvp = new BasicNameValuePair(
                                name, value);
                        datas.add(nvp);
                    }
                    entity = new UrlEncodedFormEntity(datas);
                }
                else if (contentType.indexOf('/') < 0) {
                    // a charset name, as SsidInfoQuery and ScoreHelper give ("UTF-8")
                    entity = new StringEntity(data, contentType);
                }
                else {
                    // Any value containing '/' is treated as a MIME type, e.g. "application/json":
                    // the text is encoded as UTF-8 and that type is set on the entity.
                    StringEntity stringEntity = new StringEntity(data, "UTF-8");
                    stringEntity.setContentType(contentType);
                    entity = stringEntity;
                }
            }
            else {
                // Without a Content-Type the string gets the library's default charset and content
                // type.
                entity = new StringEntity(data);
            }
        }
        catch (UnsupportedEncodingException e) {
            log.e(e.getMessage());
        }
        return entity;
    }
    
}
