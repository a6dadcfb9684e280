/*
 * Shows a portal web page inside a pull-to-refresh WebView, with the user's stored mobile number,
 * the IMEI and the channel code added to the address. onCreateView reads the account and the base
 * address from preferences. checkNetworkAndLoad then settles on a login state, either at once for
 * four hotspot names or from a background thread, and hands it to the handler, which loads the
 * page and adds the error view when the state is not 1. Taps on three service addresses first need
 * a same-day service login kept in the "free_num" preferences; other links stay in the view or go
 * to the browser, depending on their origin. The page's script reaches the app through the
 * "client" bridge, and a scan it starts comes back through onActivityResult as a call to the
 * page's getQRCodeInfo.
 */
package com.chinamobile.cmccwifi.fragment;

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
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import com.chinamobile.cmccwifi.business.PerferceConfigerHelper;
import com.chinamobile.cmccwifi.business.LoginStateDetector;
import com.chinamobile.cmccwifi.event.CloseH5Event;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.WindowUtils;
import com.chinamobile.cmccwifi.utils.SharedPrefs;
import com.chinamobile.cmccwifi.utils.ToastUtil;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.WifiUtils;
import com.chinamobile.cmccwifi.utils.CommonHelper;
import com.chinamobile.cmccwifi.utils.JsonUtils;
import com.chinamobile.cmccwifi.utils.NetworkLoginHelper;
import com.chinamobile.cmccwifi.view.CustomSwipeRefreshLayout;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.Calendar;

public class SouthBaseFragment extends Fragment {
    private WebView webView;

    private View errorView;

    /**
     * Base page address from preferences; when it is empty, both the handler and the refresh
     * listener fall back to the built-in sign page address.
     */
    private String baseUrl;

    /**
     * Request code shared by the bridge's startActivityForResult call and the check in
     * onActivityResult.
     */
    private static int REQUEST_CODE_SCAN = 100;

    /**
     * Created while the fragment is built, so messages sent from the login-check threads are
     * handled on that thread. msg.what carries a login state: 1 loads the page, and any other
     * value loads it and then shows the error view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                swipeRefreshLayout.setRefreshing(false);
                if (!TextUtils.isEmpty(baseUrl)) {
                    webView.loadUrl(baseUrl + "?mobile=" + mobile + "&imei=" + imei
                            + "&chanelCode=" + channelCode);
                } else {
                    webView.loadUrl("https://portal.example:7443/wlansoft/upload/sign/index.html?mobile=" + mobile + "&imei="
                            + imei + "&chanelCode=" + channelCode);
                }
            } else {
                swipeRefreshLayout.setRefreshing(false);
                if (!TextUtils.isEmpty(baseUrl)) {
                    webView.loadUrl(baseUrl + "?mobile=" + mobile + "&imei=" + imei
                            + "&chanelCode=" + channelCode);
                } else {
                    webView.loadUrl("https://portal.example:7443/wlansoft/upload/sign/index.html?mobile=" + mobile + "&imei="
                            + imei + "&chanelCode=" + channelCode);
                }

                showErrorView();
            }
        }
    };

    private CustomSwipeRefreshLayout swipeRefreshLayout;

    /**
     * Set from the stored account key; if no account is saved it stays null, and string
     * concatenation then puts the text "null" in the query.
     */
    private String mobile;

    private String imei;

    private String channelCode;

    private CMCCManager cmccManager;

    /**
     * Taken once in initViews and never refreshed, so ensureNanjiLogin reads the day the view was
     * built, not the day of each tap.
     */
    private Calendar calendar;

    private SharedPreferences freePrefs;

    /**
     * Service token read from free_num in ensureNanjiLogin, or set by the login dialog, and
     * appended to the service page addresses.
     */
    private String token;

    private String nanjiCount;

    /**
     * The service addresses end in "loginId=", so the stored account is appended directly,
     * followed by the token and the mobile number.
     */
    private String carPageUrl =
            "https://portal.example:7443/wlansoft/upload/mycar/html/index.html?loginId=";

    private String hairPageUrl = "https://portal.example:7443/wlansoft/upload/meifa/index.html?loginId=";

    private String tablePageUrl = "https://portal.example:7443/wlansoft/upload/caiyin/index.html?loginId=";

