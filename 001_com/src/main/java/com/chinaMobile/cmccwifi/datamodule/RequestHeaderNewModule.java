/*
 * Builds RequestHeaderNewModule headers with the same Wi-Fi, SIM, device, app and LAC fields as
 * RequestHeaderModule. Every call also sets a fixed time zone "8", DST "0" and app type "1". The
 * key comes from CmccWifiUtils.buildAuthKey(context) rather than being built from phone number,
 * IMSI and IMEI. These factories set no token and write nothing to Constant.currentUser
 * themselves. One factory chooses the phone number by SSID and roaming state; the other two always
 * copy PortalAuthenticator's AC values and send the caller's last phone number. All three are
 * static synchronized, so they run one at a time.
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
import android.util.DisplayMetrics;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.business.PortalAuthenticator;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.manager.PerferceConfiger;
import com.chinamobile.cmccwifi.network.RequestData;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.PropertiesUtil;
import com.chinamobile.cmccwifi.utils.RoamingTools;
import com.chinamobile.cmccwifi.utils.WifiUtils;

/**
 * 请求头（含时区、夏令时、应用类型等参数）
 */
public class RequestHeaderNewModule extends RequestData {

    /**
     * 根据网络类型获取不同的请求头
     */
    @SuppressLint("HardwareIds")
    public static synchronized RequestHeaderNewModule initRequestHeader(Context context, boolean roam, PerferceConfiger perferceConfiger, String ssid, boolean isFreeSsid, String lastSsidPhoneNumber) {
        // Chooses the phone number and AC fields by SSID and roaming state; the first matching
        // branch wins.
        RequestHeaderNewModule requestHeaderModule = new RequestHeaderNewModule();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String encryMblNbr = null;
        String acName;
        String userIp;
        //set timezone dst
        requestHeaderModule.setTimeZone("8");
        requestHeaderModule.setDst("0");
        // With a null ssid the SSID, MAC, RSSI, AC fields and phone number all stay unset or null.
        if (ssid != null) {
            requestHeaderModule.setWlanSsid(ssid);
            // 获取wifi连接信息
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            android.net.wifi.WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {//获取MAC地址
                if (wifiInfo.getBSSID() != null) {
                    requestHeaderModule.setWlanMacAddress(wifiInfo.getBSSID());

                }
                if (wifiInfo.getMacAddress() != null) {
                    requestHeaderModule.setMac(wifiInfo.getMacAddress());
                }
            }
            //获取RSSI
            wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            ScanResult scanResult = WifiUtils.findScanResultBySsid(wifiManager.getScanResults(), ssid);
            if (scanResult != null) {
                // ScanResult.level is in dBm, e.g. -70 is stored as "-70"; with no scan match RSSI
                // stays unset.
                requestHeaderModule.setWlanRssi(String.valueOf(scanResult.level));
            }
            // "CMCC-EDU" and the free SSID match even while roaming. "CMCC", "CMCC-WEB" and
            // "cmcc-web" match only when roam is false; with roam true they fall through to the
            // roaming branch.
            if ("CMCC".equals(ssid) && !roam) {
                encryMblNbr = perferceConfiger.encrypted_phone_num_cmcc;
                acName = PortalAuthenticator.getAcName();
                userIp = PortalAuthenticator.getUserIp();
                requestHeaderModule.setWlanAcIp(PortalAuthenticator.getAcIp());
                requestHeaderModule.setWlanAcName(acName);
                requestHeaderModule.setWlanUserIp(userIp);
            } else if ("CMCC-WEB".equals(ssid) && !roam) {
                encryMblNbr = perferceConfiger.encrypted_phone_num_cmccweb;
                acName = PortalAuthenticator.getAcName();
                userIp = PortalAuthenticator.getUserIp();
                requestHeaderModule.setWlanAcIp(PortalAuthenticator.getAcIp());
                requestHeaderModule.setWlanAcName(acName);
                requestHeaderModule.setWlanUserIp(userIp);
            } else if ("cmcc-web".equals(ssid) && !roam) {//cmcc-web设置为给定值
                requestHeaderModule.setWlanAcIp(PropertiesUtil.getWlanProperty("Req_WlanAcIp"));
                requestHeaderModule.setWlanAcName("4143.0020.200.00");
                requestHeaderModule.setWlanUserIp(PropertiesUtil.getWlanProperty("Req_WlanUserIp"));
                // No phone number is sent for this SSID.
                encryMblNbr = null;
            } else if ("CMCC-EDU".equals(ssid)) {
                encryMblNbr = perferceConfiger.encrypted_phone_num_cmccedu;
                acName = PortalAuthenticator.getAcName();
                userIp = PortalAuthenticator.getUserIp();
                requestHeaderModule.setWlanAcIp(PortalAuthenticator.getAcIp());
                requestHeaderModule.setWlanAcName(acName);
                requestHeaderModule.setWlanUserIp(userIp);
            } else if (Constant.freeSsid.equals(ssid)) {
                encryMblNbr = perferceConfiger.encrypted_free_phone_num;
                acName = PortalAuthenticator.getAcName();
                userIp = PortalAuthenticator.getUserIp();
                requestHeaderModule.setWlanAcIp(PortalAuthenticator.getAcIp());
                requestHeaderModule.setWlanAcName(acName);
                requestHeaderModule.setWlanUserIp(userIp);
            } else if (roam || RoamingTools.isRoamingSsid(ssid)) {
                encryMblNbr = perferceConfiger.encrypted_phone_num_roam;
            } else if ("CMCC-AUTO".equals(ssid)) {
                // Reached only when not roaming; the number comes from the EAP identity of the
                // saved "CMCC-AUTO" configuration.
                WifiConfiguration wifiConfig = WifiUtils.findConfigBySsidNullSafe(wifiManager, ssid, "EAP");
                if (wifiConfig != null) {
                    String identify = WifiUtils.getValidIdentity(wifiConfig);
                    if (identify != null && identify.length() > 0) {
                        // Double quotes around the saved identity are removed, so an identity
                        // saved as "abc" with quotes becomes abc.
                        encryMblNbr = identify.replace("\"", "");
                    }
                }
            } else if (isFreeSsid && lastSsidPhoneNumber != null && !"".equals(lastSsidPhoneNumber)) {
                encryMblNbr = lastSsidPhoneNumber;
                acName = PortalAuthenticator.getAcName();
                userIp = PortalAuthenticator.getUserIp();
                requestHeaderModule.setWlanAcIp(PortalAuthenticator.getAcIp());
                requestHeaderModule.setWlanAcName(acName);
                requestHeaderModule.setWlanUserIp(userIp);
            }

        }
        // 设置用户手机号码
        requestHeaderModule.setMobileNo(encryMblNbr);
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
        // Width and height in pixels joined by a literal asterisk, e.g. 720 by 1280 gives
        // "720*1280".
        requestHeaderModule.setScreen(dm.widthPixels + "*" + dm.heightPixels);
        // 设置操作系统
        requestHeaderModule.setOsPlatform(CmccWifiUtils.getPlatformName(context));
        // 设置操作系统版本
        requestHeaderModule.setOsVersion(CmccWifiUtils.getAndroidRelease());
        // 设置应用版本
        requestHeaderModule.setAppVersion(CmccWifiUtils.getVersionName(context));
        //设置应用类型
        requestHeaderModule.setAppType("1");
        // 设置应用名称
        requestHeaderModule.setAppName(context.getString(R.string.cmccwifi));
        // 设置省ID
        requestHeaderModule.setProvinceId("000");
        // 设置LAC
        try {
            // May throw a SecurityException without location permission; that case only logs. A
            // non-GSM location also leaves LAC unset, while a null one writes "0".
            CellLocation cellLocation = tm.getCellLocation();
            if (cellLocation != null) {
                if (cellLocation instanceof GsmCellLocation) {
                    GsmCellLocation gsmCellLocation = (GsmCellLocation) cellLocation;
                    // -1 from getLac, meaning the area code is unknown, is stored as "-1".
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
        // The key is built from the context alone. No timestamp or phone number is passed, and no
        // fallback to an empty value happens in this method.
        String ak = CmccWifiUtils.buildAuthKey(context);
        // 设置权限验证Key
        requestHeaderModule.setAk(ak);
        return requestHeaderModule;
    }

    /**
     * 根据当前网络获取请求头
     */
    @SuppressLint("HardwareIds")
    public static synchronized RequestHeaderNewModule initRequestHeader(Context context, String ssid, String lastSsidPhoneNumber) {
        // Does no SSID branching: any non-null ssid is sent as given and gets the
        // PortalAuthenticator AC values. The caller's last phone number is sent, and it may be
        // null.
        RequestHeaderNewModule requestHeaderModule = new RequestHeaderNewModule();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String acName;
        String userIp;
        //set timezone dst
        requestHeaderModule.setTimeZone("8");
        requestHeaderModule.setDst("0");
        if (ssid != null) {
            // Sent as given; this factory applies no "<" check.
            requestHeaderModule.setWlanSsid(ssid);
            //获取RSSI
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            ScanResult scanResult = WifiUtils.findScanResultBySsid(wifiManager.getScanResults(), ssid);
            if (scanResult != null) {
                requestHeaderModule.setWlanRssi(String.valueOf(scanResult.level));
            }

            // AC values are copied for every SSID, including non-portal networks.
            acName = PortalAuthenticator.getAcName();
            userIp = PortalAuthenticator.getUserIp();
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
        //设置应用类型
        requestHeaderModule.setAppType("1");

        // 设置应用名称
        requestHeaderModule.setAppName(context.getString(R.string.cmccwifi));

        // 设置省ID
        requestHeaderModule.setProvinceId("000");
        // 设置LAC
        try {
            // Null location writes "0", but a non-GSM location or a caught exception leaves LAC
            // unset.
            CellLocation cellLocation = tm.getCellLocation();
            if (cellLocation != null) {
                if (cellLocation instanceof GsmCellLocation) {
                    GsmCellLocation gsmCellLocation = (GsmCellLocation) cellLocation;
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
        // Same context-only key as the other factories, so an identical device and app state gives
        // the same input regardless of SSID.
        String ak = CmccWifiUtils.buildAuthKey(context);
        // 设置权限验证Key
        requestHeaderModule.setAk(ak);
        return requestHeaderModule;
    }

    /**
     * Builds the same fields in the same order as the factory taking context, ssid and
     * lastSsidPhoneNumber. AC values are read through PortalAuthenticator's static getters, and
     * the phone number sent is the caller's, which may be null.
     */
    @SuppressLint("HardwareIds")
    public static synchronized RequestHeaderNewModule initRequestHeader(Context context, PortalAuthenticator portalAuthenticator, String ssid, String lastSsidPhoneNumber) {
        RequestHeaderNewModule requestHeaderModule = new RequestHeaderNewModule();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String acName;
        String userIp;
        //set timezone dst
        requestHeaderModule.setTimeZone("8");
        requestHeaderModule.setDst("0");
        if (ssid != null) {
            requestHeaderModule.setWlanSsid(ssid);
            //获取RSSI
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            ScanResult scanResult = WifiUtils.findScanResultBySsid(wifiManager.getScanResults(), ssid);
            if (scanResult != null) {
                requestHeaderModule.setWlanRssi(String.valueOf(scanResult.level));
            }

            // AC values are copied for any non-null SSID.
            acName = PortalAuthenticator.getAcName();
            userIp = PortalAuthenticator.getUserIp();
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
        //设置应用类型
        requestHeaderModule.setAppType("1");

        // 设置应用名称
        requestHeaderModule.setAppName(context.getString(R.string.cmccwifi));

        // 设置省ID
        requestHeaderModule.setProvinceId("000");
        // 设置LAC
        try {
            // A null location writes "0"; a non-GSM location or a caught exception leaves LAC
            // unset.
            CellLocation cellLocation = tm.getCellLocation();
            if (cellLocation != null) {
                if (cellLocation instanceof GsmCellLocation) {
                    GsmCellLocation gsmCellLocation = (GsmCellLocation) cellLocation;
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
        // The key depends only on what buildAuthKey reads from the context.
        String ak = CmccWifiUtils.buildAuthKey(context);
        // 设置权限验证Key
        requestHeaderModule.setAk(ak);
        return requestHeaderModule;
    }

}
