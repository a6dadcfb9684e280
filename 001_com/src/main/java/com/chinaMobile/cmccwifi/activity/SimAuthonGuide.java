/*
 * Guide page for setting up SIM authentication by hand. It records a show event on creation, and
 * its button records a click and opens the system Wi-Fi settings; back finishes the page. phoneNum
 * in statParams prefers the account key, then the wall number, then "".
 */
package com.chinamobile.cmccwifi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.CommonHelper;
import com.chinamobile.cmccwifi.utils.JsonUtils;
import com.chinamobile.cmccwifi.utils.SharedPrefs;
import com.chinamobile.cmccwifi.utils.WindowUtils;

import java.util.HashMap;

public class SimAuthonGuide extends BaseActivity {
	private CMCCManager cmccManager;
	private String accountPhone = "";
	private String accountKey = "";
	private HashMap<String,String> statParams = new HashMap<String,String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowUtils.applyWindowStyle(this);
		setContentView(R.layout.activity_sim_authon_guide);
		cmccManager = ((CMCCApplication)this.getApplication()).getCmccManager();
		if (cmccManager!=null) {
			// When the manager is null, accountPhone stays "".
			accountPhone = CommonHelper.getInstance().getWallNumber(SimAuthonGuide.this, cmccManager);
		}
		String jsonUser = SharedPrefs.getEncryptedString(SimAuthonGuide.this, "sp_key_account_info", "");
		if (!TextUtils.isEmpty(jsonUser)) {
			// Only parsed when the stored account JSON is non-empty; otherwise accountKey stays
			// "".
			CMCCEntity user = JsonUtils.fromJson(jsonUser, CMCCEntity.class);
			accountKey = user.getKey();
		}

		if (null!=accountKey && !accountKey.equals("")){
			statParams.put("phoneNum", accountKey);
		}else if(null!=accountPhone && !accountPhone.equals("")){
			statParams.put("phoneNum", accountPhone);
		}else {
			statParams.put("phoneNum", "");
		}
		//统计认证设置页面的展现
		CommonHelper.getInstance().recordEvent(SimAuthonGuide.this, "click_cmcc_auth_system_config_show", accountKey, statParams);

		findViewById(R.id.btn_auto_authon).setOnClickListener(new OnClickListener() {
			/**
			 * 当用户点击认证按钮时，会触发这里
			 */
			@Override
			public void onClick(View view) {
				//统计认证设置页面的立即设置的点击
				CommonHelper.getInstance().recordEvent(SimAuthonGuide.this, "click_cmcc_auth_immediately_setting", accountKey, statParams);
				// This action string is the platform's Wi-Fi settings screen
				// (Settings.ACTION_WIFI_SETTINGS); this page stays beneath it in the back stack.
				Intent i = new Intent("android.settings.WIFI_SETTINGS");
				startActivity(i);
			}
		});

		findViewById(R.id.iv_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

}