    /**
     * Last address the client intercepted; the login dialog's success callback uses it to choose
     * which service page to open.
     */
    private String lastUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_south_base, container, false);
        initViews(view);

        // The account info is stored encrypted as JSON, and the entity's key is used as the mobile
        // number.
        String accountInfo = SharedPrefs.getEncryptedString(getActivity(),
                "sp_key_account_info", "");

        if (!TextUtils.isEmpty(accountInfo)) {
            CMCCEntity entity =
                    JsonUtils.fromJson(accountInfo, CMCCEntity.class);
            String account = entity.getKey();
            mobile = account;
            LogUtil2.logDebug("CommonUtils", "CommonUtils ## umc savedNum =" + mobile);

        }

        // The helper's module is initialized before its southBaseURL is read.
        PerferceConfigerHelper perferceConfigerHelper = new PerferceConfigerHelper(getActivity());
        perferceConfigerHelper.initPerferceModule(false);
        baseUrl = perferceConfigerHelper.getmPerferce().southBaseURL;

        // Runs after initViews, so the handler finds the web view and the refresh layout already
        // set.
        checkNetworkAndLoad();

        return view;
    }

    private void checkNetworkAndLoad() {
        WifiInfo wifiInfo = WifiUtils.getConnectedWifiInfo(getActivity());
        if (wifiInfo != null) {
            String ssid = wifiInfo.getSSID();
            // WifiInfo reports the SSID wrapped in quotes, so the quotes are removed before
            // comparing it with the bare names.
            ssid = WifiUtils.stripQuotes(ssid);
            if (ssid.equals("CMCC")
                    || ssid.equals("CMCC-WEB")
                    || ssid.equals("CMCC-FREE")
                    || ssid.equals("CMCC-EDU")) {
                // On one of these hotspots the page is loaded without checking the login state
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            } else {
                // Login detection runs off the main thread, and its result reaches the handler as
                // msg.what.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        int state = new LoginStateDetector().getLoginState();
                        Message message = Message.obtain();
                        message.what = state;
                        handler.sendMessage(message);
                    }
                }).start();
            }
        } else {
            // With no Wi-Fi connection, the same detection runs.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int state = new LoginStateDetector().getLoginState();
                    Message message = Message.obtain();
                    message.what = state;
                    handler.sendMessage(message);
                }
            }).start();
        }
    }

    private void initViews(View view) {
        TelephonyManager manager = (TelephonyManager) getActivity().getSystemService(
                Context.TELEPHONY_SERVICE);
        // The IMEI and channel code are read once here and reused in every start page address.
        imei = CmccWifiUtils.getImei(manager);
        channelCode = CmccWifiUtils.getChannelCode(getActivity());
        swipeRefreshLayout = (CustomSwipeRefreshLayout) view.findViewById(R.id.custom_swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeColors(Color.argb(0xff, 0x32, 0x9a, 0xf3));
        webView = (WebView) view.findViewById(R.id.webview);
        cmccManager = ((CMCCApplication) getActivity().getApplication()).getCmccManager();
        calendar = Calendar.getInstance();
        // free_num holds the service login day, token and account that ensureNanjiLogin reads.
        freePrefs = getActivity().getApplicationContext().getSharedPreferences("free_num",
                Context.MODE_APPEND);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads the start page only when the layout reports that its child cannot scroll
                // up; the callback below answers true each time it is asked.
                if (!swipeRefreshLayout.canChildScrollUp()) {
                    swipeRefreshLayout.setRefreshing(false);
                    if (!TextUtils.isEmpty(baseUrl)) {
                        webView.loadUrl(baseUrl + "?mobile=" + mobile + "&imei=" + imei
                                + "&chanelCode=" + channelCode);
                    } else {
                        webView.loadUrl("https://portal.example:7443/wlansoft/upload/sign/index.html?mobile=" + mobile + "&imei="
                                + imei + "&chanelCode=" + channelCode);
                    }
                }
            }
        });
        swipeRefreshLayout.setCanChildScrollUpCallback(new CustomSwipeRefreshLayout.CanChildScrollUpCallback() {
            @Override
            public boolean isChildScrollUp() {
                return true;
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Stored before any branch runs, so the login callback in ensureNanjiLogin knows
                // which service page was tapped.
                lastUrl = url;

                if (url.startsWith("http://table/")) {
                    if (!ensureNanjiLogin()) {
                        view.loadUrl(tablePageUrl + nanjiCount + "&token=" + token
                                + "&mobile=" + mobile);
                        return true;
                    }

                } else if (url.startsWith("http://hair/")) {
                    if (!ensureNanjiLogin()) {
                        view.loadUrl(hairPageUrl + nanjiCount + "&token=" + token + "&mobile="
                                + mobile);
                        return true;
                    }

                } else if (url.startsWith("http://car/")) {
                    if (!ensureNanjiLogin()) {
                        view.loadUrl(carPageUrl + nanjiCount + "&token=" + token + "&mobile="
                                + mobile);
                        return true;
                    }

                } else if (url.startsWith("tel:")) {
                    // ACTION_DIAL opens the dialer with the number filled in; no call is placed.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                } else if (!origin(url).equals(origin(view.getUrl()))) {
                    // A page of another origin opens in the browser, not in this view with the "client" bridge
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } else {
                    // Same-origin pages are loaded explicitly, because the true returned below
                    // stops the WebView from loading any intercepted address by itself.
                    view.loadUrl(url);
                }

                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The spinner shows while a page loads and is cleared in onPageFinished.
                swipeRefreshLayout.setRefreshing(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl) {
                showErrorView();
            }
        });
        // Page scripts call the JsBridge methods under the name "client".
        webView.addJavascriptInterface(new JsBridge(getActivity()), "client");
        WebSettings settings = webView.getSettings();
        // setMixedContentMode exists only from Lollipop on; compatibility mode lets some http
        // content load inside an https page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        settings.setJavaScriptEnabled(true);
        WindowUtils.configureWebView(webView);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setSavePassword(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        // Pages come from the network each time instead of the HTTP cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The app cache lives in the app's private "cache" directory.
        String appCachePath = getActivity().getApplicationContext().getDir("cache",
                Context.MODE_PRIVATE).getPath();
        settings.setAppCachePath(appCachePath);
        settings.setAppCacheEnabled(true);

        webView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back walks the page history while there is any; returning false otherwise lets
                // the activity handle the key.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                        webView.goBack();
                        return true;
                    }
                }
                return false;
            }
        });

    }

    /**
     * Returns true when the page must not be opened yet: there is no network, or the
     * login dialog was shown because the stored login is not from today.
     */
    private boolean ensureNanjiLogin() {
        // When needsReLogin returns false, the no-internet tip is shown and true is returned, so
        // no page opens.
        if (!NetworkLoginHelper.needsReLogin(getActivity(), cmccManager, false)) {
            ToastUtil.showShortTip(getActivity(), getString(R.string.score_no_internet));
            return true;
        }
        final SharedPreferences.Editor editor = freePrefs.edit();
        // Only the day of the month is compared. A login stored on the 5th counts as current on
        // the 5th of a later month, and the default 0 never matches a real day (1 to 31).
        final int day = calendar.get(Calendar.DAY_OF_MONTH);
        int loginDay = freePrefs.getInt("login", 0);
        token = freePrefs.getString("namjiToken", "");
        nanjiCount = freePrefs.getString("nanjicount", "");

        if (day != loginDay) {
            // The dialog opens under the tag "ss"; the listener set next handles its result.
            final NanjiFragment fragment = new NanjiFragment();
            fragment.show(getFragmentManager(), "ss");
            fragment.setResultListener(new NanjiFragment.LoginResultListener() {
                @Override
                public void onSuccess(String token) {
                    fragment.dismiss();
                    LogUtil2.logInfo("SouthBaseFragment", "\u5357\u57fa\u670d\u52a1\u767b\u5f55\u6210\u529f");
                    SouthBaseFragment.this.token = token;
                    // The login dialog has just kept the account of this login
                    nanjiCount = freePrefs.getString("nanjicount", "");
                    // Token and day are written through the editor created before the dialog
                    // opened, and apply() at the end of the callback saves them asynchronously.
                    editor.putString("namjiToken", SouthBaseFragment.this.token);
                    editor.putInt("login", day);
                    if (lastUrl.equals("http://table/")) {
                        webView.loadUrl(tablePageUrl + nanjiCount + "&token=" + token
                                + "&mobile=" + mobile);
                    } else if (lastUrl.equals("http://hair/")) {
                        webView.loadUrl(hairPageUrl + nanjiCount + "&token=" + token + "&mobile="
                                + mobile);
                    } else if (lastUrl.equals("http://car/")) {
                        webView.loadUrl(carPageUrl + nanjiCount + "&token=" + token + "&mobile="
                                + mobile);
                    }
                    editor.apply();
                }

                @Override
                public void onFailure(String error) {
                    LogUtil2.logInfo("SouthBaseFragment", "\u5357\u57fa\u670d\u52a1\u767b\u5f55\u5931\u8d25");
                    // Errors that start with the given prefix are shown as they are; any other
                    // failure gets the fixed retry message.
                    if (error.startsWith("\u7528\u6237\u540d\u6216\u5bc6\u7801\u4e0d\u6b63\u786e")) {
                        ToastUtil.showShortTip(getActivity(), error);
                    } else {
                        ToastUtil.showShortTip(getActivity(),
                                "\u767b\u5f55\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55");
                    }

                }
            });
            // Returns true while the dialog is open, so the caller does not load the page itself.
            return true;
        } else {
            return false;
        }
    }

    /**
     * The page's origin: scheme://host:port.
     */
    private static String origin(String url) {
        Uri uri = Uri.parse(url);
        return uri.getScheme() + "://" + uri.getAuthority();
    }

    /**
     * Puts the error view in front of the web view's container.
     */
    private void showErrorView() {
        // Works on the web view's grandparent, a LinearLayout. Every child but the last is removed
        // before the error view is inserted at index 0, so repeated calls leave one error view in
        // front of the last child.
        final LinearLayout parentView = (LinearLayout) webView.getParent().getParent();
        createErrorView();

        while (parentView.getChildCount() > 1) {
            parentView.removeViewAt(0);
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        parentView.addView(errorView, 0, params);
    }

    /**
     * Inflates the error view once; its button reloads the page.
     */
    private void createErrorView() {
        // Inflated on the first call only; later calls reuse the same view and its listener.
        if (errorView == null) {
            errorView = View.inflate(getActivity(), R.layout.error, null);
            Button reloadButton = (Button) errorView.findViewById(R.id.reload);
            reloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reloads the current page and then removes the error view, using the same
                    // loop as showErrorView.
                    webView.reload();
                    hideErrorView();
                }
            });
        }
    }

    /**
     * Removes the error view.
     */
    private void hideErrorView() {
        LinearLayout parentView = (LinearLayout) webView.getParent().getParent();
        // Keeps only the last child, which undoes the insert made by showErrorView.
        while (parentView.getChildCount() > 1) {
            parentView.removeViewAt(0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only scan results that carry data.
        if (requestCode == REQUEST_CODE_SCAN && data != null) {

            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            // result_type 1 means the scanner read a code; 2 means it failed, which is only
            // logged.
            if (bundle.getInt("result_type") == 1) {
                String qrCode = bundle.getString("result_string");
                // Example: scanned text abc becomes {"qrcode":"abc"}, and quoting it again gives
                // the JavaScript string argument in
                // javascript:getQRCodeInfo("{\"qrcode\":\"abc\"}").
                qrCode = "{\"qrcode\":" + JSONObject.quote(qrCode) + "}";
                LogUtil2.logInfo("SouthBaseFragment", "\u89e3\u6790\u7ed3\u679c:" + qrCode);
                webView.loadUrl("javascript:getQRCodeInfo(" + JSONObject.quote(qrCode) + ")");
            } else if (bundle.getInt("result_type") == 2) {
                LogUtil2.logInfo("SouthBaseFragment", "\u89e3\u6790\u4e8c\u7ef4\u7801\u5931\u8d25");
            }
        }
    }

    /**
     * Methods the page's JavaScript can call through "client".
     */
    class JsBridge {

        /**
         * Stored but not used; the methods call getActivity() instead.
         */
        Context context;

        JsBridge(Context context) {
            this.context = context;
        }

        /**
         * JavascriptInterface methods run on a WebView background thread, not the main thread;
         * this one opens the scanner, whose result comes back to onActivityResult.
         */
        @JavascriptInterface
        public void getQRCodeScanning() {
            LogUtil2.logInfo("SouthBaseFragment", "js\u8c03\u7528\u4e86getQRCodeScanning()java\u65b9\u6cd5");
            Intent intent = new Intent(getActivity(), CaptureActivity.class);
            startActivityForResult(intent, REQUEST_CODE_SCAN);
        }

        @JavascriptInterface
        public String getMobileWIFIList() {
            LogUtil2.logInfo("SouthBaseFragment", "js\u8c03\u7528\u4e86getMobileWIFIList()java\u65b9\u6cd5");
            // Returns the Wi-Fi scan results as a JSON string for the page.
            return CmccWifiUtils.buildScanResultJson(getActivity());
        }

        @JavascriptInterface
        public void closeH5() {
            LogUtil2.logInfo("SouthBaseFragment", "js\u8c03\u7528\u4e86closeH5()java\u65b9\u6cd5");
            // Posts a CloseH5Event for whichever EventBus subscriber closes the page.
            EventBus.getDefault().post(new CloseH5Event());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume and pause are reported both to MobileAgent and to the app's own page reporting.
        MobileAgent.onResume(getActivity());
        CmccWifiUtils.reportPageResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobileAgent.onPause(getActivity());
        CmccWifiUtils.reportPagePause(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands the web view to the shared helper for release when the fragment is destroyed.
        CommonHelper.getInstance().releaseWebView(webView);
    }
}
