/*
 * Drives the update from WebView load events. Each finished page load whose URL does not end with
 * the owner's manifest file name calls the owning WebAppUpdateManager's updateNext, so the update
 * moves forward one load at a time. The other callbacks only log.
 */
package com.iflytek.mmp.core.webappUpdate;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.iflytek.common.log.DebugLog;

/**
 * Description: 重载WebViewClient更新过程实际均取决于WebView的加载过程
 */
class IFlyWebViewClient extends WebViewClient {

    final WebAppUpdateManager owner;

    IFlyWebViewClient(WebAppUpdateManager owner) {
        this.owner = owner;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        DebugLog.debug(WebAppUpdateManager.tag, "onLoadResource, url is " + url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {

        DebugLog.debug(WebAppUpdateManager.tag, "onPageFinished, url is " + url + " ,updatedFilesIndex is " + owner.updatedFilesIndex);

        // A URL ending with MANIFEST_FILE_NAME is skipped, so finishing the manifest load never
        // triggers updateNext; any other finished URL does.
        if (!url.endsWith(WebAppUpdateManager.MANIFEST_FILE_NAME)) {
            owner.updateNext();
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        DebugLog.debug(WebAppUpdateManager.tag, "onPageStarted, url is " + url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        DebugLog.debug(WebAppUpdateManager.tag, "onReceivedError, errorCode is " + errorCode + " ,description is: " + description
                + " ,failingUrl is " + failingUrl);
    }
}
