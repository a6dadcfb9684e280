/*
 * Sends HTTP requests for the app and hands back response bodies, using two client stacks side by
 * side. The two sendDataPost overloads use HttpURLConnection through the httpConn field, and the
 * longer one follows 302 hops by hand and keeps raw Set-Cookie text in cookie for its later calls.
 * get, post, Packagepost, VerifyCodepost and the two verify-code methods share one
 * DefaultHttpClient, carry cookies between calls through cookieStore, and turn replies into
 * strings via handlerHttpResponse. Each request path yields a body only for status 200, and null
 * for other statuses or caught exceptions. Neither stack reads the other's cookies, and every call
 * overwrites shared fields, so call order on one instance decides which cookies go out.
 */
package com.chinamobile.cmccwifi.http;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.Utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.ProtocolException;
import org.apache.http.StatusLine;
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
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

public class G3Http {
	/**
	 * Connection of the current HttpURLConnection request; initHttpConn assigns it and the
	 * sendDataPost overloads then configure and read it, so it holds only the latest request or
	 * redirect hop.
	 */
	private HttpURLConnection httpConn;
	private String TAG = "HttpDataTransfer";
	/**
	 * Raw Set-Cookie header text, never parsed into name and value; only the six-argument
	 * sendDataPost reads or writes it, taking the newest value seen on a 302 hop or on the final
	 * 200 reply.
	 */
	private String cookie = null;
	/**
	 * sendDataPost clears this to null before checking the status, so a non-200 reply returns null
	 * and not an earlier body; handlerHttpResponse also writes it on 200.
	 */
	private String response = null;
	/**
	 * One client built in the constructor and shared by every Apache-based method; each of them
	 * installs its own redirect handler before executing, because otherwise the handler left by
	 * the previous call would still apply.
	 */
	private  DefaultHttpClient httpclient = null;
	/**
	 * Null until the first Apache request finishes; after each execute it holds the client's
	 * cookie store, and it is installed again before the next request, so cookies set while
	 * fetching a verify-code image go out with a following post.
	 */
	private CookieStore cookieStore=null;
	
	/**
	 * The settings made here stay fixed for the instance's lifetime; the request methods change
	 * only the client's redirect handler and cookie store.
	 */
	public G3Http() {
		// 设置超时和协议版本
        HttpParams params = new BasicHttpParams();
        // Both values are in milliseconds: 20 * 1000 = 20000, so a connect attempt, or a read that
        // stays silent, fails after 20 seconds with an IOException that the request methods log
        // and turn into null.
        params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20 * 1000); //连接超时             
        params.setParameter(CoreConnectionPNames.SO_TIMEOUT,20 * 1000);    //请求超时    
        ConnManagerParams.setMaxTotalConnections(params, 100);
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

        // 设置我们的HttpClient支持http和https两种模式
        SchemeRegistry schemeRegistry =new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", PlainSocketFactory.getSocketFactory(), 443));
        
        Scheme http = new Scheme("http", PlainSocketFactory.getSocketFactory(),80);
        Scheme https = new Scheme("https", SSLSocketFactory.getSocketFactory(), 443);
        schemeRegistry.register(http);
        schemeRegistry.register(https);
        new ThreadSafeClientConnManager(params, schemeRegistry);
       
