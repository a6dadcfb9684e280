// Stand-in for the operator's analytics agent (com.chinaMobile.MobileAgent), which no registry serves.
// It records nothing anywhere and sends nothing: every call is accepted and dropped.
package com.chinaMobile;

import android.content.Context;

public final class MobileAgent {

    private MobileAgent() {
    }

    public static void init(Context context, String appKey, String channel) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void listenUser(Context context, String user, String action) {
    }
}
