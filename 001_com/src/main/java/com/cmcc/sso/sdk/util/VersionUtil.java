package com.cmcc.sso.sdk.util;

import android.content.Context;

public final class VersionUtil {
    private VersionUtil() {
    }

    /** Name of the bundled version file that goes with the plugin of that version. */
    public static String getVersionAssetName(Context context, String version) {
        // e.g. version "1.0" gives cmcc-sso-version-1.0.jar.
        return "cmcc-sso-version-" + version + ".jar";
    }
}
