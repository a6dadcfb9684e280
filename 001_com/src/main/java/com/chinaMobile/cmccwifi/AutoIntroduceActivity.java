/*
 * Shows an introduction screen: a ScrollLayout given three empty LinearLayout children, closed by
 * the title bar. onResume and onPause mark the app's run state as foreground or background on the
 * manager. When the use_umeng preference is "1", they also report the session to MobclickAgent.
 * isUseUmeng is set in onResume and read in onPause, so the two Umeng calls follow the same
 * setting.
 */
package com.chinamobile.cmccwifi;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;

import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.umeng.analytics.MobclickAgent;

public class AutoIntroduceActivity extends BaseActivity{

    ScrollLayout scroll_layout;
    private boolean isUseUmeng;
	private CMCCManager mCMCCManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.auto_introduce);
		
		mCMCCManager = ((CMCCApplication)getApplication()).getCMCCManager();
		if(mCMCCManager == null){
			finish();
		}else{
			LinearLayout titleBack = (LinearLayout)findViewById(R.id.title_text);
			titleBack.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			scroll_layout = (ScrollLayout)findViewById(R.id.scroll_layout);
			// Three empty child layouts are added to the ScrollLayout.
			LinearLayout layout1 =  new LinearLayout(this);
			LinearLayout layout2 =  new LinearLayout(this);
			LinearLayout layout3 =  new LinearLayout(this);
			scroll_layout.addView(layout1);
			scroll_layout.addView(layout2);
			scroll_layout.addView(layout3);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try{
			if(scroll_layout!=null){
				// Children are removed on destroy; any exception here is swallowed.
				scroll_layout.removeAllViews();
			}
			System.gc();
		}catch(Exception e){

		}
	}
	
	@Override
	protected void onResume() {
		if(mCMCCManager == null){
			finish();
		}else{
			((CMCCApplication)getApplication()).getCMCCManager().getCmccState().setRunState(ConstantDefine.RUN_IN_FOREGROUND);
			
			// Read on every resume, so a changed preference applies from the next resume.
			isUseUmeng = "1".equals(mCMCCManager.getMperferce().use_umeng);
			
			super.onResume();
	    	if(isUseUmeng)MobclickAgent.onResume(this);
		}
	}
	
	@Override
	protected void onPause() {
		// The null guard covers an activity closed early in onCreate; isUseUmeng then stays false,
		// so no Umeng call is made.
		if(mCMCCManager!=null){
			((CMCCApplication)getApplication()).getCMCCManager().getCmccState().setRunState(ConstantDefine.RUN_IN_BACKGROUND);
		}
		super.onPause();
		if(isUseUmeng)	MobclickAgent.onPause(this);
	}
}
