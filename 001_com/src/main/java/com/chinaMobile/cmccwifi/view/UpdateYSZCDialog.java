/*
 * Builds a non-cancelable, centered dialog that shows a title and three paragraphs taken from one
 * "_#_"-separated string, with marked parts of each paragraph turned into tappable links. The
 * Builder constructor creates the dialog, inflates its layout and sizes its window; the setters
 * store button listeners; createDialog then fills the views, wires the buttons and finishes the
 * dialog setup. buildSpannable parses each paragraph into plain and link segments, and a tap on a
 * link goes through openWebPage, which reuses one Intent held by the builder to open
 * WebViewActivity.
 */
package com.chinamobile.cmccwifi.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.activity.WebViewActivity;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.SpanUtils;

public class UpdateYSZCDialog extends Dialog {

	public UpdateYSZCDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Call the setters before createDialog, because createDialog hands the listeners to the
	 * buttons only at that moment.
	 */
	public static class Builder {
		private UpdateYSZCDialog dialog;
		private View contentView;

		boolean autoDismiss = true;
		boolean autoShow = true;

		private View.OnClickListener agreeListener;
		private View.OnClickListener cancelListener;
		
		/**
		 * Created on the first link tap and reused afterwards; each tap overwrites its "title" and
		 * "url" extras.
		 */
		private Intent webIntent;
		
		public Builder(final Context context) {
			
			dialog = new UpdateYSZCDialog(context,R.style.set_wifi_info_dialog_style);
			
			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			// The layout is inflated without a parent, so its root layout params are ignored; the
			// MATCH_PARENT by WRAP_CONTENT params are supplied by addContentView below.
			contentView = layoutInflater.inflate(R.layout.update_yszc_dialog_layout, null);
			
			dialog.addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			
			 // set the dialog size 
			 int[] screen_params = CmccWifiUtils.getScreenSize(context);
			 // The window is resized only when the screen array has at least two entries; the
			 // width is 80% of the first entry (1080 gives 864), and the height is set to that
			 // same first entry.
			 if(screen_params.length>1){
			   Window dialogWindow = dialog.getWindow();
			   WindowManager.LayoutParams p = dialogWindow.getAttributes();
			   dialogWindow.setGravity(Gravity.CENTER);
			   p.width=(int)(screen_params[0] * 0.8);
			   p.height=screen_params[0];
			   dialogWindow.setAttributes(p);
			}
			
		}
		
		public Builder setAgreeListener(View.OnClickListener listener) {
			agreeListener = listener;
			return this;
		}

		public Builder setCancelListener(View.OnClickListener listener) {
			cancelListener = listener;
			return this;
		}

		public UpdateYSZCDialog createDialog(final Context context, String result) {
			
			// Part 0 is not used, part 1 is the title and parts 2 to 4 are the paragraphs, so the
			// string needs at least five parts, for example "x_#_T_#_A_#_B_#_C"; fewer parts throw
			// ArrayIndexOutOfBoundsException.
			String[] results = result.split("_#_");
			
			TextView tvTitle = (TextView) contentView.findViewById(R.id.yszc_title);
			TextView tvContentl1 = (TextView) contentView.findViewById(R.id.yszc_content1);
			TextView tvContentl2 = (TextView) contentView.findViewById(R.id.yszc_content2);
			TextView tvContentl3 = (TextView) contentView.findViewById(R.id.yszc_content3);
			
			Button btnPrivacy = (Button) contentView.findViewById(R.id.bt_agree_yszc);
			Button btnExit = (Button) contentView.findViewById(R.id.bt_cancel_yszc);
			
			// Without LinkMovementMethod, taps on the ClickableSpan segments are not delivered to
			// onClick.
			tvContentl1.setMovementMethod(LinkMovementMethod.getInstance());
			tvContentl2.setMovementMethod(LinkMovementMethod.getInstance());
			tvContentl3.setMovementMethod(LinkMovementMethod.getInstance());
			
			tvTitle.setText(results[1]);

			tvContentl1.setText(buildSpannable(context,results[2]).build());
			tvContentl2.setText(buildSpannable(context,results[3]).build());
			tvContentl3.setText(buildSpannable(context,results[4]).build());

			btnPrivacy.setOnClickListener(agreeListener);
			btnExit.setOnClickListener(cancelListener);
			
			// Runs after the views are filled; setContentView puts the same view back as the
			// dialog's only content.
			setupDialog();
			
			return dialog;
			
		}

		/**
		 * Starts with four tabs as an indent and splits on "#%": even-indexed pieces are plain
		 * HTML text and odd-indexed pieces are links written as "url#|label". For example, "Read
		 * #%U#|Terms#% now" gives "Read ", a link "Terms" to U, and " now".
		 */
		private SpanUtils.SpanBuilder buildSpannable(final Context context, String content_source) {
			SpanUtils.SpanBuilder spanBuilder = SpanUtils.newBuilder("\t\t\t\t",context);
			
			String[] splits = content_source.split("#%");
			
			for (int i = 0; i < splits.length; i++) {
				if(i%2==0){
					spanBuilder.setText(Html.fromHtml(splits[i]));
				}else{
					// The pipe is escaped because split takes a regex; a link piece without "#|"
					// has no ment[1] and throws.
					final String[] ment = splits[i].split("#\\|");

					spanBuilder.setText(Html.fromHtml(ment[1])).setClickableSpan(new ClickableSpan() {
						@Override
						public void onClick(View v) {
							openWebPage(context,ment[0],ment[1]);
						}
						@Override
						public void updateDrawState(TextPaint ds) {
							// The super call applies the link colour and turns underlining on, so
							// the underline has to be switched off after it.
							super.updateDrawState(ds);
							ds.setUnderlineText(false); //去掉下划线
						}
					});
				}
			}
		return spanBuilder;
		}

		/**
		 * Does nothing if either argument is null; the label only chooses the page title.
		 */
		private void openWebPage(final Context context, String url, String name) {
			
			if(url == null || name == null){
				return;
			}
			
			if (webIntent == null) {
				webIntent = new Intent(context,WebViewActivity.class);
			}
			
			String title = "";
			// The label is checked for "协议" before "隐私", so a label holding both gets "用户协议"; a
			// label holding neither sends an empty title.
			if(name.contains("协议")){
				title = "用户协议";
			}else if(name.contains("隐私")){
				title = "隐私政策";
			}
			
			webIntent.putExtra("title", title);
			webIntent.putExtra("url", url);
			// With CLEAR_TOP and SINGLE_TOP, a WebViewActivity already on top of the task receives
			// the intent instead of a second copy being started.
			webIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			context.startActivity(webIntent);
		}

		/**
		 * Both the back key and an outside tap are blocked, so the dialog closes only through the
		 * button listeners.
		 */
		private void setupDialog() {
			dialog.setContentView(contentView);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
		}
	}

}
