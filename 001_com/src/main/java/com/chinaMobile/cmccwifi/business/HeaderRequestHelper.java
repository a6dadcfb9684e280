/*
 * Builds a small string header map from RequestHeaderModule and sends it to the download endpoint
 * of ApiClient's second service, leaving the response to the caller's callback. fillHeaderParams
 * has to be called before sendRequest, which reads the stored map.
 */
package com.chinamobile.cmccwifi.business;

import android.content.Context;

import com.chinamobile.cmccwifi.datamodule.RequestHeaderModule;
import com.chinamobile.cmccwifi.api.ApiClient;
import com.chinamobile.cmccwifi.api.ApiService;
import com.chinamobile.cmccwifi.utils.WifiUtils;

import java.util.HashMap;

import okhttp3.ResponseBody;

public class HeaderRequestHelper {
    /**
     * Holds only the terminal, platform, app and channel fields; null until fillHeaderParams runs.
     */
    private HashMap<String, String> requestHeaders;

    public HeaderRequestHelper() {
    }

    /**
     * Each call replaces the map; mobileNo only feeds RequestHeaderModule and is not itself added
     * to the map.
     */
    public void fillHeaderParams(Context context, String mobileNo, String imei) {
        RequestHeaderModule requestHeaderModule = RequestHeaderModule.initRequestHeader(context, WifiUtils.getConnectedSsid(context.getApplicationContext()), mobileNo);
        this.requestHeaders = new HashMap<String, String>();
        this.requestHeaders.put("terminalType", requestHeaderModule.getTerminalType());
        this.requestHeaders.put("osPlatform", requestHeaderModule.getOsPlatform());
        this.requestHeaders.put("appVersion", requestHeaderModule.getAppVersion());
        this.requestHeaders.put("appName", requestHeaderModule.getAppName());
        this.requestHeaders.put("channelCode", requestHeaderModule.getChannelCode());
        this.requestHeaders.put("ak", requestHeaderModule.getAk());
    }

    public void sendRequest(Context context, ApiClient.ResultCallback<ResponseBody> callback) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("requestHeader", requestHeaders);
        ApiService downloadService = ApiClient.getInstance().createSecondService(ApiService.class);
        // The header map itself is the request's argument; the callback receives the raw
        // ResponseBody.
        downloadService.downloadWebTrends(requestHeaders).enqueue(callback);
    }
}
