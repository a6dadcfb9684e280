package com.chinamobile.cmccwifi.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * SIM 登录按钮：与 CountTextView 一样倒计时，倒数时在原文字后显示剩余秒数。
 */
public class CountTextViewSimLogin extends CountTextView {

	private CharSequence label;

	public CountTextViewSimLogin(Context context) {
		super(context);
	}

	public CountTextViewSimLogin(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 倒计时总时长和间隔（毫秒） */
	public void init(long totalMillis, long intervalMillis) {
		setStartCount(totalMillis, intervalMillis);
	}

	@Override
	public void start() {
		// This must be read before super.start, which calls countText at once. "Login" then shows
		// "Login(60s)".
		label = getText();
		super.start();
	}

	@Override
	protected CharSequence countText(long millisUntilFinished) {
		return (label == null ? "" : label) + "(" + (millisUntilFinished / 1000) + "s)";
	}
}
