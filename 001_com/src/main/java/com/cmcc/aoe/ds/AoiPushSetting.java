package com.cmcc.aoe.ds;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The push gateway address and pass key the gateway gave at registration; null until registered.
 */
public final class AoiPushSetting {
    private AoiPushSetting() {
    }

    private static SharedPreferences sp(Context context) {
        // Uses the given context, not its application context.
        return context.getSharedPreferences("aoi_push_setting", Context.MODE_PRIVATE);
    }

    public static String readAoiGwInfo(Context context) {
        return sp(context).getString("gwInfo", null);
    }

    public static String readAoiGwPasskey(Context context) {
        return sp(context).getString("gwPasskey", null);
    }

    public static void saveAoiGw(Context context, String gwInfo, String passkey) {
        // Both values go in one commit, so address and key never come from different
        // registrations.
        sp(context).edit().putString("gwInfo", gwInfo).putString("gwPasskey", passkey).commit();
    }
}
