package com.chinamobile.cmccwifi.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * 下拉刷新布局：设置了 CanChildScrollUpCallback 时由它决定子视图能否上滑（能上滑就不触发刷新）。
 */
public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {

	public interface CanChildScrollUpCallback {
		boolean isChildScrollUp();
	}

	private CanChildScrollUpCallback canChildScrollUpCallback;

	public CustomSwipeRefreshLayout(Context context) {
		super(context);
	}

	public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Passing null goes back to the default check.
	 */
	public void setCanChildScrollUpCallback(CanChildScrollUpCallback callback) {
		this.canChildScrollUpCallback = callback;
	}

	@Override
	public boolean canChildScrollUp() {
		// When set, the callback replaces the default check entirely. Returning true blocks
		// pull-to-refresh.
		if (canChildScrollUpCallback != null) {
			return canChildScrollUpCallback.isChildScrollUp();
		}
		return super.canChildScrollUp();
	}
}
