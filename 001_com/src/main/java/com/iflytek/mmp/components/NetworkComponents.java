/*
 * For the "isNetworkConnected" action, reports whether the device has a network connection and
 * returns "OK" with a boolean. Other actions get an empty result, and any exception gives "Error"
 * with an empty payload.
 */
package com.iflytek.mmp.components;

import android.util.Log;

import com.iflytek.mmp.core.componentsManager.BaseComponents;
import com.iflytek.mmp.core.componentsManager.ComponentsResult;

import com.iflytek.common.log.DebugLog;
import com.iflytek.common.util.NetworkUtil;

/**
 * 
 * 查询网络连接状态
 */
public class NetworkComponents extends BaseComponents {

	private static final String TAG = "NetworkComponents";

	@Override
	public ComponentsResult exec(String action, String args) {
		Log.d(TAG, "exec start, aciton is " + action + " ,args is "
				+ args);

		if ("isNetworkConnected".equals(action))
			try {
				// Relies on the context stored by BaseComponents.init.
				boolean isConnected = NetworkUtil.isNetworkConnected(context);

				return new ComponentsResult("OK", isConnected);
			} catch (Exception ex) {
				DebugLog.d(TAG, "isNetworkConnected error", ex);
				return new ComponentsResult("Error", "");
			}
		else
			return new ComponentsResult();
	}

}
