/*
 * Sets up a base activity that applies the shared theme and counts live instances of all
 * subclasses in one static counter. When the last instance is destroyed, the shared callbacks and
 * the vCard listener are cleared.
 */
package com.evledex.scanlib.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.evledex.scanlib.core.CallbackHolder;
import com.evledex.scanlib.core.ThemeManager;
import com.evledex.scanlib.util.LogUtil2;

/**
 * Activity基类
 */
public class BaseActivity2 extends AppCompatActivity {
	
	private static int activeCount = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that it is in effect while the activity builds
		// its window.
		setTheme(ThemeManager.getInstance().getTheme());
		super.onCreate(savedInstanceState);
		activeCount++;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		activeCount--;
		if(activeCount == 0) {
			LogUtil2.info("removeCallback called");
			CallbackHolder.getInstance().clearAll();
			CallbackHolder.getInstance().resetVCardListener();
		}
	}
}
