package com.chinamobile.cmccwifi.datamodule;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable holder of terminal, SIM, location and WLAN details, all kept as unchecked strings
 * that stay null until set. The two statics turn a string map into one JSON object and back.
 */
public class TerminalInfoModule implements Serializable {

	private String appName;
	private String cid;
	private String iccid;
	private String imei;
	private String imsi;
	private String lac;
	private String latitude;
	private String lfc;
	private String loginTime;
	private String logoutTime;
	private String longitude;
	private String mobileNo;
	private String osPlatform;
	private String osVersion;
	private String provinceId;
	private String resUsage;
	private String screen;
	private String tag;
	private String terminalType;
	private String totalFlow;
	private String ua;
	private String wlanAcIp;
	private String wlanAcName;
	private String wlanNasid;
	private String wlanRssi;
	private String wlanSsid;
	private String wlanUserIp;
	private String appVersion;
	private String channelCode;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getIccid() {
		return iccid;
	}

	public void setIccid(String iccid) {
		this.iccid = iccid;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getLac() {
		return lac;
	}

	public void setLac(String lac) {
		this.lac = lac;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLfc() {
		return lfc;
	}

	public void setLfc(String lfc) {
		this.lfc = lfc;
	}

	public String getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(String loginTime) {
		this.loginTime = loginTime;
	}

	public String getLogoutTime() {
		return logoutTime;
	}

	public void setLogoutTime(String logoutTime) {
		this.logoutTime = logoutTime;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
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

	public String getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}

	public String getResUsage() {
		return resUsage;
	}

	public void setResUsage(String resUsage) {
		this.resUsage = resUsage;
	}

	public String getScreen() {
		return screen;
	}

	public void setScreen(String screen) {
		this.screen = screen;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTerminalType() {
		return terminalType;
	}

	public void setTerminalType(String terminalType) {
		this.terminalType = terminalType;
	}

	public String getTotalFlow() {
		return totalFlow;
	}

	public void setTotalFlow(String totalFlow) {
		this.totalFlow = totalFlow;
	}

	public String getUa() {
		return ua;
	}

	public void setUa(String ua) {
		this.ua = ua;
	}

	public String getWlanAcIp() {
		return wlanAcIp;
	}

	public void setWlanAcIp(String wlanAcIp) {
		this.wlanAcIp = wlanAcIp;
	}

	public String getWlanAcName() {
		return wlanAcName;
	}

	public void setWlanAcName(String wlanAcName) {
		this.wlanAcName = wlanAcName;
	}

	public String getWlanNasid() {
		return wlanNasid;
	}

	public void setWlanNasid(String wlanNasid) {
		this.wlanNasid = wlanNasid;
	}

	public String getWlanRssi() {
		return wlanRssi;
	}

	public void setWlanRssi(String wlanRssi) {
		this.wlanRssi = wlanRssi;
	}

	public String getWlanSsid() {
		return wlanSsid;
	}

	public void setWlanSsid(String wlanSsid) {
		this.wlanSsid = wlanSsid;
	}

	public String getWlanUserIp() {
		return wlanUserIp;
	}

	public void setWlanUserIp(String wlanUserIp) {
		this.wlanUserIp = wlanUserIp;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getChannelCode() {
		return channelCode;
	}

	public void setChannelCode(String channelCode) {
		this.channelCode = channelCode;
	}

	/**
	 * Reads back a map saved by {@link #toJson(Map)} under the preference key name; null when the
	 * text is not a JSON object.
	 */
	public static Map<String, String> readFromJsonString(String name, String json) {
		// Null or empty text gives null, not an empty map. Text "{}" gives an empty map, so
		// callers can tell "nothing saved" from "saved empty".
		if (json == null || json.length() == 0) {
			return null;
		}
		try {
			JSONObject object = new JSONObject(json);
			Map<String, String> map = new HashMap<String, String>();
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// Values come back as strings whatever their JSON type, so a number 5 reads back
				// as "5".
				map.put(key, object.optString(key));
			}
			return map;
		} catch (JSONException e) {
			return null;
		}
	}

	/** Writes the map as one JSON object, for saving in a preference. */
	public static String toJson(Map<String, String> map) {
		// A null or empty map gives "{}", which readFromJsonString reads back as an empty map.
		JSONObject object = new JSONObject();
		if (map != null) {
			for (Map.Entry<String, String> entry : map.entrySet()) {
				try {
					// A null value is written as "", so after a round trip the key is still
					// present with "" instead of null. An entry the JSON object refuses is dropped
					// and the rest are still written.
					object.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
				} catch (JSONException e) {
				}
			}
		}
		return object.toString();
	}
}
