/*
 * Shows a full-screen layout that closes itself on any tap. When it is created with Wi-Fi off, it
 * tries to turn Wi-Fi on and starts a timeout through Utils. onResume and onPause mark the shared
 * manager's run state as foreground or background, but only when the application has a manager.
 */
package com.chinamobile.cmccwifi;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.utils.Utils;
import com.chinamobile.cmccwifi.utils.WLANUtils;

/** 
 * @ClassName: MaskActivity 
 * @Description: 遮挡蒙版，点击任意处关闭；打开时若WLAN未开启则开启WLAN
 */
public class MaskActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come after super.onCreate and before setContentView, since Android rejects
		// window feature requests once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mask);
		LinearLayout mask_layout = (LinearLayout) findViewById(R.id.mask_layout);
		mask_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MaskActivity.this.finish();
			}
		});
		// Nothing happens here when Wi-Fi is already on.
		WifiManager mWifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		//enable wlan
		if(!mWifiManager.isWifiEnabled()){
			// Any failure while enabling Wi-Fi or arming the timeout is swallowed, so the mask
			// still shows.
			try{
				WLANUtils.enableWLAN(mWifiManager);
				Utils.setEnableWLANTimeout(MaskActivity.this);
			} catch(Throwable e){
			}
		}

	}
	@Override
	protected void onResume() {
		// 切换为前台运行状态
		if (((CMCCApplication) getApplication()).getCMCCManager() != null) {
			((CMCCApplication) getApplication()).getCMCCManager()
					.getCmccState().setRunState(ConstantDefine.RUN_IN_FOREGROUND);
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		// 切换为后台运行状态
		if (((CMCCApplication) getApplication()).getCMCCManager() != null) {
			((CMCCApplication) getApplication()).getCMCCManager()
					.getCmccState().setRunState(ConstantDefine.RUN_IN_BACKGROUND);
		}
		super.onPause();
	}

}
