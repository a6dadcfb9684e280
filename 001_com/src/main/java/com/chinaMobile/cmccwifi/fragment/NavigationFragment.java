/*
 * Hosts a WebView that loads the page given in the "url" argument after configureWebView has set
 * JavaScript, storage, layout and caching options. Without arguments the WebView is left empty.
 */
package com.chinamobile.cmccwifi.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.utils.WindowUtils;

public class NavigationFragment extends Fragment {

    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.webview, container, false);
        webView = (WebView) v.findViewById(R.id.customer_webview);
        configureWebView();
        if (getArguments() != null) {
            String url = getArguments().getString("url");
            Log.i("aaa", "url:" + url);
            webView.loadUrl(url);
        }
        return v;
    }

    private void configureWebView() {
        WebSettings settings = webView.getSettings();
        // Mixed-content mode exists only from Lollipop, so older devices keep their default
        // handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        settings.setJavaScriptEnabled(true);
        WindowUtils.setupWebView(webView);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);

        // Wide viewport and overview mode together zoom the page out so its full width fits the
        // screen.
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);

        // The HTTP cache is bypassed on every load, while the app cache set below stays enabled
        // with its own directory, and a plain WebViewClient keeps link navigation inside this
        // view.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Set client
        webView.setWebViewClient(new WebViewClient());

        // Mode 0 is Context.MODE_PRIVATE, so the app cache lives in a private directory created
        // from the name "cache".
        settings.setAppCachePath(getContext().getDir("cache", 0).getPath());
        settings.setAppCacheEnabled(true);
    }
}
