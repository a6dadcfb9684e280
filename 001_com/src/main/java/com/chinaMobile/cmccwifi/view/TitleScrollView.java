/*
 * ScrollView that forwards every scroll-position change to one optional listener, passing the new
 * and old horizontal and vertical offsets unchanged.
 */
package com.chinamobile.cmccwifi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class TitleScrollView extends ScrollView {

    public TitleScrollView(Context context) {
        super(context);
    }

    public TitleScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // 定义接口监听scroll的滚动距离
    private OnScrollViewListener onScrollViewListener;

    /**
     * Only one listener is held; setting another replaces it, and passing null stops forwarding.
     */
    public void setOnScrollViewListener(OnScrollViewListener scrollViewListener) {
        this.onScrollViewListener = scrollViewListener;
    }


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The listener runs after the superclass has handled the change, and only when one is set.
        if (onScrollViewListener != null) {
            onScrollViewListener.onScrolled(l, t, oldl, oldt);
        }
    }

    public interface OnScrollViewListener {
        void onScrolled(int l, int t, int oldl, int oldt);
    }
}
