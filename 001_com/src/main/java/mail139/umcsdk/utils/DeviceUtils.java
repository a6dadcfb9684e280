package mail139.umcsdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

public final class DeviceUtils {
    private DeviceUtils() {
    }

    /** The phone's Android id, "" when unknown. */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** The app key of the sign-in SDK, from the manifest meta-data "UMC_APPKEY"; "" when absent. */
    public static String getAppKey(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Object v = ai.metaData == null ? null : ai.metaData.get("UMC_APPKEY");
            return v == null ? "" : String.valueOf(v);
        } catch (Exception e) {
            return "";
        }
    }
}
