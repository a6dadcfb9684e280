/*
 * Handles a tap on a notification. It reloads preferences, collapses the status-bar panel and
 * records a click event carrying the URL. It then opens the URL either directly in WebActivity or
 * through WelcomeActivity, depending on a stored foreground flag.
 */
package com.chinamobile.cmccwifi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.chinamobile.cmccwifi.activity.WebActivity;
import com.chinamobile.cmccwifi.activity.WelcomeActivity;
import com.chinamobile.cmccwifi.business.PerferceConfigerHelper;
import com.chinamobile.cmccwifi.utils.CommonHelper;
import com.chinamobile.cmccwifi.utils.SharedPrefs;

import java.lang.reflect.Method;
import java.util.HashMap;

public class GeekNotificationReceiver extends BroadcastReceiver{
    private PerferceConfigerHelper preferenceHelper;
    @Override
    public void onReceive(Context context, Intent intent) {
        // The helper is created once per receiver instance, but initPerferceModule(false) runs
        // again on every broadcast.
        if(preferenceHelper == null) preferenceHelper = new PerferceConfigerHelper(context);
        preferenceHelper.initPerferceModule(false);
        collapseStatusBar(context);
        if(intent != null) {
            String url = intent.getStringExtra("url");
            HashMap<String,String> attributesMap = new HashMap<>();
            // Concatenating with "" turns a missing url extra into the text "null" for the event
            // attribute instead of a null value.
            attributesMap.put("url",""+url);
            CommonHelper.getInstance().recordEvent(context, "geek_notice_click", "", attributesMap);
            //判断是否处于前台
            if(SharedPrefs.getBoolean(context,"app_is_frontgroud",true)){
                Intent intentNew = new Intent(context, WebActivity.class);
                // NEW_TASK is required because the activity is started from a receiver context
                // rather than from an activity.
                intentNew.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentNew.putExtra("url",url);
                context.startActivity(intentNew);
            }else{
                Intent intentNew = new Intent(context, WelcomeActivity.class);
                // CLEAR_TOP finishes any activities above an existing WelcomeActivity in its task;
                // the url is still passed for it to handle.
                intentNew.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                intentNew.putExtra("url",url);
                context.startActivity(intentNew);
            }
        }
    }
    /**
     * Uses reflection on the "statusbar" system service, calling collapse on API 16 and lower and
     * collapsePanels above that. Any failure, such as a null service, a missing method or a
     * refused call, is caught and only printed, so the caller carries on.
     */
    private void collapseStatusBar(Context context) {
        try {
            Object statusBarService = context.getSystemService("statusbar");
            Method method = null;
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                method = statusBarService.getClass().getMethod("collapse");
            } else {
                method = statusBarService.getClass().getMethod("collapsePanels");
            }
            method.invoke(statusBarService);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
