/*
 * Only the three annotated methods are callable from WebView JavaScript; the inherited
 * onStateChanged lacks the annotation.
 */
package com.evledex.scanlib.interfaces.jsbridge;

import android.webkit.JavascriptInterface;

/**
 * Js代码需要调用的接口
 */
public interface JsScanInterface extends ScanStateListener {
    @JavascriptInterface
    void backToHostApp();

    @JavascriptInterface
    void rescanQRCode();

    @JavascriptInterface
    void interactData(String data);
}
