/*
 * Serves as a base for dialog-style screens whose TextView links are keywords rather than web
 * addresses. linkifyLinks replaces each URLSpan with a LinkSpan over the same text. Clicking a
 * link returns RESULT_OK, opens the recommended-app screen or opens the feedback activity, and
 * each of these closes the dialog.
 */
package com.chinamobile.cmccwifi.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.web.RecommendAppActivity;

/**
 * DialogActivity
 */

@SuppressLint("Registered")
public class SuperDialogActivity extends BaseActivity {
	private class LinkSpan extends ClickableSpan {
		private String url;

		LinkSpan(String url) {
			this.url = url;
		}

		@Override
		public void onClick(View widget) {
			// ManagerSet closes with RESULT_OK for the caller. HotApp opens RecommendAppActivity,
			// and Feedback opens the class mapped under Feedback in ConstantDefine.activityByName
			// in this package, and both close the dialog. Any other value does nothing.
			switch (url) {
			case "ManagerSet":
				setResult(Activity.RESULT_OK);
				finish();
				break;
			case "HotApp":
				Intent intent = new Intent(SuperDialogActivity.this, RecommendAppActivity.class);
				startActivity(intent);
				finish();
				break;
			case "Feedback":
				String activityName = ConstantDefine.activityByName.get("Feedback");
				Intent i = new Intent();
				i.setComponent(new ComponentName(getPackageName(), activityName));
				startActivity(i);
				finish();
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 处理TextView中的 超链接
	 * 
	 * @param textView
	 *            TextView
	 */
	protected void linkifyLinks(TextView textView) {
		CharSequence text = textView.getText();
		// Only acts on text already stored as Spannable; plain text is left untouched.
		if (text instanceof Spannable) {
			int offset = text.length();
			Spannable gel = (Spannable) textView.getText();
			URLSpan[] currentSpans = gel.getSpans(0, offset, URLSpan.class);
			SpannableStringBuilder buffer = new SpannableStringBuilder(text);
			// clearSpans removes every span from the copy, so other styling is dropped and only
			// the links come back, over the same ranges.
			buffer.clearSpans();
			for (URLSpan span : currentSpans) {
				int start = gel.getSpanStart(span);
				int end = gel.getSpanEnd(span);
				LinkSpan myURLSpan = new LinkSpan(span.getURL());
				buffer.setSpan(myURLSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			textView.setText(buffer);
		}
	}
}
