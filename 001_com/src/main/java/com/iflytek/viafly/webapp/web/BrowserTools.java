/*
 * Provides a bottom toolbar with back, forward, refresh and home buttons that act on a WebView and
 * pass two events to a BrowserNavigationListener. initViews inflates the layout, finds each
 * container and icon by tag, and sends every container click to onClick, which dispatches by
 * comparing the clicked view with the stored containers. The WebView can come from the constructor
 * or later from setWebView; while it is null, back, forward and refresh do nothing.
 * updateForwardButton reads the WebView's forward history when it is called, so it has to run
 * after each navigation to keep the forward button current.
 */
package com.iflytek.viafly.webapp.web;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.iflytek.common.log.LogUtil;
import com.iflytek.viafly.webapp.util.ResourceLoader;

public class BrowserTools extends LinearLayout implements View.OnClickListener {

    private ImageView backIcon;
    private ImageView forwardIcon;
    private ImageView refreshIcon;
    private ImageView homeIcon;
    private LinearLayout backContainer;
    private LinearLayout forwardContainer;
    private LinearLayout refreshContainer;
    private LinearLayout homeContainer;
    /**
     * Kept apart from getContext() and used for every resource load. It is assigned before
     * initViews runs, and initViews depends on it.
     */
    private Context context;
    private WebView webView;
    private BrowserNavigationListener listener;

    public BrowserTools(Context context) {
        this(context, (AttributeSet) null);
    }

    /**
     * The views are built first by the one-argument chain, and only then is the WebView stored; it
     * may be null.
     */
    public BrowserTools(Context context, WebView webView) {
        this(context);
        this.webView = webView;
    }

    /**
     * Every constructor ends here, so the toolbar is fully built before any WebView is attached.
     */
    public BrowserTools(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews(context);
    }

    /**
     * Replaces the WebView that all four buttons act on. OutPageBrowserView calls it each time it
     * creates a new BrowserCore.
     */
    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public void setListener(BrowserNavigationListener listener) {
        this.listener = listener;
    }

    private void initViews(Context context) {
        // If inflation returns null, every field stays null and no click listener is attached, so
        // the toolbar shows nothing that reacts.
        View root = ResourceLoader.inflateLayout(this.context, "browser_tools", this);
        if (null != root) {
            backContainer = (LinearLayout) root
                    .findViewWithTag("browser_tool_back_container");
            forwardContainer = (LinearLayout) root
                    .findViewWithTag("browser_tool_forward_container");
            refreshContainer = (LinearLayout) root
                    .findViewWithTag("browser_tool_refresh_container");
            homeContainer = (LinearLayout) root
                    .findViewWithTag("browser_tool_home_container");

            backIcon = (ImageView) root.findViewWithTag("browser_tool_back");
            forwardIcon = (ImageView) root
                    .findViewWithTag("browser_tool_forward");
            refreshIcon = (ImageView) root
                    .findViewWithTag("browser_tool_refresh");
            homeIcon = (ImageView) root.findViewWithTag("browser_tool_home");

            // Clicks are taken on the containers rather than the icons, so the whole button area
            // reacts, and onClick matches against these same references.
            backContainer.setOnClickListener(this);
            forwardContainer.setOnClickListener(this);
            refreshContainer.setOnClickListener(this);
            homeContainer.setOnClickListener(this);

            try {
                // Each container gets its own state drawable from ResourceLoader. Forward and
                // refresh use the same press image name but receive separately loaded drawables.
                Drawable backContainerBg = ResourceLoader.loadStateDrawable(this.context,
                        null, new String[] { "", "browser_navi_press_l.9" });
                backContainer.setBackgroundDrawable(backContainerBg);

                Drawable midContainerBg = ResourceLoader.loadStateDrawable(this.context, null,
                        new String[] { "", "browser_navi_press_m.9" });
                forwardContainer.setBackgroundDrawable(midContainerBg);

                Drawable refreshContainerBg = ResourceLoader
                        .loadStateDrawable(this.context, null, new String[] { "",
                                "browser_navi_press_m.9" });
                refreshContainer.setBackgroundDrawable(refreshContainerBg);

                Drawable homeContainerBg = ResourceLoader.loadStateDrawable(this.context, null,
                        new String[] { "", "browser_navi_press_r.9" });
                homeContainer.setBackgroundDrawable(homeContainerBg);

                backIcon.setImageDrawable(ResourceLoader.loadDrawable(this.context,
                        "ic_browser_arrow_l"));
                forwardIcon.setImageDrawable(ResourceLoader.loadDrawable(this.context,
                        "ic_browser_arrow_r"));
                refreshIcon.setImageDrawable(ResourceLoader.loadDrawable(this.context,
                        "ic_browser_refresh"));
                homeIcon.setImageDrawable(ResourceLoader.loadDrawable(this.context,
                        "ic_browser_arrow_home"));
            } catch (Exception e) {
                // A failed load is logged and skips the loads that remain in this block, but the
                // click listeners above are already attached by then.
                LogUtil.error("ViaFly_BrowserTools", "", e);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Back steps through WebView history while it can. Once history is empty, the listener
        // gets onBrowserBackBottom and decides what happens next.
        if (v == backContainer) {
            if (null != webView) {
                LogUtil.debug("ViaFly_BrowserTools",
                        "canGoBack = " + webView.canGoBack());
                if (webView.canGoBack()) {
                    webView.goBack();
                } else if (null != listener) {
                    listener.onBrowserBackBottom();
                }
            }
        } else if (v == forwardContainer) {
            // With no forward history, forward does nothing.
            if (null != webView && webView.canGoForward()) {
                webView.goForward();
            }
        } else if (v == refreshContainer) {
            if (null != webView) {
                webView.reload();
            }
        } else if (v == homeContainer) {
            // Home never touches the WebView; it only passes the event to the listener.
            listener.onBrowserBackHome();
        }
    }

    /**
     * Reflects the WebView's forward history in the button. It makes the container clickable with
     * the normal arrow, or unclickable with the dimmed arrow. With no WebView it does nothing, and
     * a failed drawable load is only logged.
     */
    public void updateForwardButton() {
        if (null != webView) {
            try {
                if (webView.canGoForward()) {
                    forwardContainer.setClickable(true);
                    forwardIcon.setImageDrawable(ResourceLoader.loadDrawable(this.context,
                            "ic_browser_arrow_r"));
                } else {
                    forwardIcon.setImageDrawable(ResourceLoader.loadDrawable(this.context,
                            "ic_browser_arrow_r_dim"));
                    forwardContainer.setClickable(false);
                }
            } catch (Exception e) {
                LogUtil.error("ViaFly_BrowserTools", "", e);
            }

        }
    }
}
