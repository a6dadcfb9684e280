package com.cmcc.sso.service;

import android.os.Bundle;

/**
 * The service core's entry: requests are queued and handled one after the other.
 */
public interface SsoServiceDao {

    void addPacket(Bundle bundle, IPCCallback callback);

    /**
     * This is for in-process requests: the result goes to a plain callback instead of a binder.
     */
    void addSimplePacket(Bundle bundle, SimpleQuickHttpRequest.Callback callback);

    void startProcess();

    void cancelThread();
}
