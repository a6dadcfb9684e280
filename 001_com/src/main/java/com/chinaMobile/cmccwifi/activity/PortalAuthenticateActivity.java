/*
 * Opens the device's captive-portal probe URL in a WebView so the user can finish a Wi-Fi portal
 * sign-in there. The probe host comes from the captive_portal_server global setting, with a
 * fallback host when that is unset, and the page requested is /generate_204. Once the first page
 * has finished loading, each later page start launches a background probe of the same URL that
 * reads the response code with redirects turned off. The title back button steps back through the
 * WebView history before it closes the screen.
 */
package com.chinamobile.cmccwifi.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.utils.CommonHelper;
import com.chinamobile.cmccwifi.utils.WindowUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class PortalAuthenticateActivity extends Activity {

    @BindView(R.id.pb_portal)
    ProgressBar pbPortal;
    @BindView(R.id.wv_portal)
    WebView webView;
    @BindView(R.id.title_back)
    LinearLayout llBack;

    /**
     * Set in loadPortalUrl and reused by checkPortalConnectivity; it stays null if the URL could
     * not be built.
     */
    private URL portalUrl;

    private void setupViews() {
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
        // WebView load progress runs from 0 to 100.
        pbPortal.setMax(100);
        configureWebView();
    }

    protected void loadPortalUrl() {
        String url = Settings.Global.getString(getContentResolver(), "captive_portal_server");
        // With the setting absent, the fallback probe host is used.
        if (url == null) url = "clients3.google.com";
        try {
            portalUrl = new URL("http://" + url + "/generate_204");
            webView.loadUrl(portalUrl.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    private void checkPortalConnectivity() {
        // The network request is kept off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits one second after the page start before probing.
                    Thread.sleep(1000);
                } catch (InterruptedException ignore) {
                }
                int responseCode = 500;
                HttpURLConnection urlConnection = null;
                try {
                    urlConnection = (HttpURLConnection) portalUrl.openConnection();
                    // Redirects are not followed, so a portal that redirects the probe yields a
                    // 3xx code rather than the code of the page it redirects to.
                    urlConnection.setInstanceFollowRedirects(false);
                    urlConnection.setConnectTimeout(10000);
                    urlConnection.setReadTimeout(10000);
                    urlConnection.setUseCaches(false);
                    // Opening the input stream sends the request; any I/O failure leaves the code
                    // at 500.
                    urlConnection.getInputStream();
                    responseCode = urlConnection.getResponseCode();
                } catch (IOException e) {
                    // on failure the response code stays 500
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
                // The generate_204 endpoint answers 204 when the request reaches it directly,
                // without a portal intercepting it.
                if (responseCode == 204) {
                    return;
                }
            }
        }).start();
    }

    private void configureWebView() {
        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                pbPortal.setProgress(newProgress);
                // The bar is visible only while a page is still loading.
                if (newProgress < 100)
                    pbPortal.setVisibility(View.VISIBLE);
                else
                    pbPortal.setVisibility(View.GONE);
                super.onProgressChanged(view, newProgress);
            }
        };

        webView.setWebChromeClient(webChromeClient);
        WebViewClient webViewClient = new WebViewClient() {
            // Stays true until the first page finishes, so the initial load of the probe page
            // never triggers a probe.
            boolean loadingFirst = true;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (loadingFirst) {
                    return;
                }
                checkPortalConnectivity();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                loadingFirst = false;
            }
        };
        webView.setWebViewClient(webViewClient);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        WindowUtils.setupWebView(webView);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // The app cache is kept in a private app directory named cache.
        String cacheDirPath = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        webSettings.setAppCachePath(cacheDirPath);

        //cache
        webSettings.setAppCacheEnabled(true);

        //cache模式
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        //允许使用文件访问
        webSettings.setAllowFileAccess(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowUtils.adjustWindow(this);
        setContentView(R.layout.activity_portal_authenticate);
        // Binding must come before setupViews, which uses the bound views.
        ButterKnife.bind(this);
        setupViews();
        // Loaded after setupViews has installed the clients, so progress and the loadingFirst flag
        // apply from the first page.
        loadPortalUrl();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CommonHelper.getInstance().releaseWebView(webView);
    }
}
