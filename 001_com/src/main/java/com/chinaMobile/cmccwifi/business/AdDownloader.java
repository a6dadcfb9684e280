/*
 * Downloads the video and image files of a FreeBizModule ad to external storage, or to an
 * app-private fallback directory, checks them by MD5, and stores the ad through
 * CMCCProviderHelper. downloadAd keeps files already on disk whose MD5 matches. Otherwise it
 * starts downloads on one shared HttpDownloadHandler and records each request id in downloadTasks.
 * Each download has its own DownloadCallback, which records the saved path on the shared module,
 * drops the task and, two seconds later, calls saveFreeBizModule. That method stores the ad only
 * once every file the ad needs has a path. saveFreeBizModule and cancelDownload both lock the
 * singleton, and results are reported as a status-bar notification.
 */
package com.chinamobile.cmccwifi.business;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;

import com.zentezo.platform.android.http.HttpDownloadHandler;
import com.zentezo.platform.handler.HttpHandlerListener;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.define.Constant;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.manager.FreeBizModule;
import com.chinamobile.cmccwifi.provider.CMCCProviderHelper;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.LogUtil2;

import java.io.File;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class AdDownloader {

    private final static String logTag = "s";
    /**
     * Computed once when the class loads, so every download uses the external storage path seen at
     * that moment.
     */
    private final static String adDirPath = Environment.getExternalStorageDirectory().getPath()
            + "/.cmccwifi/ad";
    private static AdDownloader instance = null;
    /**
     * Maps each download request id to the handler running it; every value is the single
     * downloader below. Download callbacks remove entries, and Hashtable synchronizes each single
     * access.
     */
    private Map<Integer, HttpDownloadHandler> downloadTasks = new Hashtable<Integer, HttpDownloadHandler>();
    private HttpDownloadHandler downloader = new HttpDownloadHandler();

    /**
     * Returns the one shared instance, creating it on the first call; the task map and the handler
     * belong to that instance.
     */
    public static AdDownloader getInstance() {
        if (instance != null) {
            return instance;
        }

        instance = new AdDownloader();
        return instance;
    }


    public void downloadAd(Context context, CMCCManager manager, FreeBizModule module) {

        if (module.isVideoAd()) {
            LogUtil2.logInfo(logTag, "adType: 视频广告 ");
        } else {
            LogUtil2.logInfo(logTag, "adType: 图片广告 ");
        }

        // A video ad with no file type falls back to mp4. For example, resource id 42 with an
        // empty type gives 42_video.mp4 and 42_image.png.
        String vidoeType = module.getVideoFileType();
        if (module.isVideoAd() && (vidoeType == null || vidoeType.length() == 0)) {
            vidoeType = "mp4";
        }

        // createAdDir may return the app's files/ad directory instead of adDirPath. Null means
        // neither could be created, and nothing is downloaded.
        String adDir = createAdDir(adDirPath, context);
        if (adDir == null) {
            LogUtil2.logInfo(logTag, "目标目录创建不成功，无法下载视频！");
            return;
        }
        String fileName = module.getResouceid() + "_video." + vidoeType;
        // The image name always ends in .png, whatever the image URL points to.
        String imgFileName = module.getResouceid() + "_image.png";

        // The fallback path from createAdDir has no trailing slash, so one is added before the
        // file names are joined.
        if (!adDir.endsWith("/")) {
            adDir = adDir + "/";
        }
        String filePath = adDir + fileName;
        String imgFilePath = adDir + imgFileName;
        FreeBizModule.ImageInfo imgInfo = module.getImgInfo(context);

        //判断视频或图片文件是否已存在
        if (CmccWifiUtils.isFilePresent(imgFilePath) || (module.isVideoAd()
                && CmccWifiUtils.isFilePresent(filePath))) {
            // A file already on disk is kept only if its MD5 matches the expected value. A missing
            // expected MD5 or a mismatch deletes the file, which makes the presence checks below
            // start a fresh download.
            if (module.isVideoAd()) {
                String videoFileMD5 = module.getVideoFileMD5();
                if (videoFileMD5 != null && CmccWifiUtils.isExistingFile(
                        filePath, videoFileMD5)) {
                    LogUtil2.logInfo(logTag, "视频文件已存在，不再重复下载 " + filePath
                            + "url=" + module.getVidoURL());
                    // For a video ad this save stores nothing unless the image path is also set,
                    // because saveFreeBizModule needs both paths.
                    module.setVideoFilePath(filePath);
                    saveFreeBizModule(context, manager, module, null);
                } else {
                    CmccWifiUtils.deleteFileIfExists(filePath);
                }
            }

            String imageFileMD5 = imgInfo.getImageMD5();
            if (imageFileMD5 != null && CmccWifiUtils.isExistingFile(
                    imgFilePath, imageFileMD5)) {
                LogUtil2.logInfo(logTag, "图片文件已存在，不再重复下载 " + imgFilePath
                        + "url=" + imgInfo.getImageUrl());
                // Setting the image path here lets saveFreeBizModule complete a video ad whose
                // video file was accepted just above.
                module.setImgFileMD5(imageFileMD5);
                module.setImgFilePath(imgFilePath);
                saveFreeBizModule(context, manager, module, null);
            } else {
                CmccWifiUtils.deleteFileIfExists(imgFilePath);
            }

        }

        // Before each download, a call with only the resource id runs
        // CMCCProviderHelper.deleteVideoAd and nothing else.
        if (module.isVideoAd() && (!CmccWifiUtils.isFilePresent(filePath))) {
            saveFreeBizModule(context, null, null, module.getResouceid());

            // This callback and the image callback hold the same module object, so whichever
            // download finishes second finds both paths set.
            DownloadCallback vfileCallback = new DownloadCallback(manager, module, context, true);
            int downVideoRequestId = downloader
                    .downloadFile(module.getVidoURL(), null, filePath, vfileCallback);

            LogUtil2.logInfo(logTag,
                    module.getResouceid() + " 开始下载视频 downVideoRequestId="
                            + downVideoRequestId);
            CmccWifiUtils.logMessage(module.getResouceid() + " 开始下载视频 downVideoRequestId="
                    + downVideoRequestId);
            // Video and image requests both map to the same downloader, and only the id tells them
            // apart when cancelling.
            downloadTasks.put(downVideoRequestId, downloader);
        }

        if (!(CmccWifiUtils.isFilePresent(imgFilePath))) {
            saveFreeBizModule(context, null, null, module.getResouceid());

            // The expected image MD5 is set on the module now so that saveFreeBizModule can check
            // the file after the download finishes.
            module.setImgFileMD5(imgInfo.getImageMD5());

            DownloadCallback imgFileCallback = new DownloadCallback(manager, module, context, false);
            int downImageRequestId = downloader
                    .downloadFile(imgInfo.getImageUrl(), null, imgFilePath, imgFileCallback);

            LogUtil2.logInfo(logTag,
                    module.getResouceid() + " 开始下载图片 downImageRequestId="
                            + downImageRequestId + "imgurl:" + imgInfo.getImageUrl());

            CmccWifiUtils
                    .logMessage(module.getResouceid() + " 开始下载图片 downImageRequestId="
                            + downImageRequestId);

            downloadTasks.put(downImageRequestId, downloader);
        }

    }

    /**
     * 从下载列表取消指定的任务
     *
     * @param requestId 任务ID，-1 表示取消全部任务
     */
    private synchronized void cancelDownload(int requestId) {
        // With -1, every task is cancelled on its handler and removed. With a real id, the entry
        // is only removed from the map and cancel is not called; the callbacks pass ids of
        // downloads that have already finished or failed.
        Iterator<Integer> it = downloadTasks.keySet().iterator();
        while (it.hasNext()) {
            Integer taskId = it.next();
            if (requestId == -1) {// 取消所有任务
                Object task = downloadTasks.get(taskId);
                if (task != null) {
                    LogUtil2.logInfo(logTag, "取消下载" + taskId);
                    ((HttpDownloadHandler) task).cancel(taskId);
                    it.remove();
                    downloadTasks.remove(taskId);
                }
            } else {// 取消指定任务
                // taskId is an Integer compared with an int, so it is unboxed and compared by
                // value.
                if (taskId == requestId) {
                    LogUtil2.logInfo(logTag, "移除下载" + taskId);
                    it.remove();
                    downloadTasks.remove(taskId);
                }
            }
        }
    }

    /**
     * Cancels and forgets every outstanding ad download.
     */
    public void cancelAll() {
        cancelDownload(-1);
    }

    /**
     * A video ad needs both file paths non-empty and an image ad needs only the image path;
     * otherwise nothing is stored. A file is checked against its MD5 only when an expected MD5 is
     * set, and a mismatch only posts a notification. If the module is not null and resouceid is
     * also given, both parts run; downloadAd passes only one of them.
     */
    private synchronized void saveFreeBizModule(Context context, CMCCManager manager,
            FreeBizModule module, String resouceid) {
        ContentResolver resolver = context.getContentResolver();
        if (module != null) {
            if (module.isVideoAd()) {
                if ((module.getVideoFilePath() != null
                        && module.getVideoFilePath().length() > 0) &&
                        (module.getImgFilePath() != null
                                && module.getImgFilePath().length() > 0)) {
                    LogUtil2.logInfo(logTag, "视频广告 saveFreeBizModule " + module.getResouceid());

                    // 图片MD5校验
                    if (((module.getImgFileMD5() != null
                            && !CmccWifiUtils.isExistingFile(module.getImgFilePath(),
                            module.getImgFileMD5())))
                            // 视频MD5校验
                            || ((module.getVideoFileMD5() != null
                            && !CmccWifiUtils
                            .isExistingFile(module.getVideoFilePath(),
                                    module.getVideoFileMD5())))) {

                        LogUtil2.logInfo(logTag,
                                "saveFreeBizModule MD5校验失败！  " + module.getResouceid());
                        CmccWifiUtils.logMessage("saveFreeBizModule MD5校验失败！  " + module.getResouceid());
                        showNotification(context, "MD5校验失败！");
                    } else {
                        // The stored ad is replaced in this order: deleteVideoAd, clearAdState,
                        // then addVideoAd with the checked module.
                        CMCCProviderHelper.deleteVideoAd();
                        CMCCProviderHelper.clearAdState(resolver);
                        CMCCProviderHelper.addVideoAd(resolver, module);
                        LogUtil2.logInfo(logTag,
                                "图片和视频全部下载完成！" + module.getVideoFilePath());
                        CmccWifiUtils.logMessage("图片和视频全部下载完成！" + module.getVideoFilePath());
                        // For the free SSID, the ad is read back through FreeAdSelector, with its
                        // time-range and file checks, before it is handed to the manager.
                        if (Constant.freeSsid.equals(module.getSsid()) && manager != null) {
                            FreeBizModule mModuleVideo = FreeAdSelector.getInstance()
                                    .queryAvailableAd(resolver, context, Constant.freeSsid);
                            manager.setFreeBizModule(mModuleVideo);
                        }
                        showNotification(context, "图片和视频全部下载完成！");

                    }
                }
            } else {
                if (module.getImgFilePath() != null && module.getImgFilePath().length() > 0) {
                    LogUtil2.logInfo(logTag, "图片广告 saveFreeBizModule " + module.getResouceid());

                    // 图片MD5校验
                    if ((module.getImgFileMD5() != null
                            && !CmccWifiUtils
                            .isExistingFile(module.getImgFilePath(), module.getImgFileMD5()))) {

                        LogUtil2.logInfo(logTag,
                                "saveFreeBizModule MD5校验失败！  " + module.getResouceid());
                        CmccWifiUtils.logMessage("saveFreeBizModule MD5校验失败！  " + module.getResouceid());
                        showNotification(context, "MD5校验失败！");
                    } else {
                        CMCCProviderHelper.deleteVideoAd();
                        CMCCProviderHelper.clearAdState(resolver);
                        CMCCProviderHelper.addVideoAd(resolver, module);
                        LogUtil2.logInfo(logTag,
                                "图片下载完成！" + module.getImgFilePath());
                        CmccWifiUtils.logMessage("图片下载完成！" + module.getImgFilePath());
                        if (Constant.freeSsid.equals(module.getSsid()) && manager != null) {
                            FreeBizModule mModuleVideo = FreeAdSelector.getInstance()
                                    .queryAvailableAd(resolver, context, Constant.freeSsid);
                            manager.setFreeBizModule(mModuleVideo);
                        }
                        showNotification(context, "图片下载完成！");
                    }
                }
            }
        }

        // Checked separately from module; downloadAd uses this form to remove the stored ad before
        // starting a new download.
        if (resouceid != null) {
            CMCCProviderHelper.deleteVideoAd();
        }
    }

    /**
     * 创建广告文件目录，广告文件保存在SD卡上
     *
     * @param dirPath 目录路径
     * @return 成功是创建目录则返回 目录路径字符串，失败则返回null
     */
    private String createAdDir(String dirPath, Context context) {
        // An existing path is returned as it is. Only when mkdirs fails does it try <files
        // dir>/ad, returning that absolute path if it exists or can be made.
        File adDir = new File(dirPath);
        if (!adDir.exists()) {
            boolean result = adDir.mkdirs();
            if (!result) {
                File filesDir = context.getFilesDir();
                if (filesDir != null) {
                    adDir = new File(filesDir, "ad");
                    if (adDir.exists()) {
                        return adDir.getAbsolutePath();
                    }
                    result = adDir.mkdirs();
                    if (result) {
                        return adDir.getAbsolutePath();
                    }
                }
                // Reached when both the external path and the private fallback fail, or when
                // getFilesDir gave null.
                return null;
            }
        }
        return dirPath;
    }

    /**
     * Posts text as a status-bar notification whose tap sends the cmccwifi.download.notify
     * broadcast. The notification id is always R.drawable.logo, so each call replaces the previous
     * notification instead of adding another.
     */
    private void showNotification(Context mContext, String text) {
        long when = System.currentTimeMillis();
        Intent downnotify = new Intent("cmccwifi.download.notify");
        PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, downnotify, 0);

        Notification n = null;
        // On Honeycomb and later, CmccWifiUtils builds the notification. n stays null only below
        // that level, so the NotificationCompat branch is the path for older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            n = CmccWifiUtils.buildNotification(mContext,
                    R.drawable.status_bar_switch_apps_wifi_problem_big,
                    R.drawable.status_bar_switch_apps_wifi_problem, text, when, "", pi);
            LogUtil2.logInfo("NotificationHelper",
                    "newNotificationBuilder=" + n.toString());

            NotificationManager nm = (NotificationManager) mContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify(R.drawable.logo, n);
        }
        if (n == null) {
            n = new NotificationCompat.Builder(mContext)
                    .setSmallIcon(R.drawable.status_bar_switch_apps_wifi_problem)
                    .setAutoCancel(true)
                    .setWhen(when)
                    .setContentTitle(text)
                    .setContentText("")
                    .setContentIntent(pi).build();
            NotificationManager mNotificationManager =
                    (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(R.drawable.logo, n);
        }

    }


    /**
     * Listener for one download request. isVideo decides which path field of the shared module the
     * result fills in and which failure text is shown; progress and raw responses are ignored.
     */
    class DownloadCallback implements HttpHandlerListener {

        private boolean isVideo = false;
        private FreeBizModule module;
        private Context context;
        private CMCCManager manager ;

        DownloadCallback(CMCCManager manager, FreeBizModule module, Context context,
                boolean isVideo) {
            this.module = module;
            this.context = context;
            this.isVideo = isVideo;
            this.manager = manager ;
        }

        private void handleRequestError(int requestId, int errorCode) {
            LogUtil2.logInfo(logTag, "handleRequestError "
                    + requestId + " " + errorCode);
            // Only removes the map entry. The failed file's path stays unset, so saveFreeBizModule
            // will not store the ad.
            cancelDownload(requestId);

            if (isVideo) {
                CmccWifiUtils.logMessage("视频下载失败！");
                showNotification(context, "视频下载失败！requestId=" + requestId);
            } else {
                CmccWifiUtils.logMessage("图片下载失败！");
                showNotification(context, "图片下载失败！requestId=" + requestId);
            }

        }

        private void handleDownloadFileFinish(int requestId,
                String contentSavePath) {
            LogUtil2.logInfo(logTag, "handleDownloadFileFinish "
                    + requestId + " " + contentSavePath);

            CmccWifiUtils.logMessage("下载完成  " + requestId + " " + contentSavePath);
            if (isVideo) {
                module.setVideoFilePath(contentSavePath);
                showNotification(context, "视频下载完成");
            } else {
                module.setImgFilePath(contentSavePath);
                showNotification(context, "图片下载完成");
            }

            // Removing the task before saving stops downloadTasks from holding finished requests.
            cancelDownload(requestId);

            // The save runs on a new thread after about two seconds; an interrupt only shortens
            // the wait, and the save still runs. saveFreeBizModule is synchronized, so saves from
            // the video and image callbacks do not overlap.
            new Thread() {// 延迟2秒后保存广告信息

                @Override
                public void run() {
                    LogUtil2.logInfo(logTag, "延迟2S");
                    try {
                        sleep(2000);
                    } catch (InterruptedException e) {
                    }
                    saveFreeBizModule(context, manager, module, null);
                }
            }.start();

        }

        @Override
        public void onRequestError(int requestId, int errorCode) {
            handleRequestError(requestId, errorCode);
        }

        @Override
        public void onDownloadFinish(int requestId, String contentSavePath) {
            handleDownloadFileFinish(requestId, contentSavePath);
        }

        @Override
        public void onProgress(int requestId, int loadedBytes, int totalBytes) {
        }

        @Override
        public void onResponse(int requestId, int completeLength, Hashtable _Headers,
                InputStream contentInputStream, int completeStatus) {
        }

    }
}
