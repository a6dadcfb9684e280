package com.chinamobile.cmccwifi.utils;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours the status bar of a screen (Android 5.0 and later; earlier systems keep theirs).
 */
public class StatusBarUtils {

	/** colorRes is a colour resource id. */
	public static void setStatusBarColor(Activity activity, int colorRes) {
		// Window.setStatusBarColor exists from API 21; a null activity is ignored.
		if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return;
		}
		Window window = activity.getWindow();
		// The colour shows only on a non-translucent bar that the window draws itself. That is why
		// the flag set by WindowUtils.setTranslucentStatus is cleared here.
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(activity.getResources().getColor(colorRes));
	}
}
