package com.cmcc.aoe;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.cmcc.aoe.ds.ConnectionState;
import com.cmcc.aoe.ds.ConnectionStateHolder;
import com.cmcc.aoe.network.heartbeat.HeartbeatClient;
import com.cmcc.aoe.util.Log;
import com.cmcc.aoe.util.NetworkUtil2;

/**
 * The app's push service: started (again) on wake-ups and rebind requests, it keeps the heartbeat
 * client and the connection state. The connection to the push gateway itself is not part of this
 * app, so the state only follows the network.
 */
public class BindAoeService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        // A client is made only when none is set, so a repeated create keeps the one already
        // there.
        if (HeartbeatClient.instance == null) {
            HeartbeatClient.instance = new HeartbeatClient();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent can be null, which counts as no rebind. The flag is only logged.
        boolean rebind = intent != null && intent.hasExtra("REBIND");
        Log.showTestInfo("BindAoeService", "start, rebind: " + rebind);
        // Each start sets the state from the network alone, which overwrites any gateway state set
        // earlier.
        ConnectionStateHolder.store.setState(NetworkUtil2.isNetworkAvailable(this)
                ? ConnectionState.NETWORK_AVAILABLE : ConnectionState.NETWORK_NOT_AVAILABLE);
        // The system does not restart the service after killing it; it runs again only when
        // something starts it.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Cleared so that no code uses the heartbeat client once the service is gone.
        HeartbeatClient.instance = null;
        super.onDestroy();
    }
}
