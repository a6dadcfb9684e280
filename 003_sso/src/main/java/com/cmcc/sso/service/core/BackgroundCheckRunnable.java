package com.cmcc.sso.service.core;

import com.cmcc.proxy.GbaSession;
import com.cmcc.sso.util.Logger;
import com.cmcc.sso.util.Prefs;

/**
 * Background work after a result: once a day, with network, it asks the server for the log upload
 * config and checks for a newer core version.
 */
final class BackgroundCheckRunnable implements Runnable {

    private final BusinessThread thread;

    BackgroundCheckRunnable(BusinessThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        if (!GbaSession.isNetworkAvailable(thread.appContext)) {
            return;
        }
        try {
            String last = Prefs.getString(thread.appContext, "lastUploadConfigCheck", "");
            if (!GbaSession.isToday(last)) {
                Prefs.putString(thread.appContext, "lastUploadConfigCheck", "" + System.currentTimeMillis());
                BusinessThread.startUploadConfigCheck(thread);
            }
            BusinessThread.startVersionCheck(thread);
        } catch (Exception e) {
            Logger.warn("background check failed: " + e.getClass().getName());
        }
    }
}
