/*
 * Builds the common header bean sent with server requests: SIM and device identifiers, screen
 * size, OS and app versions, fixed protocol constants, and WLAN access details taken from an
 * optional JSON object. Each call creates a new bean, and most device values come from
 * CmccWifiUtils helpers.
 */
package com.chinamobile.cmccwifi.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.chinamobile.cmccwifi.bean.RequestHeadBean;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class RequestHeadBuilder {

    public static RequestHeadBean buildRequestHead(Context ctx, JSONObject keyJsonObject) {

        String wlanacName = "";
        String wlanuserip = "";
        String wlanacip = "";
        String wlanacssidFromUrl = "";
        String wlanssid = "";

        // With a null JSON object every WLAN field stays empty, including the SSID. With an object
        // that lacks "ssid", the SSID defaults to "CMCC-WEB".
        if (null != keyJsonObject) {
            wlanacName = keyJsonObject.optString("wlanacname", "");
            wlanuserip = keyJsonObject.optString("wlanuserip", "");
            wlanacip = keyJsonObject.optString("wlanacip", "");
            wlanssid = keyJsonObject.optString("ssid", "CMCC-WEB");
            wlanacssidFromUrl = keyJsonObject.optString("wlanacssid", "");
        }

        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        RequestHeadBean rhb = new RequestHeadBean();
        // One clock reading feeds both sequence and timestamp, so both describe the same instant;
        // the timestamp is formatted in the device's default time zone.
        long now = CmccWifiUtils.getCurrentTimeMillis();
        SimpleDateFormat ddf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String timestamp = ddf.format(new Date(now));
        rhb.setSequence(String.valueOf(now));
        rhb.setVersion("1.0.0");
        rhb.setTimeZone("8");
        rhb.setDst("0");
        rhb.setTimestamp(timestamp);
        rhb.setTerminalType("Mobile");
        rhb.setIccid(CmccWifiUtils.getSimSerialNumber(tm));
        rhb.setImsi(CmccWifiUtils.getImsi(tm));
        rhb.setImei(CmccWifiUtils.getImei(tm));
        rhb.setUa(CmccWifiUtils.getDeviceModel());
        final DisplayMetrics display = ctx.getResources().getDisplayMetrics();
        // Width and height in pixels joined by '*', for example 1080*1920.
        rhb.setScreen(display.widthPixels + "*" + display.heightPixels);
        rhb.setOsPlatform(CmccWifiUtils.getPlatformName(ctx));
        rhb.setOsVersion(CmccWifiUtils.getAndroidRelease());
        rhb.setAppVersion(CmccWifiUtils.getVersionName(ctx));                
        rhb.setAppType("1");
        rhb.setAppName("CMCCWIFI");
        // A non-empty wlanacssid takes precedence; otherwise the ssid value chosen above is used.
        if (!wlanacssidFromUrl.equals("")) {
            rhb.setWlanSsid(wlanacssidFromUrl);
        } else {
            rhb.setWlanSsid(wlanssid);
        }
        rhb.setProvinceId("000");
        WifiManager wifiManager = (WifiManager) ctx
                .getSystemService(Context.WIFI_SERVICE);
        rhb.setWlanRssi("");               
        rhb.setMac(CmccWifiUtils.getMacAddress(ctx));
        rhb.setWlanAcName(wlanacName);
        rhb.setWlanUserIp(wlanuserip);
        rhb.setWlanAcIp(wlanacip);
        rhb.setLac(CmccWifiUtils.getLacCode(tm));
        rhb.setChannelCode(CmccWifiUtils.getChannelCode(ctx));
        rhb.setAk(CmccWifiUtils.buildAuthKey(ctx));
        return rhb;
    }
}
