package com.chinamobile.cmccwifi.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.business.HotspotService;
import com.chinamobile.cmccwifi.datamodule.BizInfo;
import com.chinamobile.cmccwifi.datamodule.HotInfoModule;

/**
 * Dialogs of the network pages that are more than a confirm: a business broadcast, the logout.
 */
public class DialogFactory {

	/** The broadcast's content; with a link, the positive button (urlTitle) runs listener. */
	public static Dialog createBizDialog(Context context, BizInfo bizInfo, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(bizInfo.getSummary())
				.setMessage(bizInfo.getContent()).setCancelable(true);
		String url = bizInfo.getUrl();
		// A url that comes as the text "null" counts as no url, like an empty one. Such a
		// broadcast gets only an ok button that runs nothing.
		if (url != null && url.length() > 0 && !"null".equalsIgnoreCase(url)) {
			String title = bizInfo.getUrlTitle();
			// An empty or missing link title falls back to the ok text.
			builder.setPositiveButton(title != null && title.length() > 0 ? title : context.getString(R.string.ok), listener);
			builder.setNegativeButton(R.string.cancel, null);
		} else {
			builder.setPositiveButton(R.string.ok, null);
		}
		return builder.create();
	}

	/**
	 * Details of a hotspot (name, address, coverage) with a location button (id location, the
	 * hotspot in its tag) that runs listener; the service marks the hotspot seen.
	 */
	public static Dialog createHotspotDialog(Context context, HotInfoModule info, HotspotService service,
			View.OnClickListener listener) {
		// The hotspot is marked seen when the dialog is built, even if the dialog is never shown.
		service.onDetailShown(info);
		StringBuilder text = new StringBuilder();
		// A missing address or coverage leaves its line out. With no address, the text starts with
		// a line break.
		if (info.getAddress() != null) {
			text.append(info.getAddress());
		}
		if (info.getCoverageArea() != null) {
			text.append('\n').append(info.getCoverageArea());
		}
		Button location = new Button(context);
		location.setId(R.id.location);
		// The listener takes the hotspot from the button's tag and can tell the button by its id
		// location.
		location.setTag(info);
		location.setText(R.string.map);
		location.setOnClickListener(listener);
		return new AlertDialog.Builder(context).setTitle(info.getName()).setMessage(text.toString()).setView(location)
				.setNegativeButton(R.string.cancel, null).create();
	}

	/** Asks whether to log out of the network; ok and cancel run their listeners. */
	public static Dialog createLogoutDialog(Context context, DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener, DialogInterface.OnCancelListener onCancel) {
		// Back or a tap outside runs onCancel, not cancelListener.
		return new AlertDialog.Builder(context).setTitle(R.string.tips).setMessage(R.string.disconnect)
				.setPositiveButton(R.string.ok, okListener).setNegativeButton(R.string.cancel, cancelListener)
				.setOnCancelListener(onCancel).create();
	}
}
