/*
 * ViewPager that moves to the next page every five seconds and wraps from the last page to the
 * first. A java.util.Timer runs PageSwitchTask on its own thread. That task posts pageSwitcher to
 * a Handler, so the page change happens on the thread that created the pager. Indicator calls are
 * forwarded to the parent AutoScrollViewPager.
 */
package com.chinamobile.cmccwifi.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时自动翻页的ViewPager
 *
 */
public class AutoViewPager extends ViewPager {

	private int currentPage;
	private Timer timer;

	public boolean paused;

	/**
	 * Handler() binds to the looper of the thread that constructs the view.
	 */
	private PagerHandler pagerHandler = new PagerHandler();

	private Runnable pageSwitcher = new Runnable() {
		@Override
		public void run() {
			currentPage = getCurrentItem();
			// With 4 pages, item 3 wraps to 0 and item 1 moves to 2.
			if (currentPage == getAdapter().getCount() - 1) {
				currentPage = 0;
			} else {
				currentPage++;
			}
			setCurrentItem(currentPage);
		}
	};

	public AutoViewPager(Context context) {
		super(context);
	}

	public AutoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 开启播放
	 */
	public void startAutoScroll() {
		paused = false;
		// A new Timer is created after stop because a cancelled Timer cannot take new tasks;
		// calling start twice without stop puts two tasks on one timer.
		if (timer == null) {
			timer = new Timer();
		}
		// The first switch comes after 5000 ms, then one every 5000 ms.
		timer.schedule(new PageSwitchTask(), 5000, 5000);
	}

	/**
	 * 结束播放
	 */
	public void stopAutoScroll() {
		paused = true;
		if (timer != null) {
			// Cancelling stops future runs, but a switch already posted to the handler can still
			// run.
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * 初始化导航栏
	 */
	public void initIndicators(int len) {
		Object obj = getParent();
		if (obj instanceof AutoScrollViewPager) {
			((AutoScrollViewPager) obj).createIndicators(len);
		}
	}

	/**
	 * 更新导航栏
	 */
	public void updateIndicator(int nextPage) {
		((AutoScrollViewPager) getParent()).selectIndicator(nextPage);
	}

	private class PageSwitchTask extends TimerTask {
		public void run() {
			// Runs on the timer thread, so the page change is handed to the handler rather than
			// done here.
			pagerHandler.post(pageSwitcher);
		}
	}

	private static class PagerHandler extends Handler {

		private PagerHandler() {
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	}
}
