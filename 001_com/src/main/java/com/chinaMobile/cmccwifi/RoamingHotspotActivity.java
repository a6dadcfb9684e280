/*
 * Builds an expandable list of roaming hotspots grouped by region. onCreate starts a worker thread
 * that calls initHotspotInfo to read regions and their hotspots from the shared IxtetorWifiRoaming
 * instance, sort them, and post the result through mHandler so the adapter and the group-click
 * listener are attached on the UI thread. The click listener keeps at most one group expanded,
 * tracking it in expandedGroup. onResume finishes the activity when the application has no CMCC
 * manager; otherwise it reads the use_umeng preference into isUseUmeng, which gates the
 * MobclickAgent calls in onResume and onPause.
 */
package com.chinamobile.cmccwifi;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.TextView;

import com.ixtetor.wifi.roaming.IxtetorHotspotInfo;
import com.ixtetor.wifi.roaming.IxtetorUninitializedException;
import com.ixtetor.wifi.roaming.IxtetorWifiRoaming;
import com.chinamobile.cmccwifi.ExpandableHotspotListAdapter.HotspotTreeNode;
import com.chinamobile.cmccwifi.activity.BaseExpandableListActivity;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.utils.PinyinUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RoamingHotspotActivity extends BaseExpandableListActivity
{
    private ExpandableListView listView;
    /**
     * Built on the worker thread and handed to the list only inside the runnable posted to
     * mHandler.
     */
    private ExpandableHotspotListAdapter mAdapter;
    /**
     * Created when the activity object is constructed, so the runnables posted from the loader
     * thread run on that thread's looper, the main thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Set in onResume from the preference value "1" and read again in onPause, so pause reporting
     * follows the last resume.
     */
    private boolean isUseUmeng;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.roaming_hotspot_list);

        customTitleBar();
        listView = getExpandableListView();
        listView.setGroupIndicator(null);
        listView.setCacheColorHint(0);
        listView.setVerticalFadingEdgeEnabled(false);
        Thread load = new Thread()
        {
            public void run()
            {
                List<HotspotTreeNode> list = initHotspotInfo();
                // A null list means there was no roaming instance, no regions, or an uninitialized
                // exception; then no adapter is set and the list stays empty.
                if (list != null)
                {
                    mAdapter = new ExpandableHotspotListAdapter(RoamingHotspotActivity.this);
                    mAdapter.setHotspotNodes(list);
                    mHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The group listener is set only after the adapter is attached, so
                            // expandedGroup always refers to a group in this adapter.
                            setListAdapter(mAdapter);
                            setListener();
                        }
                    });
                }
            }
        };
        load.start();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (isUseUmeng)
        {
            MobclickAgent.onPause(this);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (((CMCCApplication) getApplication()).getCMCCManager() == null) {
            finish();
        }else{
            if(((CMCCApplication) getApplication()).getCMCCManager()!=null){
                isUseUmeng = "1".equals(((CMCCApplication) getApplication()).getCMCCManager().getMperferce().use_umeng);
            }
            if (isUseUmeng)
            {
                MobclickAgent.onResume(this);
            }
        }

    }

    /**
     * Index of the one expanded group, or -1 when every group is collapsed; only the click
     * listener changes it.
     */
    private int expandedGroup = -1;

    private void setListener()
    {
        listView.setOnGroupClickListener(new OnGroupClickListener()
            {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                        long id)
                {
                    // Example: with group 2 expanded, a click on 5 collapses 2, expands and
                    // selects 5 and stores 5; a second click on 5 collapses it and stores -1.
                    if (expandedGroup == -1)
                    {
                        listView.expandGroup(groupPosition);
                        // group item click
                        listView.setSelectedGroup(groupPosition);
                        expandedGroup = groupPosition;
                    }
                    else if (expandedGroup == groupPosition)
                    {
                        listView.collapseGroup(expandedGroup);
                        expandedGroup = -1;
                    }
                    else
                    {
                        listView.collapseGroup(expandedGroup);
                        listView.expandGroup(groupPosition);
                        listView.setSelectedGroup(groupPosition);
                        expandedGroup = groupPosition;
                    }
                    // Returning true consumes the click, so the list's built-in toggle does not
                    // undo the expand or collapse done above.
                    return true;
                }
            });
    }

    private void customTitleBar()
    {
        TextView mTextView = (TextView) findViewById(R.id.text_topbar);
        mTextView.setText(R.string.roaming_hotspot);

        View back = findViewById(R.id.title_back);
        back.setOnClickListener(new OnClickListener()
            {
                public void onClick(View v)
                {
                    finish();
                }
            });
    }

    /**
     * Returns null when the lookup fails, but returns an empty list when regions exist and none
     * has any hotspot, because such regions are skipped.
     */
    private List<HotspotTreeNode> initHotspotInfo()
    {
        IxtetorWifiRoaming roaming = IxtetorWifiRoaming.sharedInstance();
        try
        {
            if (roaming != null)
            {
                List<String> regionList = roaming.getRegionList();
                if (regionList != null && regionList.size() > 0)
                {
                    List<HotspotTreeNode> list = new ArrayList<HotspotTreeNode>();
                    for (String region : regionList)
                    {
                        HotspotTreeNode node = new HotspotTreeNode();
                        node.setRegion(region);
                        List<IxtetorHotspotInfo> hotspotList = roaming
                                .getHotspotInfoByRegionName(region);
                        if (hotspotList != null && hotspotList.size() > 0)
                        {
                            // Each region's hotspots are sorted before the node is stored, so the
                            // adapter receives groups and children already in display order.
                            sortSSID(hotspotList);
                            node.setHotspotList(hotspotList);
                            list.add(node);
                        }
                    }
                    sortRegion(list);
                    return list;
                }
            }
        }
        catch (IxtetorUninitializedException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Orders hotspots by SSID with both sides lower-cased, so "abc" and "ABC" compare equal and
     * keep their relative order in the stable sort.
     */
    private void sortSSID(List<IxtetorHotspotInfo> list)
    {
        if (list != null && list.size() > 0)
        {
            Comparator<IxtetorHotspotInfo> comparator = new Comparator<IxtetorHotspotInfo>()
            {
                public int compare(IxtetorHotspotInfo object1, IxtetorHotspotInfo object2)
                {

                    return object1.getSSID().toLowerCase()
                            .compareTo(object2.getSSID().toLowerCase());
                }
            };
            Collections.sort(list, comparator);
        }
    }

    /**
     * Regions with equal pinyin compare as 0. Otherwise, if either region appears in the
     * china_region array, their priority difference decides: listed regions come first in array
     * order and unlisted ones get 100 and sort after them. Example: priorities 0 and 100 give
     * -100, so the listed region sorts first.
     */
    private void sortRegion(List<HotspotTreeNode> list)
    {
        if (list != null && list.size() > 0)
        {
            Comparator<HotspotTreeNode> comparator = new Comparator<HotspotTreeNode>()
            {
                public int compare(HotspotTreeNode object1, HotspotTreeNode object2)
                {

                    // The prefix string is read from resources on every comparison, so a change of
                    // locale is picked up without rebuilding the comparator.
                    String pref = RoamingHotspotActivity.this.getString(R.string.str_china);
                    String region1 = object1.getRegion();
                    String region2 = object2.getRegion();

                    int result = PinyinUtils.toPinyin(region1).compareTo(
                            PinyinUtils.toPinyin(region2));
                    if (result != 0)
                    {
                        int p1 = getRegionPriority(region1);
                        int p2 = getRegionPriority(region2);

                        // Both regions are unlisted. The prefix rule only flips result toward the
                        // region with the prefix, and pinyin order decides when both or neither
                        // have it.
                        if (p1 == 100 && p2 == 100)
                        {
                            if (result > 0)
                            {
                                if (region1.startsWith(pref) && !region2.startsWith(pref))
                                {
                                    result = -1;
                                }
                            }
                            else if (result < 0)
                            {
                                if (region2.startsWith(pref) && !region1.startsWith(pref))
                                {
                                    result = 1;
                                }
                            }
                        }
                        else
                        {
                            result = p1 - p2;
                        }

                    }
                    return result;
                }
            };
            Collections.sort(list, comparator);
        }
    }

    /**
     * Returns the region's index in the china_region array, or 100 for a null or unlisted region;
     * the array is loaded again on every call.
     */
    private int getRegionPriority(String regionStr)
    {
        if (regionStr != null)
        {
            String[] prefRegions = getResources().getStringArray(R.array.china_region);
            for (int i = 0; i < prefRegions.length; i++)
            {
                if (regionStr.equals(prefRegions[i]))
                {
                    return i;
                }
            }
        }
        return 100;
    }
}
