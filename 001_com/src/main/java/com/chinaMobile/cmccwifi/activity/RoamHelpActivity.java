/*
 * Shows a roaming help page with a back row that finishes it and a row that opens
 * RoamingHotspotActivity2 for a result under request code 0. When that screen returns RESULT_OK,
 * its data is passed on unchanged as this activity's own result and this activity finishes, so the
 * caller receives the outcome directly.
 */
package com.chinamobile.cmccwifi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.utils.WindowUtils;

public class RoamHelpActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowUtils.applyWindowStyle(this);
		setContentView(R.layout.roam_help);
		LinearLayout roamHelpLine = (LinearLayout) findViewById(R.id.title_back);
		roamHelpLine.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				RoamHelpActivity.this.finish();
			}
		});
		LinearLayout roamingLinear = (LinearLayout) findViewById(R.id.roaming_hotspot_linear);
		roamingLinear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RoamHelpActivity.this, RoamingHotspotActivity2.class);
				startActivityForResult(intent,0);
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other results, including a cancel, leave this page open.
		if(requestCode==0 && resultCode==RESULT_OK){
			setResult(RESULT_OK,data);
			finish();
		}
	}

}
