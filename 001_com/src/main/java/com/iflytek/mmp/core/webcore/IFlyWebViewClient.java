/*
 * Connects a WebView to BrowserCore and forwards page events to the listener objects in
 * browserCore.coreListenersObj. A listener implementing BrowserCoreListener is called directly;
 * any other is called through a public method of the same name and parameters found by reflection,
 * and failures there are logged and skipped. shouldOverrideUrlLoading takes over navigation: web,
 * file and about URLs load in the view, and other schemes go to an ACTION_VIEW intent.
 * onPageStarted records a timestamp that onPageFinished uses to log load time. onReceivedError
 * marks the error on BrowserCore and, unless the app handles load errors, shows a bundled error
 * page.
 */
package com.iflytek.mmp.core.webcore;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Iterator;

import com.iflytek.common.log.DebugLog;

class IFlyWebViewClient extends WebViewClient {
	/**
	 * Shared BrowserCore supplying the listener collection, the context for intents and assets,
	 * and the error flags.
	 */
	final BrowserCore browserCore;

	IFlyWebViewClient(BrowserCore browserCore) {
		this.browserCore = browserCore;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		DebugLog.debug(BrowserCore.tag, "shouldOverrideUrlLoading url is " + url);
		// Returning true tells the WebView the URL is handled, so a null or empty URL is dropped
		// without loading anything or notifying listeners.
		if (url == null || "".equals(url)) {
			DebugLog.debug(BrowserCore.tag, "shouldOverrideUrlLoading url is null");
			return true;
		}
		// tel: links are dropped here when Settings disallows parsing phone numbers; when allowed
		// they reach the intent branch below like any other non-web scheme.
		if ((url != null && "tel:".equals(url.substring(0, 4))) && !Settings.isParseTelNumber()) {
			DebugLog.warn(BrowserCore.tag, "current settings is not support parse tel number");
			return true;
		}

		// Listeners hear onBefortePageStarted in the collection's iteration order, before the URL
		// is loaded or handed to an intent.
		if (browserCore.coreListenersObj != null) {
			Iterator iterator = browserCore.coreListenersObj.iterator();
			while (iterator.hasNext()) {
				Object obj = iterator.next();
				if (obj instanceof BrowserCoreListener) {
					BrowserCoreListener coreListener = (BrowserCoreListener) obj;
					coreListener.onBefortePageStarted(view, url);
				} else {

					try {
						// The lookup needs an exact public signature (WebView, String); a listener
						// without it throws NoSuchMethodException, which is logged and skipped.
						Method method = obj.getClass().getMethod("onBefortePageStarted",
								new Class[] { WebView.class, String.class });

						Object[] args = { view, url };
						DebugLog.debug(BrowserCore.tag, "reflect onBefortePageStarted, args[0] is " + args[0]);
						method.invoke(obj, args);

					} catch (Exception e) {
						DebugLog.debug(BrowserCore.tag, "reflect onBefortePageStarted error", e);

					}

				}
			}
		}

		// startsWith("http") already matches "https". Loading through view.loadUrl keeps these
		// URLs in this view and under this client.
		if (url.startsWith("http") || url.startsWith("https") || url.startsWith("file") || url.startsWith("about")) {
			view.loadUrl(url);
		} else {

			// Other schemes, for example "mailto:a@b" or an allowed "tel:", open in an external
			// app; a failure such as no matching activity is only logged.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			try {
				browserCore.context.startActivity(intent);
			} catch (Exception e) {
				DebugLog.error(BrowserCore.tag, "startActivity error, uriString = " + url, e);
			}
		}

