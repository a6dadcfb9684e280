/*
 * Shows a full-screen mask that closes on a tap and turns Wi-Fi on at creation if it is off,
 * ignoring any failure. While visible it sets the shared run state to online, and it sets the
 * state to idle on pause, each only when the application's manager exists.
 */
package com.chinamobile.cmccwifi.activity;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.WifiUtils;
import com.chinamobile.cmccwifi.utils.WindowUtils;

public class MaskActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowUtils.applyWindowStyle(this);
		setContentView(R.layout.mask);
		findViewById(R.id.mask_layout).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				MaskActivity.this.finish();
			}
		});
		WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		// Any Throwable from enabling Wi-Fi is swallowed, so the mask still shows when the switch
		// fails.
		if(!wifiManager.isWifiEnabled()){
			try {
				WifiUtils.enableWifi(wifiManager);
				CmccWifiUtils.onWifiEnabled(this);
			}catch (Throwable t){
				// 打开失败时忽略
			}
		}
	}
	
	@Override
	protected void onResume() {
		// Guarded because the manager may be null; the state is set before super.onResume.
		if(((CMCCApplication)getApplication()).getCmccManager()!=null){
			((CMCCApplication)getApplication()).getCmccManager().getCmccState().setRunState(ConstantDefine.stateOnline);
		}
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		if(((CMCCApplication)getApplication()).getCmccManager()!=null){
			((CMCCApplication)getApplication()).getCmccManager().getCmccState().setRunState(ConstantDefine.stateIdle);
		}
		super.onPause();
	}
	
	
}
