package com.cmcc.sso.util;

import android.net.Network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.TreeMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * One request to the SSO server. The auth parameters travel in request headers; the answer's
 * fields (resultCode, WWW-Authenticate, mac, ...) come back in response headers and, for the
 * management calls, in a JSON body. Both are handed to the listener as one map, on a worker thread;
 * a failed request hands on null.
 */
public final class HttpRequest {

    /**
     * The connect timeout is 10 s and the read timeout is 20 s.
     */
    static final int CONNECT_TIMEOUT = 10000;
    static final int READ_TIMEOUT = 20000;

    private final String url;
    private final Map headers;
    private final ResponseListener listener;
    private String body = null;

    public HttpRequest(String url, Map headers, ResponseListener listener) {
        this.url = url;
        this.headers = headers;
        this.listener = listener;
    }

    public HttpRequest setBody(String body) {
        this.body = body;
        return this;
    }

    /** Sends the request, logging what is sent (debug builds and the WP request). */
    public void send(final Network network) {
        Logger.debug("http request: " + url);
        start(network);
    }

    /** Sends the request without logging its address (release environment). */
    public void sendRelease(final Network network) {
        start(network);
    }

    private void start(final Network network) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map result = execute(network);
                // The listener is called on the worker thread, including with a null result.
                if (listener != null) {
                    listener.onComplete(result);
                }
            }
        }, "sso-http").start();
    }

    /** Runs the request on the calling thread; null when it failed. */
    public Map execute(Network network) {
        HttpURLConnection conn = null;
        try {
            URL u = new URL(url);
            // With a Network given, the connection goes over that network instead of the default
            // route.
            conn = (HttpURLConnection) (network != null ? network.openConnection(u) : u.openConnection());
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            if (headers != null) {
                for (Iterator it = headers.entrySet().iterator(); it.hasNext();) {
                    Map.Entry e = (Map.Entry) it.next();
                    // Null keys and values are skipped. Other values are sent as their string
                    // form.
                    if (e.getKey() != null && e.getValue() != null) {
                        conn.setRequestProperty(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
                    }
                }
            }
            // The request is always a POST, with an empty body when none is set.
            byte[] out = body == null ? new byte[0] : body.getBytes("UTF-8");
            conn.setDoOutput(true);
            conn.getOutputStream().write(out);
            conn.getOutputStream().close();

            int code = conn.getResponseCode();
            // Any status other than 200 gives null, and the body is not read.
            if (code != HttpURLConnection.HTTP_OK) {
                Logger.error("http response code: " + code);
                return null;
            }
            // Keys ignore case, so a lookup for "resultcode" finds "resultCode". Only the first
            // value of each header is kept.
            Map<String, String> result = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
            Map<String, List<String>> fields = conn.getHeaderFields();
            for (Map.Entry<String, List<String>> e : fields.entrySet()) {
                // The status line comes with a null key and is skipped.
                if (e.getKey() != null && e.getValue() != null && !e.getValue().isEmpty()) {
                    result.put(e.getKey(), e.getValue().get(0));
                }
            }
            String text = readAll(conn.getInputStream());
            // JSON fields are added after the headers, so a header of the same name wins.
            putJsonFields(text, result);
            return result;
        } catch (Exception e) {
            Logger.error("http request failed: " + e.getClass().getName());
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Adds the top-level fields of a JSON body; header fields of the same name are kept. */
    static void putJsonFields(String text, Map<String, String> result) {
        // An empty body, or one not starting with "{", adds nothing.
        if (text == null || !text.trim().startsWith("{")) {
            return;
        }
        try {
            JSONObject json = new JSONObject(text.trim());
            for (Iterator<String> keys = json.keys(); keys.hasNext();) {
                String key = keys.next();
                if (!result.containsKey(key)) {
                    // Numbers and nested objects are stored as their JSON text.
                    result.put(key, json.optString(key));
                }
            }
        } catch (Exception e) {
            Logger.warn("response body is not json");
        }
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        in.close();
        return bos.toString("UTF-8");
    }
}
