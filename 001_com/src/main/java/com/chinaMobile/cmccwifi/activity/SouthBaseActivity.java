/*
 * Hosts a web page in a WebView with a JavaScript bridge named client, and routes certain link
 * schemes to native screens or to a login dialog. onCreate reads the stored phone number and the
 * configured base address. checkNetworkAndLoad then picks a load path: it posts directly when the
 * SSID matches, or asks LoginStateDetector on a worker thread. Both paths end in the handler,
 * which loads the page with mobile, imei and channel code appended. Link clicks go through
 * shouldOverrideUrlLoading, and the three pseudo-hosts table, hair and car pass through
 * handleNanjiLogin. That method shares nanjiToken, nanjiCount and currentUrl with the dialog's
 * callback.
 */
package com.chinamobile.cmccwifi.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.chinaMobile.MobileAgent;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.business.LoginStateDetector;
import com.chinamobile.cmccwifi.business.PerferceConfigerHelper;
import com.chinamobile.cmccwifi.callback.RetryListener;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.event.SouthBaseCloseEvent;
import com.chinamobile.cmccwifi.fragment.NanjiFragment;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.CommonHelper;
import com.chinamobile.cmccwifi.utils.JsonUtils;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.NetworkLoginHelper;
import com.chinamobile.cmccwifi.utils.SharedPrefs;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.WifiUtils;
import com.chinamobile.cmccwifi.utils.WindowUtils;
import com.chinamobile.cmccwifi.view.CustomSwipeRefreshLayout;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.Calendar;

public class SouthBaseActivity extends AppCompatActivity {
    /**
     * Matched in onActivityResult to pick out the result of the scanner started by
     * getQRCodeScanning.
     */
    private static int REQUEST_CODE_SCAN = 100;

    private WebView webView;

    /**
     * Comes from the preference module in onCreate; when empty, every load falls back to the
     * default sign-in page address.
     */
    private String baseUrl;

    private CustomSwipeRefreshLayout swipeRefreshLayout;

    private String imei;

    private String channelCode;

    /**
     * The last URL seen by shouldOverrideUrlLoading; the login dialog's success callback reads it
     * to decide which page to open.
     */
    private String currentUrl;

    private String carUrl = "https://portal.example:7443/wlansoft/upload/mycar/html/index.html?loginId=";

    private String hairUrl = "https://portal.example:7443/wlansoft/upload/meifa/index.html?loginId=";

    private String tableUrl = "https://portal.example:7443/wlansoft/upload/caiyin/index.html?loginId=";

    private String nanjiToken;

    private String nanjiCount;

    private CMCCManager manager;

    private View errorView;

    private String mobile;

    private SharedPreferences prefs;

    private Calendar calendar;

    private Dialog dialog;

    private String lastUrl;

