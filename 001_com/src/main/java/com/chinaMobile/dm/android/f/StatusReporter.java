/*
 * Sends a status string as a broadcast limited to this app's own package.
 */
package com.chinamobile.dm.android.f;

import android.content.Context;
import android.content.Intent;

/**
 * Broadcasts each download status label inside the app (ACTION_STATUS, extra EXTRA_STATUS).
 */
public class StatusReporter {
    public static final String ACTION_STATUS = "com.chinamobile.dm.action.STATUS";
    public static final String EXTRA_STATUS = "status";

    public static void report(Context context, String status) {
        Intent intent = new Intent(ACTION_STATUS);
        // setPackage keeps the broadcast from reaching receivers in other apps.
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_STATUS, status);
        context.sendBroadcast(intent);
    }
}
