package com.chinamobile.cmccwifi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.UserAgreementActivity;

/**
 * First-start page that WelcomeActivity opens while no agreement is saved: it tells what the
 * phone and storage permissions are for. Agreeing goes back to WelcomeActivity as an agreed start
 * (is_agree and is_agree_with_permissions, which WelcomeActivity saves); declining closes the app.
 */
public class UserPermissionInfoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_permission_info);
		findViewById(R.id.btn_agree).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserPermissionInfoActivity.this, WelcomeActivity.class);
				// CLEAR_TOP with SINGLE_TOP brings back the existing WelcomeActivity, through
				// onNewIntent when it is on top, instead of stacking a second one.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// Both extras tell WelcomeActivity that this start is agreed.
				intent.putExtra("is_agree", true);
				intent.putExtra("is_agree_with_permissions", true);
				startActivity(intent);
				finish();
			}
		});
		findViewById(R.id.btn_disagree).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Declining just finishes this page; nothing is saved.
				finish();
			}
		});
		findViewById(R.id.tv_user_agreement).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Here the agreement page opens without a help_url extra.
				startActivity(new Intent(UserPermissionInfoActivity.this, UserAgreementActivity.class));
			}
		});
	}
}
