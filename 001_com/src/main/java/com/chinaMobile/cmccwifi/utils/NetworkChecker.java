/*
 * Decides whether the device can reach the internet or is held behind a WLAN portal login. The
 * instance checkNetwork and the static checkNetWithoutPreLogin look only at the active connection
 * type, a login flag or state, and the connected SSID. The static checkNetwork(int, listener)
 * probes over HTTP on a new thread instead. That thread runs doCheckNetwork, which has
 * openConnection fill the shared static conn and follows 302 redirects until a Location carries
 * wlanuserip. It then passes the portal URL, its cookie and its query parameters to onJsonResult,
 * calls onStart when no portal appears, or calls onFinish on caught failures.
 */
package com.chinamobile.cmccwifi.utils;

import android.util.Log;

import com.chinamobile.cmccwifi.callback.JsonResultListener;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络检测器
 *
 */
public class NetworkChecker {

	/** Result of checkNetwork. */
	public interface ICallback {
		/** The network can be used now. */
		void onNetworkAvailable();

		/** The network needs a login first: true when the caller takes the user to log in. */
		boolean gotoLogin();

		/** The network cannot be used (the user was told). */
		void onNetworkInvalid();
	}

	private android.app.Activity activity;
	private android.content.Context dialogContext;
	private WlanStateChangeTool wlanStateChangeTool;

	/**
	 * @param activity the screen that asks
	 * @param dialogContext where the tip dialog opens (the screen or its group)
	 * @param wlanStateChangeTool the front-ground WLAN state of the manager
	 */
	public NetworkChecker(android.app.Activity activity, android.content.Context dialogContext,
			WlanStateChangeTool wlanStateChangeTool) {
		this.activity = activity;
		// Falls back to the activity, so the tip dialog in checkNetwork has a context even when
		// none is passed.
		this.dialogContext = dialogContext != null ? dialogContext : activity;
		this.wlanStateChangeTool = wlanStateChangeTool;
	}

