package com.iflytek.mmp.components;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.iflytek.common.log.DebugLog;
import com.iflytek.viafly.log.ILogService;

import java.util.ArrayList;
import java.util.List;

/**
 * Client of the web app's log service (action com.iflytek.lingxiwebapp.action.log): binds to it
 * once and passes the page's operation logs on. Calls made before the service is bound are kept
 * and sent when it is.
 */
public class AppLogController {

	private static final String tag = AppLogController.class.getSimpleName();
	public static final String ACTION_LOG = "com.iflytek.lingxiwebapp.action.log";

	private static AppLogController instance;

	private final Context context;
	private ILogService logService;
	/**
	 * Calls made while unbound, in order. This list is also the lock for logService changes.
	 */
	private final List<Runnable> pending = new ArrayList<Runnable>();

	private final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The queue is copied and cleared under the lock and run outside it, so sends from
			// other threads are not blocked during the binder calls.
			List<Runnable> calls;
			synchronized (pending) {
				logService = ILogService.Stub.asInterface(service);
				calls = new ArrayList<Runnable>(pending);
				pending.clear();
			}
			for (Runnable call : calls) {
				call.run();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			synchronized (pending) {
				// Later calls queue again until the service connects again.
				logService = null;
			}
		}
	};

	private AppLogController(Context context) {
		// The application context keeps this singleton from holding an Activity.
		this.context = context.getApplicationContext();
		Intent intent = new Intent(ACTION_LOG);
		// Only this app's own service can answer the action.
		intent.setPackage(this.context.getPackageName());
		try {
			// A failed bind is only logged. Sent calls then wait in pending.
			this.context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			DebugLog.w(tag, "bind log service fail", e);
		}
	}

	public static synchronized AppLogController getInstance(Context context) {
		if (instance == null) {
			instance = new AppLogController(context);
		}
		return instance;
	}

	/**
	 * One service method call, packed so it can be queued before the service is bound.
	 */
	private interface Call {
		void run(ILogService service) throws Exception;
	}

	/**
	 * Runs at once when bound, otherwise queues. The runnable reads logService when it runs, not
	 * when it is queued. Service exceptions are logged, never thrown to the caller.
	 */
	private void send(final Call call) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					call.run(logService);
				} catch (Exception e) {
					DebugLog.w(tag, "log service call fail", e);
				}
			}
		};
		synchronized (pending) {
			if (logService == null) {
				pending.add(runnable);
				return;
			}
		}
		runnable.run();
	}

	public void setAppId(final String appId) {
		send(new Call() {
			public void run(ILogService s) throws Exception {
				s.setAid(appId);
			}
		});
	}

	public void setPackageName(final String packageName) {
		send(new Call() {
			public void run(ILogService s) throws Exception {
				s.setPackage(packageName);
			}
		});
	}

	public void setVersion(final String versionName, final String versionCode) {
		send(new Call() {
			public void run(ILogService s) throws Exception {
				s.setVersion(versionName, versionCode);
			}
		});
	}

	public void setUid(final String uid) {
		send(new Call() {
			public void run(ILogService s) throws Exception {
				s.setUid(uid);
			}
		});
	}

	public void setChannel(final String channel) {
		send(new Call() {
			public void run(ILogService s) throws Exception {
				// The channel goes to the service as its download-from value.
				s.setDownloadFrom(channel);
			}
		});
	}

	/**
	 * Audit id of an operation, from the bound service; null while it is not bound.
	 */
	public String getAuditId(String code, long time) {
		// Read once, so one value is used for both the check and the call. Never queued, because
		// the caller needs the answer now.
		ILogService service = logService;
		if (service == null) {
			return null;
		}
		try {
			return service.getLog(code, time);
		} catch (Exception e) {
			DebugLog.w(tag, "getAuditId fail", e);
			return null;
		}
	}

	public void addLog(final String code, final long time, final String auditId) {
		send(new Call() {
			public void run(ILogService s) throws Exception {
				s.record(code, time, auditId);
			}
		});
	}
}
