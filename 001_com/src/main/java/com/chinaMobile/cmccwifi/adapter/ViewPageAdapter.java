/*
 * Serves a list of ready-made views as pager pages, adding and removing the same View objects
 * instead of inflating new ones. Page taps go to the PageClickListener, and setPrimaryItem records
 * the page currently in front.
 */
package com.chinamobile.cmccwifi.adapter;

import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * views is never assigned here, so getCount reports no pages until a list is supplied.
 */
public class ViewPageAdapter extends PagerAdapter {

    private List<View> views;
    private View primaryView;

    private PageClickListener listener;

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The handler reads listener when the tap happens, so a listener set after the page was
        // added still receives taps.
        views.get(position).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) listener.onPageClick();
            }
        });

        // Inserted at index 0 of the container; the view itself serves as the page key that
        // isViewFromObject compares.
        container.addView(views.get(position), 0);
        Log.e("viewpage", "asedsd");
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the list entry at position, which is the same view instantiateItem returned for
        // it.
        container.removeView(views.get(position));
    }

    @Override
    public int getCount() {
        return views == null ? 0 : views.size();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        primaryView = (View) object;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    public interface PageClickListener {
        void onPageClick();
    }
}
