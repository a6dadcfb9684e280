package com.chinamobile.cmccwifi;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * A screen that exists only to show a dialog closes when the dialog is cancelled (back key).
 */
public class DialogCancelListener implements DialogInterface.OnCancelListener {

	private final Activity activity;

	public DialogCancelListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Without this the screen would stay open behind the closed dialog.
		activity.finish();
	}
}
