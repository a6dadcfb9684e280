/*
 * Provides a full-size placeholder with one refresh icon, shown in place of the home page when
 * loading fails. It inflates its layout by name and gives the icon a two-state drawable built from
 * two image names. The owner attaches the retry click through getRefreshIcon.
 */
package com.iflytek.viafly.webapp.web;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.iflytek.viafly.webapp.util.ResourceLoader;

public class ErrorPage extends LinearLayout {

    private ImageView refreshIcon;

    public ErrorPage(Context context) {
        this(context, null);
    }

    public ErrorPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        View root = ResourceLoader.inflateLayout(context, "error", this);
        if (null != root) {
            refreshIcon = (ImageView) root
                    .findViewWithTag("error_refresh");
            // If the drawable fails to load, the stack trace is printed and the icon stays without
            // an image.
            try {
                Drawable refreshDrawable = ResourceLoader.loadStateDrawable(context, null,
                        new String[]{"ic_browser_refresh",
                                "ic_browser_refresh_dim"});
                refreshIcon.setImageDrawable(refreshDrawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null if the layout did not inflate, so a caller that attaches a listener depends on
     * inflation having succeeded.
     */
    public ImageView getRefreshIcon() {
        return refreshIcon;
    }
}
