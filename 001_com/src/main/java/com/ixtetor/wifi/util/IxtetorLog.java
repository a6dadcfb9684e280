/*
 * Static logging front end: each method skips null or empty input, sends the message at a fixed
 * level through Logger2.getLogger().forcedLog and returns 0.
 */
package com.ixtetor.wifi.util;

import com.ixtetor.wifi.log.logger.Level;
import com.ixtetor.wifi.log.logger.Logger2;

public class IxtetorLog 
{


	public static int logInfo(String tag,String msg)
	{
		if(AppVersion.isEmpty(msg))return 0;
		Logger2.getLogger().forcedLog(tag,Level.INFO,msg,null);
		return 0;
	}
	


	public static int logWarn(String tag,String msg)
	{
		if(AppVersion.isEmpty(msg))return 0;
		Logger2.getLogger().forcedLog(tag,Level.WARN,msg,null);
		return 0;
	}


	public static int logDebug(String tag,String msg)
	{
		if(AppVersion.isEmpty(msg))return 0;
		Logger2.getLogger().forcedLog(tag,Level.DEBUG,msg,null);
		return 0;
	}


	public static int logException(String tag,Exception e)
	{
		if(e == null)return 0;
	
		// Logs each stack frame as its own debug line; the exception's message and cause are not
		// logged.
		StackTraceElement[] stes = e.getStackTrace();
		for(int i = 0;i < stes.length ;i++)
		{
			logDebug(tag,stes[i].toString());
		}
		return 0;
	}
}
