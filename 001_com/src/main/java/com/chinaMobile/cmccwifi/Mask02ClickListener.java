package com.chinamobile.cmccwifi;

import android.view.View;

/**
 * First step of the login guide mask: hides this part and shows the next one (mask_04).
 */
public class Mask02ClickListener implements View.OnClickListener {

	private final LoginMaskActivity activity;

	public Mask02ClickListener(LoginMaskActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		v.setVisibility(View.GONE);
		View next = activity.findViewById(R.id.mask_04);
		// A layout without mask_04 has no second step, so the mask closes here.
		if (next != null) {
			next.setVisibility(View.VISIBLE);
		} else {
			activity.finish();
		}
	}
}
