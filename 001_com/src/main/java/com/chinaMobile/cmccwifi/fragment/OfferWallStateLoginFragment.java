/*
 * Shows the offer-wall start-login screen: a login button, a hidden logging-in indicator with a
 * loading animation, and the user's score and WiFi time read from the hosting
 * OfferWallActivityNew. The host must be that activity, because onCreateView casts getActivity()
 * and every later read goes through it. refreshScore is public so the host can update the numbers
 * once score info arrives, and onDetach clears the support Fragment's child manager field by
 * reflection.
 */
package com.chinamobile.cmccwifi.fragment;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.utils.SharedPrefs;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.view.OfferWallActivityNew;

import java.lang.reflect.Field;

public class OfferWallStateLoginFragment extends Fragment {
	private View rootView;
	private LinearLayout loggingInLayout;
	private OfferWallActivityNew offerWallActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		offerWallActivity = (OfferWallActivityNew) getActivity();
		rootView = inflater.inflate(R.layout.offer_wall_start_login, container,
				false);
		initViews();
		return rootView;
	}

	/**
	 * Resets the application's authCount to 0 each time the view is built, before the login button
	 * is wired.
	 */
	private void initViews() {
		((CMCCApplication) offerWallActivity.getApplication()).getCmccManager().authCount = 0;
		Button loginButton = (Button) rootView
				.findViewById(R.id.btn_start_login);
		loggingInLayout = (LinearLayout) rootView
				.findViewById(R.id.ll_logining);
		loginButton.setVisibility(View.VISIBLE);
		loggingInLayout.setVisibility(View.GONE);
		
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // The indicator is shown first, then the host is asked to retry attaching to WiFi,
                // and nothing in this class hides the indicator again.
                loggingInLayout.setVisibility(View.VISIBLE);
                offerWallActivity.retryAttachWifi();
            }
        });

        // The flag defaults to true, so the button stays enabled when the flag was never stored,
        // and false disables it and shows a paused label.
        if (!SharedPrefs.getBoolean(getActivity(), "share_prefer_cmcc_web_free_is_available",
                true)) {
			loginButton.setEnabled(false);
			loginButton
					.setBackgroundResource(R.drawable.score_start_login_btn_unable_shape);
			loginButton.setTextColor(Color.parseColor("#6cb6f7"));
			loginButton.setText("暂停使用");
		} else {
			loginButton.setEnabled(true);
			loginButton
					.setBackgroundResource(R.drawable.score_start_login_btn_background_selector);
			loginButton.setTextColor(Color.WHITE);
		}

		// 加载动画
		ImageView loadingImage = (ImageView) rootView
				.findViewById(R.id.loading_image);
		// 加载动画
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
				offerWallActivity, R.anim.loading_progress);
		// 使用ImageView显示动画
		LinearInterpolator lin = new LinearInterpolator();
		// A linear interpolator keeps the loading animation at constant speed; here the animation
		// is only attached to the image, not started.
		hyperspaceJumpAnimation.setInterpolator(lin);
		loadingImage.setAnimation(hyperspaceJumpAnimation);
		refreshScore();
	}

	/**
	 * 刷新分数显示
	 */
	public void refreshScore() {
		// Returns silently until the host has score info, and rootView must already be inflated,
		// which holds when the call comes from initViews.
		if (offerWallActivity == null
				|| offerWallActivity.getScoreInfo() == null) {
			return;
		}
		haveTimeView = (TextView) rootView.findViewById(R.id.tv_have_time);
		haveTimeView.setText(getTotalTimeText());
		((TextView) rootView.findViewById(R.id.tv_score_num)).setText(String
				.valueOf(offerWallActivity.getScoreInfo().getScore()));
	}

	TextView haveTimeView = null;

	/**
	 * 获取总共的WiFi时长，最多显示999分钟
	 */
	private String getTotalTimeText() {
		// Total seconds is the product of the two score-info values, capped at 999 minutes. For
		// example, 120 times 600 gives 72000 seconds, which is 1200 minutes, so it is clamped to
		// 59940 seconds before being passed on multiplied by 1000.
		int seconds = offerWallActivity.getScoreInfo().getTotalTimeLong()
				* offerWallActivity.getScoreInfo().getTotalSeconds();
		if (seconds / 60 > 999) {
			seconds = 999 * 60;
		}
		return CmccWifiUtils.formatElapsedTime(seconds * 1000);
	}

	/**
	 * Clears the support library's child fragment manager via reflection.
	 *
	 * @throws java.lang.RuntimeException
	 *             if the field cannot be found or set
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	public void onDetach() {
		// The parent detach finishes before the field is cleared.
		super.onDetach();
		try {
			Field childFMField = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFMField.setAccessible(true);
			childFMField.set(this, null);
		} catch (NoSuchFieldException | IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
