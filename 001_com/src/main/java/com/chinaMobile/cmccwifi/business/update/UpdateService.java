/*
 * Android service whose shown work is to create one UpdateProcessor in onCreate and return it to
 * binding clients. The start and destroy callbacks only log.
 */
package com.chinamobile.cmccwifi.business.update;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.chinamobile.cmccwifi.bean.UpdateInfoRequest;
import com.chinamobile.cmccwifi.utils.RunLogCat;

public class UpdateService extends Service{

	private final String TAG = UpdateService.class.getSimpleName();
	/**
	 * Created in onCreate, so it exists before any onBind call, and every bind to this service
	 * instance receives this same object.
	 */
	private UpdateProcessor updateProcessor;
	
	@Override
	public void onCreate() {
		RunLogCat.i(TAG, "onCreate");
		super.onCreate();
		updateProcessor= new UpdateProcessor();
	}

	@Override
	public IBinder onBind(Intent intent) {
		RunLogCat.i(TAG, "onBind");
		// Returning it from onBind means UpdateProcessor must be an IBinder, so clients that bind
		// call into it directly.
		return updateProcessor;
	}
	@Override
	public void onStart(Intent intent, int startId) {
		RunLogCat.i(TAG, "onStart");
		super.onStart(intent, startId);
		
		
	}
	
	private void check() {
		UpdateInfoRequest request = new UpdateInfoRequest();
		request.setUrl("");
		request.setAppName("");
		request.setPlatform("");
		request.setProvince("");
		request.setVersion("");
		request.setHistoryFlag(1);
	}

	@Override
	public void onDestroy() {
		RunLogCat.i(TAG, "onDestroy");
		super.onDestroy();
	}

	public void handleEvent(int eventId, int p1, int p2, Object data) {
		
	}

}
