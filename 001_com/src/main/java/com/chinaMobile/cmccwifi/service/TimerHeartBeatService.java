package com.chinamobile.cmccwifi.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.business.LoginStateDetector;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.LogUtil2;

/**
 * Sends a heartbeat at a fixed interval while logged in. If initialisation fails or the login
 * state is not 1, it broadcasts an offline message and stops.
 */
public class TimerHeartBeatService extends Service {

    private String TAG = "TimerHeartBeatService";
    private final static int SEND_HEART_BEAT = 0;
    CMCCApplication mApplication;
    CMCCManager mCMCCManager;
    public static final String WLAN_EXCEPTION_DISCONNECT = "com.chinamobile.cmccwifi.wlanexeption";

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil2.logInfo(TAG, "启动定时器服务");
        CmccWifiUtils.logMessage("启动定时器服务" + CmccWifiUtils.getCurrentDateTime());

        if (mApplication == null) {
            // The application context must be a CMCCApplication, otherwise the cast throws.
            mApplication = (CMCCApplication) getApplicationContext();
        }
        mCMCCManager = mApplication.getCmccManager();
        if (mCMCCManager == null) {
            // Clears any queued heartbeat so none fires after stopSelf.
            mHandler.removeMessages(SEND_HEART_BEAT);
            LogUtil2.logInfo(TAG, "程序初始化失败，将不再发送心跳,停止服务并发送下线广播");
            CmccWifiUtils.logMessage("程序初始化失败，将不再发送心跳,停止服务并发送下线广播" + CmccWifiUtils.getCurrentDateTime());
            // 发送下线广播
            Intent intent = new Intent("com.chinamobile.cmccwifi.SendOfflineMsg");
            sendBroadcast(intent);
            // 停止服务
            stopSelf();
        } else {
            // 启动发送心跳消息
            mHandler.sendEmptyMessageDelayed(SEND_HEART_BEAT, getHeartBeatTime());
        }

    }


    /**
     * A Handler made without a Looper uses the creating thread's Looper, here the main thread, so
     * handleMessage runs there.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The next beat is scheduled before the work starts, and doHeartBeat runs on its
                // own thread. The interval therefore does not depend on how long the network call
                // takes.
                case SEND_HEART_BEAT:
                    // 计划下次心跳
                    mHandler.sendEmptyMessageDelayed(SEND_HEART_BEAT, getHeartBeatTime());
                    // 启动任务
                    doHeartBeat();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 执行心跳任务
     */
    private void doHeartBeat() {
        // Each beat uses a new thread, so the network call stays off the main thread.
        new Thread(new Runnable() {

            @Override
            public void run() {

                LogUtil2.logInfo(TAG, "积分墙发送心跳包:" + CmccWifiUtils.getCurrentDateTime());
                CmccWifiUtils.logMessage("积分墙发送心跳包:" + CmccWifiUtils.getCurrentDateTime());
                // 记录当前心跳的时间
                CmccWifiUtils.saveLong(mApplication, "offer_wall_card_time", System.currentTimeMillis());
                // 如果CMCCManager为空就重新获取
                if (mCMCCManager == null) {
                    mCMCCManager = mApplication.getCmccManager();
                }
                // 如果登陆不是 已登录状态 就不发送心跳
                if (new LoginStateDetector().getLoginState() != 1) {
                    // stopSelf leads to onDestroy, which removes the queued next beat and ends the
                    // chain.
                    LogUtil2.logInfo(TAG, "检测到客户端已经下线，将不再发送心跳,停止服务并发送下线广播" + CmccWifiUtils.getCurrentDateTime());
                    CmccWifiUtils.logMessage("检测到客户端已经下线，将不再发送心跳,停止服务并发送下线广播" + CmccWifiUtils.getCurrentDateTime());
                    // 发送下线广播
                    Intent intent = new Intent("com.chinamobile.cmccwifi.SendOfflineMsg");
                    sendBroadcast(intent);
                    // 停止服务
                    stopSelf();
                } else {
                    // Reached only when the login state equals 1.
                    mCMCCManager.heartBeatOnline(mCMCCManager.getMperferce().apply_account);
                }
            }
        }).start();

    }

    /**
     * 获取心跳包间隔 转换为毫秒
     */
    private long getHeartBeatTime() {
        long heartBeatTime = 0L;

        // The platform value is in minutes. 0 means not configured and becomes 2, so 2 * 60 * 1000
        // = 120000 ms. A value of 5 gives 300000 ms.
        int value = mCMCCManager.getMperferce().offer_wall_heart_beat_time;
        LogUtil2.logInfo(TAG, "获取到平台配置的心跳间隔:" + value);
        if (value == 0) {// 如果offer_wall_heart_beat_time 是0 设置默认值为2分钟
            LogUtil2.logInfo(TAG, "没有获取到平台配置的心跳间隔,设置心跳间隔为2分钟");
            value = 2;
        }
        // 转换为毫秒
        heartBeatTime = value * 60 * 1000;
        return heartBeatTime;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CmccWifiUtils.logMessage("定时服务已停止:" + CmccWifiUtils.getCurrentDateTime());
        LogUtil2.logInfo(TAG, "定时服务已停止");
        // Ends the scheduling chain. A heartbeat thread that has already started still runs to
        // completion.
        mHandler.removeMessages(SEND_HEART_BEAT);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
