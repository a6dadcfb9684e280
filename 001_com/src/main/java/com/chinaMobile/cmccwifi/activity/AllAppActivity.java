/*
 * Shows the installed packages as a swipeable grid, sixteen per page. onCreate wires up the pager,
 * the circle indicator and the back button, then starts loadApps. loadApps reads the package list
 * on a worker thread and posts it to the handler. The handler passes the list to the adapter,
 * which builds one GridViewFragment per page. getPackageInfo uses currentPage, kept current by the
 * page listener, to map a position within the visible page back to the shared packageInfos list.
 */
package com.chinamobile.cmccwifi.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.datamodule.InstallPackageInfo;
import com.chinamobile.cmccwifi.fragment.GridViewFragment;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.Utils;
import com.chinamobile.cmccwifi.utils.WindowUtils;
import com.chinamobile.cmccwifi.view.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class AllAppActivity extends FragmentActivity {
    private ViewPager viewPager;
    private AppPagerAdapter adapter;
    private CirclePageIndicator indicator;
    /**
     * Items per page. The adapter's page slicing and getPackageInfo's index math both rely on this
     * value, so they only agree while it stays the same.
     */
    private int pageSize = 16;
    private int currentPage;

    private List<InstallPackageInfo> packageInfos;
    private final int MSG_APPS_LOADED = 1001;
    /**
     * Runs on the thread that created the activity, so the adapter and views are only touched
     * there. A null or empty list leaves the pager as it was, with zero pages.
     */
    private Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==MSG_APPS_LOADED){
                if(msg.obj!=null){
                    List<InstallPackageInfo>items=(List<InstallPackageInfo>)msg.obj;
                    if(items.size()>0){
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                        viewPager.setVisibility(View.VISIBLE);
                        indicator.setCurrentItem(0);
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowUtils.setFullScreenStyle(this);
        setContentView(R.layout.allapp);

        adapter = new AppPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(adapter);

        indicator = (CirclePageIndicator)findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);

        LinearLayout title_back=(LinearLayout) findViewById(R.id.title_back);
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Remembered so getPackageInfo can turn a position within this page into an index
                // in the full list.
                currentPage=position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Set circle indicator radius
        final float density = getResources().getDisplayMetrics().density;
        // The radius is in pixels: 5 dp scaled by screen density, for example 10 px at density 2.
        indicator.setRadius(5 * density);

        indicator.setPageColor(0xffe3e3e1);

        indicator.setFillColor(0xfffeb478);
        indicator.setStrokeWidth(0);

        // Called last so the adapter, pager and indicator exist before the handler's message can
        // arrive.
        loadApps();
    }

    /**
     * 应用分页
     *
     */
    class AppPagerAdapter extends FragmentPagerAdapter {

        public AppPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

        /**
         * Copies one page's slice into a new list. With 37 items, page 2 covers start 32 to end
         * 48, and the end is clamped to 37, so the fragment gets items 32 to 36.
         */
        @Override
        public Fragment getItem(int position) {
            int start = 0;
            if (position > 0) {
                start = position * pageSize;
            }
            int end = pageSize * (position + 1);
            if (end > items.size()) {
                end = items.size();
            }
            List<InstallPackageInfo> pageApps = new ArrayList<InstallPackageInfo>();
            for (int i = start; i < end; i++) {
                pageApps.add(items.get(i));
            }

            GridViewFragment fragment = new GridViewFragment();

            fragment.setAppList(pageApps);
            return fragment;
        }

        @Override
        public int getCount() {
            return pageCount;
        }
        /**
         * A zero or negative count is ignored, so the previous page count and data stay in place.
         */
        public void setPageCount(int pageCount) {
            if (pageCount>0) {
                this.pageCount = pageCount;
                notifyDataSetChanged();
            }
        }
        /**
         * Rounds up when dividing into pages. For example, 37 items give 2 full pages plus a
         * remainder of 5, so 3 pages.
         */
        public void setItems(List<InstallPackageInfo> items) {
            this.items = items;
            if (this.items != null && this.items.size() > 0) {
                int totalSize = this.items.size();
                int pageCount = totalSize / pageSize;
                if (totalSize % pageSize > 0) {
                    pageCount++;
                }
                setPageCount(pageCount);
            }
        }

        private List<InstallPackageInfo> items;

        private int pageCount;
    }


    /**
     * Example: on page 1, position 3 maps to index 19. Returns null if the index is past the end
     * or the list has not loaded yet.
     */
    public InstallPackageInfo getPackageInfo(int position){
        int index=currentPage*pageSize+position;
        if(packageInfos!=null&&packageInfos.size()>index)
        return packageInfos.get(index);

        return null;
    }
    public void loadApps(){
        new Thread(new Runnable() {
            public void run() {
                // Runs off the main thread. packageInfos is written here and read on the main
                // thread by getPackageInfo; the same list also goes to the handler through the
                // message.
                packageInfos=Utils.getInstalledPackages(getPackageManager(),true);
                System.out.println(packageInfos.size());
                Message msg=handler.obtainMessage(MSG_APPS_LOADED, packageInfos);
                handler.sendMessage(msg);
            }
        }).start();
    }
}
