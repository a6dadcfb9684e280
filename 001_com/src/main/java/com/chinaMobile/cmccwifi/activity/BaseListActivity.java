/*
 * Base for list screens. It only registers each instance with CMCCApplication on create, and makes
 * none of the analytics calls that BaseActivity makes.
 */
package com.chinamobile.cmccwifi.activity;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.os.Bundle;

import com.chinamobile.cmccwifi.manager.CMCCApplication;

@SuppressLint("Registered")
public class BaseListActivity extends ListActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CMCCApplication app = (CMCCApplication)getApplication();
		app.addActivity(this);
	}
	
}
