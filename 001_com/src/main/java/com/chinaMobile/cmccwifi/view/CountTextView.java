package com.chinamobile.cmccwifi.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 倒计时文本：点击后先问回调能否开始（isCountdownRunning 返回 true 才开始），然后回调
 * startCountdown 并按 setStartCount 给的总时长和间隔倒数；倒数中不可点，结束后恢复原文字。
 */
public class CountTextView extends TextView implements View.OnClickListener {

	private long totalMillis = 60 * 1000;
	private long intervalMillis = 1000;
	private CountDownTimer timer;
	private ICountTextView callBack;
	private CharSequence idleText;
	private boolean counting = false;

	public CountTextView(Context context) {
		super(context);
		setOnClickListener(this);
	}

	public CountTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public CountTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnClickListener(this);
	}

	/** 倒计时总时长和间隔（毫秒） */
	public void setStartCount(long totalMillis, long intervalMillis) {
		this.totalMillis = totalMillis;
		this.intervalMillis = intervalMillis;
	}

	public void setCallBack(ICountTextView callBack) {
		this.callBack = callBack;
	}

	public boolean isCounting() {
		return counting;
	}

	@Override
	public void onClick(View v) {
		if (counting) {
			return;
		}
		// With a callback, the click starts only when isCountdownRunning returns true. With no
		// callback, it always starts.
		if (callBack != null && !callBack.isCountdownRunning()) {
			return;
		}
		start();
		if (callBack != null) {
			callBack.startCountdown();
		}
	}

	/** 开始倒计时 */
	public void start() {
		// An earlier timer is stopped so that two timers never write the text.
		cancelTimer();
		// This is read before the countdown text replaces it, so reset can put the old text back.
		idleText = getText();
		counting = true;
		setEnabled(false);
		setText(countText(totalMillis));
		timer = new CountDownTimer(totalMillis, intervalMillis) {
			@Override
			public void onTick(long millisUntilFinished) {
				setText(countText(millisUntilFinished));
			}

			@Override
			public void onFinish() {
				reset();
			}
		};
		timer.start();
	}

	/** 取消倒计时并恢复 */
	public void cancel() {
		cancelTimer();
		if (counting) {
			reset();
		}
	}

	/** 倒数中显示的文字 */
	protected CharSequence countText(long millisUntilFinished) {
		// Whole seconds, rounded down: 59999 ms shows "59s" and 60000 ms shows "60s".
		return (millisUntilFinished / 1000) + "s";
	}

	private void reset() {
		counting = false;
		setEnabled(true);
		if (idleText != null) {
			setText(idleText);
		}
	}

	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// The ticks stop once the view leaves the window.
		cancelTimer();
		super.onDetachedFromWindow();
	}
}
