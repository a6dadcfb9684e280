/*
 * Sends a form-encoded POST over plain HTTP or HTTPS, picked by the URL's scheme, and reports the
 * outcome to a MessageListener. postForm writes the body and follows at most one 302 by re-posting
 * the same body to the Location target. It then passes the status outcome to deliverResult. For
 * type 0, deliverResult pulls four tagged URLs out of the reply into a JSON string; for other
 * types it forwards the raw text. Non-200 statuses, parse failures and caught I/O errors all end
 * in onNotice with an empty string. readStream drains a response stream into a String, or null on
 * any exception.
 */
package com.chinamobile.cmccwifi.network;

import com.chinamobile.cmccwifi.callback.MessageListener;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.SslInitializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 无感知相关请求
 */
public class NoPwdRequestClient {
    /**
     * post请求
     *
     * @param url
     * @param context
     * @param request
     * @param type
     * @param listener
     */
    public static void postForm(String url, final String context, final String request, final int type, final MessageListener listener) {
        // The whole exchange runs synchronously on the calling thread. Each connection may block
        // for up to 30 seconds to connect and another 30 to read, so on Android this has to run
        // off the main thread.
        LogUtil2.logDebug("NoPwdNetworkRequest：","url="+url);
        LogUtil2.logDebug("NoPwdNetworkRequest：","request="+request);
        boolean isHttps = url.startsWith("https");
        HttpsURLConnection httpsConnection = null;
        HttpURLConnection httpConnection = null;
        try {
            if (isHttps) {
                // Called before opening each HTTPS connection, including the one for a redirect
                // target.
                SslInitializer.init();
                URL https = new URL(url);
                httpsConnection = (HttpsURLConnection) https.openConnection();
                httpsConnection.setConnectTimeout(30 * 1000);
                httpsConnection.setReadTimeout(30 * 1000);
                httpsConnection.setRequestMethod("POST");
                httpsConnection.setUseCaches(false);
                httpsConnection.setRequestProperty("Accept-Charset", "gb2312");
                httpsConnection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                httpsConnection.setRequestProperty("Accept",
                        "text/html,application/xhtml+xmlHead,application/xmlHead;*/*;");
                // The context argument travels as a request header named Set-Cookie, on the first
                // request and on the redirected one alike.
                httpsConnection.setRequestProperty("Set-Cookie",context);
                httpsConnection.setRequestProperty("User-Agent",
                        "WLANCLIENT");
                // The body is written before connect() and encoded with the platform default
                // charset through getBytes(), so non-ASCII form data depends on that default.
                OutputStream outputStream = httpsConnection.getOutputStream();
                outputStream.write(request.getBytes());
                outputStream.close();

                // HttpURLConnection caches the status once it is read, so the repeated
                // getResponseCode calls below, including the one in the log line, do not send the
                // request again.
                httpsConnection.connect();
                LogUtil2.logDebug("NoPwdNetworkRequest：","https.getResponseCode()="+httpsConnection.getResponseCode());
                if (httpsConnection.getResponseCode() == 200) {
                    String result = readStream(httpsConnection.getInputStream());
                    deliverResult(true, result, type, listener);
                } else if (httpsConnection.getResponseCode() == 302) {
                    String urlString302 = httpsConnection.getHeaderField("Location");
                    SslInitializer.init();
                    URL https302 = new URL(urlString302);
                    httpsConnection = (HttpsURLConnection) https302.openConnection();
                    httpsConnection.setConnectTimeout(30 * 1000);
                    httpsConnection.setReadTimeout(30 * 1000);
                    httpsConnection.setRequestMethod("POST");
                    httpsConnection.setUseCaches(false);
                    httpsConnection.setRequestProperty("Accept-Charset", "gb2312");
                    httpsConnection.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded");
                    httpsConnection.setRequestProperty("Accept",
                            "text/html,application/xhtml+xmlHead,application/xmlHead;*/*;");
                    httpsConnection.setRequestProperty("Set-Cookie",context);
                    httpsConnection.setRequestProperty("User-Agent",
                            "WLANCLIENT");
                    OutputStream outputStream302 = httpsConnection.getOutputStream();
                    outputStream302.write(request.getBytes());
                    outputStream302.close();
                    httpsConnection.connect();
                    if (httpsConnection.getResponseCode() == 200) {
                        String result = readStream(httpsConnection.getInputStream());
                        deliverResult(true, result, type, listener);
                    } else {
                        deliverResult(false, "", type, listener);
                    }
                } else {
                    deliverResult(false, "", type, listener);
                }
            } else {
                // The same sequence as the HTTPS branch, minus SslInitializer, including the
                // single 302 hop.
                URL http = new URL(url);
                httpConnection = (HttpURLConnection) http.openConnection();
                httpConnection.setConnectTimeout(30 * 1000);
                httpConnection.setReadTimeout(30 * 1000);
                httpConnection.setUseCaches(false);
                httpConnection.setRequestMethod("POST");
                httpConnection.setRequestProperty("Accept-Charset", "gb2312");
                httpConnection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                httpConnection.setRequestProperty("Accept",
                        "text/html,application/xhtml+xmlHead,application/xmlHead;*/*;");
                httpConnection.setRequestProperty("Set-Cookie", context);
                httpConnection.setRequestProperty("User-Agent",
                        "WLANCLIENT");
                OutputStream outputStream = httpConnection.getOutputStream();
                outputStream.write(request.getBytes());
                outputStream.close();

                httpConnection.connect();
                LogUtil2.logDebug("NoPwdNetworkRequest：","http.getResponseCode()="+httpConnection.getResponseCode());
                if (httpConnection.getResponseCode() == 200) {
                    String result = readStream(httpConnection.getInputStream());
                    deliverResult(true, result, type, listener);
                } else if (httpConnection.getResponseCode() == 302) {
                    String urlString302 = httpConnection.getHeaderField("Location");
                    LogUtil2.logDebug("NoPwdNetworkRequest：","urlString302="+urlString302);
                    // The Location value is parsed as an absolute URL. A relative value such as
                    // "/next" throws MalformedURLException, which the catch below turns into
                    // onNotice("").
                    http = new URL(urlString302);
                    httpConnection = (HttpURLConnection) http.openConnection();
                    httpConnection.setConnectTimeout(30 * 1000);
                    httpConnection.setReadTimeout(30 * 1000);
                    httpConnection.setUseCaches(false);
                    httpConnection.setRequestMethod("POST");
                    httpConnection.setRequestProperty("Accept-Charset", "gb2312");
                    httpConnection.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded");
                    httpConnection.setRequestProperty("Accept",
                            "text/html,application/xhtml+xmlHead,application/xmlHead;*/*;");
                    httpConnection.setRequestProperty("Set-Cookie",context);
                    httpConnection.setRequestProperty("User-Agent",
                            "WLANCLIENT");
                    // This reuses the variable from the first request, whose stream is already
                    // closed. The new connection supplies its own stream.
                    outputStream = httpConnection.getOutputStream();
                    outputStream.write(request.getBytes());
                    outputStream.close();
                    httpConnection.connect();
                    if (httpConnection.getResponseCode() == 200) {
                        String result = readStream(httpConnection.getInputStream());
                        deliverResult(true, result, type, listener);
                    } else {
                        deliverResult(false, "", type, listener);
                    }
                } else {
                    deliverResult(false, "", type, listener);
                }
            }
        } catch (ProtocolException e) {
            // Exceptions thrown anywhere in either branch, redirect included, bypass deliverResult
            // and go straight to onNotice(""). The listener therefore gets the same signal for
            // transport errors as for non-200 statuses. A null url fails before the try and
            // reaches the caller.
            e.printStackTrace();
            listener.onNotice("");
        } catch (MalformedURLException e) {
            e.printStackTrace();
            listener.onNotice("");
        } catch (IOException e) {
            e.printStackTrace();
            listener.onNotice("");
        } catch (ClassCastException e) {
            // Reached on the HTTPS branch when the 302 Location is a plain http URL, because its
            // connection cannot be cast to HttpsURLConnection.
            e.printStackTrace();
            listener.onNotice("");
        }
    }

