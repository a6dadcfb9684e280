package com.chinamobile.cmccwifi.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Roaming WLAN authentication through the plug-in the application loads at its start (the stand-in
 * com.ixtetor.wifi.roamingimpl.IxtetorRoamingImpl with the roaming SSIDs of res/raw/roamingimpl.jar), run as the
 * status screen's roaming login thread (CMCCManager.roamLogin) and the main screen's logout (roamLogout) run it.
 */
@RunWith(RobolectricTestRunner.class)
public class RoamingToolsTest {

    @Test
    public void aRoamingHotspotIsRecognisedAndAWellFormedAccountLogsInAndOff() {
        Hosting.bindService();
        CMCCApplication app = (CMCCApplication) RuntimeEnvironment.getApplication();
        CMCCManager manager = app.getCmccManager();
        assertTrue(RoamingTools.isRoamingSsid(app, "Roam-HK"));
        assertFalse(RoamingTools.isRoamingSsid(app, Hosting.HOME_SSID));
        assertFalse(RoamingTools.isRoamingSsid(app, "CMCC"));

        // A number one digit short is no account.
        int refused = manager.roamLogin(app, "1380000000", "wlan2024", "Roam-HK");
        assertEquals(app.getString(R.string.roaming_error_1021), RoamingTools.getRoamingErrorMessage(app, refused));

        assertEquals(0, manager.roamLogin(app, "13800000001", "wlan2024", "Roam-HK"));
        assertEquals(31, manager.getMperferce().cmccs_login_state);
        assertTrue(manager.roamLogout(app, "Roam-HK"));
        assertFalse(manager.roamLogout(app, "Roam-HK"));
    }
}
