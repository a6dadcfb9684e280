/*
 * Supplies five fixed tabs, each a NavigationFragment that receives its tab's URL as a "url"
 * argument. titles and urls are paired by index, and getCount follows titles, so urls needs an
 * entry for every title.
 */
package com.chinamobile.cmccwifi.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.chinamobile.cmccwifi.fragment.NavigationFragment;

public class DiscoveryAdapter extends FragmentPagerAdapter {

    private String[] titles = {"推荐", "影视", "小说", "精品", "音乐"};
    private String[] urls =
            {
                    "http://nav.example/hao/0vu8d?channelCode=1380102802681&ptType=10",
                    "http://nav.example/hao/0vu8j?channelCode=1380102802681&ptType=10",
                    "http://nav.example/hao/0vu8k?channelCode=1380102802681&ptType=10",
                    "http://nav.example/hao/0vu8m?channelCode=1380102802681&ptType=10",
                    "http://nav.example/hao/0vu8l?channelCode=1380102802681&ptType=10"};

    public DiscoveryAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Each call builds a new fragment, with the URL passed through its arguments.
        Bundle bundle = new Bundle();
        bundle.putString("url", urls[position]);
        NavigationFragment fragment = new NavigationFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

}
