package com.chinamobile.cmccwifi;

import android.widget.CompoundButton;

import com.chinamobile.cmccwifi.utils.AppUtils;

/**
 * "Don't remind me again" box of the "no WLAN" prompt: sets the hotspot reminder mode
 * (pref_hot_remind_mode "2" = off, "1" = on), the same setting FindWlanActivity shows.
 */
public class NoNotifyCheckListener implements CompoundButton.OnCheckedChangeListener {

	private final NotWlanActivity activity;

	public NoNotifyCheckListener(NotWlanActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Written on every change, so unchecking again restores reminders ("1") before the prompt
		// closes.
		AppUtils.putPrefString(activity, "pref_hot_remind_mode", isChecked ? "2" : "1");
	}
}
