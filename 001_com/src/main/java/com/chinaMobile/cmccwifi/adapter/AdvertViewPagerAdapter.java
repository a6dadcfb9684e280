/*
 * Drives an auto-scrolling advert carousel on an AutoViewPager whose page count is
 * Integer.MAX_VALUE, mapping each page position to an advert by taking it modulo the advert count.
 * The constructor attaches itself to the pager as adapter and page listener, starts auto-scroll
 * and sizes the indicators, so building the adapter configures the pager. Page selection moves the
 * indicator; dragging pauses auto-scroll through the pager's shared paused flag, and returning to
 * idle resumes it.
 */
package com.chinamobile.cmccwifi.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.datamodule.ScoreActivitesAdvert;
import com.chinamobile.cmccwifi.view.AutoViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 广告viewpage适配器
 *
 */

public class AdvertViewPagerAdapter extends PagerAdapter implements
        ViewPager.OnPageChangeListener {

    private Context context;

    private AutoViewPager pager;
    /**
     * Holds the caller's list object itself, so later changes to that list are seen here.
     */
    private List<ScoreActivitesAdvert> adverts = new ArrayList<>();

    private AdvertClickListener listener;

    public AdvertViewPagerAdapter(Context context,
                                  List<ScoreActivitesAdvert> adverts, AutoViewPager pager,
                                  AdvertClickListener listener) {
        this.context = context;
        this.pager = pager;
        this.listener = listener;
        this.adverts = adverts;
        pager.setAdapter(this);
        pager.addOnPageChangeListener(this);
        pager.setCurrentItem(0);
        pager.startAutoScroll();
        // Indicators are sized once, from the advert count at construction.
        pager.initIndicators(getAdvertCount());

    }

    @Override
    public int getCount() {
        // A non-null list reports Integer.MAX_VALUE pages even while empty, so the count stays
        // the same while the caller refills it; onPageSelected and instantiateItem skip the
        // modulo while there are no adverts.
        return adverts == null ? 0 : Integer.MAX_VALUE;
    }

    public int getAdvertCount() {
        return adverts == null ? 0 : adverts.size();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(final int position) {
        // Example: with 3 adverts, position 7 selects indicator 7 % 3 = 1.
        if (getAdvertCount() > 0)
            pager.updateIndicator(position % getAdvertCount());
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            case ViewPager.SCROLL_STATE_DRAGGING:
                // The paused flag makes dragging stop auto-scroll once per gesture, and only an
                // idle that follows such a pause restarts it.
                if (!pager.paused) {
                    pager.paused = true;
                    pager.stopAutoScroll();
                }
                break;
            case ViewPager.SCROLL_STATE_IDLE:
                if (pager.paused) {
                    pager.paused = false;
                    pager.startAutoScroll();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((ImageView) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        // With no context or no adverts, no page view is built and null is returned.
        if (context == null || getAdvertCount() == 0)
            return null;

        ImageView view = (ImageView) LayoutInflater.from(context).inflate(
                R.layout.imageview_layout, container, false);
        // 点击事件
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // position is captured when the page is built; the modulo uses the advert
                    // count at click time.
                    listener.onAdvertClick(position % getAdvertCount(),
                            adverts.get(position % getAdvertCount()));
                }
            }
        });

        // Loads through the application-wide Glide context, cropped to fill, with the same default
        // drawable while loading and on error.
        Glide.with(CMCCApplication.instance).load(adverts.get(position % getAdvertCount()).getImgUrl())
                .centerCrop().error(R.drawable.default_market_bg).placeholder(R.drawable.default_market_bg).into(view);
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public interface AdvertClickListener<T> {
        void onAdvertClick(int position, T advert);
    }
}
