/*
 * Keeps one process-wide binding to an update service and exposes the IUpdate proxy that the
 * binding delivers. The service is reached by an implicit intent limited to the app's own package.
 * getInstance creates the manager and starts binding at once. The proxy stays null until
 * onServiceConnected runs on the main thread, so callers of getUpdateManager must handle null.
 * unbindService releases the binding and clears the singleton, so the next getInstance binds
 * again.
 */
package com.chinamobile.cmccwifi.business.update;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.chinamobile.cmccwifi.manager.IUpdate;
import com.chinamobile.cmccwifi.utils.RunLogCat;

public class UpdateServiceManager {

    private static final String TAG = UpdateServiceManager.class.getSimpleName();

    private Context mContext;
    private UpdateServiceConnection serviceCon;
    /**
     * Cleared by unbindService; a later getInstance builds and binds a fresh manager.
     */
    private static UpdateServiceManager instance = null;

    /**
     * Creates the single manager lazily; the context from the first call is kept for binding and
     * unbinding, and later context arguments are ignored.
     */
    public static UpdateServiceManager getInstance(Context context) {
        if (instance == null) {
            instance = new UpdateServiceManager(context);
        }

        return instance;
    }


    private UpdateServiceManager(Context context) {
        mContext = context;
        serviceCon = new UpdateServiceConnection();
        // Binding starts here, so just obtaining the instance begins connecting.
        serviceCon.initConnection();
    }

    public void unbindService() {
        try {
            if (null != serviceCon) {
                serviceCon.releaseConnection();
            }
        } catch (IllegalArgumentException e) {
            RunLogCat.e(TAG, "failed to unbind to update service");
        } finally {
            // The connection is dropped even when unbinding failed.
            serviceCon = null;
        }
        if (null != instance) {
            instance = null;
        }
    }

    /**
     * Returns null until the service has connected, and again after it disconnects.
     */
    public IUpdate getUpdateManager() {
        return serviceCon.updateManager;
    }

    class UpdateServiceConnection implements ServiceConnection {
        private boolean isBound = false;
        /**
         * Proxy built from the binder on connect and set to null on disconnect.
         */
        private IUpdate updateManager = null;

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            updateManager = IUpdate.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            updateManager = null;
        }

        public void initConnection() {
            if (!isBound) {
                Intent i = new Intent("cmccwifi.UpdateService");
                i.setPackage("com.chinamobile.cmccwifi");
                // BIND_AUTO_CREATE starts the service if needed; ret only says whether the bind
                // request was accepted, not that the connection already exists.
                boolean ret = mContext.bindService(i, this,
                        Context.BIND_AUTO_CREATE);
                if (!ret) {
                    isBound = false;
                    RunLogCat.w(TAG, "failed to connect to update service");
                } else {
                    isBound = true;
                    RunLogCat.d(TAG, "succeeded to connect to update service");
                }
            }
        }

        public void releaseConnection() {
            // Unbinds only when binding succeeded; isBound is reset either way, so a second call
            // does nothing.
            if (isBound) {
                mContext.unbindService(this);
            }
            isBound = false;
        }
    }

}
