/*
 * Shows pages opened outside the home page. It stacks a 5 dp progress bar, a content area holding
 * a BrowserCore, and a BrowserTools bar at the bottom. Each loadUrl drops any previous browser
 * view, creates a new BrowserCore and gives it to the toolbar. Toolbar back at the start of
 * history and toolbar home go to the NavigationListener and then clear the browser; the back key
 * with no history also calls the listener but clears nothing. Progress events drive the bar, and
 * load errors replace the page with HTML read from assets.
 */
package com.iflytek.viafly.webapp.web;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.iflytek.mmp.core.webcore.BrowserCore;
import com.iflytek.mmp.core.webcore.BrowserCoreListener;
import com.iflytek.viafly.webapp.progressbar.ImageProgressBar;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import com.iflytek.common.log.DebugLog;
import com.iflytek.common.log.LogUtil;
import com.iflytek.common.util.NetworkUtil;

public class OutPageBrowserView extends LinearLayout
        implements
            BrowserNavigationListener, BrowserStateListener, BrowserCoreListener {

    private Context context;

    private BrowserTools browserTools;

    private BrowserCore browserCore;

    private ImageProgressBar progressBar;

    private LinearLayout contentContainer;

    /**
     * Implemented by the host and called when the user backs out past the history or presses home.
     */
    public interface NavigationListener {
        void onBackRequested();
    }

    private NavigationListener navigationListener;

    public OutPageBrowserView(Context context) {
        this(context, null);
    }

    public OutPageBrowserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        // The bar's height is 5 dp converted to pixels for this context.
        progressBar = new ImageProgressBar(context);
        addView(progressBar, LayoutParams.FILL_PARENT,
                NetworkUtil.dipToPx(this.context, 5));

        contentContainer = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        // A weight of 1 gives the content area the height left between the progress bar and the
        // toolbar.
        layoutParams.weight = 1;
        addView(contentContainer, layoutParams);

        // browserCore is still null here, so the toolbar acts on no WebView until loadUrl calls
        // setWebView.
        browserTools = new BrowserTools(context, browserCore);
        addView(browserTools);
        browserTools.setListener(this);
    }

    public void setNavigationListener(NavigationListener listener) {
        navigationListener = listener;
    }

    @Override
    public void onBrowserBackBottom() {
        LogUtil.debug("ViaFly_OutPageBrowserView", "browserBackBottom");
        // The listener is called before the browser is cleared; with no listener set, nothing is
        // cleared.
        if (null != navigationListener) {
            navigationListener.onBackRequested();
            clearBrowser();
        }
    }

    @Override
    public void onBrowserBackHome() {
        LogUtil.debug("ViaFly_OutPageBrowserView", "browserBackHome");
        if (null != navigationListener) {
            navigationListener.onBackRequested();
            clearBrowser();
        }
    }

    /**
     * Removes the browser from the layout, calls goBack on it, and then drops the reference. The
     * null makes onKeyDown send back presses to the listener.
     */
    private void clearBrowser() {
        contentContainer.removeAllViews();
        if (null != browserCore) {
            browserCore.goBack();
            browserCore = null;
        }
    }

    /**
     * Each call builds a new BrowserCore, so history starts at this URL and toolbar back from it
     * reaches onBrowserBackBottom.
     */
    public void loadUrl(String url) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        layoutParams.weight = 1;
        if (contentContainer.getChildCount() > 0) {
            contentContainer.removeAllViews();
        }
        browserCore = new BrowserCore(context);
        browserCore.setIsAppHandleLoadError(true);
        contentContainer.addView(browserCore, layoutParams);
        browserTools.setWebView(browserCore);
        browserCore.addListener(this);
        browserCore.loadUrl(url);
    }

    @Override
    public void onBefortePageStarted(WebView view, String url) {

    }

    @Override
    public void onLoadResource(WebView view, String url) {

    }

    @Override
    public void onPageFinished(WebView view, String url) {
        LogUtil.debug("ViaFly_OutPageBrowserView", "onPageFinished | arg1 = "
                + url);
        browserTools.updateForwardButton();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        LogUtil.debug("ViaFly_OutPageBrowserView", "onPageStarted | arg1 = "
                + url);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        LogUtil.debug("ViaFly_OutPageBrowserView",
                "onProgressChanged | arg1 = " + newProgress);
        // The bar hides at 100 and reappears for any other value, so a new load shows it again;
        // setProgress is still called at 100.
        if (newProgress == 100) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }
        progressBar.setProgress(newProgress);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
                                String description, String failingUrl) {
        // The path is relative to the assets root.
        String errorPageUrl = "errorpage/errorForOutPage.htm";
        try {
            AssetManager am = this.context.getResources().getAssets();
            InputStream inputStream = am.open(errorPageUrl);
            InputStreamReader inputStreamReader = new InputStreamReader(
                    inputStream);
            BufferedReader reader = new BufferedReader(inputStreamReader);
            StringBuffer content = new StringBuffer();
            String m = null;
            // readLine drops line breaks, so the page is joined into a single line.
            while ((m = reader.readLine()) != null) {
                content.append(m);
            }
            reader.close();
            // failingUrl is passed as both the base URL and the history URL, so relative links in
            // the error page resolve against the failing address.
            view.loadDataWithBaseURL(failingUrl, content.toString(),
                    "text/html", "utf-8", failingUrl);
        } catch (Exception e) {
            // If the asset cannot be read, the failure is only logged and the WebView keeps
            // whatever it was showing.
            DebugLog.error("ViaFly_OutPageBrowserView", "read errorpage faile", e);
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back key-down is always consumed, even when there is no history and no listener; other
        // keys return false.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            LogUtil.debug("ViaFly_OutPageBrowserView", "onKey | keycode_back");
            LogUtil.debug("ViaFly_OutPageBrowserView", "BrowserCore.canGoBack() = " + (null != browserCore && browserCore.canGoBack()));
            // browserCore is null before the first loadUrl and after clearBrowser, so the back
            // request goes to the listener at those times.
            if (null != browserCore && browserCore.canGoBack()) {
                browserCore.goBack();
            } else {
                if (null != navigationListener) {
                    navigationListener.onBackRequested();
                }
            }
            return true;
        }
        return false;
    }

}
