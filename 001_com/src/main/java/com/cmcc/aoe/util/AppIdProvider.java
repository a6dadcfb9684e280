package com.cmcc.aoe.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The app's push key, from the meta-data "AOE_APP_KEY" of its manifest (Base64 of the app id).
 */
public final class AppIdProvider {
    private AppIdProvider() {
    }

    public static String getAppKey(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // No meta-data at all means no key.
            if (ai.metaData == null) {
                return null;
            }
            Object v = ai.metaData.get("AOE_APP_KEY");
            // String.valueOf also takes values that the manifest stores as numbers.
            return v == null ? null : String.valueOf(v);
        } catch (Exception e) {
            return null;
        }
    }

    /** The app id a key stands for, null when the key is not one. */
    public static String resolveAppId(String key, Context context) {
        // A null or non-Base64 key decodes to "", which gives null here.
        String id = CodecUtil.decode(key);
        return id == null || id.length() == 0 ? null : id;
    }
}
