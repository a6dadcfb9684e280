package com.chinamobile.cmccwifi.utils;

import android.content.Context;

/**
 * Shared helpers of the push and WLAN configuration code; the rules are those of
 * {@link CmccWifiUtils}.
 */
public class CommonUtils {

	public static void log(String msg) {
		CmccWifiUtils.logMessage(msg);
	}

	public static void logMessage(String msg) {
		CmccWifiUtils.logMessage(msg);
	}

	public static String getDensityFolder(Context context) {
		return CmccWifiUtils.getDensityFolder(context);
	}

	public static boolean isOutsideTimeRange(String start, String end, String pattern) {
		return CmccWifiUtils.isOutsideTimeRange(start, end, pattern);
	}

	public static void reportPlatformError(Context context, String host, String service) {
		CmccWifiUtils.reportPlatformError(context, host, service);
	}

	public static Object getFieldValue(Object target, String fieldName) {
		return CmccWifiUtils.getFieldValue(target, fieldName);
	}

	/** Calls a public method; errors are logged and give null. */
	public static Object invokeMethod(Object target, String methodName, Class[] types, Object[] args) {
		return CmccWifiUtils.callPublicMethod(target, methodName, types, args);
	}

	public static Object invoke(Object target, String methodName, Class[] types, Object[] args) {
		return CmccWifiUtils.invokeInstanceMethod(target, methodName, types, args);
	}

	/** Whether the named class declares the method. */
	public static boolean hasMethod(String className, String methodName, Class[] types) {
		try {
			Class.forName(className).getDeclaredMethod(methodName, types);
			return true;
		} catch (Throwable e) {
			return false;
		}
	}
}
