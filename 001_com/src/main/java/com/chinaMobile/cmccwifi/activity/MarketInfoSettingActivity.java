/*
 * Shows the on/off state of the market info preference and toggles it on tap. onResume redraws
 * from manager.getMperferce(). A click reads the same flag, saves its opposite with
 * CmccWifiUtils.saveBoolean, updates the image and text directly and records an analytics event.
 */
package com.chinamobile.cmccwifi.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.CommonHelper;
import com.chinamobile.cmccwifi.utils.WindowUtils;

public class MarketInfoSettingActivity extends BaseActivity implements OnClickListener{
	private ImageView switchButton;
	private CMCCManager manager;
	private TextView description;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowUtils.applyWindowStyle(this);
		setContentView(R.layout.activity_marketinfo_setting);
        manager = ((CMCCApplication) getApplication()).getCmccManager();
        
        ((LinearLayout) findViewById(R.id.back)).setOnClickListener(this);
        LinearLayout marketInfo = (LinearLayout) findViewById(R.id.market_info_switch);
        switchButton = (ImageView) findViewById(R.id.market_info_swtich_btn);
        marketInfo.setOnClickListener(this);
        description = (TextView) findViewById(R.id.description);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		refreshSwitchState();
	}

	private void refreshSwitchState() {
		// Rereads the flag on every resume, so changes made elsewhere show when the screen
		// returns.
		boolean is_on = manager.getMperferce().is_market_info_switch_on;
		if (is_on) {
			switchButton.setImageResource(R.drawable.icon_onoff_on);
			description.setText(getString(R.string.market_info_turn_on_description));
		} else {
			switchButton.setImageResource(R.drawable.change_wifi_icon_check_btn);
			description.setText(getString(R.string.market_info_turn_off_description));
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.market_info_switch:
			// The old value is read once and drives both the saved value and the event name.
			boolean is_on = manager.getMperferce().is_market_info_switch_on;
			if (is_on) {
				CmccWifiUtils.saveBoolean(MarketInfoSettingActivity.this, "is_market_info_switch_on", false);
				switchButton.setImageResource(R.drawable.change_wifi_icon_check_btn);
				description.setText(getString(R.string.market_info_turn_off_description));
			} else {
				CmccWifiUtils.saveBoolean(MarketInfoSettingActivity.this, "is_market_info_switch_on", true);
				switchButton.setImageResource(R.drawable.icon_onoff_on);
				description.setText(getString(R.string.market_info_turn_on_description));
			}
			String event;
			// The event name follows the value before the toggle: a switch that was on records
			// "on_favouable_information".
			if (is_on) {
				event = "on_favouable_information";
			} else {
				event = "off_favouable_information";
			}
			CommonHelper.getInstance().recordEvent(this, event, "", null);
			break;
		default:
			break;
		}
		
	}

}
