package com.cmcc.sso.address;

import java.io.File;

/**
 * Settings of the SSO core: server environment, versions, working directories and the switches of
 * the service core.
 */
public final class EnvironmentHolder {

    /** Server environment; ServerAddress picks its addresses by it. */
    public static Environment2 environment = Environment2.RELEASE;

    /** Version reported to the server with every auth request. */
    public static String sdkVersion = "3.2.1.0";

    /** Version of the core itself; native libraries and updates are named by it. */
    private static String jarVersion = "3.2.1.0";

    /** After a login, report the user to the server in the background. */
    public static boolean postLoginUserEnabled = false;

    /** After a login, report the app to the server in the background. */
    public static boolean postLoginAppEnabled = false;

    /** Allow SIM cards of other operators to be used for a login. */
    public static boolean allowNonCmcc = false;

    /** The core version is fixed: no update check. */
    public static boolean fixedSdkVersion = false;

    private EnvironmentHolder() {
    }

    public static String getJarVersion() {
        return jarVersion;
    }

    /** The SDK's directory under a base path (files dir or external storage). */
    public static String getSsoDir(String basePath) {
        File dir = new File(basePath + "/cmcc_sso");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath();
    }

    /** Where downloaded update packages are kept. */
    public static String buildCacheDir(String basePath) {
        return getSsoDir(basePath) + "/cache";
    }

    /** Where the native library is kept. */
    public static String getSoDirectory(String basePath) {
        File dir = new File(getSsoDir(basePath) + "/so");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath();
    }
}
