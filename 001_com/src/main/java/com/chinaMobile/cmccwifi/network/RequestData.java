/*
 * Holds the values for one request header, split across four inner holder objects for ids, device,
 * network and app data, plus a token kept directly on the outer object. The default constructor
 * builds all four holders, and each public getter or setter on the outer class forwards to the
 * matching method on one holder, so callers only touch the outer object. Sequence and timestamp
 * are fixed once when the id holder is built, and version and terminal type come from the two
 * constants, so none of these four has a setter. Two setters change their input: the IMSI is
 * stored after TextCrypto.decrypt, and the SSID is cleared when it contains '<'.
 */
package com.chinamobile.cmccwifi.network;

import com.chinamobile.cmccwifi.utils.TextCrypto;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RequestData {
    
    /**
     * Copied into each DeviceInfo's version field when the holder is constructed;
     * RequestXmlBuilder writes it as the header's version element.
     */
    private static final String HEADER_VERSION = "1.0.0";
    
    private static final String TERMINAL_TYPE = "Mobile";
    
    /**
     * Kept on the outer object rather than in a holder, and appendRequestHeader does not write it,
     * so it only reaches a request through code that reads getToken itself.
     */
    private String token;
    
    private IdInfo ids;
    
    private DeviceInfo deviceInfo;
    
    private NetworkInfo2 networkInfo;
    
    private AppInfo2 appInfo;
    
    /**
     * Non-static inner class, so each instance belongs to a RequestData; version and terminalType
     * start from the outer constants and have no setters, while the other fields stay null until
     * set.
     */
    private class DeviceInfo {
        
        private String iccid;
        
        private String imsi;
        
        private String imei;
        
        private String ua;
        
        private String screen;
        
        private String osPlatform;
        
        private String osVersion;
        
        private String lac;
        
        private String version = HEADER_VERSION;
        
        private String terminalType = TERMINAL_TYPE;
        
        public DeviceInfo() {
        }
        
        public String getVersion2() {
            return version;
        }
        
        public String getTerminalType2() {
            return terminalType;
        }
        
        public String getIccid2() {
            return iccid;
        }
        
        public void setIccid2(String iccid) {
            this.iccid = iccid;
        }
        
        public String getImsi2() {
            return imsi;
        }
        
        public void setImsi2(String imsi) {
            // Stores the output of TextCrypto.decrypt rather than the argument, so getImsi2
            // returns the transformed value, and a set followed by a get gives back the argument
            // only if decrypt leaves it unchanged.
            this.imsi = TextCrypto.decrypt(imsi);
        }
        
        public String getImei2() {
            return imei;
        }
        
        public void setImei2(String imei) {
            // Callers pass the IMEI as the phone gives it, in plain text.
            this.imei = imei;
        }
        
        public String getUa2() {
            return ua;
        }
        
        public void setUa2(String ua) {
            this.ua = ua;
        }
        
        public String getScreen2() {
            return screen;
        }
        
        public void setScreen2(String screen) {
            this.screen = screen;
        }
        
        public String getOsPlatform2() {
            return osPlatform;
        }
        
        public void setOsPlatform2(String osPlatform) {
            this.osPlatform = osPlatform;
        }
        
        public String getOsVersion2() {
            return osVersion;
        }
        
        public void setOsVersion2(String osVersion) {
            this.osVersion = osVersion;
        }
        
        public String getLac2() {
            return lac;
        }
        
        public void setLac2(String lac) {
            this.lac = lac;
        }
    }
    
    /**
     * Only the SSID setter filters its input; every other setter here stores its argument as
     * given, null included.
     */
    private class NetworkInfo2 {
        
        private String wlanSsid;
        
        private String wlanMacAddress;
        
        private String wlanRssi;
        
        private String wlanNasid;
        
        private String mobileNo;
        
        private String wlanAcName;
        
        private String wlanUserIp;
        
        private String wlanAcIp;
        
        private String mac;
        
        public String getWlanSsid2() {
            return wlanSsid;
        }
        
        public void setWlanSsid2(String wlanSsid) {
            // A null SSID is ignored and leaves any earlier value in place, unlike the other
            // setters, which would overwrite with null.
            if (wlanSsid != null) {
                // Any SSID containing '<' is replaced by an empty string, e.g. "ab<c" becomes "",
                // and appendRequestHeader then omits the wlanSsid element because the length is
                // zero.
                this.wlanSsid = wlanSsid.contains("<") ? "" : wlanSsid;
            }
        }
        
        public String getWlanMacAddress2() {
            return wlanMacAddress;
        }
        
        public void setWlanMacAddress2(String wlanMacAddress) {
            this.wlanMacAddress = wlanMacAddress;
        }
        
        public String getWlanRssi2() {
            return wlanRssi;
        }
        
        public void setWlanRssi2(String wlanRssi) {
            this.wlanRssi = wlanRssi;
        }
        
        public String getWlanNasid2() {
            return wlanNasid;
        }
        
        public void setWlanNasid2(String wlanNasid) {
            this.wlanNasid = wlanNasid;
        }
        
        public String getMobileNo2() {
            return mobileNo;
        }
        
        public void setMobileNo2(String mobileNo) {
            // Callers pass the number as the preferences hold it in memory, in plain text.
            this.mobileNo = mobileNo;
        }
        
        public String getWlanAcName2() {
            return wlanAcName;
        }
        
        public void setWlanAcName2(String wlanAcName) {
            this.wlanAcName = wlanAcName;
        }
        
        public String getWlanUserIp2() {
            return wlanUserIp;
        }
        
        public void setWlanUserIp2(String wlanUserIp) {
            this.wlanUserIp = wlanUserIp;
        }
        
        public String getWlanAcIp2() {
            return wlanAcIp;
        }
        
        public void setWlanAcIp2(String wlanAcIp) {
            this.wlanAcIp = wlanAcIp;
        }
        
        public String getMac2() {
            return mac;
        }
        
        public void setMac2(String mac) {
            this.mac = mac;
        }
    }
    
    /**
     * Every setter stores its argument as given, with no checks.
     */
    private class AppInfo2 {
        
        private String provinceId;
        
        private String appVersion;
        
        private String appName;
        
        private String channelCode;
        
        private String ak;
        
        private String appType;
        
        public String getProvinceId2() {
            return provinceId;
        }
        
        public void setProvinceId2(String provinceId) {
            this.provinceId = provinceId;
        }
        
        public String getAppVersion2() {
            return appVersion;
        }
        
        public void setAppVersion2(String appVersion) {
            this.appVersion = appVersion;
        }
        
        public String getAppName2() {
            return appName;
        }
        
        public void setAppName2(String appName) {
            this.appName = appName;
        }
        
        public String getChannelCode2() {
            return channelCode;
        }
        
        public void setChannelCode2(String channelCode) {
            this.channelCode = channelCode;
        }
        
        public String getAk2() {
            return ak;
        }
        
        public void setAk2(String ak) {
            this.ak = ak;
        }
        
        public String getAppType2() {
            return appType;
        }
        
        public void setAppType2(String appType) {
            this.appType = appType;
        }
    }
    
    /**
     * Sequence and timestamp are set only by the constructor and have no setters; time zone and
     * dst start null until set.
     */
    private class IdInfo {
        
        private String timeZone;
        
        private String dst;
        
        private String sequence;
        
        private String timestamp;
        
        public IdInfo() {
            // Reads the clock once so that sequence and timestamp describe the same instant.
            long currentTime = System.currentTimeMillis();
            // Epoch milliseconds as a decimal string, e.g. 1234 becomes "1234"; two instances made
            // in the same millisecond get equal sequences.
            sequence = String.valueOf(currentTime);
            // Formatted in the JVM's default time zone to whole seconds, so the millisecond part
            // still present in sequence is dropped here.
            timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(currentTime));
        }
        
        public String getTimeZone2() {
            return timeZone;
        }
        
        public void setTimeZone2(String timeZone) {
            this.timeZone = timeZone;
        }
        
        public String getDst2() {
            return dst;
        }
        
        public void setDst2(String dst) {
            this.dst = dst;
        }
        
        public String getSequence2() {
            return sequence;
        }
        
        public String getTimestamp2() {
            return timestamp;
        }
    }
    
    /**
     * Creates every holder so the forwarding accessors below can dereference them; the IdInfo
     * constructor stamps sequence and timestamp at this moment.
     */
    public RequestData() {
        ids = new IdInfo();
        deviceInfo = new DeviceInfo();
        networkInfo = new NetworkInfo2();
        appInfo = new AppInfo2();
    }
    
    /**
     * Stores the holders without null checks; a null holder makes each accessor that forwards to
     * it throw NullPointerException.
     */
    public RequestData(IdInfo ids, DeviceInfo deviceInfo, NetworkInfo2 networkInfo, AppInfo2 appInfo) {
        this.ids = ids;
        this.deviceInfo = deviceInfo;
        this.networkInfo = networkInfo;
        this.appInfo = appInfo;
    }
    
    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }
    
    /**
     * Replacing a holder drops every value set through the old one; a freshly built DeviceInfo
     * restarts version and terminalType from the constants.
     */
    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
    
    public NetworkInfo2 getNetworkInfo() {
        return networkInfo;
    }
    
    public void setNetworkInfo(NetworkInfo2 networkInfo) {
        this.networkInfo = networkInfo;
    }
    
    public AppInfo2 getAppInfo() {
        return appInfo;
    }
    
    public void setAppInfo(AppInfo2 appInfo) {
        this.appInfo = appInfo;
    }
    
    /**
     * Sequence, version, timestamp and terminalType are read-only here; their values come from
     * holder construction, not from any outer setter.
     */
    public String getSequence() {
        return ids.getSequence2();
    }
    
    public String getVersion() {
        return deviceInfo.getVersion2();
    }
    
    public String getTimestamp() {
        return ids.getTimestamp2();
    }
    
    public String getTerminalType() {
        return deviceInfo.getTerminalType2();
    }
    
    public String getTimeZone() {
        return ids.getTimeZone2();
    }
    
    public void setTimeZone(String timeZone) {
        ids.setTimeZone2(timeZone);
    }
    
    public String getDst() {
        return ids.getDst2();
    }
    
    public void setDst(String dst) {
        ids.setDst2(dst);
    }
    
    public String getMobileNo() {
        return networkInfo.getMobileNo2();
    }
    
    public void setMobileNo(String mobileNo) {
        networkInfo.setMobileNo2(mobileNo);
    }
    
    public String getIccid() {
        return deviceInfo.getIccid2();
    }
    
    public void setIccid(String iccid) {
        deviceInfo.setIccid2(iccid);
    }
    
    public String getImsi() {
        return deviceInfo.getImsi2();
    }
    
    /**
     * Forwards to setImsi2, which stores the decrypted form, so getImsi does not return the
     * argument itself.
     */
    public void setImsi(String imsi) {
        deviceInfo.setImsi2(imsi);
    }
    
    public String getImei() {
        return deviceInfo.getImei2();
    }
    
    public void setImei(String imei) {
        deviceInfo.setImei2(imei);
    }
    
    public String getUa() {
        return deviceInfo.getUa2();
    }
    
    public void setUa(String ua) {
        deviceInfo.setUa2(ua);
    }
    
    public String getScreen() {
        return deviceInfo.getScreen2();
    }
    
    public void setScreen(String screen) {
        deviceInfo.setScreen2(screen);
    }
    
    public String getOsPlatform() {
        return deviceInfo.getOsPlatform2();
    }
    
    public void setOsPlatform(String osPlatform) {
        deviceInfo.setOsPlatform2(osPlatform);
    }
    
    public String getOsVersion() {
        return deviceInfo.getOsVersion2();
    }
    
    public void setOsVersion(String osVersion) {
        deviceInfo.setOsVersion2(osVersion);
    }
    
    public String getAppVersion() {
        return appInfo.getAppVersion2();
    }
    
    public void setAppVersion(String appVersion) {
        appInfo.setAppVersion2(appVersion);
    }
    
    public String getAppType() {
        return appInfo.getAppType2();
    }
    
    public void setAppType(String appType) {
        appInfo.setAppType2(appType);
    }
    
    public String getAppName() {
        return appInfo.getAppName2();
    }
    
    public void setAppName(String appName) {
        appInfo.setAppName2(appName);
    }
    
    public String getWlanSsid() {
        return networkInfo.getWlanSsid2();
    }
    
    /**
     * A null argument keeps the earlier SSID and one containing '<' becomes empty; see
     * setWlanSsid2.
     */
    public void setWlanSsid(String wlanSsid) {
        networkInfo.setWlanSsid2(wlanSsid);
    }
    
    public String getWlanMacAddress() {
        return networkInfo.getWlanMacAddress2();
    }
    
    public void setWlanMacAddress(String wlanMacAddress) {
        networkInfo.setWlanMacAddress2(wlanMacAddress);
    }
    
    public String getMac() {
        return networkInfo.getMac2();
    }
    
    public void setMac(String mac) {
        networkInfo.setMac2(mac);
    }
    
    public String getProvinceId() {
        return appInfo.getProvinceId2();
    }
    
    public void setProvinceId(String provinceId) {
        appInfo.setProvinceId2(provinceId);
    }
    
    public String getWlanRssi() {
        return networkInfo.getWlanRssi2();
    }
    
    public void setWlanRssi(String wlanRssi) {
        networkInfo.setWlanRssi2(wlanRssi);
    }
    
    public String getWlanAcName() {
        return networkInfo.getWlanAcName2();
    }
    
    public void setWlanAcName(String wlanAcName) {
        networkInfo.setWlanAcName2(wlanAcName);
    }
    
    public String getWlanUserIp() {
        return networkInfo.getWlanUserIp2();
    }
    
    public void setWlanUserIp(String wlanUserIp) {
        networkInfo.setWlanUserIp2(wlanUserIp);
    }
    
    public String getWlanAcIp() {
        return networkInfo.getWlanAcIp2();
    }
    
    public void setWlanAcIp(String wlanAcIp) {
        networkInfo.setWlanAcIp2(wlanAcIp);
    }
    
    public String getWlanNasid() {
        return networkInfo.getWlanNasid2();
    }
    
    public void setWlanNasid(String wlanNasid) {
        networkInfo.setWlanNasid2(wlanNasid);
    }
    
    public String getLac() {
        return deviceInfo.getLac2();
    }
    
    public void setLac(String lac) {
        deviceInfo.setLac2(lac);
    }
    
    public String getChannelCode() {
        return appInfo.getChannelCode2();
    }
    
    public void setChannelCode(String channelCode) {
        appInfo.setChannelCode2(channelCode);
    }
    
    public String getAk() {
        return appInfo.getAk2();
    }
    
    /**
     * Stored as given; appendRequestHeader writes an ak element on every call, with no text when
     * this is null.
     */
    public void setAk(String ak) {
        appInfo.setAk2(ak);
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
