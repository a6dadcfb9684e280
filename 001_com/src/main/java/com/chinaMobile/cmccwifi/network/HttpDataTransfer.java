/*
 * Sends the HTTP GET and POST requests of a multi-step login through one DefaultHttpClient per
 * instance, carrying cookies from each response into the next request. Every request method
 * follows the same order: set Accept-Charset and User-Agent, install a redirect handler on the
 * shared client, restore the saved cookie store, execute, then save the client's store again. Text
 * methods pass the response to handleResponse, which returns the decoded body only for status 200,
 * while the two image methods return the raw entity stream. Failures are logged with their stack
 * and become null, so every caller must handle a null result. The redirect handler and cookie
 * store sit on the shared client, so each call's settings last until the next call on the same
 * instance replaces them.
 */
package com.chinamobile.cmccwifi.network;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.ProtocolException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

/**
 * 登录过程需要进行一系列的跳转，所以需要保持这些请求都是通过同一个DefaultHttpClient客户端，
 * session通过保存cookie实现保持。
 */
public class HttpDataTransfer {
    private String logTag = "HttpDataTransfer";
    private String baseUrl = null;
    private DefaultHttpClient httpClient = null;
    /**
     * Null until the first request finishes. After each execute it holds the client's cookie
     * store, and every request method puts it back on the client before executing, which carries
     * the session across the steps.
     */
    private CookieStore cookieStore = null;

    /**
     * 构造函数
     */
    public HttpDataTransfer() {
        // Connect and socket-read timeouts are both 20000 ms, so a silent server makes a request
        // fail after 20 s, and the request method then returns null.
        HttpParams params = new BasicHttpParams();
        //设置连接超时和 Socket 超时
        params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
        params.setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);
        ConnManagerParams.setMaxTotalConnections(params, 100);
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

        //构建 HTTP 和 HTTPS 协议注册表
        SchemeRegistry schReg = new SchemeRegistry();
        schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schReg.register(new Scheme("https", PlainSocketFactory.getSocketFactory(), 443));

