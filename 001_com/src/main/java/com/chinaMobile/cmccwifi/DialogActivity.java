/*
 * Shows a dialog-style message built from intent extras: CPC0002 is the title, CPC0004 the
 * message, CPC0013 and CPC0012 the link text and URL, and three codes are used for tracking.
 * Keywords in the message can turn into in-app links handled through catchUrl. A valid URL adds an
 * underlined link that opens the browser, closes the dialog and uploads an adViewLink event. The
 * OK button only closes the dialog.
 */
package com.chinamobile.cmccwifi;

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

import com.chinamobile.cmccwifi.datamodule.EventInfoModule;

public class DialogActivity extends SuperDialogActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A title extra is required; without it the activity closes before setting any content.
        if (getIntent() == null || getIntent().getStringExtra("CPC0002") == null) {
            finish();
        } else {
            String title = getIntent().getStringExtra("CPC0002");
            String message = getIntent().getStringExtra("CPC0004");
            String href_title = getIntent().getStringExtra("CPC0013");
            // These values are final because the click listener below reads them; note that the
            // resource id is stored under the key "resouceid" as written.
            final String resourceCode = getIntent().getStringExtra("resourceCode");
            final String activityCode = getIntent().getStringExtra("activityCode");
            final String resourceId = getIntent().getStringExtra("resouceid");
            final String href_url = getIntent().getStringExtra("CPC0012");
            LinearLayout view = (LinearLayout) LayoutInflater.from(DialogActivity.this).inflate(R.layout.biz_detail_dialog, null);
            view.setGravity(Gravity.CENTER);
            setContentView(view);

            TextView title_view = (TextView) view.findViewById(R.id.alert_title);
            Button buttonOk = (Button) view.findViewById(R.id.button_ok);

            TextView contentText = (TextView) view.findViewById(R.id.tip_text);
            TextView hrefText = (TextView) view.findViewById(R.id.href_text);
            title_view.setText(title);
            // Keyword links are added only when the message ends with an ASCII "!" or a full-width
            // "！". In that case the first occurrence of each keyword is wrapped in an anchor whose
            // href is Feedback or HotApp, and either wrapping sets this flag.
            boolean isOpenMoudle = false;
            // 处理文本转换
            if (message != null && message.indexOf("意见反馈") != -1 && (message.endsWith("!") || message.endsWith("！"))) {
                message = message.replaceFirst("意见反馈", "<a style=\"color:blue;\" href=\"Feedback\">意见反馈</a>");
                isOpenMoudle = true;
            }
            if (message != null && message.indexOf("热门") != -1 && (message.endsWith("!") || message.endsWith("！"))) {
                message = message.replaceFirst("热门", "<a style=\"color:blue;\" href=\"HotApp\">热门</a>");
                isOpenMoudle = true;
            }
            // Html.fromHtml turns the anchors into link spans; a missing message shows as empty
            // text.
            contentText.setText(Html.fromHtml(message == null ? "" : message));
            if (isOpenMoudle) {
                // LinkMovementMethod makes the spans respond to taps; it is installed only when at
                // least one anchor was inserted.
                contentText.setMovementMethod(LinkMovementMethod.getInstance());
                catchUrl(contentText);
            }

            // The link row stays hidden for a null or empty URL and for the literal text null in
            // any letter case; for example, "NULL" keeps it hidden.
            if (href_url != null && href_url.length() > 0 && !href_url.toLowerCase().equals("null")) {
                hrefText.setVisibility(View.VISIBLE);
                // An empty or missing CPC0013 falls back to the see_details string, and both forms
                // are underlined.
                if (href_title != null && href_title.length() != 0) {
                    hrefText.setText(Html.fromHtml("<u>" + href_title + "</u>"));
                } else {
                    hrefText.setText(Html.fromHtml("<u>" + getResources().getString(R.string.see_details) + "</u>"));
                }
                hrefText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // If no app can handle the URL, the exception is printed and the dialog
                        // stays open. The event below is uploaded in both cases.
                        try {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(href_url));
                            startActivity(browserIntent);
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        
                        // The event message joins the three codes with semicolons, for example
                        // "r1;a2;x3"; a missing extra appears as the text null in its slot.
                        EventInfoModule eventInfoModule=new EventInfoModule();
                        eventInfoModule.setEventId("-1");
                        eventInfoModule.setInfId("adViewLink");
                        eventInfoModule.setEventMessage(resourceCode+";"+activityCode+";"+resourceId);
                        EventInfoModule.uploadEventInfo(DialogActivity.this, null, null, eventInfoModule);
                    }
                });
            }

            buttonOk.setText(R.string.ok);
            buttonOk.setTextColor(getResources().getColor(R.color.orange750));
            buttonOk.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

}
