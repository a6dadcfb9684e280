package com.chinamobile.cmccwifi;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.cmccwifi.datamodule.EventInfoModule;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.Utils;

/**
 * 优惠信息设置
 */
public class MarketInfoSettingActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout backBtn;
	private LinearLayout marketInfoSwitch;
	private ImageView marketSwitchBtn;
	private TextView description;
	
	private CMCCManager mCMCCManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_marketinfo_setting);
		
        mCMCCManager = ((CMCCApplication)getApplication()).getCMCCManager(); 
        backBtn = (LinearLayout)findViewById(R.id.back);
        backBtn.setOnClickListener(this);
        marketInfoSwitch = (LinearLayout)findViewById(R.id.market_info_switch);
        marketSwitchBtn = (ImageView)findViewById(R.id.market_info_swtich_btn);
        marketInfoSwitch.setOnClickListener(this);
        description = (TextView)findViewById(R.id.description);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		initMarketSwitch();
	}
	
	private void initMarketSwitch() {
		boolean isSwitchOn = mCMCCManager.getMperferce().is_market_info_switch_on;
		if (isSwitchOn) {
			marketSwitchBtn.setImageResource(R.drawable.btn_onoff_on);
			description.setText(getString(R.string.market_info_turn_on_description));
		} else {
			marketSwitchBtn.setImageResource(R.drawable.btn_onoff_off);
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
			boolean isSwtichOn = mCMCCManager.getMperferce().is_market_info_switch_on;
			if (isSwtichOn) {
				Utils.setBoolFieldVal(this, "is_market_info_switch_on", false);
				marketSwitchBtn.setImageResource(R.drawable.btn_onoff_off);
				description.setText(getString(R.string.market_info_turn_off_description));
			} else {
				Utils.setBoolFieldVal(this, "is_market_info_switch_on", true);
				marketSwitchBtn.setImageResource(R.drawable.btn_onoff_on);
				description.setText(getString(R.string.market_info_turn_on_description));
			}
			mCMCCManager.mobclickAgentOnEvent(this, isSwtichOn ? "on_favouable_information" : "off_favouable_information", null);
			EventInfoModule.uploadEventInfo(this, null, null, new EventInfoModule("-1",isSwtichOn ? "on_favouable_information" : "off_favouable_information", ""));
			break;
		}
	}
}
