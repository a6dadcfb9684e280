package com.chinamobile.cmccwifi.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import com.chinamobile.cmccwifi.d.NetworkException;
import com.chinamobile.cmccwifi.http.CMCCWifiAuthException;
import com.chinamobile.cmccwifi.utils.LogUtil2;

/**
 * One HTTP conversation with the portal (guide page, login, logout, password). It keeps the
 * cookie between requests: the cookie set by the caller, extended by every Set-Cookie the server
 * answers. GETs follow redirects themselves (collecting cookies), except
 * {@link #getRedirectLocation(String)}, which reports where the first answer points to.
 */
public class LoginRequest {
	private static final String TAG = "LoginRequest";
	private static final int DEFAULT_TIMEOUT = 15000;
	/**
	 * The first request plus up to 5 redirects, 6 requests in all.
	 */
	private static final int MAX_REDIRECTS = 5;

	private String cookie;
	private String responseCookie;
	private String responseBody;
	private String redirectResponse;
	private int responseCode = -1;

	public String getCookie() {
		return cookie;
	}

	public void setCookie(String cookie) {
		this.cookie = cookie;
	}

	/** The Set-Cookie values of the last answer, joined with "; ", or null. */
	public String getResponseCookie() {
		return responseCookie;
	}

	/** Body of the last answer. */
	public String getResponseBody() {
		return responseBody;
	}

	/** Same as {@link #getResponseBody()}, for {@link #request(boolean, String)}. */
	public String getResponse() {
		return responseBody;
	}

	/** Body of the redirect answer seen by {@link #getRedirectLocation(String)}, or null. */
	public String getRedirectResponse() {
		return redirectResponse;
	}

	public int getResponseCode() {
		return responseCode;
	}

