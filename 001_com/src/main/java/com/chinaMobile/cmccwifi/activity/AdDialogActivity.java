/*
 * Shows an advertisement dialog in one of two forms chosen by the "adType" intent extra. Type "3"
 * shows an image that is downloaded on a worker thread. Type "1" shows an HTML text notice that
 * can carry a link. For the image, the worker stores the result in adBitmap and then posts
 * MSG_LOAD_SUCCESS or MSG_LOAD_FAILED to handler, which swaps the loading views for the image or
 * an error text. Tapping the image or the link opens the "url" extra in a web view, uploads an
 * "adViewLink" event built from other extras, and closes the dialog. A missing or unknown type
 * closes the dialog at once.
 */
package com.chinamobile.cmccwifi.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.datamodule.EventInfoModule;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.ImageLoader2;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.WindowUtils;

public class AdDialogActivity extends SuperDialogActivity {

    private String TAG = "AdDialogActivity";

    private Bitmap adBitmap;
    private ImageView loadingImage;
    private ImageView pushImage;
    private TextView  loadingText;
    /**
     * Message codes shared by the worker thread and handler; only their being distinct matters.
     */
    private final int MSG_LOAD_SUCCESS = 1;
    private final int MSG_LOAD_FAILED = 2;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * handleMessage runs where the views may be changed. Both cases hide the loading layout and
     * stop the spinner. Success then shows pushImage with adBitmap, and failure shows the "加载失败"
     * text instead.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_SUCCESS:
                    LogUtil2.logInfo(TAG, "刷新");
                    findViewById(R.id.img_loading_layout).setVisibility(View.GONE);
                    // These views are only assigned in the type "3" branch, so the handler must
                    // tolerate nulls.
                    if (loadingImage != null) {
                        loadingImage.clearAnimation();
                        loadingImage.setVisibility(View.GONE);
                    }
                    if (pushImage != null) {
                        pushImage.setVisibility(View.VISIBLE);
                        pushImage.setImageBitmap(adBitmap);
                    }
                    if (loadingText != null) {
                        loadingText.setVisibility(View.GONE);
                    }
                    break;

