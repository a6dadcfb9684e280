/*
 * Gives callers a status-based front end to the roaming module singleton. Setup, teardown,
 * upgrade, login and logoff each forward to one IxtetorWifiRoaming call and map its integer
 * result, where 0 always means ROAMING_NO_ERROR. Hotspot lookup fills scanned entries in place
 * with roaming data keyed by SSID. The login check reads the connected SSID from WifiManager,
 * takes a checking page, expected content and user agent from the phone book record or config
 * defaults, and asks the roaming module whether the internet is reachable.
 */
package com.ixtetor.wifi.ct;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.ixtetor.wifi.config.ACNModules;
import com.ixtetor.wifi.database.ACNConfigDb;
import com.ixtetor.wifi.database.ACNPhoneBookDb;
import com.ixtetor.wifi.database.ACNPhoneBookDbRecord;
import com.ixtetor.wifi.roaming.IxtetorHotspotInfo;
import com.ixtetor.wifi.roaming.IxtetorWifiRoaming;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps IxtetorWifiRoaming and turns its integer result codes into RoamingStatus values.
 */
public class Roamings {
    /**
     * Never null once constructed. Used for moduleInit and to reach the Wi-Fi service.
     */
    private Context mContext;

    public Roamings(Context context) {
        // Rejecting null here makes a missing context fail at construction rather than later in
        // initialize or isLogin.
        if (context == null) {
            throw new NullPointerException("Roamings.context");
        }

        mContext = context;
    }

    /**
     * Passes the stored context to moduleInit. A result of 0 gives ROAMING_NO_ERROR, and any other
     * code, including negative ones, gives ROAMING_FAILURE.
     */
    public RoamingStatus initialize() {
        RoamingStatus status = RoamingStatus.ROAMING_NO_ERROR;

        int result = IxtetorWifiRoaming.sharedInstance().moduleInit(
                mContext);

        switch (result) {
            case 0:
                status = RoamingStatus.ROAMING_NO_ERROR;
                break;

            default:
                status = RoamingStatus.ROAMING_FAILURE;
                break;
        }

        return status;
    }

    /**
     * Uses the same mapping as initialize: only 0 counts as success.
     */
    public RoamingStatus release() {
        RoamingStatus status = RoamingStatus.ROAMING_NO_ERROR;

        int result = IxtetorWifiRoaming.sharedInstance()
                .moduleRelease();

        switch (result) {
            case 0:
                status = RoamingStatus.ROAMING_NO_ERROR;
                break;

            default:
                status = RoamingStatus.ROAMING_FAILURE;
                break;
        }

        return status;
    }

    public String getProviderName() {
        return "Ixtetor";
    }

    public String getPackageVersion() {
        return ACNModules.getInstance().getRoamingSdkVersion()
                .toString();
    }

    /**
     * Changes the given HotspotInfo objects in place and returns them, in scan order, in a new
     * list. A null scan list gives an empty list. An SSID the roaming module does not know gets
     * priority -1 and keeps its other fields.
     */
    public List<HotspotInfo> getHotspotInfo(List<HotspotInfo> scanlist) {
        List<HotspotInfo> list = new ArrayList<HotspotInfo>();

        if (scanlist != null) {
            for (int i = 0; i < scanlist.size(); i++) {
                HotspotInfo hotspot = scanlist.get(i);
                IxtetorHotspotInfo info = IxtetorWifiRoaming.sharedInstance()
                        .getHotspotInfo(hotspot.getSSID());
                if (info == null) {
                    hotspot.setPriority(-1);
                } else {
                    hotspot.setPriority(info.getPriority());
                    hotspot.setCountry(info.getCountryName());
                    hotspot.setKeys(info.getWEPKey());
                    hotspot.setOperators(info.getOperatorName());
                }

                list.add(hotspot);
            }
        }

        return list;
    }

    /**
     * Example: a result of 1021 maps to ROAMING_LOGIN_RADIUS_ERROR, 1040 to ROAMING_LOGIN_ABORT,
     * 255 to ROAMING_ACCESS_NETWORK_ERROR, and an unlisted code such as 1 to ROAMING_FAILURE.
     */
    public RoamingStatus login(String ssid, String userName, String password) {
        int res = IxtetorWifiRoaming.sharedInstance().login(ssid,
                userName, password);
        RoamingStatus status = RoamingStatus.ROAMING_NO_ERROR;

        // Map the roaming module's result codes to a status.
        switch (res) {
            case 0:
                status = RoamingStatus.ROAMING_NO_ERROR;
                break;

            case 100:
            case 102:
            case 1021:
            case 1023:
                status = RoamingStatus.ROAMING_LOGIN_RADIUS_ERROR;
                break;

            case 1040:
                status = RoamingStatus.ROAMING_LOGIN_ABORT;
                break;

            case 21:
            case 255:
            case 1009:
            case 1050:
                status = RoamingStatus.ROAMING_ACCESS_NETWORK_ERROR;
                break;

            default:
                status = RoamingStatus.ROAMING_FAILURE;
                break;
        }

        return status;
    }

