package com.cmcc.sso.sdk.util;

import android.content.Context;

import com.cmcc.sso.sdk.common.Config;

import java.io.File;

/**
 * The SDK's log files: up to three in turn in the log directory; Config.getLogFilePath names the
 * current one.
 */
public final class LogFileUtils {

    static final int FILE_COUNT = 3;
    /**
     * The same preference key Config.getLogFilePath reads; the two must stay equal.
     */
    static final String KEY_INDEX = "logFileIndex";

    private LogFileUtils() {
    }

    public static void init(Context context) {
        File dir = new File(Config.getLogDir(context));
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /** Deletes all log files and starts again with the first. */
    public static void resetLogFiles(Context context) {
        // Deletes every file in the directory, not only sso_log_ files; a non-empty subdirectory
        // stays.
        File[] files = new File(Config.getLogDir(context)).listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        SpUtils.saveInt(context, KEY_INDEX, 0);
    }

    /** Moves on to the next log file (emptied) and returns its path. */
    public static String getNextLogFilePath(Context context) {
        // Cycles 0, 1, 2, 0: from index 2 the next is (2+1)%3 = 0, so at most three files exist.
        int next = (SpUtils.getInt(context, KEY_INDEX, 0) + 1) % FILE_COUNT;
        // Saved before the path is built, because Config.getLogFilePath reads the index from the
        // preferences.
        SpUtils.saveInt(context, KEY_INDEX, next);
        File f = new File(Config.getLogFilePath(context));
        // The reused slot is emptied so the new period starts in a fresh file.
        if (f.exists()) {
            f.delete();
        }
        return f.getPath();
    }
}
