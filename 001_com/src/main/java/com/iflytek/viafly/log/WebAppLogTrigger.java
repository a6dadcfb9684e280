/*
 * Throttles log uploads that are triggered by network changes. onNetConnectionChanged keeps the
 * first context it receives and posts a message. The handler lazily creates the shared BlcLogger
 * and uploads, unless the previous network change came less than 30 minutes (1,800,000 ms)
 * earlier. All state is static, so every caller in the process shares it.
 */
package com.iflytek.viafly.log;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.iflytek.common.log.LogUtil;

public final class WebAppLogTrigger
{
    
    private static Context mContext;
    
    private static BlcLogger mBlcLogger;
    
    /**
     * 上次触发上传检查的时间
     */
    private static long mLastCheckTime;
    
    private static final int MSG_NET_CONNECTION = 1;
    
    /**
     * 两次触发上传之间的最小间隔
     */
    private static final long NET_CHANGED_TIME = 30 * 60 * 1000;
    
    /**
     * Created when the class is first loaded, so it binds to that thread's looper, and the checks
     * run there one at a time.
     */
    private static Handler mHandler = new Handler()
    {
        
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_NET_CONNECTION:
                    LogUtil.d(TAG, "handleMessage MSG_NET_CONNECTION");
                    if (mBlcLogger == null)
                    {
                    	mBlcLogger = LogManager.getLogger(mContext);
                    	LogManager.setDebug(false);
                    }
                    long currentTime = System.currentTimeMillis();
                    // The first message, when the time is still 0, uploads at once. So does a
                    // clock that has moved backwards.
                    if (0 == mLastCheckTime || mLastCheckTime > currentTime)
                    {
                        LogUtil.d(TAG, "onNetConnectionChanged triggerUpload");
                        mLastCheckTime = currentTime;
                        mBlcLogger.upload();
                    }
                    else
                    {
                        if (currentTime - mLastCheckTime < NET_CHANGED_TIME)
                        {
                            LogUtil.d(TAG,
                                    "onNetConnectionChanged currentTime - lastcheckTime < 30min");
                        }
                        else
                        {
                            LogUtil.d(TAG,
                                    "onNetConnectionChanged triggerUpload");
                            mBlcLogger.upload();
                        }
                        // The time is updated even when the upload is skipped, so the 30 minutes
                        // count from the last network change. With changes at minutes 0, 20 and
                        // 45, only the one at minute 0 uploads.
                        mLastCheckTime = currentTime;
                    }
                    break;
            }
        }
    };
    
    private static final String TAG = "WebAppLogTrigger";
    
    public static void onNetConnectionChanged(Context context)
    {
        
        if (mContext == null)
        {
            mContext = context;
        }
        
        if (mHandler != null)
        {
            mHandler.sendEmptyMessage(MSG_NET_CONNECTION);
        }
    }
}
