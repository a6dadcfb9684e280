/*
 * Shows an introduction screen: a ScrollLayout holding three empty LinearLayout pages, which
 * closes when the title is tapped. It needs the app's CMCCManager, and finishes at once from
 * onCreate or onResume when there is none. While visible it sets the manager's run state to
 * online, and sets it back to idle on pause.
 */
package com.chinamobile.cmccwifi.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.WindowUtils;
import com.chinamobile.cmccwifi.view.ScrollLayout;

public class AutoIntroduceActivity extends BaseActivity {

	ScrollLayout scrollLayout;
	private CMCCManager cmccManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowUtils.initWindow(this);
		setContentView(R.layout.auto_introduce);
    	CMCCApplication app = (CMCCApplication)getApplication();
		cmccManager = app.getCmccManager();
		// Returning right after finish() keeps the rest of onCreate from looking up views for an
		// activity that is already closing.
		if(cmccManager == null)
		{
			finish();
			return;
		}
		LinearLayout title_text  = (LinearLayout)findViewById(R.id.title_text);
		
		title_text.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		scrollLayout = (ScrollLayout) findViewById(R.id.scroll_layout);
		// The pages are added in this order, so they become the ScrollLayout's children 0, 1 and
		// 2.
		LinearLayout LinearLayout1= new LinearLayout(this);		
		LinearLayout LinearLayout2= new LinearLayout(this);		
		LinearLayout LinearLayout3= new LinearLayout(this);	
				
		scrollLayout.addView(LinearLayout1);
		scrollLayout.addView(LinearLayout2);
		scrollLayout.addView(LinearLayout3);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any error during cleanup is swallowed so it cannot interrupt destruction.
		try{
			if(scrollLayout != null)
			{
				scrollLayout.removeAllViews();
			}
			System.gc();
		}
		catch(Exception e){}
	}
	
	
	@Override
	protected void onResume()
	{
		// cmccManager is null here only when onCreate found no manager. Finishing before the state
		// call avoids using the missing manager.
		if(cmccManager == null)
		{
			finish();
			return;
		}
		((CMCCApplication)getApplication()).getCmccManager().getCmccState().setRunState(ConstantDefine.stateOnline);
		super.onResume();
	}
	@Override
	protected void onPause()
	{
		// Idle is set only when a manager exists, mirroring the online state set in onResume.
		if(cmccManager != null)
		{
			((CMCCApplication)getApplication()).getCmccManager().getCmccState().setRunState(ConstantDefine.stateIdle);
		}
		super.onPause();
	}
}
