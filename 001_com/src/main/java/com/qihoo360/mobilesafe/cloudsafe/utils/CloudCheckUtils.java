/*
 * Static helpers for the cloud query code that read the device's cell location, Wi-Fi scan
 * results, subscriber identifiers and current network class from Android system services, and that
 * check or build file system paths. Most readers catch every exception and return null, an empty
 * Vector or a default constant instead of throwing, so callers test the result rather than catch.
 * The only mutable shared state is the cached client version, filled on first use.
 */
package com.qihoo360.mobilesafe.cloudsafe.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.qihoo360.mobilesafe.cloudsafe.model.AppInfo2;
import com.qihoo360.mobilesafe.cloudsafe.model.AppInfoBuilder;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class CloudCheckUtils {
	
	/**
	 * Joins the fields of the getBaseStationInfo string; each field also carries its own label
	 * prefix such as "Lac:".
	 */
	private static final String BASE_STATION_INFO_SPLITER = "&&";
	
	private static final String BASE_STATION_TYPE_gsm = "gsm";
	private static final String BASE_STATION_GSM_Lac = "Lac:";
	private static final String BASE_STATION_GSM_Cid = "Cid:";
	
	private static final String BASE_STATION_TYPE_cdma = "cdma";
    private static final String BASE_STATION_CDMA_SystemId = "SystemId:";//SID
    private static final String BASE_STATION_CDMA_NetworkId = "NetworkId:";//NID
    private static final String BASE_STATION_CDMA_BaseStationId = "BaseStationId:";//BID
    private static final String BASE_STATION_CDMA_BaseStationLatitude = "BaseStationLatitude:";//纬度
    private static final String BASE_STATION_CDMA_BaseStationLongitude = "BaseStationLongitude:";//经度

    private static String clientVersion;
    /**
     * Upper bound on how many access points getWifiInfo returns.
     */
    private static final int WIFI_LIMITATION = 3;
    
    /**
     * Codes returned by queryNetworkType; WIFI means a Wi-Fi connection took precedence over any
     * mobile network.
     */
    public final static int NET_TYPE_UNKNOWN = 0;
    public final static int NET_TYPE_WIFI = 1;
    public final static int NET_TYPE_2G = 2;
    public final static int NET_TYPE_3G = 3;
    public final static int NET_TYPE_4G = 4;

    public final static String imsi_key = "current_imsi_for_self_phone_num";
    
    
    /**
     * Returns a labelled GSM or CDMA cell description, or null when there is no telephony service,
     * no location, an unknown ID, a location of another type, or any exception.
     */
    public static String getBaseStationInfo(Context context){
		String baseStation = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm == null) return null;
			
			CellLocation cellLocation = tm.getCellLocation();
			if (cellLocation == null) return null;
			
			if(cellLocation instanceof GsmCellLocation){
				GsmCellLocation gsmCellLocation = (GsmCellLocation) cellLocation;
				// The framework reports -1 when the LAC or CID is unknown, and a half-known GSM
				// cell is treated as no cell.
				if(gsmCellLocation.getLac()== -1 || gsmCellLocation.getCid()== -1){
					return null;
				}
				
				// we need return:
				// gsm&&Lac:10200&&Cid:3345443
				
				baseStation = BASE_STATION_TYPE_gsm + BASE_STATION_INFO_SPLITER + BASE_STATION_GSM_Lac
						+String.valueOf(gsmCellLocation.getLac()) + BASE_STATION_INFO_SPLITER 
						+ BASE_STATION_GSM_Cid+String.valueOf(gsmCellLocation.getCid());
				
			}else if(cellLocation instanceof CdmaCellLocation ){
				CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) cellLocation;
				// Only the base station ID is tested; the other CDMA fields are appended whatever
				// their values.
				if(cdmaCellLocation.getBaseStationId()== -1){
					return null;
				}
				
				// we need return:
				// cdma&&SystemId:0&&NetworkId:3489&&BaseStationId:36334443&&BaseStationLatitude:221334&&BaseStationLongitude:1
				
				baseStation = BASE_STATION_TYPE_cdma + BASE_STATION_INFO_SPLITER 
						+ BASE_STATION_CDMA_SystemId + String.valueOf(cdmaCellLocation.getSystemId()) + BASE_STATION_INFO_SPLITER 
						+ BASE_STATION_CDMA_NetworkId + String.valueOf(cdmaCellLocation.getNetworkId()) + BASE_STATION_INFO_SPLITER 
						+ BASE_STATION_CDMA_BaseStationId + String.valueOf(cdmaCellLocation.getBaseStationId()) + BASE_STATION_INFO_SPLITER
						+ BASE_STATION_CDMA_BaseStationLatitude + String.valueOf(cdmaCellLocation.getBaseStationLatitude()) + BASE_STATION_INFO_SPLITER
						+ BASE_STATION_CDMA_BaseStationLongitude + String.valueOf(cdmaCellLocation.getBaseStationLongitude());
			}
		} catch ( Exception e) {
		}
		// Still null here when the location is neither a GSM nor a CDMA cell.
		return baseStation;
	}
    
    public static String getClientVersion() {
        if(TextUtils.isEmpty(clientVersion)) {
            try {
                final Class<?> c = Class.forName("com.qihoo360.mobilesafe.env.AppEnv");
                Field f;
                f = c.getDeclaredField("APP_VERSION_BUILD");
                f.setAccessible(true);
                clientVersion = (String)f.get(String.class);
            } catch (Exception ex) {
                clientVersion = "0.0.0.0";
            }
        }
        return clientVersion;
    }
	

    /**
     * Returns the subscriber ID, or null when there is no telephony service; unlike most helpers
     * here it has no catch, so a refused permission reaches the caller.
     */
    public static final String getImsi(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = null;
        if(tm != null) {
            imsi = tm.getSubscriberId();
        }
        return imsi;
    }
    
    /**
     * Has no null checks or catch; getWifiInfo calls it inside its own try block.
     */
    public static String getLocalMac(Context context) {
        return ((WifiManager)context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
    }
    
    public static final String getMyPhoneNum(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getLine1Number();
    }
    
	/**
	 * Vector form of the cell lookup: zero or one boxed Integer, the GSM CID or the CDMA base
	 * station ID, and empty under the same conditions that make getBaseStationInfo return null.
	 */
	public static Vector getPhoneInfo(Context context){
		Vector phoneIds = new Vector();
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm == null) return phoneIds;
			
			CellLocation cellLocation = tm.getCellLocation();
			if (cellLocation == null) return phoneIds;
			
			if(cellLocation instanceof GsmCellLocation){
				// 获取GSM基站id
				GsmCellLocation gsmCellLocation = (GsmCellLocation) cellLocation;
				if(gsmCellLocation.getLac()== -1 || gsmCellLocation.getCid()== -1){
					return phoneIds;
				}
				phoneIds.add(gsmCellLocation.getCid());
				
			}else if(cellLocation instanceof CdmaCellLocation ){
				// 获取CDMA基站id
				CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) cellLocation;
				if(cdmaCellLocation.getBaseStationId()== -1){
					return phoneIds;
				}
				phoneIds.add(cdmaCellLocation.getBaseStationId());
				
			}
		} catch ( Exception e) {
		}
		return phoneIds;
	}
	
	/**
	 * Returns the sdcard path, or null if it is not mounted.
	 * @return
	 */
	public static String getSDPathBySDKApi() {
	
		String state = null;
		String path = null;
		state = Environment.getExternalStorageState();
		// An empty state is treated as no card; below, only MEDIA_MOUNTED yields a path, so a
		// read-only card also gives null.
		if (TextUtils.isEmpty(state))// sdcard not exist
		{
			return path;
		}
		
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			path = Environment.getExternalStorageDirectory().toString();
		}

		return path;
	}
	
	/**
	 * 获取最近的wifi接入点信息
	 * @param context
	 * @return Vector
	 */
	public static Vector getWifiInfo(Context context) {
		// Each kept access point becomes an AppInfo2 with the BSSID in packageName, the SSID in
		// label and this device's MAC in versionName.
		Vector wifiAps = new Vector();
		try {
			WifiManager wifiManager = (WifiManager) (context.getSystemService(Context.WIFI_SERVICE));
			if (wifiManager == null)
				return wifiAps;

			// 此处可能会抛出异常，如果用户关闭了网络权限或wifi服务未开.user permission: 
			//   android.permission.ACCESS_WIFI_STATE in android manifest.xml
			List<ScanResult> wifiList = wifiManager.getScanResults();
			if (wifiList == null || wifiList.isEmpty()) {
				return wifiAps;
			} 

			// 对搜索到的无限保留信号最强的几个AP
			Collections.sort(wifiList, new WifiLevelComparator());
			
			
			// Order follows WifiLevelComparator; null entries are skipped and do not count toward
			// the limit of three.
			for ( ScanResult oneWifi:wifiList) {
				if(oneWifi == null){
					continue;
				}

				
				AppInfoBuilder wifiInfo = AppInfo2.newBuilder();
				wifiInfo.setPackageName(oneWifi.BSSID);//BSSID -- mac address
				wifiInfo.setLabel(oneWifi.SSID);//SSID -- ap name/wifi name
				
				// The same local MAC is looked up again for every access point.
				wifiInfo.setVersionName(getLocalMac(context));

				wifiAps.add(wifiInfo.build());

				// only return 3 aps
				if (wifiAps.size() >= WIFI_LIMITATION)
					break; 
			}

		} catch (Exception e) {
		}

		// An exception partway through the loop still returns the entries already added.
		return wifiAps;
	}
	
	/**
	 * False when there is no Wi-Fi NetworkInfo or when the lookup throws.
	 */
	public static boolean isWifiConnected(Context context){
		try {
			NetworkInfo wifiInfo = ((ConnectivityManager) context.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if(wifiInfo != null){
				return wifiInfo.isConnected();
			}
		}catch(Exception e){
			
		}
		return false;
	}
	
	/**
	 * @TODO: 确保一个路径存在： 新建一个路径，如果路径不存在
	 * @param path
	 * @return: TRUE 路径已存在可使用 OR FALSE 路径不存在或路径存在，但并不是一个目录
	 */
	public static boolean makeSurePathExists(File path) {

		if (null == path) {
			return false;
		}

		// Existing directory gives true, a missing path gives the result of mkdirs, and an
		// existing plain file gives false.
		boolean bRet = false;
		if (path.isDirectory()) {
			bRet = true;
		} else if (!path.exists()) {
			bRet = path.mkdirs();
		}

		return bRet;
	}

	/**
	 * @TODO: 确保一个路径存在： 新建一个路径，如果路径不存在
	 * @param path
	 * @return: TRUE 路径已存在可使用 OR FALSE 路径不存在或路径存在，但并不是一个目录
	 */
	public static boolean makeSurePathExists(String path) {
		// A null string makes the File constructor throw NullPointerException, while the File
		// overload returns false for null.
		return makeSurePathExists(new File(path));
	}
	
	//STRING 的路径拼接 : xxxx/yyy
	public static String pathAppend(String strPath, String strSubPath) {
		// Null parts become empty, and a slash is added only when the base lacks a trailing one:
		// ("a","b") and ("a/","b") both give "a/b", (null,"b") gives "/b", and ("a","/b") gives
		// "a//b".
		if (null == strPath) {
			strPath = ""; //empty String
		}
		if (null == strSubPath) {
			strSubPath = ""; //empty String
		}

		StringBuffer strBuff = new StringBuffer(strPath);
		if (!strPath.endsWith("/")) {
			strBuff.append('/');
		}

		return strBuff.append(strSubPath).toString();
	}
	
	/**
	 * A connected Wi-Fi network wins; otherwise the mobile network type is mapped to 2G, 3G or 4G,
	 * and any type not listed, or any exception, gives NET_TYPE_UNKNOWN.
	 */
	public static int queryNetworkType(Context inCtx) {
		int netType = NET_TYPE_UNKNOWN;
		try {
			if(isWifiConnected(inCtx)) {
				netType = NET_TYPE_WIFI;
			} else {
				final TelephonyManager telephonyMgr = (TelephonyManager)inCtx.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
				if(null != telephonyMgr) {
					switch(telephonyMgr.getNetworkType()) {
					case TelephonyManager.NETWORK_TYPE_GPRS:
					case TelephonyManager.NETWORK_TYPE_EDGE:
					case TelephonyManager.NETWORK_TYPE_CDMA:
					case TelephonyManager.NETWORK_TYPE_1xRTT://0x07
					case TelephonyManager.NETWORK_TYPE_IDEN:
						netType = NET_TYPE_2G;
						break;
					case TelephonyManager.NETWORK_TYPE_UMTS:
					case TelephonyManager.NETWORK_TYPE_HSDPA:
					case TelephonyManager.NETWORK_TYPE_HSUPA:
					case TelephonyManager.NETWORK_TYPE_HSPA:
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
					case TelephonyManager.NETWORK_TYPE_EHRPD:
					case TelephonyManager.NETWORK_TYPE_HSPAP:
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
						netType = NET_TYPE_3G;
						break;
					case TelephonyManager.NETWORK_TYPE_LTE:
						netType = NET_TYPE_4G;
						break;
					case TelephonyManager.NETWORK_TYPE_UNKNOWN: //0x0 
					default:
						netType = NET_TYPE_UNKNOWN;
						break;
					}
				}
			}
		}catch(Exception e){
		}
		
		return netType;
	}
}
