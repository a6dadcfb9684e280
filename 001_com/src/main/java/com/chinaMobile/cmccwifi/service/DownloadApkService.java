package com.chinamobile.cmccwifi.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * 下载服务下载app的服务
 */

public class DownloadApkService extends Service {

    private String url;
    private String fileName;
    /**下载的唯一标识*/
    private long downloadId;
    /**下载管理*/
    private DownloadManager downloadManager;
    /**下载的存放地址*/
    private String downloadedFilePath;
    /**下载完成的广播*/
    private BroadcastReceiver downloadCompleteReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //下载完成后检查状态
            checkDownloadStatus();
        }
    };

    @Override
    public void onCreate() {

        super.onCreate();

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent == null) {
            return START_NOT_STICKY;
        }
        url = intent.getStringExtra("url");
        fileName = intent.getStringExtra("fileName");

        startDownload(url,fileName);

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 开启下载
     * @param url
     * @param fileName
     */
    private void startDownload(String url,String fileName) {

        //构建下载请求

        DownloadManager.Request request=new DownloadManager.Request(Uri.parse(url));

        request.setAllowedOverRoaming(false);
        //设置文件类型，用MimeTypeMap拿到响应类型
        MimeTypeMap mimeTypeMap=MimeTypeMap.getSingleton();
        String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
        request.setMimeType(mimeString);

        //在通知栏中显示，默认就是显示的
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setVisibleInDownloadsUi(true);

        request.setDestinationInExternalPublicDir("/download/", fileName);

        //获取下载管理器并进入队列
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        downloadId=downloadManager.enqueue(request);


        //注册广播，监听下载完成事件
        registerReceiver(downloadCompleteReceiver,new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

    }

    /**
     * 检验下载状态
     */
    private void checkDownloadStatus(){
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId); //筛选下载任务，传入任务ID，可变参数
        Cursor c = downloadManager.query(query);
        if (c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                    Log.i("DownloadApkService",">>>下载暂停");
                case DownloadManager.STATUS_PENDING:
                    Log.i("DownloadApkService",">>>下载延迟");
                case DownloadManager.STATUS_RUNNING:
                    Log.i("DownloadApkService",">>>正在下载");
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    //完成
                    Log.i("DownloadApkService",">>>下载完成");

                    downloadedFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();

                    downloadedFilePath = downloadedFilePath +"/"+fileName;

                    File file = new File(downloadedFilePath);

                    installApk(file);
                    break;
                case DownloadManager.STATUS_FAILED:
                    Log.i("DownloadApkService",">>>下载失败");
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //结束服务
        stopSelf();
        //注销广播
        unregisterReceiver(downloadCompleteReceiver);
    }

    protected void installApk(File file){
        if(!file.exists()) return;

        Intent intent = new Intent();
        // 执行动作
        intent.setAction(Intent.ACTION_VIEW);
        // 执行的数据类型
        intent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(intent);
    }
}
