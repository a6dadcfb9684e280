package com.chinamobile.cmccwifi;

import android.app.Activity;
import android.app.AlertDialog;

import com.chinamobile.cmccwifi.manager.StateManager;

/**
 * Locate modes of the hotspot pages and the reminder to switch on what a mode needs.
 */
public class RemindDialog {
	/** Locate by GPS. */
	public static final int MODE_GPS = 1;
	/** Locate on the map by WLAN and the mobile network. */
	public static final int MODE_WIFI_SETTING_MAP = 2;

	/**
	 * Tells the user to switch on the location source of the mode (GPS, or WLAN and network
	 * location) and offers the location settings.
	 */
	public static void showSettingDialogs(Activity activity, int mode, final StateManager stateManager) {
		// Any mode other than MODE_GPS gets the location settings message, not only
		// MODE_WIFI_SETTING_MAP.
		String message = activity.getString(mode == MODE_GPS ? R.string.no_has_gps_device : R.string.location_setting);
		// When this activity is embedded in a parent (an activity group), the dialog is attached
		// to the parent instead.
		new AlertDialog.Builder(activity.getParent() != null ? activity.getParent() : activity).setTitle(R.string.tips)
				.setMessage(message).setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
					// Cancel has no listener and only closes the dialog.
					public void onClick(android.content.DialogInterface dialog, int which) {
						stateManager.openLocationSettings();
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}
}
