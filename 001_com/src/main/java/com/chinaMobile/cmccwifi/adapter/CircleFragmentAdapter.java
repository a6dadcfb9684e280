/*
 * Pages ManagerSetFragment instances in a ViewPager, giving each fragment the PackageInfoModule at
 * its position. count decides how many pages exist, and packages must hold at least count entries
 * because getItem and instantiateItem both index it by position.
 */
package com.chinamobile.cmccwifi.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.chinamobile.cmccwifi.datamodule.PackageInfoModule;
import com.chinamobile.cmccwifi.fragment.ManagerSetFragment;

import java.util.List;

public class CircleFragmentAdapter extends FragmentPagerAdapter {
    private FragmentManager fragmentManager;
    private int count;
    private List<PackageInfoModule> packages;

    public CircleFragmentAdapter(FragmentManager fm) {
        super(fm);
        this.fragmentManager = fm;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass returns the fragment already held by the manager or a new one from
        // getItem; in either case the package info is set again before attaching.
        ManagerSetFragment f = (ManagerSetFragment) super.instantiateItem(
                container, position);
        if (null != f) {
            f.setPackageInfo(packages.get(position));
            fragmentManager.beginTransaction().attach(f).commitAllowingStateLoss();// 刷新fragment数据
        }
        return f;
    }

    @Override
    public Fragment getItem(int position) {
        ManagerSetFragment f = new ManagerSetFragment();
        f.setPackageInfo(packages.get(position));
        return f;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes the pager treat every page as changed on notifyDataSetChanged, so visible pages
        // pass through instantiateItem again.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }
}
