/*
 * Reports connectivity as 1 when connected and -1 when not, from ConnectivityManager states. Wi-Fi
 * counts only if WLANUtils also returns a connected access point. The one-argument form checks
 * Wi-Fi first and falls back to mobile data; the two-argument form checks only the requested type.
 */
package com.chinamobile.cmccwifi.business;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

import com.chinamobile.cmccwifi.utils.WLANUtils;

public class NetworkUtil {
    public static int isNetworkAvailable(Context  context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // wifi状态优先
        NetworkInfo  wifiInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        State wifiState = wifiInfo.getState();
        if (State.CONNECTED == wifiState) {
            String connectedAp = WLANUtils.getConnectedAP(context);
            // A connected Wi-Fi with no access point from WLANUtils counts as unavailable, and
            // mobile data is not checked in that case.
            if (connectedAp == null) {
                return -1;
            }
        } else {
            //2G/3G状态
            NetworkInfo mobileInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // The UNKNOWN default makes a null mobile NetworkInfo count as not connected.
            State mobileState = State.UNKNOWN;
            if(null != mobileInfo){
                mobileState = mobileInfo.getState();
            }
            if (State.CONNECTED != mobileState) {
                return -1;
            }
        }
        // Reached when Wi-Fi is connected with a known access point, or when Wi-Fi is not
        // connected but mobile is.
        return 1;
    }
    /**
     * 判断2G/3G/wifi是否连接
     * @param context
     * @param networkType ConnectivityManager.TYPE_MOBILE / ConnectivityManager.TYPE_WIFI
     * @return 1 已连接, -1 未连接
     */
    public static int isNetworkAvailable(Context  context, int  networkType){
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any type other than TYPE_MOBILE or TYPE_WIFI goes to default and yields -1.
        switch (networkType) {
        case ConnectivityManager.TYPE_MOBILE:
            //2G/3G状态
            NetworkInfo mobileInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            State mobileState = State.UNKNOWN;
            if(null != mobileInfo){
                mobileState = mobileInfo.getState();
            }
            if (State.CONNECTED == mobileState) {
                return 1;
            }
            break;
        case ConnectivityManager.TYPE_WIFI:
            // wifi状态
            NetworkInfo  wifiInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            State wifiState = wifiInfo.getState();
            // The same rule as the one-argument form applies: a connected Wi-Fi without an access
            // point still returns -1.
            if (State.CONNECTED == wifiState) {
                String connectedAp = WLANUtils.getConnectedAP(context);
                if (connectedAp != null) {
                    return 1;
                }
            }
            break;
        default:
            break;
        }
        return -1;
    }
}
