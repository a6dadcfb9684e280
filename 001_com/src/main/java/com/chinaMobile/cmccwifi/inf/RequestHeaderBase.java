/*
 * Collects the values for a request header into one object and exposes them as flat getter and
 * setter pairs. Most pairs forward to one of four private holder objects (ID, DeviceInfo,
 * NetworkInfo and AppInfo), while the token is kept directly on this object. Sequence, timestamp,
 * version and terminal type are fixed when the holders are built and have no setters. With the
 * no-argument constructor, every other value starts null until its setter is called.
 */
package com.chinamobile.cmccwifi.inf;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RequestHeaderBase  {

	/**
	 * Copied into each DeviceInfo by its constructor and returned through getVersion. There is no
	 * setter, so changing this constant changes every header.
	 */
	private static final String HEADER_VERSION = "1.0.0";
	private static final String TERMINAL_TYPE = "Mobile";
	
	//类属性声明
	private AppInfo appInfo;
	private DeviceInfo deviceInfo;
	private NetworkInfo networkInfo;
	/**
	 * Holds the sequence and timestamp stamped when this holder was built, plus the time zone and
	 * dst values, which can be set later.
	 */
	private ID ids;
	/**
	 * Kept on the header itself rather than in a holder, so neither constructor fills it and it
	 * stays null until setToken is called.
	 */
	private String token;
	
	/**
	 * Builds fresh holders, so the ID created here fixes sequence and timestamp to this instant.
	 * Two headers built in the same millisecond get the same sequence.
	 */
	public RequestHeaderBase() {
		this.ids = new ID();
		this.deviceInfo = new DeviceInfo();
		this.networkInfo = new NetworkInfo();
		this.appInfo = new AppInfo();
	}
	
	/**
	 * Stores the given holders as they are. The forwarding accessors dereference them without
	 * checks, so a null argument makes every accessor of that part throw NullPointerException.
	 */
	public RequestHeaderBase(ID ids,DeviceInfo deviceInfo,NetworkInfo networkInfo,AppInfo appInfo) {
		this.ids = ids;
		this.deviceInfo = deviceInfo;
		this.networkInfo = networkInfo;
		this.appInfo = appInfo;
	}

	public DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}
	
	/**
	 * Swapping a holder redirects every forwarding accessor of that part, so values set earlier
	 * through the flat setters are replaced by those of the new object.
	 */
	public void setDeviceInfo(DeviceInfo deviceInfo) {
		this.deviceInfo = deviceInfo;
	}
	
	public NetworkInfo getNetworkInfo() {
		return networkInfo;
	}

	public void setNetworkInfo(NetworkInfo networkInfo) {
		this.networkInfo = networkInfo;
	}

	public AppInfo getAppInfo() {
		return appInfo;
	}

	public void setAppInfo(AppInfo appInfo) {
		this.appInfo = appInfo;
	}
	
	/**
	 * Read-only: returns the epoch milliseconds taken when the ID was built, as a decimal string.
	 */
	public String getSequence() {
		return ids.getSequence();
	}

	/**
	 * Read-only: every DeviceInfo sets its version from HEADER_VERSION in its only constructor and
	 * has no setter, so this returns that constant whenever a DeviceInfo is present.
	 */
	public String getVersion() {
		return deviceInfo.getVersion();
	}

	public String getTimestamp() {
		return ids.getTimestamp();
	}
	
	public String getTerminalType() {
		return deviceInfo.getTerminalType();
	}
	
	/**
	 * Null until setTimeZone is called, because the ID constructor does not fill it.
	 */
	public String getTimeZone() {
		return ids.getTimeZone();
	}

	public void setTimeZone(String timeZone) {
		ids.setTimeZone(timeZone);
	}
	
	public String getDst() {
		return ids.getDst();
	}

	public void setDst(String dst) {
		ids.setDst(dst);
	}
	
	public String getMobileNo() {
		return networkInfo.getMobileNo();
	}
	
	public void setMobileNo(String mobileNo) {
		networkInfo.setMobileNo(mobileNo);
	}
	
	public String getIccid() {
		return deviceInfo.getIccid();
	}
	
	public void setIccid(String iccid) {
		deviceInfo.setIccid(iccid);
	}
		
	public String getImsi() {
		return deviceInfo.getImsi();
	}
	
	public void setImsi(String imsi) {
		deviceInfo.setImsi(imsi);
	}
		
	public String getImei() {
		return deviceInfo.getImei();
	}
	
	public void setImei(String imei) {
		deviceInfo.setImei(imei);
	}

	public String getUa() {
		return deviceInfo.getUa();
	}

	public void setUa(String ua) {
		deviceInfo.setUa(ua);
	}
	
	public String getScreen() {
		return deviceInfo.getScreen();
	}

	public void setScreen(String screen) {
		deviceInfo.setScreen(screen);
	}

	public String getOsPlatform() {
		return deviceInfo.getOsPlatform();
	}

	public void setOsPlatform(String osPlatform) {
		deviceInfo.setOsPlatform(osPlatform);
	}
	
	public String getOsVersion() {
		return deviceInfo.getOsVersion();
	}
	
	public void setOsVersion(String osVersion) {
		deviceInfo.setOsVersion(osVersion);
	}
	
	public String getAppVersion() {
		return appInfo.getAppVersion();
	}
	
	public void setAppVersion(String appVersion) {
		appInfo.setAppVersion(appVersion);
	}
	
	public String getAppType() {
		return appInfo.getAppType();
	}
	
	public void setAppType(String appType) {
		appInfo.setAppType(appType);
	}
	
	public String getAppName() {
		return appInfo.getAppName();
	}
	
	public void setAppName(String appName) {
		appInfo.setAppName(appName);
	}
	
	public String getWlanSsid() {
		return networkInfo.getWlanSsid();
	}
	
	public void setWlanSsid(String wlanSsid) {
		networkInfo.setWlanSsid(wlanSsid);
	}
	
	public String getWlanMacAddress() {
		return networkInfo.getWlanMacAddress();
	}
	
	public void setWlanMacAddress(String wlanMacAddress) {
		networkInfo.setWlanMacAddress(wlanMacAddress);
	}
	
	public String getMac() {
		return networkInfo.getMac();
	}
	
	public void setMac(String mac) {
		networkInfo.setMac(mac);
	}
	
	public String getProvinceId() {
		return appInfo.getProvinceId();
	}
	
	public void setProvinceId(String provinceId) {
		appInfo.setProvinceId(provinceId);
	}
	
	public String getWlanRssi() {
		return networkInfo.getWlanRssi();
	}
	
	public void setWlanRssi(String wlanRssi) {
		networkInfo.setWlanRssi(wlanRssi);
	}
	
	public String getWlanAcName() {
		return networkInfo.getWlanAcName();
	}
	
	public void setWlanAcName(String wlanAcName) {
		networkInfo.setWlanAcName(wlanAcName);
	}
	
	public String getWlanUserIp() {
		return networkInfo.getWlanUserIp();
	}
	
	public void setWlanUserIp(String wlanUserIp) {
		networkInfo.setWlanUserIp(wlanUserIp);
	}
	
	public String getWlanAcIp() {
		return networkInfo.getWlanAcIp();
	}
	
	public void setWlanAcIp(String wlanAcIp) {
		networkInfo.setWlanAcIp(wlanAcIp);
	}
	
	public String getWlanNasid() {
		return networkInfo.getWlanNasid();
	}
	
	public void setWlanNasid(String wlanNasid) {
		networkInfo.setWlanNasid(wlanNasid);
	}
	
	public String getLac() {
		return deviceInfo.getLac();
	}
	
	public void setLac(String lac) {
		deviceInfo.setLac(lac);
	}
	
	public String getChannelCode() {
		return appInfo.getChannelCode();
	}
	
	public void setChannelCode(String channelCode) {
		appInfo.setChannelCode(channelCode);
	}
		
	public String getAk() {
		return appInfo.getAk();
	}
	
	public void setAk(String ak) {
		appInfo.setAk(ak); 
	}

	public String getToken() {
		return token;
	}
	
	public void setToken(String token) {
		this.token = token;
	}
	
	/**
	 * Captures time values once, at construction. Sequence and timestamp are assigned only there
	 * and have no setters.
	 */
	private class ID {
		private String sequence;
		private String timestamp;
		private String timeZone;
		private String dst;
		
		public ID() {
			// One clock read feeds both values, so the sequence and the formatted timestamp always
			// describe the same instant.
			long time = System.currentTimeMillis();
			this.sequence = String.valueOf(time); 
			// Formats in the JVM default time zone with a 24-hour clock. The timeZone field plays
			// no part in this formatting. A new formatter is made for each ID, so no
			// SimpleDateFormat instance is shared.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			this.timestamp = formatter.format(new Date(time)); 
		}
		
		
		public String getTimeZone() {
			return timeZone;
		}
		public void setTimeZone(String timeZone) {
			this.timeZone = timeZone;
		}
		public String getDst() {
			return dst;
		}
		public void setDst(String dst) {
			this.dst = dst;
		}
		public String getSequence() {
			return sequence;
		}
		public String getTimestamp() {
			return timestamp;
		}
		
	}
	
	/**
	 * Version and terminalType are fixed by the constructor. The other eight fields start null and
	 * change only through setters.
	 */
	private class DeviceInfo {
		private String version;
		private String terminalType;
		private String iccid;
		private String imsi;
		private String imei;
		private String ua;
		private String screen;
		private String osPlatform;
		private String osVersion;
		private String lac;
		
		public DeviceInfo() {
			this.version = HEADER_VERSION;
			this.terminalType = TERMINAL_TYPE;
		}
		
		public String getVersion() {
			return version;
		}
		
		public String getTerminalType() {
			return terminalType;
		}
		
		public String getIccid() {
			return iccid;
		}
		public void setIccid(String iccid) {
			this.iccid = iccid;
		}
		public String getImsi() {
			return imsi;
		}
		public void setImsi(String imsi) {
			this.imsi = imsi;
		}
		public String getImei() {
			return imei;
		}
		public void setImei(String imei) {
			this.imei = imei;
		}
		public String getUa() {
			return ua;
		}
		public void setUa(String ua) {
			this.ua = ua;
		}
		public String getScreen() {
			return screen;
		}
		public void setScreen(String screen) {
			this.screen = screen;
		}
		public String getOsPlatform() {
			return osPlatform;
		}
		public void setOsPlatform(String osPlatform) {
			this.osPlatform = osPlatform;
		}
		public String getOsVersion() {
			return osVersion;
		}
		public void setOsVersion(String osVersion) {
			this.osVersion = osVersion;
		}


		public String getLac() {
			return lac;
		}


		public void setLac(String lac) {
			this.lac = lac;
		}
	}
	
	/**
	 * Has no constructor of its own, so all six fields start null until set.
	 */
	private class AppInfo {
		private String appVersion;
		private String appType;
		private String appName;
		private String provinceId;
		private String channelCode;
		private String ak;
		
		public String getProvinceId() {
			return provinceId;
		}

		public void setProvinceId(String provinceId) {
			this.provinceId = provinceId;
		}

		public String getAppVersion() {
			return appVersion;
		}
		
		public void setAppVersion(String appVersion) {
			this.appVersion = appVersion;
		}
		
		public String getAppName() {
			return appName;
		}
		
		public void setAppName(String appName) {
			this.appName = appName;
		}

		public String getChannelCode() {
			return channelCode;
		}

		public void setChannelCode(String channelCode) {
			this.channelCode = channelCode;
		}

		public String getAk() {
			return ak;
		}

		public void setAk(String ak) {
			this.ak = ak;
		}

		public String getAppType() {
			return appType;
		}

		public void setAppType(String appType) {
			this.appType = appType;
		}
	}
	
	/**
	 * All nine fields start null. Every value, signal strength included, is kept as a String, so
	 * callers do any number conversion.
	 */
	private class NetworkInfo {
		private String mobileNo;
		private String wlanSsid;
		private String wlanMacAddress;
		private String wlanRssi;
		private String wlanAcName;
		private String wlanUserIp;
		private String wlanAcIp;
		private String wlanNasid;
		private String mac;
		
		public String getWlanSsid() {
			return wlanSsid;
		}
		
		public void setWlanSsid(String wlanSsid) {
			this.wlanSsid = wlanSsid;
		}
		
		public String getWlanMacAddress() {
			return wlanMacAddress;
		}
		
		public void setWlanMacAddress(String wlanMacAddress) {
			this.wlanMacAddress = wlanMacAddress;
		}

		public String getWlanRssi() {
			return wlanRssi;
		}

		public void setWlanRssi(String wlanRssi) {
			this.wlanRssi = wlanRssi;
		}

		public String getWlanNasid() {
			return wlanNasid;
		}

		public void setWlanNasid(String wlanNasid) {
			this.wlanNasid = wlanNasid;
		}

		public String getMobileNo() {
			return mobileNo;
		}

		public void setMobileNo(String mobileNo) {
			this.mobileNo = mobileNo;
		}

		public String getWlanAcName() {
			return wlanAcName;
		}

		public void setWlanAcName(String wlanAcName) {
			this.wlanAcName = wlanAcName;
		}

		public String getWlanUserIp() {
			return wlanUserIp;
		}

		public void setWlanUserIp(String wlanUserIp) {
			this.wlanUserIp = wlanUserIp;
		}

		public String getWlanAcIp() {
			return wlanAcIp;
		}

		public void setWlanAcIp(String wlanAcIp) {
			this.wlanAcIp = wlanAcIp;
		}

		public String getMac() {
			return mac;
		}

		public void setMac(String mac) {
			this.mac = mac;
		}
	}
}
