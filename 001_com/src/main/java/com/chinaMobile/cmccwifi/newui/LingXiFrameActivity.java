/*
 * Embeds WebActivity inside this screen. It starts WebActivity through the application's
 * activityManage under the id "linxi" and takes its decor view. It places that view in the frame
 * with a common title bar added after it, whose back area finishes this screen. Key events are
 * handed to the hosted WebActivity, which is taken from activityManage right after the start.
 */
package com.chinamobile.cmccwifi.newui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.chinamobile.cmccwifi.activity.BaseActivity;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.iflytek.viafly.webapp.WebActivity;

@SuppressWarnings("deprecation")
public class LingXiFrameActivity extends BaseActivity{
	private FrameLayout container;
	private ViewGroup view;
	WebActivity activity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.frame_activitygroup);

		container = (FrameLayout) findViewById(R.id.frame);
		CMCCApplication app = (CMCCApplication) getApplication();
		Intent intent = new Intent(this, WebActivity.class);
		if(view == null)
			view = (ViewGroup) app.activityManage.startActivity("linxi", intent).getDecorView();
		activity = (WebActivity) app.activityManage.getCurrentActivity();
	    // A view can have only one parent, so a decor view still attached to an earlier
	    // FrameLayout is removed from it before addView, which would otherwise throw
	    // IllegalStateException.
	    if (view.getParent() != null && view.getParent() instanceof FrameLayout) {
	        FrameLayout oldParent = (FrameLayout) view.getParent();
	        oldParent.removeView(view);
	    }
	    View title = LayoutInflater.from(this).inflate(R.layout.common_title, null);
	    LinearLayout llView = (LinearLayout) title.findViewById(R.id.title_back);
	    llView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	    container.removeAllViews();
		container.addView(view);
		container.addView(title);
		
	}
	
	
	/**
	 * Returns the hosted activity's result without calling super, so this activity's own key
	 * handling, such as back, does not run.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return activity.dispatchKeyEvent(event);
	}
	
	
}
