/*
 * Records the device's current WLAN session as preference updates and uploads the previous session
 * as a terminal record. After a login, handlerTerminalInfo builds a record from the stored wifi,
 * login, location and logout JSON and uploads it on a new thread, then returns entries that
 * replace the wifi, login and location data and clear the logout data. At logout, saveLogoutInfo
 * builds logout JSON and merges it with the stored data through getTerminalInfo. If a record
 * results, it is uploaded and all four keys are cleared; otherwise the logout JSON is kept. The
 * methods only add entries to the returned CMCCKeyValueList, and the caller applies them.
 */
package com.chinamobile.cmccwifi.business;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.chinamobile.cmccwifi.datacollection.DataCollectionAgent;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.datamodule.CMCCKeyValueList;
import com.chinamobile.cmccwifi.datamodule.LoginInfoModule;
import com.chinamobile.cmccwifi.datamodule.RequestHeaderModule;
import com.chinamobile.cmccwifi.datamodule.TerminalInfoModule;
import com.chinamobile.cmccwifi.manager.PerferceConfiger;
import com.chinamobile.cmccwifi.utils.Utils;
import com.chinamobile.cmccwifi.utils.WLANUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TerminalInfoManager {

	/**
	 * Used for system services, display metrics and the upload calls.
	 */
	private Context mctx;

	public TerminalInfoManager(Context context) {
		mctx = context;
	}

	/**
	 * 保存登陆成功的相关信息
	 */
	public CMCCKeyValueList handlerTerminalInfo(final LoginInfoModule info,
			PerferceConfiger perferceConfiger, boolean isRoaming,
			final String ssid, boolean isOrg, String orgPhoneNum) {
		final TelephonyManager mTelephonyMgr = (TelephonyManager) mctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		/*
		 * 判断上次登出的信息是否需要上传
		 */
		TerminalInfoModule terminalInfo = getTerminalInfo(
				perferceConfiger.pref_logout_info, perferceConfiger);

		// Null when the stored wifi, login and location strings are all empty; then nothing is
		// uploaded.
		if (terminalInfo != null) {
			RequestHeaderModule requestHeader = RequestHeaderModule
					.initRequestHeader(mctx, isRoaming, perferceConfiger, ssid,
							isOrg, orgPhoneNum);
			final UploadTerminalInfoHelper uploadTerminalInfo = new UploadTerminalInfoHelper();
			final String xmlStr = uploadTerminalInfo.requestBuilder(
					requestHeader, terminalInfo);
			if (xmlStr != null) {
				// The upload runs on its own thread so this method returns without waiting for
				// DataCollectionAgent; xmlStr is final so the Runnable can capture it.
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						DataCollectionAgent.onEvent(mctx,
								"uploadClientInfo.service", xmlStr);
					}
				});
				thread.start();
			}
		}

		// Entries are added in this order: pref_wifi_info, pref_login_info, the cleared
		// pref_logout_info, then pref_location_info.
		CMCCKeyValueList updateMap = new CMCCKeyValueList();

		/*
		 * 保存wifi连接信息
		 */
		saveWifiInfo(info, updateMap);

		/*
		 * 保存登陆信息数据
		 */
		saveLoginInfo(info, updateMap);

		/*
		 * 保存坐标信息
		 */
		saveLocationInfo(mTelephonyMgr, updateMap);

		return updateMap;
	}

	@SuppressWarnings("unused")
	private TerminalInfoModule getTerminalInfo(String logoutInfo,
			PerferceConfiger perferceConfiger) {

		// Returns null unless at least one of the three stored strings is non-empty. Device fields
		// are filled in every time, and each section is read only when its string is non-empty.
		TelephonyManager mTelephonyMgr = (TelephonyManager) mctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		// 终端基本信息
		TerminalInfoModule terminalInfo = null;

		String wifiInfo = perferceConfiger.pref_wifi_info;
		String loginInfo = perferceConfiger.pref_login_info;
		String locationInfo = perferceConfiger.pref_location_info;

		if ((wifiInfo != null && wifiInfo.length() > 0)
				|| (loginInfo != null && loginInfo.length() > 0)
				|| (locationInfo != null && locationInfo.length() > 0)) {
			terminalInfo = new TerminalInfoModule();

			String imei = Utils.getImei(mTelephonyMgr);
			String os_version = Utils.getOsVersion();
			String ua = Utils.getModel();
			DisplayMetrics dm = mctx.getResources().getDisplayMetrics();
			// For example, 720 by 1280 pixels gives "720*1280".
			String screen = new StringBuilder().append(dm.widthPixels)
					.append("*").append(dm.heightPixels).toString();
			String os_platform = Utils.getOsPlatform(mctx);

			terminalInfo
					.setTerminalType("Mobile");
			terminalInfo.setImei(imei);
			terminalInfo.setUa(ua);
			terminalInfo.setScreen(screen);
			terminalInfo.setOsPlatform(os_platform);
			terminalInfo.setOsVersion(os_version);
			terminalInfo.setAppVersion(Utils.getVersion(mctx));
			terminalInfo.setAppName("CMCCWIFIFREE");
			terminalInfo.setProvinceId("000");
			terminalInfo.setChannelCode(Utils.getChanelCode(mctx));

			// A key missing from the parsed map becomes "" in the record.
			if (wifiInfo != null && wifiInfo.length() > 0) {
				Map<String, String> map = TerminalInfoModule.readFromJsonString(
						"pref_wifi_info", wifiInfo);
				if (map != null && map.size() > 0) {
					terminalInfo
							.setWlanSsid(map
									.get("wlanSsid") != null ? map
									.get("wlanSsid")
									.toString() : "");

					terminalInfo
							.setWlanRssi(map
									.get("wlanRssi") != null ? map
									.get("wlanRssi")
									.toString() : "");

					terminalInfo
							.setWlanAcName(map
									.get("wlanAcName") != null ? map
									.get("wlanAcName")
									.toString() : "");

					terminalInfo
							.setWlanUserIp(map
									.get("wlanUserIp") != null ? map
									.get("wlanUserIp")
									.toString() : "");

					terminalInfo
							.setWlanAcIp(map.get("wlanAcIp") != null ? map
									.get("wlanAcIp").toString()
									: "");

					terminalInfo
							.setWlanNasid(map
									.get("wlanNasid") != null ? map
									.get("wlanNasid")
									.toString() : "");

				}
			}

			if (loginInfo != null && loginInfo.length() > 0) {
				Map<String, String> map = TerminalInfoModule.readFromJsonString(
						"pref_login_info", loginInfo);
				if (map != null && map.size() > 0) {
					terminalInfo
							.setMobileNo(map
									.get("mobileNo") != null ? map
									.get("mobileNo")
									.toString() : "");
					terminalInfo
							.setImsi(map.get("imsi") != null ? map
									.get("imsi").toString()
									: "");

					terminalInfo
							.setIccid(map
									.get("iccid") != null ? map
									.get("iccid").toString()
									: "");

					terminalInfo
							.setLoginTime(map
									.get("loginTime") != null ? map
									.get("loginTime")
									.toString() : "0");

					// 登录时间和登出时间一样，登出有新赋值
					terminalInfo.setLogoutTime(terminalInfo.getLoginTime());
					terminalInfo.setResUsage("0");
					terminalInfo.setTotalFlow("0");
				}

				// Logout data is merged only inside the login section, so it is ignored when the
				// stored login string is empty; missing keys here reset the field to "0".
				if (logoutInfo != null && logoutInfo.length() > 0) {
					Map<String, String> logoutMap = TerminalInfoModule
							.readFromJsonString(
									"pref_login_info",
									logoutInfo);
					if (logoutMap != null && logoutMap.size() > 0) {
						terminalInfo
								.setLogoutTime(logoutMap
										.get("logoutTime") != null ? logoutMap
										.get("logoutTime")
										.toString() : "0");
						terminalInfo
								.setResUsage(logoutMap
										.get("resUsage") != null ? logoutMap
										.get("resUsage")
										.toString() : "0");
						terminalInfo
								.setTotalFlow(logoutMap
										.get("totalFlow") != null ? logoutMap
										.get("totalFlow")
										.toString() : "0");
					}
				}
			}
			// Location fields default to "" when their key is missing.
			if (locationInfo != null && locationInfo.length() > 0) {
				Map<String, String> map = TerminalInfoModule.readFromJsonString(
						"pref_location_info", locationInfo);
				if (map != null && map.size() > 0) {
					terminalInfo
							.setLongitude(map
									.get("longitude") != null ? map
									.get("longitude")
									.toString() : "");
					terminalInfo
							.setLatitude(map.get("latitude") != null ? map
									.get("latitude").toString()
									: "");
					terminalInfo.setCid(map
							.get("cid") != null ? map
							.get("cid").toString()
							: "");
					terminalInfo.setLac(map
							.get("lac") != null ? map
							.get("lac")
							.toString() : "");
					terminalInfo
							.setLfc(map.get("lfc") != null ? map
									.get("lfc")
									.toString() : "");
				}
			}

		}
		return terminalInfo;
	}

	/**
	 * 保存登出信息
	 */
	public CMCCKeyValueList saveLogoutInfo(final String ssid,
			LoginInfoModule info, String lastConnectedSSID, String logoutInfo,
			PerferceConfiger perferceConfiger, boolean isRoaming, boolean isOrg,
			String orgPhoneNmu) {
		CMCCKeyValueList updateMap = new CMCCKeyValueList();
		// Acts only when the SSID being left is the last connected one and no logout JSON is
		// stored yet; otherwise an empty list is returned, so an existing logout record is not
		// overwritten.
		if (lastConnectedSSID != null && lastConnectedSSID.equals(ssid)) {
			if (logoutInfo == null || logoutInfo.length() == 0) {
				Map<String, String> logoutInfoMap = new HashMap<String, String>();
				// 保存登出信息
				if (info.getLogoutTime() != 0) {
					logoutInfoMap
							.put("logoutTime", Utils
									.formatTime(info.getLogoutTime(),
											"yyyy-MM-dd HH:mm:ss"));
				}

				if (info.getOnlineTime() > 0) {
					// Integer division truncates: 95500 gives "95".
					logoutInfoMap.put("resUsage",
							String.valueOf(info.getOnlineTime() / 1000));
				} else {
					logoutInfoMap.put("resUsage", "0");
				}

				if (info.getOnlineDataFlow() > 0) {
					// Integer division truncates: 2600 gives "2".
					logoutInfoMap.put("totalFlow",
							String.valueOf(info.getOnlineDataFlow() / 1024));
				} else {
					logoutInfoMap.put("totalFlow", "0");
				}
				CMCCEntity prefKeyValue = new CMCCEntity();

				// The new logout map is passed as JSON in the logoutInfo slot, so it is merged
				// just like a stored logout record would be.
				TerminalInfoModule terminalInfo = getTerminalInfo(
						TerminalInfoModule.toJson(logoutInfoMap),
						perferceConfiger);

				RequestHeaderModule requestHeader = RequestHeaderModule
						.initRequestHeader(mctx, isRoaming, perferceConfiger,
								ssid, isOrg, orgPhoneNmu);

				final UploadTerminalInfoHelper uploadTerminalInfo = new UploadTerminalInfoHelper();
				// With a record, all four keys are cleared even when xmlStr is null, so the same
				// session is not built again at the next login. Without one, the logout JSON is
				// stored under pref_logout_info, which handlerTerminalInfo later passes to
				// getTerminalInfo.
				if (terminalInfo != null) {
					final String xmlStr = uploadTerminalInfo.requestBuilder(
							requestHeader, terminalInfo);

					if (xmlStr != null) {
						Thread thread = new Thread(new Runnable() {
							@Override
							public void run() {
								DataCollectionAgent.onEvent(mctx,
										"uploadClientInfo.service",
										xmlStr);
							}
						});
						thread.start();
					}

					prefKeyValue = new CMCCEntity();
					prefKeyValue.setKey("pref_wifi_info");
					prefKeyValue.setValue("");
					updateMap.getUpdateList().add(prefKeyValue);

					prefKeyValue = new CMCCEntity();
					prefKeyValue.setKey("pref_login_info");
					prefKeyValue.setValue("");
					updateMap.getUpdateList().add(prefKeyValue);

					prefKeyValue = new CMCCEntity();
					prefKeyValue.setKey("pref_location_info");
					prefKeyValue.setValue("");
					updateMap.getUpdateList().add(prefKeyValue);

					prefKeyValue = new CMCCEntity();
					prefKeyValue.setKey("pref_logout_info");
					prefKeyValue.setValue("");
					updateMap.getUpdateList().add(prefKeyValue);
				} else {
					prefKeyValue = new CMCCEntity();
					prefKeyValue.setKey("pref_logout_info");
					prefKeyValue.setValue(TerminalInfoModule
							.toJson(logoutInfoMap));
					updateMap.getUpdateList().add(prefKeyValue);
				}

			}
		}
		return updateMap;

	}

	/**
	 * 保存wifi连接信息
	 */
	private void saveWifiInfo(LoginInfoModule info, CMCCKeyValueList updateMap) {
		// Adds one pref_wifi_info entry holding the SSID, signal level when found, controller
		// details for two SSIDs, and an empty wlanNasid.
		Map<String, String> wifiInfoMap = new HashMap<String, String>();
		WifiManager mWifiManager = (WifiManager) mctx
				.getSystemService(Context.WIFI_SERVICE);
		List<ScanResult> list = mWifiManager.getScanResults();

		ScanResult cmccScanResult = null;

		if (list != null) {
			// The scan walks from the end, so the last matching entry in the list is used; scan
			// SSIDs are trimmed before comparing, and info.getSsid() must not be null.
			for (int i = list.size() - 1; i >= 0; i--) {
				ScanResult scanResult = list.get(i);
				if (!TextUtils.isEmpty(scanResult.SSID)) {
					if (info.getSsid().equals(scanResult.SSID.trim())) {
						cmccScanResult = scanResult;
						break;
					}
				}
			}
		}

		// 保存wifi连接信息
		wifiInfoMap.put("wlanSsid", info.getSsid());

		// Without a matching scan result wlanRssi is left out, and getTerminalInfo later fills in
		// "".
		if (cmccScanResult != null) {
			wifiInfoMap.put("wlanRssi", cmccScanResult.level
					+ "");
		}

		// AC name, user IP and AC IP are recorded only for these two SSIDs.
		if ("CMCC".equals(info.getSsid())
				|| "CMCC-EDU".equals(info.getSsid())) {
			wifiInfoMap.put("wlanAcName",
					info.getAcName());
			wifiInfoMap.put("wlanUserIp",
					info.getUserIp());
			wifiInfoMap.put("wlanAcIp", info.getAcIp());
		}

		wifiInfoMap.put("wlanNasid", "");

		CMCCEntity prefKeyValue = new CMCCEntity();
		prefKeyValue.setKey(("pref_wifi_info"));
		prefKeyValue.setValue(TerminalInfoModule.toJson(wifiInfoMap));
		updateMap.getUpdateList().add(prefKeyValue);

	}

	/**
	 * 保存登陆信息数据
	 */
	private void saveLoginInfo(LoginInfoModule info, CMCCKeyValueList updateMap) {

		// Adds the login JSON entry and then an entry clearing pref_logout_info.
		TelephonyManager mTelephonyMgr = (TelephonyManager) mctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = Utils.getImsi(mTelephonyMgr);
		String mobileNo = info.getMobile();

		// CMCC-AUTO 网络从已保存的 EAP 身份中读取手机号码
		if ("CMCC-AUTO".equals(info.getSsid())) {
			WifiConfiguration saveConfiguration = WLANUtils
					.getConfigBySsidAndSecurity(
							(WifiManager) mctx
									.getSystemService(Context.WIFI_SERVICE),
							"CMCC-AUTO",
							"EAP");

			if (saveConfiguration != null) {
				String identity = WLANUtils
						.getEAPIdentity(saveConfiguration);
				if (identity != null && identity.length() > 0) {
					// Every double quote is removed, not only the outer ones: "\"abc\"" becomes
					// "abc".
					mobileNo = identity.replace("\"", "");
				}
			}

		}

		Map<String, String> loginInfoMap = new HashMap<String, String>();

		loginInfoMap.put("mobileNo", mobileNo);
		loginInfoMap.put("imsi", imsi);
		loginInfoMap.put("iccid",
				Utils.getIccid(mTelephonyMgr));
		// A login time of 0 leaves the key out, and getTerminalInfo then uses "0".
		if (info.getLoginTime() != 0) {
			loginInfoMap.put("loginTime",
					Utils.formatTime(info.getLoginTime(),
							"yyyy-MM-dd HH:mm:ss"));
		}
		CMCCEntity prefKeyValue = new CMCCEntity();
		prefKeyValue.setKey(("pref_login_info"));
		prefKeyValue.setValue(TerminalInfoModule.toJson(loginInfoMap));
		updateMap.getUpdateList().add(prefKeyValue);

		// 登陆成功，清空logoutinfo

		prefKeyValue = new CMCCEntity();
		prefKeyValue.setKey(("pref_logout_info"));
		prefKeyValue.setValue("");
		updateMap.getUpdateList().add(prefKeyValue);
	}

	/**
	 * 存储坐标位置信息
	 */
	private void saveLocationInfo(TelephonyManager mTelephonyMgr,
			CMCCKeyValueList updateMap) {
		// lfc records the source used: GPS (1) first, then network (3), then cell (2) if neither
		// gave a location, and 0 if nothing did.
		Map<String, String> locationInfoMap = new HashMap<String, String>();
		LocationManager locMan = (LocationManager) mctx
				.getSystemService(Context.LOCATION_SERVICE);
		Location l = locMan.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (l == null) {
			l = locMan.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (l != null) {
				// 3.网络位置结果
				locationInfoMap.put("lfc",
						String.valueOf(3/* 网络位置结果 */));
			}
		} else {
			// 1.gps位置结果
			locationInfoMap.put("lfc",
					String.valueOf(1/* GPS位置结果 */));
		}

		// Longitude and latitude come only from a GPS or network fix, never from the cell.
		if (l != null) {
			locationInfoMap.put("longitude",
					String.valueOf(l.getLongitude()));
			locationInfoMap.put("latitude",
					String.valueOf(l.getLatitude()));
		}

		CellLocation cellLocation = mTelephonyMgr.getCellLocation();
		// Only a GSM cell location gives lac and cid; other cell types add nothing.
		if (null != cellLocation && cellLocation instanceof GsmCellLocation) {
			GsmCellLocation gsm = (GsmCellLocation) cellLocation;

			locationInfoMap.put("lac",
					String.valueOf(gsm.getLac()));
			locationInfoMap.put("cid",
					String.valueOf(gsm.getCid()));

			// A GPS or network fix keeps its lfc even when cell data is also recorded.
			if (locationInfoMap.get("lfc") == null) {
				// 2.基站位置结果
				locationInfoMap.put("lfc",
						String.valueOf(2));
			}
		}

		// This guarantees lfc is always present in the saved JSON.
		if (locationInfoMap.get("lfc") == null) {
			// 0.原始位置结果
			locationInfoMap.put("lfc",
					String.valueOf(0));
		}

		CMCCEntity prefKeyValue = new CMCCEntity();
		prefKeyValue.setKey(("pref_location_info"));
		prefKeyValue.setValue(TerminalInfoModule.toJson(locationInfoMap));
		updateMap.getUpdateList().add(prefKeyValue);

	}
}
