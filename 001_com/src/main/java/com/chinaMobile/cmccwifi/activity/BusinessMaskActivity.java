/*
 * Shows a mask screen with one OK button that closes it. While the screen is visible, the app's
 * CMCCManager run state is online, and it is set back to idle on pause. The manager is fetched
 * from the application on each call, and both state changes are skipped when it is null.
 */
package com.chinamobile.cmccwifi.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.utils.WindowUtils;

public class BusinessMaskActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowUtils.initWindow(this);
		// requestWindowFeature must come before setContentView, which the platform requires.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.business_mask);
		
		findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
	}
	
	@Override
	protected void onResume()
	{
		// Unlike AutoIntroduceActivity, a missing manager does not close this screen; only the
		// state update is skipped.
		if(((CMCCApplication)getApplication()).getCmccManager() != null)
			((CMCCApplication)getApplication()).getCmccManager().getCmccState().setRunState(ConstantDefine.stateOnline);
		super.onResume();
	}
	
	@Override
	protected void onPause()
	{
		if(((CMCCApplication)getApplication()).getCmccManager() != null)
			((CMCCApplication)getApplication()).getCmccManager().getCmccState().setRunState(ConstantDefine.stateIdle);
		super.onPause();
	}
	
}
