package com.chinamobile.cmccwifi.view;

import android.support.v4.view.ViewPager;

/**
 * Page-change listener type for views that track a ViewPager's pages.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
}