	/**
	 * Requests url without following redirects. Returns the Location of a redirect answer, else
	 * url itself (the page is then in {@link #getResponseBody()}).
	 */
	public String getRedirectLocation(String url) throws CMCCWifiAuthException {
		redirectResponse = null;
		HttpURLConnection conn = null;
		try {
			conn = open(url, "GET", DEFAULT_TIMEOUT, DEFAULT_TIMEOUT);
			responseCode = conn.getResponseCode();
			readCookies(conn);
			String body = readBody(conn);
			String location = conn.getHeaderField("Location");
			// The body is read before the redirect check. On a redirect it goes to
			// redirectResponse and responseBody is cleared.
			if (responseCode >= 300 && responseCode < 400 && location != null) {
				redirectResponse = body;
				responseBody = null;
				// A relative Location is resolved against url.
				return new URL(new URL(url), location).toString();
			}
			responseBody = body;
			return url;
		} catch (IOException e) {
			throw new CMCCWifiAuthException(e, url);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** GET, following redirects; true when an answer below 400 arrived. */
	public boolean sendGet(boolean isHttps, String url) throws CMCCWifiAuthException {
		try {
			return exchange(url, "GET", null, DEFAULT_TIMEOUT, DEFAULT_TIMEOUT, null);
		} catch (IOException e) {
			throw new CMCCWifiAuthException(e, url);
		}
	}

	/** Form POST of data; true when an answer below 400 arrived. */
	public boolean sendPost(boolean isHttps, String url, String data, int connectTimeout,
			int readTimeout) throws CMCCWifiAuthException {
		try {
			return exchange(url, "POST", data, connectTimeout, readTimeout,
					"application/x-www-form-urlencoded");
		} catch (IOException e) {
			throw new CMCCWifiAuthException(e, url + "?" + data);
		}
	}

	/** POST to the free-SSID service, whose body is JSON. */
	public boolean sendFreeSsidPost(boolean isHttps, String url, String data, int connectTimeout,
			int readTimeout) throws CMCCWifiAuthException {
		try {
			return exchange(url, "POST", data, connectTimeout, readTimeout,
					"application/json;charset=UTF-8");
		} catch (IOException e) {
			throw new CMCCWifiAuthException(e, url + "?" + data);
		}
	}

	/** GET that reports failures as a {@link NetworkException}. */
	public boolean request(boolean isHttps, String url) throws NetworkException {
		try {
			return exchange(url, "GET", null, DEFAULT_TIMEOUT, DEFAULT_TIMEOUT, null);
		} catch (IOException e) {
			throw new NetworkException(NetworkException.REQ_STATUS_IOEX, e.toString(), url);
		}
	}

	private boolean exchange(String url, String method, String data, int connectTimeout,
			int readTimeout, String contentType) throws IOException {
		responseBody = null;
		String current = url;
		// At most 6 requests. If the 6th still redirects, false is returned and responseBody stays
		// null.
		for (int i = 0; i <= MAX_REDIRECTS; i++) {
			HttpURLConnection conn = open(current, method, connectTimeout, readTimeout);
			try {
				// A body is written only for a POST with data; a POST with null data sends none.
				if (data != null && "POST".equals(method)) {
					conn.setDoOutput(true);
					if (contentType != null) {
						conn.setRequestProperty("Content-Type", contentType);
					}
					OutputStream out = conn.getOutputStream();
					out.write(data.getBytes("UTF-8"));
					out.close();
				}
				responseCode = conn.getResponseCode();
				// Cookies are read on every hop, and open sends the merged cookie, so the next hop
				// already carries them.
				readCookies(conn);
				String location = conn.getHeaderField("Location");
				if (responseCode >= 300 && responseCode < 400 && location != null) {
					// A relative Location is resolved against the current address, not the first
					// url.
					current = new URL(new URL(current), location).toString();
					// A redirect continues as a GET without a body, even after a POST.
					method = "GET";
					data = null;
					continue;
				}
				responseBody = readBody(conn);
				LogUtil2.logInfo(TAG, method + " " + current + " -> " + responseCode);
				// True for any final answer below 400; responseCode holds the last hop's code.
				return responseCode < 400;
			} finally {
				conn.disconnect();
			}
		}
		return false;
	}

	private HttpURLConnection open(String url, String method, int connectTimeout, int readTimeout)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Redirects are followed by hand in exchange, so the Set-Cookie of each hop is collected.
		conn.setInstanceFollowRedirects(false);
		conn.setRequestMethod(method);
		conn.setConnectTimeout(connectTimeout);
		conn.setReadTimeout(readTimeout);
		conn.setUseCaches(false);
		conn.setRequestProperty("User-Agent", "CMCCWIFI");
		if (cookie != null && cookie.length() > 0) {
			conn.setRequestProperty("Cookie", cookie);
		}
		return conn;
	}

	private void readCookies(HttpURLConnection conn) {
		// Reset for each answer, so it holds only the last answer's cookies.
		responseCookie = null;
		Map<String, List<String>> headers = conn.getHeaderFields();
		if (headers == null) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
			// The status line has a null key; header names are compared without regard to case.
			if (entry.getKey() == null || !"Set-Cookie".equalsIgnoreCase(entry.getKey())) {
				continue;
			}
			for (String value : entry.getValue()) {
				// Only name=value is kept and attributes are dropped. Example: "a=1; Path=/" and
				// "b=2" give "a=1; b=2".
				String pair = value.split(";", 2)[0].trim();
				if (pair.length() == 0) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append("; ");
				}
				sb.append(pair);
			}
		}
		if (sb.length() > 0) {
			responseCookie = sb.toString();
			cookie = mergeCookies(cookie, responseCookie);
		}
	}

	/** Adds the name=value pairs of added to base, replacing pairs of the same name. */
	static String mergeCookies(String base, String added) {
		java.util.LinkedHashMap<String, String> pairs = new java.util.LinkedHashMap<String, String>();
		for (String source : new String[] { base, added }) {
			if (source == null) {
				continue;
			}
			for (String pair : source.split(";")) {
				pair = pair.trim();
				if (pair.length() == 0) {
					continue;
				}
				int eq = pair.indexOf('=');
				// A pair without '=', or one starting with '=', is keyed by the whole pair.
				// Example: base "a=1; b=2" and added "b=3; c=4" give "a=1; b=3; c=4"; b keeps its
				// place but takes the new value.
				pairs.put(eq > 0 ? pair.substring(0, eq) : pair, pair);
			}
		}
		StringBuilder sb = new StringBuilder();
		for (String pair : pairs.values()) {
			if (sb.length() > 0) {
				sb.append("; ");
			}
			sb.append(pair);
		}
		// If both inputs are null, the result is an empty string.
		return sb.toString();
	}

	private static String readBody(HttpURLConnection conn) throws IOException {
		InputStream in;
		// getInputStream throws for error answers. Their body is then read from the error stream,
		// which may be null and gives a null body.
		try {
			in = conn.getInputStream();
		} catch (IOException e) {
			in = conn.getErrorStream();
		}
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			String charset = charsetOf(conn.getContentType());
			// An unknown charset name throws UnsupportedEncodingException, an IOException, to the
			// caller.
			return out.toString(charset);
		} finally {
			in.close();
		}
	}

	private static String charsetOf(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					// Example: text/html; charset="GBK" gives GBK. A missing charset gives UTF-8.
					return part.substring(8).replace("\"", "").trim();
				}
			}
		}
		return "UTF-8";
	}
}
