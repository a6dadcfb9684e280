package com.cmcc.sso.service.core;

import android.content.Context;

/**
 * A thread of the service core that knows the application context.
 */
public class ContextThread extends Thread {

    /**
     * This stays null when the no-argument constructor was used, so a subclass must set it before
     * use.
     */
    protected Context appContext;

    public ContextThread() {
    }

    public ContextThread(Context context) {
        this.appContext = context;
    }

    public ContextThread(Context context, Runnable task) {
        super(task);
        this.appContext = context;
    }
}
