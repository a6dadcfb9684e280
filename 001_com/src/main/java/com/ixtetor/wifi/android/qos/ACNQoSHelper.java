package com.ixtetor.wifi.android.qos;

import android.content.Context;
import android.location.Location;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.ixtetor.wifi.auth.sim.ACNSIMCard;
import com.ixtetor.wifi.common.ACNLocationManager;
import com.ixtetor.wifi.common.ACNWifiManager;
import com.ixtetor.wifi.cookie.ACNSessionCookie;
import com.ixtetor.wifi.database.ACNConfigDb;
import com.ixtetor.wifi.database.ACNPhoneBookDb;
import com.ixtetor.wifi.database.ACNPhoneBookDbRecord;
import com.ixtetor.wifi.roaming.ACNLoginCollectedInfo;
import com.ixtetor.wifi.roaming.IxtetorWifiRoaming;
import com.ixtetor.wifi.utility.ACNUtility;

/**
 * The ACNQoSHelper provides necessary functions to collect the Android platform specific 
 * information to build the ACNQoSInfo and save the QoSInfo to the database. 
 *
 */
public class ACNQoSHelper {
	
    /** debug tag **/
    public static final String TAG = "ACNQoSHelper";
	
    /**
     * Helper function reads from the device to get the DHCP information, it is needed
     * for the login and logoff QoS information.
     * 
     * @return the DHCP information string
     */
	private static String buildDhcpInfo() {		
	    // Returns an empty string when no DHCP information is available, so callers always get a
	    // non-null value to store.
	    StringBuffer dhcpInfoBuf = new StringBuffer(128);	
	    DhcpInfo dhcpInfo = ACNWifiManager.getInstance().getDhcpInfo();
	    if (dhcpInfo !=null) {
	    	// The format is pipe-separated key=value pairs in a fixed order: ip, gw, dns1, dns2,
	    	// dhcp. Each address is converted from the int form DhcpInfo uses into a dotted string
	    	// by ACNUtility.intToIp.
	    	dhcpInfoBuf.append("ip="); 
	    	dhcpInfoBuf.append(ACNUtility.intToIp(dhcpInfo.ipAddress));
	    	dhcpInfoBuf.append("|gw=");	 
	    	dhcpInfoBuf.append(ACNUtility.intToIp(dhcpInfo.gateway));
	    	dhcpInfoBuf.append("|dns1=");	 
	    	dhcpInfoBuf.append(ACNUtility.intToIp(dhcpInfo.dns1));
	    	dhcpInfoBuf.append("|dns2=");	 
	    	dhcpInfoBuf.append(ACNUtility.intToIp(dhcpInfo.dns2));
	    	dhcpInfoBuf.append("|dhcp=");	 
	    	dhcpInfoBuf.append(ACNUtility.intToIp(dhcpInfo.serverAddress));		    	
	    }
	    return dhcpInfoBuf.toString();   
	}
		
