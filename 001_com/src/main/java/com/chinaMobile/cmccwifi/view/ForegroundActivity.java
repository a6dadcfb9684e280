package com.chinamobile.cmccwifi.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.chinamobile.cmccwifi.activity.WelcomeActivity;

/**
 * Target of the app's notifications: brings the app to the foreground (its task's top screen,
 * or the start screen when the app is not running) and closes itself.
 */
public class ForegroundActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This uses the same action, category and flags as a launcher tap, so a running task comes
		// forward as it is.
		Intent intent = new Intent(this, WelcomeActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		startActivity(intent);
		// This closes at once so it never stays in the back stack.
		finish();
	}
}