    /**
     * Shares the network-error codes 21, 255, 1009 and 1050 with login but has no RADIUS or abort
     * cases, so a result of 1021 here gives ROAMING_FAILURE.
     */
    public RoamingStatus logoff() {
        int result = IxtetorWifiRoaming.sharedInstance().logoff();
        RoamingStatus status = RoamingStatus.ROAMING_NO_ERROR;

        switch (result) {
            case 0:
                status = RoamingStatus.ROAMING_NO_ERROR;
                break;

            case 21:
            case 255:
            case 1009:
            case 1050:
                status = RoamingStatus.ROAMING_ACCESS_NETWORK_ERROR;
                break;

            default:
                status = RoamingStatus.ROAMING_FAILURE;
                break;
        }

        return status;
    }

    /**
     * Returns null when the Wi-Fi service or its connection info is unavailable. isLogin treats
     * that the same as an empty SSID.
     */
    private String getCurrentSSID() {
        WifiManager wifiManager = (WifiManager) mContext
                .getSystemService(Context.WIFI_SERVICE);

        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();

            return wifiInfo != null ? wifiInfo.getSSID() : null;
        }

        return null;
    }

    /**
     * The status means: ROAMING_FAILURE when no SSID is known, ROAMING_LOGIN_ABORT when the
     * checking page shows internet access, and ROAMING_NO_ERROR otherwise.
     */
    public RoamingStatus isLogin() {
        String ssid = getCurrentSSID();
        boolean res = false;
        String checkingPage = null;
        String checkingPageContent = null;
        String userAgent = null;
        RoamingStatus status = RoamingStatus.ROAMING_NO_ERROR;

        if (TextUtils.isEmpty(ssid)) {
            status = RoamingStatus.ROAMING_FAILURE;
        } else {
            try {
                ACNPhoneBookDbRecord record = ACNPhoneBookDb.getInstance().getRecord(
                        "SSID", ssid);
                ACNConfigDb config = ACNConfigDb.getInstance();

                if (record != null) {
                    checkingPage = record.getCheckingPage();
                    checkingPageContent = record.getCheckingPageContent();
                    userAgent = record.getUserAgent();
                }

                // Values from the per-SSID phone book record win. Empty ones fall back to config
                // defaults, and the user agent falls back to "Ixtetor".
                if (TextUtils.isEmpty(checkingPage)) {
                    checkingPage = config.getValueForKey("DefaultCheckingPage");
                }
                if (TextUtils.isEmpty(checkingPageContent)) {
                    checkingPageContent = config.getValueForKey("DefaultCheckingPageContent");
                }
                if (TextUtils.isEmpty(userAgent)) {
                    userAgent = "Ixtetor";
                }

                // The config timeout is in seconds and is passed on in milliseconds, so "10"
                // becomes 10000. A missing or non-numeric value throws, and the catch below
                // absorbs it.
                int second = Integer.parseInt(config.getValueForKey("CheckInternetTimeout"));

                res = IxtetorWifiRoaming.sharedInstance().isInternetConnect(checkingPage,
                        userAgent, checkingPageContent, second * 1000);
            } catch (Exception e) {
            }
        }

        // res stays false after any exception in the try block, so such a failure yields
        // ROAMING_NO_ERROR rather than ROAMING_FAILURE.
        if (status == RoamingStatus.ROAMING_NO_ERROR) {
            status = res ? RoamingStatus.ROAMING_LOGIN_ABORT : RoamingStatus.ROAMING_NO_ERROR;
        }

        return status;
    }

    /**
     * Runs the roaming module's upgrade. A result of 0 gives ROAMING_NO_ERROR, and every other
     * code gives ROAMING_FAILURE.
     */
    public RoamingStatus update() {
        int res = IxtetorWifiRoaming.sharedInstance().upgrade();
        RoamingStatus status = RoamingStatus.ROAMING_NO_ERROR;

        switch (res) {
            case 0:
                status = RoamingStatus.ROAMING_NO_ERROR;
                break;

            default:
                status = RoamingStatus.ROAMING_FAILURE;
                break;
        }

        return status;
    }
}
