package com.cmcc.aoe.network.heartbeat;

import com.cmcc.aoe.ds.ConnectionState;
import com.cmcc.aoe.ds.ConnectionStateHolder;
import com.cmcc.aoe.util.Log;

/**
 * Keeps the push connection alive. The gateway protocol is not part of this app, so a heartbeat is
 * only counted and logged while the connection is marked open; {@link #instance} is set while the
 * push service runs.
 */
public class HeartbeatClient {

    /**
     * volatile so that a clear in onDestroy is seen by other threads.
     */
    public static volatile HeartbeatClient instance;

    private int sent = 0;

    public synchronized void sendHeartbeat() {
        // Outside an open data connection a beat is skipped and the count stays as it is.
        if (ConnectionStateHolder.store.getSession().getState() != ConnectionState.AOI_GW_DATA_CONNECTION_OPEN) {
            Log.showTestInfo("HeartbeatClient", "no open connection, heartbeat skipped");
            return;
        }
        // Counts only up; it starts again at 0 with a new instance.
        sent++;
        Log.showTestInfo("HeartbeatClient", "heartbeat " + sent);
    }

    public synchronized int getSentCount() {
        return sent;
    }
}
