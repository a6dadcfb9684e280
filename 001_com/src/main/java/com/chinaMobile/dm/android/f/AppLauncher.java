/*
 * Starts an activity for a target string. An http or https url is opened with ACTION_VIEW;
 * anything else is treated as a package name and opened through its launch intent. Every failure
 * returns false: an empty target, a package with no launch activity, or an error from
 * startActivity.
 */
package com.chinamobile.dm.android.f;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Opens an installed app by package name, or a web page by its http(s) url. Returns whether
 * something was started.
 */
public class AppLauncher {

    public static boolean launch(Context context, String target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        }
        Intent intent;
        if (target.startsWith("http://") || target.startsWith("https://")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
        } else {
            intent = context.getPackageManager().getLaunchIntentForPackage(target);
            if (intent == null) {
                return false;
            }
        }
        // NEW_TASK is needed because the context may be an application or service context rather
        // than an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
