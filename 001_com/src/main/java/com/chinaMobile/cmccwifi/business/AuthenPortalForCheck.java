/*
 * Checks whether the device has open internet access by fetching a fixed probe page over HTTP and
 * inspecting the reply. detectLoginState delegates to detectLoginState_old, which asks
 * requestGuidePage to run a GET through a fresh HttpPageFetcher and then hands the fetcher's host
 * and body to checkIsLoginned. The result is 1 for online, 0 for offline and -1 when the request
 * fails or returns no body. The last usable body is kept for getResponse.
 */
package com.chinamobile.cmccwifi.business;

import android.content.Context;

import com.chinamobile.cmccwifi.d.NetworkException;
import com.chinamobile.cmccwifi.network.HttpPageFetcher;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.Utils;

public class AuthenPortalForCheck {

	private static final String BAIDU_HOST = "www.baidu.com";
	public static final String BAIDU_URL = "http://" + BAIDU_HOST;
	private static final String NEWS_BAIDU = "http://news.baidu.com";
	/**
	 * Holds the body of the latest detectLoginState_old call that got a non-empty reply; both
	 * failure branches reset it to null, so stale content never survives a failed probe.
	 */
	private String response;

	private boolean requestGuidePage(HttpPageFetcher httpForCheck,
			String url) {
		// Success depends only on sendDataGet returning true, not on the body's content; a
		// NetworkException is logged and yields false.
		boolean success = false;
		try {
			if (httpForCheck.sendDataGet(false, url)) {
				String result = httpForCheck.getResponse();
				if (result != null) {
					result.indexOf("cmcccs|login_req");
				}
				success = true;
			}
		} catch (NetworkException e) {
			e.printStackTrace();
			RunLogCat.i("AuthenPortalForCheck", "sendDataGet CMCCWifiAuthException in requestGuidePage:  " + e.toString());
			Utils.writeLog("sendDataGet CMCCWifiAuthException in requestGuidePage:  " + e.toString());
		}

		return success;
	}

	public int detectLoginState(Context ctx) {
		// The context is not consulted; the result is exactly what detectLoginState_old returns.
		return detectLoginState_old();

	}

	public String getResponse() {
		return response;
	}
	//ret:0 offline  1 online  -1 network error!
	public int detectLoginState_old() {
		int ret = -1;
		HttpPageFetcher httpForCheck = new HttpPageFetcher();
		if (requestGuidePage(httpForCheck, BAIDU_URL)) {
			// An empty body is treated like a missing one and reported as -1, not as offline.
			if ((httpForCheck.getResponse() != null)
					&& (httpForCheck.getResponse().length() > 0)) {
				response = httpForCheck.getResponse();
				if (checkIsLoginned(httpForCheck.getHost(),
						httpForCheck.getResponse())) {
					RunLogCat.i("AuthenPortalForCheck", "detectLoginState online!");
					Utils.writeLog("detectLoginState online!");
					ret = 1;
				} else {
					RunLogCat.i("AuthenPortalForCheck", "detectLoginState offline!");
					Utils.writeLog("detectLoginState offline!");
					ret = 0;
				}
			} else {
				response = null;
				RunLogCat.i("AuthenPortalForCheck", "detectLoginState network error! response is null!");
				Utils.writeLog("detectLoginState network error! response is null!");
				ret = -1;
			}
		} else {
			response = null;
			RunLogCat.i("AuthenPortalForCheck", "detectLoginState network error!");
			Utils.writeLog("detectLoginState network error!");
			ret = -1;
		}

		return ret;
	}


	// if login OK, received NEWS_BAIDU, and HOST is WWW_BAIDU.
	private boolean checkIsLoginned(String hostName, String strHtml) {
		boolean isLogined = false;
		if (BAIDU_HOST.equalsIgnoreCase(hostName)
				&& strHtml!=null && strHtml.indexOf(NEWS_BAIDU) >= 0) {
			RunLogCat.i("AuthenPortalForCheck","Already loginned!~");
			Utils.writeLog("Already loginned!~");
			isLogined = true;
		}

		return isLogined;
	}
	
}