		// Every path returns true, so the WebView never performs a navigation on its own.
		return true;
	}

	/**
	 * Written by onPageStarted and read by onPageFinished, one value shared across all loads in
	 * this client.
	 */
	private long pageStartTime;

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		DebugLog.debug(BrowserCore.tag, "onPageStarted url is " + url + " ,old url is " + browserCore.getUrl());
		pageStartTime = System.currentTimeMillis();
		super.onPageStarted(view, url, favicon);
		if (browserCore.coreListenersObj != null) {
			Iterator iterator = browserCore.coreListenersObj.iterator();
			while (iterator.hasNext()) {
				Object obj = iterator.next();
				if (obj instanceof BrowserCoreListener) {
					BrowserCoreListener coreListener = (BrowserCoreListener) obj;
					coreListener.onPageStarted(view, url, favicon);
				} else {

					try {
						Method method = obj.getClass().getMethod("onPageStarted", new Class[] { WebView.class, String.class, Bitmap.class });

						Object[] args = { view, url, favicon };
						DebugLog.debug(BrowserCore.tag, "reflect onPageStarted, args[0] is " + args[0]);
						method.invoke(obj, args);

					} catch (Exception e) {
						DebugLog.debug(BrowserCore.tag, "reflect onPageStarted error", e);

					}

				}
			}
		}

	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// For example, a start at 1000 ms and a finish at 1750 ms logs a load time of 750.
		long dTime = System.currentTimeMillis() - pageStartTime;
		DebugLog.debug(BrowserCore.tag, "onPageFinished, " + url + " load time is: " + dTime);
		super.onPageFinished(view, url);
		if (browserCore.coreListenersObj != null) {
			Iterator iterator = browserCore.coreListenersObj.iterator();
			while (iterator.hasNext()) {
				Object obj = iterator.next();
				if (obj instanceof BrowserCoreListener) {
					BrowserCoreListener coreListener = (BrowserCoreListener) obj;
					coreListener.onPageFinished(view, url);
				} else {

					try {
						Method method = obj.getClass()
								.getMethod("onPageFinished", new Class[] { WebView.class, String.class });

						Object[] args = { view, url };
						DebugLog.debug(BrowserCore.tag, "reflect onPageFinished, args[0] is " + args[0]);
						method.invoke(obj, args);

					} catch (Exception e) {
						DebugLog.debug(BrowserCore.tag, "reflect onPageFinished error", e);

					}

				}
			}
		}

	}

	/**
	 * Called for each resource the page requests; forwarded to listeners in the same way as page
	 * events.
	 */
	@Override
	public void onLoadResource(WebView view, String url) {
		DebugLog.debug(BrowserCore.tag, "onLoadResource url is " + url);

		super.onLoadResource(view, url);
		if (browserCore.coreListenersObj != null) {
			Iterator iterator = browserCore.coreListenersObj.iterator();
			while (iterator.hasNext()) {
				Object obj = iterator.next();
				if (obj instanceof BrowserCoreListener) {
					BrowserCoreListener coreListener = (BrowserCoreListener) obj;
					coreListener.onLoadResource(view, url);
				} else {

					try {
						Method method = obj.getClass()
								.getMethod("onLoadResource", new Class[] { WebView.class, String.class });

						Object[] args = { view, url };
						DebugLog.debug(BrowserCore.tag, "reflect onLoadResource, args[0] is " + args[0]);
						method.invoke(obj, args);

					} catch (Exception e) {
						DebugLog.debug(BrowserCore.tag, "reflect onLoadResource error", e);

					}

				}
			}
		}

	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// Records the error on the shared BrowserCore and stops the current load before any
		// replacement page is shown.
		browserCore.isLoadingError = true;
		browserCore.stopLoading();
		super.onReceivedError(view, errorCode, description, failingUrl);
		DebugLog.warn(BrowserCore.tag, "onReceivedError, errorCode is " + errorCode + " ,description is: " + description
				+ " ,failingUrl is " + failingUrl);

		// The built-in error page is shown only when the app has not taken over load-error
		// handling.
		if (!browserCore.mIsAppHandleLoadError) {
				try {
				// Reads assets/errorpage/error.htm line by line; readLine drops line breaks, so
				// the lines are joined without them.
				InputStream in = browserCore.context.getResources().getAssets().open("errorpage/error.htm");
				InputStreamReader isReader = new InputStreamReader(in);
				BufferedReader bufReader = new BufferedReader(isReader);
				String errorPage_string;
				StringBuffer errorPage_buf = new StringBuffer();
				while ((errorPage_string = bufReader.readLine()) != null) {
					errorPage_buf.append(errorPage_string);

				}
				bufReader.close();
				// failingUrl is passed as both the base URL and the history URL of the error page.
				browserCore.loadDataWithBaseURL(failingUrl, errorPage_buf.toString(), "text/html", "utf-8", failingUrl);
			} catch (IOException e) {
				// If the asset cannot be read, no error page is shown, but listeners below are
				// still notified.
				DebugLog.error(BrowserCore.tag, "read errorpage faile", e);
			}

		}

		// Listeners are notified after the error page, if any, has been requested.
		if (browserCore.coreListenersObj != null) {
			Iterator iterator = browserCore.coreListenersObj.iterator();
			while (iterator.hasNext()) {
				Object obj = iterator.next();
				if (obj instanceof BrowserCoreListener) {
					BrowserCoreListener coreListener = (BrowserCoreListener) obj;
					coreListener.onReceivedError(view, errorCode, description, failingUrl);
				} else {

					try {
						Method method = obj.getClass().getMethod("onReceivedError",
								new Class[] { WebView.class, int.class, String.class, String.class });

						// errorCode is boxed to Integer here; Method.invoke unboxes it to match
						// the int.class parameter.
						Object[] args = { view, errorCode, description, failingUrl };
						DebugLog.debug(BrowserCore.tag, "reflect onReceivedError, args[0] is " + args[0]);
						method.invoke(obj, args);

					} catch (Exception e) {
						DebugLog.debug(BrowserCore.tag, "reflect onReceivedError error", e);

					}

				}
			}
		}
	}

}