    /**
     * Helper function to build Qos Login information and persist it in the database
     * 
     * @param context the context of the application
     * @param ssid the SSID string
     * @param session the session cookie holds the necessary session information used in the login
     * @param userName the username used in the login
     * @param loginInfo the ACNLoginQoSInfo instance to be persisted in the database
     */	    
	public static void addLoginQosInfo(Context context, String ssid, ACNSessionCookie session, 
						String userName, ACNLoginQoSInfo loginInfo) {
		// The config database is fetched first so the customer ID can be read further down. If it
		// is null, the customer ID step is skipped and the cid keeps its default.
		ACNConfigDb configDb = ACNConfigDb.getInstance();	
		
        // The session ID ties this login record to the later update and logoff records for the
        // same session. The session must not be null.
        loginInfo.setSessionID(session.getSessionID());
        
        loginInfo.setOsVersion(Build.VERSION.RELEASE);
        loginInfo.setAppVersion(ACNUtility.getPackageVersionName(context));
        loginInfo.setSdkVersion(IxtetorWifiRoaming.sharedInstance().getSDKInfo().getVersion());
        // The phone book must already hold a version. getVersion() is dereferenced without a null
        // check.
        loginInfo.setPbVersion(ACNPhoneBookDb.getInstance().getVersion().toString());	        
        
        // Auth type is always recorded as 0 here, whatever login path leads to this method.
        loginInfo.setAuthType(0);
			
        loginInfo.setSsid(ssid);     
        
        WifiInfo wifiInfo = ACNWifiManager.getInstance().getWifiInfo();
        if(wifiInfo != null){
			// Hotspot MAC, BSSID and RSSI are set only when WifiInfo is available. Otherwise these
			// fields keep their defaults.
			loginInfo.setHotspotMac(wifiInfo.getMacAddress());       	
        	loginInfo.setBssid(wifiInfo.getBSSID());
        	loginInfo.setRssi(wifiInfo.getRssi());		
        }        
			
        ACNLocationManager lm = new ACNLocationManager(context);        		
        Location location = lm.getLastKnownLocation();	        
        // Only collect the latitude and longitude when it is available
        // In case of no coordinate available, set 0 to them.
        if(location!=null){
        	// Coordinates are stored as strings, for example "37.5665" and "126.978".
        	loginInfo.setUserLatitude(String.valueOf(location.getLatitude()));
        	loginInfo.setUserLongitude(String.valueOf(location.getLongitude()));	        	
        }else{
        	loginInfo.setUserLatitude(String.valueOf(0));
        	loginInfo.setUserLongitude(String.valueOf(0));
        }         
        
        // This is the attempt timestamp. The white-list third step overwrites it later with the
        // time of the second WISPr login.
        loginInfo.setLoginAttemptTime(ACNUtility.getCurrentTime());

        loginInfo.setUserName(userName);     
        
        if(configDb != null){
        	// A missing or non-numeric CustomerID value makes Integer.parseInt throw
        	// NumberFormatException out of this method. In that case the record is never added to
        	// the database.
        	String ccbssid = configDb.getValueForKey("CustomerID");	
        	loginInfo.setCid(Integer.parseInt(ccbssid));	
        }				

        // The telephony service must be present, because telManager is used below without a null
        // check.
        TelephonyManager telManager = 
                (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        
        loginInfo.setDid(telManager.getDeviceId());          
        loginInfo.setOs("Android");
        loginInfo.setService("WIFI");
        loginInfo.setDeviceModel(android.os.Build.MODEL);
        loginInfo.setManufacturer(android.os.Build.BRAND);  
        
        // 3 digit MCC and 2 or 3 digit MNC need to be set.
		String networkOperator = telManager.getNetworkOperator();
		// The operator string must be longer than 3 characters so a non-empty MNC remains. For
		// example, "310260" gives MCC "310" and MNC "260", and "45005" gives MCC "450" and MNC
		// "05". Shorter or empty values leave MCC and MNC unset.
		if(!TextUtils.isEmpty(networkOperator) && (networkOperator.length()>3)){
			String mcc = networkOperator.substring(0, 3);
			String mnc = networkOperator.substring(3);
			loginInfo.setVisitedMCC(mcc);
			loginInfo.setVisitedMNC(mnc);	
		}	       

        // The MSISDN and IMSI are read from the SIM. The white-list first step has already set the
        // IMSI and sets the same value again here.
        loginInfo.setMSISDN(ACNSIMCard.getMSISDN());	        

        // The following information are Android device related
        loginInfo.setImsi(ACNSIMCard.getIMSI());
        
        DisplayMetrics displayMetrics = ACNUtility.getDisplayMetrics(context);
        // if the displayMetrics is available, the width and height are set.
        if(displayMetrics != null){
        	// Width and height are stored as pixel strings, for example "1080" and "1920".
        	loginInfo.setScreenWidth(String.valueOf(displayMetrics.widthPixels));
        	loginInfo.setScreenHeight(String.valueOf(displayMetrics.heightPixels));	        
        }	        

        // DHCP information
        loginInfo.setDHCPInfo(buildDhcpInfo());
        // Persist it in the database
        ACNQoSRecordManager.getInstance().addQoSRecord(loginInfo);  
	}

    /**
     * Helper function to build Qos Login information and update the database with the login 
     * reauthentication/login complete information
     * 
     * @param context the context of the application
     * @param loginDuartionMS the time consumed between user attempt and login finish 
     * @param loginResultCode the login result code
     * @param certificateErrMsg the certificate verification error message if any
     * @param loginInfo the ACNLoginQoSInfo instance to be updated in the database
     */		
	public static void updateLoginQosInfo(Context context, int loginDuartionMS, int loginResultCode,  
								String certificateErrMsg, ACNLoginQoSInfo loginInfo) {
		// 	the login duration in seconds
		loginInfo.setLoginDuration(loginDuartionMS);

		// the login result		
		loginInfo.setLoginResultCode(loginResultCode);

        // The certificate message is stored as given. Callers in this file pass "" when there is
        // no error.
        loginInfo.setSSLCertVerificationErrMsg(certificateErrMsg);
        
        // Fields from the last collected login info are set only when that info exists. If it is
        // null, the WISPr location, login URL and certificate fields keep their earlier values.
        ACNLoginCollectedInfo  nInfo = IxtetorWifiRoaming.sharedInstance().getCollectedInfo();
        if (nInfo != null){
            loginInfo.setWisprLocationName(nInfo.getWisprLocationName());
            loginInfo.setLoginURL(nInfo.getLoginURL());

        	// The login URL IP is taken from the same collected info as the URL, so both describe
        	// the same attempt.
        	loginInfo.setLoginURLIPAddress(nInfo.getLoginURLip());
        	
        	ACNPhoneBookDbRecord  pbinfo = nInfo.getPbRecord();
        	if(pbinfo != null){
        		// The visited ccbssid and security flag come from the phone book record that
        		// matched this login, when there is one.
        		loginInfo.setVisitedCcbssid(pbinfo.getCcbSSID());	
        		loginInfo.setSecurityFlag( pbinfo.getSecurityLevel());
        	}

        	// The certificate issuer, subject, root CA and validity window are copied together so
        	// the stored record describes a single certificate.
        	loginInfo.setSSLCertIssuer(nInfo.getSSLCertIssuer());
        	loginInfo.setSSLCertSubject(nInfo.getSSLCertSubject());
        	loginInfo.setSSLCertRootCAName(nInfo.getSSLCertRootCAName());
        	loginInfo.setSSLCertValidityStart(nInfo.getSSLCertValidityStart());
        	loginInfo.setSSLCertValidityEnd(nInfo.getSSLCertValidityEnd()); 
        }	        
        
        // Persist it in the database
        ACNQoSRecordManager.getInstance().updateQoSRecord(loginInfo);
	}
	
    /**
     * Helper function to build Qos Logoff information and persist it in the database
     * 
     * @param context the application context	
     * @param session the session cookie holds the necessary session information used in the logoff
     * @param userName the username used in the logoff
     * @param logoffInfo the ACNLogoffQoSInfo instance to be persisted to the database
     */		
	public static void addLogoffQosInfo(Context context, ACNSessionCookie session, String userName, 
										ACNLogoffQoSInfo logoffInfo) {
        // As with login, the session ID links this logoff record to its session. The session must
        // not be null.
        logoffInfo.setSessionID(session.getSessionID());	

        ACNConfigDb configDb = ACNConfigDb.getInstance();
        if(configDb != null){
        	// The same CustomerID parsing applies as in login. A non-numeric or missing value
        	// throws before the record is added.
        	String ccbssid = configDb.getValueForKey("CustomerID");		
        	logoffInfo.setCid(Integer.parseInt(ccbssid));	
        }
        logoffInfo.setUserName(userName);
        // This is the attempt time. The duration and result are added later by updateLogoffQosInfo
        // on this same instance.
        logoffInfo.setLogoffAttemptTime(ACNUtility.getCurrentTime());
        logoffInfo.setDHCPInfo(buildDhcpInfo());
        // The record is added now, before the logoff runs, and updated in place afterwards. The
        // same instance must be passed to the update.
        ACNQoSRecordManager.getInstance().addQoSRecord(logoffInfo);
	}

    /**
     * Helper function to update Qos Logoff information in the database
     * 
     * @param logoffDurationMS the time in seconds consumed between the user logoff and logoff complete
     * @param logoffResultCode the logoff result code
     * @param logoffInfo the ACNLogoffQoSInfo instance to be updated in the database
     */		
	public static void updateLogoffQosInfo(int logoffDurationMS, int logoffResultCode, 
									   ACNLogoffQoSInfo logoffInfo) {
        // Logoff duration in second
        logoffInfo.setLogoffDuration(logoffDurationMS);
        
        // Logoff result code
        logoffInfo.setLogoffResultCode(logoffResultCode);
  
        //Update the QoS information in the database
        ACNQoSRecordManager.getInstance().updateQoSRecord(logoffInfo);
	}
	
    /**
     * Helper function to build Qos Login information of the white list case at the beginning
     * 
     * @param context the context of the application
     * @param ssid the SSID string   
     * @param session the session cookie holds the necessary session information used in the login
     * @param userName the username used in the login
     * @param loginInfo the ACNLoginQoSInfo instance to be persisted in the database
     */		
    public static void addLoginQosInfoWhiteList1(Context context, String ssid,  
    									ACNSessionCookie session, String userName, ACNLoginQoSInfo loginInfo) {
        // the IMSI information is added for SIM Auth
        loginInfo.setImsi(ACNSIMCard.getIMSI());
        
        // The SIM auth start time is set before the common login fields, and the record is then
        // added in one step by addLoginQosInfo.
        loginInfo.setSimAuthStartTime(ACNUtility.getCurrentTime());
        
        // Username is "" from both callers in this file. The real WISPr username is filled in
        // later by updateLoginQosInfoWhiteList3.
        ACNQoSHelper.addLoginQosInfo(context, ssid, session, userName, loginInfo);
    }
    
    /**
     * Helper function to build Qos Login information of the white list case THE SECOND
     * 
     * @param SIMAuthResult the SIM Auth result code
     * @param loginInfo the ACNLoginQoSInfo instance to be updated in the database
     */		    
    public static void updateLoginQosInfoWhiteList2(int SIMAuthResult, ACNLoginQoSInfo loginInfo) {
        // the Sim Auth result is captured here
        loginInfo.setSimAuthResult(SIMAuthResult);
        
        // Update the QoS information in the database
        ACNQoSRecordManager.getInstance().updateQoSRecord(loginInfo);
    }
    
    /**
     * Helper function to build Qos Login information of the white list case THE THIRD
     * 
     * @param userName the username used in the login
     * @param loginInfo the ACNLoginQoSInfo instance to be updated in the database
     */		      
    public static void updateLoginQosInfoWhiteList3(String userName, ACNLoginQoSInfo loginInfo) {        
        // This overwrites the attempt time set at creation, so the stored attempt time is the
        // WISPr step rather than the SIM step.
        loginInfo.setLoginAttemptTime(ACNUtility.getCurrentTime());
        
        loginInfo.setUserName(userName);    
        
        // Update the QoS information in the database
        ACNQoSRecordManager.getInstance().updateQoSRecord(loginInfo);
    }
    
    /**
     * Helper function to build Qos Login information of the white list case THE FOURTH
     * 
     * @param context the context of the application
     * @param loginDurationMS the time consumed between user attempt and login finish 
     * @param loginResultCode the login result code
     * @param loginInfo the ACNLoginQoSInfo instance to be updated in the database
     */		    
    public static void updateLoginQosInfoWhiteList4(Context context, int loginDurationMS, 
    								int loginResultCode, ACNLoginQoSInfo loginInfo) {
        // 	the login duration in seconds
        loginInfo.setLoginDuration(loginDurationMS);

        // the login result     
        loginInfo.setLoginResultCode(loginResultCode);
        
        // Only the WISPr location and login URL are refreshed here. The certificate fields are not
        // updated on this path.
        ACNLoginCollectedInfo  nInfo = IxtetorWifiRoaming.sharedInstance().getCollectedInfo();
        if (nInfo != null){
            loginInfo.setWisprLocationName(nInfo.getWisprLocationName());
            loginInfo.setLoginURL(nInfo.getLoginURL());
        }  
        
        // Persist it in the database
        ACNQoSRecordManager.getInstance().updateQoSRecord(loginInfo);
    }
}
