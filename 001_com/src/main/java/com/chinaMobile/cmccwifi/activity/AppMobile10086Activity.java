/*
 * Displays the web page passed in the "url" extra in a full-screen WebView with JavaScript
 * enabled. A progress bar tracks loading and disappears at 100 percent. The page is loaded only
 * when its scheme is http or https. Downloads started by the page are handed to the system as an
 * ACTION_VIEW intent for the download URL, rather than fetched here.
 */
package com.chinamobile.cmccwifi.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.utils.WindowUtils;

public class AppMobile10086Activity  extends BaseActivity {

    private WebView        webView;
    private ProgressBar    progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtils.setFullScreenStyle(this);
        setContentView(R.layout.activity_app_mobile);

        progressBar = (ProgressBar) findViewById(R.id.pb_progressBar);
        webView = (WebView) findViewById(R.id.wb_app_mobile);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        WindowUtils.configureWebView(webView);

        //创建视窗客户端
        webView.setWebViewClient(new WebViewClient());
        //获得焦点
        webView.requestFocus();

        // A null or non-web URL is never loaded, so the WebView stays blank.
        String URL = getIntent().getStringExtra("url");
        //加载页面
        if (isWebUrl(URL)) {
            webView.loadUrl(URL);
        }
        webView.setDownloadListener(new DownloadStartListener());
        //创建浏览器客户端
        WebChromeClient wvcc = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress values under 100 move the bar; reaching 100 hides it, and it is not
                // shown again for later loads.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);//加载完网页进度条消失
                } else {
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        };
        //为WebView设置浏览器客户端
        webView.setWebChromeClient(wvcc);
    }

    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * Passes each download to whichever app handles VIEW for that URI.
     */
    private class DownloadStartListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            //交由系统打开下载链接
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }
}
