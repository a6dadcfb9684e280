package com.iflytek.common.telephony.impl;

import android.util.Base64;

/**
 * Base64 for the HTTP basic authentication of the APN proxy.
 */
public final class Base64Util {

    private Base64Util() {
    }

    public static String encode(byte[] data) {
        if (data == null) {
            return null;
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
