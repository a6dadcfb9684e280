/*
 * Mutable holder for one download. It is built with an id, url, save path and package, and the
 * remaining fields are filled in through setters. DownloadManager writes the sizes and the fail
 * code from the worker thread, while listeners read them on the main thread; the fields carry no
 * synchronization.
 */
package com.chinamobile.dm.a.a;

/**
 * One download: its record id, the file url and save path, the app's package, its detail page
 * (opened when the download fails), the task key, the sizes, and the failure code.
 */
public class DownloadInfo2 {
    /**
     * The value of autoStart that asks for the app to be opened once installed; every other value
     * does not.
     */
    public static final int AUTO_START = 1;

    private long id;
    private String url;
    private String savePath;
    private String packageName;
    private String detailUrl;
    private String taskKey;
    /**
     * Stays 0, not AUTO_START, until setAutoStart is called.
     */
    private int autoStart;
    /**
     * 0 before a download starts, and -1 when the server sent no length.
     */
    private long totalSize;
    private long downloadedSize;
    /**
     * 0 until a failure sets it.
     */
    private int failCode;

    public DownloadInfo2(long id, String url, String savePath, String packageName) {
        this.id = id;
        this.url = url;
        this.savePath = savePath;
        this.packageName = packageName;
    }

    /** AUTO_START when the app is opened right after it is installed. */
    public int getAutoStart() {
        return autoStart;
    }

    public void setAutoStart(int autoStart) {
        this.autoStart = autoStart;
    }

    /** The app's package name. */
    public String getPackageName() {
        return packageName;
    }

    /** The file url. */
    public String getUrl() {
        return url;
    }

    /** Where the file is saved. */
    public String getSavePath() {
        return savePath;
    }

    /** Why the download failed (an HTTP status, or -1 for an I/O failure). */
    public int getFailCode() {
        return failCode;
    }

    public void setFailCode(int failCode) {
        this.failCode = failCode;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    /** The record id. */
    public long getId() {
        return id;
    }

    /** The key of the task this download belongs to. */
    public String getTaskKey() {
        return taskKey;
    }

    public void setTaskKey(String taskKey) {
        this.taskKey = taskKey;
    }

    /** The app's detail page, opened when the download fails. */
    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }
}
