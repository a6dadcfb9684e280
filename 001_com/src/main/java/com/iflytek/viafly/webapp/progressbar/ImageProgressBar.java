/*
 * Draws a thin progress bar from two images: a background and a fill whose width is set to a share
 * of the background's current width. The layout and both drawables are loaded by name through
 * ResourceLoader when the view is built. Each call to setProgress replaces the fill's layout
 * params with a new width.
 */
package com.iflytek.viafly.webapp.progressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.iflytek.common.log.LogUtil;
import com.iflytek.viafly.webapp.util.ResourceLoader;

public class ImageProgressBar extends LinearLayout {

    private ImageView progressBackground;
    private ImageView progressFill;

    public ImageProgressBar(Context context) {
        this(context, null);
    }

    public ImageProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // The layout is inflated straight into this view. If it returns null, both image fields
        // stay null and setProgress does nothing.
        View root = ResourceLoader.inflateLayout(getContext(), "viafly_image_progressbar",
                this);
        if (null != root) {
            progressBackground = (ImageView) root
                    .findViewWithTag("base_progressbar_background");
            progressFill = (ImageView) root
                    .findViewWithTag("base_progressbar");
            // A failed drawable load is logged and swallowed, so the bar is still added, just
            // without images.
            try {
                progressBackground.setBackgroundDrawable(ResourceLoader.loadDrawable(
                        getContext(), "browser_progress_bg.9"));
                progressFill.setBackgroundDrawable(ResourceLoader.loadDrawable(
                        getContext(), "browser_progress.9"));
            } catch (Exception e) {
                LogUtil.error("XImageProgressBar", "", e);
            }
            // The background fills its parent and is centred vertically; setProgress gives the
            // fill the same vertical rule so the two images line up.
            RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL,
                    RelativeLayout.TRUE);
            progressBackground.setLayoutParams(relativeLayoutParams);
        }
    }

    public void setProgress(int progress) {
        LogUtil.debug("XImageProgressBar", "setProgress");
        if (null != progressFill) {
            // The width is read from the background at call time, so before the first layout pass
            // it is 0 and every fill width works out to 0.
            int width = progressBackground.getWidth();
            LogUtil.debug("XImageProgressBar", "width = " + width);
            // Zero or negative progress returns without touching the fill, so it keeps its
            // previous width.
            if (progress > 0) {
                RelativeLayout.LayoutParams rl = null;
                // Values 1 to 4 are raised to a 4% minimum so the fill stays visible; for example,
                // a width of 500 gives 20 px for each of them.
                if (progress <= 4) {
                    rl = new RelativeLayout.LayoutParams(
                            (int) (0.04 * width), LayoutParams.FILL_PARENT);

                } else {
                    // Otherwise the width is progress percent of the background, truncated:
                    // progress 37 at width 500 gives 185 px. Nothing caps it at 100, so 150 would
                    // give 750.
                    int len = (int) (progress * 1.0 / 100 * width);
                    LogUtil.debug("XImageProgressBar", "len = " + len);
                    rl = new RelativeLayout.LayoutParams(len,
                            LayoutParams.FILL_PARENT);
                }
                rl.addRule(RelativeLayout.CENTER_VERTICAL,
                        RelativeLayout.TRUE);
                progressFill.setLayoutParams(rl);
            }
        }
    }
}
