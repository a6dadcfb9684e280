package com.chinamobile.cmccwifi;

import android.view.View;

/**
 * "Experience now" button of the first introduction: goes on to the welcome screen.
 */
public class ExperienceClickListener implements View.OnClickListener {

	private final FirstIntroduceActivity activity;

	public ExperienceClickListener(FirstIntroduceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Static helper on the activity; the introduction screen itself is passed as context.
		FirstIntroduceActivity.openWelcome(activity);
	}
}
