package com.chinamobile.cmccwifi;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.chinamobile.cmccwifi.datamodule.BizInfo;

/**
 * Link button of a business broadcast dialog: opens the broadcast's url.
 */
public class BizDialogListener implements DialogInterface.OnClickListener {
	private final ConnStateActivity.BizClickListener bizClickListener;

	public BizDialogListener(ConnStateActivity.BizClickListener bizClickListener) {
		this.bizClickListener = bizClickListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The dialog closes on every click, even when there is no link to open.
		dialog.dismiss();
		BizInfo bizInfo = bizClickListener.getBizInfo();
		ConnStateActivity activity = bizClickListener.getActivity();
		String url = bizInfo.getUrl();
		// Empty, null or the text "null" means no link; only a real url starts a view intent.
		if (url != null && url.length() > 0 && !"null".equalsIgnoreCase(url)) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
	}
}
