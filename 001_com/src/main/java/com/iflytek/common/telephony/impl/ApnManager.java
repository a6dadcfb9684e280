package com.iflytek.common.telephony.impl;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.iflytek.common.log.LogUtil;

/**
 * Reads the preferred APN of the phone. The system only lets privileged apps read the APN table,
 * so getApnInfo gives null where it is refused and the caller then uses no proxy.
 */
public final class ApnManager {

    private static final String TAG = "ApnManager";
    private static final Uri PREFER_APN_URI = Uri.parse("content://telephony/carriers/preferapn");

    private final Context mContext;
    private final TelephonyInfo mTelephonyInfo;

    public ApnManager(Context context, TelephonyInfo telephonyInfo) {
        mContext = context;
        mTelephonyInfo = telephonyInfo;
    }

    /**
     * Takes only the first row of the preferred-APN query. Gives null when there is no row or the
     * query throws. The cursor is closed on every path.
     */
    public ApnInfo getApnInfo() {
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(PREFER_APN_URI, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                ApnInfo info = new ApnInfo();
                info.setApn(column(cursor, "apn"));
                info.setProxyHost(column(cursor, "proxy"));
                info.setProxyPort(column(cursor, "port"));
                info.setUsername(column(cursor, "user"));
                info.setPassword(column(cursor, "password"));
                return info;
            }
        } catch (Exception e) {
            // The operator only goes into the log. A null TelephonyInfo logs an empty operator.
            LogUtil.e(TAG, "getApnInfo refused, operator " + (mTelephonyInfo == null ? "" : mTelephonyInfo.getSimOperator()), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * A column the row lacks gives null instead of a read at index -1.
     */
    private static String column(Cursor cursor, String name) {
        int index = cursor.getColumnIndex(name);
        return index < 0 ? null : cursor.getString(index);
    }
}
