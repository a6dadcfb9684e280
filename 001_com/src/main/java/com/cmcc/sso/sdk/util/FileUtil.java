package com.cmcc.sso.sdk.util;

import android.content.Context;

import java.io.File;

public final class FileUtil {
    private FileUtil() {
    }

    /** Makes an extracted file readable for the class loader. */
    public static void prepareFile(Context context, File file) {
        if (file != null && file.exists()) {
            // Readable by all users (ownerOnly false), not only by the app's own uid.
            file.setReadable(true, false);
        }
    }
}
