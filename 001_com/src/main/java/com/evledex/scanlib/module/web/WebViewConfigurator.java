package com.evledex.scanlib.module.web;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.evledex.scanlib.interfaces.jsbridge.JsScanInterface;
import com.evledex.scanlib.util.LogUtil2;

public class WebViewConfigurator {
  private static final String TAG = "f";

  private JsScanInterface webInterfaceCallback;

  /**
   * Below Lollipop the flag is ignored and the WebView keeps its platform default.
   */
  private void setMixedContentMode(WebSettings webSettings, boolean mixedContentMode) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      //MIXED_CONTENT_ALWAYS_ALLOW：允许从任何来源加载内容，即使起源是不安全的；
      //MIXED_CONTENT_NEVER_ALLOW：不允许Https加载Http的内容，即不允许从安全的起源去加载一个不安全的资源；
      webSettings.setMixedContentMode(mixedContentMode ? WebSettings.MIXED_CONTENT_ALWAYS_ALLOW : WebSettings.MIXED_CONTENT_NEVER_ALLOW);
    }
  }

  public void configure(Activity activity, WebView webView) {
    //构建js接口, 必须继承自JsScanInterface, 否则抛出异常
    if (activity instanceof JsScanInterface) {
      webInterfaceCallback = (JsScanInterface) activity;//这里接入了js事件回调
    } else {
      throw new IllegalArgumentException("activity is not implements IWebSettingCallback");
    }

    ///data/user/0/z.test.web/files/
    String appCacheDir = activity.getFilesDir().getPath();
    // The databases path is the sibling of the files directory. For a files path /a/b/files,
    // everything before the last slash is kept, giving /a/b/databases.
    String dbPath = appCacheDir.substring(0, appCacheDir.lastIndexOf("/")) + "/databases";

    //WebView 常用设置
    WebSettings webSettings = webView.getSettings();
    webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

    String userAgent = webSettings.getUserAgentString();
    LogUtil2.infoTagged(TAG, "userAgent: " + userAgent);
    // The marker is appended with no separating space, so it joins the default string's last
    // token.
    webSettings.setUserAgentString(userAgent + "ScanSDKAndroidVer");
    LogUtil2.infoTagged(TAG, "userAgent-final: " + webSettings.getUserAgentString());

    webSettings.setAllowFileAccess(true); //设置可以访问文件

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      webSettings.setAllowFileAccessFromFileURLs(false);
      webSettings.setAllowUniversalAccessFromFileURLs(false);
    }
    webSettings.setBuiltInZoomControls(false);
    webSettings.setJavaScriptEnabled(true);//如果访问的页面中有JavaScript，则webview必须设置支持Javascript
    webSettings.setDomStorageEnabled(true);

    webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
    webSettings.setUseWideViewPort(true);
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
      /** 1 Performance 优化：渲染的优先级*/
      webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
    }
    webSettings.setDatabaseEnabled(true);
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
      webSettings.setDatabasePath(dbPath);
    }
    /** 4 WebView相关的安全性 混合页面（https开关），
     * 5 WebView相关的安全性 是否允许第三方cookie，使服务器能够给我们的app设置cookie*/
    setMixedContentMode(webSettings, false);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      //允许第三方cookie-Lollipop
      CookieManager cookieManager = CookieManager.getInstance();
      // Third-party cookie acceptance is set per WebView, so it covers only the WebView passed in.
      cookieManager.setAcceptThirdPartyCookies(webView, true);
    }

    webSettings.setDomStorageEnabled(true);
    webSettings.setLoadsImagesAutomatically(true);
    webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

    /** 1 Performance 优化，开启app缓存*/
    webSettings.setAppCacheEnabled(true);
    /** 1 Performance 优化，设置缓存模式*/
    webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

    //隐藏横向滚动条
    webView.setHorizontalScrollBarEnabled(false);

    webSettings.setSupportZoom(true);
    webSettings.setSupportMultipleWindows(false);

    WebPageClient client = new WebPageClient(webView, activity);
    // The title listener is optional: an activity without PageTitleListener still gets the client,
    // but its titles go nowhere.
    if (activity instanceof WebPageClient.PageTitleListener) {
      client.setTitleListener((WebPageClient.PageTitleListener) activity);
    }

    webView.setWebChromeClient(new WebPageChromeClient(webView, activity, webInterfaceCallback));
    webView.setWebViewClient(client);
    webView.setDownloadListener(new WebDownloadListener(activity));
  }
}
