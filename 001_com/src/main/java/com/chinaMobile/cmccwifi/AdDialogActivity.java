/*
 * Shows a small ad in a dialog-styled activity and picks its layout from the adType extra. Type
 * "3" loads an image from imgURL, and type "1" shows HTML text with an optional details link. Any
 * other value, or a missing extra, finishes the activity at once. The image is fetched on a
 * background thread into the bitmap field, and that thread then posts message 1 or 2 to mHandler
 * so the views change on the main thread. Clicking the image or the details link opens the url
 * extra in a web view, uploads an adViewLink event built from other intent extras, and closes the
 * dialog.
 */
package com.chinamobile.cmccwifi;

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

import com.chinamobile.cmccwifi.datamodule.EventInfoModule;
import com.chinamobile.cmccwifi.utils.ImageUtil;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.Utils;

/**
 * 功能简介： 小广告展示
 */
public class AdDialogActivity extends SuperDialogActivity {
    public AdDialogActivity() {
    }

    private String tag = "AdDialogActivity";
    /**
     * These views and the animation are assigned only on the image path, which is why mHandler
     * null-checks them before use.
     */
    private TextView loading_text;
    private ImageView loading_image, pushImg;
    private Animation animation;
    /**
     * Written by the loader thread just before it sends message 1, and read by mHandler when that
     * message is handled.
     */
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 去掉自带的标题
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.biz_ad_detail_dialog);
        Button close = (Button) findViewById(R.id.close);
        close.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {

                finish();
            }
        });
        // A missing intent, a missing adType extra and an unrecognized type each end in finish()
        // without showing any content.
        if (this.getIntent() != null) {
            if (this.getIntent().getStringExtra("adType") != null) {
                String type = this.getIntent().getStringExtra("adType");
                RunLogCat.i(tag, "type=" + type);
                if ("3".equals(type)) {
                    final String imgurl = this.getIntent().getStringExtra("imgURL");
                    RunLogCat.i(tag, "buziInfoImgURL=" + imgurl);
                    // The image ad hides the text block. The image view stays hidden until the
                    // download succeeds, and the loading animation and text occupy its place
                    // meanwhile.
                    findViewById(R.id.textLayout).setVisibility(View.GONE);
                    animation = AnimationUtils.loadAnimation(this, R.anim.loading_progress);
                    // A linear interpolator makes the loading animation run at a constant rate
                    // instead of with the default easing.
                    LinearInterpolator lir = new LinearInterpolator();
                    animation.setInterpolator(lir);
                    loading_image = (ImageView) findViewById(R.id.loading_image);
                    pushImg = (ImageView) findViewById(R.id.pushImg);
                    pushImg.setVisibility(View.GONE);
                    loading_text = (TextView) findViewById(R.id.ad_loading_text);
                    if (imgurl != null && !"".equals(imgurl)) {
                        final String buziInfoHerfUrl = this.getIntent().getStringExtra("url");
                        // A link counts as present only when it is non-null, non-empty and not the
                        // word "null" in any letter case. So a url of "NULL" leaves the image
                        // unclickable; the text path at the details link applies the same test.
                        if (buziInfoHerfUrl != null && buziInfoHerfUrl.length() > 0 && !buziInfoHerfUrl.toLowerCase().equals("null")) {
                            pushImg.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    try {
                                        Utils.startWebView(AdDialogActivity.this, buziInfoHerfUrl);
                                        EventInfoModule eventInfoModule = new EventInfoModule();
                                        eventInfoModule.setEventId("-1");
                                        eventInfoModule.setInfId("adViewLink");
                                        // Joins resourceCode, activityCode and resouceid with
                                        // semicolons. A missing extra appears as the text "null",
                                        // so the message could read "r1;null;7".
                                        eventInfoModule.setEventMessage(AdDialogActivity.this.getIntent().getStringExtra("resourceCode") + ";" + AdDialogActivity.this.getIntent().getStringExtra("activityCode")
                                                + ";" + AdDialogActivity.this.getIntent().getStringExtra("resouceid"));
                                        EventInfoModule.uploadEventInfo(AdDialogActivity.this, AdDialogActivity.this.getIntent().getStringExtra("netType"), AdDialogActivity.this.getIntent()
                                                .getStringExtra("phoneNum"), eventInfoModule);
                                        // Finishing happens only after the web view and upload
                                        // calls return. If either throws, the trace is printed and
                                        // the dialog stays open.
                                        AdDialogActivity.this.finish();

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }

                            });
                        }

                        loading_image.setAnimation(animation);
                        String title = this.getIntent().getStringExtra("imgTitle");
                        TextView titleView = (TextView) findViewById(R.id.top_title);
                        // The title goes through Html.fromHtml, so it may carry markup.
                        titleView.setText(Html.fromHtml(title));
                        loading_text.setText("正在加载...");
                        final String imgtype = this.getIntent().getStringExtra("imgAndroid");
                        // Loading runs off the main thread because ImageUtil.getImage is given a
                        // URL. Any exception, not only a network error, is turned into message 2.
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    bitmap = ImageUtil.getImage(AdDialogActivity.this, imgurl, imgtype);
                                    // The bitmap is assigned before the message is sent, so
                                    // message 1 always finds the loaded image in the field.
                                    mHandler.sendEmptyMessage(1);
                                } catch (Exception e) {
                                    mHandler.sendEmptyMessage(2);
                                    e.printStackTrace();
                                }
                            };
                        }.start();
                    } else {
                        // 空直接调用2
                        mHandler.sendEmptyMessage(2);

                    }

                } else if ("1".equals(type)) {
                    findViewById(R.id.imgLayout).setVisibility(View.GONE);
                    TextView content = (TextView) findViewById(R.id.content);
                    TextView hrefText = (TextView) findViewById(R.id.href_text);
                    TextView titleView = (TextView) findViewById(R.id.top_title);
                    String buziInfoContent = this.getIntent().getStringExtra("content");
                    String hrefDetail = this.getIntent().getStringExtra("herfTitle");
                    final String buziInfoHerfUrl = this.getIntent().getStringExtra("url");
                    String title = this.getIntent().getStringExtra("title");
                    titleView.setText(Html.fromHtml(title));
                    boolean isOpenMoudle = false;
                    // Content containing 意见反馈 or 业务办理 and ending in an ASCII or full-width
                    // exclamation mark gets the first occurrence of that phrase wrapped in an
                    // anchor. The anchor's href is Feedback or ManagerSet; when both phrases
                    // appear, 意见反馈 wins. For example, "请点击意见反馈！" gets a link on 意见反馈 only.
                    if (buziInfoContent != null && buziInfoContent.indexOf("意见反馈") != -1 && (buziInfoContent.endsWith("!") || buziInfoContent.endsWith("！"))) {
                        buziInfoContent = buziInfoContent.replaceFirst("意见反馈", "<a style=\"color:blue;\" href=\"Feedback\">意见反馈</a>");
                        isOpenMoudle = true;
                    } else if (buziInfoContent != null && buziInfoContent.indexOf("业务办理") != -1 && (buziInfoContent.endsWith("!") || buziInfoContent.endsWith("！"))) {
                        buziInfoContent = buziInfoContent.replaceFirst("业务办理", "<a style=\"color:blue;\" href=\"ManagerSet\">业务办理</a>");
                        isOpenMoudle = true;
                    }

                    // Null content becomes an empty string before it is passed to Html.fromHtml.
                    if (buziInfoContent == null) {
                        buziInfoContent = "";
                    }

                    content.setText(Html.fromHtml(buziInfoContent));
                    // Links are made clickable only when an anchor was inserted above; in that
                    // case catchUrl is also given the TextView.
                    if (isOpenMoudle) {
                        content.setMovementMethod(LinkMovementMethod.getInstance());
                        catchUrl(content);
                    }
                    // The details link is shown only for a usable url. Its underlined label is the
                    // herfTitle extra, or the see_details string when that extra is null or empty.
                    if (buziInfoHerfUrl != null && buziInfoHerfUrl.length() > 0 && !buziInfoHerfUrl.toLowerCase().equals("null")) {
                        hrefText.setVisibility(View.VISIBLE);
                        if (hrefDetail == null || hrefDetail.length() == 0) {
                            hrefDetail = getResources().getString(R.string.see_details);
                        }
                        hrefText.setText(Html.fromHtml("<u>" + hrefDetail + "</u>"));
                        // Same click behaviour as the image ad: open the url, upload the
                        // adViewLink event, then finish; an exception skips the finish.
                        hrefText.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                try {
                                    Utils.startWebView(AdDialogActivity.this, buziInfoHerfUrl);
                                    EventInfoModule eventInfoModule = new EventInfoModule();
                                    eventInfoModule.setEventId("-1");
                                    eventInfoModule.setInfId("adViewLink");
                                    eventInfoModule.setEventMessage(AdDialogActivity.this.getIntent().getStringExtra("resourceCode") + ";" + AdDialogActivity.this.getIntent().getStringExtra("activityCode")
                                            + ";" + AdDialogActivity.this.getIntent().getStringExtra("resouceid"));
                                    EventInfoModule.uploadEventInfo(AdDialogActivity.this, AdDialogActivity.this.getIntent().getStringExtra("netType"), AdDialogActivity.this.getIntent()
                                            .getStringExtra("phoneNum"), eventInfoModule);
                                    AdDialogActivity.this.finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } else {
                    this.finish();
                }
            } else {
                this.finish();
            }
        } else {
            this.finish();
        }
    }

    /**
     * These codes must match the literal values 1 and 2 that the loader thread and the empty-URL
     * branch send.
     */
    private final int MSG_UPDATE = 1;

    private final int MSG_ERROR = 2;

    // 广告信息 全显
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE:
                    RunLogCat.i(tag, "刷新");
                    // On success the loading block and animation are hidden, and the image view is
                    // shown with the downloaded bitmap.
                    findViewById(R.id.img_loading_layout).setVisibility(View.GONE);
                    if (loading_image != null) {
                        loading_image.clearAnimation();
                        loading_image.setVisibility(View.GONE);
                    }
                    if (pushImg != null) {
                        pushImg.setVisibility(View.VISIBLE);
                        pushImg.setImageBitmap(bitmap);
                    }
                    if (loading_text != null) {
                        loading_text.setVisibility(View.GONE);
                    }
                    break;
                case MSG_ERROR:
                    // On failure the image and animation are hidden, and the loading text stays
                    // visible with a failure message. This is also the outcome when imgURL was
                    // empty and no download ran.
                    findViewById(R.id.img_loading_layout).setVisibility(View.GONE);
                    if (loading_image != null) {
                        loading_image.clearAnimation();
                        loading_image.setVisibility(View.GONE);
                    }
                    if (pushImg != null) {
                        pushImg.setVisibility(View.GONE);
                    }
                    if (loading_text != null) {
                        RunLogCat.i(tag, "加载失败");
                        loading_text.setVisibility(View.VISIBLE);
                        loading_text.setText("加载失败");

                        loading_text.invalidate();

                    }
                    break;

                default:
                    break;
            }
        }
    };

}
