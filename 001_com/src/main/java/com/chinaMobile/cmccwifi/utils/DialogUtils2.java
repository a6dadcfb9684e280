package com.chinamobile.cmccwifi.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.business.CityManager;
import com.chinamobile.cmccwifi.datamodule.HotInfoModule;
import com.chinamobile.cmccwifi.datamodule.IRHotInfoModule;

/**
 * Dialogs of the hotspot lists and the login screens: view dialogs, hotspot details, loading.
 */
public class DialogUtils2 {

	/** A dialog holding the view, 85% of the screen wide. */
	public static Dialog createDialog(Context context, View view) {
		return DialogUtils.createDialog(context, view);
	}

	public static Dialog createViewDialog(Context context, View view) {
		return DialogUtils.createDialog(context, view);
	}

	/** A dialog holding the view over the whole screen width, at the bottom. */
	public static Dialog createFullWidthDialog(Context context, View view) {
		return CmccWifiUtils.createFullWidthDialog(context, view);
	}

	/** Hotspot details with the city name looked up from the hotspot's city id. */
	public static Dialog createHotDetailDialog(Context context, HotInfoModule hot, CityManager cityManager,
			View.OnClickListener onClickListener) {
		Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
		View view;
		// Allowed devices get the hot_detail_dialog4 layout. Both layouts must hold every id
		// looked up below.
		if (CmccWifiUtils.isDeviceAllowed()) {
			view = LayoutInflater.from(context).inflate(R.layout.hot_detail_dialog4, null);
		} else {
			view = LayoutInflater.from(context).inflate(R.layout.hot_detail_dialog, null);
		}
		TextView name = (TextView) view.findViewById(R.id.hot_name);
		TextView city = (TextView) view.findViewById(R.id.hot_city);
		TextView address = (TextView) view.findViewById(R.id.hot_address);
		TextView coverArea = (TextView) view.findViewById(R.id.hot_coverarea);
		Button mapButton = (Button) view.findViewById(R.id.view_map_btn);
		name.setText(hot.getName());
		// Without a city manager, the city field keeps the text its layout gives it.
		if (cityManager != null) {
			city.setText(cityManager.getCityNameByCid(context.getContentResolver(), hot.getCity()));
		}
		// The text "null" is treated like a missing address and leaves the field as laid out. The
		// same holds for coverage below.
		if (hot.getAddress() != null && !hot.getAddress().equals("null") && hot.getAddress().length() > 0) {
			address.setText(hot.getAddress());
		}
		if (hot.getCoverageArea() != null && !hot.getCoverageArea().equals("null") && hot.getCoverageArea().length() > 0) {
			coverArea.setText(hot.getCoverageArea());
		}
		// Without a listener, the map button is still shown but does nothing.
		if (onClickListener != null) {
			mapButton.setOnClickListener(onClickListener);
		}
		dialog.setContentView(view);
		return dialog;
	}

	public static Dialog createHotInfoDialog(Context context, HotInfoModule hot, CityManager cityManager,
			View.OnClickListener onClickListener) {
		return createHotDetailDialog(context, hot, cityManager, onClickListener);
	}

	public static Dialog createHotInfoDialog(Context context, IRHotInfoModule hot, String countryName, String cityName,
			String rate, View.OnClickListener onClickListener) {
		return DialogUtils.showDetailIRDialog(context, hot, countryName, cityName, rate, onClickListener);
	}

	public static Dialog createLoadingDialog(Context context, String msg) {
		return DialogUtils.createLoadingDialog(context, msg);
	}

	public static Dialog createProgressDialog(Context context, String msg) {
		Dialog dialog = DialogUtils.createLoadingDialog(context, msg);
		// Unlike the loading dialog, back can't dismiss this one, so the caller must always
		// dismiss it.
		dialog.setCancelable(false);
		return dialog;
	}

	/** Dismisses a dialog that is showing; null is ignored. */
	public static void dismissDialog(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			try {
				// dismiss can throw once the dialog's window is no longer attached. That is only
				// logged.
				dialog.dismiss();
			} catch (Exception e) {
				RunLogCat.e("DialogUtils2", "dismiss " + e.getMessage());
			}
		}
	}
}
