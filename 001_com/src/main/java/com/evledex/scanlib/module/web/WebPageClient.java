/*
 * Navigation callbacks for the scan WebView. Each URL load is first offered to WebUrlHandler,
 * errors and page starts are logged, and any SSL error aborts the load. When a page finishes, its
 * title goes to an optional PageTitleListener, which WebViewConfigurator sets when the activity
 * implements it.
 */
package com.evledex.scanlib.module.web;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evledex.scanlib.util.LogUtil2;

public class WebPageClient extends WebViewClient{

  private PageTitleListener titleListener;
  private WebView webView;
  private Activity activity;
  private WebUrlHandler webUrlHandler;

  public WebPageClient(WebView webView, Activity activity) {
    this.webView = webView;
    this.activity = activity;
    this.webUrlHandler = new WebUrlHandler(activity);
  }

  public void setTitleListener(PageTitleListener titleListener) {
    this.titleListener = titleListener;
  }

  @Override
  public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    super.onReceivedError(view, errorCode, description, failingUrl);
    LogUtil2.infoTagged("ScanWebViewClient", "onReceivedError errorCode: " + errorCode +
        " description:" + description + " failingUrl:" + failingUrl);
  }

  @Override
  public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
    // Every certificate error cancels the load rather than proceeding, whatever the error type.
    handler.cancel();
  }


  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    LogUtil2.infoTagged("ScanWebViewClient","shouldOverrideUrlLoading url: " + url);
    // true means WebUrlHandler consumed the URL and the WebView will not load it; otherwise the
    // default handling decides.
    if (webUrlHandler.handleUrl(view, url)) {
      return true;
    }
    return super.shouldOverrideUrlLoading(view, url);

  }

  /**
   * 页面加载完毕后显示title
   */
  @Override
  public void onPageFinished(WebView view, String url) {
    LogUtil2.infoTagged("ScanWebViewClient","onPageFinished: " + url);
    super.onPageFinished(view, url);

    String currentTitle = view.getTitle();

    // Without a listener the title is dropped. With one it is passed on even when null.
    if (titleListener != null) {
      titleListener.onTitleReceived(currentTitle);
    }
  }

  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon) {
    LogUtil2.infoTagged("ScanWebViewClient","onPageStarted:url " + url);
    super.onPageStarted(view, url, favicon);
  }

  public interface PageTitleListener{
    void onTitleReceived(String title);
  }
}
