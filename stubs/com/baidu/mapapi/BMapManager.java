// Stand-in for com.baidu.mapapi.BMapManager (Baidu map SDK engine, not served by any registry). No map
// engine is rebuilt: init/start/stop/destroy only keep the state the map views and searches read.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

    private final Context context;
    private boolean initialized;
    private boolean started;

    public BMapManager(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** generalListener: where the engine would report its key and network checks; none are made here. */
    public boolean init(Object generalListener) {
        initialized = true;
        return true;
    }

    public boolean start() {
        started = initialized;
        return started;
    }

    public boolean stop() {
        started = false;
        return true;
    }

    public void destroy() {
        started = false;
        initialized = false;
    }

    public boolean isStarted() {
        return started;
    }
}
