/*
 * Shows custom toasts pinned to the top of the screen and stretched to full width, with the
 * message parsed as HTML. The tip, ok and plain wrappers all call showToast with an icon resource,
 * a duration and -1 as the top offset. The blue variant uses its own layout with no icon. The
 * latest white toast is kept in a static field.
 */
package com.chinamobile.cmccwifi.utils;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.cmccwifi.R;

public class ToastUtil {
    /**
     * Assigned only by showToast, which overwrites it on every call; the blue toast does not use
     * it.
     */
    private static Toast toast;
    
    public static void showShortTip(Context context, String msg) {
        ToastUtil.showToast(context, R.drawable.toast_tip_icon, msg, Toast.LENGTH_SHORT, -1);
    }
    
    public static void showLongTip(Context context, String msg) {
        ToastUtil.showToast(context, R.drawable.toast_tip_icon, msg, Toast.LENGTH_LONG, -1);
    }
    
    public static void showShortOk(Context context, String msg) {
        ToastUtil.showToast(context, R.drawable.toast_tip_ok, msg, Toast.LENGTH_SHORT, -1);
    }
    
    public static void showLongOk(Context context, String msg) {
        ToastUtil.showToast(context, R.drawable.toast_tip_ok, msg, Toast.LENGTH_LONG, -1);
    }
    
    public static void show(Context context, String msg) {
        showShortTip(context, msg);
    }

    public static void showLong(Context context, String msg) {
        showLongTip(context, msg);
    }

    public static void showToast(Context context, String msg) {
        showShortTip(context, msg);
    }

    /**
     * A resId of 0 or less keeps the layout's own icon; a negative fixedTop means use the action
     * bar height dimension.
     */
    public static void showToast(Context context, int resId, String msg, int timeLength, int fixedTop) {
        View toastWhiteRoot = LayoutInflater.from(context).inflate(R.layout.toast_view,null);
        ImageView toastWhiteIcon = (ImageView) toastWhiteRoot.findViewById(R.id.iv_icon);
        if(resId > 0) {
            toastWhiteIcon.setImageResource(resId);
        }
        TextView toastWhiteText = (TextView) toastWhiteRoot.findViewById(R.id.tv_message);
        // A null or empty message leaves the layout's default text in place.
        if(!TextUtils.isEmpty(msg)) {
            toastWhiteText.setText(Html.fromHtml(msg));
        }
        float top = fixedTop;
        if(fixedTop < 0) {
            top = context.getResources().getDimension(R.dimen.top_actionbar_height);
        }
        // The toast sits 10 pixels below the chosen top; the cast truncates top before adding, so
        // fixedTop 40 gives a y offset of 50.
        int whtieTop = (int) top + 10;
        // Built from the application context, while the view was inflated from the caller's
        // context.
        toast = new Toast(context.getApplicationContext());
        
        
        toast.setView(toastWhiteRoot);
        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, whtieTop);
        toast.setDuration(timeLength);
        toast.show();
    }

    public static void showBlueShortToast(Context context, String msg) {
        showBlueToast(context, msg, Toast.LENGTH_SHORT);
    }
    
    private static void showBlueToast(Context context, String msg, int timeLength) {
        View toastBlueRoot = LayoutInflater.from(context).inflate(R.layout.toast_view_blue,null,false);
        TextView toastBlueText = (TextView) toastBlueRoot.findViewById(R.id.tv_message);
        if(!TextUtils.isEmpty(msg)) {
            toastBlueText.setText(Html.fromHtml(msg));
        }
        // Unlike the white toast, there is no extra 10-pixel gap and no caller-chosen offset.
        float top = context.getResources().getDimension(R.dimen.top_actionbar_height);
        int blueTop  = (int) top;
        Toast toastBlueTip = new Toast(context.getApplicationContext());
        toastBlueTip.setView(toastBlueRoot);
        toastBlueTip.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, blueTop);
        toastBlueTip.setDuration(timeLength);
        toastBlueTip.show();
    }
}
