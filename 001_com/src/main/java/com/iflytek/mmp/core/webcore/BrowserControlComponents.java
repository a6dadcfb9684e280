/*
 * Runs browser-control actions named by a string against the shared BrowserCore, taking arguments
 * as a JSON array, and wraps each outcome in a ComponentsResult. Zoom and paging actions report
 * the boolean that BrowserCore returns. Navigation and flag actions return an empty result.
 * startDownload passes a URL and a Bundle to the downloader object held by BrowserCore. The init
 * and onDestroy callbacks do nothing.
 */
package com.iflytek.mmp.core.webcore;

import android.content.Context;
import android.os.Bundle;

import com.iflytek.mmp.core.componentsManager.Components;
import com.iflytek.mmp.core.componentsManager.ComponentsResult;

import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONException;

import com.iflytek.common.log.DebugLog;

public class BrowserControlComponents implements Components {

	final BrowserCore browserCore;

	public BrowserControlComponents(BrowserCore browserCore) {
		this.browserCore = browserCore;
	}

	@Override
	public ComponentsResult exec(String action, String args) {
		// Each branch below assigns result, so the method never returns null.
		ComponentsResult result = null;

		DebugLog.debug(BrowserCore.tag, "exec start, aciton is " + action + " ,args is " + args);

		if ("goBackOrForward".equals(action)) {
			try {
				// args must be a JSON array whose first element is an int step count; for example
				// "[-2]" passes -2 to goBackOrForward.
				JSONArray jsonArray = new JSONArray(args);
				int steps = jsonArray.getInt(0);
				browserCore.goBackOrForward(steps);
				result = new ComponentsResult();
			} catch (JSONException e) {
				DebugLog.debug(BrowserCore.tag, "exec error", e);
				// A malformed array or a missing or non-int first element raises JSONException,
				// which comes back as a "JSON error" result instead of being thrown.
				result = new ComponentsResult("JSON error", "");
			}
			
		} else if ("zoomIn".equals(action)) {
			boolean isSuccess = browserCore.zoomIn();
			result = new ComponentsResult("OK", isSuccess);
		} else if ("zoomOut".equals(action)) {
			boolean isSuccess = browserCore.zoomOut();
			result = new ComponentsResult("OK", isSuccess);
		} else if ("pageUp".equals(action)) {
			boolean isSuccess = browserCore.pageUp(true);
			result = new ComponentsResult("OK", isSuccess);
		} else if ("pageDown".equals(action)) {
			boolean isSuccess = browserCore.pageDown(true);
			result = new ComponentsResult("OK", isSuccess);
		} else if ("exitApp".equals(action)) {
			result = new ComponentsResult();
			// killProcess with this process's own pid ends the app that hosts the browser.
			android.os.Process.killProcess(android.os.Process.myPid());
		} else if ("handleBackEvent".equals(action)) {
			// Only sets the shared appHandleBackEvent flag on BrowserCore; "unHandleBackEvent"
			// below clears it again.
			browserCore.appHandleBackEvent = true;
			result = new ComponentsResult();
		} else if ("unHandleBackEvent".equals(action)) {
			browserCore.appHandleBackEvent = false;
			result = new ComponentsResult();
		} else if ("startDownload".equals(action)) {
			try {
				// Expects three strings, for example ["url","pkg","1.0"]: the download URL, then
				// the package name and version, which go into the Bundle as "title" and "desc".
				JSONArray jsonArray = new JSONArray(args);
				String appUrl = jsonArray.getString(0);
				String packageName = jsonArray.getString(1);
				String versionNumber = jsonArray.getString(2);
				Bundle params = new Bundle();
				params.putString("title", packageName);
				params.putString("desc", versionNumber);

				// An object implementing ExternalDownloader is called directly; any other object
				// is called through a public startDownload(String, Bundle) method found by
				// reflection.
				if (browserCore.externalDownloaderObj instanceof ExternalDownloader) {
					((ExternalDownloader) browserCore.externalDownloaderObj).startDownload(appUrl, params);
				} else {

					try {
						Method method = browserCore.externalDownloaderObj.getClass().getMethod("startDownload",
								new Class[] { String.class, Bundle.class });

						Object[] methodArgs = { appUrl, params };
						DebugLog.debug(BrowserCore.tag, "reflect startDownload, methodArgs[0] is " + methodArgs[0]);
						method.invoke(browserCore.externalDownloaderObj, methodArgs);

					} catch (Exception e1) {
						// A missing method, an exception inside it, or a null downloader object
						// (whose getClass call throws) all end here and are only logged.
						DebugLog.debug(BrowserCore.tag, "reflect startDownload error", e1);

					}

				}
			} catch (JSONException e) {
				// A JSON error is printed here and the action still returns the empty result
				// below.
				e.printStackTrace();
			}

			result = new ComponentsResult();
		} else if ("reload".equals(action)) {
			browserCore.reload();
			result = new ComponentsResult();
		} else {
			// Unknown actions get an empty result rather than an error.
			result = new ComponentsResult();
		}
		return result;

	}

	@Override
	public void init(Context context, Object object) {

	}

	@Override
	public void onDestroy() {

	}

}
