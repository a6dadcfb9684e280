/*
 * Handles WebView download requests by opening the URL with an ACTION_VIEW intent, but only when
 * BrowserCore holds no external downloader object. When a downloader is set, this listener only
 * logs the request.
 */
package com.iflytek.mmp.core.webcore;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

import com.iflytek.common.log.DebugLog;

public class IFlyWebViewDownLoadListener implements DownloadListener {
	final BrowserCore browserCore;

	public IFlyWebViewDownLoadListener(BrowserCore browserCore) {
		this.browserCore = browserCore;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
			long contentLength) {
		DebugLog.debug(BrowserCore.tag, "onDownloadStart url is " + url + " ,mimetype is " + mimetype
				+ " ,contentLength is " + contentLength);
		// With a downloader present nothing is started here; a startActivity failure is not
		// caught.
		if (this.browserCore.externalDownloaderObj == null) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			browserCore.context.startActivity(intent);

		}
	}
}