    /**
     * Created on the main thread while the activity is constructed, so handleMessage runs on the
     * UI thread even when the worker threads in checkNetworkAndLoad send to it. A what of 1 only
     * loads the page; any other value loads it and also shows the error page. If mobile was never
     * read in onCreate, the query string carries the text mobile=null.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                swipeRefreshLayout.setRefreshing(false);
                if (!TextUtils.isEmpty(baseUrl)) {
                    webView.loadUrl(baseUrl + "?mobile=" + mobile + "&imei=" + imei + "&chanelCode=" + channelCode);
                } else {
                    webView.loadUrl("https://portal.example:7443/wlansoft/upload/sign/index.html?mobile=" + mobile + "&imei=" + imei + "&chanelCode=" + channelCode);
                }
            } else {
                swipeRefreshLayout.setRefreshing(false);
                if (!TextUtils.isEmpty(baseUrl)) {
                    webView.loadUrl(baseUrl + "?mobile=" + mobile + "&imei=" + imei + "&chanelCode=" + channelCode);
                } else {
                    webView.loadUrl("https://portal.example:7443/wlansoft/upload/sign/index.html?mobile=" + mobile + "&imei=" + imei + "&chanelCode=" + channelCode);
                }
                showErrorPage();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtils.setupWindow(this);
        setContentView(R.layout.fragment_south_base);
        // Must run before checkNetworkAndLoad, because the handler dereferences webView and
        // swipeRefreshLayout.
        initViews();
        String umcInfo = SharedPrefs.getEncryptedString(this, "sp_key_account_info", "");
        if (!TextUtils.isEmpty(umcInfo)) {
            // 从本地获取登录态
            CMCCEntity entity = JsonUtils.fromJson(umcInfo, CMCCEntity.class);
            mobile = entity.getKey();
            LogUtil2.logDebug("CommonUtils", "CommonUtils ## umc savedNum ="+mobile);
        }
        //获取配置
        PerferceConfigerHelper perferceConfigerHelper = new PerferceConfigerHelper(this);
        perferceConfigerHelper.initPerferceModule(false);
        baseUrl = perferceConfigerHelper.getmPerferce().southBaseURL;
        // baseUrl has to be assigned first, since the handler reads it when building the address.
        checkNetworkAndLoad();


    }

    private void checkNetworkAndLoad() {
        WifiInfo connectedWifi = WifiUtils.getConnectedWifiInfo(this);
        if (connectedWifi != null) {
            String ssid = connectedWifi.getSSID();
            ssid = WifiUtils.stripQuotes(ssid);

            // An exact match on one of these four names skips the login-state query and loads at
            // once with what 1. Any other network, or no Wi-Fi connection at all, goes through
            // LoginStateDetector.
            if (ssid.equals("CMCC") || ssid.equals("CMCC-WEB") || ssid.equals("CMCC-FREE") || ssid.equals("CMCC-EDU")) {
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            } else {
                // The state query runs on a new thread so it never runs on the UI thread; its
                // integer result becomes msg.what.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LoginStateDetector loginStateDetector = new LoginStateDetector();
                        int what = loginStateDetector.getLoginState();
                        Message msg = Message.obtain();
                        msg.what = what;
                        handler.sendMessage(msg);
                    }
                }).start();
            }
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    LoginStateDetector loginStateDetector = new LoginStateDetector();
                    int what = loginStateDetector.getLoginState();
                    Message msg = Message.obtain();
                    msg.what = what;
                    handler.sendMessage(msg);
                }
            }).start();
        }
    }

    private void initViews() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        imei = CmccWifiUtils.getImei(tm);
        channelCode = CmccWifiUtils.getChannelCode(this);
        swipeRefreshLayout = (CustomSwipeRefreshLayout) findViewById(R.id.custom_swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeColors(Color.argb(0xff, 0x32, 0x9a, 0xf3));
        webView = (WebView) findViewById(R.id.webview);
        manager = ((CMCCApplication) getApplication()).getCmccManager();
        calendar = Calendar.getInstance();
        // Backs handleNanjiLogin: the login day and token live in the free_num preferences.
        prefs = getApplicationContext().getSharedPreferences("free_num", Context.MODE_APPEND);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!swipeRefreshLayout.canChildScrollUp()) {
                    swipeRefreshLayout.setRefreshing(false);
                    if (!TextUtils.isEmpty(baseUrl)) {
                        webView.loadUrl(baseUrl + "?mobile=" + mobile + "&imei=" + imei + "&chanelCode=" + channelCode);
                        // Records the address just loaded on a pull-to-refresh.
                        lastUrl = baseUrl + "?mobile=" + mobile + "&imei=" + imei + "&chanelCode=" + channelCode;
                    } else {
                        webView.loadUrl("https://portal.example:7443/wlansoft/upload/sign/index.html?mobile=" + mobile + "&imei=" + imei + "&chanelCode=" + channelCode);
                        lastUrl = "https://portal.example:7443/wlansoft/upload/sign/index.html?mobile=" + mobile + "&imei=" + imei + "&chanelCode=" + channelCode;
                    }
                }
            }
        });
        swipeRefreshLayout.setCanChildScrollUpCallback(new CustomSwipeRefreshLayout.CanChildScrollUpCallback() {
            @Override
            public boolean isChildScrollUp() {
                // Always reports that the child can scroll up.
                return true;
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil2.logError("SouthBaseFragment", "URL=:" + url);
                currentUrl = url;
                // In each of the three pseudo-host branches the method returns true, so the
                // WebView never tries to fetch the pseudo URL itself. When handleNanjiLogin
                // returns false, a same-day token is already stored and the matching page opens
                // straight away with it. When it returns true, a toast or the login dialog has
                // taken over instead.
                if (url.startsWith("http://table/")) {
                    boolean isComformble = handleNanjiLogin();
                    if (!isComformble) {
                        view.loadUrl(tableUrl + nanjiCount + "&token=" + nanjiToken + "&mobile=" + mobile);
                        return true;
                    }
                    return true;
                } else if (url.startsWith("http://hair/")) {
                    boolean isComformble = handleNanjiLogin();
                    if (!isComformble) {
                        view.loadUrl(hairUrl + nanjiCount + "&token=" + nanjiToken + "&mobile=" + mobile);
                        return true;
                    }
                    return true;
                } else if (url.startsWith("http://car/")) {
                    boolean isComformble = handleNanjiLogin();
                    if (!isComformble) {
                        view.loadUrl(carUrl + nanjiCount + "&token=" + nanjiToken + "&mobile=" + mobile);
                        return true;
                    }
                    return true;
                } else if (url.startsWith("tel:")) {
                    // Opens the dialer prefilled with the number, rather than placing the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else if (url.startsWith("sms:")) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else if (!origin(url).equals(origin(view.getUrl()))) {
                    // 其他来源的页面交给浏览器, 不在带 client 接口的 WebView 中打开
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                // Same-origin links are loaded explicitly and consumed by returning true.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                swipeRefreshLayout.setRefreshing(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any reported load error replaces the content with the error view; a fresh load
                // does not remove it, only the reload button does.
                showErrorPage();
            }
        });

        // Every page shown in this WebView can call the JsBridge methods under the name client.
        webView.addJavascriptInterface(new JsBridge(this), "client");
        WebSettings settings = webView.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS page load some HTTP subresources; the API is only
            // available from Lollipop.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        settings.setJavaScriptEnabled(true);
        WindowUtils.setupWebView(webView);
        settings.setDomStorageEnabled(true);// 开启DOM
        settings.setDatabaseEnabled(true); // 开启数据库
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAppCachePath(getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath());
        settings.setAppCacheEnabled(true);

    }

    /**
     * Returns false only when there is no need for re-login handling and the stored login day
     * equals today. That is the one case where the caller loads the target page directly. A true
     * result means the caller should do nothing more, because a toast or the login dialog has been
     * shown.
     */
    private boolean handleNanjiLogin() {
        boolean needReLogin = NetworkLoginHelper.needsReLogin(this, manager, false);
        if (!needReLogin) {
            ToastUtil.showShortTip(this, getString(R.string.score_no_internet));
            return true;
        }
        final SharedPreferences.Editor editor = prefs.edit();
        // calendar is captured once in initViews, so today is the day of month from when the
        // activity was created, not from this call.
        final int today = calendar.get(Calendar.DAY_OF_MONTH);
        int loginDay = prefs.getInt("login", 0);
        nanjiToken = prefs.getString("namjiToken", "");
        nanjiCount = prefs.getString("nanjicount", "");
        // The stored default of 0 never equals a day of month (1 to 31), so the first use always
        // opens the dialog. Days are compared without month, so a login stored on day 15 of one
        // month passes on day 15 of a later month.
        if (today != loginDay) {
            final NanjiFragment nanjiFragment = new NanjiFragment();
            nanjiFragment.show(getSupportFragmentManager(), "ss");
            nanjiFragment.setResultListener(new NanjiFragment.LoginResultListener() {

                @Override
                public void onSuccess(String token) {
                    nanjiFragment.dismiss();
                    LogUtil2.logInfo("SouthBaseFragment", "南基服务登录成功");
                    nanjiToken = token;
                    // 登录框已保存本次登录的账号
                    nanjiCount = prefs.getString("nanjicount", "");
                    editor.putString("namjiToken", nanjiToken);
                    editor.putInt("login", today);
                    // Only an exact match with one of the three pseudo URLs loads a page; a longer
                    // URL that merely starts with one of them still saves the token but opens
                    // nothing.
                    if (currentUrl.equals("http://table/")) {
                        webView.loadUrl(tableUrl + nanjiCount + "&token=" + nanjiToken + "&mobile=" + mobile);
                    } else if (currentUrl.equals("http://hair/")) {
                        webView.loadUrl(hairUrl + nanjiCount + "&token=" + nanjiToken + "&mobile=" + mobile);
                    } else if (currentUrl.equals("http://car/")) {
                        webView.loadUrl(carUrl + nanjiCount + "&token=" + nanjiToken + "&mobile=" + mobile);
                    }
                    // Both the token and the login day are written by this single apply, after the
                    // page load has been requested.
                    editor.apply();
                }

                @Override
                public void onFailure(String msg) {
                    LogUtil2.logInfo("SouthBaseFragment", "南基服务登录失败");
                    // A message starting with the incorrect-credentials text is shown as received;
                    // every other failure gets a generic please-log-in-again toast. The dialog
                    // stays open in both cases.
                    if (msg.startsWith("用户名或密码不正确")) {
                        ToastUtil.showShortTip(SouthBaseActivity.this, msg);
                    } else {
                        ToastUtil.showShortTip(SouthBaseActivity.this, "登录失败，请重新登录");
                    }
                }
            });
            return true;
        }
        return false;
    }

