package com.chinamobile.cmccwifi.view;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CirclePageIndicatorTest {

    /**
     * A pager with no adapter has no page count, so setViewPager throws IllegalStateException
     * instead of taking it.
     */
    @Test(expected = IllegalStateException.class)
    public void pagerWithoutAdapterIsRefused() {
        new CirclePageIndicator(RuntimeEnvironment.getApplication())
                .setViewPager(new ViewPager(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void followsPagerAndForwardsSelection() {
        ViewPager pager = new ViewPager(RuntimeEnvironment.getApplication());
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        CirclePageIndicator indicator = new CirclePageIndicator(RuntimeEnvironment.getApplication());
        indicator.setViewPager(pager);
        // An array lets the anonymous listener write the position back. The value -1 means nothing
        // was forwarded.
        final int[] selected = {-1};
        indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected[0] = position;
            }
        });
        // The count comes from the pager's adapter, which has three pages.
        assertEquals(3, indicator.getCount());
        // Calling onPageSelected directly plays the pager's callback. The indicator moves to that
        // page and passes the position on to the listener set with setOnPageChangeListener.
        indicator.onPageSelected(2);
        assertEquals(2, indicator.getCurrentPage());
        assertEquals(2, selected[0]);
    }
}
