/*
 * Process-wide singleton that forwards update checks, downloads and cancellation to the IUpdate
 * interface obtained from UpdateServiceManager. init must run before any other method, because
 * serviceManager is static and stays null until then. When the service interface is not yet
 * available, each call returns without doing anything. RemoteExceptions are only printed, so
 * callers learn outcomes solely through the IUpdateCallback they pass in.
 */
package com.chinamobile.cmccwifi.business.update;

import android.content.Context;
import android.os.RemoteException;

import com.chinamobile.cmccwifi.bean.UpdateInfoRequest;
import com.chinamobile.cmccwifi.manager.IUpdateCallback;

public class UpdateManager {
	private static UpdateManager instance;
	private static UpdateServiceManager serviceManager;
	public static UpdateManager getInstance() {
		if (instance == null) {
			instance = new UpdateManager();
		}
		return instance;
	}
	
	public static void init(Context context) {
		serviceManager = UpdateServiceManager.getInstance(context);
	}
	public void stop() {
		serviceManager.unbindService();
	}
	
	private UpdateManager() {
	}

	public synchronized void checkUpdate(UpdateInfoRequest currentVersionInfo,
			IUpdateCallback callback) {
		try {
			if (serviceManager.getUpdateManager() == null) {
				return;
			}
			serviceManager.getUpdateManager().checkUpdate(currentVersionInfo, callback);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public synchronized void startDownload(String path,IUpdateCallback callback){
		try {
			if (serviceManager.getUpdateManager() == null) {
				return;
			}
			serviceManager.getUpdateManager().startDownload(path,callback);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void cancelUpdate() {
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
