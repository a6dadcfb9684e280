package com.cmcc.sso.service.core;

import android.os.Bundle;

import com.cmcc.sso.service.IPCCallback;
import com.cmcc.sso.service.SimpleQuickHttpRequest;

/**
 * A queued request: its bundle and where its result goes.
 */
final class Packet {
    /**
     * Exactly one of the two callbacks is set, depending on which constructor was used, and the
     * other stays null.
     */
    private final Bundle bundle;
    private final IPCCallback callback;
    private final SimpleQuickHttpRequest.Callback simpleCallback;

    Packet(Bundle bundle, IPCCallback callback) {
        this.bundle = bundle;
        this.callback = callback;
        this.simpleCallback = null;
    }

    Packet(Bundle bundle, SimpleQuickHttpRequest.Callback simpleCallback) {
        this.bundle = bundle;
        this.callback = null;
        this.simpleCallback = simpleCallback;
    }

    Bundle getBundle() {
        return bundle;
    }

    IPCCallback getCallback() {
        return callback;
    }

    SimpleQuickHttpRequest.Callback getSimpleCallback() {
        return simpleCallback;
    }
}
