package com.chinamobile.cmccwifi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * 登录弹窗的根布局：向下快速滑动时通知 OnGestrueListener（弹窗据此关闭）。
 */
public class CustomGestureLayout extends LinearLayout {

	public interface OnGestrueListener {
		void onGesture();
	}

	/** 触发所需的最小竖直滑动距离（dp） */
	private static final int MIN_FLING_DISTANCE_DP = 50;

	private OnGestrueListener onGestrueListener;
	private final GestureDetector gestureDetector;

	public CustomGestureLayout(Context context) {
		this(context, null);
	}

	public CustomGestureLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This is 50dp. At density 3 the finger must move more than 150px down.
		final float minDistance = MIN_FLING_DISTANCE_DP * context.getResources().getDisplayMetrics().density;
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down lets this layout receive the moves and the fling that follow.
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The first event can be null when the detector never saw the down.
				if (e1 == null || e2 == null) {
					return false;
				}
				float dy = e2.getY() - e1.getY();
				float dx = e2.getX() - e1.getX();
				// Only downward flings count, and only when they are more vertical than
				// horizontal.
				if (dy > minDistance && Math.abs(dy) > Math.abs(dx)) {
					if (onGestrueListener != null) {
						onGestrueListener.onGesture();
					}
					return true;
				}
				return false;
			}
		});
	}

	public void setOnGestrueListener(OnGestrueListener listener) {
		this.onGestrueListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// This feeds the detector without intercepting. Children keep their touches, and a fling
		// over them still counts.
		gestureDetector.onTouchEvent(ev);
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
	}
}
