/*
 * Builds a RequestHeaderModule filled with Wi-Fi, SIM, device, app and cell-location details plus
 * an auth key. Each factory follows the same path. It first fills the network fields from the
 * current Wi-Fi state and the AC values held by PortalAuthenticator. Next it reads IMSI, IMEI and
 * ICCID through CmccWifiUtils, then the device and app fields, and last the key. The key is built
 * from phone number, IMSI and IMEI, MD5-hashed, uppercased and passed to PortalUtil.generateAk
 * with a timestamp taken when the call starts. Every call also writes that key into the static
 * Constant.currentUser, so the value from the most recent build is the one left there.
 */
package com.chinamobile.cmccwifi.datamodule;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.business.PortalAuthenticator;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.manager.PerferceConfiger;
import com.chinamobile.cmccwifi.network.RequestData;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.PortalUtil;
import com.chinamobile.cmccwifi.utils.RoamingTools;
import com.chinamobile.cmccwifi.utils.Md5Utils;
import com.chinamobile.cmccwifi.utils.WifiUtils;

/**
 * Request payload whose fields come from RequestData; the class itself only adds the two static
 * factories that fill them.
 */
public class RequestHeaderModule extends RequestData {
    /**
     * 根据网络类型获取不同的请求头
     */
    @SuppressLint("HardwareIds")
    public static synchronized RequestHeaderModule initRequestHeader(Context context, boolean roam, PerferceConfiger perferceConfiger, String ssid, boolean isFreeSsid, String lastSsidPhoneNumber) {
        // Chooses the phone number by SSID and roaming state, so one SSID can give different
        // headers. With roam true, "CMCC" and "CMCC-WEB" skip their own branches and reach the
        // roaming branch unless a branch in between matches. Both factories are static
        // synchronized and so lock the same class monitor; they never run at the same time.
        RequestHeaderModule requestHeaderModule = new RequestHeaderModule();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Captured before any system-service calls and used later by generateAk, so the key
        // reflects the moment the build began.
        String currStamp = String.valueOf(System.currentTimeMillis());
        // Stays null when ssid is null or no branch below matches; the header then carries a null
        // number and the version name takes the number's place in the key.
        String encryMblNbr = null;
        // With a null ssid the SSID, MAC, RSSI and AC fields all stay unset, but the SIM, device,
        // LAC and key steps below still run.
        if (ssid != null) {
            requestHeaderModule.setWlanSsid(ssid);
            // 获取wifi连接信息
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            android.net.wifi.WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {//获取MAC地址
                if (wifiInfo.getBSSID() != null) {
                    // BSSID of the access point currently joined, which need not be the scan entry
                    // matched by name below.
                    requestHeaderModule.setWlanMacAddress(wifiInfo.getBSSID());
                    LogUtil2.logError("wlan mac", "wlan mac = " + wifiInfo.getBSSID());
                }
                if (wifiInfo.getMacAddress() != null) {
                    requestHeaderModule.setMac(wifiInfo.getMacAddress());
                }
            }
            //获取RSSI
            wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // Matches the scan list by SSID name, so when several access points share a name,
            // findScanResultBySsid decides which level is reported.
            ScanResult scanResult = WifiUtils.findScanResultBySsid(wifiManager.getScanResults(), ssid);
            if (scanResult != null) {
                // ScanResult.level is the signal in dBm, so a reading of -65 is stored as "-65";
                // with no match the field stays unset.
                requestHeaderModule.setWlanRssi(String.valueOf(scanResult.level));
            }
            // The first matching branch wins. "CMCC-EDU" and the free SSID take their stored
            // numbers even while roaming, but "CMCC" and "CMCC-WEB" do so only when roam is false.
            // Each portal branch copies the AC IP, AC name and user IP kept by
            // PortalAuthenticator.
            if ("CMCC".equals(ssid) && !roam) {
                encryMblNbr = perferceConfiger.encrypted_phone_num_cmcc;
                String acName = PortalAuthenticator.getAcName();
                String userIp = PortalAuthenticator.getUserIp();
                requestHeaderModule.setWlanAcIp(PortalAuthenticator.getAcIp());
                requestHeaderModule.setWlanAcName(acName);
                requestHeaderModule.setWlanUserIp(userIp);
            } else if ("CMCC-WEB".equals(ssid) && !roam) {
                encryMblNbr = perferceConfiger.encrypted_phone_num_cmccweb;
                String acName = PortalAuthenticator.getAcName();
                String userIp = PortalAuthenticator.getUserIp();
                requestHeaderModule.setWlanAcIp(PortalAuthenticator.getAcIp());
                requestHeaderModule.setWlanAcName(acName);
                requestHeaderModule.setWlanUserIp(userIp);
            } else if ("CMCC-EDU".equals(ssid)) {
                encryMblNbr = perferceConfiger.encrypted_phone_num_cmccedu;
                String acName = PortalAuthenticator.getAcName();
                String userIp = PortalAuthenticator.getUserIp();
                requestHeaderModule.setWlanAcIp(PortalAuthenticator.getAcIp());
                requestHeaderModule.setWlanAcName(acName);
                requestHeaderModule.setWlanUserIp(userIp);
            } else if (Constant.freeSsid.equals(ssid)) {
                encryMblNbr = perferceConfiger.encrypted_free_phone_num;
                String acName = PortalAuthenticator.getAcName();
                String userIp = PortalAuthenticator.getUserIp();
                requestHeaderModule.setWlanAcIp(PortalAuthenticator.getAcIp());
                requestHeaderModule.setWlanAcName(acName);
                requestHeaderModule.setWlanUserIp(userIp);
            } else if (roam || RoamingTools.isRoamingSsid(context, ssid)) {
                encryMblNbr = perferceConfiger.encrypted_phone_num_roam;
            } else if ("CMCC-AUTO".equals(ssid)) {
                // Reached only when not roaming; the number is the EAP identity saved in the
                // matching "CMCC-AUTO" configuration, if any.
                WifiConfiguration wifiConfig = WifiUtils.findConfigBySsidNullSafe(wifiManager, ssid, "EAP");
                if (wifiConfig != null) {
                    String identify = WifiUtils.getValidIdentity(wifiConfig);
                    if (identify != null && identify.length() > 0) {
                        // Saved identities can be wrapped in double quotes, which are removed, so
                        // an identity saved as "abc" with quotes becomes abc.
                        encryMblNbr = identify.replace("\"", "");
                    }
                }
            } else if (isFreeSsid && lastSsidPhoneNumber != null && !"".equals(lastSsidPhoneNumber)) {
                encryMblNbr = lastSsidPhoneNumber;
                String acName = PortalAuthenticator.getAcName();
                String userIp = PortalAuthenticator.getUserIp();
                requestHeaderModule.setWlanAcIp(PortalAuthenticator.getAcIp());
                requestHeaderModule.setWlanAcName(acName);
                requestHeaderModule.setWlanUserIp(userIp);
            }
        }
        // A null or empty stored token is replaced by the literal below, so the header never
        // carries a null or empty token.
        String token = perferceConfiger.umc_token;

        if (token == null || "".equals(token)) {
            token = "umc token";
        }

        // 设置token
        requestHeaderModule.setToken(token);
        // 设置用户手机号码
        requestHeaderModule.setMobileNo(encryMblNbr);
        // 获取IMSI、IMEI和ICCID
        String imsi = CmccWifiUtils.getImsi(tm);
        // IMSI and IMEI feed both the header and the key below, so changing how they are read
        // changes the key.
        String imei = CmccWifiUtils.getImei(tm);
        String sim_serial_number = CmccWifiUtils.getSimSerialNumber(tm);
        // 设置ICCID
        requestHeaderModule.setIccid(sim_serial_number);
        // 设置imsi
        requestHeaderModule.setImsi(imsi);
        // 设置IMEI
        requestHeaderModule.setImei(imei);
        // 设置UA
        String modelName = CmccWifiUtils.getDeviceModel();
        requestHeaderModule.setUa(modelName);
        // 设置缺省分辨率为屏幕分辨率
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width and height in pixels joined by a literal asterisk, e.g. 1080 by 1920 gives
        // "1080*1920".
        requestHeaderModule.setScreen(dm.widthPixels + "*" + dm.heightPixels);
        // 设置操作系统
        requestHeaderModule.setOsPlatform(CmccWifiUtils.getPlatformName(context));

        // 设置操作系统版本
        requestHeaderModule.setOsVersion(CmccWifiUtils.getAndroidRelease());
        // 设置应用版本
        requestHeaderModule.setAppVersion(CmccWifiUtils.getVersionName(context));

        // 设置应用名称
        requestHeaderModule.setAppName(context.getString(R.string.cmccwifi));

        // 设置省ID
        requestHeaderModule.setProvinceId("000");

        // 设置LAC
        try {
            // getCellLocation can throw a SecurityException without location permission; the catch
            // only logs, leaving LAC unset.
            CellLocation cellLocation = tm.getCellLocation();
            if (cellLocation != null) {
                // A non-null location that is not GSM, such as CDMA, leaves LAC unset, unlike the
                // null case, which writes "0".
                if (cellLocation instanceof GsmCellLocation) {
                    GsmCellLocation gsmCellLocation = (GsmCellLocation) cellLocation;

                    // getLac returns -1 when the area code is unknown, which is stored as "-1".
                    requestHeaderModule.setLac(String.valueOf(gsmCellLocation.getLac()));
                }
            } else {
                requestHeaderModule.setLac("0");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // 设置渠道ID
        requestHeaderModule.setChannelCode(CmccWifiUtils.getChannelCode(context));

        // Stays empty if hashing or generateAk throws; the empty value is then still written to
        // Constant.currentUser and the header.
        String ak = "";

        // 明文鉴权串：手机号_IMSI_IMEI_密钥，缺项以应用版本代替
        String clearTxtAuthKey = "";
        // An empty string counts as missing, just like null. Example: no number, version name v,
        // IMSI i and IMEI e give v_i_e_ followed by the key literal.
        if (encryMblNbr != null && encryMblNbr.length() > 0) {
            clearTxtAuthKey += encryMblNbr + "_";

        } else {
            clearTxtAuthKey += CmccWifiUtils.getVersionName(context) + "_";
        }
        if (imsi != null && imsi.length() > 0) {
            clearTxtAuthKey += imsi + "_";

        } else {
            clearTxtAuthKey += CmccWifiUtils.getVersionName(context) + "_";
        }
        if (imei != null && imei.length() > 0) {
            clearTxtAuthKey += imei + "_";
        } else {
            clearTxtAuthKey += CmccWifiUtils.getVersionName(context) + "_";
        }
        // The last segment gets no trailing underscore, so the joined string ends with the key
        // text itself.
        if ("YOUR_TYPE_KEY".length() > 0) {
            clearTxtAuthKey += "YOUR_TYPE_KEY";
        } else {
            clearTxtAuthKey += CmccWifiUtils.getVersionName(context);
        }
        try {
            // MD5 hex of the joined string, uppercased so generateAk receives A-F rather than a-f,
            // combined with the entry timestamp.
            String passAuthKey = Md5Utils.hexDigestOfText(clearTxtAuthKey);
            ak = PortalUtil.generateAk(currStamp, passAuthKey.toUpperCase());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Shared static value, overwritten by every call of either factory, even when ak is empty.
        Constant.currentUser = ak;
        // 设置权限验证Key
        requestHeaderModule.setAk(ak);
        return requestHeaderModule;
    }

    /**
     * 根据当前网络获取请求头
     */
    @SuppressLint("HardwareIds")
    public static synchronized RequestHeaderModule initRequestHeader(Context context, String ssid, String lastSsidPhoneNumber) {
        // Does no SSID branching. For any non-null ssid it copies the PortalAuthenticator AC
        // values, and it uses lastSsidPhoneNumber as both the header number and the key's first
        // segment. It sets no token.
        RequestHeaderModule requestHeaderModule = new RequestHeaderModule();

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        String currStamp = String.valueOf(System.currentTimeMillis());

        if (ssid != null) {
            // An SSID containing "<" is sent as an empty SSID, while the raw value is still used
            // for the scan lookup just below.
            if (ssid.contains("<")) {
                requestHeaderModule.setWlanSsid("");
            } else {
                requestHeaderModule.setWlanSsid(ssid);
            }
            //获取RSSI
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            ScanResult scanResult = WifiUtils.findScanResultBySsid(wifiManager.getScanResults(), ssid);
            if (scanResult != null) {
                requestHeaderModule.setWlanRssi(String.valueOf(scanResult.level));
            }

            // AC values are copied whatever the network is, unlike the other factory, which copies
            // them only for portal SSIDs.
            String acName = PortalAuthenticator.getAcName();
            String userIp = PortalAuthenticator.getUserIp();
            requestHeaderModule.setWlanAcIp(PortalAuthenticator.getAcIp());
            requestHeaderModule.setWlanAcName(acName);
            requestHeaderModule.setWlanUserIp(userIp);
            // 获取wifi连接信息
            wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            android.net.wifi.WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {//获取MAC地址
                if (wifiInfo.getBSSID() != null) {
                    requestHeaderModule.setWlanMacAddress(wifiInfo.getBSSID());
                }
                if (wifiInfo.getMacAddress() != null) {
                    requestHeaderModule.setMac(wifiInfo.getMacAddress());
                }
            }
        }

        // 设置用户手机号码
        requestHeaderModule.setMobileNo(lastSsidPhoneNumber);
        // 获取IMSI、IMEI和ICCID
        String imsi = CmccWifiUtils.getImsi(tm);
        String imei = CmccWifiUtils.getImei(tm);
        String sim_serial_number = CmccWifiUtils.getSimSerialNumber(tm);
        // 设置ICCID
        requestHeaderModule.setIccid(sim_serial_number);
        // 设置imsi
        requestHeaderModule.setImsi(imsi);
        // 设置IMEI
        requestHeaderModule.setImei(imei);
        // 设置UA
        String modelName = CmccWifiUtils.getDeviceModel();
        requestHeaderModule.setUa(modelName);
        // 设置缺省分辨率为屏幕分辨率
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        requestHeaderModule.setScreen(dm.widthPixels + "*" + dm.heightPixels);
        // 设置操作系统
        requestHeaderModule.setOsPlatform(CmccWifiUtils.getPlatformName(context));

        // 设置操作系统版本
        requestHeaderModule.setOsVersion(CmccWifiUtils.getAndroidRelease());
        // 设置应用版本
        requestHeaderModule.setAppVersion(CmccWifiUtils.getVersionName(context));

        // 设置应用名称
        requestHeaderModule.setAppName(context.getString(R.string.cmccwifi));

        // 设置省ID
        requestHeaderModule.setProvinceId("000");

        // 设置LAC
        try {
            // Unlike the other factory, every path here ends with a LAC set: non-GSM, null and any
            // exception all give "0".
            CellLocation cellLocation = tm.getCellLocation();
            if (cellLocation != null) {
                if (cellLocation instanceof GsmCellLocation) {
                    GsmCellLocation gsmCellLocation = (GsmCellLocation) cellLocation;
                    if (TextUtils.isEmpty(gsmCellLocation.getLac() + "")) {
                        requestHeaderModule.setLac("0");
                    } else {
                        // The GSM area code is stored as decimal text, -1 becoming "-1" when
                        // unknown.
                        requestHeaderModule.setLac(String.valueOf(gsmCellLocation.getLac()));
                    }
                } else {
                    requestHeaderModule.setLac("0");
                }
            } else {
                requestHeaderModule.setLac("0");
            }
        } catch (Exception e) {
            requestHeaderModule.setLac("0");
            e.printStackTrace();
        }

        // 设置渠道ID
        requestHeaderModule.setChannelCode(CmccWifiUtils.getChannelCode(context));

        // Stays empty if hashing or generateAk throws, and is stored that way.
        String ak = "";

        // 明文鉴权串：手机号_IMSI_IMEI_密钥，缺项以应用版本代替
        String clearTxtAuthKey = "";
        // Same layout as the other factory, but the first segment is lastSsidPhoneNumber; null or
        // empty falls back to the version name.
        if (lastSsidPhoneNumber != null && lastSsidPhoneNumber.length() > 0) {
            clearTxtAuthKey += lastSsidPhoneNumber + "_";

        } else {
            clearTxtAuthKey += CmccWifiUtils.getVersionName(context) + "_";
        }
        if (imsi != null && imsi.length() > 0) {
            clearTxtAuthKey += imsi + "_";

        } else {
            clearTxtAuthKey += CmccWifiUtils.getVersionName(context) + "_";
        }
        if (imei != null && imei.length() > 0) {
            clearTxtAuthKey += imei + "_";
        } else {
            clearTxtAuthKey += CmccWifiUtils.getVersionName(context) + "_";
        }
        if ("YOUR_TYPE_KEY".length() > 0) {
            clearTxtAuthKey += "YOUR_TYPE_KEY";
        } else {
            clearTxtAuthKey += CmccWifiUtils.getVersionName(context);
        }
        try {
            String passAuthKey = Md5Utils.hexDigestOfText(clearTxtAuthKey);
            // Uses the timestamp taken at entry, not the time the hash finishes.
            ak = PortalUtil.generateAk(currStamp, passAuthKey.toUpperCase());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Overwrites the shared value, including any written by the other factory.
        Constant.currentUser = ak;
        // 设置权限验证Key
        requestHeaderModule.setAk(ak);
        return requestHeaderModule;
    }

}