                case MSG_LOAD_FAILED:
                    findViewById(R.id.img_loading_layout).setVisibility(View.GONE);
                    if (loadingImage != null) {
                        loadingImage.clearAnimation();
                        loadingImage.setVisibility(View.GONE);
                    }
                    if (pushImage != null) {
                        pushImage.setVisibility(View.GONE);
                    }
                    if (loadingText != null) {
                        LogUtil2.logInfo(TAG, "加载失败");
                        loadingText.setVisibility(View.VISIBLE);
                        loadingText.setText("加载失败");
                        loadingText.invalidate();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowUtils.setFullScreenStyle(this);
        setContentView(R.layout.biz_ad_detail_dialog);

        Button closeBtn = (Button) findViewById(R.id.close);
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Without an intent or an "adType" extra there is nothing to show, and the else branch
        // finishes.
        if (getIntent() != null && getIntent().getStringExtra("adType") != null) {
            String type = getIntent().getStringExtra("adType");
            LogUtil2.logInfo(TAG, "type=" + type);
            if ("3".equals(type)) {
                final String buziInfoImgURL = getIntent().getStringExtra("imgURL");
                LogUtil2.logInfo(TAG, "buziInfoImgURL=" + buziInfoImgURL);
                findViewById(R.id.textLayout).setVisibility(View.GONE);
                Animation rotate = AnimationUtils.loadAnimation(this, R.anim.loading_progress);
                rotate.setInterpolator(new LinearInterpolator());
                loadingImage = (ImageView) findViewById(R.id.loading_image);
                pushImage = (ImageView) findViewById(R.id.pushImg);
                // The image stays hidden until handler reports a successful load.
                pushImage.setVisibility(View.GONE);
                loadingText = (TextView) findViewById(R.id.ad_loading_text);

                // A null or empty image URL queues the failure message and returns before the
                // click listener, title, spinner or worker thread are set up. The queued message
                // is handled after onCreate finishes, so the views are already laid out.
                if (buziInfoImgURL == null || "".equals(buziInfoImgURL)) {
                    handler.sendEmptyMessage(MSG_LOAD_FAILED);
                    return;
                }

                final String url = getIntent().getStringExtra("url");
                // A link counts only if it is non-empty and not the literal text "null" in any
                // letter case. For example, "NULL" attaches no listener, and the image is then not
                // clickable.
                if (url != null && url.length() > 0 && !url.toLowerCase().equals("null")) {
                    pushImage.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                CmccWifiUtils.openWebviewActivity(AdDialogActivity.this, url);
                                EventInfoModule eventInfoModule = new EventInfoModule();
                                eventInfoModule.setEventId("-1");
                                eventInfoModule.setInfId("adViewLink");
                                // Joins three extras with semicolons. A missing extra shows up as
                                // the text "null" through string concatenation.
                                eventInfoModule.setEventMessage(getIntent().getStringExtra("resourceCode") + ";" + getIntent().getStringExtra("activityCode") + ";"
                                        + getIntent().getStringExtra("resouceid"));
                                EventInfoModule.uploadEventInfo(AdDialogActivity.this, getIntent().getStringExtra("netType"), getIntent().getStringExtra("phoneNum"), eventInfoModule);
                                // Runs only after the web view is opened and the event is
                                // uploaded. An exception in either step is printed and skips
                                // finish, leaving the dialog open.
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                // The rotation is attached to the spinner before loading starts, and handler's
                // clearAnimation removes it in both outcomes.
                loadingImage.setAnimation(rotate);

                String title = getIntent().getStringExtra("imgTitle");
                TextView titleView = (TextView) findViewById(R.id.top_title);
                titleView.setText(Html.fromHtml(title));

                loadingText.setText("正在加载...");
                // The "imgAndroid" extra is handed to ImageLoader2 together with the image URL.
                final String androidid = getIntent().getStringExtra("imgAndroid");
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // adBitmap is written before the success message is sent, so handler
                            // reads the finished bitmap. Any exception from the loader routes to
                            // the failure message instead.
                            adBitmap = ImageLoader2.loadBitmap(AdDialogActivity.this, buziInfoImgURL, androidid);
                            handler.sendEmptyMessage(MSG_LOAD_SUCCESS);
                        } catch (Exception e) {
                            handler.sendEmptyMessage(MSG_LOAD_FAILED);
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
            else if ("1".equals(type)) {
                // Type "1" is text only, so the image area is hidden.
                findViewById(R.id.imgLayout).setVisibility(View.GONE);
                TextView contentView = (TextView) findViewById(R.id.content);
                TextView hrefTextView = (TextView) findViewById(R.id.href_text);
                TextView titleView = (TextView) findViewById(R.id.top_title);

                String content = getIntent().getStringExtra("content");
                String hrefTitle = getIntent().getStringExtra("herfTitle");
                final String url = getIntent().getStringExtra("url");
                String title = getIntent().getStringExtra("title");

                titleView.setText(Html.fromHtml(title));
                boolean isLinkLayout = false;
                // A keyword becomes a link only if the content also ends in an ASCII or full-width
                // exclamation mark. Only the first occurrence is wrapped in an anchor whose href
                // is a plain name rather than a URL. For example, "请前往意见反馈！" links its "意见反馈" with
                // href "Feedback". "意见反馈" is checked first, so "业务办理" is linked only when the
                // first keyword is absent.
                if (content != null && content.contains("意见反馈") && (content.endsWith("!") || content.endsWith("！"))) {
                    isLinkLayout = true;
                    content = content.replaceFirst("意见反馈", "<a style=\"color:blue;\" href=\"Feedback\">意见反馈</a>");
                }
                else if (content != null && content.contains("业务办理") && (content.endsWith("!") || content.endsWith("！"))) {
                    isLinkLayout = true;
                    content = content.replaceFirst("业务办理", "<a style=\"color:blue;\" href=\"ManagerSet\">业务办理</a>");
                }
                // A null content is replaced by an empty string before it is passed to
                // Html.fromHtml.
                if (content == null) {
                    content = "";
                }
                contentView.setText(Html.fromHtml(content));
                if (isLinkLayout) {
                    // LinkMovementMethod makes the anchors inserted above respond to taps.
                    // linkifyLinks then handles the named hrefs.
                    contentView.setMovementMethod(LinkMovementMethod.getInstance());
                    linkifyLinks(contentView);
                }

                // This uses the same link test as the image ad. The link text is shown only when a
                // usable url exists, labelled with "herfTitle" or, if that is empty, the
                // see_details string, underlined in both cases.
                if (url != null && url.length() > 0 && !url.toLowerCase().equals("null")) {
                    hrefTextView.setVisibility(View.VISIBLE);
                    if (hrefTitle != null && hrefTitle.length() != 0) {
                        hrefTextView.setText(Html.fromHtml("<u>" + hrefTitle + "</u>"));
                    }
                    else {
                        hrefTextView.setText(Html.fromHtml("<u>" + getResources().getString(R.string.see_details) + "</u>"));
                    }
                    hrefTextView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                CmccWifiUtils.openWebviewActivity(AdDialogActivity.this, url);
                                EventInfoModule eventInfoModule = new EventInfoModule();
                                eventInfoModule.setEventId("-1");
                                eventInfoModule.setInfId("adViewLink");
                                eventInfoModule.setEventMessage(getIntent().getStringExtra("resourceCode") + ";" + getIntent().getStringExtra("activityCode") + ";"
                                        + getIntent().getStringExtra("resouceid"));
                                EventInfoModule.uploadEventInfo(AdDialogActivity.this, getIntent().getStringExtra("netType"), getIntent().getStringExtra("phoneNum"), eventInfoModule);
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
            else {
                // Types other than "1" and "3" have no layout, so the dialog closes.
                finish();
            }
        }
        else {
            finish();
        }
    }
}
