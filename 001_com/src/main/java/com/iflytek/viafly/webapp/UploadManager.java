package com.iflytek.viafly.webapp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.iflytek.common.log.LogUtil;
import com.iflytek.viafly.log.ILogService;

/**
 * Binds the web app's log service (WebAppLogService, action com.iflytek.lingxiwebapp.action.log)
 * and asks it to upload the kept logs. The listener hears onInit once the service is bound.
 */
public final class UploadManager {

	private static final String TAG = "ViaFly_UploadManager";
	public static final String ACTION_LOG = "com.iflytek.lingxiwebapp.action.log";

	private static UploadManager instance;

	private final Context context;
	private UploadListener listener;
	private ILogService logService;
	private boolean bound;

	private final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			logService = ILogService.Stub.asInterface(service);
			LogUtil.d(TAG, "log service connected");
			if (listener != null) {
				listener.onInit();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// bound stays true because the binding is kept and onServiceConnected runs again if
			// the service comes back. So setListener does not bind twice.
			logService = null;
		}
	};

	private UploadManager(Context context) {
		this.context = context;
	}

	public static synchronized UploadManager getInstance(Context context) {
		if (instance == null) {
			instance = new UploadManager(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Sets the listener and binds the service if it is not bound yet.
	 */
	public void setListener(UploadListener listener) {
		this.listener = listener;
		if (!bound) {
			Intent intent = new Intent(ACTION_LOG);
			// Limited to this app's package, since newer Android rejects binding with an implicit
			// service intent.
			intent.setPackage(context.getPackageName());
			try {
				// bound follows the result of bindService, so a failed bind is tried again on the
				// next setListener.
				bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
			} catch (Exception e) {
				LogUtil.e(TAG, "bind log service fail", e);
			}
		} else if (logService != null && listener != null) {
			listener.onInit();
		}
	}

	/**
	 * true only means the call reached the service without error, not that the logs were sent.
	 */
	public boolean upload() {
		if (logService == null) {
			return false;
		}
		try {
			logService.upload();
			return true;
		} catch (Exception e) {
			LogUtil.e(TAG, "upload fail", e);
			return false;
		}
	}

	public void destroy() {
		// Cleared first so that no later onInit reaches the old listener.
		listener = null;
		if (bound) {
			try {
				context.unbindService(connection);
			} catch (Exception e) {
				LogUtil.e(TAG, "unbind log service fail", e);
			}
			bound = false;
		}
		logService = null;
	}
}
