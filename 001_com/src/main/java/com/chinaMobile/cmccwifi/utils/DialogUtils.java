/*
 * Builds the app's Android dialogs, each on the FullHeightDialog style with a layout inflated for
 * it. The detail, tip and loading builders fill text views, colour part of a message with
 * ForegroundColorSpan and attach the caller's click listener, then return the dialog without
 * showing it. The loading helpers work as a create, show and dismiss cycle in which the caller
 * keeps the Dialog reference between calls. The confirm, retry and showDialog methods hand the
 * work to CmccWifiUtils.showRewriteDialog, and every showDialog overload ends in the
 * seven-argument one, which also calls show().
 */
package com.chinamobile.cmccwifi.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.business.CityHelper;
import com.chinamobile.cmccwifi.datamodule.HotInfoModule;
import com.chinamobile.cmccwifi.datamodule.IRHotInfoModule;

public class DialogUtils {

	/**
	 * The caller's view becomes the content, then the window is set to 85% of the first value
	 * returned by Utils.getScreenWidthAndHeight, truncated to an int; if that value is 1080, the
	 * width becomes 918.
	 */
	public static Dialog createDialog(Context mContext, View view) {
		Dialog dialog = new Dialog(mContext, R.style.FullHeightDialog);
		dialog.setContentView(view);
		// The layout params are read after setContentView and written back with setAttributes,
		// because changing the copy alone does not resize the window.
		WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
		layoutParams.width = (int)((double)Utils.getScreenWidthAndHeight(mContext)[0] * 0.85D);
		dialog.getWindow().setAttributes(layoutParams);
		return dialog;
	}

