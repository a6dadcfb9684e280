/*
 * Provides a full-width popup that shows a text message at the bottom of a given parent view and
 * closes from its confirm button. showMessage sets the text, shows the popup and asks the owning
 * activity to refresh. Whenever the popup is dismissed, by any route, the dismiss listener asks
 * the activity to send its status message.
 */
package com.chinamobile.cmccwifi.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.manager.CMCCManager;

/**
 * Bottom popup showing a login failure message; it assumes the owning activity is a
 * WLANSelectorActivity and casts to it.
 */
public class LoginFallPopupWindow extends PopupWindow implements View.OnClickListener {
    private Activity activity;
    private Handler handler;
    private CMCCManager manager;
    private TextView messageView;
    public LoginFallPopupWindow(final Activity activity){
        handler=new Handler();
        this.activity = activity;

        this.manager = ((CMCCApplication) this.activity.getApplicationContext()).getCMCCManager();
        View contentView =((LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.loginfall_popup, null, false);
                contentView.findViewById(R.id.confirm)
                .setOnClickListener(this);
        messageView=(TextView)contentView.findViewById(R.id.mess_tv);
        setContentView(contentView);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);

        setAnimationStyle(R.style.PopupWindowAniam_Botton);
        // The background drawable together with setOutsideTouchable lets a touch outside the popup
        // dismiss it, and setFocusable lets it take the back key. Both routes also reach the
        // dismiss listener.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        setFocusable(true);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                ((WLANSelectorActivity) activity).sendStatusMessage();
            }
        });
    }

    public void showMessage(View parent,String message){
        // The text is set first so the popup opens already showing the new message; the refresh
        // request follows the show.
        messageView.setText(message);
        showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        ((WLANSelectorActivity) activity).sendRefreshMessage();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.confirm:{
                dismiss();
                break;
            }
        }
    }
}
