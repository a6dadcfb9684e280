/*
 * A bound service that lets other components reach two loggers through the ILogService binder.
 * onCreate builds a LogHelper and a BlcLogger from the application context, turns logger debug off
 * and sets a default aid. Every binder call then forwards to those two objects, which all bound
 * clients share for the life of the service. Each setter ignores null or empty input. setUid,
 * setPackage and setVersion update both loggers, while setAid and setDownloadFrom reach only the
 * BlcLogger.
 */
package com.iflytek.viafly.log;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.iflytek.common.log.LogUtil;

public class WebAppLogService extends Service
{

    private LogHelper logHelper;
    private BlcLogger blcLogger;

    private Context context;

    @Override
    public void onCreate()
    {
        super.onCreate();
        LogUtil.d("WebAppLogService", "onCreate");
        context = getApplicationContext();
        logHelper = new LogHelper(context);
        blcLogger = LogManager.getLogger(context);

        LogManager.setDebug(false);
        // This is the default aid for every record. A later setAid call with a non-empty value
        // replaces it.
        blcLogger.setAid("108ViaFlyWeb");
    }

    @Override
    public void onStart(Intent intent, int startId)
    {
        super.onStart(intent, startId);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Each bind returns a new binder object, but every binder works on the same two logger
        // fields of this service.
        return new LogBinder();
    }

    public class LogBinder extends ILogService.Stub
    {

        @Override
        public void record(String opCode, long timeStamp, String auditId) throws RemoteException
        {
            if (blcLogger != null)
            {
                blcLogger.record(opCode, timeStamp, auditId);
            }
        }

        @Override
        public String getLog(String cpaCode, long timeStamp) throws RemoteException
        {
            // Returns null when the helper was not built, so callers must handle a null log
            // string.
            if (logHelper != null)
            {
                return logHelper.getLog(cpaCode, timeStamp);
            }
            return null;
        }

        @Override
        public void upload() throws RemoteException
        {
            if (blcLogger != null)
            {
                blcLogger.upload();
            }
        }

        @Override
        public void setUid(String uid) throws RemoteException
        {
            // A null or empty uid returns before logging, so the uid set earlier on both loggers
            // stays in place.
            if (TextUtils.isEmpty(uid))
            {
                return;
            }

            LogUtil.d("WebAppLogService", "setBlcLogUid uid = " + uid);

            if (blcLogger != null)
            {
                blcLogger.setUid(uid);
            }
            if (logHelper != null)
            {
                logHelper.setUid(uid);
            }
        }

        @Override
        public void setAid(String aid) throws RemoteException
        {
            if (TextUtils.isEmpty(aid))
            {
                return;
            }
            LogUtil.d("WebAppLogService", "setBlcLogAid aid = " + aid);
            if (blcLogger != null)
            {
                blcLogger.setAid(aid);
            }
        }

        @Override
        public void setPackage(String packageName) throws RemoteException
        {
            if (TextUtils.isEmpty(packageName))
            {
                return;
            }

            LogUtil.d("WebAppLogService", "setBlcLogPackage packagName = "
                    + packageName);
            if (blcLogger != null)
            {
                blcLogger.setPackage(packageName);
            }
            if (logHelper != null)
            {
                logHelper.setPackage(packageName);
            }
        }

        @Override
        public void setVersion(String versionName, String versionCode)
                throws RemoteException
        {
            // Both parts are required. If either is null or empty, neither logger is updated, so a
            // name sent without a code is dropped entirely.
            if (TextUtils.isEmpty(versionName) || TextUtils.isEmpty(versionCode))
            {
                return;
            }
            LogUtil.d(
                    "WebAppLogService",
                    "setBlcLogVersion versionName = " + versionName
                            + " versionCode = " + versionCode);
            if (blcLogger != null)
            {
                blcLogger.setVersion(versionName, versionCode);
            }
            if (logHelper != null)
            {
                logHelper.setVersion(versionName, versionCode);
            }
        }

        @Override
        public void setDownloadFrom(String downloadFrom) throws RemoteException
        {
            if (TextUtils.isEmpty(downloadFrom))
            {
                return;
            }
            LogUtil.d("WebAppLogService", "setBlcLogDf downloadFrom = "
                    + downloadFrom);
            if (blcLogger != null)
            {
                blcLogger.setDownloadFrom(downloadFrom);
            }
        }

    }

}
