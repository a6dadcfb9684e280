/*
 * Base for expandable-list screens. It registers each instance with CMCCApplication on create and
 * reports pause and resume to MobileAgent.
 */
package com.chinamobile.cmccwifi.activity;

import android.annotation.SuppressLint;
import android.app.ExpandableListActivity;
import android.os.Bundle;

import com.chinaMobile.MobileAgent;
import com.chinamobile.cmccwifi.manager.CMCCApplication;

@SuppressLint("Registered")
public class BaseExpandableListActivity extends ExpandableListActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context is cast to CMCCApplication, so it must be the app's own
		// Application class.
		CMCCApplication app = (CMCCApplication)getApplicationContext();
		app.addActivity(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobileAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobileAgent.onResume(this);
	}
}
