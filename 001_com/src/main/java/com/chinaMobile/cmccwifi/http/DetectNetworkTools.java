/*
 * Checks whether the device has internet access past a login portal by fetching a fixed public
 * page through PortalHttpClient.get and searching the body for a known link. detectLoginState
 * returns 1 when the link is found, 0 when a page loads without it, and -1 when the request fails
 * or the body is empty. checkIsLoginned does the substring test, and each outcome is logged to
 * both RunLogCat and Utils.writeLog.
 */
package com.chinamobile.cmccwifi.http;

import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.Utils;

import java.util.Map;

public class DetectNetworkTools {
    private static final String BAIDU_HOST = "www.baidu.com";
    public static final String BAIDU_URL = "http://www.baidu.com";

    /**
     * baidu的新闻网址，返回的页面中包含这个网址即视为已经登录
     **/
    private static final String NEWS_BAIDU = "http://news.baidu.com";


    /**
     * 检测门户网络登录状态
     *
     * @return 1表示已登录, 0表示未登录， -1 表示网络错误
     */
    public static int detectLoginState() {
        // Stays -1 unless a non-empty body arrives, so a null response and an empty body both
        // count as a network error.
        int networkCode = -1;

        // Synchronous call: it blocks until the fetch ends or the 60000 ms connect or socket
        // timeout expires.
        HttpClientResponse httpRes = PortalHttpClient.get(BAIDU_URL, 60000L);

        if (httpRes != null) {
            if (httpRes.getResponse() != null && httpRes.getResponse().length() > 0) {

                RunLogCat.i("DetectNetworkTools", "response= " + httpRes.getResponse() + " code=" + httpRes.getCode());
                Utils.writeLog("detectLoginState response= " + httpRes.getResponse() + " code=" + httpRes.getCode());

                String location = null;
                Map<String, String> keyvalues = httpRes.getKeyValues();
                if (keyvalues != null) {
                    for (String key : keyvalues.keySet()) {
                        if (key.equalsIgnoreCase("host")) {
                            location = keyvalues.get(key);
                        }
                    }
                }

                // Any page that loads but lacks the link gives 0, including a page served in place
                // of the requested one.
                if (checkIsLoginned(BAIDU_HOST, httpRes.getResponse())) {
                    RunLogCat.i("DetectNetworkTools", "detectLoginState online!");
                    Utils.writeLog("detectLoginState online!");
                    networkCode = 1;
                } else {
                    RunLogCat.i("DetectNetworkTools", "detectLoginState offline!");
                    Utils.writeLog("detectLoginState offline!");
                    networkCode = 0;
                }

            } else {
                RunLogCat.i("DetectNetworkTools", "detectLoginState network error! response is null!");
                Utils.writeLog("detectLoginState network error! response is null!");
            }
        } else {
            RunLogCat.i("DetectNetworkTools", "detectLoginState network error!");
            Utils.writeLog("detectLoginState network error!");
        }
        return networkCode;
    }


    /**
     * 检测是否已经登录了
     */
    private static boolean checkIsLoginned(String url, String strHtml) {
        boolean reused = false;
        // Only the fixed host is recognised, so any other url returns false whatever the HTML
        // holds.
        if (BAIDU_HOST.equalsIgnoreCase(url)) {
            // Plain substring search, so the link may appear anywhere in the page; null HTML
            // counts as not logged in.
            if (null != strHtml && strHtml.indexOf(NEWS_BAIDU) >= 0) {
                RunLogCat.i("DetectNetworkTools", "Already loginned!~");
                Utils.writeLog("Already loginned!~");
                reused = true;
            } else {
                reused = false;
            }
        }

        return reused;
    }


}
