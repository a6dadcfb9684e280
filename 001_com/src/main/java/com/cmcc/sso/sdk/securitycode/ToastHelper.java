/*
 * Builds custom toasts from the sso_layout_toast layout, each with an icon and text. showSuccess,
 * showWarning and showError each load their own icon and pass it to makeToast; the caller must
 * call show on the Toast that comes back. The Builder only exposes setOffsetY, so the icons and
 * offsetX keep their defaults. The toast is moved to the top only when an offset is nonzero.
 */
package com.cmcc.sso.sdk.securitycode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.sso.sdk.R;

public class ToastHelper {
    /**
     * Field initializers below run before this body, so the builder's values replace the defaults.
     */
    private ToastHelper(Builder builder) {
        okIcon = builder.okIcon;
        errIcon = builder.errIcon;
        warnIcon = builder.warnIcon;
        offsetX = builder.offsetX;
        offsetY = builder.offsetY;
    }

    private int okIcon = R.mipmap.sso_toast_ok_icon;
    private int errIcon = R.mipmap.sso_toast_err_icon;
    private int warnIcon = R.mipmap.sso_toast_warn_icon;
    private int offsetX = 0;
    private int offsetY = 0;

    public Toast makeToast(Context context, Drawable icon, String text) {
        Toast toast = new Toast(context);
        @SuppressLint("InflateParams")
        View view = View.inflate(context, R.layout.sso_layout_toast, null);

        ImageView imageView = (ImageView) view.findViewById(R.id.iv_sso_toast);
        TextView textView = (TextView) view.findViewById(R.id.tv_sso_toast);
        // The icon is set as the background of the image view, not as its image source.
        if (imageView != null && icon != null) {
            setBackgroundCompat(imageView, icon);
        }

        // Null or empty text leaves the text from the layout in place.
        if (! TextUtils.isEmpty(text)) {
            textView.setText(text);
        }

        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        // For example, offsetY 528 puts the toast at the top, 528 pixels down; when both offsets
        // are 0 the toast keeps the system position.
        if(offsetX != 0 || offsetY != 0) {
            toast.setGravity(Gravity.TOP, offsetX, offsetY);
        }
        return toast;
    }

    public Toast showError(Context context, String text) {
        Drawable drawable = loadDrawable(context, errIcon);
        return makeToast(context, drawable, text);

    }

    public Toast showWarning(Context context, String text) {
        Drawable drawable = loadDrawable(context, warnIcon);
        return makeToast(context, drawable, text);
    }

    public Toast showSuccess(Context context, String text) {
        Drawable drawable = loadDrawable(context, okIcon);
        return makeToast(context, drawable, text);
    }

    static Drawable loadDrawable(Context context, int resId) {
        // Uses Context.getDrawable on API 21 and above, and Resources.getDrawable on older
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return context.getDrawable(resId);
        } else {
            //noinspection deprecation
            return context.getResources().getDrawable(resId);
        }
    }

    @SuppressWarnings("deprecation")
    static void setBackgroundCompat(View view, Drawable d) {
        // Uses setBackground from API 16 and setBackgroundDrawable before that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(d);
        } else {
            view.setBackgroundDrawable(d);
        }
    }

    /**
     * Each setter returns the same builder so calls can be chained before build.
     */
    public static class Builder {
        private int okIcon = R.mipmap.sso_toast_ok_icon;
        private int errIcon = R.mipmap.sso_toast_err_icon;
        private int warnIcon = R.mipmap.sso_toast_warn_icon;
        private int offsetX = 0;
        private int offsetY = 0;

        public ToastHelper build() {
            return new ToastHelper(this);
        }

        public Builder setOffsetY(int offsetY) {
            this.offsetY = offsetY;
            return this;
        }


    }

}
