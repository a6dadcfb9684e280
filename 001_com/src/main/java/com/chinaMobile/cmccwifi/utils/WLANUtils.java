/*
 * Wraps Android's WifiManager and ConnectivityManager to switch the radio on and off, find saved
 * network configurations, build new ones from scan results or PEAP credentials, and start
 * connections, with special handling for the CMCC family of SSIDs. Security is reduced to one of
 * the labels Open, WEP, PSK or EAP by searching a capabilities string. That label drives both
 * configuration building in setupSecurity and the matching of saved entries in
 * matchWifiConfigurationBySecurity. The connect methods search the latest scan list, then either
 * reuse a matching saved configuration through reconnect or add a new one, and they return a
 * CONNECT_ code without waiting for the link. Enterprise fields are read and written by
 * reflection, on separate paths for API levels below 8, 8 to 17, and 18 and up; the class keeps no
 * mutable fields of its own.
 */
package com.chinamobile.cmccwifi.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.AuthAlgorithm;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.datamodule.MScanResultModule;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

public class WLANUtils {
	private static final String TAG = "WLANUtils";

    /**
     * Wifi ap enabling
     */
    private static final int DEFAULT_WIFI_AP_STATE_ENABLING = 2;
    
    /**
     * Wifi ap enabled
     */
    private static final int DEFAULT_WIFI_AP_STATE_ENABLED = 3;
    
    /**
     * Security labels returned by getScanResultSecurity. Each one except OPEN is also the
     * substring searched for in a capabilities string, and setupSecurity and
     * matchWifiConfigurationBySecurity branch on these same values.
     */
    public static final String OPEN = "Open";
    public static final String WEP = "WEP";
    public static final String PSK = "PSK";
    public static final String EAP = "EAP";
    
    /**
     * Labels that getEAPMethod returns for the enterprise EAP method on API 18 and later.
     */
    public static final String PEAP = "PEAP";
    public static final String SIM = "SIM";
    
    /**
     * Tells setupSecurity how to read a WEP key. AUTO stores a hex key of valid length unquoted
     * and anything else quoted, ASCII always quotes, and HEX never quotes. Only AUTO (0) is passed
     * inside this class.
     */
    public static final int WEP_PASSWORD_AUTO = 0;
    public static final int WEP_PASSWORD_ASCII = 1;
    public static final int WEP_PASSWORD_HEX = 2;

	/**
	 * Results of the connect methods and reconnectInList. CONNECT_START means an attempt was only
	 * started, so the caller must watch for the outcome. Negative values mean no attempt was made.
	 */
	public static final int CONNECT_NOT_FOUND = -1;
	public static final int CONNECT_OK = 1;
	public static final int CONNECT_START = 2;
	public static final int CONNECT_OTHER_SSID = 3;
	public static final int CONNECT_SCAN_UNAVAILABLE = -2;
	
    public WLANUtils()
    { 
    }
    
    /**
     * open wifi
     * @param wifiManager
     * 
     */
    public static boolean enableWLAN(WifiManager wifiManager) {
        // On API 8 and later, a hotspot that is enabling or enabled is switched off before Wi-Fi
        // is enabled, through hidden WifiManager methods found by reflection. Any reflection
        // failure is only printed, and Wi-Fi is enabled anyway.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
        	RunLogCat.i(TAG, "SDK target 8");
        	Method mGetWifiApState = getWifiMethod(wifiManager, "getWifiApState");
        
        	if (null != mGetWifiApState) {
        		try {
        			RunLogCat.i(TAG, "getWifiApState");
        			Object mWifiAPResult = mGetWifiApState.invoke(wifiManager);
        			
        			if (null != mWifiAPResult) {
        				// The state constants are read from WifiManager's static fields when
        				// present; the defaults 2 and 3 apply only when that lookup fails.
        				int mWifiApStateEnabling = getWifiStaticFieldInt("WIFI_AP_STATE_ENABLING", DEFAULT_WIFI_AP_STATE_ENABLING);
        				int mWifiApStateEnabled = getWifiStaticFieldInt("WIFI_AP_STATE_ENABLED", DEFAULT_WIFI_AP_STATE_ENABLED);
        				// The reflective call returns a boxed Integer, and the cast unboxes it to
        				// compare against the two state values.
        				int mWifiAPResultInt = (Integer) mWifiAPResult;

        				RunLogCat.i(TAG, "WifiApState is " + mWifiAPResultInt);
        				if (mWifiAPResultInt == mWifiApStateEnabling || 
        					mWifiAPResultInt == mWifiApStateEnabled) {
		        			Method mSetWifiApEnabled = getWifiMethod(wifiManager, "setWifiApEnabled");
		        			
		        			if (null != mSetWifiApEnabled) {
		        				RunLogCat.i(TAG, "setWifiApEnabled false");
		        				// The first argument is the hotspot configuration; null together
		        				// with false only asks the hotspot to stop.
		        				mSetWifiApEnabled.invoke(wifiManager, null, false);
		        			}
        				}
        			}
        		} catch (IllegalArgumentException e) {
        			e.printStackTrace();
        		} catch (IllegalAccessException e) {
        			e.printStackTrace();
        		} catch (InvocationTargetException e) {
        			e.printStackTrace();
        		}
        	}
        }
        
