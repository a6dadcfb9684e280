package com.chinamobile.cmccwifi.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.chinamobile.cmccwifi.manager.CMCCService;

/**
 * Third link of the keep-alive chain (FirstService and SecondService start it): it keeps the
 * background CMCCService running and asks to be restarted when the system stops it.
 */
public class ThirdService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Not bindable; it runs only through start commands.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Every start command starts CMCCService again; for one that is already running this only
		// delivers another onStartCommand.
		startService(new Intent(this, CMCCService.class));
		// START_STICKY: the system recreates this service after killing it and calls
		// onStartCommand with a null intent.
		return START_STICKY;
	}
}
