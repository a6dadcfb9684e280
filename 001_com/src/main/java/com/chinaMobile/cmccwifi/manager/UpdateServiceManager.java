/*
 * Binds to the app's update service by action and package and exposes the IUpdate interface it
 * returns. The constructor binds at once. The interface arrives later in onServiceConnected, and
 * it is null until then and again after a disconnect. unbindService ends the binding and clears
 * the singleton, so the next getInstance binds anew.
 */
package com.chinamobile.cmccwifi.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.chinamobile.cmccwifi.utils.LogUtil2;

public class UpdateServiceManager {

    private static UpdateServiceManager instance;

    /**
     * The context passed to the first getInstance is kept for the whole binding; contexts passed
     * to later calls are ignored.
     */
    private Context mContext;
    private UpdateServiceConnection serviceCon;
    private static final String ACTION = "cmccwifi.UpdateService";

    private static final String TAG = "UpdateServiceManager";

    public static UpdateServiceManager getInstance(Context context) {
        if (instance == null) {
            instance = new UpdateServiceManager(context);
        }

        return instance;
    }

    private UpdateServiceManager(Context context) {
        mContext = context;
        serviceCon = new UpdateServiceConnection();
        serviceCon.bindService();
    }

    /**
     * 终了化
     */
    public void unbindService() {

        try {
            if (serviceCon != null)
                serviceCon.unbindService2();
        } catch (IllegalArgumentException e) {
            LogUtil2.logError(TAG, "failed to unbind to update service");
        } finally {
            // Cleared even if unbinding failed, so getUpdateManager must not be called on this
            // object afterwards.
            serviceCon = null;
        }
        if (instance != null) {
            // With the singleton cleared, the next getInstance creates a new manager, which binds
            // again.
            instance = null;
        }

    }

    public IUpdate getUpdateManager() {
        // Returns null until onServiceConnected has run, and again after onServiceDisconnected.
        return serviceCon.service;
    }

    class UpdateServiceConnection implements ServiceConnection {

        private IUpdate service = null;
        /**
         * Set only when bindService returns true, so the service is bound at most once and
         * unbindService2 only undoes a binding that was made.
         */
        private boolean bound = false;

        @Override
        public void onServiceConnected(ComponentName name, IBinder icbinder) {
            // asInterface wraps the binder so that calls go through the IUpdate interface.
            service = IUpdate.Stub.asInterface(icbinder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing it here makes the UpdateManager methods skip their calls until the service
            // reconnects.
            service = null;
        }

        public void bindService() {
            if (!bound) {
                Intent intent = new Intent(ACTION);
                // Setting the package limits the intent to this app's own service.
                intent.setPackage("com.chinamobile.cmccwifi");
                // BIND_AUTO_CREATE starts the service if it is not running; a false return means
                // no binding was made.
                if (!mContext.bindService(intent, this, Context.BIND_AUTO_CREATE)) {
                    bound = false;
                    LogUtil2.logWarn(TAG, "failed to connect to update service");
                } else {
                    bound = true;
                    LogUtil2.logDebug(TAG, "succeeded to connect to update service");
                }
            }
        }

        public void unbindService2() {
            if (bound) {
                mContext.unbindService(this);
            }
            // Reset in every case, so a second call does nothing.
            bound = false;
        }

    }
}
