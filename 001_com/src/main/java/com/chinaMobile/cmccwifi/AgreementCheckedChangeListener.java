package com.chinamobile.cmccwifi;

import android.app.Activity;
import android.widget.Button;
import android.widget.CompoundButton;

/**
 * The "I agree" box of the first introduction: the experience button works only while it is
 * checked.
 */
public class AgreementCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

	private final Activity activity;
	private final Button experienceButton;

	public AgreementCheckedChangeListener(Activity activity, Button experienceButton) {
		this.activity = activity;
		this.experienceButton = experienceButton;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Enabled state and background change together, so the button's look always matches
		// whether it takes clicks.
		experienceButton.setEnabled(isChecked);
		experienceButton.setBackgroundResource(isChecked ? R.drawable.btn_login_selector
				: R.drawable.btn_login_disable);
	}
}
