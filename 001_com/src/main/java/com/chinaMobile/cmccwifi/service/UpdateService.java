package com.chinamobile.cmccwifi.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.chinamobile.cmccwifi.utils.LogUtil2;

public class UpdateService extends Service {

    /**
     * The binder returned from onBind is an instance of the same-named class in the utils package,
     * not this service.
     */
    private com.chinamobile.cmccwifi.utils.UpdateService binder;
    private final String tag = UpdateService.class.getSimpleName();
    @Override
    public void onCreate() {
    	LogUtil2.logInfo(tag, "onCreate");
    	super.onCreate();
    	binder = new com.chinamobile.cmccwifi.utils.UpdateService();
    }

    @Override
    public IBinder onBind(Intent intent) {
    	LogUtil2.logInfo(tag, "onBind");
    	return binder;
    }

    /**
     * Only logs. The start intent is passed to the superclass and not otherwise read.
     */
    @SuppressWarnings("deprecation")
	@Override
    public void onStart(Intent intent, int startId) {
    	LogUtil2.logInfo(tag, "onStart");
        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy() {
    	LogUtil2.logInfo(tag, "onDestroy");
        super.onDestroy();
    }
}
