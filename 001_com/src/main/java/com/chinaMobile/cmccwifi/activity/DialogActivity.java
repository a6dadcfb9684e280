/*
 * Shows a pop-up built from intent extras: a title, a prompt that may turn certain words into
 * links, an optional details link and an OK button. Without the title extra the activity closes
 * immediately. Opening the details link starts a viewer for its URL, closes the dialog and uploads
 * an event naming the resource and activity.
 */
package com.chinamobile.cmccwifi.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.datamodule.EventInfoModule;
import com.chinamobile.cmccwifi.utils.WindowUtils;

public class DialogActivity extends SuperDialogActivity{

	@Override 
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Requested before any setContentView, since the window feature cannot be changed once
	    // content is set.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    WindowUtils.setupWindow(DialogActivity.this);
	    if (getIntent() != null && getIntent().getStringExtra("CPC0002") != null) {
	    	String title = getIntent().getStringExtra("CPC0002");
		    String prompt = getIntent().getStringExtra("CPC0004");
		    String hrefText = getIntent().getStringExtra("CPC0013");
		    final String resourceCode = getIntent().getStringExtra("resourceCode");
		    final String activityCode = getIntent().getStringExtra("activityCode");
		    final String resourceId = getIntent().getStringExtra("resouceid");
		    final String linkUrl = getIntent().getStringExtra("CPC0012");
			LinearLayout layout = (LinearLayout) LayoutInflater.from(DialogActivity.this).inflate(R.layout.biz_detail_dialog, null);
			layout.setGravity(Gravity.CENTER);
			setContentView(layout);
			
			TextView alertTitle = (TextView) layout.findViewById(R.id.alert_title);
			Button buttonOK = (Button) layout.findViewById(R.id.button_ok);
			TextView tipText = (TextView) layout.findViewById(R.id.tip_text);
			TextView hrefTextV = (TextView) layout.findViewById(R.id.href_text);
			
			alertTitle.setText(title);
			
			boolean needLink = false;
			// When the prompt mentions the feedback phrase and ends with an ASCII or full-width
			// exclamation mark, its first occurrence becomes an anchor with href "Feedback"; the
			// next block wraps the hot phrase the same way with href "HotApp", and both can apply
			// to one prompt.
			if (prompt != null && prompt.contains("意见反馈") && (prompt.endsWith("!") || prompt.endsWith("！"))) {
				prompt = prompt.replaceFirst("意见反馈", "<a style=\"color:blue;\" href=\"Feedback\">意见反馈</a>");
				
				needLink = true;
			}
			if (prompt != null && prompt.contains("热门") && (prompt.endsWith("!") || prompt.endsWith("！"))) {
				prompt = prompt.replaceFirst("热门", "<a style=\"color:blue;\" href=\"HotApp\">热门</a>");
				
				needLink = true;
			}

			// A missing prompt renders as empty text.
			tipText.setText(Html.fromHtml(prompt == null ? "" : prompt));
			// The text is made clickable only when an anchor was inserted; linkifyLinks then
			// handles those anchors.
			if (needLink) {
				tipText.setMovementMethod(LinkMovementMethod.getInstance());
				linkifyLinks(tipText);
		    }
			
			// A URL that is null, empty or the literal text "null" in any letter case leaves the
			// link view in its layout state.
			if (linkUrl == null || linkUrl.length() <= 0 || linkUrl.toLowerCase().equals("null")) {
				
			} else {
				hrefTextV.setVisibility(View.VISIBLE);
				// An absent or empty link text falls back to the see-details string, shown
				// underlined.
				hrefTextV.setText(Html.fromHtml("<u>" + (hrefText == null || hrefText.length() == 0 ? getResources().getString(R.string.see_details) : hrefText) + "</u>"));
				hrefTextV.setOnClickListener(new View.OnClickListener() {
					@Override 
					public void onClick(View v) {
						try {
					        // If starting the viewer throws, the exception is printed and the
					        // dialog stays open, but the event below is still uploaded.
					        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(linkUrl));
					        startActivity(intent);
					        finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						EventInfoModule module = new EventInfoModule();
						module.setEventId("-1");
						module.setInfId("adViewLink");
						// The message joins the three extras with semicolons, e.g. "R1;A2;9"; a
						// missing extra appears as "null".
						module.setEventMessage(resourceCode + ";" + activityCode + ";" + resourceId);
						EventInfoModule.uploadEventInfo(DialogActivity.this, null, null, module);
					}
				});
			}

			buttonOK.setText(R.string.ok);
			buttonOK.setTextColor(getResources().getColor(R.color.orange750));
			buttonOK.setOnClickListener(new View.OnClickListener() {
				@Override 
				public void onClick(View v) {
					finish();
				}
			});
	    } else {
	    	finish();
	    }
	}
}