        Scheme httpScheme = new Scheme("http", PlainSocketFactory.getSocketFactory(), 80);
        Scheme httpsScheme = new org.apache.http.conn.scheme.Scheme("https", SSLSocketFactory.getSocketFactory(), 443);
        schReg.register(httpScheme);
        schReg.register(httpsScheme);
        // Built from params, so both 20 s timeouts apply to every request this instance sends; one
        // instance must serve a whole login sequence for its cookies to carry over.
        httpClient = new DefaultHttpClient(params);
    }

    /**
     * 执行HTTP GET请求(带session保持)
     * 注意：redirect 为 false 时不跟随302跳转
     */
    public String get(String url, boolean redirect, String charset) {
        // Only IOException is caught here. An unchecked exception, such as the
        // IllegalArgumentException HttpGet raises for a malformed URL, reaches the caller instead
        // of giving null.
        try {
            // Prepare a request object
            HttpGet httpGet = new HttpGet(url);
            // charset is sent as Accept-Charset and is also what handleResponse uses to decode the
            // body, so the two always agree.
            httpGet.setHeader("Accept-Charset", charset);
            httpGet.setHeader("User-Agent", "G3WLAN");

            //如果不自定义redirecthandler，默认会自动将跳转重定向为以get请求方式跳转
            if (!redirect)
                httpClient.setRedirectHandler(new NoRedirectHandler());
            else
                httpClient.setRedirectHandler(new DefaultRedirectHandler());
            // Only the headers set on the request object are logged; cookies are added later,
            // during execute.
            Header[] reqHeaders = httpGet.getAllHeaders();
            LogUtil2.logInfo(logTag, "===========Request Header===========");
            for (Header header : reqHeaders) {
                LogUtil2.logInfo(logTag, "" + header.getName() + "=" + header.getValue());
            }

            //保持session
            if (cookieStore != null) {
                httpClient.setCookieStore(cookieStore);
            }
            // With redirect false a 302 is not followed and comes back as the response itself;
            // with true the client follows it, and the later hops share the same cookie store.
            HttpResponse response = httpClient.execute(httpGet);
            // 保存新的cookie
            cookieStore = httpClient.getCookieStore();
            // A 302 held back by NoRedirectHandler reaches handleResponse with status 302, so get
            // returns null rather than the page or the Location header.
            return handleResponse(response, charset);
        } catch (IOException e) {
            // Builds the log text from the exception message followed by one stack frame per line.
            StackTraceElement[] eles = e.getStackTrace();
            StringBuilder content = new StringBuilder(e.getLocalizedMessage() + "\n");
            for (StackTraceElement ele : eles) {
                content.append(ele.toString()).append("\n");
            }
            CmccWifiUtils.logMessage("HttpDataTransfer get Exception=" + content.toString());
            e.printStackTrace();
        }

        return null;
    }

    /**
     * @描述：获取图形验证码
     */
    public InputStream getVerifyCode(String url, String charset) {
        // Unlike get, redirects are always followed, and a 200 body is returned as a raw stream
        // instead of decoded text.
        try {
            // Prepare a request object
            HttpGet httpGet = new HttpGet(url);
            httpGet.setHeader("Accept-Charset", charset);
            httpGet.setHeader("User-Agent", "G3WLAN");
            httpClient.setRedirectHandler(new DefaultRedirectHandler());

            CmccWifiUtils.logMessage("getVerifyCode image  url:" + url);
            Header[] reqHeaders = httpGet.getAllHeaders();
            LogUtil2.logInfo(logTag, "===========Request Header===========");
            CmccWifiUtils.logMessage("===========Request Header===========");
            for (Header header : reqHeaders) {
                LogUtil2.logInfo(logTag, "" + header.getName() + "=" + header.getValue());
                CmccWifiUtils.logMessage("===========Request Header===========");
            }

            //保持session
            if (cookieStore != null) {
                httpClient.setCookieStore(cookieStore);
            } else {
                CmccWifiUtils.logMessage("cookies is null");
            }

            CmccWifiUtils.logMessage("httpclient.execute");
            // The cookies restored above go out with this request, so the image is fetched within
            // the same session as the earlier login pages.
            HttpResponse response = httpClient.execute(httpGet);
            // 保存新的cookie
            cookieStore = httpClient.getCookieStore();
            int code = response.getStatusLine().getStatusCode();
            if (code == HttpStatus.SC_OK) {
                // The stream comes straight from the response entity and is not read here; the
                // caller must read or close it, since it stays tied to the open connection.
                return response.getEntity().getContent();
            } else {
                // Any status other than 200 gives null, as does an IOException below.
                return null;
            }
        } catch (IOException e) {
            StackTraceElement[] eles = e.getStackTrace();
            StringBuilder content = new StringBuilder(e.getLocalizedMessage() + "\n");
            for (StackTraceElement ele : eles) {
                content.append(ele.toString()).append("\n");
            }
            CmccWifiUtils.logMessage("HttpDataTransfer get Exception=" + content.toString());
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 执行HTTP POST请求(带session保持)
     *
     * @param url      post请求url
     * @param postBody post的内容
     * @param redirect 是否允许跳转
     * @return 返回服务器post返回值
     */
    public String post(String url, String postBody, boolean redirect, String charset) {
        // Same flow as get but with a body. Unlike get, the catches below take every Exception, so
        // any failure, including one from the preferences lookup, yields null.
        try {
            HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader("Accept-Charset", charset);//"GB2312"
            // The agent is chosen on every call from the is_new_interface flag in the application
            // preferences: CMCCWIFI when it is set, G3WLAN otherwise.
            if (CMCCApplication.sharedApp.getCmccManager().getMperferce().is_new_interface) {
                httpPost.setHeader("User-Agent", "CMCCWIFI");
            } else {
                httpPost.setHeader("User-Agent", "G3WLAN");
            }
            // No content type is passed, so the body becomes a plain StringEntity with the
            // library's default text/plain ISO-8859-1 encoding; the charset argument affects only
            // Accept-Charset and the decoding of the reply.
            HttpEntity post = createEntity(postBody, null);
            // createEntity returns null only after swallowing an UnsupportedEncodingException; the
            // request is then sent without a body.
            if (post != null) {
                httpPost.setEntity(post);
            }

            Header[] reqHeaders = httpPost.getAllHeaders();
            for (Header header : reqHeaders) {
                LogUtil2.logInfo(logTag, "" + header.getName() + "=" + header.getValue());
            }
            if (!redirect)
                httpClient.setRedirectHandler(new NoRedirectHandler());
            else
                httpClient.setRedirectHandler(new DefaultRedirectHandler());

            //保持session
            if (cookieStore != null) {
                httpClient.setCookieStore(cookieStore);
            } else {
                CmccWifiUtils.logMessage("cookies is null");

            }
            // The cookie store is saved right after execute, before the body is read, so new
            // cookies are kept even when handleResponse returns null.
            HttpResponse response = httpClient.execute(httpPost);
            cookieStore = httpClient.getCookieStore();
            return handleResponse(response, charset);

        } catch (ClientProtocolException e) {
            StackTraceElement[] eles = e.getStackTrace();
            int len = eles.length;
            StringBuffer content = new StringBuffer(e.getLocalizedMessage() + "\n");
            for (int i = 0; i < len; i++) {
                StackTraceElement ele = eles[i];
                content.append(ele.toString() + "\n");
            }
            CmccWifiUtils.logMessage("HttpDataTransfer post Exception=" + content.toString());
            e.printStackTrace();
        } catch (Exception e) {
            StackTraceElement[] eles = e.getStackTrace();
            int len = eles.length;
            StringBuffer content = new StringBuffer(e.getLocalizedMessage() + "\n");
            for (int i = 0; i < len; i++) {
                StackTraceElement ele = eles[i];
                content.append(ele.toString() + "\n");
            }
            CmccWifiUtils.logMessage("HttpDataTransfer post Exception=" + content.toString());
            e.printStackTrace();
        }

        return null;
    }

    // agent 为 true 时按接口类型选择 User-Agent，否则固定为 G3WLAN
    public String postWithAgent(String url, String postBody, boolean redirect, String charset, boolean agent) {

        try {
            HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader("Accept-Charset", charset);//"GB2312"

            // With agent true the request matches post header for header; with false the
            // preferences flag is not read at all.
            if (agent) {
                if (CMCCApplication.sharedApp.getCmccManager().getMperferce().is_new_interface) {
                    httpPost.setHeader("User-Agent", "CMCCWIFI");
                } else {
                    httpPost.setHeader("User-Agent", "G3WLAN");
                }
            } else {
                httpPost.setHeader("User-Agent", "G3WLAN");
            }

            HttpEntity post = createEntity(postBody, null);
            if (post != null) {
                httpPost.setEntity(post);
            }

            Header[] reqHeaders = httpPost.getAllHeaders();
            for (Header header : reqHeaders) {
                LogUtil2.logInfo(logTag, "" + header.getName() + "=" + header.getValue());
            }

            if (!redirect)
                httpClient.setRedirectHandler(new NoRedirectHandler());
            else
                httpClient.setRedirectHandler(new DefaultRedirectHandler());

            //保持session
            if (cookieStore != null) {
                httpClient.setCookieStore(cookieStore);
            } else {
                CmccWifiUtils.logMessage("cookies is null");

            }

            HttpResponse response = httpClient.execute(httpPost);
            cookieStore = httpClient.getCookieStore();
            return handleResponse(response, charset);

        } catch (Exception e) {
            StackTraceElement[] eles = e.getStackTrace();
            StringBuilder content = new StringBuilder(e.getLocalizedMessage() + "\n");
            for (StackTraceElement ele : eles) {
                content.append(ele.toString()).append("\n");
            }
            CmccWifiUtils.logMessage("HttpDataTransfer post Exception=" + content.toString());
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 处理HTTP请求获取的响应包
     *
     * @param response 响应包
     * @param charset  编码方式
     * @return 响应包中返回的页面内容
     */
    private String handleResponse(HttpResponse response, String charset) {

        // Only status 200 is read, its body decoded with charset by
        // CmccWifiUtils.readStreamContent. For any other code, for example 302 or 404, the switch
        // falls through, the body is left unread and null is returned.
        try {
            Header[] respHeaders = response.getAllHeaders();
            for (Header header : respHeaders) {
                LogUtil2.logInfo(logTag, "" + header.getName() + "=" + header.getValue());
            }

            int respCode = response.getStatusLine().getStatusCode();
            LogUtil2.logInfo(logTag, "Response Code of post(): " + respCode);
            CmccWifiUtils.logMessage("Response Code of post(): " + respCode);
            switch (respCode) {
                case HttpStatus.SC_OK:
                    return CmccWifiUtils.readStreamContent(response.getEntity().getContent(), charset);
            }
        } catch (IOException e) {
            // An IOException while reading the body is logged and also gives null, so callers see
            // the same result as for a non-200 status.
            StackTraceElement[] eles = e.getStackTrace();
            StringBuilder content = new StringBuilder(e.getLocalizedMessage() + "\n");
            for (StackTraceElement ele : eles) {
                content.append(ele.toString()).append("\n");
            }
            CmccWifiUtils.logMessage("HttpDataTransfer handlerHttpResponse Exception=" + content.toString());
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 根据Content-Type来构建Entity(Post内容主体)
     *
     * @param content
     * @param contentType
     * @return Entity
     */
    private HttpEntity createEntity(String content, String contentType) {
        HttpEntity retval = null;
        try {
            // Every caller in this class passes null, so only the plain StringEntity branch runs.
            // In the form branch, 'a=1&b=2' becomes the pairs a=1 and b=2, and each piece splits
            // at its first '=', so 'k=x=y' gives name k and value 'x=y'. A piece with no '=' makes
            // substring throw StringIndexOutOfBoundsException, which the catch below does not
            // take.
            if (contentType != null) {
                if (contentType.equals("application/x-www-form-urlencoded")) {
                    List<NameValuePair> formParams = new ArrayList<NameValuePair>();
                    String[] params = content.split("&");
                    for (String param : params) {
                        String paramName = param.substring(0, param.indexOf("="));
                        String paramValue = param.substring(param.indexOf("=") + 1);
                        formParams.add(new BasicNameValuePair(paramName, paramValue));
                    }
                    retval = new UrlEncodedFormEntity(formParams);
                } else {
                    retval = new StringEntity(content, contentType);
                }
            } else {
                retval = new StringEntity(content);
            }
        } catch (UnsupportedEncodingException e) {

        }
        // Null only if an UnsupportedEncodingException was swallowed above.
        return retval;
    }

    /**
     * 不允许302跳转的处理类
     * 遇到302状态时不跟随跳转，其余跳转按默认处理
     */
    class NoRedirectHandler extends DefaultRedirectHandler {

        /**
         * The parent first decides whether the status is a redirect it would follow, and this
         * override then vetoes only 302. A 301, 303 or 307 that the parent accepts is still
         * followed even when the caller passed redirect false.
         */
        @Override
        public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
            boolean isRedirect = super.isRedirectRequested(response, context);
            if (isRedirect) {
                int code = response.getStatusLine().getStatusCode();
                isRedirect = (code == 302 ? false : true);
            }
            return isRedirect;
        }

        @Override
        public URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException {
            return super.getLocationURI(response, context);
        }
    }

    /**
     * Always sends "CMCCWIFI" as the agent, whatever the interface flag says; the rest matches
     * post.
     */
    public String postAsCmccWifi(String url, String postBody, boolean redirect, String charset) {

        try {
            HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader("Accept-Charset", charset);//"GB2312"

            // The application preferences are not consulted here, so this method does not depend
            // on CMCCApplication.
            httpPost.setHeader("User-Agent", "CMCCWIFI");


            HttpEntity post = createEntity(postBody, null);
            if (post != null) {
                httpPost.setEntity(post);
            }

            Header[] reqHeaders = httpPost.getAllHeaders();
            for (Header header : reqHeaders) {
                LogUtil2.logInfo(logTag, "" + header.getName() + "=" + header.getValue());
            }

            if (!redirect)
                httpClient.setRedirectHandler(new NoRedirectHandler());
            else
                httpClient.setRedirectHandler(new DefaultRedirectHandler());

            //保持session
            if (cookieStore != null) {
                httpClient.setCookieStore(cookieStore);
            } else {
                CmccWifiUtils.logMessage("cookies is null");

            }

            HttpResponse response = httpClient.execute(httpPost);
            cookieStore = httpClient.getCookieStore();
            return handleResponse(response, charset);

        } catch (Exception e) {
            StackTraceElement[] eles = e.getStackTrace();
            StringBuilder content = new StringBuilder(e.getLocalizedMessage() + "\n");
            for (StackTraceElement ele : eles) {
                content.append(ele.toString()).append("\n");
            }
            CmccWifiUtils.logMessage("HttpDataTransfer post Exception=" + content.toString());
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Fetch a verification code image from the server
     * 从服务器根据url获取验证码图片
     */
    public InputStream fetchVerifyCodeImage(String url, String charset) {
        // Does the same as getVerifyCode: it follows redirects, reuses the session cookies, and
        // returns the raw 200 stream or null.
        try {
            // Create a request
            HttpGet httpGet = new HttpGet(url);
            httpGet.setHeader("Accept-Charset", charset);
            httpGet.setHeader("User-Agent", "G3WLAN");

            // default handler follows redirects
            httpClient.setRedirectHandler(new DefaultRedirectHandler());

            CmccWifiUtils.logMessage("getVerifyCode image  url:" + url);
            Header[] reqHeaders = httpGet.getAllHeaders();
            LogUtil2.logInfo(logTag, "===========Request Header===========");
            CmccWifiUtils.logMessage("===========Request Header===========");
            for (Header header : reqHeaders) {
                LogUtil2.logInfo(logTag, "" + header.getName() + "=" + header.getValue());
                CmccWifiUtils.logMessage("===========Request Header===========");
            }

            // maintain the session
            if (cookieStore != null) {
                httpClient.setCookieStore(cookieStore);
            } else {
                CmccWifiUtils.logMessage("cookies is null");
            }

            CmccWifiUtils.logMessage("httpclient.execute");
            HttpResponse response = httpClient.execute(httpGet);
            // record the new cookie
            cookieStore = httpClient.getCookieStore();
            // handle the response
            int code = response.getStatusLine().getStatusCode();
            if (code == HttpStatus.SC_OK) {
                // The caller owns this stream and must read or close it to free the connection.
                return response.getEntity().getContent();
            } else {
                return null;
            }
        } catch (IOException e) {
            StackTraceElement[] eles = e.getStackTrace();
            StringBuilder content = new StringBuilder(e.getLocalizedMessage() + "\n");
            for (StackTraceElement ele : eles) {
                content.append(ele.toString()).append("\n");
            }
            CmccWifiUtils.logMessage("HttpDataTransfer get Exception=" + content.toString());
            e.printStackTrace();
        }
        return null;
    }

}
