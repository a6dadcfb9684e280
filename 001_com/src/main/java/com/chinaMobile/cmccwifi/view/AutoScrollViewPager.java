/*
 * RelativeLayout that hosts an AutoViewPager with a row of page indicator dots pinned at the
 * bottom centre over it. createIndicators rebuilds the dot row for a given page count with the
 * first dot checked. selectIndicator marks one dot checked and the rest normal. AutoViewPager
 * reaches both methods through its parent.
 */
package com.chinamobile.cmccwifi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.chinamobile.cmccwifi.R;

/**
 * AutoScrollViewPager
 * 带页面指示点的自动轮播容器
 *
 */
public class AutoScrollViewPager extends RelativeLayout {

    private AutoViewPager viewPager;
    private Context context;
    private LinearLayout indicatorLayout;

    public AutoScrollViewPager(Context context) {
        super(context);
        init(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        // The pager is added first, so the indicator row added later is drawn above it.
        viewPager = new AutoViewPager(context);
        // Placeholder row that is not added to the layout; createIndicators replaces it.
        indicatorLayout = new LinearLayout(this.context);

        addView(viewPager);
    }

    public AutoViewPager getViewPager() {
        return viewPager;
    }

    /**
     * 初始化导航栏
     */
    public void createIndicators(int len) {
        // 移除旧的导航栏
        removeView(indicatorLayout);
        // A fresh row each time leaves no old dots behind, e.g. len 3 gives dots checked, normal,
        // normal, and len 0 adds an empty row.
        indicatorLayout = new LinearLayout(context);
        for (int i = 0; i < len; i++) {
            ImageView imgView = new ImageView(context);
            // Each dot is 20 by 20 pixels with 8 pixels on its left, in raw pixels rather than dp.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
            params.leftMargin = 8;
            params.gravity = Gravity.CENTER;
            imgView.setLayoutParams(params);
            if (i == 0) {
                imgView.setBackgroundResource(R.drawable.point_checked);
            } else {
                imgView.setBackgroundResource(R.drawable.point_normal);
            }
            indicatorLayout.addView(imgView);
        }

        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Bottom-aligned and centred horizontally, with 12px margins at the sides and 20px at top
        // and bottom.
        p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        p.addRule(RelativeLayout.CENTER_HORIZONTAL);
        p.setMargins(12, 20, 12, 20);
        indicatorLayout.setLayoutParams(p);
        addView(indicatorLayout);
    }

    /**
     * 更新导航栏
     */
    public void selectIndicator(int nextPage) {
        // An index outside 0..count-1 leaves every dot normal.
        int count = indicatorLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            ImageView imgView = (ImageView) indicatorLayout.getChildAt(i);
            if (i == nextPage) {
                imgView.setBackgroundResource(R.drawable.point_checked);
            } else {
                imgView.setBackgroundResource(R.drawable.point_normal);
            }
        }
    }
}