        httpclient=new DefaultHttpClient(params);
	}

	/**
	 * Posts outData to strUrl over a fresh HttpURLConnection with no redirect following, then
	 * returns the GBK-decoded body for status 200 and null for any other status or exception; it
	 * sends no cookie and leaves the cookie field alone.
	 */
	public String sendDataPost(String strUrl, String outData) {
		try {
			httpConn = (HttpURLConnection) new URL(strUrl).openConnection();
			// setFollowRedirects is static, so this turns off redirect following for every
			// HttpURLConnection the process opens afterwards, not just this one; the per-instance
			// call below covers this connection.
			HttpURLConnection.setFollowRedirects(false);
			httpConn.setDoInput(true);
			httpConn.setDoOutput(true);
			// 60000 ms each, three times the 20-second limits given to the Apache client.
			httpConn.setReadTimeout(60000);
			httpConn.setConnectTimeout(60000);
			httpConn.setRequestProperty("Accept-Charset", "GBK");
			httpConn.setRequestProperty("Content-Type", "html/xml");
			httpConn.setRequestProperty("User-Agent", "G3WLAN");
			httpConn.setInstanceFollowRedirects(false);
			httpConn.setRequestMethod("POST");
			httpConn.connect();
			DataOutputStream dout = new DataOutputStream(httpConn.getOutputStream());
			// getBytes with no argument encodes with the platform default charset, while the reply
			// is decoded as GBK below, so non-ASCII text in outData goes out in that default.
			dout.write(outData.getBytes());
			dout.flush();
			dout.close();
			response = null;
			int rspCode = httpConn.getResponseCode();
			RunLogCat.i(TAG, "POST response code: " + rspCode);
			Utils.writeLog("POST response code: " + rspCode);
			// Only 200 is read; a 302 is not followed here because redirects are off, so it too
			// yields null.
			if (rspCode == 200) {
				BufferedReader br = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), "GBK"));
				StringBuffer rspBuf = new StringBuffer();
				// Reads in 1024-char chunks until read returns -1: a 2500-char body arrives as
				// 1024, 1024 and 452 chars, then -1 ends the loop.
				int count = 1024;
				char[] readChars = new char[count];
				int result;
				do {
					result = br.read(readChars, 0, count);
					// Only positive counts are appended; the -1 that marks the end is skipped here
					// and stops the loop at the condition below.
					if (result > 0) {
						String temp = new String(readChars, 0, result);
						rspBuf.append(temp);
					}
				} while (result != -1);
				response = rspBuf.toString();
				RunLogCat.i(TAG, "Response of SendDataPost(): " + response);
				br.close();
			}
			return response;
		} catch (Exception e) {
			// Any exception, from a malformed URL to a timeout, ends here: the message and every
			// stack frame are written through Utils.writeLog and null is returned.
			response = null;
			StackTraceElement[] messages = e.getStackTrace();
			int length = messages.length;
			// String concatenation turns a null localized message into the text null, so
			// exceptions without a message still get their frames logged.
			StringBuffer message = new StringBuffer(e.getLocalizedMessage() + "\n");
			for (int i = 0; i < length; i++) {
				message.append(messages[i].toString() + "\n");
			}
			Utils.writeLog("HttpDataTransfer sendDataPost Exception=" + message.toString());
			e.printStackTrace();
			return response;
			
		}finally
		{
			// Runs after the return value is fixed; getInputStream can throw, for example on an
			// error status, so each failure here is swallowed and cannot change the result.
			try{
				httpConn.getInputStream().close();
				httpConn.disconnect();
				}
			catch(Exception e)
			{
			}
		}
	}

	/**
	 * 获取连接
	 * 
	 * @param flagHttps
	 *            true ： https 连接 false ： http 连接
	 * @param readTimeout
	 *            读取超时
	 * @param connectTimeout
	 *            连接超时
	 * @param strHttpUrl
	 *            请求地址
	 * @param method
	 *            请求方式
	 */
	private void initHttpConn(boolean flagHttps, int readTimeout, int connectTimeout, String strHttpUrl, String method) {
		// A malformed URL or a failed cast is only logged: httpConn is then not replaced, and the
		// caller goes on with whatever connection it held.
		try {
			if(flagHttps) {
				// With flagHttps true, an http URL fails the cast to HttpsURLConnection and lands
				// in the catch below; the URL scheme, not this flag, is what selects TLS.
				httpConn = (HttpsURLConnection) new URL(strHttpUrl).openConnection();  
	        } else {
	        	httpConn = (HttpURLConnection) new URL(strHttpUrl).openConnection();
	        }
			HttpURLConnection.setFollowRedirects(false);
			httpConn.setDoInput(true);  
			// Output is enabled only for POST, which the caller then writes to; GET hops keep it
			// off and send no body.
			if("POST".equals(method)) {
				httpConn.setDoOutput(true);//post方式为true  
			} else {
				httpConn.setDoOutput(false);
			}
			// Both timeouts are milliseconds passed straight through from the caller.
			httpConn.setReadTimeout(readTimeout);//readTimeout  
			httpConn.setConnectTimeout(connectTimeout);//connectTimeout  
			httpConn.setRequestProperty("Accept-Charset", "GBK");
			httpConn.setRequestProperty("Content-Type", "html/xml");  
			httpConn.setRequestProperty("User-Agent", "G3WLAN");  
			httpConn.setInstanceFollowRedirects(false);  
		} catch (Exception e) {
			e.printStackTrace();
			Utils.writeLog("initHttpConn exception: " + e.getMessage());
		}
	}  
      
    /** 
     * 信任所有证书的管理器 
     */  
    private class myTrustManager implements X509TrustManager{
    	/**
    	 * Both checks return without throwing, which X509TrustManager treats as accepting the
    	 * chain; neither the chain nor authType is inspected.
    	 */
    	public void checkClientTrusted(X509Certificate[] chain, String authType)  
    			throws CertificateException{
    	}
    	public void checkServerTrusted(X509Certificate[] chain, String authType) 
    			throws java.security.cert.CertificateException {
    	}
    	
    	public X509Certificate[] getAcceptedIssuers() {  
            return null;  
        }   
    }
    /** 
     * 主机名验证管理类 
     */  
    private class MyHostnameVerifier implements HostnameVerifier {  
        /**
         * Host name fixed at construction, compared with the host of each verification.
         */
        private String hostname;  
          
        public MyHostnameVerifier(String hostname) {  
            this.hostname = hostname;  
        }  
          
        /**
         * Accepts only an exact, case-sensitive String.equals match with the stored name, so a
         * stored portal rejects Portal; the session is never consulted, and a null stored name
         * throws NullPointerException.
         */
        public boolean verify(String hostname, SSLSession session) {  
            if (this.hostname.equals(hostname)) {  
                return true;  
            }  
            return false;  
        }  
    }  

	/**
	 * Posts outData via initHttpConn with the stored cookie, follows up to five 302 replies with
	 * cookie-carrying GETs, and returns the final 200 body decoded with encode, updating cookie
	 * from Set-Cookie on the way; any other outcome returns null.
	 */
	public String sendDataPost(boolean isHttps, String strUrl, String outData, int readTimeout, int connectTimeout, String encode) {
		try {
			initHttpConn(isHttps, readTimeout, connectTimeout, strUrl, "POST");
			// initHttpConn leaves the request method unset, so POST is named here before
			// connect(); setRequestMethod throws once the connection is made.
			httpConn.setRequestMethod("POST");
			// This sends the last cookie that a reply to this method set, which is null before the
			// first one.
			httpConn.setRequestProperty("Cookie", cookie);
			RunLogCat.i(TAG, "____cookie of SendDataPost(): " + cookie);
			Utils.writeLog("____cookie of SendDataPost(): " + cookie);
			httpConn.connect();//连接  
			DataOutputStream dout = new DataOutputStream(httpConn.getOutputStream());//post
			// Encoded with the platform default charset; encode applies only to decoding the
			// reply.
			dout.write(outData.getBytes());
			dout.flush();
			dout.close();
			response = null;
			int rspCode = httpConn.getResponseCode();
			RunLogCat.i(TAG, "POST response code: " + rspCode);
			Utils.writeLog("POST response code: " + rspCode);
			// Counts the 302 hops followed; it also prefixes each hop's log lines, so the first
			// hop logs as 1.
			int i = 0;
			// Each 302 hop is sent as a plain GET with flagHttps false and no body. At most 5 hops
			// are followed, as LoginRequest follows the portal's redirects; a server that keeps
			// answering 302 then gets null. Any status other than 302 ends the loop.
			if(rspCode != HttpURLConnection.HTTP_OK) {
				// 跟随302跳转，直到不再是302，最多5次
				do {
					// Codes such as 301 or 303 break out at once and, not being 200, return null.
					// Trace: the POST gets 302, the first GET gets 302, the second GET gets 200,
					// so i ends at 2 and the second GET's body is read.
					if(rspCode == HttpURLConnection.HTTP_MOVED_TEMP) {
						RunLogCat.i(TAG, ++i + "____RspCode of SendDataPost(): " + rspCode);
						// Location is handed to new URL unchanged, so only an absolute URL can be
						// opened; a relative one fails inside initHttpConn.
						String location = httpConn.getHeaderField("Location");
						RunLogCat.i(TAG, i + "____location of SendDataPost(): " + location);
						Utils.writeLog(i + "____location of SendDataPost(): " + location);
						// A session cookie set on a 302 hop goes out with the next hops and calls.
						if (httpConn.getHeaderField("Set-Cookie") != null) {
							cookie = httpConn.getHeaderField("Set-Cookie");
						}
						// The current hop is closed here because initHttpConn is about to replace
						// the only reference to it.
						httpConn.disconnect();  
						// The false flag only skips the HttpsURLConnection cast; an https Location
						// still opens over TLS, since HttpsURLConnection is a subclass of
						// HttpURLConnection.
						initHttpConn(false, readTimeout, connectTimeout, location, "GET");
						httpConn.setRequestMethod("GET");
						if(cookie != null) {
							httpConn.setRequestProperty("Cookie", cookie);
						}
						RunLogCat.i(TAG, i + "____cookie of SendDataPost(): " + cookie);
						Utils.writeLog(i + "____cookie of SendDataPost(): " + cookie);
						httpConn.connect();//连接  
						// getResponseCode sends the GET and reads its status; the loop condition
						// then decides whether another hop follows.
						rspCode = httpConn.getResponseCode();
						Utils.writeLog(i + " GET response code after 302: " + rspCode);
					} else {
						break;
					}
				}while(rspCode == HttpURLConnection.HTTP_MOVED_TEMP && i < 5);
			}
			if (rspCode == HttpURLConnection.HTTP_OK) {
				// The final hop's Set-Cookie value replaces the stored cookie; a hop without one
				// keeps it.
				if (httpConn.getHeaderField("Set-Cookie") != null) {
					cookie = httpConn.getHeaderField("Set-Cookie");
				}
				// Decoded with the caller's encode; an unknown charset name throws
				// UnsupportedEncodingException, caught below, and the method returns null.
				BufferedReader br = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), encode));
				StringBuffer rspBuf = new StringBuffer();
				int count = 1024;
				char[] readChars = new char[count];
				int result;
				do {
					result = br.read(readChars, 0, count);
					if (result > 0) {
						String temp = new String(readChars, 0, result);
						rspBuf.append(temp);
					}
				} while (result != -1);
				response = rspBuf.toString();
				br.close();
				httpConn.getInputStream().close();
				httpConn.disconnect();
			}
			return response;
		} catch (Exception e) {
			// Every exception clears response and returns null after logging the stack; the stored
			// cookie keeps any value set before the failure.
			response = null;
			StackTraceElement[] messages = e.getStackTrace();
			int length = messages.length;
			StringBuffer message = new StringBuffer(e.getLocalizedMessage() + "\n");
			for (int i = 0; i < length; i++) {
				message.append(messages[i].toString() + "\n");
			}
			Utils.writeLog("HttpDataTransfer sendDataPost Exception=" + message.toString());
			e.printStackTrace();
			return response;
		}
	}

	/**
	 * Sends a GET through the shared client with the saved cookies, following every redirect when
	 * autoRedirect is true and refusing 302 when false. Only IOException and its subclass
	 * ClientProtocolException are caught, so a runtime exception such as a malformed URL rejected
	 * by HttpGet reaches the caller.
	 */
	public String get(String url, boolean autoRedirect, String encode) {
		try {
			
			HttpGet httpGet = new HttpGet(url);
			// Accept-Charset names the same charset later used to decode the body.
			httpGet.setHeader("Accept-Charset", encode);
			httpGet.setHeader("User-Agent", "G3WLAN");  
			// With ManulRedirectHandler a 302 comes back unfollowed, so handlerHttpResponse sees
			// 302 and returns null.
			if(!autoRedirect) {	//不重定向
				httpclient.setRedirectHandler(new ManulRedirectHandler());
			} else {
				httpclient.setRedirectHandler(new DefaultRedirectHandler());
			}
			Header[] headers=httpGet.getAllHeaders();
			RunLogCat.i(TAG, "===========Request Header===========");
			for (Header h : headers) {
				RunLogCat.i(TAG,h.getName()+"=" + h.getValue());
			}
			// On the first call cookieStore is null and the client keeps its own store; later
			// calls put the saved store back.
			if(cookieStore != null) {
				httpclient.setCookieStore(cookieStore);
			}
			HttpResponse httpRes=httpclient.execute(httpGet);
			// Saved after execute, so cookies from this reply, including those set on followed
			// redirects, go with the next request of any Apache-based method.
			cookieStore=httpclient.getCookieStore();
			return handlerHttpResponse(httpRes, encode);
		} catch (ClientProtocolException e) {
			StackTraceElement[] messages = e.getStackTrace();
			int length = messages.length;
			StringBuffer message = new StringBuffer(e.getLocalizedMessage() + "\n");
			for (int i = 0; i < length; i++) {
				message.append(messages[i].toString() + "\n");
			}
			Utils.writeLog("HttpDataTransfer get Exception=" + message.toString());
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			
			StackTraceElement[] messages = e.getStackTrace();
			int length = messages.length;
			StringBuffer message = new StringBuffer(e.getLocalizedMessage() + "\n");
			for (int i = 0; i < length; i++) {
				message.append(messages[i].toString() + "\n");
			}
			Utils.writeLog("HttpDataTransfer get Exception=" + message.toString());
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Fetches url with redirects always followed and the saved cookies, and returns the 200
	 * response body as a raw stream that the caller must read and close; any other status or an IO
	 * failure returns null.
	 */
	public InputStream getVerifyCode(String url, String encode) {//获取验证码
		try {
			HttpGet httpGet = new HttpGet(url);
			httpGet.setHeader("Accept-Charset", encode);
			httpGet.setHeader("User-Agent", "G3WLAN");  
			httpclient.setRedirectHandler(new DefaultRedirectHandler());
			Utils.writeLog("getVerifyCode image  url:" + url);
			Header[] headers = httpGet.getAllHeaders();
			RunLogCat.i(TAG,"===========Request Header===========");
			Utils.writeLog("===========Request Header===========");
			for (Header h : headers) {
				RunLogCat.i(TAG,h.getName()+"=" + h.getValue());
				Utils.writeLog("===========Request Header===========");
			}
			if(cookieStore != null) {
				httpclient.setCookieStore(cookieStore);
			} else {
				Utils.writeLog("cookies is null");
			}
			Utils.writeLog("httpclient.execute");
			HttpResponse httpRes = httpclient.execute(httpGet);
			// Saved before the status check, so cookies from a non-200 reply are still kept for
			// the next request.
			cookieStore=httpclient.getCookieStore();
			StatusLine status = httpRes.getStatusLine();  
	        int code = status.getStatusCode();  
	        // The entity stream is returned unread; it holds the shared client's connection until
	        // the caller consumes or closes it.
	        if (code == 200) {
				return httpRes.getEntity().getContent();
			}
		} catch (ClientProtocolException e) {
			StackTraceElement[] messages = e.getStackTrace();
			int length = messages.length;
			StringBuffer message = new StringBuffer(e.getLocalizedMessage() + "\n");
			for (int i = 0; i < length; i++) {
				message.append(messages[i].toString() + "\n");
			}
			Utils.writeLog("HttpDataTransfer get Exception=" + message.toString());
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			StackTraceElement[] messages = e.getStackTrace();
			int length = messages.length;
			StringBuffer message = new StringBuffer(e.getLocalizedMessage() + "\n");
			for (int i = 0; i < length; i++) {
				message.append(messages[i].toString() + "\n");
			}
			Utils.writeLog("HttpDataTransfer get Exception=" + message.toString());
			e.printStackTrace();
			return null;
		}
		// Reached for every status other than 200.
		return null;
	}
	
	/**
	 * Posts data as a plain StringEntity through the shared client, with the saved cookies and the
	 * redirect rule chosen by autoRedirect, returning the 200 body via handlerHttpResponse. Unlike
	 * get it catches every Exception, so a null data or a failing preference lookup is logged and
	 * gives null.
	 */
	public String post(String url, String data, boolean autoRedirect, String encode){
		
		try {
			HttpPost httpPost = new HttpPost(url);
			httpPost.setHeader("Accept-Charset", encode);
			
			
			
			// The User-Agent follows the is_new_interface flag of the preference object reached
			// from the application object, read anew on each call.
			if (CMCCApplication.capp.getCMCCManager().getMperferce().is_new_interface) {
				httpPost.setHeader("User-Agent", "CMCCWIFI");
			}else {
				httpPost.setHeader("User-Agent", "G3WLAN");
			}
			
			// A null content type picks the plain StringEntity branch; the entity is null only
			// when its charset is unsupported, and the request then goes out without a body.
			HttpEntity entity = getHttpEntity(data, null);
			if(entity != null) {
				httpPost.setEntity(entity);
			}
			Header[] headers=httpPost.getAllHeaders();
			for (Header h : headers) {
				RunLogCat.i(TAG,h.getName()+"=" + h.getValue());
			}
			if(!autoRedirect) {	//不重定向
				httpclient.setRedirectHandler(new ManulRedirectHandler());
			} else {
				httpclient.setRedirectHandler(new DefaultRedirectHandler());
			}
			if(cookieStore != null) {
				httpclient.setCookieStore(cookieStore);
			} else {
				Utils.writeLog("cookies is null");
			}
			HttpResponse httpRes = httpclient.execute(httpPost);
			cookieStore=httpclient.getCookieStore();
			return handlerHttpResponse(httpRes, encode);
		} catch (ClientProtocolException e) {
			StackTraceElement[] messages = e.getStackTrace();
			int length = messages.length;
			StringBuffer message = new StringBuffer(e.getLocalizedMessage() + "\n");
			for (int i = 0; i < length; i++) {
				message.append(messages[i].toString() + "\n");
			}
			Utils.writeLog("HttpDataTransfer post Exception=" + message.toString());
			e.printStackTrace();
		
		} catch (Exception e) {
			StackTraceElement[] messages = e.getStackTrace();
			int length = messages.length;
			StringBuffer message = new StringBuffer(e.getLocalizedMessage() + "\n");
			for (int i = 0; i < length; i++) {
				message.append(messages[i].toString() + "\n");
			}
			Utils.writeLog("HttpDataTransfer post Exception=" + message.toString());
			e.printStackTrace();
		
		}
		return null;
	}
	
	/**
	 * Same request, cookie and redirect handling as post; new_post true lets the User-Agent follow
	 * is_new_interface, while new_post false always sends G3WLAN without reading the preference
	 * object, even when the flag is set.
	 */
	public String Packagepost(String url, String data, boolean autoRedirect, String encode,boolean new_post) {

		try {
			HttpPost httpPost = new HttpPost(url);
			httpPost.setHeader("Accept-Charset", encode);
			if (new_post) {
				if (CMCCApplication.capp.getCMCCManager().getMperferce().is_new_interface) {
					httpPost.setHeader("User-Agent", "CMCCWIFI");
				}else {
					httpPost.setHeader("User-Agent", "G3WLAN");
				}
			}else {
				httpPost.setHeader("User-Agent", "G3WLAN");
			}
			
			
			HttpEntity entity = getHttpEntity(data, null);
			if (entity != null) {
				httpPost.setEntity(entity);
			}

			Header[] headers = httpPost.getAllHeaders();
			for (Header h : headers) {
				RunLogCat.i(TAG, h.getName() + "=" + h.getValue());
			}
			if (!autoRedirect) { // 不重定向
				httpclient.setRedirectHandler(new ManulRedirectHandler());
			} else {
				httpclient.setRedirectHandler(new DefaultRedirectHandler());
			}
			if (cookieStore != null) {
				httpclient.setCookieStore(cookieStore);
			} else {
				Utils.writeLog("cookies is null");
			}
			HttpResponse httpRes = httpclient.execute(httpPost);
			cookieStore = httpclient.getCookieStore();
			return handlerHttpResponse(httpRes, encode);
		} catch (ClientProtocolException e) {
			StackTraceElement[] messages = e.getStackTrace();
			int length = messages.length;
			StringBuffer message = new StringBuffer(e.getLocalizedMessage() + "\n");
			for (int i = 0; i < length; i++) {
				message.append(messages[i].toString() + "\n");
			}
			Utils.writeLog("HttpDataTransfer post Exception=" + message.toString());
			e.printStackTrace();
		} catch (Exception e) {
			StackTraceElement[] messages = e.getStackTrace();
			int length = messages.length;
			StringBuffer message = new StringBuffer(e.getLocalizedMessage() + "\n");
			for (int i = 0; i < length; i++) {
				message.append(messages[i].toString() + "\n");
			}
			Utils.writeLog("HttpDataTransfer post Exception=" + message.toString());
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * Logs every response header, then, only for status 200, decodes the entity with
	 * Utils.inputStream2String using encode, stores it in response and returns it. Any other
	 * status, such as a 302 left unfollowed by ManulRedirectHandler, returns null with response
	 * unchanged; an IOException while reading is logged and also gives null.
	 */
	private String handlerHttpResponse(HttpResponse httpRes, String encode) {
		try {
			Header[] headers=httpRes.getAllHeaders();
			for (Header h : headers) {
				RunLogCat.i(TAG,h.getName() + "=" + h.getValue());
			}
			httpclient.getCookieStore();
			httpRes.getFirstHeader("Set-Cookie");
			StatusLine status = httpRes.getStatusLine();  
			int code = status.getStatusCode();  
			RunLogCat.i(TAG, "Response Code of post(): " + code);
			Utils.writeLog("Response Code of post(): " + code);
			if (code == 200) {
				InputStream is = httpRes.getEntity().getContent();
				response = Utils.inputStream2String(is, encode);
				return response;
			}
		} catch (IOException e) {
			StackTraceElement[] messages = e.getStackTrace();
			int length = messages.length;
			StringBuffer message = new StringBuffer(e.getLocalizedMessage() + "\n");
			for (int i = 0; i < length; i++) {
				message.append(messages[i].toString() + "\n");
			}
			Utils.writeLog("HttpDataTransfer handlerHttpResponse Exception=" + message.toString());
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 打印Cookie
	 * */
	private void writeLogCookie(CookieStore cookieStore) {
		List<Cookie>mCookies=cookieStore.getCookies();
		if (mCookies.isEmpty()) {
			Utils.writeLog("None");
		} 
		Utils.writeLog("===========begin println cookie===========");
		for (int i = 0; i < mCookies.size(); i++) {
			Cookie cookie=mCookies.get(i);
			Utils.writeLog("cookiename==" + cookie.getName());
			Utils.writeLog("cookieValue==" + cookie.getValue());
			Utils.writeLog("Domain==" + cookie.getDomain());
			Utils.writeLog("Path==" + cookie.getPath());
			Utils.writeLog("Version==" + cookie.getVersion());
		}
		Utils.writeLog("end  println cookie.");
	}

	/**
	 * Builds the request body from parameter according to Content_Type; every caller in this class
	 * passes null, so each gets a StringEntity of parameter with that class's default content type
	 * and charset. An UnsupportedEncodingException leaves the result null, which callers treat as
	 * no body; a null parameter is not caught here and reaches the caller.
	 */
	private HttpEntity getHttpEntity(String parameter, String Content_Type) {
		HttpEntity entity = null;
		try {
			if(Content_Type != null) {
				if(Content_Type.equals("application/x-www-form-urlencoded")) {
					List<NameValuePair> paramList = new ArrayList<NameValuePair>();
					// Splits on & and then at the first =, so a=1&b=x=y gives (a, 1) and (b, x=y);
					// a piece without = makes indexOf return -1 and substring throw, uncaught
					// here. UrlEncodedFormEntity encodes the values again, so %20 in the input is
					// sent as %2520.
					String[] paramArray = parameter.split("&");
					for (String param : paramArray) {
						String key = param.substring(0, param.indexOf("="));
						String value = param.substring(param.indexOf("=") + 1);
						paramList.add(new BasicNameValuePair(key, value));
					}
					entity = new UrlEncodedFormEntity(paramList);
				} else {
					entity = new StringEntity(parameter, Content_Type);
				}
			} else {
				entity = new StringEntity(parameter);
			}
		} catch (UnsupportedEncodingException e) {
		}
		return entity;
	}
	
	
	
	/**
	 * Same as post except that the User-Agent is always the value post uses when is_new_interface
	 * is true, and the preference object is never read.
	 */
	public String VerifyCodepost(String url, String data, boolean autoRedirect, String encode){
		try {
			HttpPost httpPost = new HttpPost(url);
			httpPost.setHeader("Accept-Charset", encode);
			httpPost.setHeader("User-Agent", "CMCCWIFI");  
			HttpEntity entity = getHttpEntity(data, null);
			if(entity != null) {
				httpPost.setEntity(entity);
			}
			Header[] headers=httpPost.getAllHeaders();
			for (Header h : headers) {
				RunLogCat.i(TAG,h.getName()+"=" + h.getValue());
			}
			if(!autoRedirect) {	//不重定向
				httpclient.setRedirectHandler(new ManulRedirectHandler());
			} else {
				httpclient.setRedirectHandler(new DefaultRedirectHandler());
			}
			if(cookieStore != null) {
				httpclient.setCookieStore(cookieStore);
			} else {
				Utils.writeLog("cookies is null");
			}
			HttpResponse httpRes = httpclient.execute(httpPost);
			cookieStore=httpclient.getCookieStore();
			return handlerHttpResponse(httpRes, encode);
		} catch (ClientProtocolException e) {
			StackTraceElement[] messages = e.getStackTrace();
			int length = messages.length;
			StringBuffer message = new StringBuffer(e.getLocalizedMessage() + "\n");
			for (int i = 0; i < length; i++) {
				message.append(messages[i].toString() + "\n");
			}
			Utils.writeLog("HttpDataTransfer post Exception=" + message.toString());
			e.printStackTrace();
		
		} catch (Exception e) {
			StackTraceElement[] messages = e.getStackTrace();
			int length = messages.length;
			StringBuffer message = new StringBuffer(e.getLocalizedMessage() + "\n");
			for (int i = 0; i < length; i++) {
				message.append(messages[i].toString() + "\n");
			}
			Utils.writeLog("HttpDataTransfer post Exception=" + message.toString());
			e.printStackTrace();
		
		}
		return null;
	}
	
	/**
	 * Behaves as getVerifyCode step for step: redirects always followed, saved cookies sent and
	 * kept, the raw body stream returned only for 200 and null otherwise.
	 */
	public InputStream getImageVerifyCode(String url, String encode) {//获取验证码
		try {
			HttpGet httpGet = new HttpGet(url);
			httpGet.setHeader("Accept-Charset", encode);
			httpGet.setHeader("User-Agent", "G3WLAN");  
			httpclient.setRedirectHandler(new DefaultRedirectHandler());
			Utils.writeLog("getVerifyCode image  url:" + url);
			Header[] headers = httpGet.getAllHeaders();
			RunLogCat.i(TAG,"===========Request Header===========");
			Utils.writeLog("===========Request Header===========");
			for (Header h : headers) {
				RunLogCat.i(TAG,h.getName()+"=" + h.getValue());
				Utils.writeLog("===========Request Header===========");
			}
			if(cookieStore != null) {
				httpclient.setCookieStore(cookieStore);
			} else {
				Utils.writeLog("cookies is null");
			}
			Utils.writeLog("httpclient.execute");
			HttpResponse httpRes = httpclient.execute(httpGet);
			cookieStore=httpclient.getCookieStore();
			StatusLine status = httpRes.getStatusLine();  
	        int code = status.getStatusCode();  
	        if (code == 200) {
				return httpRes.getEntity().getContent();
			}
		} catch (ClientProtocolException e) {
			StackTraceElement[] messages = e.getStackTrace();
			int length = messages.length;
			StringBuffer message = new StringBuffer(e.getLocalizedMessage() + "\n");
			for (int i = 0; i < length; i++) {
				message.append(messages[i].toString() + "\n");
			}
			Utils.writeLog("HttpDataTransfer get Exception=" + message.toString());
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			StackTraceElement[] messages = e.getStackTrace();
			int length = messages.length;
			StringBuffer message = new StringBuffer(e.getLocalizedMessage() + "\n");
			for (int i = 0; i < length; i++) {
				message.append(messages[i].toString() + "\n");
			}
			Utils.writeLog("HttpDataTransfer get Exception=" + message.toString());
			e.printStackTrace();
			return null;
		}
		return null;
	}
	
	
	
	/**
	 * Redirect handler installed whenever a caller passes autoRedirect false.
	 */
	class ManulRedirectHandler extends DefaultRedirectHandler {
		/**
		 * Follows a redirect only when the default handler would and the status is not 302, so a
		 * 302 comes back to the caller while other codes the default accepts, such as 303, are
		 * still followed.
		 */
		@Override
		public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
			return super.isRedirectRequested(response, context) && 
					response.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_MOVED_TEMP;	//302不重定向
		}
		
		@Override
		public URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException {
			return super.getLocationURI(response, context);
		}
	}

}
