/*
 * Reports WebView events to the hosting activity. Page load progress goes to an optional
 * ScanStateListener, and requests for a new window are answered with a fresh WebView set up by
 * WebViewConfigurator.
 */
package com.evledex.scanlib.module.web;

import android.app.Activity;
import android.net.Uri;
import android.os.Message;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.evledex.scanlib.interfaces.jsbridge.ScanStateListener;
import com.evledex.scanlib.util.LogUtil2;

public class WebPageChromeClient  extends WebChromeClient {
  private static final String TAG = "e";
  private WebView webView;
  private Activity activity;
  /**
   * Null when the two-argument constructor is used, and in that case progress updates are not
   * forwarded.
   */
  private ScanStateListener progressListener;

  public WebPageChromeClient(WebView webView, Activity activity) {
    this.webView = webView;
    this.activity = activity;
  }

  public WebPageChromeClient(WebView webView, Activity activity, ScanStateListener listener) {
    this(webView, activity);
    this.progressListener = listener;
  }

  /**
   * WebView创建页面回调(WebView加载多页面)
   * 当WebView需要新建一个窗口时，为它创建一个WebView赋值给它
   */
  @Override
  public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
    LogUtil2.infoTagged(TAG, "onCreateWindow");
    // The transport carried in resultMsg is how the new WebView is handed back to the page that
    // asked for it. sendToTarget delivers it after setWebView, and returning true reports that a
    // window was created.
    WebView.WebViewTransport wvt = (WebView.WebViewTransport) resultMsg.obj;
    WebView webView = new WebView(activity);//同样new一个出来来加载网页
    WebViewConfigurator webViewConfigurator = new WebViewConfigurator();
    webViewConfigurator.configure(activity, webView);

    wvt.setWebView(webView);
    resultMsg.sendToTarget();
    return true;
  }

  @Override
  public void onProgressChanged(WebView view, int newProgress) {
    super.onProgressChanged(view, newProgress);
    if (progressListener != null) {
      // newProgress runs from 0 to 100 as WebView reports it.
      progressListener.onStateChanged(newProgress);
    }
  }

  /**
   * 拦截选择文件的回调
   */
  @Override
  public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {

    return true;
  }
}
