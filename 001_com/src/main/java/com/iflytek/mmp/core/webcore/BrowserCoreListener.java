package com.iflytek.mmp.core.webcore;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * Page events of a BrowserCore, sent to every listener added with BrowserCore.addListener.
 */
public interface BrowserCoreListener {

	/**
	 * Implementations must use this exact name to receive the event.
	 */
	void onBefortePageStarted(WebView view, String url);

	void onLoadResource(WebView view, String url);

	void onPageFinished(WebView view, String url);

	void onPageStarted(WebView view, String url, Bitmap favicon);

	void onProgressChanged(WebView view, int newProgress);

	void onReceivedError(WebView view, int errorCode, String description, String failingUrl);
}
