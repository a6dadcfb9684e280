package com.iflytek.common.telephony.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * State of the active network connection.
 */
public final class NetworkHelper {

    private final ConnectivityManager mConnectivityManager;

    public NetworkHelper(Context context) {
        // With a null context there is no manager. isConnected is then false and getNetworkType
        // -1.
        mConnectivityManager = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private NetworkInfo getActiveInfo() {
        // An exception from the system, e.g. a missing network-state permission, counts as no
        // network.
        try {
            return mConnectivityManager == null ? null : mConnectivityManager.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isConnected() {
        NetworkInfo info = getActiveInfo();
        return info != null && info.isConnected();
    }

    /**
     * ConnectivityManager.TYPE_* of the active network, -1 when there is none.
     */
    public int getNetworkType() {
        NetworkInfo info = getActiveInfo();
        return info == null ? -1 : info.getType();
    }
}
