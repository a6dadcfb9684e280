/*
 * Base for dialog-style activities whose TextView links act as in-app commands instead of web
 * addresses. A subclass calls catchUrl on a TextView that already holds URLSpans. That method
 * swaps each one for a ModuleSpan, whose click opens the Feedback screen, returns RESULT_OK or
 * opens the recommended-apps screen, depending on the link target.
 */
package com.chinamobile.cmccwifi;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.web.RecommendAppActivity;

public class SuperDialogActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	protected void catchUrl(TextView view) {
		CharSequence text = view.getText();
		// Plain, unstyled text has no spans to replace and is left unchanged.
		if (text instanceof Spannable) {
			int end = text.length();
			Spannable sp = (Spannable) view.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			// Every span is dropped from the copy, including any non-link styling, and only the
			// link ranges are re-added. The start and end positions are read from the original,
			// which holds the same characters.
			style.clearSpans();
			for (URLSpan url : urls) {
				ModuleSpan span = new ModuleSpan(url.getURL());
				style.setSpan(span, sp.getSpanStart(url), sp.getSpanEnd(url),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			view.setText(style);
		}
	}

	private class ModuleSpan extends ClickableSpan {
		private String url;

		ModuleSpan(String url) {
			this.url = url;
		}

		@Override
		public void onClick(View widget) {
			// The link target is a keyword such as "Feedback", not an address. Feedback's activity
			// class name is looked up in ConstantDefine.openModule and started within this
			// package.
			if (url.equals("Feedback")) {
				String activity = ConstantDefine.openModule.get("Feedback");
				Intent i = new Intent();
				ComponentName comp = new ComponentName(getPackageName(),
						activity);
				i.setComponent(comp);
				startActivity(i);
				finish();

			} else if (url.equals("ManagerSet")) {
				// Opens nothing itself; it hands RESULT_OK back to the caller, which decides what
				// to show. Any unmatched keyword does nothing and leaves the dialog open.
				setResult(RESULT_OK);
				finish();
			} else if ("HotApp".equals(url)) {
				// 热门应用
				Intent i = new Intent(SuperDialogActivity.this,
						RecommendAppActivity.class);
				startActivity(i);
				finish();
			}
		}

	}

}
