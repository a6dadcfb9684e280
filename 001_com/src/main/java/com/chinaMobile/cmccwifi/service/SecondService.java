package com.chinamobile.cmccwifi.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.chinamobile.cmccwifi.manager.CMCCStateForAidl;
import com.chinamobile.cmccwifi.manager.ICMCCService;
import com.chinamobile.cmccwifi.manager.IGeekOnlineCallback;
import com.chinamobile.cmccwifi.manager.IGeekUpdateWifiListListener;
import com.chinamobile.cmccwifi.manager.IGetCMCCStateFromFrontGround;
import com.chinamobile.cmccwifi.manager.ILoginCallbackOnServiceListener;
import com.chinamobile.cmccwifi.manager.IPerLoginListener;
import com.chinamobile.cmccwifi.manager.IPerferceOrgUpdateListener;
import com.chinamobile.cmccwifi.manager.IServiceOnLineCheckListener;
import com.chinamobile.cmccwifi.manager.PerferceConfiger;

/**
 * Partner of FirstService. It binds to FirstService, starts ThirdService, and restarts
 * FirstService when that disconnects or this one is destroyed.
 */
public class SecondService extends Service{

	private SecondServiceBinder binder;// 绑定用的Binder
	/**
	 * 绑定用的链接ServiceConnection
	 */
	private SecondServiceConnection connection;

	@Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

	@Override
    public void onCreate() {
        super.onCreate();
        binder = new SecondServiceBinder();
        if (connection==null) {
			connection = new SecondServiceConnection();
		}
    }

	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // BIND_IMPORTANT without BIND_AUTO_CREATE, and no start beforehand, so this bind connects
        // only if FirstService is already running.
        bindService(new Intent(SecondService.this, FirstService.class), connection, Context.BIND_IMPORTANT);
        startService(new Intent(SecondService.this, ThirdService.class));
	    // START_STICKY has the system recreate this service after it is killed.
	    return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Start comes before bind because the bind flags do not create FirstService on their own.
		startService(new Intent(SecondService.this, FirstService.class));
		bindService(new Intent(SecondService.this, FirstService.class), connection, Context.BIND_IMPORTANT);
	}
	
	class SecondServiceConnection implements ServiceConnection{

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			startService(new Intent(SecondService.this, FirstService.class));
	        bindService(new Intent(SecondService.this, FirstService.class), connection, Context.BIND_IMPORTANT);
		}
		
	}

	/**
	 * Fills in ICMCCService with no behaviour, the same as the binder in FirstService.
	 */
	class SecondServiceBinder extends ICMCCService.Stub {

		@Override
		public void heartBeat(CMCCStateForAidl MState) throws RemoteException {
			
		}

		@Override
		public void turnDataToBackgroud(CMCCStateForAidl MState, int ADEnabled)
				throws RemoteException {
			
		}

		@Override
		public CMCCStateForAidl turnToFrontgroud() throws RemoteException {
			return null;
		}

		@Override
		public PerferceConfiger getInitPerferceConfiger() throws RemoteException {
			return null;
		}

		@Override
		public void agreement(int agreement) throws RemoteException {
			
		}

		@Override
		public void updateOrgStatus(Bundle bundle) throws RemoteException {
			
		}

		@Override
		public void geekOnline(Bundle bundle,final IGeekOnlineCallback callback) throws RemoteException {
			
		}

		@Override
		public void registerLoginCallbackOnServiceListener(
				ILoginCallbackOnServiceListener listener) throws RemoteException {
			
		}

		@Override
		public void unregisterLoginCallbackOnServiceListener()throws RemoteException {
			
		}

		@Override
		public int getAndWaitFreeBaidu(int action_type) throws RemoteException {
			return 0;
		}

		@Override
		public void registerOnlineCheckListener(
				IServiceOnLineCheckListener listener) throws RemoteException {
			
			
		}

		@Override
		public void unregisterOnlineCheckListener(
				IServiceOnLineCheckListener listener) throws RemoteException {
			
		}

		@Override
		public void startPushMsgCheck() throws RemoteException {
			
		}

		@Override
		public void updatePerferce(Bundle bundle) throws RemoteException {
			
		}

		@Override
		public void startPerlogin() throws RemoteException {
			
		}

		@Override
		public void registerPerferceUpdateAndPerLoginListener(
				IPerferceOrgUpdateListener updateListener,
				IPerLoginListener loginListener,
				IGetCMCCStateFromFrontGround ICMCC) throws RemoteException {
			
		}

		@Override
		public void unregisterPerferceUpdateAndPerLoginListener()
				throws RemoteException {
			
		}

		@Override
		public void registerGeekUpdateWifiListListener(
				IGeekUpdateWifiListListener listener) throws RemoteException {
			
		}

		@Override
		public String getAndWaitSerialNo(String result, String msg)
				throws RemoteException {
			return null;
		}

		@Override
		public void checkWiFiSafe() throws RemoteException {
			
		}

		@Override
		public void clearFreeBizState() throws RemoteException {
			
		}
	}
}
