package com.cmcc.aoe.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.cmcc.aoe.BindAoeService;
import com.cmcc.aoe.data.ServiceInfo;

import java.util.List;

/**
 * Facts of this app and the phone's push service for the push SDK: which package hosts the AOE
 * service, the app's push id and icon, and the state kept between wake-ups.
 */
public final class DeviceInfo {

    /** Action of the AOE push service that apps carry. */
    public static final String AOE_SERVICE_ACTION = "com.cmcc.aoe.action.BIND";
    /**
     * Package-private so classes in this package can read the same file.
     */
    static final String PREFS = "aoe_device_info";

    private DeviceInfo() {
    }

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The package whose AOE service is in use, null when none has been chosen. */
    public static String getAppPackage(Context context) {
        return sp(context).getString("servicePackage", null);
    }

    public static String getLocalPackage(Context context) {
        return context.getPackageName();
    }

    /** Remembers the package and version of the AOE service in use. */
    public static void saveServiceInfo(Context context, String packageName, String version) {
        sp(context).edit().putString("servicePackage", packageName).putString("serviceVersion", version).commit();
    }

    /** The AOE service a package carries, null when it has none. */
    public static ServiceInfo getServiceInfo(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            Intent intent = new Intent(AOE_SERVICE_ACTION);
            // The query only looks at services of this package.
            intent.setPackage(packageName);
            List<ResolveInfo> services = pm.queryIntentServices(intent, 0);
            if (services == null || services.isEmpty()) {
                return null;
            }
            // Throws for a package that is not installed; the catch turns that into null.
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            String appName = String.valueOf(pi.applicationInfo.loadLabel(pm));
            return new ServiceInfo(appName, packageName, pi.versionName);
        } catch (Exception e) {
            return null;
        }
    }

    public static void sendAction(Context context, String action) {
        // No package is set, so receivers in any app get the action.
        context.sendBroadcast(new Intent(action));
    }

    /** This app's push id ("" when it has no push key). */
    public static String getAppId(Context context) {
        // No key or no meta-data gives null here and "" to the caller.
        String appId = AppIdProvider.resolveAppId(AppIdProvider.getAppKey(context), context);
        return appId == null ? "" : appId;
    }

    /**
     * appId is not read. The system default icon is used when the app has none.
     */
    public static int getAppIcon(Context context, String appId) {
        int icon = context.getApplicationInfo().icon;
        return icon != 0 ? icon : android.R.drawable.sym_def_app_icon;
    }

    /** After a no-SIM sleep the connection is made again when a wake-up SMS comes. */
    public static boolean needSmsReconnect(Context context) {
        return sp(context).getBoolean("smsReconnect", false);
    }

    public static void setSmsReconnect(Context context, boolean value) {
        sp(context).edit().putBoolean("smsReconnect", value).commit();
    }

    /** Makes sure the push service of this app runs. */
    public static void checkServiceState(Context context) {
        try {
            context.startService(new Intent(context, BindAoeService.class));
        } catch (Exception e) {
            // A refused start is logged instead of reaching the caller.
            Log.showTestInfo("DeviceInfo", "start service failed: " + e.getMessage());
        }
    }
}
