/*
 * Wraps the IxtetorRoamingLoader singleton for roaming Wi-Fi. It covers initialization, deciding
 * whether an SSID has a roaming config, login, logoff and state calls, and phone book sync. It
 * also turns rate strings and error codes into localized text. Every loader call sits in a try
 * that swallows exceptions, so failures come back as false, null or -1 rather than being thrown.
 * The SSIDs CMCC, CMCC-WEB, CMCC-EDU and CMCC-AUTO are always rejected before the loader is asked,
 * and a non-null getConfig result is what marks an SSID as roaming.
 */
package com.chinamobile.cmccwifi.utils;

import android.content.Context;
import android.net.wifi.ScanResult;

import com.ixtetor.wifi.roaming.RoamingEntry;
import com.ixtetor.wifi.roaming.IxtetorRoamingLoader;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.datamodule.MScanResultModule;

public class RoamingTools{
	
	/***
	 * 判断联网模块是否已经初始化成功
	 * @param ctx
	 * @return true表示初始化成功 false表示失败
	 */
	
	/** Starts the roaming module; true when it is ready. */
	public static boolean init(Context ctx) {
		return isRoamingAvailable(ctx);
	}

	public static boolean isRoamingAvailable(Context ctx) {
		 // True only when the loader's initialize returns 0; a missing loader or any exception
		 // leaves the result false.
		 boolean ret = false;
		 try{
			 IxtetorRoamingLoader.getInstance().initialize(ctx);
			 IxtetorRoamingLoader loader=IxtetorRoamingLoader.getInstance();
			 if(loader!=null){
				 ret = loader.initialize(ctx)== 0?true:false;
	         }
		 }catch(Exception e){
		 }
		 return ret;
	}
	
	/***
	 * 判断AP的SSID是否为移动的联网AP的SSID
	 * @param ssid AP的SSID
	 * @return true表示是联网SSID
	 */

	public static boolean isRoamingSsid(String ssid) {
		// A null SSID and the four CMCC SSIDs are never roaming; any other SSID is roaming exactly
		// when the loader holds a config entry for it.
		if (ssid == null) {
			return false;
		}
		if ("CMCC".equals(ssid) || "CMCC-WEB".equals(ssid)
				|| "CMCC-EDU".equals(ssid) || "CMCC-AUTO".equals(ssid)) {
			return false;
		}
		try {
			IxtetorRoamingLoader loader = IxtetorRoamingLoader.getInstance();
			if (loader != null) {
				RoamingEntry info = loader.getConfig(ssid);
				return info != null;
			}
		} catch (Exception e) {
		}
		return false;
	}
	
	/**
	 * Same check as the one-argument overload; ctx is not used.
	 */
	public static boolean isRoamingSsid(Context ctx,String ssid) {
		if (ssid == null) {
			return false;
		}
		if ("CMCC".equals(ssid) || "CMCC-WEB".equals(ssid)
				|| "CMCC-EDU".equals(ssid) || "CMCC-AUTO".equals(ssid)) {
			return false;
		}
		try {
				IxtetorRoamingLoader loader = IxtetorRoamingLoader.getInstance();
				if (loader != null) {
					RoamingEntry info = loader.getConfig(ssid);
					return info != null;
				}
		} catch (Exception e) {
		}
		return false;
	}
	

	public static boolean isRoamingScanResult(Context ctx, ScanResult result) {
		if (result == null) {
			return false;
		}
		// A null result gives false; otherwise the CMCC filter is applied to ScanResult.SSID and
		// the decision goes to isRoamingSsid.
		if ("CMCC".equals(result.SSID) || "CMCC-WEB".equals(result.SSID)
				|| "CMCC-EDU".equals(result.SSID)
				|| "CMCC-AUTO".equals(result.SSID)) {
			return false;
		}
		return isRoamingSsid(ctx,result.SSID);
	}

	public static boolean isRoamingScanModule(Context ctx, MScanResultModule module) {
		if (module == null) {
			return false;
		}
		// Same filter and delegation as isRoamingScanResult, applied to the module's SSID.
		if ("CMCC".equals(module.SSID) || "CMCC-WEB".equals(module.SSID)
				|| "CMCC-EDU".equals(module.SSID)
				|| "CMCC-AUTO".equals(module.SSID)) {
			return false;
		}
		return isRoamingSsid(ctx,module.SSID);
	}

