package com.iflytek.common.telephony.impl;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * SIM and operator information of the phone, read from TelephonyManager; a value the system
 * refuses (no permission, no SIM) is empty.
 */
public final class TelephonyInfo {

    private final TelephonyManager mTelephonyManager;

    public TelephonyInfo(Context context) {
        // With a null context every getter gives "" and isSimReady false.
        mTelephonyManager = context == null ? null
                : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** MCC+MNC of the SIM, e.g. "46000". */
    public String getSimOperator() {
        try {
            return mTelephonyManager == null ? "" : nonNull(mTelephonyManager.getSimOperator());
        } catch (Exception e) {
            return "";
        }
    }

    public String getNetworkOperator() {
        try {
            return mTelephonyManager == null ? "" : nonNull(mTelephonyManager.getNetworkOperator());
        } catch (Exception e) {
            return "";
        }
    }

    public String getImsi() {
        try {
            // Reading the subscriber id needs the phone-state permission. Without it the
            // SecurityException gives "".
            return mTelephonyManager == null ? "" : nonNull(mTelephonyManager.getSubscriberId());
        } catch (Exception e) {
            return "";
        }
    }

    public boolean isSimReady() {
        // Only SIM_STATE_READY counts. An absent, locked or unknown SIM gives false.
        return mTelephonyManager != null
                && mTelephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * Every string getter ends here or returns "", so callers need no null check.
     */
    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
