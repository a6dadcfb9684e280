package com.chinamobile.cmccwifi.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.chinamobile.cmccwifi.OnModeChange;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.RemindDialog;

/**
 * Chooses how the hotspot pages locate: with location on, the map mode; else the user picks GPS
 * or the map (a cancel reports -1).
 */
public class LocationChecker {
	private final Activity activity;
	private final Activity parent;

	public LocationChecker(Activity activity, Activity parent) {
		this.activity = activity;
		this.parent = parent;
	}

	public void chooseLocateMode(boolean locationEnabled, final OnModeChange listener) {
		if (locationEnabled) {
			listener.onChoose(RemindDialog.MODE_WIFI_SETTING_MAP);
			return;
		}
		String[] items = new String[] { activity.getString(R.string.location_setting), activity.getString(R.string.map) };
		// The dialog is shown on parent's window when there is one, else on the activity's.
		new AlertDialog.Builder(parent != null ? parent : activity).setTitle(R.string.tips)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Item order matters: index 0 is the location setting and picks GPS,
						// anything else picks the map.
						listener.onChoose(which == 0 ? RemindDialog.MODE_GPS : RemindDialog.MODE_WIFI_SETTING_MAP);
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						// -1 reports a cancel, so the listener must handle it apart from the two
						// modes.
						listener.onChoose(-1);
					}
				}).show();
	}
}