        // Returns the platform's answer to the enable request, whatever happened in the hotspot
        // step.
        return wifiManager.setWifiEnabled(true);
    }
    
    /**
     * Looks up WifiManager from the context on each call and reports whether the disable request
     * was accepted.
     */
    public static boolean disableWLAN(Context context) {
    	WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return mWifiManager.setWifiEnabled(false);
    }
    
    /**
     * Matches on the name only, so the first declared method with that name is returned whatever
     * its parameters. getDeclaredMethods covers the runtime class itself and not inherited
     * methods; null means not found.
     */
    private static Method getWifiMethod(WifiManager wifiManager, String methodStr) {
		Method method = null;
		Method[] wmMethods = wifiManager.getClass().getDeclaredMethods();
		Method candidate;

		for (int i = 0, length = wmMethods.length; i < length; i++) {
			candidate = wmMethods[i];
			if (candidate.getName().equals(methodStr)) {
				method = candidate;
				break;
			}
		}

		return method;
	}
    
    /**
     * Reads a static int field of WifiManager by name. Any reflection error is printed and
     * defaultInt is returned, so callers always get a usable value.
     */
    private static int getWifiStaticFieldInt(String fieldStr, int defaultInt) {
		try {
			int mWifiApStateEnabling = defaultInt;
			Field field = WifiManager.class.getDeclaredField(fieldStr);

			if (null != field) {
				// A null receiver is how reflection reads a static field.
				mWifiApStateEnabling = field.getInt(null);
			}
			
			return mWifiApStateEnabling;
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		
		return defaultInt;
	}
    
    /**
     * Strips one pair of surrounding double quotes, the form configurations and WifiInfo use for
     * SSIDs. For example, CMCC wrapped in quotes becomes CMCC, and a plain CMCC is returned as is.
     * Null or empty input gives an empty string.
     */
    public static String getHumanReadableSsid(String ssid) 
	{	String ret = "";
		if (TextUtils.isEmpty(ssid)) {
			ret = "";
		} else {
			int lastPos = ssid.length() - 1;
			if (ssid.charAt(0) == '"' && ssid.charAt(lastPos) == '"') {
				ret = ssid.substring(1, lastPos);
			} else {
				ret = ssid;
			}
		}
		return ret;
	}
	
    /**
	 * 是否是CMCC wifi
	 * @param ssid
	 * @return
	 */
	public static boolean isCMCCHumanSSID(String ssid)
	{
		// Compares exact, already unquoted names. A quoted SSID taken from a configuration matches
		// only after it passes through getHumanReadableSsid.
		if ("CMCC".equals(ssid) || "CMCC-AUTO".equals(ssid) || "CMCC-EDU".equals(ssid) ||
				Constant.CMCC_FREE.equals(ssid) || "CMCC-WEB".equals(ssid)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns the first saved configuration whose unquoted SSID equals ssid and whose key
	 * management fits the security found in capability. capability may be a full capabilities
	 * string or a label. Returns null when nothing matches or the saved list is null.
	 */
	public static WifiConfiguration getConfigBySsidAndCapability(WifiManager wifiManager, String ssid, String capability)
	{
		List<WifiConfiguration> allConfig = wifiManager.getConfiguredNetworks();
		if (allConfig != null) {
			for (WifiConfiguration config : allConfig) {
			    String aSsid = WLANUtils.getHumanReadableSsid(config.SSID);
			    if (ssid.equals(aSsid) && WLANUtils.matchWifiConfiguration(config, capability)) {
			    	return config;
			    }
			}
		}
		return null;
	}
	
	/**
	 * Like getConfigBySsidAndCapability, but security must already be a label such as PSK, and a
	 * null ssid yields null rather than throwing.
	 */
	public static WifiConfiguration getConfigBySsidAndSecurity(WifiManager wifiManager, String ssid, String security)
	{
		List<WifiConfiguration> allConfig = wifiManager.getConfiguredNetworks();
	   
		if (allConfig != null) {
			String aSsid;
		    
			for (WifiConfiguration config : allConfig) {
			    aSsid = WLANUtils.getHumanReadableSsid(config.SSID);			    
			   
			    if (ssid != null && ssid.equals(aSsid) && WLANUtils.matchWifiConfigurationBySecurity(config, security)) {
			    	return config;
			    }
			}
		}
		return null;
	}
	
	/**
	 * 按ssid删选Networks
	 * @param wifiManager
	 * @param ssid
	 * @return
	 */
	public static WifiConfiguration getConfigBySsid(WifiManager wifiManager, String ssid)
	{
		// Returns the first saved configuration with this unquoted SSID regardless of security.
		// When the same name is saved as both open and EAP, list order decides which one is
		// returned.
		List<WifiConfiguration> allConfig = wifiManager.getConfiguredNetworks();
	    if (allConfig != null) {
		    for (WifiConfiguration config : allConfig) {
			    String aSsid = WLANUtils.getHumanReadableSsid(config.SSID);
			    if (ssid.equals(aSsid)) {
			    	return config;
			    }
		    }
	    }
		return null;
	}
	
	/**
	 * 关闭所有指定名称的WifiConfiguration
	 * @param wifiManager
	 * @param ssid
	 */
	public static void disableALLSSID(WifiManager wifiManager, String ssid)
	{
		// Disables every saved configuration with this name, not just the first; nothing is saved
		// to storage here.
		List<WifiConfiguration> allConfig = wifiManager.getConfiguredNetworks();
	    if (allConfig != null) {
		    for (WifiConfiguration config : allConfig) {
			    String aSsid = WLANUtils.getHumanReadableSsid(config.SSID);
			    if (ssid.equals(aSsid)) {
			    	wifiManager.disableNetwork(config.networkId);
			    }
		    }
	    }
	}
	
	/**
	 * 关闭所有WifiConfiguration
	 * @param wifiManager
	 */
	public static void disableALLSSID(WifiManager wifiManager)
	{
		// Disables every saved network, so none is enabled until a later enableNetwork call.
		List<WifiConfiguration> allConfig = wifiManager.getConfiguredNetworks();
	    if (allConfig != null) {
		    for (WifiConfiguration config : allConfig) {
		    	wifiManager.disableNetwork(config.networkId);
		    }
	    }
	}
	
	/**
	 * 刷新wifi状态，并保存
	 * @param wifiManager
	 */
	public static void saveNetworks(WifiManager wifiManager)
	{
		// Persists configurations first, then rotates status values on a freshly fetched list
		// through updateWifiConfigStatus.
		wifiManager.saveConfiguration();
		updateWifiConfigStatus(wifiManager);
	}
	
	public static void updateWifiConfigStatus(WifiManager wifiManager)
	{
		// Changes status only on the configuration objects in the fetched list: CURRENT becomes
		// ENABLED and DISABLED becomes CURRENT. No updateNetwork or saveConfiguration call follows
		// here.
		List<WifiConfiguration> allConfig = wifiManager.getConfiguredNetworks();
	    if (allConfig != null) {
		    for (WifiConfiguration config : allConfig) {
		    	if (config.status == WifiConfiguration.Status.CURRENT) {
		    		config.status = WifiConfiguration.Status.ENABLED;
		    	} else if (config.status == WifiConfiguration.Status.DISABLED) {
		    		config.status = WifiConfiguration.Status.CURRENT;
		    	}
		    }
	    }
	}
	
	/**
	 * Returns the highest priority among saved networks, skipping the one whose raw SSID equals
	 * ssidIngore. That raw field is quoted, so callers pass config.SSID rather than a plain name.
	 * An empty or null list, or priorities all at or below zero, give 0. Example: priorities 3, 7
	 * and 12 with the 12 ignored give 7.
	 */
	public static int getMaxPriority(WifiManager wifiManager, String ssidIngore)
	{
		int maxPriority = 0;
		List<WifiConfiguration> allConfig = wifiManager.getConfiguredNetworks();
	    if (allConfig != null) {
		    for (WifiConfiguration config : allConfig) {
		    	if (config.status == WifiConfiguration.Status.CURRENT) {
		    		config.status = WifiConfiguration.Status.ENABLED;
		    	} else if (config.status == WifiConfiguration.Status.DISABLED) {
		    		config.status = WifiConfiguration.Status.CURRENT;
		    	}
		    	
		    	// The status rotation above runs before this skip, so the ignored network is
		    	// rotated too.
		    	if (ssidIngore != null && ssidIngore.equals(config.SSID)) {
		    		continue;
		    	}
		    	
		    	if (maxPriority < config.priority) {
			    	maxPriority = config.priority;
			    }
		    }
	    }
		return maxPriority;
	}
	
	/**
	 * 按ssid禁用WifiConfiguration
	 * @param wifiManager
	 * @param ssid
	 */
	public static void disableConfig(WifiManager wifiManager, String ssid)
	{
		// Disables only the first configuration found by name; for CMCC-AUTO every same-named
		// entry is disabled as well. Unlike disconnect, the change is then saved.
		WifiConfiguration config = getConfigBySsid(wifiManager, ssid);
		if (config != null) {
			// -1 is the platform's id for a network that has none assigned, so there is nothing to
			// disable or remove.
			if (config.networkId != -1) {
		    	wifiManager.disableNetwork(config.networkId);
		    	// 关闭AUTO时，同时关闭所有CMCC-AUTO配置
				if ("CMCC-AUTO".equals(getHumanReadableSsid(config.SSID))) {
					disableALLSSID(wifiManager, "CMCC-AUTO");
				}
		    	wifiManager.saveConfiguration();
		    }
		}
	}
	
	public static void removeConfig(WifiManager wifiManager, String ssid)
	{
		// Removes only the first configuration with this name, regardless of security, and then
		// saves.
		WifiConfiguration config = getConfigBySsid(wifiManager, ssid);
		if (config != null) {
			if (config.networkId != -1) {
				wifiManager.removeNetwork(config.networkId);
		    	wifiManager.saveConfiguration();
		    }
		}
	}
	
	public static void removeConfig(WifiManager wifiManager, String ssid, String security)
	{
		// Removes only the first entry whose name and key management both match security, leaving
		// any same-named entries of other security types.
		WifiConfiguration config = getConfigBySsidAndSecurity(wifiManager, ssid, security);
		if (config != null) {
			if (config.networkId != -1) {
				wifiManager.removeNetwork(config.networkId);
		    	wifiManager.saveConfiguration();
		    }
		}
	}
	
	/**
	 * 判断是否已经连接上AP
	 * @param context
	 * @param ssid
	 * @param capability EAP or Open
	 * @return
	 */
	public static boolean isAPConnected(Context context, String ssid, String capability)
	{
		 // Built on getAfterConnectedResult, so the result is false when Wi-Fi is not connected or
		 // when the connected BSSID is missing from the latest scan list. The scan SSID is
		 // compared raw.
		 ScanResult result = WLANUtils.getAfterConnectedResult(context);
		 // The security type is compared, so EAP, Open or a scan result's whole capabilities string
		 // may be given.
		 if (result != null && result.SSID.equals(ssid) && getScanResultSecurity(result).equals(getScanResultSecurity(capability))) {
			 return true;
		}
    	return false;
	}
	
	/**
	 * 判断是否已经连接上AP
	 * @param context
	 * @param ssid
	 * @return
	 */
	public static boolean isAPConnected2(Context context, String ssid)
	{
		 // Strips quotes from ssid before comparing, so quoted and plain forms both work; false
		 // when Wi-Fi is not connected.
		 String connectedAP = WLANUtils.getConnectedAP(context);
		 if (connectedAP != null) {
			 return connectedAP.equals(WLANUtils.getHumanReadableSsid(ssid));
		 }
		 return false;
	}
	
	/**
     * 返回当前连接的ap ssid
     * @param context
     * @return
     */
	public static String getConnectedAP(Context context)
    {
    	// Returns the unquoted SSID only when ConnectivityManager reports the Wi-Fi network as
    	// CONNECTED. A null context, any other state or a missing SSID gives null.
    	if (context != null) {
	    	WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			
			ConnectivityManager mCM = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);//获取系统的连接服务
	        //获取wifi的连接状态
	        NetworkInfo.State wifi = mCM.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
	        if (wifi == NetworkInfo.State.CONNECTED) {
			    //判断是否正在使用WIFI网络
			    WifiInfo info = mWifiManager.getConnectionInfo();
			    if (info != null && info.getSSID() != null) {
			    	return WLANUtils.getHumanReadableSsid(info.getSSID());
			    }
	        }
    	}
	    
	    return null;
    }
	
    /**
     * True only when an active network exists and its type is mobile. Wi-Fi, other types or no
     * active network give false.
     */
    public static boolean isCurrentNetMobile(Context context){
    	ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null && ni.getType() != ConnectivityManager.TYPE_WIFI){
            if (ni.getType() == ConnectivityManager.TYPE_MOBILE){
                 return true;
        	}
        }
        
        return false;
   }
 
	/**
	 * Uses the same connection test as getConnectedAP but returns the whole WifiInfo, so callers
	 * can compare network ids; null when Wi-Fi is not connected.
	 */
	public static WifiInfo getConnectedWifiInfo(Context context) {
		WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

		ConnectivityManager mCM = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);//获取系统的连接服务
		//获取wifi的连接状态
		NetworkInfo.State wifi = mCM.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		if (wifi == NetworkInfo.State.CONNECTED) {
			//判断是否正在使用WIFI网络
			WifiInfo info = mWifiManager.getConnectionInfo();
			if (info != null && info.getSSID() != null) {
				return info;
			}
		}
		return null;
	}
    
    /**
     * 判读是否是隐藏SSID
     * 
     * @param wifiManager
     * @param ssid
     * @return
     */
    public static boolean isHiddenSsid(WifiManager wifiManager, String ssid) {
    	// Treats an SSID as hidden when no entry in the latest scan list has exactly this raw
    	// SSID, so an empty list makes every name hidden.
    	List<ScanResult> scanResults = wifiManager.getScanResults();
    	
    	for (ScanResult scan : scanResults) {
    		if (ssid.equals(scan.SSID)) {
    			return false;
    		}
    	}
    	
    	return true;
    }
    
    /**
     * Uses the caller's managers instead of looking them up. ssidTarget is compared with the
     * unquoted connected SSID only when the Wi-Fi network is CONNECTED.
     */
    public static boolean isConnected(WifiManager wifiManager, ConnectivityManager cm, String ssidTarget) {
		boolean isConn = false;
		//获取wifi的连接状态
		NetworkInfo.State wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		if (wifi == NetworkInfo.State.CONNECTED) {
			//判断是否正在使用WIFI网络
			WifiInfo info = wifiManager.getConnectionInfo();
			if (info != null && info.getSSID() != null) {
				String ssid = WLANUtils.getHumanReadableSsid(info.getSSID());
				if (ssidTarget.equals(ssid)) {
					isConn = true;
				}
			}
		}
		
		return isConn;
	}
    
    public static void disconnect(WifiManager wifiManager, String ssid)
    {
    	// Does the same as disableConfig, including the CMCC-AUTO sweep, but without
    	// saveConfiguration, so the disabled state is not written to storage here.
    	WifiConfiguration config = getConfigBySsid(wifiManager, ssid);
		if (config != null) {
			if (config.networkId != -1) {
		    	wifiManager.disableNetwork(config.networkId);
		    	// 关闭AUTO时，同时关闭所有CMCC-AUTO配置
				if ("CMCC-AUTO".equals(getHumanReadableSsid(config.SSID))) {
					disableALLSSID(wifiManager, "CMCC-AUTO");
				}
		    }
		}
    }
	
    /**
     * Builds a configuration with the quoted SSID and the key management for the scan's security
     * label; no key or password is set.
     */
    public static WifiConfiguration transScanResult2WifiConfig(ScanResult scanResult)
    {
    	WifiConfiguration config = new WifiConfiguration();
    	
    	config.SSID = convertToQuotedString(scanResult.SSID);
    	setupSecurity(config, getScanResultSecurity(scanResult), 0, null);
    	
    	return config;
    }
    
    /**
     * Same as the one-argument form, but passes pwd to setupSecurity so that WEP keys and PSK
     * passphrases are filled in; EAP and open networks ignore it.
     */
    public static WifiConfiguration transScanResult2WifiConfig(MScanResultModule scanResult, String pwd)
    {
    	WifiConfiguration config = new WifiConfiguration();
    	
    	config.SSID = convertToQuotedString(scanResult.SSID);
    	// wep的处理
    	setupSecurity(config, getScanResultSecurity(scanResult), 0, pwd);
    	
    	return config;
    }
    
    /**
     * Builds a PEAP configuration. setupSecurity sets the WPA_EAP and IEEE8021X key management,
     * then credentials are added by API level. Below 8 the reflected fields take a quoted identity
     * and password plus an MSCHAPV2 phase 2. From 8 to 17 the same fields take unquoted values. On
     * 18 and up, the WifiEnterpriseConfig setters are called by reflection. An empty user name or
     * password is skipped on both older paths.
     */
    public static WifiConfiguration createPeapConfig(String ssid, String userName, String password)
    {
    	WifiConfiguration conf = new WifiConfiguration();
    	conf.SSID = convertToQuotedString(ssid);
	    
    	setupSecurity(conf, "EAP", 0, null);
    	
    	if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.FROYO) {   
            setEnterpriseFieldValue(conf, "eap", "PEAP");
            if (!TextUtils.isEmpty(userName)) {
            	setEnterpriseFieldValue(conf, "identity", convertToQuotedString(userName));
            }
            if (!TextUtils.isEmpty(password)) {
            	setEnterpriseFieldValue(conf, "password", convertToQuotedString(password));
            }
            setEnterpriseFieldValue(conf, "phase2", "auth=MSCHAPV2");
        }
    	else {
    		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) 
            {	
    			// If reading enterpriseConfig yields null, the configuration keeps its key
    			// management but carries no credentials.
    			Object entConfigObj = Utils.getFieldValue(conf, "enterpriseConfig");
    			if (entConfigObj != null) {
    				Utils.callMethod(entConfigObj, "setEapMethod", new Class[]{int.class}, new Object[]{Integer.valueOf(WifiEnterpriseConfig.Eap.PEAP)});
    				Utils.callMethod(entConfigObj, "setIdentity", new Class[]{String.class}, new Object[]{userName});
    				Utils.callMethod(entConfigObj, "setPassword", new Class[]{String.class}, new Object[]{password});
    				Utils.callMethod(entConfigObj, "setPhase2Method ", new Class[]{int.class}, new Object[]{Integer.valueOf(WifiEnterpriseConfig.Phase2.MSCHAPV2)});
    			}
    		}
            else
            {
            	setEnterpriseFieldValue(conf, "eap", "PEAP");
                if (!TextUtils.isEmpty(userName)) {
                	setEnterpriseFieldValue(conf, "identity", userName);
                }
                if (!TextUtils.isEmpty(password)) {
                	setEnterpriseFieldValue(conf, "password", password);
                }
            }
        }
    	
    	return conf;
    }
    
    /**
     * Resets every allowed bitset, marks the configuration as WPA-EAP with 802.1X, and sets the
     * EAP method to PEAP for the running API level. SSID, identity and password are left as they
     * were; setEAPIdetity and setEAPPassword supply the last two.
     */
    public static void setPEAPMethod(WifiConfiguration conf)
    {
    	conf.allowedAuthAlgorithms.clear();
    	conf.allowedGroupCiphers.clear();
    	conf.allowedKeyManagement.clear();
    	conf.allowedPairwiseCiphers.clear();
    	conf.allowedProtocols.clear();
    	
    	conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);//加密方式
		conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);//认证方式

		
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.FROYO) {
			// Below API 8 each enterprise setting is read as an object and written through its
			// setValue method; a missing field is skipped without error.
			Object enterpriseField = Utils.getFieldValue(conf, "eap");
			if (enterpriseField != null) {
				Utils.callMethod(enterpriseField, "setValue", new Class[]{String.class}, new Object[]{"PEAP"});
			}
			enterpriseField = Utils.getFieldValue(conf, "phase2");
			if (enterpriseField != null) {
				Utils.callMethod(enterpriseField, "setValue", new Class[]{String.class}, new Object[]{convertToQuotedString("auth=MSCHAPV2")});
			}
		}
		else {
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) 
		    {	
				Object entConfigObj = Utils.getFieldValue(conf, "enterpriseConfig");
				if (entConfigObj != null) {
    				Utils.callMethod(entConfigObj, "setEapMethod", new Class[]{int.class}, new Object[]{Integer.valueOf(WifiEnterpriseConfig.Eap.PEAP)});
    				Utils.callMethod(entConfigObj, "setPhase2Method ", new Class[]{int.class}, new Object[]{Integer.valueOf(WifiEnterpriseConfig.Phase2.MSCHAPV2)});
    			}
		    }
		    else
		    {
		    	Object enterpriseField = Utils.getFieldValue(conf, "eap");
		    	if (enterpriseField != null) {
		    		Utils.callMethod(enterpriseField, "setValue", new Class[]{String.class}, new Object[]{"PEAP"});
		    	}
		    }
		}
    }
    
    /**
     * On API 18 and later the identity is passed unquoted and is set even when empty. The older
     * paths quote it and skip an empty name.
     */
    public static void setEAPIdetity(WifiConfiguration conf, String userName)
    {
    	if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.FROYO) {
			if (!TextUtils.isEmpty(userName)) 
			{
				Object identityField = Utils.getFieldValue(conf, "identity");
				if (identityField != null) {
					Utils.callMethod(identityField, "setValue", new Class[]{String.class}, new Object[]{convertToQuotedString(userName)});
				}
			}
		}
		else
		{
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) 
			{	
				Object entConfigObj = Utils.getFieldValue(conf, "enterpriseConfig");
				if (entConfigObj != null) {
					Utils.callMethod(entConfigObj, "setIdentity", new Class[]{String.class}, new Object[]{userName});
				}
			}
			else
			{
				if (!TextUtils.isEmpty(userName)) 
				{
					Object identityField = Utils.getFieldValue(conf, "identity");
					if (identityField != null) {
						Utils.callMethod(identityField, "setValue", new Class[]{String.class}, new Object[]{convertToQuotedString(userName)});
					}
				}
			}
		}
    }
    
    /**
     * Mirrors setEAPIdetity for the password: below 18 it is quoted and skipped when empty, and on
     * 18 and later it is passed as given.
     */
    public static void setEAPPassword(WifiConfiguration conf, String password)
    {
    	if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.FROYO) {
			if (!TextUtils.isEmpty(password)) {
				
				Object passwordField = Utils.getFieldValue(conf, "password");
				if (passwordField != null) {
					Utils.callMethod(passwordField, "setValue", new Class[]{String.class}, new Object[]{convertToQuotedString(password)});
				}
				
			}
		}
		else
		{
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) 
			{	
				Object entConfigObj = Utils.getFieldValue(conf, "enterpriseConfig");
				if (entConfigObj != null) {
					Utils.callMethod(entConfigObj, "setPassword", new Class[]{String.class}, new Object[]{password});
				}
			}
			else
			{
				if (!TextUtils.isEmpty(password)) {
					
					Object passwordField = Utils.getFieldValue(conf, "password");
					if (passwordField != null) {
						Utils.callMethod(passwordField, "setValue", new Class[]{String.class}, new Object[]{convertToQuotedString(password)});
					}
					
				}
			}
		}
    }
    
    /**
     * On API 18 and later the numeric EAP method is mapped through its text form. 0 is
     * WifiEnterpriseConfig.Eap.PEAP and gives PEAP, 4 is Eap.SIM and gives SIM, and any other
     * value gives Other. Older APIs return the raw eap field value. Returns null when the
     * configuration or the value cannot be read.
     */
    public static String getEAPMethod(WifiConfiguration conf)
    {
    	String eap = null;
    	if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) 
	    {	
	    	Object mEnterpriseConfigObj = Utils.getFieldValue(conf, "enterpriseConfig");
	    	
	    	if (mEnterpriseConfigObj != null) {
	    		Object mReturnEapMethodObj = Utils.callMethod(mEnterpriseConfigObj, "getEapMethod", null, null);
	    		if (mReturnEapMethodObj != null) {
	    			RunLogCat.i(TAG, "eapMethod= " + mReturnEapMethodObj);
	    			String eapMethod = mReturnEapMethodObj.toString().trim();
	    			if("0".equals(eapMethod))
	    				eap = PEAP;
	    			else if("4".equals(eapMethod))
	    				eap = SIM;
	    			else
	    				eap = "Other";
	    		}
	    	}
	    }
	    else
	    {
	    	eap = getEnterpriseFieldValue(conf, "eap");
	    }
    	
    	return eap;
    }
    
    /**
     * 小于等于20字节
     * @param conf
     * @return
     */
    public static String getEAPIdentity(WifiConfiguration conf)
    {
    	// Drops long realm-style identities: a value over 20 characters that contains @ becomes
    	// null. Example: a 25-character name with @ returns null, while a 12-character name with
    	// @, or any name without @, is returned unchanged.
    	String identity = getEAPIdentityBase(conf);
    	if(identity != null && identity.length() > 0 && identity.length() > 20 && identity.contains("@")) {
    		identity = null;
    	}
    	
    	return identity;
    }
    
    /**
     * Reads the identity from WifiEnterpriseConfig.getIdentity on API 18 and later, and from the
     * reflected identity field otherwise; null when nothing can be read.
     */
    private static String getEAPIdentityBase(WifiConfiguration conf) {
    	String identity = null;
    	if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) 
	    {	
	    	Object mEnterpriseConfigObj = Utils.getFieldValue(conf, "enterpriseConfig");
	    	
	    	if (mEnterpriseConfigObj != null) {
	    		Object mIdentityObj = Utils.callMethod(mEnterpriseConfigObj, "getIdentity", null, null);
	    		if (mIdentityObj != null) {
	    			RunLogCat.i(TAG, "identity= " + mIdentityObj);
	    			identity = mIdentityObj.toString();
	    		}
	    	}
	    }
	    else
	    {
	    	identity = getEnterpriseFieldValue(conf, "identity");
	    }
    	
    	return identity;
    }
    
    /**
     * Reads the stored password by the same two paths as getEAPIdentityBase; the log lines mask
     * the value with asterisks.
     */
    public static String getEAPPassword(WifiConfiguration conf)
    {
    	String password = null;
    	if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) 
	    {	
	    	Object mEnterpriseConfigObj = Utils.getFieldValue(conf, "enterpriseConfig");
	    	
	    	if (mEnterpriseConfigObj != null) {
	    		Object mPasswordObj = Utils.callMethod(mEnterpriseConfigObj, "getPassword", null, null);
	    		if (mPasswordObj != null) {
	    			RunLogCat.i(TAG, "password= ***");
	    			password = mPasswordObj.toString();
	    		}
	    	}
	    }
	    else
	    {
	    	// Below API 18 the field is fetched once here to check that it exists, then again
	    	// inside getEnterpriseFieldValue to read it.
	    	Object mPasswordObj = Utils.getFieldValue(conf, "password");
	    	if (mPasswordObj != null) {
	    		RunLogCat.i(TAG, "password= ***");
	    		password = getEnterpriseFieldValue(conf, "password");
	    	}
	    }
    	
    	return password;
    }
    
    
    /**
     * Walks securityModes from the end, so EAP wins over PSK and PSK over WEP; no match means
     * OPEN. Example: [WPA-PSK-TKIP][WPA2-EAP-CCMP][ESS] gives EAP, and [ESS] alone gives Open. A
     * null scan result gives an empty string rather than OPEN.
     */
    public static String getScanResultSecurity(ScanResult scanResult)
    {
    	if (scanResult != null) {
	    	String cap = scanResult.capabilities;
	    	final String[] securityModes = {WEP, PSK, EAP};
			for (int i = securityModes.length - 1; i >= 0; i--) {
				if (cap.contains(securityModes[i])) {
					return securityModes[i];
				}
			}
	
			return OPEN;
    	}
		
		return "";
    }
    
    /**
     * String form with the same order. It also accepts a label, since each of WEP, PSK and EAP
     * contains itself and Open contains none of them, so any label maps to itself and an empty
     * string maps to Open.
     */
    public static String getScanResultSecurity(String cap)
    {
    	final String[] securityModes = {WEP, PSK, EAP};
		for (int i = securityModes.length - 1; i >= 0; i--) {
			if (cap.contains(securityModes[i])) {
				return securityModes[i];
			}
		}

		return OPEN;
    }
    
    /**
     * Same search on the app's own scan result model; scanResult is not checked for null.
     */
    public static String getScanResultSecurity(MScanResultModule scanResult)
    {
    	String cap = scanResult.capabilities;
    	final String[] securityModes = {WEP, PSK, EAP};
		for (int i = securityModes.length - 1; i >= 0; i--) {
			if (cap.contains(securityModes[i])) {
				return securityModes[i];
			}
		}

		return OPEN;
    }
    
    /**
     * Clears every allowed bitset, then fills them for one security label; an empty label is
     * treated as OPEN, and an unknown label leaves all bitsets empty. WEP puts the key in slot 0
     * with OPEN and SHARED auth and no key management. PSK sets only preSharedKey. EAP sets
     * WPA_EAP and IEEE8021X, and OPEN sets NONE.
     */
    private static void setupSecurity(WifiConfiguration config, String mSecurity, int mWepPasswordType, String mPassword) {
    	config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();

        if (TextUtils.isEmpty(mSecurity)) {
            mSecurity = OPEN;
        }
        
        if (mSecurity.equals(WEP)) {
        	if (!TextUtils.isEmpty(mPassword)) {
        		// Example with AUTO: the 10-character key 0123456789 is all hex at a valid WEP
        		// length and is stored as is, while the 5-character key abcde is stored quoted as
        		// ASCII.
        		if (mWepPasswordType == WEP_PASSWORD_AUTO) {
        			if (isHexWepKey(mPassword)) {
        				config.wepKeys[0] = mPassword;
        			} else {
        				config.wepKeys[0] = convertToQuotedString(mPassword);
        			}
        		} else {
	        		config.wepKeys[0] = mWepPasswordType == WEP_PASSWORD_ASCII ? convertToQuotedString(mPassword) : mPassword;
	        	}
        	}

            config.allowedAuthAlgorithms.set(AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms.set(AuthAlgorithm.SHARED);
            config.allowedKeyManagement.set(KeyMgmt.NONE);
            config.wepTxKeyIndex = 0;
        } else if (mSecurity.equals(PSK)) {
        	if (!TextUtils.isEmpty(mPassword)) {
        		// Example: a key of 64 characters that are all a is stored unquoted, while an
        		// 8-character passphrase is stored quoted.
        		if (mPassword.length() == 64 && isHex(mPassword)) {
        	         // Goes unquoted as hex
        			config.preSharedKey = mPassword;
        	    } else {
        	         // Goes quoted as ASCII
        	    	config.preSharedKey = convertToQuotedString(mPassword);
        	    }
        	}
        } else if (mSecurity.equals(EAP)) {
            config.allowedKeyManagement.set(KeyMgmt.WPA_EAP);
            config.allowedKeyManagement.set(KeyMgmt.IEEE8021X);
        } else if (mSecurity.equals(OPEN)) {
        	config.allowedKeyManagement.set(KeyMgmt.NONE);
        }
    }
    
    /**
     * Derives the label from the scan result and hands it to the string form, which derives it
     * again unchanged. A null scan result gives an empty label, which that form turns into Open.
     */
    public static boolean matchWifiConfiguration(WifiConfiguration config, ScanResult scanResult)
    {
    	String security = getScanResultSecurity(scanResult);
    	return matchWifiConfiguration(config, security);
    }
    
    /**
     * Decides by key management bits. Open needs NONE without WPA_PSK, WPA_EAP or IEEE8021X. WEP
     * needs the same bits plus a non-empty wepKeys[0]. PSK needs WPA_PSK without NONE or
     * IEEE8021X, and a non-empty preSharedKey. EAP needs WPA_EAP and IEEE8021X without NONE or
     * WPA_PSK. Any other label gives false. Example: NONE set with an empty key slot matches Open
     * but not WEP.
     */
    public static boolean matchWifiConfigurationBySecurity(WifiConfiguration config, String security)
    {
    	if (OPEN.equals(security)) {
			if (config.allowedKeyManagement.get(KeyMgmt.NONE) && 
				!config.allowedKeyManagement.get(KeyMgmt.WPA_PSK)&&
				!config.allowedKeyManagement.get(KeyMgmt.WPA_EAP)&&
				!config.allowedKeyManagement.get(KeyMgmt.IEEE8021X)) {
				return true;
			} else {
				return false;
			}
		} else if (WEP.equals(security)) {
			if (config.allowedKeyManagement.get(KeyMgmt.NONE) &&
				!config.allowedKeyManagement.get(KeyMgmt.WPA_PSK) &&
				!config.allowedKeyManagement.get(KeyMgmt.WPA_EAP)&&
				!config.allowedKeyManagement.get(KeyMgmt.IEEE8021X) && 
				config.wepKeys != null && config.wepKeys.length > 0 && config.wepKeys[0] != null && config.wepKeys[0].length() > 0) {
				return true;
			} else {
				return false;
			}
		} else if (PSK.equals(security)) {
			if (!config.allowedKeyManagement.get(KeyMgmt.NONE) &&
				config.allowedKeyManagement.get(KeyMgmt.WPA_PSK) &&
				!config.allowedKeyManagement.get(KeyMgmt.IEEE8021X) &&
				config.preSharedKey != null && config.preSharedKey.length() > 0) {
				return true;
			} else {
				return false;
			}
		} else if (EAP.equals(security)) {
			if (!config.allowedKeyManagement.get(KeyMgmt.NONE) &&
				!config.allowedKeyManagement.get(KeyMgmt.WPA_PSK) &&
				config.allowedKeyManagement.get(KeyMgmt.WPA_EAP) &&
				config.allowedKeyManagement.get(KeyMgmt.IEEE8021X)) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
    }
    
    public static boolean matchWifiConfiguration(WifiConfiguration config, String cap)
    {
    	String security = getScanResultSecurity(cap);
    	return matchWifiConfigurationBySecurity(config, security);
    }
    
    /**
     * Reads TrafficStats by reflection on API 8 and later. -1 means the count is unavailable,
     * either because the API is older or because reflection failed.
     */
    public static long getTotalTxBytes() 
    {
    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
    		return get("getTotalTxBytes");
	    } else {
	    	return -1;
	    }
    }
    
    public static long getTotalRxBytes() 
    {
    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
    		return get("getTotalRxBytes");
	    } else {
	    	return -1;
	    }
    }
    
    /**
     * Invokes a no-argument static TrafficStats method by name; invoke ignores the receiver for a
     * static method. The result is parsed through its text form.
     */
    private static long get(String methodName)
    {
		try
		{
		        Class clz=Class.forName("android.net.TrafficStats");
		        if(clz != null){
			        Method  trafficStatsMethod = clz.getDeclaredMethod(methodName);
			        if (trafficStatsMethod != null) {
			        	Object getReturn = trafficStatsMethod.invoke(clz);
				        if(getReturn != null){
				             return  new Long(getReturn.toString() ).longValue();
				        }
				    }
		        }
		}catch (ClassNotFoundException e){
			e.printStackTrace();
		}
		catch (SecurityException e)
		{
			e.printStackTrace();
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}
        
		return -1;
    }
    
    /**
     * Maps a security label to its localized string resource; any other value, including an empty
     * label, gives the unknown-security text. Unlike the rest of the class this is an instance
     * method, and a null mSecurity throws.
     */
    public String getHumanReadableSecurity(Context context, String mSecurity)
    {
    	String ret = null;
    	if (mSecurity.equals(WLANUtils.OPEN)) {
    		ret = context.getString(R.string.wifi_security_open);
    	} else if (mSecurity.equals(WLANUtils.WEP)) {
    		ret = context.getString(R.string.wifi_security_wep);
    	} else if (mSecurity.equals(WLANUtils.PSK)) {
    		ret = context.getString(R.string.wifi_security_psk);
    	} else if (mSecurity.equals(WLANUtils.EAP)) {
    		ret = context.getString(R.string.wifi_security_eap);
    	} else {
    		ret = context.getString(R.string.wifi_security_unknown);
    	}
        
        return ret;
    }
    
    /**
     * Wraps a value in double quotes unless it already starts and ends with one; null or empty
     * input gives an empty string. Example: MyNet comes back as MyNet inside quotes, while a value
     * already in quotes comes back unchanged.
     */
    private static String convertToQuotedString(String string) {
	 	String ret = "";
        if (TextUtils.isEmpty(string)) {
            ret = "";
        } else {
            final int lastPos = string.length() - 1;
            if (lastPos < 0 || (string.charAt(0) == '"' && string.charAt(lastPos) == '"')) {
				ret = string;
			} else {
				ret = "\"" + string + "\"";
			}
        }
        return ret;
	 }
    
    /**
     * Accepts only lengths 10, 26 or 58, which are 40, 104 or 232 key bits in hex, and then only
     * when every character is hex.
     */
    private static boolean isHexWepKey(String wepKey) {
        final int len = wepKey.length();
        boolean ret = false;
        // WEP-40, WEP-104, and some vendors using 256-bit WEP (WEP-232?)
        if (len == 10 || len == 26 || len == 58) {
            ret = isHex(wepKey);
        } 
        return ret;
    }
    
    /**
     * An empty string counts as hex because the loop never runs; both callers check the length
     * first.
     */
    private static boolean isHex(String key) {
    	boolean result = true;
        for (int i = key.length() - 1; i >= 0; i--) {
            final char c = key.charAt(i);
            if (!(c >= '0' && c <= '9' || c >= 'A' && c <= 'F' || c >= 'a'
                    && c <= 'f')) {
                result =false;
                break;
            }
        }
        return result;
    }
    
    /**
     * 信号值
     * @param scan
     * @return
     */
    public static boolean isSignalWell(ScanResult scan) {
    	// calculateSignalLevel maps the dBm reading onto levels 0 to 9 here. Level 3 or above
    	// counts as good, so only the lowest three levels fail.
    	int level = WifiManager.calculateSignalLevel(scan.level, 10);
    	Utils.writeLog("isSignalWell level=" + level + " " + scan.level + "dbm");
    	if (level >= 3) {
    		return true;
    	}
    	
    	return false;
    }
    
    /**
     * Returns the first scan entry whose raw SSID equals ssid, or null for a null list or no
     * match. Unlike isAPFoundSSID, the scan SSID is not unquoted.
     */
    public static ScanResult isAPFound(List<ScanResult> scanResults, String ssid)
    {
    	if (scanResults != null) {
	    	for (ScanResult scan : scanResults) {
	    		if (ssid.equals(scan.SSID)) {
	    			return scan;
	    		}
	    	}
    	}
    	return null;
    }
    
    /**
     * True when any scanned SSID is a key in the manager's org SSID cache. The application object
     * must be a CMCCApplication, or the cast fails.
     */
    public static boolean isOrgSSID(Context context, List<ScanResult> scanResults)
    {
    	boolean isOrg = false;
    	CMCCManager mManager = ((CMCCApplication)(context.getApplicationContext())).getCMCCManager();
		 
    	if(null != scanResults && null != mManager && mManager.getOrgSsidCache() != null) {
	    	for (ScanResult scan : scanResults) {
	    		if(mManager.getOrgSsidCache().containsKey(scan.SSID)) {
	    			isOrg = true;
	    			break;
	    		}
	    	}
    	}
    	
    	return isOrg;
    }
    
    /**
     * IsAvailable
     * @param lists
     * @param ssid
     * @return
     */
	public static boolean isAPFoundSSID(List<ScanResult> lists, String ssid) {
    	// Checks only the name, against unquoted scan SSIDs; a null list gives false.
    	if(null != lists) {
    		for(ScanResult scan : lists) {
    			String mSSID = getHumanReadableSsid(scan.SSID);
    			if(ssid.equals(mSSID)) {
    				return true;
    			}
    		}
    	}
    	
    	return false;
    }
	
	/**
	 * Also requires the scan's security label to equal security, which must be a label such as EAP
	 * rather than a capabilities string.
	 */
	public static boolean isAPFoundSSID(List<ScanResult> lists, String ssid, String security) {
    	if(null != lists) {
    		for(ScanResult scan : lists) {
    			String mSSID = getHumanReadableSsid(scan.SSID);
    			if(ssid.equals(mSSID) && security.equals(getScanResultSecurity(scan.capabilities))) {
    				return true;
    			}
    		}
    	}
    	
    	return false;
    }
    
    /**
     * A non-open network with no saved configuration of the same name and security returns
     * CONNECT_SCAN_UNAVAILABLE without touching the radio. Otherwise the name-and-security form of
     * connect does the work.
     */
    public static int reconnectInList(Context context, MScanResultModule scanResult)
    {
    	Log.i(TAG, "reconnectInList ssid=" + scanResult.SSID);
    	
    	WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    	WifiConfiguration existingConfig = getConfigBySsidAndSecurity(wifiManager, scanResult.SSID, getScanResultSecurity(scanResult.capabilities));
 	    if (getScanResultSecurity(scanResult) != WLANUtils.OPEN && existingConfig == null) {
 	    	return CONNECT_SCAN_UNAVAILABLE;
 	    }
 	    
 	    return connect(context, scanResult.SSID, getScanResultSecurity(scanResult));
    }
    
    /**
     * Connects to one access point chosen by SSID and BSSID. If the connected network already has
     * networkid, it returns CONNECT_OK at once; networkid is used for nothing else. Otherwise the
     * latest scan list is searched for the pair: a null list gives CONNECT_SCAN_UNAVAILABLE and no
     * match gives CONNECT_NOT_FOUND. A saved configuration with the same name and security is
     * raised and enabled through reconnect. If none exists, a new one is built from the scan
     * result at top priority and added.
     */
    public static int connect(Context context, int networkid, String ssid, String BSSID)
    {
	    Log.i(TAG, "connect  ssid=" + ssid);
	    
	    String current = WLANUtils.getConnectedAP(context);
	    WifiInfo wifiInfo = WLANUtils.getConnectedWifiInfo(context);
	    // Compares network ids, so being on the same SSID through a different saved entry does not
	    // count as already connected.
	    if (current != null && wifiInfo != null && wifiInfo.getNetworkId() == networkid) {
	    	return CONNECT_OK;
	    }
	    
	    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	    ScanResult originalScanResult = null;
	    
	    List<ScanResult> list = wifiManager.getScanResults();
	    if (list != null) {
		    // Scans from the end and stops at the first hit, so the last matching entry in the
		    // list is used.
		    for (int i=list.size()-1; i>=0; i--) {  
		    	ScanResult sr = list.get(i);
		    	if (!TextUtils.isEmpty(sr.SSID) && ssid.equals(sr.SSID) && sr.BSSID.equals(BSSID)) {
		    		originalScanResult = sr;
		    		break;
		    	}
		    }
		    if (originalScanResult != null) {
		    	WifiConfiguration targetConfig = null;
		    	List<WifiConfiguration> wifis = wifiManager.getConfiguredNetworks();
			    if (wifis != null) {
				    for (WifiConfiguration wifi : wifis) {
				    	String configedSsid = WLANUtils.getHumanReadableSsid(wifi.SSID);
					    // Security is compared through matchWifiConfiguration, so a saved PSK
					    // entry is not reused for an open access point with the same name.
					    if (ssid.equals(configedSsid) && WLANUtils.matchWifiConfiguration(wifi, originalScanResult)) {
					    	targetConfig = wifi;
					    	break;
					    }
				    }
			    }
			    
			    if (targetConfig != null) {
			    	RunLogCat.i(TAG, "enableNetwork " + ssid);
				    reconnect(wifiManager, targetConfig);
			    } else {
			    	targetConfig = WLANUtils.transScanResult2WifiConfig(originalScanResult);
			    	int maxPriority = getMaxPriority(wifiManager, null);
			    	// One above the current highest priority, so the new network outranks every
			    	// saved one. Example: a highest saved priority of 7 gives 8.
			    	targetConfig.priority =  maxPriority + 1;
			    	int networkId = wifiManager.addNetwork(targetConfig);
			    	RunLogCat.i(TAG, "addNetwork " + ssid);
				    if (networkId != -1) {
				    	// enableNetwork with true also disables every other network. A false
				    	// result is retried once, and the second result is not checked.
				    	boolean isOperateOk = wifiManager.enableNetwork(networkId, true);
				    	if(!isOperateOk){
				    		wifiManager.enableNetwork(networkId, true);
				    	}
				    	// On API 10, the hidden reconnectAP method is called when the runtime
				    	// class declares it. Otherwise, and on every other API level, reconnect is
				    	// tried up to twice.
				    	if (Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD_MR1) {
				    		if(Utils.methodSupported(wifiManager.getClass().getName(), "reconnectAP", null))
				    			Utils.callDeclaredMethod(wifiManager, "reconnectAP", null, null);
				    		else if (false == wifiManager.reconnect()) {
					 			wifiManager.reconnect();
					 		}
				    	} else if (false == wifiManager.reconnect()) {
				 			wifiManager.reconnect();
				 		}
				    	// Persists the newly added network.
				    	wifiManager.saveConfiguration();
				    }
			    }
		    } else {
		    	return CONNECT_NOT_FOUND;
		    }
	    } else {
	    	return CONNECT_SCAN_UNAVAILABLE;
	    }
        
	    // Reports only that an attempt was started; the link is not confirmed here.
	    return CONNECT_START;
    }
    
    /**
     * Follows the same flow as the BSSID form, but picks the access point by name and security
     * label. It returns CONNECT_OK when already on that SSID with that security, and otherwise
     * reuses or adds the last matching scan entry. ssidSecurity must be a label such as PSK, not a
     * capabilities string.
     */
    public static int connect(Context context, String ssid, String ssidSecurity)
    {
	    String current = WLANUtils.getConnectedAP(context);
	    ScanResult currentResult = getAfterConnectedResult(context);
	    // The security check uses the scan entry for the connected BSSID. When that entry is
	    // missing from the scan list, the method goes on to start a connection even if it is
	    // already on the SSID.
	    if (current != null && current.equals(ssid) && currentResult != null && getScanResultSecurity(currentResult).equals(ssidSecurity)) {
	    	return CONNECT_OK;
	    }
	    
	    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	    ScanResult originalScanResult = null;
	    
	    List<ScanResult> list = wifiManager.getScanResults();
	    if (list != null) {
		    for (int i=list.size()-1; i>=0; i--) {  
		    	ScanResult sr = list.get(i);
		    	// Entries with an empty SSID are skipped before the name and security comparison.
		    	if (!TextUtils.isEmpty(sr.SSID) && ssid.equals(sr.SSID) && WLANUtils.getScanResultSecurity(sr).equals(ssidSecurity)) {
		    		originalScanResult = sr;
		    		break;
		    	}
		    }
		    if (originalScanResult != null) {
		    	WifiConfiguration targetConfig = null;
		    	List<WifiConfiguration> wifis = wifiManager.getConfiguredNetworks();
			    if (wifis != null) {
				    for (WifiConfiguration wifi : wifis) {
				    	String configedSsid = WLANUtils.getHumanReadableSsid(wifi.SSID);
					    if (ssid.equals(configedSsid) && WLANUtils.matchWifiConfiguration(wifi, originalScanResult)) {
					    	targetConfig = wifi;
					    	break;
					    }
				    }
			    }
			    
			    if (targetConfig != null) {
			    	RunLogCat.i(TAG, "enableNetwork " + ssid);
				    reconnect(wifiManager, targetConfig);
			    } else {
			    	targetConfig = WLANUtils.transScanResult2WifiConfig(originalScanResult);
			    	int maxPriority = getMaxPriority(wifiManager, null);
			    	targetConfig.priority =  maxPriority + 1;
			    	int networkId = wifiManager.addNetwork(targetConfig);
			    	RunLogCat.i(TAG, "addNetwork " + ssid);
				    if (networkId != -1) {
				    	boolean isOperateOk = wifiManager.enableNetwork(networkId, true);
				    	if(!isOperateOk){
				    		wifiManager.enableNetwork(networkId, true);
				    	}
				    	if (Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD_MR1) {
				    		if(Utils.methodSupported(wifiManager.getClass().getName(), "reconnectAP", null))
				    			Utils.callDeclaredMethod(wifiManager, "reconnectAP", null, null);
				    		else if (false == wifiManager.reconnect()) {
					 			wifiManager.reconnect();
					 		}
				    	} else if (false == wifiManager.reconnect()) {
				 			wifiManager.reconnect();
				 		}
				    	wifiManager.saveConfiguration();
				    }
			    }
		    } else {
		    	return CONNECT_NOT_FOUND;
		    }
	    } else {
	    	return CONNECT_SCAN_UNAVAILABLE;
	    }
        
	    return CONNECT_START;
    }
    
    /**
     * 提升目标网络的优先级并重新连接
     * @param wifiManager
     * @param targetConfig
     */
    public static void reconnect(WifiManager wifiManager, WifiConfiguration targetConfig)
    {
    	// Raises the target to the top priority and connects. Other priorities are looked up with
    	// the target skipped by its quoted SSID. If the highest of them passes 1000000, every
    	// saved network is first reset to priority 0, so priorities stay bounded. Example: a
    	// highest other priority of 7 with a target at 3 gives the target 8, while a target
    	// already at 10 keeps 10.
    	int maxPriority = getMaxPriority(wifiManager, targetConfig.SSID);
    	if (maxPriority > 1000000) {
    		// 重置優先級
    		List<WifiConfiguration> allConfig = wifiManager.getConfiguredNetworks();
		    if (allConfig != null) {
			    for (WifiConfiguration config : allConfig) {
				    if (config.networkId != -1) {
				    	// A fresh configuration carrying only networkId and priority is sent, so
				    	// updateNetwork receives just the id and the new priority.
				    	WifiConfiguration mWifiConfiguration = new WifiConfiguration();
				    	mWifiConfiguration.networkId = config.networkId;
				    	mWifiConfiguration.priority = 0;
				    	wifiManager.updateNetwork(mWifiConfiguration);
				    }
				}
			}
    		
    		maxPriority = 0;
    	}
    	
    	WifiConfiguration config = new WifiConfiguration(); 
        config.networkId = targetConfig.networkId;
        
        if (targetConfig.priority <= maxPriority) {
        	config.priority =  maxPriority + 1;
        } else {
    		config.priority =  targetConfig.priority;
    	}
        
        wifiManager.updateNetwork(config);
        
        // Persists the new priority before enabling; saveNetworks also rotates status values on a
        // freshly fetched list.
        saveNetworks(wifiManager);
        
        boolean isOperateOk = wifiManager.enableNetwork(config.networkId, true);
        if(!isOperateOk){
    		wifiManager.enableNetwork(config.networkId, true);
    	}
	    
        // reconnectAP is used only on API 10, when the runtime WifiManager class declares it;
        // otherwise reconnect is tried up to twice.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD_MR1 && Utils.methodSupported(wifiManager.getClass().getName(), "reconnectAP", null)) {
        	Utils.callDeclaredMethod(wifiManager, "reconnectAP", null, null);
		} else if (false == wifiManager.reconnect()) {
 			wifiManager.reconnect();
 		}
		
    }
    
    /**
     * Handles priorities the same way as the two-argument reconnect, and also sets a flag. When
     * enableNetwork succeeds for a scan entry named CMCC, is_verify is set to true in
     * managerset_preference. A failed enable is retried once without setting the flag.
     */
    public static void reconnect(WifiManager wifiManager,
    		WifiConfiguration targetConfig, Context context,
    		MScanResultModule result) {
        int max_priority = getMaxPriority(wifiManager, targetConfig.SSID);
        
        if (max_priority > 1000000) {

            // 重置優先級
            List<WifiConfiguration> allConfig = wifiManager
                    .getConfiguredNetworks();
            if (allConfig != null) {
                for (WifiConfiguration config : allConfig) {
                    if (config.networkId != -1) {
                        WifiConfiguration mWifiConfiguration = new WifiConfiguration();
                        mWifiConfiguration.networkId = config.networkId;
                        mWifiConfiguration.priority = 0;
                        wifiManager.updateNetwork(mWifiConfiguration);
                    }
                }
            }

            max_priority = 0;
        }

        WifiConfiguration config = new WifiConfiguration();
        config.networkId = targetConfig.networkId;

        if (targetConfig.priority <= max_priority) {
            config.priority = max_priority + 1;
        } else {
            config.priority = targetConfig.priority;
        }

        wifiManager.updateNetwork(config);

        saveNetworks(wifiManager);

        boolean isEnableNetWork = wifiManager.enableNetwork(config.networkId,
                true);

        if (isEnableNetWork) {

            if ("CMCC".equals(result.SSID)) {
                // 设置验证标识
                SharedPreferences appPerfernces = context
                        .getSharedPreferences(
                                "managerset_preference",
                                Context.MODE_PRIVATE);
                SharedPreferences.Editor mEditor = appPerfernces.edit();
                mEditor.putBoolean(
                        "is_verify", true);
                // commit writes synchronously, so the flag is stored before reconnect is called.
                mEditor.commit();
            }
        } else {
            wifiManager.enableNetwork(config.networkId, true);
        }

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD_MR1
                && Utils.methodSupported(wifiManager.getClass().getName(),
                        "reconnectAP", null)) {
            Utils.callDeclaredMethod(wifiManager, "reconnectAP", null, null);
        } else if (false == wifiManager.reconnect()) {
            wifiManager.reconnect();
        }
    }

    /**
     * 判读网络是否可用(wifi or mobile是否连接)
     * @param ctx
     * @return
     */
    public static int isNetworkAvailable(Context ctx,boolean isLogin) 
    {
    	// Returns 1 for usable, -1 for a carrier SSID connected without login, and 0 when nothing
    	// is connected. CMCC with EAP counts as usable even without login. CMCC-AUTO, or CMCC, the
    	// free SSID, CMCC-WEB, CMCC-EDU or a roaming SSID, count only when isLogin is true.
    	// Example: CMCC-WEB with isLogin false gives -1. Other SSIDs, including CMCC-AUTO without
    	// login, fall through to the loop.
    	ConnectivityManager cm = (ConnectivityManager) 
    			ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
    	if (null != cm) {
	        NetworkInfo[] netinfo = cm.getAllNetworkInfo();
	        if(netinfo != null) {
	        	String connectedAp = WLANUtils.getConnectedAP(ctx);
                  // 排除开放CMCC
                    if(connectedAp != null){
                        // getConnectionResult may return null; getScanResultSecurity then gives an
                        // empty label, and neither CMCC security branch matches.
                        if (connectedAp.equals("CMCC") && "Open".equals(getScanResultSecurity(getConnectionResult(ctx)))&&isLogin) {
                            return 1;
                        }else if(connectedAp.equals("CMCC")
                                && "EAP".equals(getScanResultSecurity(getConnectionResult(ctx)))){
                            return 1;
                        }else if (connectedAp.equals("CMCC-AUTO") && isLogin) {
		        			return 1;
		        		}else if((connectedAp.equals("CMCC")  ||connectedAp.equals(Constant.CMCC_FREE) ||connectedAp.equals("CMCC-WEB")||connectedAp.equals("CMCC-EDU")
		        		        ||RoamingTools.isRoamingSsid(ctx, connectedAp))
		        		        &&isLogin){
                            return 1;
                        }else if(connectedAp.equals("CMCC") || connectedAp.equals(Constant.CMCC_FREE) || connectedAp.equals("CMCC-WEB")||connectedAp.equals("CMCC-EDU")||RoamingTools.isRoamingSsid(ctx, connectedAp)){
                            RunLogCat.i(TAG, "cmcc connect not login");
                            return -1;
                        }
                    }
	            // Reached when no carrier rule applied; any connected network type, Wi-Fi or
	            // mobile, gives 1.
	            for (int i = 0; i < netinfo.length; i++) {
	                if (netinfo[i].isConnected()) {
	                    return 1;
	                }
	            }
	        }
    	}
        return 0;
    }
    
    /**
     * Writes an older-style enterprise setting through its setValue method; a missing field is
     * skipped without error.
     */
    private static void setEnterpriseFieldValue(WifiConfiguration conf, String fieldName, String fieldValue)
    {
    	Object enterpriseField = Utils.getFieldValue(conf, fieldName);
		if (enterpriseField != null) {
			Utils.callMethod(enterpriseField, "setValue", new Class[]{String.class}, new Object[]{fieldValue});
		}
    }
    
    /**
     * Reads an older-style enterprise setting through its value method and its text form; null
     * when the field or the value is missing.
     */
    private static String getEnterpriseFieldValue(WifiConfiguration conf, String fieldName)
    {
    	String ret = null;
    	Object enterpriseField = Utils.getFieldValue(conf, fieldName);
		if (enterpriseField != null) {
			Object retObj = Utils.callMethod(enterpriseField, "value", null, null);
			if (retObj != null) {
				ret = retObj.toString();
			}
		}
		
		return ret;
    }
    
    
    
    /**
     * True only for a non-null scan result whose capabilities contain none of WEP, PSK or EAP.
     */
    public static boolean isOpenProtocal(ScanResult sr)
    {
    	boolean bReturn = false;
    	 if (sr != null) {
	 		String security = getScanResultSecurity(sr);
	 		if (OPEN.equals(security)) {
	 			bReturn = true;
	 		}
	 	}
    	return bReturn;
    }
    
    /**
     * Model form; scanResult is not checked for null, so null throws.
     */
    public static boolean isOpenProtocal(MScanResultModule scanResult)
    {
    	String security = getScanResultSecurity(scanResult);
		return OPEN.equals(security);
    }
    
    /**
     * 获取连接后app扫描的结果
     * @param ctx 上下文
     * @return 当前连接的扫描结果
     */
	public static ScanResult getAfterConnectedResult(Context ctx){
		// Finds the scan entry for the current connection by unquoted SSID and BSSID, but only
		// when ConnectivityManager reports Wi-Fi CONNECTED. The loop does not break, so with
		// duplicates the last match wins. A null scan list or null BSSID throws inside the try and
		// ends in null.
		WifiManager wifiManager = (WifiManager) ctx
				.getSystemService(Context.WIFI_SERVICE);
		ConnectivityManager mCM = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);//获取系统的连接服务
		ScanResult matchedResult = null;
		// 获取wifi的连接状态
		NetworkInfo.State wifi = mCM.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		if (wifi == NetworkInfo.State.CONNECTED) {
			// 判断是否正在使用WIFI网络
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo != null) {
				try {
					List<ScanResult> results = wifiManager.getScanResults();
					String ssid = WLANUtils.getHumanReadableSsid(wifiInfo.getSSID());
					String bssid = wifiInfo.getBSSID();
					
					for (ScanResult result : results) {
						if (ssid.equals(WLANUtils.getHumanReadableSsid(result.SSID)) 
								&& bssid.equals(result.BSSID)) {
							matchedResult = result;
						}
					}
					return matchedResult;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return matchedResult;
	}
	
    public static ScanResult getConnectionResult(Context ctx) {
		// Same lookup as getAfterConnectedResult, but without the CONNECTED check; it relies only
		// on what WifiInfo currently reports.
		WifiManager wifiManager = (WifiManager) ctx
				.getSystemService(Context.WIFI_SERVICE);
		ScanResult matchedResult = null;
		// 判断是否正在使用WIFI网络
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo != null) {
			try {
				List<ScanResult> results = wifiManager.getScanResults();
				String ssid = WLANUtils.getHumanReadableSsid(wifiInfo.getSSID());
				String bssid = wifiInfo.getBSSID();
				
				for (ScanResult result : results) {
					if (ssid.equals(WLANUtils.getHumanReadableSsid(result.SSID))
							&& bssid.equals(result.BSSID)) {
						matchedResult = result;
					}
				}
				return matchedResult;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return matchedResult;
	}
    
    public static boolean getWifiStatus(Context context){
    	WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    	// 2 and 3 are WifiManager.WIFI_STATE_ENABLING and WIFI_STATE_ENABLED, so a radio that is
    	// still turning on counts as on.
    	int status = mWifiManager.getWifiState();
    	if(2 == status || 3 == status){
    		return true;
    	}else{
    		return false;
    	}
    }
    
    /**
     * Open wifi
     * 
     * @param context
     * @param mWifiManager
     * @return
     */
    public static boolean openWifi(Context context, WifiManager mWifiManager){
    	// Skips the enable call and returns true when Wi-Fi is already enabling or enabled.
    	if(!getWifiStatus(context)){
    		return mWifiManager.setWifiEnabled(true);
    	}else{
    		return true;
    	}
    }
    
    /**
     * 连接WiFi
     * @param contexnt
     * @param ssid
     * @param mWifiManager
     * @return
     */
    public static boolean connectToAP(Context contexnt, String ssid, WifiManager mWifiManager){
    	openWifi(contexnt, mWifiManager);
    	return false;
    }
    
    
    public static boolean isConnectSSID(Context ctx, String ssid, String ssidSecurity)
    {
	    // Uses the same test as the CONNECT_OK check in connect: the connected SSID equals ssid,
	    // and the connected scan entry has the given security label.
	    String current = WLANUtils.getConnectedAP(ctx);
	    ScanResult currentResult = getAfterConnectedResult(ctx);
	    if (current != null && current.equals(ssid) && currentResult != null && getScanResultSecurity(currentResult).equals(ssidSecurity)) {
	    	return true;
	    }else{
	    	return false;
	    }
    }
    
    public static boolean isConnectToCMCCPEAP(Context ctx) {
        // True when the scan entry for the current connection is named CMCC and uses EAP;
        // ConnectivityManager state is not checked.
        ScanResult result = getConnectionResult(ctx);
        return result != null && "CMCC".equals(result.SSID)
                && EAP.equals(getScanResultSecurity(result));
    }
    
    public static boolean isConnectToOPENSSID(Context ctx) {
        // Open CMCC or CMCC-WEB, judged from the scan entry that matches the current WifiInfo.
        ScanResult result = getConnectionResult(ctx);
        return result != null && ("CMCC".equals(result.SSID) || "CMCC-WEB".equals(result.SSID))
                && OPEN.equals(getScanResultSecurity(result));
    }
    
    public static boolean isConnectToOpenSSID(Context ctx, String currentSsid) {
        // currentSsid is compared with the raw scan SSID, so it must be given unquoted.
        ScanResult result = getConnectionResult(ctx);
        return result != null&&currentSsid!=null&&currentSsid.equals(result.SSID)
                && OPEN.equals(getScanResultSecurity(result));
    }
    
    public static boolean isLoginOpenCMCC(Context context, CMCCManager cmccManager){       
        // Login state comes from the manager's connection state object, checked separately for
        // each of the two open carrier SSIDs.
        boolean isLoginCMCC = cmccManager.getCmccState().getmConnState().isConnected(context, "CMCC");
        boolean isLoginCmccwe= cmccManager.getCmccState().getmConnState().isConnected(context, "CMCC-WEB");
        if(isLoginCMCC || isLoginCmccwe){
            
            return true;
        }
        return false;
    } 
    /**
     * 判断是否连接了开放的CMCC或CMCC-WEB
     * @param context
     * @return
     */
    public static boolean isOpenCMCC(Context context){
    	// Needs both the connected SSID and the scan entry from getAfterConnectedResult; if either
    	// is missing, the result is false.
    	String conSsid = "";
    	conSsid = WLANUtils.getConnectedAP(context);
    	
    	ScanResult mScanResult = null;
    	boolean isCMCC = false;
    	
    	mScanResult = WLANUtils.getAfterConnectedResult(context);
    	if(null != mScanResult){
    		//cmcc
    		if("CMCC".equals(conSsid)&&null != mScanResult && OPEN.equals(WLANUtils.getScanResultSecurity(mScanResult.capabilities))){
    			isCMCC = true;
    		}
    		//cmccwe
    		if("CMCC-WEB".equals(conSsid) && null != mScanResult && OPEN.equals(WLANUtils.getScanResultSecurity(mScanResult.capabilities))){
    			isCMCC = true;
    		}
    	}
    	
    	return isCMCC;
    }
    
    /**
     * 获取网络状态
     * @param context
     * @return
     */
    public static String getSsid(Context context){
    	String mSsid = null;
    	// Returns GPRS whenever the active network is mobile; otherwise the connected Wi-Fi SSID,
    	// or null when there is none.
    	if(WLANUtils.isCurrentNetMobile(context)){
    		mSsid = "GPRS";
    	}else{
    		mSsid = WLANUtils.getConnectedAP(context);
    	}
    	return mSsid;
    }
    
    /**
     * 获取DNS服务器地址
     * @param mContext
     * @return
     */
	public static String[] getDNSAddr(Context mContext) {
    	WifiManager mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
	    DhcpInfo dhcpInfo = mWifiManager.getDhcpInfo(); 
	    // DhcpInfo packs each IPv4 address into an int with the first octet in the low byte, so
	    // bytes are taken from low to high. Example: 0x0101A8C0 gives 192.168.1.1. An unset server
	    // is 0 and formats as 0.0.0.0.
	    int dns1 = dhcpInfo.dns1; 
        int dns2 = dhcpInfo.dns2; 
        
        String dns1Str = String.format("%d.%d.%d.%d", dns1 & 0xFF, (dns1 >> 8)  & 0xFF,  (dns1 >> 16) & 0xFF ,  (dns1 >> 24) & 0xFF);
        String dns2Str = String.format("%d.%d.%d.%d", dns2 & 0xFF, (dns2 >> 8)  & 0xFF,  (dns2 >> 16) & 0xFF ,  (dns2 >> 24) & 0xFF);
        String dnsAddr[] = new String[2];
        dnsAddr[0] = dns1Str;
        dnsAddr[1] = dns2Str;
        
        Utils.writeLog("WLANUtils getDNSAddr dns1=" + dns1Str + " | dns2=" + dns2Str);
        
	    return dnsAddr;
	}
	
	/**
	 * 获取当前连接AP的SSID和BSSID
	 * @param mContext
	 * @return
	 */
	public static String[] getWifiInfo(Context mContext) {
		
       //获得WifiManager 
		WifiManager mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		
        //取得WifiInfo 
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo(); 
        
        
        // The SSID is returned exactly as WifiInfo gives it, possibly quoted; a null SSID or BSSID
        // becomes an empty string.
        String bssid = "";
	    if(wifiInfo.getBSSID()!=null){
	    	bssid = wifiInfo.getBSSID();
	    }
	    String ssid = "";
	    if(wifiInfo.getSSID() != null){
	    	ssid = wifiInfo.getSSID();
	    }
	    
	    Utils.writeLog("WLANUtils getWifiInfo ssid=" + ssid + " | bssid=" + bssid);
	    
	    return new String[]{ssid, bssid};
	}
	/**
	 * 判断是否有上网的条件
	 * @param mContext
	 * @param mCMCCManager
	 * @return
	 */
    public static boolean checkNetwork(Context mContext,
            CMCCManager mCMCCManager) {

        // Any connected Wi-Fi name outside the five CMCC SSIDs counts as the user's own network.
        String loginSSID = WLANUtils.getConnectedAP(mContext);
        boolean isUseSelfWifi = false;
        if (loginSSID != null && !WLANUtils.isCMCCHumanSSID(loginSSID)) {
            isUseSelfWifi = true;
        }

        // True when the manager reports a connection, the stored pre-login result is 0, the user
        // is on their own Wi-Fi, or mobile data is active.
        if (mCMCCManager.getCmccState().getmConnState().isConnected()
                || mCMCCManager.getCmccState().getPerLoginResult() == 0
                || isUseSelfWifi || WLANUtils.isCurrentNetMobile(mContext)) {
            return true;
        } else {
            return false;
        }
    }
}
