package com.chinamobile.cmccwifi.utils;

import android.content.Context;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;

/**
 * Tells whether an SSID is one of the organisation (enterprise) SSIDs that the manager caches.
 */
public class OrgSsidUtils {

    /**
     * True when the SSID is a key of the manager's org SSID cache; no context, manager or cache gives false.
     */
    public static boolean isOrgSsid(Context context, String ssid) {
        // Only the app's own Application holds the manager. Any other application context gives
        // false.
        if (context == null || ssid == null || !(context.getApplicationContext() instanceof CMCCApplication)) {
            return false;
        }
        CMCCManager manager = ((CMCCApplication) context.getApplicationContext()).getCMCCManager();
        // The match is exact on the cache key, case included.
        return manager != null && manager.getOrgSsidCache() != null && manager.getOrgSsidCache().containsKey(ssid);
    }
}
