/*
 * Guide screen for the auto-offline setting. The setting button logs an analytics event and opens
 * RemindSettingActivity, and the skip text logs its own event. Both events carry netType, and both
 * actions finish this screen so going back does not return to it.
 */
package com.chinamobile.cmccwifi.newui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.chinamobile.cmccwifi.BaseActivity;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.RemindSettingActivity;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;

public class IntroduceGuideActivity extends BaseActivity implements OnClickListener{

	private CMCCManager mCMCCManager;
	private Button settingAutoOffline;
	private TextView skipBtn;
	private String netType = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.auto_offline_guide);
		
		mCMCCManager = ((CMCCApplication) getApplication()).getCMCCManager();
		
		// May be null when the extra is missing; it is sent as the "ssid" value of both analytics
		// events.
		netType = getIntent().getStringExtra("netType");
		
		settingAutoOffline = (Button) findViewById(R.id.setting_auto_offline_btn);
		settingAutoOffline.setOnClickListener(this);
		skipBtn = (TextView) findViewById(R.id.skip_btn);
		skipBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_auto_offline_btn:
			mCMCCManager.mobClickAgentOnEvent(IntroduceGuideActivity.this, "setting_auto_offline_btn", new String[][]{{"ssid",netType}});
			Intent intent = new Intent(IntroduceGuideActivity.this, RemindSettingActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.skip_btn:
			mCMCCManager.mobClickAgentOnEvent(IntroduceGuideActivity.this, "skip_btn", new String[][]{{"ssid",netType}});
			finish();
			break;
		default:
			break;
		}
	}

}
