/*
 * Accepts log records from the components manager. exec sends the "addLog" action to saveLog,
 * which reads the first object of a JSON array argument and fills blank identity fields with fixed
 * defaults. It then pushes those fields into the AppLogController, asks it for an audit id for the
 * code and time, and adds the log. init must run first, because it obtains the controller that
 * saveLog uses. Every action, handled or not, gets an empty ComponentsResult, and failures are
 * only logged.
 */
package com.iflytek.mmp.components;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.mmp.core.componentsManager.Components;
import com.iflytek.mmp.core.componentsManager.ComponentsResult;

import org.json.JSONArray;
import org.json.JSONObject;

import com.iflytek.common.log.DebugLog;

public class CmccDataUComponents implements Components {

	private static final String tag = CmccDataUComponents.class
			.getSimpleName();

	/**
	 * Set only in init; if saveLog runs before init, the call on null throws and ends in its catch
	 * block.
	 */
	private AppLogController mAppLogController;

	/**
	 * These fallbacks replace a field that is missing or empty; uid has no fallback and is passed
	 * on as given.
	 */
	private static final String DEFAULT_APPID = "108ViaFlyWeb";
	private static final String DEFAULT_PKG_NAME = "com.iflytek.lingxiwebapp";
	private static final String DEFAULT_VER_NAME = "1.0.1001";
	private static final String DEFAULT_VER_CODE = "1001";
	private static final String DEFAULT_VER_CHANNEL = "27010000";
	@Override
	public void init(Context context, Object componentsManager) {
		mAppLogController = AppLogController.getInstance(context);
		
	}

	@Override
	public ComponentsResult exec(String action, String args) {
		DebugLog.d(tag, "exec start, aciton is " + action
				+ " ,args is " + args);
		
		if ("addLog".equals(action)) {
			saveLog(args);
		}
		
		return new ComponentsResult();
	}

	@Override
	public void onDestroy() {

	}

	/**
	 * 保存日志
	 */
	private void saveLog(String args) {
		try {
			// args must be a JSON array whose first element is an object, e.g.
			// [{"code":"a","time":5}]; anything else throws and is caught below.
			JSONObject argsJsObj = new JSONArray(args).getJSONObject(0);

			String code = argsJsObj.optString("code");
			// optLong gives 0 when time is absent or cannot be converted to a number.
			long time = argsJsObj.optLong("time");
			String appId = argsJsObj.optString("appId");
			if (TextUtils.isEmpty(appId)){
				appId = DEFAULT_APPID;
			}
			String packageName = argsJsObj.optString("packageName");
			if (TextUtils.isEmpty(packageName)){
				packageName = DEFAULT_PKG_NAME;
			}
			String versionName = argsJsObj.optString("versionName");
			if (TextUtils.isEmpty(versionName)){
				versionName = DEFAULT_VER_NAME;
			}
			String versionCode = argsJsObj.optString("versionCode");
			if (TextUtils.isEmpty(versionCode)){
				versionCode = DEFAULT_VER_CODE;
			}
			String uid = argsJsObj.optString("uid");
			String channel = argsJsObj.optString("channel");
			if (TextUtils.isEmpty(channel)){
				channel = DEFAULT_VER_CHANNEL;
			}
			DebugLog.i(tag,  "saveLog5555, code is " + code + ", time is "
					+ time + " ,appId is " + appId + " ,packageName is "
					+ packageName + " ,versionName is " + versionName
					+ " ,versionCode is " + versionCode + " ,uid is " + uid
					+ " ,channel is " + channel );

			// The setters run before getAuditId and addLog, so the controller already holds this
			// record's values when those two are called.
			mAppLogController.setAppId(appId);
			mAppLogController.setPackageName(packageName);
			mAppLogController.setVersion(versionName, versionCode);
			mAppLogController.setUid(uid);
			mAppLogController.setChannel(channel);

			String id = mAppLogController.getAuditId(code,
					time);

			DebugLog.i(tag, "onGetAuditId id = " + id);

			mAppLogController.addLog(code, time, id);

		} catch (Exception e) {
			Log.w(tag, "saveLog error", e);
		}
	}

}
