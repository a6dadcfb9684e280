/*
 * Shows a meeting-service web page in a pull-to-refresh WebView and puts the saved account key in
 * the page address as its mobile parameter. onCreate binds the views, and then setupWebView loads
 * the page and installs a WebViewClient. That client keeps same-host http/https links inside the
 * WebView and hands every other link to the system. The page calls back through JsBridge,
 * registered as "client", to start a QR scan, read a Wi-Fi scan list or ask to close. Scan results
 * come back through onActivityResult into the page's getQRCodeInfo function, and load errors swap
 * in an error view until reload is tapped.
 */
package com.chinamobile.cmccwifi.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.callback.RetryListener;
import com.chinamobile.cmccwifi.event.CloseH5Event;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.WindowUtils;
import com.chinamobile.cmccwifi.utils.SharedPrefs;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.JsonUtils;
import com.chinamobile.cmccwifi.view.CustomSwipeRefreshLayout;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 会议服务
 */
public class MeetingActivity extends AppCompatActivity {

    private CustomSwipeRefreshLayout refreshLayout;
    private WebView webView;
    private View errorView;
    private CMCCManager manager;
    private String url;
    private String phoneNumber;
    /**
     * The bridge's startActivityForResult and the check in onActivityResult both use this value,
     * so the two must stay the same.
     */
    private static int scanRequestCode = 100;
    /**
     * Kept in a field so the dialog's own listener callbacks in closeH5 can dismiss it.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtils.configureActivity(this);
        setContentView(R.layout.fragment_south_base);
        // Must run before setupWebView, which dereferences refreshLayout and webView.
        initViews();
        setupWebView();
    }

    private void initViews() {
        refreshLayout = (CustomSwipeRefreshLayout) findViewById(R.id.custom_swipe_refresh_layout);
        refreshLayout.setColorSchemeColors(Color.argb(0xFF, 0x32, 0x9A, 0xF3));
        webView = (WebView) findViewById(R.id.webview);
        manager = ((CMCCApplication) getApplication()).getCmccManager();
    }

    /**
     * 设置WebView基本信息
     */
    protected void setupWebView() {
        // Must come first because phoneNumber is concatenated into url on the next line.
        loadSavedNumber();
        url = "http://wlan.example/wlansoft/upload/sign/room.html?mobile=" + phoneNumber;
        webView.loadUrl(url);
        LogUtil2.logError("MeetingActivity", url);
        // Always answering true reports the web content as able to scroll up, whatever its real
        // scroll position.
        refreshLayout.setCanChildScrollUpCallback(new CustomSwipeRefreshLayout.CanChildScrollUpCallback() {
            @Override
            public boolean isChildScrollUp() {
                return true;
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the tel: URL itself; the dialer
                // opens with the number filled in instead.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                // Same-host http/https links load in this view. Anything else, including other
                // schemes, goes to an external ACTION_VIEW. If no app can handle it, the URL is
                // only logged. Both branches return true.
                if (isPageHost(url)) {
                    view.loadUrl(url);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        LogUtil2.logError("MeetingActivity", url);
                    }
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The refresh spinner follows the page load: it turns on here and off in
                // onPageFinished.
                refreshLayout.setRefreshing(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // Any main-frame or resource error reported through this overload replaces the
                // content with the error view.
                showErrorView();
            }

        });

        // Exposes only the @JavascriptInterface methods of JsBridge to page script, as the global
        // object client.
        webView.addJavascriptInterface(new JsBridge(this), "client");
        WebSettings settings = webView.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setMixedContentMode exists only from Lollipop on, so older devices skip it.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        settings.setJavaScriptEnabled(true);
        WindowUtils.configureWebView(webView);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        //设置Web视图
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        // LOAD_NO_CACHE makes every page load go to the network, even though an app cache path is
        // configured below.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAppCachePath(getApplicationContext().getDir("cache",   0).getPath());
        settings.setAppCacheEnabled(true);

    }

    /**
     * Compares against the host of the start url field, not the current page. For example, HTTPS
     * links to the same host in upper case match, while ftp links or URLs without a host return
     * false.
     */
    private boolean isPageHost(String target) {
        Uri targetUri = Uri.parse(target);
        String scheme = targetUri.getScheme();
        String host = targetUri.getHost();
        String pageHost = Uri.parse(url).getHost();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && host != null && host.equalsIgnoreCase(pageHost);
    }

    private void showErrorView() {
        // The container is the LinearLayout two levels above the WebView. The loop drops children
        // from index 0 until one is left, so the last child is always kept. The error view then
        // goes in front at full size. If an error view is already showing (count 2), it is removed
        // and added back, so repeated errors never stack copies.
        LinearLayout parent = (LinearLayout) webView.getParent().getParent();
        createErrorView();
        int count = parent.getChildCount();
        while (count > 1) {
            parent.removeViewAt(0);
            --count;
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        parent.addView(errorView, 0, params);
    }

    private void createErrorView() {
        // Inflated only once; later errors reuse the same view and its listener.
        if (errorView == null) {
            errorView = View.inflate(this, R.layout.error, null);
            Button reload = (Button) errorView.findViewById(R.id.reload);
            reload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reload runs before the hide; if it fails again, onReceivedError shows the
                    // error view again.
                    webView.reload();
                    hideErrorView();

                }
            });
        }
    }

    private void hideErrorView() {
        LinearLayout parent = (LinearLayout) webView.getParent().getParent();
        int count = parent.getChildCount();
        // Same trim as showErrorView without adding anything back, which leaves only the last
        // child in place.
        while (count > 1) {
            parent.removeViewAt(0);
            --count;
        }
    }

    private void loadSavedNumber() {
        // Reads the account info as JSON. The empty default means no saved account, and then
        // phoneNumber is left untouched; the entity's key is used as the number.
        String savedNum = SharedPrefs.getEncryptedString(this, "sp_key_account_info", "");
        if (!TextUtils.isEmpty(savedNum)) {
            CMCCEntity entity = JsonUtils.fromJson(savedNum, CMCCEntity.class);
            phoneNumber = entity.getKey();
            LogUtil2.logDebug("CommonUtils", "CommonUtils ## umc savedNum =" + phoneNumber);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == scanRequestCode) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    return;
                }
                // result_type 1 passes the text to the page, 2 is only logged, and other values
                // are ignored.
                if (bundle.getInt("result_type") == 1) {
                    // 扫描内容转义后再拼入JSON和JS字符串
                    String qrCode = "{\"qrcode\":" + JSONObject.quote(String.valueOf(bundle.getString("result_string"))) + "}";
                    LogUtil2.logInfo("MeetingActivity", "解析结果:" + qrCode);
                    // Backslashes are doubled and single quotes escaped so the JSON survives
                    // inside the single-quoted JS argument: {"qrcode":"a'b"} becomes
                    // getQRCodeInfo('{"qrcode":"a\'b"}').
                    webView.loadUrl("javascript:getQRCodeInfo('" + qrCode.replace("\\", "\\\\").replace("'", "\\'") + "')");
                } else if (bundle.getInt("result_type") == 2) {
                    LogUtil2.logInfo("MeetingActivity", "解析二维码失败");
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            // On the exact start url, back leaves the activity even if history exists; anywhere
            // else it steps back within the WebView.
            if (webView.getUrl().equals(url)) {
                super.onBackPressed();
            } else {
                webView.goBack();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * An inner class, so its methods act through MeetingActivity.this rather than the stored
     * context.
     */
    class JsBridge {
        Context context;

        JsBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void getQRCodeScanning() {
            LogUtil2.logInfo("MeetingActivity", "js调用了getQRCodeScanning()java方法");
            Intent intent = new Intent(MeetingActivity.this, CaptureActivity.class);
            // The scan result comes back to onActivityResult under scanRequestCode.
            startActivityForResult(intent, scanRequestCode);
        }

        @JavascriptInterface
        public String getMobileWIFIList() {
            LogUtil2.logInfo("MeetingActivity", "js调用了getMobileWIFIList()java方法");
            // The page receives the JSON string built from the Wi-Fi scan as this call's return
            // value.
            return CmccWifiUtils.buildScanResultJson(MeetingActivity.this);
        }

        @JavascriptInterface
        public void closeH5() {
            LogUtil2.logInfo("MeetingActivity", "js调用了closeH5()java方法");
            // Confirming dismisses the dialog, posts CloseH5Event and finishes the activity;
            // giving up only dismisses it.
            dialog = CmccWifiUtils.showRewriteDialog
                    (MeetingActivity.this, "", getResources().getString(R.string.south_base)
                            , true, "我知道了", null, new RetryListener() {
                        @Override
                        public void onRetry() {
                            dialog.dismiss();
                            EventBus.getDefault().post(new CloseH5Event());
                            finish();
                        }

                        @Override
                        public void onGiveUp() {
                            dialog.dismiss();
                        }
                    });
        }
    }

}
