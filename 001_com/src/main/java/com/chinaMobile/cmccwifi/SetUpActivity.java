/*
 * Builds the settings screen, where each row layout gets its own click listener built around this
 * activity, and a status line sums up the time and traffic limit reminders. On every resume, the
 * status text, analytics hook, logout button and keep-login arrow are refreshed from the
 * CMCCManager settings, so settings changed elsewhere show up on return. Results for request code
 * 0 that come back OK are passed on to this activity's caller, closing the screen.
 */
package com.chinamobile.cmccwifi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.DeviceUtil;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.umeng.analytics.MobclickAgent;

public class SetUpActivity extends Activity {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		RunLogCat.e(SetUpActivity.class.getSimpleName(), "onCreate()");
		
		deviceId = DeviceUtil.getDeviceId(this);

		// Without a manager, the app is relaunched from WelcomeActivity in a new task and
		// System.exit ends the process, so the rest of onCreate only runs when a manager exists.
		if (((CMCCApplication) getApplication()).getCmccManager() == null) {
			Intent intent = new Intent(this, WelcomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
			System.exit(0);
		}
		
		((CMCCApplication) getApplication()).getCmccManager().getStatistics().onEvent(ConstantDefine.SETUP_PAGE);
		
		setContentView(R.layout.setup_layout);
		
		cmccManager = ((CMCCApplication) getApplication()).getCmccManager();

		keepLoginLayout = (LinearLayout) findViewById(R.id.KeepLoginLayout);
		accountLayout = (LinearLayout) findViewById(R.id.accountLayout);
		statusText = (TextView) findViewById(R.id.statusText);
		keepLoginIcon = (ImageView) findViewById(R.id.LoginIcon);
		
		keepLoginLayout.setOnClickListener(new SetUpAccountListener(this));

		limitLayout = (LinearLayout) findViewById(R.id.LimitLayout);
		limitLayout.setOnClickListener(new SetUpLimitListener(this));
		
		accountLayout.setOnClickListener(new SetUpFlowListener(this));

		networkLayout = (LinearLayout) findViewById(R.id.networkLayout);
		networkLayout.setOnClickListener(new SetUpKeepLoginListener(this));
		
		securityLayout = (LinearLayout) findViewById(R.id.securityLayout);
		securityLayout.setOnClickListener(new SetUpNetworkListener(this));

		notifyLayout = (LinearLayout) findViewById(R.id.notifyLayout);
		notifyLayout.setOnClickListener(new SetUpSecurityListener(this));

		flowLayout = (LinearLayout) findViewById(R.id.flowLayout);
		flowLayout.setOnClickListener(new SetUpNotifyListener(this));

		aboutLayout = (LinearLayout) findViewById(R.id.aboutLayout);
		aboutLayout.setOnClickListener(new SetUpAboutListener(this));
		
		logoutButton = (Button) findViewById(R.id.logoutButton);
		
		logoutLayout = (LinearLayout) findViewById(R.id.LogoutLayout);
		logoutLayout.setOnClickListener(new SetUpLogoutListener(this));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	public void showLogoutButton() {
		logoutButton.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Composes the line from whichever limits are on: the time phrase with $time replaced, then
	 * the flow phrase with $flow replaced, joined by 或, prefixed once with 上网 and closed with 后下线.
	 * With only the flow limit on at 500, the builder is still empty in the flow branch, so that
	 * branch adds the 上网 prefix, giving 上网 + flow phrase(500) + 后下线.
	 */
	public void updateStatusText() {
		StringBuilder stringBuilder = new StringBuilder();
		if (cmccManager.getSettings().is_remind_time_limit_on
			|| cmccManager.getSettings().is_remind_flow_limit_on) {
			if (cmccManager.getSettings().is_remind_time_limit_on) {
				stringBuilder.append("上网");
				int time = cmccManager.getSettings().remind_time_limit_min;
				stringBuilder.append(getResources().getString(R.string.setup_has_set_up_time)
					.replace("$time", time + ""));
			}
			
			if (cmccManager.getSettings().is_remind_flow_limit_on) {
				// A non-empty builder means the time phrase is already there, so only the
				// connector is needed.
				if (stringBuilder.length() > 0) {
					stringBuilder.append("或");
				} else {
					stringBuilder.append("上网");
				}
				
				int flow = cmccManager.getSettings().remind_flow_limit_mb;
				stringBuilder.append(getResources().getString(R.string.setup_has_set_up_flow)
						.replace("$flow", flow + ""));
			}
			
			stringBuilder.append("后下线");
			statusText.setText(stringBuilder.toString());
		} else {
			stringBuilder.append(getResources().getString(R.string.setup_not_set_up_option));
			statusText.setText(stringBuilder.toString());
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 0 with RESULT_OK is forwarded, closing this screen along with the
		// data; every other result is ignored.
		if (requestCode == 0) {
			switch (resultCode) {
			case RESULT_OK:
				setResult(RESULT_OK, data);
				finish();
				break;
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		updateStatusText();
		
		if (cmccManager == null) {
			finish();
		} else {
			if (cmccManager != null) {
				// The analytics flag is re-read on each resume, and onPause uses that same value,
				// so the resume and pause calls to MobclickAgent stay paired.
				useUmeng = "1".equals(cmccManager.getSettings().use_umeng);
			}
			
			if (useUmeng) {
				MobclickAgent.onResume(this);
			}
			
			// The button is only ever made visible here and never hidden, so once the login flag
			// is seen it stays shown for the life of this activity.
			if (MainActivity.isLoggedIn) {
				showLogoutButton();
			}
			
			// The arrow icon is chosen from the current keep-login setting: up when on, down when
			// off.
			if (cmccManager.getSettings().is_keep_login) {
				keepLoginIcon.setImageResource(R.drawable.set_arrows_up_on);
			} else {
				keepLoginIcon.setImageResource(R.drawable.set_arrows_down_on);
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();

		if (useUmeng) {
			MobclickAgent.onPause(this);
		}
	}

	private TextView statusText;
	private LinearLayout keepLoginLayout;
	private LinearLayout accountLayout;
	private LinearLayout limitLayout;
	private LinearLayout networkLayout;
	private LinearLayout securityLayout;
	private LinearLayout notifyLayout;
	private LinearLayout flowLayout;
	private LinearLayout aboutLayout;
	private LinearLayout logoutLayout;
	ImageView keepLoginIcon;
	private Button logoutButton;
	
	private String deviceId;
	private boolean useUmeng;
	CMCCManager cmccManager;
}
