/*
 * Runs a repeating heartbeat while the client stays logged in. onCreate schedules the first
 * message on the Handler created with the service, and each message reschedules itself before
 * starting a worker thread. That thread checks the login state and either reports the account
 * online or broadcasts an offline intent and stops the service. The interval comes from the
 * platform setting in minutes, and onDestroy removes any pending message so the loop ends with the
 * service.
 */
package com.chinamobile.cmccwifi.manager;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.chinamobile.cmccwifi.business.AuthenPortalForCheck;
import com.chinamobile.cmccwifi.utils.RunLogCat;
import com.chinamobile.cmccwifi.utils.Utils;

public class TimerHeartBeatService extends Service {

	private String TAG = TimerHeartBeatService.class.getSimpleName();
	private static final int SEND_HEART_BEAT = 0;
	public static final String  WLAN_EXCEPTION_DISCNNECT = "com.chinamobile.cmccwifi.wlanexeption";
	CMCCManager mCMCCManager;
	CMCCApplication mApplication;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		RunLogCat.i(TAG, "启动定时器服务");
		Utils.writeLog("启动定时器服务"+Utils.getNowTime());
		if(null==mApplication){
			mApplication = (CMCCApplication)getApplicationContext();
		}
		mCMCCManager = mApplication.getCMCCManager();
		// Without a manager there is no interval setting to read, so the service announces offline
		// and stops instead of scheduling.
		if(null==mCMCCManager){
			mHandler.removeMessages(SEND_HEART_BEAT);
			RunLogCat.i(TAG, "程序初始化失败，将不再发送心跳,停止服务并发送下线广播");
			Utils.writeLog("程序初始化失败，将不再发送心跳,停止服务并发送下线广播"+Utils.getNowTime());
			Intent offiline=new Intent("com.chinamobile.cmccwifi.SendOfflineMsg");
			sendBroadcast(offiline);
			stopSelf();
		}else{
			mHandler.sendEmptyMessageDelayed(SEND_HEART_BEAT, getHeartBeatTime());
		}
		
	}

	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SEND_HEART_BEAT:
				// Rescheduling comes first, so the next beat is queued while the check runs. When
				// the check stops the service, onDestroy removes that queued message.
				mHandler.sendEmptyMessageDelayed(SEND_HEART_BEAT, getHeartBeatTime());
				doHeartBeat();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 发送心跳
	 */
	private void doHeartBeat() {

		// The login check and the heartbeat call run on a new thread for each beat, which keeps
		// them off the Handler's thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				RunLogCat.i(TAG,"积分墙发送心跳包:"+Utils.getNowTime());
				Utils.writeLog("积分墙发送心跳包:"+Utils.getNowTime());
				Utils.setLongFieldVal(mApplication, "offer_wall_card_time", System.currentTimeMillis());
				if(null==mCMCCManager){
					mCMCCManager = mApplication.getCMCCManager();
				}
				AuthenPortalForCheck check = new AuthenPortalForCheck();
				int login_state = check.detectLoginState(mApplication);
				// 1 表示在线
				if(login_state != 1){
					RunLogCat.i(TAG, "检测到客户端已经下线，将不再发送心跳,停止服务并发送下线广播"+Utils.getNowTime());
					Utils.writeLog("检测到客户端已经下线，将不再发送心跳,停止服务并发送下线广播"+Utils.getNowTime());
					Intent offiline=new Intent("com.chinamobile.cmccwifi.SendOfflineMsg");
					sendBroadcast(offiline);
					stopSelf();
				}else{
					mCMCCManager.heartBeatOnline(mCMCCManager.getMperferce().apply_account);
				}
			}
		}).start();
	}

	/**
	 * 根据平台配置时间 获取心跳间隔
	 */
	private long getHeartBeatTime() {
		int heartBeatTime = mCMCCManager.getMperferce().offer_wall_heart_beat_time;
		RunLogCat.i(TAG, "获取到平台配置的心跳间隔:"+heartBeatTime);
		// Zero means no configured value. For example, 0 becomes 2 minutes and returns 120000 ms,
		// while 5 returns 300000 ms.
		if (heartBeatTime == 0) {
			RunLogCat.i(TAG, "没有获取到平台配置的心跳间隔,设置心跳间隔为2分钟");
			heartBeatTime = 2;
		}
		return heartBeatTime * 60 * 1000;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Utils.writeLog("定时服务已停止:"+Utils.getNowTime());
		RunLogCat.i(TAG, "定时服务已停止");
		mHandler.removeMessages(SEND_HEART_BEAT);
	}
	
	
	BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			if (WLAN_EXCEPTION_DISCNNECT.equals(intent.getAction())) {
				RunLogCat.i(TAG, "网络异常断开，停止发送心跳");
				Utils.writeLog("网络异常断开，停止发送心跳"+Utils.getNowTime());
				mHandler.removeMessages(SEND_HEART_BEAT);
			}
			
		}
	};

}
