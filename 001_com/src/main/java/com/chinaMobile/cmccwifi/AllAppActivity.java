/*
 * Lists the device's installed apps as pages of up to 16 icons in a ViewPager with a circle
 * indicator. updateUI loads the list on a worker thread and posts it to mHandler. On the UI
 * thread, mHandler passes it to CircleFragmentAdapter, which works out the page count and gives
 * each page a GridViewFragment holding its slice. pageIndex follows the selected page, so
 * getPackageInfo can turn a position on the current page into an index in mygames.
 */
package com.chinamobile.cmccwifi;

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

import com.chinamobile.cmccwifi.datamodule.InstallPackageInfo;
import com.chinamobile.cmccwifi.fragment.GridViewFragment;
import com.chinamobile.cmccwifi.utils.Utils;
import com.chinamobile.cmccwifi.view.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class AllAppActivity extends FragmentActivity {
	ViewPager mPager;
	CircleFragmentAdapter mAdapter;
	CirclePageIndicator mIndicator;
	private LinearLayout title_back;
	private List<InstallPackageInfo> mygames;
	private int pageIndex;
	/**
	 * Page size shared by getItem's slicing and getPackageInfo's index math; both must use the
	 * same value or positions map to the wrong app.
	 */
	private int countPrePage = 16;
	private final int MSG_LOAD = 1001;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.allapp);
		mAdapter = new CircleFragmentAdapter(getSupportFragmentManager());
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
		title_back = (LinearLayout)findViewById(R.id.title_back);
		title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The listener is set on the indicator, which is bound to mPager, and this is the only
		// place pageIndex changes.
		mIndicator	.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}
			@Override
			public void onPageSelected(int position) {
				pageIndex = position;
			}
		});

		// Converts the 5dp dot radius to pixels, e.g. density 2.0 gives a 10px radius.
		final float density = getResources().getDisplayMetrics().density;

		mIndicator.setRadius(5 * density);
		mIndicator.setPageColor(0xFFE3E3E1);
		mIndicator.setFillColor(0xFFFEB478);
		mIndicator.setStrokeWidth(0);
		updateUI();
	}
	class CircleFragmentAdapter extends FragmentPagerAdapter {
		private List<InstallPackageInfo> installedApps;
		private int mCount;
		public CircleFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Slice for one page, e.g. position 2 gives start 32 and end 48; with 40 apps end is
			// cut to 40, so the page holds 8 apps.
			int start = 0;
			if(position>0)
				start = position*countPrePage;
			
			int end = (position+1)*countPrePage;
			if(end > installedApps.size())
				end = installedApps.size();
			List<InstallPackageInfo> appList = new ArrayList<InstallPackageInfo>();
			for(int i=start;i<end;i++){
				appList.add(installedApps.get(i));
			}
			Fragment fragment = new GridViewFragment();
			((GridViewFragment)fragment).setData(appList);
			return fragment;
		}
		@Override
		public int getCount() {
			return mCount;
		}
		@Override
		public CharSequence getPageTitle(int position) {
			return null;
		}
		/**
		 * Counts below 1 are ignored and counts above 10 are capped, so at most ten pages show;
		 * apps past 160 get no page.
		 */
		public void setCount(int count) {
			if (count > 10) {
				count = 10;
			}
			if (count > 0) {
				mCount = count;
				notifyDataSetChanged();
			}
		}
		public void setAllApps(List<InstallPackageInfo> apps){
			this.installedApps = apps;
			if(installedApps!=null && installedApps.size()>0){
				int num = installedApps.size();
				// Rounds up: 35 apps give 2 full pages and remainder 3, so count becomes 3.
				int count = num/countPrePage;
				int remainder = num%countPrePage;
				if(remainder>0){
					count++;
				}
				this.setCount(count);
			}
		}
	}
	
	public InstallPackageInfo getPackageInfo(int item) {
		// Example: on page 1, grid item 3 maps to 1*16+3 = 19 in mygames.
		int itemIndex = pageIndex*countPrePage + item;
		if(mygames!=null && mygames.size()>itemIndex)
			return mygames.get(itemIndex);
		return null;
	}
	public void updateUI(){
		Thread t = new Thread(new Runnable(){
			@Override
			public void run() {
				// Runs off the UI thread; the result reaches the views only through the MSG_LOAD
				// message below.
				mygames = Utils.getInstalledPackages(getPackageManager(),true);
				System.out.println(mygames.size());
				Message msg = mHandler.obtainMessage(MSG_LOAD, mygames);
				mHandler.sendMessage(msg);
			}
		});
		t.start();
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_LOAD:
				// An empty list leaves the pager untouched; otherwise pages are rebuilt and the
				// indicator returns to the first page.
				if(msg.obj != null){
					List<InstallPackageInfo> apps = (List<InstallPackageInfo>)msg.obj;
					if(apps.size()>0){
						mAdapter.setAllApps(apps);
						mAdapter.notifyDataSetChanged();
						mPager.setVisibility(View.VISIBLE);
						mIndicator.setCurrentItem(0);
					}
				}
				break;
			default:
				break;
			}
		}
	};
}