	/**
	 * The dialog is built and returned but not shown; the caller must call show().
	 */
	public static Dialog showDetailDialog(Context context, HotInfoModule hotInfoModule, CityHelper provinceHelper, android.view.View.OnClickListener onClickListener) {
		Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
		View view;
		// Utils.isNewVersionPhone picks between two layouts, so both must contain every id looked
		// up below or findViewById returns null and the setText calls throw.
		if(Utils.isNewVersionPhone()) {
			view = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.hot_detail_dialog4, null);
		} else {
			view = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.hot_detail_dialog, null);
		}

		TextView textViewNameHot = (TextView)view.findViewById(R.id.hot_name);
		TextView textViewCityHot = (TextView)view.findViewById(R.id.hot_city);
		TextView textViewAddressHot = (TextView)view.findViewById(R.id.hot_address);
		TextView textViewCoverAreaHot = (TextView)view.findViewById(R.id.hot_coverarea);
		Button view_map_btn = (Button)view.findViewById(R.id.view_map_btn);
		textViewNameHot.setText(hotInfoModule.getName());
		// The city text comes from a CityHelper lookup by the hotspot's city value through the
		// content resolver, not from the module itself.
		textViewCityHot.setText(provinceHelper.getByCidCityName(context.getContentResolver(), hotInfoModule.getCity()));
		// Address and coverage are set only when the value is non-null, non-empty and not the
		// literal text "null"; otherwise the layout's own text stays in place.
		if(hotInfoModule.getAddress() != null && !hotInfoModule.getAddress().equals("null") && hotInfoModule.getAddress().length() > 0) {
			textViewAddressHot.setText(hotInfoModule.getAddress());
		}

		if(hotInfoModule.getCoverageArea() != null && !hotInfoModule.getCoverageArea().equals("null") && hotInfoModule.getCoverageArea().length() > 0) {
			textViewCoverAreaHot.setText(hotInfoModule.getCoverageArea());
		}

		if(onClickListener != null) {
			view_map_btn.setOnClickListener(onClickListener);
		}

		dialog.setContentView(view);
		return dialog;
	}

	/**
	 * Name, address, provider, SSID and rate are set without checks; only the coverage line
	 * depends on whether cityName is null.
	 */
	public static Dialog showDetailIRDialog(Context context, IRHotInfoModule hotInfoModule, String countryName, String cityName, String rate, android.view.View.OnClickListener onClickListener) {
		Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
		View view = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ir_hot_detail_dialog, null);
		TextView textViewNameHot = (TextView)view.findViewById(R.id.hot_name);
		TextView textViewAddressHot = (TextView)view.findViewById(R.id.hot_address);
		TextView textViewCoverAreaHot = (TextView)view.findViewById(R.id.hot_coverarea);
		TextView textViewProviderHot = (TextView)view.findViewById(R.id.hot_providerID);
		TextView textViewSsidHot = (TextView)view.findViewById(R.id.hot_ssid);
		TextView textViewRatesHot = (TextView)view.findViewById(R.id.hot_rates);
		Button view_map_btn = (Button)view.findViewById(R.id.view_map_btn);
		textViewNameHot.setText(hotInfoModule.getLocationName());
		textViewAddressHot.setText(hotInfoModule.getAddress1());
		if(cityName == null) {
			textViewCoverAreaHot.setText(countryName);
		} else {
			// String.valueOf makes this "France,Paris" for those two names, and a null countryName
			// shows as "null,Paris".
			textViewCoverAreaHot.setText(new StringBuilder(String.valueOf(countryName)).append(",").append(cityName).toString());
		}

		textViewProviderHot.setText(hotInfoModule.getProviderID());
		textViewSsidHot.setText(hotInfoModule.getSsid());
		textViewRatesHot.setText(rate);
		if(onClickListener != null) {
			view_map_btn.setOnClickListener(onClickListener);
		}

		dialog.setContentView(view);
		return dialog;
	}

	/**
	 * The dialog is returned unshown; with outside touches ignored and the back press consumed,
	 * the confirm button's listener is the intended way to close it.
	 */
	public static Dialog isShowWlanFirstDialog(Context context, float wlanLeft, String wlanLeftUnit, android.view.View.OnClickListener onClickListener) {
		DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Returning true consumes only the first press. Repeated
				// events from a held key fall through to the default handling.
				return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
			}
		};
		Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
		View view = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_first_show_wlan, null);
		TextView tvFreeWlanTips = (TextView)view.findViewById(R.id.tv_free_wlan_tips);
		Button btnDialogConfirm = (Button)view.findViewById(R.id.btn_dialog_confirm);
		// The resource must render the number exactly as String.valueOf(float) does, e.g. 1.5 as
		// "1.5", or indexOf returns -1 and setSpan throws IndexOutOfBoundsException.
		String tips = String.format(context.getResources().getString(R.string.free_wlan_tips), new Object[]{Float.valueOf(wlanLeft), wlanLeftUnit});
		int target[] = new int[3];
		target[0] = tips.indexOf((new StringBuilder(String.valueOf(wlanLeft))).toString());
		// indexOf finds the first occurrence of the unit, so the unit text must not appear earlier
		// in the tip than the number.
		target[1] = tips.indexOf(wlanLeftUnit);
		SpannableStringBuilder style = new SpannableStringBuilder(tips);
		// The span runs from the start of the number to the end of the unit, so both are coloured
		// together.
		style.setSpan(new ForegroundColorSpan(-13460749), target[0], target[1] + wlanLeftUnit.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		tvFreeWlanTips.setText(style);
		if(onClickListener != null) {
			btnDialogConfirm.setOnClickListener(onClickListener);
		}

		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(onKeyListener);
		return dialog;
	}

	/**
	 * One listener serves both the confirm and cancel buttons, so it must tell them apart by view
	 * id.
	 */
	public static Dialog wlanUrlNullDialog(Context context, android.view.View.OnClickListener onClickListener) {
		DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
			}
		};
		Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
		View view = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_wlan_url_null, null);
		TextView tvContent = (TextView)view.findViewById(R.id.tv_tips_content);
		Button btnConfirm = (Button)view.findViewById(R.id.btn_send_msg_confirm);
		Button btnCancel = (Button)view.findViewById(R.id.btn_send_msg_cancel);
		String content = context.getString(R.string.tips_wlan_uri_null_content);
		SpannableStringBuilder style = new SpannableStringBuilder(content);
		// The span offsets are fixed character positions in the resource string, so they must be
		// changed whenever that text changes; a string shorter than 50 characters makes setSpan
		// throw.
		style.setSpan(new ForegroundColorSpan(-32492), 36, 44, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		style.setSpan(new ForegroundColorSpan(-32492), 45, 50, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		tvContent.setText(style);
		if(onClickListener != null) {
			btnCancel.setOnClickListener(onClickListener);
			btnConfirm.setOnClickListener(onClickListener);
		}

		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(onKeyListener);
		return dialog;
	}

	/**
	 * Reuses the layout of wlanUrlNullDialog with another message, so the ids and the shared
	 * listener behave the same way.
	 */
	public static Dialog wlanTimeExceptionDialog(Context context, android.view.View.OnClickListener onClickListener) {
		DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
			}
		};
		Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
		View view = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_wlan_url_null, null);
		TextView tvContent = (TextView)view.findViewById(R.id.tv_tips_content);
		Button btnConfirm = (Button)view.findViewById(R.id.btn_send_msg_confirm);
		Button btnCancel = (Button)view.findViewById(R.id.btn_send_msg_cancel);
		String content = context.getString(R.string.tips_wlan_time_exception_content);
		SpannableStringBuilder style = new SpannableStringBuilder(content);
		// These fixed offsets belong to the time-exception text and must end within its length,
		// here 45 characters.
		style.setSpan(new ForegroundColorSpan(-32492), 31, 39, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		style.setSpan(new ForegroundColorSpan(-32492), 40, 45, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		tvContent.setText(style);
		if(onClickListener != null) {
			btnCancel.setOnClickListener(onClickListener);
			btnConfirm.setOnClickListener(onClickListener);
		}

		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(onKeyListener);
		return dialog;
	}

	/**
	 * The loading animation starts on the image before the dialog is shown, and the dialog is
	 * returned unshown.
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		Dialog loadingDialog = new Dialog(context, R.style.FullHeightDialog);
		View view = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_loading, null);
		ImageView ivLoading = (ImageView)view.findViewById(R.id.iv_loading);
		TextView tvTips = (TextView)view.findViewById(R.id.tv_tips);
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
		ivLoading.startAnimation(animation);
		tvTips.setText(msg);
		loadingDialog.setContentView(view);
		return loadingDialog;
	}

	/**
	 * A dialog created here when loadingDialog is null is shown and handed back to the caller.
	 */
	public static Dialog showLoadingDialog(Context context, Dialog loadingDialog) {
		if(loadingDialog == null) {
			// The caller must keep the returned dialog; passing null again builds and shows
			// another one, and the old one can then no longer be dismissed through this helper.
			loadingDialog = createLoadingDialog(context, context.getString(R.string.wlan_loading));
			RunLogCat.e("XZZ_TEST", "------make loadingDialog");
		}

		loadingDialog.show();
		return loadingDialog;
	}

	/**
	 * A null dialog is tolerated and does nothing.
	 */
	public static void dismissLoadingDialog(Dialog loadingDialog) {
		if(loadingDialog != null) {
			RunLogCat.e("XZZ_TEST", "dissmiss dialog");
			loadingDialog.dismiss();
		}
	}

	/** A confirm dialog: title, message, the confirm and cancel texts and what each does. */
	public static Dialog createConfirmDialog(Context context, String title, String message, String okText,
			String cancelText, com.chinamobile.cmccwifi.callback.RetryListener listener) {
		// The dialog is made non-cancelable by passing false, and it is returned as
		// showRewriteDialog gives it, without a show() call here.
		return CmccWifiUtils.showRewriteDialog(context, title, message, false, okText, cancelText, listener);
	}

	/**
	 * The permission prompt: the tag names which permissions are missing, the two tips (the second may be
	 * empty) stand one under the other.
	 */
	public static Dialog showRetryDialog(Context context, int tag, String title, String subTitle, String firstTip,
			String secondTip, String okText, String cancelText, com.chinamobile.cmccwifi.callback.RetryListener listener) {
		// TextUtils.isEmpty treats null and "" alike, so firstTip "A" with secondTip "B" gives
		// "A\nB", and with an empty second tip gives just "A".
		String message = android.text.TextUtils.isEmpty(secondTip) ? firstTip : firstTip + "\n" + secondTip;
		return CmccWifiUtils.showRewriteDialog(context, title, message, false, okText, cancelText, listener);
	}

	/** A tip with one OK button, shown at once. */
	public static Dialog showDialog(Context context, String message) {
		// The title and the single button text come from resources; the cancel text and the
		// listener are null.
		return showDialog(context, context.getString(R.string.tips), message, true,
				context.getString(R.string.ok), null, null);
	}

	/** A notice with the given buttons (none when both are null), shown at once. */
	public static Dialog showDialog(Context context, String title, String message, String okText, String cancelText) {
		// Cancelable and without a listener.
		return showDialog(context, title, message, true, okText, cancelText, null);
	}

	/**
	 * Same as the five-argument form, but button presses reach the given RetryListener.
	 */
	public static Dialog showDialog(Context context, String title, String message, String okText, String cancelText,
			com.chinamobile.cmccwifi.callback.RetryListener listener) {
		return showDialog(context, title, message, true, okText, cancelText, listener);
	}

	/** The message with a second paragraph (a tip on rates or terms) under it. */
	public static Dialog showDialog(Context context, String title, String message, String subMessage, String okText,
			String cancelText, com.chinamobile.cmccwifi.callback.RetryListener listener) {
		// The two parts are joined with the literal "<br/>" markup rather than a newline, so
		// "Rate" and "Terms" become "Rate<br/>Terms"; an empty or null subMessage leaves the
		// message as it is.
		String text = android.text.TextUtils.isEmpty(subMessage) ? message : message + "<br/>" + subMessage;
		return showDialog(context, title, text, true, okText, cancelText, listener);
	}

	/**
	 * Every other showDialog overload ends here, and this is the only path in the class that both
	 * builds through showRewriteDialog and calls show().
	 */
	public static Dialog showDialog(Context context, String title, String message, boolean cancelable, String okText,
			String cancelText, com.chinamobile.cmccwifi.callback.RetryListener listener) {
		Dialog dialog = CmccWifiUtils.showRewriteDialog(context, title, message, cancelable, okText, cancelText, listener);
		dialog.show();
		return dialog;
	}
}
