package com.cmcc.sso.sdk.common;

import android.content.Context;

import com.cmcc.sso.sdk.util.SpUtils;

/**
 * Version and working paths of the SSO SDK.
 */
public class Config {

    /** Server environment of the SDK (config.properties, see Property). */
    public enum ENV {
        RELEASE, DEBUG, DEVELOP, TEST
    }

    /**
     * Same value as getVersionNum().
     */
    public static final String CMCC_SSO_SDK_VERION = Property.VERSION_NUM;

    public static String getVersionNum() {
        return Property.VERSION_NUM;
    }

    public static String getLogDir(Context context) {
        // Under the app's private files directory; created here when missing, so every call also
        // ensures the directory.
        java.io.File dir = new java.io.File(context.getFilesDir().getPath() + "/cmcc_sso_log");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath();
    }

    /** The log file being written now. */
    public static String getLogFilePath(Context context) {
        // The index is the preference LogFileUtils rotates through 0..2, e.g. index 1 gives
        // sso_log_1.txt.
        return getLogDir(context) + "/sso_log_" + SpUtils.getInt(context, "logFileIndex", 0) + ".txt";
    }

    /** Where plugin files are put. */
    public static String getContextDownloadDir(Context context) {
        // Only builds the path; unlike getLogDir it does not create the directory.
        return context.getFilesDir().getPath() + "/cmcc_sso_download";
    }
}
