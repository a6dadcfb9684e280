package com.cmcc.sso.service;

import android.content.Context;
import android.os.Bundle;

import com.cmcc.sso.service.core.BusinessThread;
import com.cmcc.sso.util.Logger;

/**
 * Runs one request through the service core in the caller's own process, without binding the SSO
 * service (used when binding failed); the core stops after the result.
 */
public class SimpleQuickHttpRequest {

    /** Receives the result bundle. */
    public interface Callback {
        void callback(Bundle result);
    }

    public void excute(Context context, Bundle params, Callback callback) {
        // params must not be null, because it is read here before anything else.
        Logger.info("simple quick request, commandid " + params.getInt("commandid"));
        // The application context is preferred when there is one, so the core does not keep an
        // activity alive.
        SsoServiceDao core = new BusinessThread(context.getApplicationContext() != null
                ? context.getApplicationContext() : context);
        // The packet is queued before the core is started.
        core.addSimplePacket(params, callback);
        core.startProcess();
    }
}