    /**
     * Routes a finished request to the listener. A failure, or a type-0 reply that cannot be
     * parsed, goes to onNotice(""); every other success goes to onMessage.
     */
    private static void deliverResult(Boolean isSuc, String result, int type, final MessageListener listener) {
        if (isSuc) {
            LogUtil2.logDebug("NoPwdNetworkRequest：", "请求 200 成功 ");
            LogUtil2.logDebug("NoPwdNetworkRequest：", "responseStr=" + result);
            // Type 0 means the body carries tagged URL elements that are reshaped into JSON. Any
            // other type forwards the body untouched, even when it is null.
            if (type == 0) {
                // result is null when readStream failed, which can still arrive here with isSuc
                // true.
                if (result == null) {
                    LogUtil2.logInfo("NoPwdNetworkRequest：", "网络请求失败 ");
                    listener.onNotice("");
                    return;
                }
                try {
                    String loginUrl = result.substring(result.indexOf("<LoginURL>") + 10,
                            result.indexOf("</LoginURL>"));
                    String logoffUrl = result.substring(result.indexOf("<LogoffURL>") + 11,
                            result.indexOf("</LogoffURL>"));
                    String loginStatusUrl = result.substring(result.indexOf("<LoginStatusURL>") + 16,
                            result.indexOf("</LoginStatusURL>"));
                    String packageInfoUrl = result.substring(result.indexOf("<PackageInfoURL>") + 16,
                            result.indexOf("</PackageInfoURL>"));
                    JSONObject jObject = new JSONObject();
                    jObject.put("loginUrl", loginUrl);
                    jObject.put("logoffUrl", logoffUrl);
                    // The JSON key is loginStateUrl, which differs from the tag name
                    // LoginStatusURL.
                    jObject.put("loginStateUrl", loginStatusUrl);
                    jObject.put("packageInfoUrl", packageInfoUrl);
                    listener.onMessage(jObject.toString());
                } catch (StringIndexOutOfBoundsException e) {
                    e.printStackTrace();
                    LogUtil2.logInfo("NoPwdNetworkRequest：", "网络请求失败 ");
                    listener.onNotice("");
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil2.logInfo("NoPwdNetworkRequest：", "网络请求失败 ");
                    listener.onNotice("");
                }
            } else {
                listener.onMessage(result);
            }
        } else {
            LogUtil2.logInfo("NoPwdNetworkRequest：", "网络请求失败 ");
            listener.onNotice("");
        }

    }

    /**
     * 读取输入流中的数据
     *
     * @param inStream
     * @return 读取失败时为 null
     */
    public static String readStream(InputStream inStream) {
        // Reads in 1024-byte chunks until read returns -1, then decodes all the bytes with the
        // platform default charset. A 2500-byte body, for example, arrives as reads of 1024, 1024
        // and 452 bytes.
        try {
            ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = -1;
            while ((len = inStream.read(buffer)) != -1) {
                outSteam.write(buffer, 0, len);
            }
            outSteam.close();
            inStream.close();
            byte[] data = outSteam.toByteArray();
            return new String(data);
        } catch (Exception e) {
            return null;
        }
    }
}
