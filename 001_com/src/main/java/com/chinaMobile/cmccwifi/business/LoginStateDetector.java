/*
 * Decides whether the device already has open internet access by fetching a plain-HTTP search home
 * page. It returns 1 when the page came from the expected host and contains a known news link, 0
 * for any other non-empty page, and -1 when the fetch failed or returned nothing. Each detection
 * uses a new HttpPageFetcher. The last body fetched is kept in response for callers.
 */
package com.chinamobile.cmccwifi.business;

import com.chinamobile.cmccwifi.d.NetworkException;
import com.chinamobile.cmccwifi.network.HttpPageFetcher;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.LogUtil2;

/**
 * 检测登录状态
 */
public class LoginStateDetector {
    /**
     * Holds the body of the last non-empty fetch; it is reset to null whenever detection ends as a
     * network fault.
     */
    private String response;

    /**
     * A NetworkException is logged and turned into false, so the caller treats it like any other
     * failed fetch.
     */
    private boolean fetchPage(HttpPageFetcher fetcher, String url) {
        boolean result = false;
        try {
            result = fetcher.sendDataGet(false, url);
        } catch (NetworkException e) {
            e.printStackTrace();
            LogUtil2.logInfo("AuthenPortalForCheck", "sendDataGet CMCCWifiAuthException in requestGuidePage:  " + e.toString());
            CmccWifiUtils.logMessage("sendDataGet CMCCWifiAuthException in requestGuidePage:  " + e.toString());
            result = false;
        }
        return result;
    }

    /**
     * Runs a fresh detection, and so a new network request, on every call.
     */
    public int getLoginState() {
        return detectLoginState();
    }

    public String getResponse() {
        return response;
    }

    /**
     * 检测是否已经认证上网：1 在线，0 未认证，-1 网络故障
     */
    public int detectLoginState() {
        HttpPageFetcher fetcher = new HttpPageFetcher();
        // 请求百度首页，根据返回内容判断是否在线
        String url = "http://www.baidu.com";
        if (fetchPage(fetcher, url)) {
            // A successful fetch with an empty or null body is still counted as a network fault
            // (-1), not as offline.
            if (fetcher.getResponse() != null && fetcher.getResponse().length() > 0) {
                response = fetcher.getResponse();
                // 认证成功
                if (checkLoggedIn(fetcher.getHost(), fetcher.getResponse())) {
                    LogUtil2.logInfo("AuthenPortalForCheck", "detectLoginState online!");
                    CmccWifiUtils.logMessage("detectLoginState online!");
                    return 1;
                } else {
                    // 未认证
                    LogUtil2.logInfo("AuthenPortalForCheck", "detectLoginState offline!");
                    CmccWifiUtils.logMessage("detectLoginState offline!");
                    return 0;
                }
            } else {
                response = null;
                LogUtil2.logInfo("AuthenPortalForCheck", "detectLoginState network error! response is null!");
                CmccWifiUtils.logMessage("detectLoginState network error! response is null!");
            }
        } else {
            response = null;
            LogUtil2.logInfo("AuthenPortalForCheck", "detectLoginState network error!");
            CmccWifiUtils.logMessage("detectLoginState network error!");
        }
        // 网络故障
        return -1;
    }

    // 判断是否已经认证：请求的主机为www.baidu.com且返回内容包含百度新闻链接
    private boolean checkLoggedIn(String url, String response) {
        if ("www.baidu.com".equalsIgnoreCase(url) && response != null && response.contains("http://news.baidu.com")) { // 已经认证
            LogUtil2.logInfo("AuthenPortalForCheck", "Already loginned!~");
            CmccWifiUtils.logMessage("Already loginned!~");
            return true;
        }
        return false;
    }
}
