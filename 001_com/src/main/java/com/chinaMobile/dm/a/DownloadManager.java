/*
 * Runs each download on its own thread with HttpURLConnection, streams the body to the save path,
 * and reports waiting, start, each chunk of progress, then success or failure to the registered
 * listeners by posting to a handler on the main looper. startDownload files the info under its
 * package name in byPackage. When PackageChangeReceiver later reports that package as installed or
 * removed, onPackageChanged looks that info up and tells the listeners directly. The listener list
 * and the map are guarded by the instance's lock, and events always go to a copy of the list, so
 * listeners may register or unregister while events are being delivered.
 */
package com.chinamobile.dm.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.chinamobile.dm.a.a.DownloadInfo2;
import com.chinamobile.dm.a.c.DownloadListener2;
import com.chinamobile.dm.android.f.AppLauncher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Downloads files on worker threads and tells its listeners of each step; also relays the
 * install and uninstall of a downloaded package (PackageChangeReceiver). Listeners are called on
 * the main thread.
 */
public class DownloadManager {
    /**
     * The process-wide single instance, created lazily by getInstance.
     */
    private static DownloadManager instance;

    private final Context context;
    private final List<DownloadListener2> listeners = new ArrayList<DownloadListener2>();
    /**
     * Downloads filed by package name. A later startDownload for the same package replaces the
     * earlier entry, and an entry is removed only when its package is uninstalled.
     */
    private final Map<String, DownloadInfo2> byPackage = new HashMap<String, DownloadInfo2>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private DownloadManager(Context context) {
        // Only the application context is kept, so the singleton does not hold on to whichever
        // Activity or Service first asked for it.
        this.context = context.getApplicationContext();
    }

    /**
     * The context passed on later calls is ignored; only the first call's application context is
     * kept.
     */
    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context);
        }
        return instance;
    }

    /**
     * Adding the same listener twice has no effect, so it gets each event only once.
     */
    public synchronized void addListener(DownloadListener2 listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(DownloadListener2 listener) {
        listeners.remove(listener);
    }

    /**
     * The snapshot is taken under the lock, so events are delivered without holding the lock and a
     * listener may remove itself while it is being called.
     */
    private synchronized List<DownloadListener2> listeners() {
        return new ArrayList<DownloadListener2>(listeners);
    }

    /** Starts the download on its own thread. */
    public void startDownload(final DownloadInfo2 info) {
        // The info is filed before any event is posted, so an install that arrives after the
        // download is matched to it. Infos without a package name are never filed, and installs of
        // their package reach listeners as a fresh info with id -1.
        synchronized (this) {
            if (info.getPackageName() != null) {
                byPackage.put(info.getPackageName(), info);
            }
        }
        post(info, EVENT_onDownloadWaiting);
        // Each call starts a new thread, with no queue or limit, so parallel downloads all run at
        // once. The thread name carries the id, e.g. dm-download-42.
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(info);
            }
        }, "dm-download-" + info.getId()).start();
    }

    /** Runs one download on the calling thread. */
    void download(DownloadInfo2 info) {
        // Events are queued in order on the main handler, so listeners see start, progress and the
        // final event in posting order. Each runnable reads the shared info when it runs, so a
        // progress event may show a later size than the one it was posted for.
        post(info, EVENT_onDownloadStart);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(info.getUrl()).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // getResponseCode sends the request. Any status other than 200, including a redirect
            // or 206, counts as a failure, with that status as the fail code, e.g. 404.
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                info.setFailCode(status);
                failed(info);
                return;
            }
            // getContentLength is -1 when the server sends no length, so totalSize may be -1 while
            // downloadedSize grows.
            info.setTotalSize(conn.getContentLength());
            File file = new File(info.getSavePath());
            if (file.getParentFile() != null) {
                // The result of mkdirs is not checked. If the directory cannot be made, the
                // FileOutputStream below throws and the download fails with -1.
                file.getParentFile().mkdirs();
            }
            InputStream in = conn.getInputStream();
            // Any existing file at the save path is overwritten from the start; the download does
            // not resume.
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int n;
                // Each read of up to 8192 bytes posts one progress event, so a 1 MB body posts at
                // least 128 of them.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    info.setDownloadedSize(done);
                    post(info, EVENT_onProgressChange);
                }
            } finally {
                // Both streams are closed before success is posted, so the file is complete by the
                // time listeners hear of it.
                out.close();
                in.close();
            }
            post(info, EVENT_onDownloadSuccess);
        } catch (Exception e) {
            info.setFailCode(-1);
            failed(info);
        } finally {
            // This runs on every path, including the early return for a non-200 status, and
            // releases the connection.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Event codes handed from the worker thread to post; the switch there maps each code to a
     * listener method.
     */
    private static final int EVENT_onDownloadWaiting = 0;
    private static final int EVENT_onDownloadStart = 1;
    private static final int EVENT_onProgressChange = 2;
    private static final int EVENT_onDownloadSuccess = 3;
    private static final int EVENT_onDownloadFailed = 4;

    private void post(final DownloadInfo2 info, final int event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener2 l : listeners()) {
                    switch (event) {
                        case EVENT_onDownloadWaiting: l.onDownloadWaiting(info); break;
                        case EVENT_onDownloadStart: l.onDownloadStart(info); break;
                        case EVENT_onProgressChange: l.onProgressChange(info); break;
                        case EVENT_onDownloadSuccess: l.onDownloadSuccess(info); break;
                        // EVENT_onDownloadFailed, and any other code, lands here.
                        default: l.onDownloadFailed(info); break;
                    }
                }
            }
        });
    }

    private void failed(DownloadInfo2 info) {
        post(info, EVENT_onDownloadFailed);
    }

    /** Opens the installed app of this download. */
    public void openApp(Context context, DownloadInfo2 info) {
        // Only the package name is used. A null or empty name makes AppLauncher return false
        // without starting anything.
        AppLauncher.launch(context, info.getPackageName());
    }

    /** A package was installed (added true) or removed; tells the listeners of its download. */
    void onPackageChanged(String packageName, boolean added) {
        DownloadInfo2 info;
        synchronized (this) {
            // An unknown package is still reported, as a new info with id -1 that holds only the
            // package name. An install leaves the entry in place; a removal drops it.
            info = byPackage.get(packageName);
            if (info == null) {
                info = new DownloadInfo2(-1, null, null, packageName);
            } else if (!added) {
                byPackage.remove(packageName);
            }
        }
        // Unlike the download events, these calls are made directly on the calling thread, outside
        // the lock, to the listener snapshot.
        for (DownloadListener2 l : listeners()) {
            if (added) {
                l.onInstallSuccess(info);
            } else {
                l.onUninstallSuccess(info);
            }
        }
    }
}
