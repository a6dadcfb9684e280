package com.chinamobile.cmccwifi.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.manager.CMCCService;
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
import com.chinamobile.cmccwifi.network.WlanServiceClient;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

public class FirstService extends Service{

	private FirstServiceBinder binder;
	private FirstServiceConnection connection;
	private WlanServiceClient statisticsHelper;
	private TelephonyManager telephonyManager;
	private Calendar calendar;
	@Override
	public IBinder onBind(Intent intent) {
        return binder;
	}

	@Override
	public void onCreate() {
        super.onCreate();
        initComponents();
        startService(new Intent(this, CMCCService.class));
        
	}

	private void initComponents() {
        binder = new FirstServiceBinder();
        if (connection==null) {
			connection = new FirstServiceConnection();
		}
        calendar = Calendar.getInstance();
        statisticsHelper = new WlanServiceClient();
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	}

	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		showForegroundNotification();//前台显示的通知
		if (calendar==null) {
			calendar =Calendar.getInstance();
		}
		calendar.setTimeInMillis(System.currentTimeMillis());
		int hour = calendar.get(Calendar.HOUR_OF_DAY);//小时
		if (hour==7||hour==9||hour==12||hour==13||hour==15||hour==19||hour==20) {
			reportUsage();
		}
		if (hour==10) {
			calendar.get(Calendar.DAY_OF_MONTH);//日期
		}
		startService(new Intent(this, SecondService.class));// 调起第二个服务
        bindService(new Intent(this, SecondService.class), connection, Context.BIND_IMPORTANT);
	    return START_STICKY;
	}

	/**
	 * 显示前台服务的通知
	 * */
	private void showForegroundNotification() {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		builder.setSmallIcon(R.drawable.icon);
		startForeground(250, builder.build());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		startService(new Intent(this, SecondService.class));
        bindService(new Intent(this, SecondService.class), connection, Context.BIND_IMPORTANT);
	}
	
	private void reportUsage() {
		MobclickAgent.onResume(this);
		MobclickAgent.onPause(this);
		if (statisticsHelper==null) {
			statisticsHelper = new WlanServiceClient();
		}
		if (telephonyManager==null) {
			telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		}
	}

	class FirstServiceConnection implements ServiceConnection{

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {// 断开之后重新唤醒service
			startService(new Intent(FirstService.this, SecondService.class));
	        bindService(new Intent(FirstService.this, SecondService.class), connection, Context.BIND_IMPORTANT);
		}
		
	}
	
	class FirstServiceBinder extends ICMCCService.Stub{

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
