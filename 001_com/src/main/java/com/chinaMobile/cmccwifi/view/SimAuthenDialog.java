/*
 * Builds several variants of one dialog from a shared layout in which five button groups sit side
 * by side. A Builder creates the dialog and inflates the layout up front, and its setters store
 * labels and click listeners. A build method then shows only its own group, attaches the stored
 * listeners, fills in a default label where none was set, and applies the common window settings
 * before returning the dialog. Each Builder owns a single dialog and view, so a second build call
 * on it reconfigures that same dialog. The link variant also records an analytics event and opens
 * an in-app web page.
 */
package com.chinamobile.cmccwifi.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.activity.UrlWebActivity;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.utils.CommonHelper;
import com.chinamobile.cmccwifi.utils.JsonUtils;
import com.chinamobile.cmccwifi.utils.SharedPrefs;

import java.util.HashMap;

public class SimAuthenDialog extends Dialog {

	/**
	 * The theme goes straight to Dialog; the Builder always passes the same style.
	 */
	public SimAuthenDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private String title;
		private String positiveText;
		private String neutralText;
		private String negativeText;
		private String thirdText;
		private String singleText;
		private View.OnClickListener positiveListener;
		private View.OnClickListener nativeListener;
		private View.OnClickListener neutralListener;
		private View.OnClickListener singleListener;
		private View.OnClickListener singleButton2Listener;
		private View.OnClickListener rightListener;
		private View.OnClickListener leftListener;
		private View.OnClickListener thirdListener;
		/**
		 * Created in the Builder constructor and returned by every build method, so all of them
		 * hand back this one instance.
		 */
		private SimAuthenDialog dialog;
		private View contentView;

		boolean cancelable = true;
		boolean canceledOnTouchOutside = true;

