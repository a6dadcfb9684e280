/*
 * Shows one web page in a screen with its own title bar, switching between the web view and an
 * error panel according to network state. onCreate reads the "url" and "title" extras through
 * assignViews, wires the reload button, configures the web view and then calls loadPage. loadPage
 * posts visibility codes to messageHandler, and the same handler also receives page titles from
 * the chrome client. Both the title-bar back control and the hardware back key step back through
 * the web view's history before closing the screen.
 */
package com.chinamobile.cmccwifi.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinaMobile.MobileAgent;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.StatisticsUtils;
import com.chinamobile.cmccwifi.utils.CommonHelper;
import com.chinamobile.cmccwifi.utils.WindowUtils;

public class WebViewActivity extends BaseActivity {
    private Button reloadButton;
    private WebView webView;
    private LinearLayout errorView;
    private String url;
    private boolean useUmeng;
    private LinearLayout titleBack;
    private String title;
    private TextView titleText;
    /**
     * Built on the thread that creates the activity, so its messages run on that thread's looper.
     * Code 3 carries a page title in obj; any other what is a visibility code for updateVisibility
     * (-1 error, 0 hide error, 1 show page).
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what != 3) {
                updateVisibility(msg.what);
            } else {
                if (null != titleText) {
                    String titleStr = (String) msg.obj;
                    // The two known full document titles are shortened for the title bar; any
                    // other title is shown unchanged.
                    if ("随e行WiFi客户端隐私政策".equals(titleStr)) {
                        titleStr = "隐私政策";
                    } else if ("随e行WiFi用户使用协议".equals(titleStr)) {
                        titleStr = "用户协议";
                    }
                    titleText.setText(titleStr);
                }
            }
        }
    };

    @Override
    protected void assignViews() {
        // Without a "url" extra the field stays null and loadPage never loads anything; the title
        // is shown until the page reports its own.
        if (this.getIntent().hasExtra("url")) {
            this.url = getIntent().getStringExtra("url");
        }
        if (this.getIntent().hasExtra("title")) {
            this.title = getIntent().getStringExtra("title");
        }
        titleText = (TextView) this.findViewById(R.id.title_text);
        titleText.setText(title);
        webView = new WebView(this);
        webView = (WebView) this.findViewById(R.id.webview);
        errorView = (LinearLayout) this.findViewById(R.id.error);
        reloadButton = (Button) errorView.findViewById(R.id.reload);
        titleBack = (LinearLayout) this.findViewById(R.id.title_back);
        titleBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();// 返回前一个页面
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features requested after
        // content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.common_activity_layout);
        // assignViews has to run first, since bindReloadButton and the setup below use the views
        // it looks up.
        assignViews();
        bindReloadButton();
        initData();
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                Message msg = new Message();
                msg.what = 3;
                msg.obj = title;
                messageHandler.sendMessage(msg);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only a URL containing both "http" and "yszc" is loaded in this view; any other
                // navigation is consumed by returning true and goes nowhere.
                if (!TextUtils.isEmpty(url) && url.contains("http")
                        && url.contains("yszc")) {
                    view.loadUrl(url);
                    return true;
                } else {
                    return true;
                }
            }
        });
        // Long presses are consumed, so the page's default long-press action does not run.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        WindowUtils.configureWebView(webView);
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        webSettings.setBlockNetworkImage(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        loadPage();
    }

    private void bindReloadButton() {
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPage();
            }
        });
    }

    private void loadPage() {
        // The error panel is hidden first. On success, code 1 shows the web view. With no network,
        // code -1 arrives 200 ms later, showing the error panel and hiding the page. With a null
        // url only the hide step happens.
        messageHandler.sendEmptyMessage(0);
        if (CmccWifiUtils.isActiveNetworkAvailable(this)) {
            if (null != url) {
                webView.loadUrl(url);
                messageHandler.sendEmptyMessage(1);
            }
        } else {
            messageHandler.sendEmptyMessageDelayed(-1, 200);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        CMCCApplication app = (CMCCApplication) getApplication();
        CMCCManager manager = app.getCmccManager();
        if (null != manager) {
            // useUmeng is true only when the preference holds exactly "1"; with no manager it
            // keeps its default false.
            useUmeng = "1".equals(manager.getMperferce().use_umeng);
        }
    }

    private void updateVisibility(int what) {
        // Code 0 only hides the error panel and leaves the web view as it was; codes other than
        // -1, 0 and 1 act like 1.
        switch (what) {
            case -1:
                errorView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                break;
            case 0:
                errorView.setVisibility(View.GONE);
                break;
            case 1:
                errorView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                break;
            default:
                errorView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobileAgent.onResume(this);
        StatisticsUtils.reportPageResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobileAgent.onPause(this);
        StatisticsUtils.reportPagePause(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CommonHelper.getInstance().releaseWebView(webView);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With history, back navigates within the page and consumes the key; without it the screen
        // finishes and the key still goes to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webView.canGoBack()) {
                webView.goBack();// 返回前一个页面
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
