/*
 * A ListView that adds a hidden header above its rows and drives it through a four-state
 * pull-to-refresh machine from raw touch events. onTouchEvent records a start Y while the list is
 * at its top, turns finger travel into header padding at one third of the distance, and moves
 * between DONE, PULL_To_REFRESH and RELEASE_To_REFRESH. Releasing in RELEASE_To_REFRESH enters
 * REFRESHING and calls the registered listener. Each state change is drawn by one of three header
 * updaters, chosen by `which`, that differ only in which activity's static lastUpdateTime and
 * which string resources they show. setonRefreshListener must be called to enable pulling at all,
 * and onRefreshComplete pushes a new state from outside once the work ends.
 */
package com.chinamobile.cmccwifi.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.activity.HotAroundListActivity;
import com.chinamobile.cmccwifi.activity.RoamListActivity;
import com.chinamobile.cmccwifi.activity.RoamingRatesActivity;
import com.chinamobile.cmccwifi.utils.LogUtil2;

public class PullRefreshListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * RELEASE_To_REFRESH is 0 and PULL_To_REFRESH is 1, so the numbers do not follow the order of
	 * the gesture; the code compares states only for equality.
	 */
	public static final int PULL_To_REFRESH = 1;
	public static final int RELEASE_To_REFRESH = 0;
	public static final int REFRESHING = 2;
	public static final int DONE = 3;
	/**
	 * Starts as DONE in init and changes only in onTouchEvent and onRefreshComplete.
	 */
	private int state;
	private RotateAnimation flipAnimation;
	private RotateAnimation reverseFlipAnimation;
	/**
	 * Y of the touch where the current drag was first recorded; every pull distance is currentY
	 * minus this.
	 */
	private int startY;
	private LinearLayout headView;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;// 最后更新时间
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	/**
	 * 是否由松开刷新状态退回到下拉刷新状态
	 */
	private boolean isBack;
	private OnRefreshListener onRefreshListener;
	/**
	 * True once a drag start has been recorded for the current gesture; cleared on every ACTION_UP
	 * so the next gesture records its own start.
	 */
	private boolean isRecorded;
	/**
	 * Natural height of the header, used both as the negative top padding that hides it and as the
	 * threshold for RELEASE_To_REFRESH.
	 */
	private int headContentHeight;
	/**
	 * Changes only through setFirstItemIndex, because onScroll is empty; it defaults to 0, so
	 * without calls the list counts as scrolled to the top.
	 */
	private int firstItemIndex;
	/**
	 * False until a refresh listener is set; while false, onTouchEvent skips all pull handling and
	 * only forwards the event.
	 */
	private boolean isRefreshable;
	/**
	 * Picks the header updater: 0, 1 or 2. Any other value leaves the header unchanged on state
	 * changes. onRefreshComplete also overwrites it.
	 */
	public int which = 0;// 判断是哪个页面的ListView

	/**
	 * Pull gestures are recorded only while the value passed here is 0.
	 */
	public void setFirstItemIndex(int firstItemIndex) {
		this.firstItemIndex = firstItemIndex;
	}

	/**
	 * Empty, so registering this view as its own scroll listener in init tracks no position;
	 * firstItemIndex comes only from the setter.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	public PullRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * The header is measured before it is attached so its height is known, then hidden two ways:
	 * negative top padding equal to that height, and GONE.
	 */
	private void init(Context context) {
		headView = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.head, null);
		progressBar = ((ProgressBar) headView
				.findViewById(R.id.head_progressBar));
		tipsTextView = ((TextView) headView
				.findViewById(R.id.head_tipsTextView));
		lastUpdatedTextView = ((TextView) headView
				.findViewById(R.id.head_lastUpdatedTextView));
		arrowImageView = ((ImageView) headView
				.findViewById(R.id.head_arrowImageView));
		arrowImageView.setMinimumWidth(70);
		arrowImageView.setMinimumHeight(50);
		// The header has no parent yet, so it must be measured by hand; before any measure pass
		// getMeasuredHeight returns 0.
		measureView(headView);
		headContentHeight = headView.getMeasuredHeight();
		// Padding equal to minus the height shifts the content fully above the top edge; for
		// example, height 60 gives a top padding of -60.
		headView.setPadding(0, -1 * headContentHeight, 0, 0);
		headView.setVisibility(View.GONE);
		headView.invalidate();
		// 4.4及以上直接将分隔线去掉
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			headView.findViewById(R.id.line).setVisibility(View.GONE);
		}
		// Added as a non-selectable header with null data, so it takes list position 0 and the
		// adapter's rows follow it.
		addHeaderView(headView, null, false);
		setOnScrollListener(this);

		// Turns the arrow from 0 to -180 degrees about its centre in 250 ms and keeps the end pose
		// (fillAfter); used on entering RELEASE_To_REFRESH. The reverse animation undoes it in 200
		// ms.
		flipAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipAnimation.setInterpolator(new LinearInterpolator());
		flipAnimation.setDuration(250);
		flipAnimation.setFillAfter(true);
		reverseFlipAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseFlipAnimation.setInterpolator(new LinearInterpolator());
		reverseFlipAnimation.setDuration(200);
		reverseFlipAnimation.setFillAfter(true);

		state = DONE;
		isRefreshable = false;
	}

	/**
	 * Runs the pull state machine only when refreshable, then always passes the event to ListView
	 * so normal scrolling and clicks still work.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isRefreshable) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The start is taken here only when the list is at its top and nothing is recorded
				// yet; otherwise the first qualifying ACTION_MOVE records it.
				if (firstItemIndex == 0 && !isRecorded) {
					isRecorded = true;
					startY = (int) event.getY();// 手指按下时候的y坐标，用手指松开的坐标减去按下的坐标，也就是后面的currentY-startY
					LogUtil2.logVerbose("listview", "在down时候记录当前位置‘");
				}
				break;
			// On release, PULL_To_REFRESH snaps back to DONE without a refresh, and
			// RELEASE_To_REFRESH enters REFRESHING, shows the spinner header and notifies the
			// listener. A release during REFRESHING changes no state.
			case MotionEvent.ACTION_UP:
				if (state != REFRESHING) {
					if (state == PULL_To_REFRESH) {
						state = DONE;
						switch (which) {
						case 0:
							updateHotAroundHeader();// 热点
							break;
						case 1:
							updateRoamingRatesHeader();// 资费
							break;
						case 2:
							updateRoamListHeader();// 漫游
							break;
						}
						LogUtil2.logVerbose("listview", "由下拉刷新状态，到done状态");
					}
					// The block above leaves the state as DONE, so at most one of these two
					// transitions happens per release.
					if (state == RELEASE_To_REFRESH) {
						state = REFRESHING;
						switch (which) {
						case 0:
							updateHotAroundHeader();// 热点
							break;
						case 1:
							updateRoamingRatesHeader();// 资费
							break;
						case 2:
							updateRoamListHeader();// 漫游
							break;
						}
						notifyRefresh();
						LogUtil2.logVerbose("listview", "由松开刷新状态，到done状态");

					}
				}
				// Reset on every release, including during REFRESHING, so the next gesture
				// measures from its own start.
				isRecorded = false;
				isBack = false;
				break;
			case MotionEvent.ACTION_MOVE:
				int currentY = (int) event.getY();
				// When a drag begins while scrolled down, the start is recorded at the first move
				// made at the top, so the pull distance counts only from that point.
				if (!isRecorded && firstItemIndex == 0) {
					LogUtil2.logVerbose("listview", "在move时候记录下位置");
					isRecorded = true;
					startY = currentY;
				}
				// Travel is divided by 3 throughout, so the header follows the finger at a third
				// of its speed. With headContentHeight 60, a pull of at least 180 px reaches
				// RELEASE_To_REFRESH.
				if (state != REFRESHING && isRecorded) {

					if (state == RELEASE_To_REFRESH) {

						// Keeps the list pinned at its first row while the header is pulled.
						setSelection(0);

						// 往上推了,推到屏幕足够掩盖head的程度，但是还没有全部掩盖
						if (((currentY - startY) / 3 < headContentHeight)
								&& (currentY - startY) > 0) {
							state = PULL_To_REFRESH;
							switch (which) {
							case 0:
								updateHotAroundHeader();// 热点
								break;
							case 1:
								updateRoamingRatesHeader();// 资费
								break;
							case 2:
								updateRoamListHeader();// 漫游
								break;
							}
							LogUtil2.logVerbose("listview", "由松开刷新状态转变到下拉刷新状态");
						}
						// 一下子推到顶了
						else if (currentY - startY <= 0) {
							state = DONE;
							switch (which) {
							case 0:
								updateHotAroundHeader();// 热点
								break;
							case 1:
								updateRoamingRatesHeader();// 资费
								break;
							case 2:
								updateRoamListHeader();// 漫游
								break;
							}
							LogUtil2.logVerbose("listview", "由松开刷新状态转变到done状态");
						}
					}

					// 还没有到达显示松开刷新的时候,DOne或者是PULL_To_REFRESH状态
					if (state == PULL_To_REFRESH) {

						setSelection(0);
						// 下拉到可以进入RELEASE_TO_REFRESH的状态
						if ((currentY - startY) / 3 >= headContentHeight) {
							state = RELEASE_To_REFRESH;
							isBack = true;
							switch (which) {
							case 0:
								updateHotAroundHeader();// 热点
								break;
							case 1:
								updateRoamingRatesHeader();// 资费
								break;
							case 2:
								updateRoamListHeader();// 漫游
								break;
							}
							LogUtil2.logVerbose("listview",
									"由done或者下拉刷新状态转变到松开刷新");
						}
						// 上推到顶了
						else if (currentY - startY <= 0) {
							state = DONE;
							switch (which) {
							case 0:
								updateHotAroundHeader();// 热点
								break;
							case 1:
								updateRoamingRatesHeader();// 资费
								break;
							case 2:
								updateRoamListHeader();// 漫游
								break;
							}
							LogUtil2.logVerbose("listview",
									"由DOne或者下拉刷新状态转变到done状态");
						}
					}

					// done状态下
					if (state == DONE) {
						if (currentY - startY > 0) {
							state = PULL_To_REFRESH;
							switch (which) {
							case 0:
								updateHotAroundHeader();// 热点
								break;
							case 1:
								updateRoamingRatesHeader();// 资费
								break;
							case 2:
								updateRoamListHeader();// 漫游
								break;
							}
						}
					}

					// 更新headView的size
					if (state == PULL_To_REFRESH) {
						headView.setPadding(0, -1 * headContentHeight
								+ (currentY - startY) / 3, 0, 0);

					}

					// 更新headView的paddingTop
					if (state == RELEASE_To_REFRESH) {
						// Same formula written the other way round. Past the threshold it is 0 or
						// more, adding space above the header; travel 240 with height 60 gives 80
						// - 60 = 20.
						headView.setPadding(0, (currentY - startY) / 3
								- headContentHeight, 0, 0);
					}

				}
				break;
			default:
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	// 更新热点headView
	private void updateHotAroundHeader() {
		// Draws the header for the current state, with the time row taken from the static
		// HotAroundListActivity.lastUpdateTime and hidden when that is null. The other two
		// updaters follow the same pattern.
		switch (state) {
		case RELEASE_To_REFRESH:
			headView.setVisibility(VISIBLE);
			if (HotAroundListActivity.lastUpdateTime != null) {
				lastUpdatedTextView.setText("上次更新时间："
						+ HotAroundListActivity.lastUpdateTime);
				lastUpdatedTextView.setVisibility(VISIBLE);
			} else
				lastUpdatedTextView.setVisibility(GONE);
			arrowImageView.setVisibility(VISIBLE);
			progressBar.setVisibility(GONE);
			tipsTextView.setVisibility(VISIBLE);
			arrowImageView.clearAnimation();
			// clearAnimation first drops any kept end pose, so the flip always starts from 0
			// degrees.
			arrowImageView.startAnimation(flipAnimation);
			tipsTextView.setText(R.string.loosen_checking_around);
			LogUtil2.logVerbose("listview", "当前状态，松开刷新");
			break;
		case PULL_To_REFRESH:
			headView.setVisibility(VISIBLE);
			if (HotAroundListActivity.lastUpdateTime != null) {
				lastUpdatedTextView.setText("上次更新时间："
						+ HotAroundListActivity.lastUpdateTime);
				lastUpdatedTextView.setVisibility(VISIBLE);
			} else
				lastUpdatedTextView.setVisibility(GONE);
			progressBar.setVisibility(GONE);
			tipsTextView.setVisibility(VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(VISIBLE);
			// 是由RELEASE_To_REFRESH状态转变来的
			if (isBack) {
				isBack = false;
				arrowImageView.clearAnimation();
				arrowImageView.startAnimation(reverseFlipAnimation);
				tipsTextView.setText(R.string.pull_down_checking_around);
			} else {
				tipsTextView.setText(R.string.pull_down_checking_around);
			}
			LogUtil2.logVerbose("listview", "当前状态，下拉刷新");
			break;

		case REFRESHING:
			// The fixed padding of 15 at the top and 8 at the bottom replaces the drag padding, so
			// the header stays fully shown during the refresh wherever the finger was released.
			headView.setPadding(0, 15, 0, 8);
			headView.setVisibility(VISIBLE);
			if (HotAroundListActivity.lastUpdateTime != null) {
				lastUpdatedTextView.setText("上次更新时间："
						+ HotAroundListActivity.lastUpdateTime);
				lastUpdatedTextView.setVisibility(VISIBLE);
			} else
				lastUpdatedTextView.setVisibility(GONE);
			progressBar.setVisibility(VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(GONE);
			tipsTextView.setText(R.string.checking_around2);
			LogUtil2.logVerbose("listview", "当前状态,正在刷新...");
			break;
		case DONE:
			// Restores the hidden layout from init and the down-arrow image; the second setText
			// overwrites the literal, so the string resource is what remains.
			headView.setPadding(0, -1 * headContentHeight, 0, 0);
			headView.setVisibility(GONE);
			progressBar.setVisibility(GONE);
			arrowImageView.clearAnimation();
			arrowImageView.setImageResource(R.drawable.arrow_down);
			tipsTextView.setText("下拉刷新");
			tipsTextView.setText(R.string.pull_down_checking_around);
			LogUtil2.logVerbose("listview", "当前状态，done");
			break;
		default:
			break;
		}
	}

	// 更新资费headView
	private void updateRoamingRatesHeader() {
		// Same drawing as the hot-around updater, but reads RoamingRatesActivity.lastUpdateTime
		// and the rates strings.
		switch (state) {
		case RELEASE_To_REFRESH:
			headView.setVisibility(VISIBLE);
			if (RoamingRatesActivity.lastUpdateTime != null) {
				lastUpdatedTextView.setText("上次更新时间："
						+ RoamingRatesActivity.lastUpdateTime);
				lastUpdatedTextView.setVisibility(VISIBLE);
			} else
				lastUpdatedTextView.setVisibility(GONE);
			arrowImageView.setVisibility(VISIBLE);
			progressBar.setVisibility(GONE);
			tipsTextView.setVisibility(VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(flipAnimation);
			tipsTextView.setText(R.string.loosen_checking_around2);
			LogUtil2.logVerbose("listview", "当前状态，松开刷新");
			break;
		case PULL_To_REFRESH:
			headView.setVisibility(VISIBLE);
			if (RoamingRatesActivity.lastUpdateTime != null) {
				lastUpdatedTextView.setText("上次更新时间："
						+ RoamingRatesActivity.lastUpdateTime);
				lastUpdatedTextView.setVisibility(VISIBLE);
			} else
				lastUpdatedTextView.setVisibility(GONE);
			progressBar.setVisibility(GONE);
			tipsTextView.setVisibility(VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(VISIBLE);
			// 是由RELEASE_To_REFRESH状态转变来的
			if (isBack) {
				isBack = false;
				arrowImageView.clearAnimation();
				arrowImageView.startAnimation(reverseFlipAnimation);
				tipsTextView.setText(R.string.pull_down_checking_rates);
			} else {
				tipsTextView.setText(R.string.pull_down_checking_rates);
			}
			LogUtil2.logVerbose("listview", "当前状态，下拉刷新");
			break;

		case REFRESHING:
			headView.setPadding(0, 15, 0, 8);
			headView.setVisibility(VISIBLE);
			if (RoamingRatesActivity.lastUpdateTime != null) {
				lastUpdatedTextView.setText("上次更新时间："
						+ RoamingRatesActivity.lastUpdateTime);
				lastUpdatedTextView.setVisibility(VISIBLE);
			} else
				lastUpdatedTextView.setVisibility(GONE);
			progressBar.setVisibility(VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(GONE);
			tipsTextView.setText(R.string.checking_rates);
			LogUtil2.logVerbose("listview", "当前状态,正在刷新...");
			break;
		case DONE:
			headView.setPadding(0, -1 * headContentHeight, 0, 0);
			headView.setVisibility(GONE);
			progressBar.setVisibility(GONE);
			arrowImageView.clearAnimation();
			arrowImageView.setImageResource(R.drawable.arrow_down);
			tipsTextView.setText("下拉刷新");
			tipsTextView.setText(R.string.pull_down_checking_rates);
			LogUtil2.logVerbose("listview", "当前状态，done");
			break;
		default:
			break;
		}
	}

	// 更新漫游的listView的头部，直接更新最后更新的时间
	private void updateRoamListHeader() {
		// Same structure again, reading RoamListActivity.lastUpdateTime and the roam strings.
		switch (state) {
		case RELEASE_To_REFRESH:
			headView.setVisibility(VISIBLE);
			if (RoamListActivity.lastUpdateTime != null) {
				lastUpdatedTextView.setText("上次更新时间："
						+ RoamListActivity.lastUpdateTime);
				lastUpdatedTextView.setVisibility(VISIBLE);
			} else
				lastUpdatedTextView.setVisibility(GONE);
			arrowImageView.setVisibility(VISIBLE);
			progressBar.setVisibility(GONE);
			tipsTextView.setVisibility(VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(flipAnimation);
			tipsTextView.setText(R.string.loosen_checking_around3);
			LogUtil2.logVerbose("listview", "当前状态，松开刷新");
			break;
		case PULL_To_REFRESH:
			headView.setVisibility(VISIBLE);
			if (RoamListActivity.lastUpdateTime != null) {
				lastUpdatedTextView.setText("上次更新时间："
						+ RoamListActivity.lastUpdateTime);
				lastUpdatedTextView.setVisibility(VISIBLE);
			} else
				lastUpdatedTextView.setVisibility(GONE);
			progressBar.setVisibility(GONE);
			tipsTextView.setVisibility(VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(VISIBLE);
			// 是由RELEASE_To_REFRESH状态转变来的
			if (isBack) {
				isBack = false;
				arrowImageView.clearAnimation();
				arrowImageView.startAnimation(reverseFlipAnimation);
				tipsTextView.setText(R.string.pull_down_checking_roam);
			} else {
				tipsTextView.setText(R.string.pull_down_checking_roam);
			}
			LogUtil2.logVerbose("listview", "当前状态，下拉刷新");
			break;
		case REFRESHING:
			headView.setPadding(0, 15, 0, 8);
			headView.setVisibility(VISIBLE);
			if (RoamListActivity.lastUpdateTime != null) {
				lastUpdatedTextView.setText("上次更新时间："
						+ RoamListActivity.lastUpdateTime);
				lastUpdatedTextView.setVisibility(VISIBLE);
			} else
				lastUpdatedTextView.setVisibility(GONE);
			progressBar.setVisibility(VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(GONE);
			tipsTextView.setText(R.string.checking_roaming);
			LogUtil2.logVerbose("listview", "当前状态,正在刷新...");
			break;
		case DONE:
			headView.setPadding(0, -1 * headContentHeight, 0, 0);
			headView.setVisibility(GONE);
			progressBar.setVisibility(GONE);
			arrowImageView.clearAnimation();
			arrowImageView.setImageResource(R.drawable.arrow_down);
			tipsTextView.setText("下拉刷新");
			tipsTextView.setText(R.string.pull_down_checking_roam);
			LogUtil2.logVerbose("listview", "当前状态，done");
			break;
		default:
			break;
		}
	}

	/**
	 * Besides storing the listener, this is the only place pull handling is switched on. Passing
	 * null still enables it, and notifyRefresh then does nothing.
	 */
	public void setonRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
		isRefreshable = true;
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	/**
	 * Sets the state and page index from outside and redraws at once; for example, state DONE with
	 * which 1 hides the header through the rates updater. A state value outside the four constants
	 * reaches the default case and draws nothing.
	 */
	public void onRefreshComplete(int state, int which) {
		this.state = state;
		LogUtil2.logError("listview", "which=========" + which);
		this.which = which;
		switch (which) {
		case 0:
			updateHotAroundHeader();// 热点
			break;
		case 1:
			updateRoamingRatesHeader();// 资费
			break;
		case 2:
			updateRoamListHeader();// 漫游
			break;
		}
	}

	/**
	 * Called only on the release that enters REFRESHING; with no listener, the spinner header
	 * still shows until onRefreshComplete changes the state.
	 */
	private void notifyRefresh() {
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh();
		}
	}

	/**
	 * Measures a view that has no parent: the width spec comes from a zero parent spec, and the
	 * height is EXACTLY when the layout params give a positive height, otherwise UNSPECIFIED, so
	 * the view reports its natural height.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		// A view inflated with a null root gets no layout params, so a default of full width and
		// wrapped height is used.
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * Overload for BaseAdapter that forwards to ListView.setAdapter unchanged.
	 */
	public void setAdapter(BaseAdapter adapter) {
		super.setAdapter(adapter);
	}

}
