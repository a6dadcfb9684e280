/*
 * Builds the app's two-button and progress dialogs from strings or a custom view. The View
 * overload wraps content in a RewriteDialog, and the two-text overload builds a two-line layout
 * and passes it to the View overload. The remaining methods delegate to Utils. The two-text,
 * message and alert methods also store their result in the shared static dialog field.
 */
package com.chinamobile.cmccwifi.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.RewriteDialog;
import com.chinamobile.cmccwifi.event.OnButtonClickListener;

/**
 * 统一创建对话框
 * 
 */
public class DialogCreatedTools {
	/**
	 * Holds the dialog last made by the two-text, message or alert methods; the View and progress
	 * methods leave it unchanged.
	 */
	private static Dialog dialog;

	/**
	 * 
	 * @param mContext
	 * @param title
	 *            标题内容
	 * @param contentView
	 *            主体内容
	 * @param btn1Text
	 *            按钮1的显示内容
	 * @param btn2Text
	 *            按钮2的显示内容
	 * @param onButtonClickListener
	 *            监听
	 */
	public static Dialog createDialogWithChoice(Context mContext,
			String title, View contentView, String btn1Text, String btn2Text,
			OnButtonClickListener onButtonClickListener) {
		// resume() runs on the new RewriteDialog before its view, button texts and title are set.
		// alertDialog then builds the dialog with the listener.
		RewriteDialog reback = new RewriteDialog();
		reback.resume();
		reback.setCenterView(contentView);
		reback.setButton1_text(btn1Text);
		reback.setButton2_text(btn2Text);
		reback.setTitle(title);
		return reback.alertDialog(mContext, onButtonClickListener);
	}

	/**
	 * 
	 * @param mContext
	 * @param title
	 *            标题内容
	 * @param centetText1
	 *            文本1的显示内容(深灰色)
	 * @param centetText2
	 *            文本2的显示内容（浅灰色）
	 * @param btn1Text
	 *            按钮1的显示内容
	 * @param btn2Text
	 *            按钮2的显示内容
	 * @param onButtonClickListener
	 *            监听
	 */
	public static Dialog createDialogWithChoice(Context mContext,
			String title, String centetText1, String centetText2,
			String btn1Text, String btn2Text,
			OnButtonClickListener onButtonClickListener) {

		// Vertical layout: the first line is darker and 16sp, the second lighter, 15sp and padded
		// 15dp below it.
		LinearLayout contentView = new LinearLayout(mContext);
		contentView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		contentView.setOrientation(LinearLayout.VERTICAL);

		TextView textView1 = new TextView(mContext);
		TextView textView2 = new TextView(mContext);
		textView1.setTextSize(16);
		textView1.setTextColor(mContext.getResources().getColor(
				R.color.color_4d4d4d));
		textView2.setTextColor(mContext.getResources().getColor(
				R.color.color_808080));
		textView2.setTextSize(15);
		textView2.setPadding(0,
				Utils.dip2px(mContext, 15), 0, 0);
		// A null text leaves its TextView empty, but the view is still added. Non-null text is
		// parsed as HTML, so markup tags render rather than show.
		if (centetText1 != null) {
			textView1.setText(Html.fromHtml(centetText1));
		}
		if (centetText2 != null) {
			textView2.setText(Html.fromHtml(centetText2));
		}
		contentView.addView(textView1);
		contentView.addView(textView2);
		dialog=createDialogWithChoice(mContext, title, contentView, btn1Text,
				btn2Text, onButtonClickListener);
		return dialog;
	}

	/**
	 * 
	 * @param mContext
	 * @param title
	 *            标题
	 * @param message
	 *            显示内容
	 * @param btn1Text
	 *            按钮1内容
	 * @param btn2Text
	 *            按钮2内容
	 * @param onButtonClickListener
	 *            监听
	 */
	public static Dialog createDialogWithChoice(Context mContext,
			String title, String message, boolean messageIsCenter,
			String btn1Text, String btn2Text,
			OnButtonClickListener onButtonClickListener) {
		dialog = Utils.createDialogWithChoice(mContext, title, message,
				messageIsCenter, btn1Text, btn2Text, onButtonClickListener);
		return dialog;
	}

	/**
	 * 
	 * @param mContext
	 * @param title
	 *            标题
	 * @param message
	 *            显示内容
	 * @param buttonText
	 *            按钮内容
	 * @param onCancelClickListener
	 *            监听
	 */
	public static Dialog createProgressDialog(Context mContext, String title,
			String message, String buttonText,
			View.OnClickListener onCancelClickListener) {
		Dialog progressDialog = Utils.createProgressDialog(mContext, title, message,
				buttonText, onCancelClickListener);
		return progressDialog;
	}
	
	/**
	 * Builds a centered message with the tips title, only an OK button and no listener, then shows
	 * it at once. mContext must therefore be able to display a dialog.
	 */
	public static void showAlertDialog(Context mContext, String message) {
		dialog = Utils.createDialogWithChoice(mContext, 
				mContext.getString(R.string.tips), message, true,
				mContext.getString(R.string.ok), null, null);
		dialog.show();
	}
}
