package com.iflytek.base.speech.impl;

import android.content.Context;

import com.iflytek.common.telephony.impl.NetworkHelper;

/**
 * Whether the cloud speech engine can be reached (an active network connection).
 */
public class NetworkChecker {

    private final NetworkHelper helper;

    public NetworkChecker(Context context) {
        helper = new NetworkHelper(context);
    }

    /**
     * Only forwards to NetworkHelper; this class holds no other state.
     */
    public boolean isConnected() {
        return helper.isConnected();
    }
}
