package com.chinamobile.cmccwifi.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 下载进度框：横向进度条，setProgressText 设置进度条上方的说明文字。
 */
public class MyProgressDialog extends ProgressDialog {

	private CharSequence progressText;

	public MyProgressDialog(Context context) {
		super(context);
	}

	public void setProgressText(CharSequence text) {
		// The text is kept so getProgressText can return it.
		this.progressText = text;
		setMessage(text);
	}

	/** The cancel button: a tap runs the listener with the button. */
	public void setButton(CharSequence text, final android.view.View.OnClickListener listener) {
		// The listener must not be null. It receives the dialog's negative Button, not the dialog.
		setButton(BUTTON_NEGATIVE, text, new OnClickListener() {
			@Override
			public void onClick(android.content.DialogInterface dialog, int which) {
				listener.onClick(getButton(which));
			}
		});
	}

	public CharSequence getProgressText() {
		return progressText;
	}
}
