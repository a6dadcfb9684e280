/*
 * Runs a cloud query about one Wi-Fi access point. doWifiCheck fills a WifiCheckInfo with this
 * app's package name and signing MD5s plus the caller's SSID, BSSID and DNS; buildRequest turns it
 * into JSON wrapped by WifiQueryClient.encodeRequest; sendRequest posts the bytes; and
 * queryWifiResult Base64-decodes the response's wifi_result into a string. Every step swallows
 * exceptions, so a null result stands for build, network and decode failures alike.
 */
package com.qihoo360.mobilesafe.wifiexam.cloudcheck;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.qihoo360.mobilesafe.cloudsafe.model.RespondMessage;
import com.qihoo360.mobilesafe.cloudsafe.utils.StringUtils;

import org.json.JSONObject;

public class WifiCloudCheckHelper {
    private static final String queryUrl = "http://wifi-query.example/WifiApQuery";

    /**
     * getInstance has no locking, and the context from the first call is kept for all later ones.
     */
    private static WifiCloudCheckHelper instance;
    private final Context appContext;
    private WifiQueryClient queryClient;

    private RespondMessage sendRequest(byte[] buf) {
        RespondMessage rsp = null;
        try {
            rsp = WifiQueryClient.sendQuery(buf, false, queryUrl, null);
        } catch (Exception e) {
        }
        return rsp;
    }

    private String getOwnPackageName() {
        String packagename = null;
        try {
            packagename = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(),
                    0).packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packagename;
    }

    private String queryWifiResult(WifiCheckInfo info) {
        try {
            byte[] buf = buildRequest(info);
            if (buf == null) {
                return null;
            }

            RespondMessage rsp = sendRequest(buf);
            // Repeats the checks sendQuery already applies, so a response that reaches this point
            // has a wifi_result and error code 0.
            if (rsp == null || rsp.wifi_result == null || rsp.error_code != 0) {
                return null;
            }

            byte[] encoded_result = rsp.wifi_result.toByteArray();

            // wifi_result holds Base64 text; the decoded bytes become a string in the platform
            // default charset.
            byte[] decodedBytes = Base64.decode(encoded_result, Base64.NO_WRAP);
            return new String(decodedBytes);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Concatenates the MD5 of each signing certificate; a single signature has no separator, while
     * with several each one is followed by a comma. Gives an empty string when there is no context
     * or the package lookup fails.
     */
    private String getSignatureMd5s(String pkg_name) {
        if (appContext == null)
            return "";

        StringBuilder output = new StringBuilder();
        try {
            PackageInfo info = appContext.getPackageManager().getPackageInfo(pkg_name,
                    PackageManager.GET_SIGNATURES);
            if (info != null && info.signatures != null && info.signatures.length > 0) {
                for (Signature s : info.signatures) {
                    output.append(StringUtils.getMD5(s.toByteArray()));
                    if (info.signatures.length > 1)
                        output.append(',');
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return output.toString();
    }

    /**
     * JSON shape: {"sdk_info":{"apk_name","apk_signature"},"ssid","bssid","dns"}; org.json drops a
     * key whose value is null, so a null SSID, BSSID or DNS is simply left out.
     */
    private byte[] buildRequest(WifiCheckInfo info) {
        try {
            // ap info
            JSONObject sdk_object = new JSONObject();
            sdk_object.put("apk_name", info.apkName);// not none
            sdk_object.put("apk_signature", info.apkSignature);// not none

            // whole request
            JSONObject wifi_object = new JSONObject();
            wifi_object.put("sdk_info", sdk_object);
            wifi_object.put("ssid", info.ssid);
            wifi_object.put("bssid", info.bssid);
            wifi_object.put("dns", info.dns);

            // build the whole protobuf request
            return queryClient.encodeRequest("wifi_sdk", "wifi", false, wifi_object.toString());
        } catch (Exception e) {
            return null;
        }
    }

    private static final String TAG = WifiCloudCheckHelper.class.getSimpleName();

    private WifiCloudCheckHelper(Context appContext) {
        this.appContext = appContext;
        queryClient = WifiQueryClient.getInstance(this.appContext);
    }

    public static WifiCloudCheckHelper getInstance(Context appContext) {
        if (instance == null) {
            instance = new WifiCloudCheckHelper(appContext);
        }
        return instance;
    }

    public String doWifiCheck(String bssid, String ssid, String dns) {
        WifiCheckInfo info = new WifiCheckInfo((byte) 0);
        info.apkName = getOwnPackageName();
        // The signature lookup targets this app's own package, so the request describes the
        // calling app, not the access point.
        info.apkSignature = getSignatureMd5s(info.apkName);

        // 此处的ssid是ap name，也就是wifi name
        // 此处的bssid是mac address
        info.bssid = bssid;
        info.ssid = ssid;
        info.dns = dns;

        return queryWifiResult(info);
    }
}
