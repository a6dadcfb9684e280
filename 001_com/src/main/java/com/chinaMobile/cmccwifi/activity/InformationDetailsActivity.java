/*
 * Shows a web page from the "url" Intent extra with a progress bar and a title bar that follows
 * the page titles. It keeps each received title on titleHistory so back navigation can restore the
 * previous title. Loading follows the same pattern as InformationActivity: a known CMCC SSID posts
 * code 1 to the handler, otherwise a worker thread posts the LoginStateDetector result, and codes
 * other than 1 add an error view over the page. Links with the sinaweibo or alipays schemes go to
 * external apps, http and https links load in the same WebView, and downloads go to another app
 * through an ACTION_VIEW intent.
 */
package com.chinamobile.cmccwifi.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.business.LoginStateDetector;
import com.chinamobile.cmccwifi.utils.WindowUtils;
import com.chinamobile.cmccwifi.utils.WifiUtils;
import com.chinamobile.cmccwifi.utils.CommonHelper;

import java.util.Stack;

public class InformationDetailsActivity extends BaseActivity {

    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Gets one entry per onReceivedTitle call. Back navigation drops the last entry and shows the
     * one before it, and never shrinks the stack below one entry.
     */
    private Stack<String> titleHistory = new Stack<>();
    private String url;
    private View errorView;
    private ImageView backButton;
    private TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowUtils.initWindow(this);
        setContentView(R.layout.activity_information_details);
        initViews();
        checkAndLoad();
    }


    /**
     * Uses the same SSID test and worker-thread login check as InformationActivity; the result
     * reaches the handler below.
     */
    private void checkAndLoad() {
        WifiInfo wifiInfo = WifiUtils.getConnectedWifiInfo(this);
        if (wifiInfo != null) {
            String ssid = WifiUtils.stripQuotes(wifiInfo.getSSID());
            if (ssid.equals("CMCC") || ssid.equals("CMCC-WEB") || ssid.equals("CMCC-FREE") || ssid.equals("CMCC-EDU")) {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LoginStateDetector loginStateDetector = new LoginStateDetector();
                        int loginState = loginStateDetector.getLoginState();
                        Message message = Message.obtain();
                        message.what = loginState;
                        handler.sendMessage(message);
                    }
                }).start();
            }
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    LoginStateDetector loginStateDetector = new LoginStateDetector();
                    int loginState = loginStateDetector.getLoginState();
                    Message message = Message.obtain();
                    message.what = loginState;
                    handler.sendMessage(message);
                }
            }).start();
        }
    }


    private void initViews() {

        url = getIntent().getStringExtra("url");

        backButton = (ImageView) this.findViewById(R.id.title_back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Goes back in the page history when possible, otherwise closes the screen. With
                // titles [A, B, C] the removal drops C and shows B; with only one title the text
                // is left as it is.
                if (webView.canGoBack()) {
                    webView.goBack();

                    if (titleHistory.size() > 1) {

                        // remove(int) and get(int) come from Vector, so the top entry is removed
                        // by index rather than with pop().
                        titleHistory.remove(titleHistory.size() - 1);
                        titleText.setText(titleHistory.get(titleHistory.size() - 1));
                    }
                } else {
                    InformationDetailsActivity.this.finish();
                }


            }
        });


        titleText = (TextView) this.findViewById(R.id.title);

        // 加载webView control
        webView = (WebView) this.findViewById(R.id.webview);
        progressBar = (ProgressBar) this.findViewById(R.id.progress_bar);
        // WebChromeClient reports progress from 0 to 100, which matches this maximum.
        progressBar.setMax(100);
        webView = (WebView) this.findViewById(R.id.webview);

        webView.setWebChromeClient(new WebChromeClient() {


            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                progressBar.setProgress(newProgress);


            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                titleText.setText(title);
                // Every received title is appended, so a page that reports its title more than
                // once adds more than one entry.
                titleHistory.add(title);

            }


        });

        webView.setWebViewClient(new WebViewClient() {


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (url.startsWith("sinaweibo")) {
                    try {
                        // Set before launching so the download-page rule below does not also load
                        // that page while the external app opens.
                        openingWeibo = true;
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        openingWeibo = false;
                        view.loadUrl("http://weibo.cn/client/download?wm=90065_90030");

                    }

                    return true;
                }
                // Matches the download-page address above. It is loaded only while no Weibo launch
                // is in progress and is swallowed otherwise.
                if (url.endsWith("wm=90065_90030")) {

                    if (!openingWeibo) {
                        view.loadUrl(url);
                    }
                    return true;
                }

                // No return here: after launching, an alipays URL reaches the final return true
                // because it does not start with http or https.
                if (url.startsWith("alipays")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    view.loadUrl(url);
                    return true;
                }
                return true;

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                progressBar.setVisibility(View.VISIBLE);

            }

            @Override
            public void onPageFinished(WebView view, String url) {

                progressBar.setVisibility(View.GONE);

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                showErrorPage();

            }


        });
        // Downloads are not done in the WebView. After a toast, the URL goes to whichever app
        // handles ACTION_VIEW for it.
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                Toast.makeText(InformationDetailsActivity.this, "开始下载...", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);

            }
        });
        WebSettings settings = webView.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAppCachePath(getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath());
        settings.setAppCacheEnabled(true);

        // Closes the screen directly, skipping the page history that the back button walks.
        this.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        WindowUtils.setupWebView(webView);
    }

    /**
     * Same pattern as InformationActivity. Code 1 loads the page; any other code hides the
     * progress bar, loads the page and shows the error view on top.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                webView.loadUrl(url);
            } else {
                progressBar.setVisibility(View.GONE);
                webView.loadUrl(url);
                showErrorPage();
            }

        }
    };

    private void showErrorPage() {
        // Here the WebView's direct parent, one level up, is the LinearLayout that receives the
        // error view.
        LinearLayout webParentView = (LinearLayout) webView.getParent();

        ensureErrorView();
        // Keeps only the last child, so repeated errors do not stack error views: [errorView, X]
        // becomes [X] before the new insert.
        while (webParentView.getChildCount() > 1) {
            webParentView.removeViewAt(0);
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webParentView.addView(errorView, 0, layoutParams);

    }

    private void ensureErrorView() {
        // Inflated once. Its reload button reloads the WebView and removes the overlay.
        if (errorView == null) {
            errorView = View.inflate(this, R.layout.error, null);
            ((Button) errorView.findViewById(R.id.reload)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.reload();
                    hideErrorPage();
                }
            });
        }

    }


    private void hideErrorPage() {
        // Same trimming as showErrorPage, leaving only the last child.
        LinearLayout webParentView = (LinearLayout) webView.getParent();

        while (webParentView.getChildCount() > 1) {
            webParentView.removeViewAt(0);
        }
    }


    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            if (titleHistory.size() > 1) {

                titleHistory.remove(titleHistory.size() - 1);
                titleText.setText(titleHistory.get(titleHistory.size() - 1));
            }
        } else {
            finish();
        }

    }

    /**
     * Shared between the sinaweibo branch and the download-page branch of
     * shouldOverrideUrlLoading.
     */
    private boolean openingWeibo = false;


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView through the shared helper after the activity is destroyed.
        CommonHelper.getInstance().releaseWebView(webView);
    }
}
