package com.evledex.scanlib.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the host application's package information.
 */
public final class PackageUtil {

    private PackageUtil() {
    }

    /**
     * The meta-data value of the application under the given key, or null when it is absent.
     */
    public static String getMetaDataString(Context context, String key) {
        // A null context gives null instead of throwing.
        if (context == null) {
            return null;
        }
        try {
            // The lookup is for the app's own package, so NameNotFoundException is only logged and
            // yields null.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null || !metaData.containsKey(key)) {
                return null;
            }
            // Meta-data values may be numbers or booleans; String.valueOf makes text of them, e.g.
            // the integer 5 gives "5".
            Object value = metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil2.errorThrowable(e);
            return null;
        }
    }

    public static int getTargetSdkVersion(Context context) {
        // Unlike getMetaDataString, this does not check the context for null.
        return context.getApplicationInfo().targetSdkVersion;
    }
}
