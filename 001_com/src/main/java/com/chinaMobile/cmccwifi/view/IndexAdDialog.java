/*
 * Builds an ad dialog whose window is sized from the screen, fills it with a remotely loaded image
 * and shows it only once that image has arrived. The Builder constructor inflates the layout and
 * sizes the window; loadAd starts the image load and wires the close and image clicks; build
 * applies the content view and cancel rules and returns the dialog. Each show, close and image
 * click is reported through CommonHelper with the caller's label and params.
 */
package com.chinamobile.cmccwifi.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.activity.UrlWebActivity;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.CommonHelper;

import java.util.HashMap;

public class IndexAdDialog extends Dialog {

    public IndexAdDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {

        private IndexAdDialog dialog;
        private ImageView adImage;
        private ImageView closeButton;
        private View contentView;

        public Builder(Context context) {
            dialog = new IndexAdDialog(context, R.style.set_wifi_info_dialog_style);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            contentView = inflater.inflate(R.layout.ad_dialog_layout, null);
            dialog.addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // The window is resized only when getScreenSize returns at least two entries;
            // otherwise the theme's default size stays. Width is 65% of the first entry and height
            // is that width times 5/9, so a first entry of 1080 gives 702 by 390.
            int[] size = CmccWifiUtils.getScreenSize(context);
            if (size.length > 1) {
                Window window = dialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                window.setGravity(Gravity.CENTER);
                lp.width = (int) (0.65 * size[0]);
                lp.height = (int) (0.65 * size[0]) * 5 / 9;
                window.setAttributes(lp);
            }

            adImage = (ImageView) contentView.findViewById(R.id.iv_pic);
            closeButton = (ImageView) contentView.findViewById(R.id.iv_close);

        }

        /**
         * 加载广告图片，加载完成后显示dialog
         */
        public void loadAd(final Context context, String url, final String clickUrl,final HashMap<String,String> params, final String label) {
            // The dialog is shown and the show event recorded inside the load callback, so a load
            // that never succeeds leaves the dialog hidden and records no show event.
            Glide.with(context).load(url).into(new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    adImage.setImageDrawable(resource);
                    dialog.show();
                    CommonHelper.getInstance().recordEvent(context, "index_ad_show",
                            label, params);
                }
            });

            contentView.findViewById(R.id.iv_close).setOnClickListener(new View
                    .OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    CommonHelper.getInstance().recordEvent(context,
                            "click_index_ad_close", label, params);
                }
            });

            // Tapping the image records the click, opens UrlWebActivity with clickUrl under the
            // url extra, then dismisses the dialog.
            contentView.findViewById(R.id.iv_pic).setOnClickListener(new View
                    .OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonHelper.getInstance().recordEvent(context, "click_index_ad_to_web", label,
                            params);
                    Intent intent = new Intent(context, UrlWebActivity.class);
                    intent.putExtra("url", clickUrl);
                    context.startActivity(intent);
                    dialog.dismiss();
                }
            });

        }

        public IndexAdDialog build(Context context) {
            setupDialog();
            return dialog;
        }

        /**
         * The dialog is cancelable but not by an outside touch: the back key closes it, while taps
         * outside are ignored, so only back, the close button or the image dismiss it.
         */
        private void setupDialog() {
            dialog.setContentView(contentView);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
        }


    }


}
