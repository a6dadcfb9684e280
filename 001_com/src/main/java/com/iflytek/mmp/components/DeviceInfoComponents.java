/*
 * Answers the "getDeviceInfo" action with a JSON object. The object holds the build's product,
 * model and release, the default display's height and width, and a CPU count from a CpuUtil
 * created on first use. Other actions get an empty ComponentsResult. It depends on the context
 * that BaseComponents.init stores.
 */
package com.iflytek.mmp.components;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.iflytek.mmp.core.componentsManager.BaseComponents;
import com.iflytek.mmp.core.componentsManager.ComponentsResult;

import org.json.JSONException;
import org.json.JSONObject;

import com.iflytek.common.log.DebugLog;

/**
 * 
 * 获取设备信息，如品牌、型号等
 */
public class DeviceInfoComponents extends BaseComponents {

	private static final String tag = DeviceInfoComponents.class
			.getSimpleName();
	private CpuUtil mCpuUtil;

	@Override
	public ComponentsResult exec(String action, String args) {
		Log.d(tag, "exec start, aciton is " + action
				+ " ,args is " + args);
		
		if ("getDeviceInfo".equals(action)) {
			JSONObject object = new JSONObject();
			try {
				object.put("product", Build.PRODUCT);
				object.put("model", Build.MODEL);
				object.put("release", Build.VERSION.RELEASE);
				
				// Uses the context from init; if exec runs before init, this throws and the
				// generic catch returns the "Error" result.
				Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();		
				
				int screenHeight = display.getHeight();
				int screenWidth = display.getWidth();
				object.put("screenHeight",screenHeight ); 
				object.put("screenWidth", screenWidth);
				
				// Created on the first request and reused by later ones.
				if (mCpuUtil ==null){
					mCpuUtil =new CpuUtil();
				}
				
				object.put("cpuCount", mCpuUtil.getCpuCount());
				

				return new ComponentsResult("OK", object);
			} catch (JSONException ex) {
				DebugLog.d(tag, "getDeviceInfo error", ex);
				// On failure the caller gets a status string with an empty payload instead of the
				// device object.
				return new ComponentsResult("JSON error", "");
			} catch (Exception ex) {
				DebugLog.d(tag, "getDeviceInfo error", ex);
				return new ComponentsResult("Error", "");
			}
		} 
		
		return new ComponentsResult();
	}
}
