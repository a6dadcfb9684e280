/*
 * Builds a flat map of request fields from a RequestHeaderModule and the caller's arguments. It
 * then sends that map as XML to the deleteUserAccount endpoint. The map is held in a field, so
 * buildParams must run before sendRequest.
 */
package com.chinamobile.cmccwifi.business;

import android.content.Context;

import com.chinamobile.cmccwifi.bean.UserAccountDelResponseBean;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderModule;
import com.chinamobile.cmccwifi.api.ApiClient;
import com.chinamobile.cmccwifi.api.ApiService;
import com.chinamobile.cmccwifi.utils.MapToXmlUtils;
import com.chinamobile.cmccwifi.utils.WifiUtils;

import java.util.HashMap;

public class ShareRequestSender {

    /**
     * Written only by buildParams and read only by sendRequest. Each call to buildParams replaces
     * the whole map.
     */
    private HashMap<String, Object> params;

    public void buildParams(Context mContext, String sequence, String sceneId) {

        // The SSID is looked up first because the header module is initialised from it along with
        // the sequence.
        String currentSsid = WifiUtils.getConnectedSsid(mContext.getApplicationContext());
        RequestHeaderModule headerModule = RequestHeaderModule.initRequestHeader(mContext, currentSsid, sequence);

        params = new HashMap<>();
        params.put("sequence", headerModule.getSequence());
        params.put("version", headerModule.getVersion());
        params.put("timestamp", headerModule.getTimestamp());
        params.put("terminalType", headerModule.getTerminalType());
        // The sequence argument is also sent as mobileNo, and sceneId is sent as imei. These two
        // keys therefore carry the caller's values, not the header module's values.
        params.put("mobileNo", sequence);
        params.put("imei", sceneId);
        params.put("ua", headerModule.getUa());
        params.put("screen", headerModule.getScreen());
        params.put("osPlatform", headerModule.getOsPlatform());
        params.put("osVersion", headerModule.getOsVersion());
        params.put("appVersion", headerModule.getAppVersion());
        params.put("appName", headerModule.getAppName());
        params.put("wlanSsid", headerModule.getWlanSsid());
        params.put("apMac", headerModule.getWlanMacAddress());
        params.put("mac", headerModule.getMac());
        params.put("provinceId", headerModule.getProvinceId());
        params.put("wlanRssi", headerModule.getWlanRssi());
        params.put("lac", headerModule.getLac());
        params.put("channelCode", headerModule.getChannelCode());
        params.put("ak", headerModule.getAk());
    }


    public void sendRequest(Context mContext, ApiClient.ResultCallback<UserAccountDelResponseBean> listener) {


        HashMap<String, Object> root = new HashMap<>();
        // If buildParams has not run, params is still null here, and the request is built with a
        // null requestHeader.
        root.put("requestHeader", params);

        String xml = MapToXmlUtils.mapToXml(root);

        ApiService service = ApiClient.getInstance().createSecondService(ApiService.class);
        // The call is enqueued, so sendRequest returns at once and the result reaches the caller
        // only through the listener.
        service.deleteUserAccount(xml).enqueue(listener);
    }
}