	/**
	 * Returns the config entry's value, or null when there is no entry, no loader or an exception;
	 * the CMCC SSIDs are not filtered here.
	 */
	public static String getRoamingInfo(Context ctx, String ssid) {
		try {
			IxtetorRoamingLoader loader = IxtetorRoamingLoader.getInstance();
			if (loader != null) {
				RoamingEntry info = loader.getConfig(ssid);
				if (info != null) {
					return info.getValue();
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Formats a rate group such as "m:..;dc:..;dfl:.." into readable text.
	 */
	public static String formatRate(Context ctx, String drateGroup,
			boolean flag) {
		// Splits the group on ';' and renders each prefix:value entry whose prefix is m, dc or dfl
		// through its template, joined with rate_comma; unknown prefixes are ignored.
		if (drateGroup != null && drateGroup.length() > 0) {
			String[] rates = drateGroup.split(";");
			if (rates.length > 0) {
				String message = "";
				int pos;
				String prefix;
				String appendix;
				for (String r : rates) {
					pos = r.indexOf(":");
					// Entries without a colon, or with nothing after it, are skipped.
					if (pos == -1 || pos == r.length() - 1) {
						continue;
					}
					prefix = r.substring(0, pos);
					appendix = r.substring(pos + 1);
					String format = null;
					if ("m".equals(prefix)) {
						format = ctx.getString(R.string.rate_m);
					} else if ("dc".equals(prefix)) {
						format = ctx.getString(R.string.rate_dc);
					} else if ("dfl".equals(prefix)) {
						format = ctx.getString(R.string.rate_dfl);
					}
					if (format != null) {
						// All three placeholders are replaced with the same value, so whichever
						// one the chosen template holds receives it.
						String content = format.replace("$m", appendix).replace(
								"$dc", appendix).replace("$dfl", appendix);
						if (!message.isEmpty()) {
							message += ctx.getString(R.string.rate_comma);
						}
						message += content;
					}
				}
				if (!message.isEmpty()) {
					// The day note is added only when flag is set and the raw group text contains
					// dc or dfl anywhere; for example, "m:10;dc:5" with flag true yields the m
					// text, a comma, the dc text and then rate_daydefine.
					if (flag == true
							&& (drateGroup.contains("dc") || drateGroup
									.contains("dfl"))) {
						message += ctx.getString(R.string.rate_daydefine);
					}
					return message;
				}
			}
		}
		// Null, empty, or a group in which no entry was recognized gives rate_unknown.
		return ctx.getString(R.string.rate_unknown);
	}

	/**
	 * Formats a rate group using the short rate strings.
	 */
	public static String formatRateShort(Context ctx, String drateGroup) {
		// Same parsing as formatRate, but with the shorter templates and no day note.
		if (drateGroup != null && drateGroup.length() > 0) {
			String[] rates = drateGroup.split(";");
			if (rates.length > 0) {
				String message = "";
				int pos;
				String prefix;
				String appendix;
				for (String r : rates) {
					pos = r.indexOf(":");
					if (pos == -1 || pos == r.length() - 1) {
						continue;
					}
					prefix = r.substring(0, pos);
					appendix = r.substring(pos + 1);
					String format = null;
					if ("m".equals(prefix)) {
						format = ctx.getString(R.string.rate_m2);
					} else if ("dc".equals(prefix)) {
						format = ctx.getString(R.string.rate_dc2);
					} else if ("dfl".equals(prefix)) {
						format = ctx.getString(R.string.rate_dfl2);
					}
					if (format != null) {
						String content = format.replace("$m", appendix).replace(
								"$dc", appendix).replace("$dfl", appendix);
						if (!message.isEmpty()) {
							message += ctx.getString(R.string.rate_comma);
						}
						message += content;
					}
				}
				// Unlike formatRate, a non-empty group with no recognized entry returns an empty
				// string, not rate_unknown.
				return message;
			}
		}
		return ctx.getString(R.string.rate_unknown);
	}
	
	public static int roamingLogin(String ssid,String userName,String password){
		try {
			// The password is masked in the log line.
			CmccWifiUtils.logMessage("roamingLogin ssid="+ssid +" user="+userName+" pwd=***");		
			IxtetorRoamingLoader loader=IxtetorRoamingLoader.getInstance();
			if(loader!=null)
			{
				// The loader's authenticate code is passed through unchanged; -1 means there is no
				// loader or the call threw.
				return loader.authenticate(userName, password, ssid);
			}
		}
    	catch(Exception e)
    	{
    	}
		return -1;
	}
	
	/**
	 * Logs the roaming session off: the roaming library drops its connection. -1 when the library
	 * is not loaded or fails.
	 */
	public static int roamingLogoff(){
		return disconnectRoaming();
	}

	/**
	 * Cancels a roaming login that is under way; the library has no separate abort, so its
	 * connection is dropped.
	 */
	public static void cancelRoamingLogin(){
		roamingLogoff();
	}

	public static int getRoamingState(){
		try {
			IxtetorRoamingLoader loader=IxtetorRoamingLoader.getInstance();
			if(loader!=null)
			{
				// The loader's state code is returned as is, or -1 if it is unavailable.
				return loader.getState();
			}
		}
    	catch(Exception e)
    	{
    	}
		return -1;
		
	}
	
	public static int disconnectRoaming(){
		try {
			IxtetorRoamingLoader loader=IxtetorRoamingLoader.getInstance();
			if(loader!=null)
			{
				// Passes the loader's disconnect code through; roamingLogoff and
				// cancelRoamingLogin both end here.
				return loader.disconnect();
			}
		}
    	catch(Exception e)
    	{
    	}
		return -1;
	}
	
	/***
	 * 联网模块获取通讯录信息
	 * @param ctx
	 * @return true 表示同步通信录成功
	 */
	
	public static boolean syncPhoneBook(Context ctx){
		LogUtil2.logInfo("RoamingTools", "updatePhoneBook()");
		CmccWifiUtils.logMessage("RoamingTools updatePhoneBook()");
		try {
				IxtetorRoamingLoader loader=IxtetorRoamingLoader.getInstance();
				if(loader!=null)
				{
					// The sync is done by connect; only a return of 0 or 1052 counts as success,
					// and any other code gives false.
					int ret=loader.connect();
					LogUtil2.logInfo("RoamingTools", "updatePhoneBook result "+ret);
					CmccWifiUtils.logMessage("RoamingTools updatePhoneBook result "+ret);
					if((ret==0)||(ret==1052))
					{
						LogUtil2.logInfo("RoamingTools", "updatePhoneBook success!");
						CmccWifiUtils.logMessage("RoamingTools updatePhoneBook success!");
						return true;
					}
				}
			
		}
    	catch(Exception e)
    	{
    		// An exception is logged to both logs and the method returns false.
    		LogUtil2.logInfo("RoamingTools", "updatePhoneBook Exception："+e.toString());
    		CmccWifiUtils.logMessage("RoamingTools updatePhoneBook Exception："+e.toString());
    	}
		
		return false;
	}
	

	public static String getRoamingErrorMessage(Context ctx, int errorCode) {
		String result = ctx.getString(R.string.roaming_error_unknown);
		switch (errorCode) {
		// -1, the fallback of the loader wrappers above, maps to the uninitialized message; 100,
		// 1021 and 1040 have their own messages.
		case -1:
			result = ctx.getString(R.string.roaming_error_uninitialized);
			break;
		case 100:
			result = ctx.getString(R.string.roaming_error_100);
			break;
		case 1021:
			result = ctx.getString(R.string.roaming_error_1021);
			break;
		case 1040:
			result = ctx.getString(R.string.roaming_error_1040);
			break;
		default: {
			// Other codes from 100 to 1999 fill $code in the common template with a prefixed
			// number: 100–999 get "11", so 250 becomes 11250, and 1000–1999 get "1", so 1500
			// becomes 11500. Codes outside that range keep roaming_error_unknown.
			if (errorCode >= 100 && errorCode < 2000) {
				String prefix = "";
				String format = ctx
						.getString(R.string.roaming_error_common);
				if (errorCode >= 100 && errorCode < 1000) {
					prefix = "11";
					result = format.replace("$code", prefix + errorCode);
				} else if (errorCode >= 1000 && errorCode < 2000) {
					prefix = "1";
					result = format.replace("$code", prefix + errorCode);
				}
			}
		}
		}
		return result;
	}
}
