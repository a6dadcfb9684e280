/*
 * A banner strip built in code. It holds a black message on the left and an action button on the
 * right, both centred vertically over a background drawable. initView sets the starting state:
 * hidden, with no button. showTip sets the text and can post hideTask to hide the strip again
 * after 3000 ms. hide uses INVISIBLE, so the strip keeps its layout space while hidden.
 */
package com.chinamobile.cmccwifi.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chinamobile.cmccwifi.R;

@SuppressLint("ViewConstructor")
public class WifiDetectorView extends RelativeLayout {

	public WifiDetectorView(Activity context) {
		super(context);

		RelativeLayout.LayoutParams detectorL = new RelativeLayout.LayoutParams(
				android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
				android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(detectorL);
		this.setBackgroundResource(R.drawable.bg_detector);

		this.messageView = new TextView(context);
		messageView.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams textL = new RelativeLayout.LayoutParams(
				android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
				android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
		textL.addRule(CENTER_VERTICAL);
		textL.addRule(ALIGN_PARENT_LEFT);
		this.addView(messageView, textL);

		this.actionButton = new Button(context);
		actionButton.setTextColor(Color.BLACK);
		actionButton.setBackgroundResource(R.drawable.btn1_detector);
		actionButton.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams btnL = new RelativeLayout.LayoutParams(
				android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
				android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
		btnL.addRule(CENTER_VERTICAL);
		btnL.addRule(ALIGN_PARENT_RIGHT);
		this.addView(actionButton, btnL);
		// The padding is 10 px on the left and right, 0 on top and 5 px at the bottom.
		this.setPadding(10, 0, 10, 5);
	}

	/**
	 * These fields are declared after the constructor but are assigned inside it.
	 */
	private TextView messageView;
	private Button actionButton;

	public void hide() {
		this.setVisibility(INVISIBLE);
	}

	/** Starts hidden, without the action button. */
	public void initView() {
		// GONE removes the button from layout, not just from view.
		actionButton.setVisibility(GONE);
		hide();
	}

	/** Shows a message; autoHide hides it again after 3 seconds. */
	public void showTip(String message, boolean autoHide) {
		// Any pending hideTask is cancelled first, so a new tip restarts the timer. For example,
		// an auto-hiding tip at 0 ms followed by another at 2000 ms stays up until 5000 ms. A
		// later tip without autoHide is not hidden by the earlier timer.
		removeCallbacks(hideTask);
		messageView.setText(message);
		// showTip always hides the button, and nothing in this class makes it visible again.
		actionButton.setVisibility(GONE);
		setVisibility(VISIBLE);
		if (autoHide) {
			postDelayed(hideTask, 3000);
		}
	}

	private final Runnable hideTask = new Runnable() {
		public void run() {
			hide();
		}
	};

}
