package com.chinamobile.dm.a.a;

/**
 * One download: its record id, the file url and save path, the app's package, its detail page
 * (opened when the download fails), the task key, the sizes, and the failure code.
 */
public class DownloadInfo2 {
    /**
     * This is compared with the value from a().
     */
    public static final int AUTO_START = 1;

    private long id;
    private String url;
    private String savePath;
    private String packageName;
    private String detailUrl;
    private String taskKey;
    private int autoStart;
    /**
     * This is -1 when the server sent no length.
     */
    private long totalSize;
    /**
     * The download thread rewrites this after each chunk.
     */
    private long downloadedSize;
    /**
     * This stays 0 until a failure is recorded.
     */
    private int failCode;

    /**
     * An id of -1 with a null url and path marks an info made for a package change with no known
     * download.
     */
    public DownloadInfo2(long id, String url, String savePath, String packageName) {
        this.id = id;
        this.url = url;
        this.savePath = savePath;
        this.packageName = packageName;
    }

    /** AUTO_START when the app is opened right after it is installed. */
    public int a() {
        return autoStart;
    }

    public void a(int autoStart) {
        this.autoStart = autoStart;
    }

    /** The app's package name. */
    public String b() {
        return packageName;
    }

    /** The file url. */
    public String c() {
        return url;
    }

    /** Where the file is saved. */
    public String d() {
        return savePath;
    }

    /** Why the download failed (an HTTP status, or -1 for an I/O failure). */
    public int e() {
        return failCode;
    }

    public void e(int failCode) {
        this.failCode = failCode;
    }

    public long f() {
        return totalSize;
    }

    public void f(long totalSize) {
        this.totalSize = totalSize;
    }

    public long g() {
        return downloadedSize;
    }

    public void g(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    /** The record id. */
    public long k() {
        return id;
    }

    /** The key of the task this download belongs to. */
    public String n() {
        return taskKey;
    }

    public void n(String taskKey) {
        this.taskKey = taskKey;
    }

    /** The app's detail page, opened when the download fails. */
    public String p() {
        return detailUrl;
    }

    public void p(String detailUrl) {
        this.detailUrl = detailUrl;
    }
}
