/*
 * Shows a five-page introduction in a ViewPager that moves forward by itself every two seconds;
 * the last page has a button that opens the welcome screen. A Timer thread posts a message every
 * two seconds, and the handler changes the page on the main thread. onPageSelected keeps
 * currentPage in step with manual swipes, so the automatic advance carries on from the page on
 * screen. The timer is cancelled when the last page is reached, and onDestroy cancels it again and
 * drops pending messages.
 */
package com.chinamobile.cmccwifi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.adapter.NavigationPageAdapter;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.WindowUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class NavigationActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	private static final String TAG = "NavigationActivity";
	private ViewPager viewPager;
	ArrayList<View> pageViews = new ArrayList<View>();
	private Timer timer = new Timer();
	/**
	 * Index of the page on screen, 0 to 4; written by both the handler and onPageSelected.
	 */
	private int currentPage = 0;
	/**
	 * Message code the timer posts, also used to remove pending ticks in onDestroy.
	 */
	private final int switchMessage = 1000;

	@Override
	protected void assignViews() {
		super.assignViews();
		viewPager = (ViewPager) findViewById(R.id.vp_navigation);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowUtils.adjustWindow(this);
		setContentView(R.layout.activity_navigation);
		// Must follow setContentView, because it looks the pager up in the inflated layout, and
		// precede initPages, which uses it.
		assignViews();
		initPages();
		startAutoSwitch();
	}

	/**
	 * 页面自动切换
	 */
	private void startAutoSwitch() {
		// The TimerTask runs on the timer's own thread, so it only posts to the handler; the first
		// tick comes after 2 s, then one every 2 s.
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				Message msg = handler.obtainMessage(switchMessage);
				handler.sendMessage(msg);
			}
		}, 2 * 1000, 2 * 1000);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == switchMessage) {
				// E.g. from page 3 it moves to 4, the fifth and last page, and the timer is then
				// cancelled so paging stops there.
				++currentPage;
				viewPager.setCurrentItem(currentPage);
				if (currentPage >= 4) {
					currentPage = 0;
					timer.cancel();
				}
			}
		}
	};
	
	private void initPages() {
		Intent intent = getIntent();
		
		View firstView = LayoutInflater.from(this).inflate(R.layout.navigation_first, null);
		View secondView = LayoutInflater.from(this).inflate(R.layout.navigation_second, null);
		View threeView = LayoutInflater.from(this).inflate(R.layout.navigation_three, null);
		View fourthView = LayoutInflater.from(this).inflate(R.layout.navigation_fourth, null);
		View fifthView = LayoutInflater.from(this).inflate(R.layout.navigation_fifth, null);
		pageViews.add(firstView);
		pageViews.add(secondView);
		pageViews.add(threeView);
		pageViews.add(fourthView);
		pageViews.add(fifthView);
		TextView leaveNavigationView = (TextView) fifthView.findViewById(R.id.btn_navigation_experience);
		leaveNavigationView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent welcomeIntent = new Intent(NavigationActivity.this, WelcomeActivity.class);
				// Clears any screens above an existing welcome screen and reuses it if it is
				// already on top; finish then closes this one.
				welcomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				welcomeIntent.putExtra("navigation_experience", "agree");
				welcomeIntent.putExtra("welcome_versioncode", 701216);
				Intent mIntent = getIntent();
				// The agreement flags are passed on only when this screen was opened with is_agree
				// set to true.
				if (mIntent!=null && mIntent.getBooleanExtra("is_agree", false)) {
					LogUtil2.logInfo(TAG, "同意协议");
					welcomeIntent.putExtra("is_agree_with_permissions", mIntent.getBooleanExtra("is_agree_with_permissions", false));
					welcomeIntent.putExtra("is_agree", mIntent.getBooleanExtra("is_agree", false));
				}
				startActivity(welcomeIntent);
				finish();
			}
		});
		viewPager.setAdapter(new NavigationPageAdapter(pageViews));
		viewPager.setOnPageChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		pageViews.clear();
		pageViews = null;
		// Drops a tick that was already posted, so the handler does not move the pager after
		// destruction.
		handler.removeMessages(switchMessage);
		timer.cancel();
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the automatic advance in step with manual swipes.
		currentPage = position;
	}

}
