/*
 * Performs a blocking HTTP GET with a new Apache client for each call and packs the status code,
 * decoded body and headers into an HttpClientResponse. getContentCharSet picks the body charset
 * from the Content-Type header and falls back to UTF-8. An IOException yields null, so callers
 * treat null as a network failure.
 */
package com.chinamobile.cmccwifi.http;

import android.text.TextUtils;

import com.chinamobile.cmccwifi.utils.RunLogCat;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Portal http API
 */
public class PortalHttpClient {

    /**
     * 执行http get 方法
     *
     * @param url     The url of get
     * @param timeout set the timeout
     * @return the response
     */
    public static HttpClientResponse get(String url, long timeout) {

        HttpClientResponse hcRes = null;

        DefaultHttpClient httpClient = new DefaultHttpClient();

        // A zero or negative timeout keeps the client's default parameters; otherwise the same
        // value in milliseconds bounds both connecting and each socket read.
        if (timeout > 0) {
            HttpParams httpParams = new BasicHttpParams();
            httpParams.setParameter("http.connection.timeout", (int) timeout);
            httpParams.setParameter("http.socket.timeout", (int) timeout);

            httpClient.setParams(httpParams);
        }

        try {

            HttpGet httpGet = new HttpGet(url);
            // The same fixed User-Agent is sent on every request.
            httpGet.addHeader("User-Agent", "G3WLAN");
            HttpResponse httpRes = httpClient.execute(httpGet);
            StatusLine statusLine = httpRes.getStatusLine();
            int code = statusLine.getStatusCode();

            // Created only once a status line has arrived, so any non-null result carries a code
            // even when it has no body.
            hcRes = new HttpClientResponse();
            hcRes.setCode(code);

            HttpEntity entity = httpRes.getEntity();
            if (entity != null) {
                // For example, Content-Type text/html; charset=GBK decodes as GBK, and a header
                // with no charset parameter decodes as UTF-8.
                String charset = getContentCharSet(entity);
                String htmlContent = EntityUtils.toString(entity, charset);
                hcRes.setResponse(htmlContent);
            }

            Header[] headers = httpRes.getAllHeaders();

            if (headers != null) {
                // Header names are stored as received, so lookups must ignore case themselves; a
                // repeated header keeps only its last value.
                Map<String, String> hashMap = new HashMap<String, String>(headers.length);
                for (Header header : headers) {
                    hashMap.put(header.getName(), header.getValue());
                }
                hcRes.setKeyValues(hashMap);
            }

        } catch (IOException e) {
            e.printStackTrace();
            RunLogCat.i("PortalHttpClient", e.getMessage() != null ? e.getMessage() : "message=null");
            // Also discards a response that already holds a code, for example when reading the
            // body fails.
            hcRes = null; //Response should be null when any exception occurs
        } finally {
            // Runs on both success and failure, so every call releases its connections; the client
            // is never reused.
            httpClient.getConnectionManager().shutdown();
        }

        return hcRes;

    }

    /**
     * Only the first element of Content-Type is checked for a charset parameter; a missing or
     * empty value becomes UTF-8, and a null entity throws IllegalArgumentException.
     */
    public static String getContentCharSet(final HttpEntity entity) throws ParseException {
        if (entity == null) {
            throw new IllegalArgumentException("HTTP entity may not be null");
        }

        String charset = null;
        if (entity.getContentType() != null) {
            HeaderElement values[] = entity.getContentType().getElements();
            if (values.length > 0) {
                NameValuePair param = values[0].getParameterByName("charset");
                if (param != null) {
                    charset = param.getValue();
                }
            }
        }

        if (TextUtils.isEmpty(charset)) {
            charset = "UTF-8"; // default encoding of HTTP or HTML
        }
        return charset;
    }
}
