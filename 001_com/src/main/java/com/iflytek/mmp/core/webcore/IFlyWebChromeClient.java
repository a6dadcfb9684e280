/*
 * Routes a WebView's JavaScript dialogs, storage-quota, geolocation and progress events through a
 * BrowserCore. Alerts become native dialogs. Prompts starting with BrowserCore.RPEFIX from bundled
 * asset pages become calls to BrowserCore.exec and are answered with its result. Progress goes to
 * the host Activity and to the listeners in coreListenersObj. Alert and geolocation dialogs are
 * shown only while the BrowserCore window token is alive; otherwise alerts fall back to the
 * WebView default and geolocation is denied.
 */
package com.iflytek.mmp.core.webcore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;

import com.iflytek.common.log.DebugLog;

/**
 * Every callback reads the window token, context and listener list from the BrowserCore it is
 * given.
 */
class IFlyWebChromeClient extends WebChromeClient {
	final BrowserCore browserCore;

	IFlyWebChromeClient(BrowserCore browserCore) {
		this.browserCore = browserCore;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		DebugLog.debug(BrowserCore.tag, "onJsAlert, url is " + url + " ,message is " + message);
		// Showing a dialog without a live window token can throw, so false is returned and the
		// WebView handles the alert itself.
		if (browserCore.getWindowToken() == null || !browserCore.getWindowToken().isBinderAlive()) {
			DebugLog.warn(BrowserCore.tag, "onJsAlert begin, but windowToken is not valid, so return");
			return false;
		}
		AlertDialog.Builder dlg = new AlertDialog.Builder(browserCore.getContext());
		try {
			// A message like ["Title","Body"] gives a titled dialog; a message that is not a JSON
			// array of at least two elements goes to the catch.
			JSONArray jsonArray = new JSONArray(message);
			String title = jsonArray.getString(0);
			String content = jsonArray.getString(1);
			dlg.setTitle(title);
			dlg.setMessage(content);
		} catch (JSONException e) {//有可能是web端直接alert字符串，没有带title信息，这种情况下直接显示web alert的信息
			DebugLog.warn(BrowserCore.tag, "onJsAlert error, so show a default dialog");
			dlg.setMessage(message);
			dlg.setTitle("Alert");
		}
		
		// The dialog cannot be cancelled and only OK confirms, so the page's script stays blocked
		// until the user taps OK.
		dlg.setCancelable(false);
		dlg.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				result.confirm();
			}
		});

		dlg.create();
		dlg.show();

		return true;
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		DebugLog.debug(BrowserCore.tag, "web request begin, message is " + message + " , defaultValue is " + defaultValue);

		// Only prompts with the prefix are bridge calls; all other prompts return false below.
		if (message != null && message.startsWith(BrowserCore.RPEFIX)) {
			// Bridge requests from pages outside the bundled assets are cancelled, yet still
			// reported as handled.
			if (url == null || !url.startsWith("file:///android_asset/")) { // 只应答应用自带的页面
				result.cancel();
				return true;
			}
			try {
				// Drops the first eight characters to leave the JSON array; for example, prefix +
				// ["svc","act"] calls exec("svc", "act", defaultValue), with defaultValue carrying
				// the arguments.
				JSONArray jsonArray = new JSONArray(message.substring(8));
				String serviceName = jsonArray.getString(0);
				String action = jsonArray.getString(1);

				String resultString = this.browserCore.exec(serviceName, action, defaultValue);
				DebugLog.debug(BrowserCore.tag, "web request end, result is " + resultString);
				result.confirm(resultString);
			} catch (JSONException e) {
				DebugLog.debug(BrowserCore.tag, "onJsPrompt error", e);
			}
		}

		// True tells the WebView that prefixed prompts were answered here.
		return message != null && message.startsWith(BrowserCore.RPEFIX); // 其他prompt由WebView自己的对话框处理
	}

	@Override
	public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
			long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
		// Grants double the estimate on SDK 7 or later; for example, an estimatedSize of 5 MB
		// requests 10 MB.
		if (BrowserCore.getAndroidSDKVersion() >= 7) {
			quotaUpdater.updateQuota(estimatedSize * 2);
		}
	}

	@Override
	public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
		if (BrowserCore.getAndroidSDKVersion() >= 7) {
			if (browserCore.getWindowToken() == null || !browserCore.getWindowToken().isBinderAlive()) {
				callback.invoke(origin, false, false);
				return;
			}
			AlertDialog.Builder dlg = new AlertDialog.Builder(browserCore.getContext());
			dlg.setMessage("Allow " + origin + " to access your location?");
			dlg.setCancelable(false);
			dlg.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					callback.invoke(origin, true, false);
				}
			});
			dlg.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					callback.invoke(origin, false, false);
				}
			});
			dlg.show();
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		DebugLog.debug(BrowserCore.tag, "onProgressChanged, newProgress is " + newProgress + " ,url is " + view.getUrl());
		// setProgress expects 0 to 10000, so WebView's 0 to 100 is scaled by 100; for example, 50
		// becomes 5000.
		if (browserCore.context != null && browserCore.context instanceof Activity)
		{
			((Activity) browserCore.context).setProgress(newProgress * 100);
		}
		super.onProgressChanged(view, newProgress);

		if (browserCore.coreListenersObj != null) {
			Iterator iterator = browserCore.coreListenersObj.iterator();
			while (iterator.hasNext()) {
				Object obj = iterator.next();
				// BrowserCoreListener objects are called directly. Other objects are called by
				// reflection if they have a public onProgressChanged(WebView, int). A missing
				// method or a failure is logged and the loop continues.
				if (obj instanceof BrowserCoreListener) {
					BrowserCoreListener coreListener = (BrowserCoreListener) obj;
					coreListener.onProgressChanged(view, newProgress);
				} else {

					try {
						Method method = obj.getClass().getMethod("onProgressChanged", new Class[] { WebView.class, int.class });

						Object[] args = { view, newProgress };
						DebugLog.debug(BrowserCore.tag, "reflect onProgressChanged, args[0] is " + args[0]);
						method.invoke(obj, args);

					} catch (Exception e) {
						DebugLog.debug(BrowserCore.tag, "reflect onProgressChanged", e);

					}

				}
			}
		}

	}

	@Override
	  public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota,
	       WebStorage.QuotaUpdater quotaUpdater) {
	    if (BrowserCore.getAndroidSDKVersion() >= 7) {
			// Uses the same doubling as the database quota; for example, a spaceNeeded of 3 MB
			// requests 6 MB.
			quotaUpdater.updateQuota(spaceNeeded * 2);
		}
	  }
}
