package com.cmcc.sso.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.cmcc.sso.service.core.BusinessThread;
import com.cmcc.sso.util.Logger;

/**
 * The SSO service: the SDK's clients bind it and hand their requests to the service core, which
 * runs them one after the other on its own thread.
 */
public class SsoService extends Service {

    private SsoServiceDao core;

    private final ISsoService.Stub binder = new ISsoService.Stub() {
        @Override
        public void request(Bundle params, IPCCallback callback) {
            // A null bundle is logged as commandid -1 and dropped, and its callback is never
            // called.
            Logger.info("sso service request, commandid " + (params == null ? -1 : params.getInt("commandid")));
            if (params != null) {
                // core is set in onCreate, which runs before any client can bind, so it is not
                // null here.
                core.addPacket(params, callback);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        core = new BusinessThread(getApplicationContext());
        core.startProcess();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        core.cancelThread();
        // The core is also interrupted, so a thread that is blocked waiting does not stay blocked
        // after the service is gone.
        if (core instanceof Thread) {
            ((Thread) core).interrupt();
        }
        super.onDestroy();
    }
}
