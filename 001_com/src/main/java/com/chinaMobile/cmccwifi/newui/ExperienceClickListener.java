package com.chinamobile.cmccwifi.newui;

import android.content.Intent;
import android.view.View;

import com.chinamobile.cmccwifi.activity.WelcomeActivity;

/**
 * "Experience now" button of the offer wall introduction: the user agreed, so it goes on to the
 * welcome screen, handing on the agreement extras the introduction was started with.
 */
public class ExperienceClickListener implements View.OnClickListener {

	private final OfferWallIntroActivity activity;

	public ExperienceClickListener(OfferWallIntroActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, WelcomeActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses a running welcome screen, which gets the extras through
		// onNewIntent, and closes the screens above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("experience", "agree");
		intent.putExtra("welcome_versioncode", 701216);
		Intent started = activity.getIntent();
		// The permission extras are passed on only when the intro itself was started with
		// isAgreeTemp true.
		if (started != null && started.getBooleanExtra("isAgreeTemp", false)) {
			intent.putExtra("is_agree_with_permissions", started.getBooleanExtra("is_agree_with_permissions", false));
			intent.putExtra("isAgreeTemp", true);
		}
		activity.startActivity(intent);
		// Finished so that back from the welcome screen does not return here.
		activity.finish();
	}
}
