package com.evledex.scanlib.net.http;

import android.content.Context;

import com.evledex.scanlib.http.util.EntityUtils2;
import com.evledex.scanlib.request.task.BaseScanRequest;
import com.evledex.scanlib.util.LogUtil2;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Builds the URLs of the scan server and the runnables that send scan requests: the JSON body of
 * the request is POSTed to its url, and the reply text goes to request.setContent. An HTTP status
 * other than 200 is reported as that status code, a failed connection as code 0.
 */
public class RequestFactory {

    /**
     * Only the application context is kept, so a factory that outlives an Activity does not hold
     * on to it.
     */
    private static final String TAG = "RequestFactory";
    private static final int TIMEOUT_MILLIS = 15000;

    private final Context context;

    public RequestFactory(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * serverUrl + path, then the parameters as an encoded query string in the order they were put.
     */
    public static String createUrl(Context context, String serverUrl, String path, BaseNetHelper params) {
        StringBuilder builder = new StringBuilder(serverUrl == null ? "" : serverUrl).append(path);
        if (params != null && !params.isEmpty()) {
            // Parameters go after '&' when the path already has a query, e.g. "a?x=1" with {k=v}
            // gives "a?x=1&k=v".
            char separator = builder.indexOf("?") < 0 ? '?' : '&';
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Keys and values are UTF-8 URL-encoded; a null value gives "k=".
                builder.append(separator).append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
                separator = '&';
            }
        }
        return builder.toString();
    }

    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this fallback, which leaves the text
            // unencoded, is not expected to run.
            return value;
        }
    }

    /**
     * The runnable that sends the request, or null when the request has no url.
     */
    public Runnable createRunnable(final BaseScanRequest request) {
        // Callers must handle null here; no runnable is made for a request without a url.
        if (request == null || request.url == null) {
            return null;
        }
        return new Runnable() {
            @Override
            public void run() {
                send(request);
            }
        };
    }

    void send(BaseScanRequest request) {
        // Set to RUNNING before connecting and to DONE after the reply or failure, whatever the
        // outcome.
        request.status = "RUNNING";
        HttpParams httpParams = new BasicHttpParams();
        // 15 seconds both to connect and for each wait on the socket.
        HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MILLIS);
        HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLIS);
        DefaultHttpClient client = new DefaultHttpClient(httpParams);
        int statusCode;
        String reason;
        String content;
        try {
            HttpPost post = new HttpPost(request.url);
            for (Map.Entry<String, String> header : request.headers.entrySet()) {
                post.setHeader(header.getKey(), header.getValue());
            }
            // The text of buildUrl is sent as the JSON body; null sends a POST without a body.
            String body = request.buildUrl();
            if (body != null) {
                StringEntity entity = new StringEntity(body, "UTF-8");
                entity.setContentType("application/json;charset=UTF-8");
                post.setEntity(entity);
            }
            LogUtil2.debugTagged(TAG, "POST " + request.url);
            HttpResponse response = client.execute(post);
            statusCode = response.getStatusLine().getStatusCode();
            reason = response.getStatusLine().getReasonPhrase();
            HttpEntity entity = response.getEntity();
            content = entity == null ? null : EntityUtils2.readEntityWithCharsetName(entity, "UTF-8");
        } catch (IOException | RuntimeException e) {
            LogUtil2.errorThrowable(e);
            statusCode = 0;
            reason = e.getMessage();
            content = null;
        } finally {
            // A new client is made per request, so its connections are shut down on every path.
            client.getConnectionManager().shutdown();
        }
        request.status = "DONE";
        // Only 200 counts as success; any other code, 204 included, drops the reply text.
        if (statusCode != 200) {
            request.notifyError(statusCode, reason);
            return;
        }
        // Content is null when the reply has no entity.
        request.content = content;
        request.setContent(content);
    }
}
