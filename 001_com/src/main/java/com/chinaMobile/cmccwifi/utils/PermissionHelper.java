package com.chinamobile.cmccwifi.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens the system page where the user grants or withdraws the app's permissions.
 */
public class PermissionHelper {

	private final Activity activity;

	public PermissionHelper(Activity activity) {
		this.activity = activity;
	}

	public void jumpPermissionPage() {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
		try {
			// When no app-details page can be opened, the general settings page opens instead.
			activity.startActivity(intent);
		} catch (Exception e) {
			activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
		}
	}
}
