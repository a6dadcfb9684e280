package com.iflytek.common.telephony.impl;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Application-wide parameters that go with every request: product code, channel, version and the
 * SIM information.
 */
public final class AppConfig {

    /**
     * Key of the application's manifest meta-data entry that holds the app id.
     */
    static final String META_APP_ID = "IFLYTEK_APPID";

    private String mAppId;
    private String mProductCode;
    private String mChannelId;
    private String mVersion;
    private TelephonyInfo mTelephonyInfo;

    /**
     * Version and app id are read once, here. A failing lookup leaves them null instead of failing
     * construction. Product code, channel and telephony info stay null until their setters run.
     */
    public AppConfig(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            mVersion = info.versionName;
        } catch (Exception e) {
            mVersion = null;
        }
        try {
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // metaData is null when the application declares no meta-data.
            mAppId = app.metaData == null ? null : app.metaData.getString(META_APP_ID);
        } catch (Exception e) {
            mAppId = null;
        }
    }

    public String getAppId() {
        return mAppId;
    }

    public String getProductCode() {
        return mProductCode;
    }

    public void setProductCode(String productCode) {
        mProductCode = productCode;
    }

    public String getChannelId() {
        return mChannelId;
    }

    public void setChannelId(String channelId) {
        mChannelId = channelId;
    }

    public String getVersion() {
        return mVersion;
    }

    public TelephonyInfo getTelephonyInfo() {
        return mTelephonyInfo;
    }

    public void setTelephonyInfo(TelephonyInfo telephonyInfo) {
        mTelephonyInfo = telephonyInfo;
    }
}
