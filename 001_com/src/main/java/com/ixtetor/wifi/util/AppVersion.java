/*
 * Static helpers: the installed app's version code, or 0 when it cannot be read, and a
 * null-or-empty string test.
 */
package com.ixtetor.wifi.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppVersion {


	/**
	 * 获取当前应用(使用这个库的应用)的版本号
	 * */
	public static int getPackageVersionCode(Context context)
	{
		// Stays 0 if the package lookup fails; IxtetorRoamingLoader treats a stored 0 as never
		// saved.
		int packageCode = 0;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			if(pi != null)
			{
				packageCode = pi.versionCode;
				IxtetorLog.logWarn("ACNUtility","PackageVersionCode:" + pi.versionCode);
			}
				
		} catch (PackageManager.NameNotFoundException e) {
			IxtetorLog.logInfo("ACNUtility","getPackageVersionCode" + e);
		}
		
		return packageCode;
	}
	
	public static boolean isEmpty(String str)
	{
		if(str == null || str.length() == 0)return true;
		return false;
	}
	
}