    private void showErrorPage() {
        // Expects the WebView's container to be the last child of this LinearLayout. Every child
        // before it is removed, which also takes out an error view added earlier, so repeated
        // errors never stack up.
        LinearLayout webParentView = (LinearLayout) webView.getParent().getParent();
        initErrorView();
        while (webParentView.getChildCount() > 1) {
            webParentView.removeViewAt(0);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Inserted at index 0 with full size, so it sits ahead of the web container.
        webParentView.addView(errorView, 0, params);
    }

    private void initErrorView() {
        if (errorView == null) {
            // Inflated once and reused; the listener is attached only on this first inflation.
            errorView = View.inflate(this, R.layout.error, null);
            Button reload = (Button) errorView.findViewById(R.id.reload);
            reload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reloads the current page and removes the error view immediately, without
                    // waiting for the reload to succeed.
                    webView.reload();
                    hideErrorPage();
                }
            });
        }
    }

    private void hideErrorPage() {
        // Same child-pruning rule as showErrorPage: everything but the last child goes.
        LinearLayout webParentView = (LinearLayout) webView.getParent().getParent();
        while (webParentView.getChildCount() > 1) {
            webParentView.removeViewAt(0);
        }
    }

    // 页面的来源: scheme://host:port
    private static String origin(String url) {
        Uri uri = Uri.parse(url);
        return uri.getScheme() + "://" + uri.getAuthority();
    }

    // 转义后可安全放入单引号包裹的JS字符串字面量
    private static String escapeJsString(String value) {
        // Backslashes are doubled first so the backslashes added by later replacements are not
        // doubled again. For example, it's becomes it\'s. U+2028 and U+2029 are escaped because
        // older JavaScript treats them as line breaks inside a string literal.
        return value.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null Intent, such as from a scan that was backed out of, is ignored.
        if (requestCode == REQUEST_CODE_SCAN && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            if (bundle.getInt("result_type") == 1) {
                // The scanned text is placed in the JSON without JSON escaping; only the finished
                // JSON text is escaped for the single-quoted JavaScript argument.
                String qrCode = "{\"qrcode\":" + "\"" + bundle.getString("result_string") + "\"" + "}";
                LogUtil2.logInfo("SouthBaseFragment", "解析结果:" + qrCode);
                webView.loadUrl("javascript:getQRCodeInfo('" + escapeJsString(qrCode) + "')");
            } else if (bundle.getInt("result_type") == 2) {
                // A failed decode is only logged; the page gets no callback.
                LogUtil2.logInfo("SouthBaseFragment", "解析二维码失败");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobileAgent.onResume(this);
        CmccWifiUtils.reportPageResume(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        MobileAgent.onPause(this);
        CmccWifiUtils.reportPagePause(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is handed to CommonHelper to be released after the activity is torn down.
        CommonHelper.getInstance().releaseWebView(webView);
    }

    @Override
    public void onBackPressed() {
        // 未配置地址时首页是默认的签到页
        String homeUrl = TextUtils.isEmpty(baseUrl) ? "https://portal.example:7443/wlansoft/upload/sign/index.html" : baseUrl;
        // On the home page, or with no history left, back closes the activity instead of
        // navigating within the WebView.
        if (webView.canGoBack() && !webView.getUrl().contains(homeUrl)) {
            webView.goBack();
        } else {
            finish();
        }
    }

    /**
     * WebView calls these methods on a background thread, not the UI thread, which is why closeH5
     * posts its dialog work through runOnUiThread.
     */
    class JsBridge {
        Context context;

        JsBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void getQRCodeScanning() {
            LogUtil2.logInfo("SouthBaseFragment", "js调用了getQRCodeScanning()java方法");
            Intent intent = new Intent(SouthBaseActivity.this, CaptureActivity.class);
            // The result comes back in onActivityResult and is forwarded to the page's
            // getQRCodeInfo function.
            startActivityForResult(intent, REQUEST_CODE_SCAN);
        }

        @JavascriptInterface
        public String getMobileWIFIList() {
            LogUtil2.logInfo("SouthBaseFragment", "js调用了getMobileWIFIList()java方法");
            // Returns a JSON string built by CmccWifiUtils directly to the calling script.
            return CmccWifiUtils.buildScanResultJson(SouthBaseActivity.this);
        }

        @JavascriptInterface
        public void closeH5() {
            LogUtil2.logInfo("SouthBaseFragment", "js调用了closeH5()java方法");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The dialog is stored in the field so both callbacks can dismiss it.
                    dialog = CmccWifiUtils.showRewriteDialog(SouthBaseActivity.this, "", getResources().getString(R.string.south_base), true, "我知道了", null, new RetryListener() {

                        @Override
                        public void onRetry() {
                            dialog.dismiss();
                            // Other listeners learn about the close through the event bus before
                            // this activity finishes.
                            EventBus.getDefault().post(new SouthBaseCloseEvent());
                            SouthBaseActivity.this.finish();
                        }

                        @Override
                        public void onGiveUp() {
                            // Only closes the dialog; the page stays open.
                            dialog.dismiss();

                        }

                    });
                    dialog.show();
                }
            });
        }
    }

}
