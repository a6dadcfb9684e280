/*
 * Full-screen intro shown once: the first touch anywhere on the layout logs an analytics event and
 * closes it.
 */
package com.chinamobile.cmccwifi.newui;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;

import com.chinamobile.cmccwifi.activity.BaseActivity;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;

public class LingXiIntroActivity extends BaseActivity implements OnTouchListener {
	private ViewGroup lingxiIntro;
	private CMCCManager mCMCCManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lingxi_intro);
		mCMCCManager = ((CMCCApplication) getApplication()).getCMCCManager();
		lingxiIntro = (ViewGroup) findViewById(R.id.lingxi_introduce_layout);
		lingxiIntro.setOnTouchListener(this);
	}

	/**
	 * Returning true consumes the touch; the press (ACTION_DOWN) already triggers the event and
	 * finish, before any release.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		mCMCCManager.mobclickAgentOnEvent(LingXiIntroActivity.this, "lingxiIntro_btn", null);
		finish();
		return true;
	}

}