	/**
	 * Whether the network can be used now: any mobile data connection; a WLAN that is logged in
	 * (isLogined); else a WLAN that needs no portal login (not a CMCC network, nor, with the
	 * roaming portal markers judgeRoaming set, a roaming one). Otherwise the callback may take
	 * the user to log in; if it does not, a tip is shown and onNetworkInvalid follows.
	 */
	public void checkNetwork(boolean isLogined, ICallback callback, String judgeRoaming) {
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) activity
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager is treated like having no active network, so control
		// reaches gotoLogin.
		android.net.NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		boolean available = false;
		if (info != null && info.isConnected()) {
			// Any connected type other than WLAN counts as usable; for example, mobile data with
			// isLogined false is still available.
			if (info.getType() != android.net.ConnectivityManager.TYPE_WIFI || isLogined) {
				available = true;
			} else {
				String ssid = WifiUtils.getConnectedSsid(activity);
				// The roaming test runs only when judgeRoaming is non-empty; its content is not
				// otherwise read.
				boolean needsLogin = WifiUtils.isCmccSsid(ssid) || (judgeRoaming != null && judgeRoaming.length() > 0
						&& RoamingTools.isRoamingSsid(ssid));
				available = !needsLogin;
			}
		}
		if (available) {
			callback.onNetworkAvailable();
			return;
		}
		// When the callback takes the user to log in, neither the tip nor onNetworkInvalid
		// follows.
		if (callback.gotoLogin()) {
			return;
		}
		// Dialog failures are only logged, so onNetworkInvalid is still reached after a tip that
		// could not be shown.
		try {
			CmccWifiUtils.showRewriteDialog(dialogContext, activity.getString(com.chinamobile.cmccwifi.R.string.tips),
					activity.getString(com.chinamobile.cmccwifi.R.string.score_no_internet), true,
					activity.getString(com.chinamobile.cmccwifi.R.string.ok), null, null).show();
		} catch (Exception e) {
			Log.e("NetworkChecker", "tip dialog", e);
		}
		callback.onNetworkInvalid();
	}

	/**
	 * Whether the network can be used without a portal login: mobile data, a WLAN the manager
	 * is logged in to, or a WLAN that is not a CMCC network.
	 */
	public static boolean checkNetWithoutPreLogin(android.content.Context context,
			com.chinamobile.cmccwifi.manager.CmccStateHolder manager) {
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) context
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return false;
		}
		if (info.getType() != android.net.ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		// Each link is null-checked; a connected manager state counts as logged in whatever the
		// SSID.
		if (manager != null && manager.getCmccState() != null && manager.getCmccState().getmConnState() != null
				&& manager.getCmccState().getmConnState().isConnected()) {
			return true;
		}
		// Any other WLAN is judged by SSID alone: one that does not match isCmccSsid is taken as
		// open.
		return !WifiUtils.isCmccSsid(WifiUtils.getConnectedSsid(context));
	}

	/**
	 * Static probe state shared by every call; conn is written by openConnection and read by
	 * doCheckNetwork, and temp and host are only cleared here.
	 */
	private static HttpURLConnection conn;
	private static String temp;
	private static String host;
	private static String redirectURL = "";
	private static String cookie = "";
	
	/**
	 * check网络连接
	 * 
	 * @param isAcProbe
	 * @param listener 
	 */
	public static void checkNetwork(final int isAcProbe,
			final JsonResultListener listener) {
		// Network I/O runs off the caller's thread, so the listener is called on this new thread,
		// not the caller's.
		new Thread(new Runnable() {
			@Override
			public void run() {
				doCheckNetwork(listener,isAcProbe);
			}
		}).start();
	}
	
	/**
	 * check 网络连接
	 * @param listener
	 */
	private static synchronized void doCheckNetwork(JsonResultListener listener, int isAcProbe) {
		// Synchronized together with the reset of the static fields, so one probe cannot see
		// another's redirect URL, cookie or connection.
		redirectURL = "http://www.baidu.com";
		temp = "";
		host = "";

		cookie = "";
		try {
			// The first request is plain HTTP; openConnection leaves conn null on failure, which
			// is turned into an IOException.
			openConnection(false, redirectURL, "GET");
			if (conn == null) {
				throw new IOException("open connection failed");
			}
			conn.setRequestMethod("GET");
			conn.connect();
			int resCode = conn.getResponseCode();
			LogUtil2.logDebug("CheckNetWork：", "rspCode=" + resCode);
			int i = 0;
			// Only 302 is followed, for at most six hops. A 200 or any other code ends the loop
			// with redirectURL unchanged, which later means onStart.
			while (resCode != HttpStatus.SC_OK
					&& resCode == HttpStatus.SC_MOVED_TEMPORARILY && i < 6) {
				redirectURL = conn.getHeaderField("Location");
				i++;
				LogUtil2.logDebug("CheckNetWork：", "i=" + i + " location="
						+ redirectURL);
				// 地址中无wlanuserip时继续跟随重定向
				if (redirectURL.indexOf("wlanuserip") == -1) {
					conn.disconnect();
					// Each hop picks HTTP or HTTPS from its own URL prefix.
					openConnection(redirectURL.startsWith("https"),
							redirectURL, "GET");
					if (conn == null) {
						throw new IOException("open connection failed");
					}
					conn.setRequestMethod("GET");
					conn.connect();
					resCode = conn.getResponseCode();
					LogUtil2.logDebug("CheckNetWork：", "i=" + i + " rspCode=" + resCode);
				} else{
					// The cookie is read from the response that pointed at the portal, before that
					// connection is closed.
					String cookieStr = getSetCookie(conn);
					if(cookieStr != null){
						cookie = cookieStr;
					}
					conn.disconnect();
					
					break;
				} 

			}
			// The outcome rests on the last redirect URL. If six 302 hops pass without wlanuserip,
			// the probe reports onStart as though already logged in.
			if (redirectURL.indexOf("wlanuserip") != -1) {
				LogUtil2.logDebug("CheckNetWork：", "未登录，重定向地址:" + redirectURL);
				LogUtil2.logDebug("CheckNetWork：", "cookie=" + cookie);
			
				
				// An unparsable portal URL is reported through onFinish, like a network error.
				HashMap<String, String> map = CmccWifiUtils.parseUrlParams(redirectURL);
				if(map == null){
					LogUtil2.logDebug("CheckNetWork：", "map为null，异常处理");
					listener.onFinish();
					return;
				}
				// Only these five keys are copied; absent ones are left out of the JSON rather
				// than written as null.
				JSONObject jsonObject = new JSONObject();
				
				if(map.get("wlanacname") != null){
					jsonObject.put("wlanacname", map.get("wlanacname"));
				}
				if(map.get("wlanacip") != null){
					jsonObject.put("wlanacip", map.get("wlanacip"));
					
				}
				if(map.get("wlanuserip") != null){
					jsonObject.put("wlanuserip", map.get("wlanuserip"));
				}
				if(map.get("ssid") != null){
					jsonObject.put("ssid", map.get("ssid"));
				}
				if(map.get("wlanacssid") != null){
					jsonObject.put("wlanacssid", map.get("wlanacssid"));
				}
				LogUtil2.logDebug("CheckNetWork：", "网络没通，重定向");
				listener.onJsonResult(redirectURL, cookie, jsonObject);
			} else {
				LogUtil2.logDebug("CheckNetWork：", "已经登录:" + redirectURL);		
				listener.onStart();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			Log.d("CheckNetWork：", "网络异常:MalformedURLException");
			listener.onFinish();
		} catch (IOException e) {
			e.printStackTrace();
			Log.d("CheckNetWork：", "网络异常:IOException");
			listener.onFinish();
		}catch( StringIndexOutOfBoundsException e){
			e.printStackTrace();
			Log.d("CheckNetWork：", "网络异常:StringIndexOutOfBoundsException");
			listener.onFinish();
		}catch (JSONException e) {
			e.printStackTrace();
			Log.d("CheckNetWork：", "JSON:JSONException");
			listener.onFinish();
		}
	}

	/**
	 * Returns the Set-Cookie header trimmed, or null when it is absent or reading it throws.
	 */
	private static String getSetCookie(HttpURLConnection conn) {
		String cookieStr = null;
		try {
			cookieStr = conn.getHeaderField("Set-Cookie");

			if (cookieStr != null) {
				cookieStr = cookieStr.trim();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cookieStr;
	}
	
	public static void openConnection(boolean isHttps, String urlAddress, String method) {

		// Cleared first, so a failed open leaves conn null, which callers test.
		conn = null;
		try {
			if (isHttps) {
				// The TLS context is initialised with default key and trust managers and a fresh
				// SecureRandom.
				SSLContext sslContext = SSLContext.getInstance("TLS");
	            sslContext.init(null, null, new SecureRandom());

				URL url = new URL(urlAddress);
				HttpsURLConnection httpsConn = (HttpsURLConnection) url.openConnection();
				httpsConn.setSSLSocketFactory(sslContext.getSocketFactory());
				conn = httpsConn;
			} else {	
				URL url = new URL(urlAddress);
				conn = (HttpURLConnection) url.openConnection();
			}
			
			// This static setter turns off automatic redirects for every HttpURLConnection in the
			// process; the instance setter below does it for this one. The redirect loop needs
			// both so it can see each 302.
			HttpURLConnection.setFollowRedirects(false);
			conn.setDoInput(true);	
			// The method argument only decides doOutput; callers still set the request method
			// themselves.
			if ("POST".equals(method)) {
				conn.setDoOutput(true);
			} else {
				conn.setDoOutput(false);
			}
			// Connect and read each time out after 15000 ms, so a stalled hop ends in an
			// IOException and onFinish.
			conn.setReadTimeout(15000);
			conn.setConnectTimeout(15000);
	
			conn.setRequestProperty("Accept-Charset", "gb2312");  
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");  
			conn.setRequestProperty("User-Agent", "G3WLAN");
			conn.setInstanceFollowRedirects(false);
			conn.setUseCaches(false);

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}
	}
}
