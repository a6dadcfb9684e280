/*
 * Gives callers one shared entry point for the remote update service. init creates the
 * UpdateServiceManager, which binds to the service. The instance methods forward update checks,
 * downloads and cancellation to its IUpdate interface, and do nothing while that interface is
 * null. init must run before any instance method, or serviceManager is null. stop unbinds, and a
 * later init is needed to bind again.
 */
package com.chinamobile.cmccwifi.manager;

import android.content.Context;
import android.os.RemoteException;

import com.chinamobile.cmccwifi.bean.UpdateInfoRequest;

public class UpdateManager {

    /**
     * Created lazily on the first getInstance call, independently of init.
     */
    private static UpdateManager instance;
    /**
     * Static, so it is shared by all callers; only init sets it.
     */
    private static UpdateServiceManager serviceManager;

    public static UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }

        return instance;
    }

    /**
     * 进行初始化
     *
     * @param context
     */
    public static void init(Context context) {
        serviceManager = UpdateServiceManager.getInstance(context);
    }

    /**
     * 进行UpdateManager的终了化
     */
    public void stop() {
        // After this the held manager has no connection, so the other methods need a fresh init
        // first.
        serviceManager.unbindService();
    }

    private UpdateManager() {

    }

    /**
     * 检查版本更新
     *
     * @param request
     * @param callback
     */
    public synchronized void checkUpdate(UpdateInfoRequest request, IUpdateCallback callback) {
        try {
            // Only RemoteException is caught here. A null remote interface, which happens before
            // connecting or after a disconnect, makes the call return without doing anything.
            if (serviceManager.getUpdateManager() == null) {
                return;
            }
            serviceManager.getUpdateManager().checkUpdate(request, callback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始下载升级包
     *
     * @param downloadUrl
     * @param callback
     */
    public synchronized void startDownload(String downloadUrl, IUpdateCallback callback) {
        // checkUpdate and startDownload are synchronized on the instance, so their remote calls do
        // not interleave with each other.
        try {
            if (serviceManager.getUpdateManager() == null) {
                return;
            }
            serviceManager.getUpdateManager().startDownload(downloadUrl, callback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消升级
     */
    public void cancelUpdate() {
        // Not synchronized, so it can run while checkUpdate or startDownload is in progress.
        try {
            if (serviceManager.getUpdateManager() == null) {
                return;
            }
            serviceManager.getUpdateManager().cancelUpdate();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

}