		public Builder(Context context) {
			// The layout is inflated without a parent and added full-width with wrap-content
			// height; applyDialogSettings later sets the same view again as the content view.
			dialog = new SimAuthenDialog(context,
					R.style.set_wifi_info_dialog_style);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			contentView = inflater.inflate(R.layout.sim_dialog_layout2, null);
			dialog.addContentView(contentView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		}

        public Builder setTitle(String title){
            this.title=title;
            return this;
        }

		/**
		 * Set the confirm button resource and listener to the dialog
		 */
		public Builder setPositiveButton(String positiveButtonText,
				View.OnClickListener listener) {
			// positiveText also labels the left button of the expenses variant, and negativeText
			// labels its right button.
			this.positiveText = positiveButtonText;
			this.positiveListener = listener;
			return this;
		}

		/**
		 * Set the cancel button resource and listener to the dialog
		 */
		public Builder setNegativeButton(String negativeText,
				View.OnClickListener listener) {
			this.negativeText = negativeText;
			// Stored as nativeListener; buildTwoButtonDialog attaches it to the negative button.
			this.nativeListener = listener;
			return this;
		}

		/**
		 * Read only by buildNewExpensesDialog, for its left button.
		 */
		public Builder setLeftButtonListener(View.OnClickListener listener) {
			this.leftListener = listener;
			return this;
		}

		public Builder setSingleButton(String text, View.OnClickListener listener) {
			this.singleText = text;
			this.singleListener = listener;
			return this;
		}

		/**
		 * Read only by buildLinkDialog, for its second single button.
		 */
		public Builder setSingleButton2Listener(View.OnClickListener listener) {
			this.singleButton2Listener = listener;
			return this;
		}

		public Builder setThirdButton(String text, View.OnClickListener listener) {
			this.thirdText = text;
			this.thirdListener = listener;
			return this;
		}

		public Builder setNeutralButton(String neutralText,
				View.OnClickListener listener) {
			this.neutralText = neutralText;
			this.neutralListener = listener;
			return this;
		}

		/**
		 * Read only by buildNewExpensesDialog, for its right button.
		 */
		public Builder setRightButtonListener(View.OnClickListener listener) {
			this.rightListener = listener;
			return this;
		}

		/**
		 * Create the single button dialog
		 */
		public SimAuthenDialog buildSingleButtonDialog() {
			// Runs first so that only the single-button group is visible before its button is
			// configured.
			singleButtonLayout();
			// set the single button
			contentView.findViewById(R.id.singleButton).setOnClickListener(
					singleListener);
			// A null label falls back to the fixed default text, while an empty string is kept as
			// given.
			if (singleText != null) {
				((Button) contentView.findViewById(R.id.singleButton))
						.setText(singleText);
			} else {
				((Button) contentView.findViewById(R.id.singleButton))
						.setText("返回");
			}
			applyDialogSettings();
			// 关闭按钮
			contentView.findViewById(R.id.iv_sim_close).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			return dialog;
		}

		// 验证两个按钮
		public SimAuthenDialog buildTwoButtonDialog() {
			twoButtonLayout();
			// set the confirm and cancel buttons
			contentView.findViewById(R.id.positiveButton).setOnClickListener(
					positiveListener);
			// The negative button receives the listener stored by setNegativeButton.
			contentView.findViewById(R.id.negativeButton).setOnClickListener(
					nativeListener);
			if (positiveText != null) {
				((Button) contentView.findViewById(R.id.positiveButton))
						.setText(positiveText);
			} else {
				((Button) contentView.findViewById(R.id.positiveButton))
						.setText("是");
			}
			if (negativeText != null) {
				((Button) contentView.findViewById(R.id.negativeButton))
						.setText(negativeText);
			} else {
				((Button) contentView.findViewById(R.id.negativeButton))
						.setText("否");
			}

			// This variant has its own close icon inside the two-button group, separate from the
			// single-button one.
			contentView.findViewById(R.id.iv_sim_close2).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			// Every variant ends here: cancelable with the back key but not by touching outside
			// the dialog.
			applyDialogSettings();
			return dialog;
		}

		// 充值需要时的弹框
		public SimAuthenDialog buildNewExpensesDialog() {
			newExpensesLayout();
			// set the left and right buttons
			contentView.findViewById(R.id.leftBtnNewExpenses).setOnClickListener(
					leftListener);
			contentView.findViewById(R.id.rightBtnNewExpenses).setOnClickListener(
					rightListener);
			// Reuses positiveText and negativeText for the left and right buttons, each with its
			// own default label when null.
			if (positiveText != null) {
				((Button) contentView.findViewById(R.id.leftBtnNewExpenses))
						.setText(positiveText);
			} else {
				((Button) contentView.findViewById(R.id.leftBtnNewExpenses))
						.setText("狠心拒绝");
			}
			if (negativeText != null) {
				((Button) contentView.findViewById(R.id.rightBtnNewExpenses))
						.setText(negativeText);
			} else {
				((Button) contentView.findViewById(R.id.rightBtnNewExpenses))
						.setText("去看一看");
			}

			applyDialogSettings();
			return dialog;
		}

		public SimAuthenDialog buildLinkDialog(final Context context) {
			notifyLayout();
			// set the second single button
			contentView.findViewById(R.id.singleButton2).setOnClickListener(
					singleButton2Listener);
			TextView content = (TextView) contentView
					.findViewById(R.id.message4);
			// The text is wrapped in underline HTML so it reads as a link.
			content.setText(Html.fromHtml("<u>" + "点击了解" + "</u>"));
			content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 记录点击事件并打开介绍页面
					HashMap<String, String> map = new HashMap<String, String>();
					// The stored account info is an encrypted JSON string. When it is present, its
					// key is sent as phoneNum; otherwise an empty phoneNum is sent, so the event
					// is recorded on both paths.
					String cmcc = SharedPrefs.getEncryptedString(context,
							"sp_key_account_info", "");
					if (!TextUtils.isEmpty(cmcc)) {
						CMCCEntity cmccEntity = JsonUtils.fromJson(cmcc,
								CMCCEntity.class);
						String phoneNum = cmccEntity.getKey();
						map.put("phoneNum", phoneNum);
						CommonHelper.getInstance().recordEvent(context,
								"cmcc_connect_success_btn_details", phoneNum , map);
					} else {
						map.put("phoneNum", "");
						CommonHelper.getInstance().recordEvent(context,
								"cmcc_connect_success_btn_details", "" , map);
					}
					// A fixed introduction page, handed to the web activity under the "url" extra.
					String url = "http://portal.example/m/content/a/introduce/id/840632";
					Intent intent = new Intent(context, UrlWebActivity.class);
					intent.putExtra("url", url);
					// The intent carries no new-task flag, so the context passed to
					// buildLinkDialog should be an Activity.
					context.startActivity(intent);
				}
			});
			applyDialogSettings();
			return dialog;
		}

		private void applyDialogSettings() {
			// Called after the listeners are attached; it re-sets the already added view as the
			// dialog's content view.
			dialog.setContentView(contentView);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
		}

		/**
		 * Each layout helper sets all five groups and shows exactly one, so a group made visible
		 * by an earlier build on the same Builder is hidden again; the big two-button group is
		 * hidden by all four helpers.
		 */
		private void twoButtonLayout(){
			contentView.findViewById(R.id.singleButtonLayout).setVisibility(
					View.GONE);
			contentView.findViewById(R.id.twoButtonLayout).setVisibility(
					View.VISIBLE);
			contentView.findViewById(R.id.twoButtonLayoutBig).setVisibility(
					View.GONE);
			contentView.findViewById(R.id.singleButtonLayoutNotyfy).setVisibility(
					View.GONE);
			contentView.findViewById(R.id.newExpensesLayout).setVisibility(
					View.GONE);
		}

		private void singleButtonLayout() {
			contentView.findViewById(R.id.singleButtonLayout).setVisibility(
					View.VISIBLE);
			contentView.findViewById(R.id.twoButtonLayout).setVisibility(
					View.GONE);
			contentView.findViewById(R.id.twoButtonLayoutBig).setVisibility(
					View.GONE);
			contentView.findViewById(R.id.singleButtonLayoutNotyfy).setVisibility(
					View.GONE);
			contentView.findViewById(R.id.newExpensesLayout).setVisibility(
					View.GONE);
		}

		private void notifyLayout() {

			contentView.findViewById(R.id.singleButtonLayout).setVisibility(
					View.GONE);
			contentView.findViewById(R.id.twoButtonLayout).setVisibility(
					View.GONE);
			contentView.findViewById(R.id.twoButtonLayoutBig).setVisibility(
					View.GONE);
			contentView.findViewById(R.id.singleButtonLayoutNotyfy)
					.setVisibility(View.VISIBLE);
			contentView.findViewById(R.id.newExpensesLayout).setVisibility(
					View.GONE);
		}

		private void newExpensesLayout() {
			contentView.findViewById(R.id.singleButtonLayout).setVisibility(
					View.GONE);
			contentView.findViewById(R.id.twoButtonLayout).setVisibility(
					View.GONE);
			contentView.findViewById(R.id.twoButtonLayoutBig).setVisibility(
					View.GONE);
			contentView.findViewById(R.id.singleButtonLayoutNotyfy)
					.setVisibility(View.GONE);
			contentView.findViewById(R.id.newExpensesLayout).setVisibility(
					View.VISIBLE);
		}
	}

}
