package com.chinamobile.cmccwifi.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.manager.CMCCApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Roaming SSIDs as the plug-in the application loads at its start knows them (the stand-in
 * com.ixtetor.wifi.roamingimpl.IxtetorRoamingImpl with the roaming SSIDs of res/raw/roamingimpl.jar); its login and
 * logoff are tested from the WLAN page (WLANLoginJobsTest.roamingLoginAndLogoff).
 */
@RunWith(RobolectricTestRunner.class)
public class RoamingToolsTest {

    @Test
    public void aRoamingHotspotIsRecognisedAndTheOperatorsAreNot() {
        // Binds the service first, as the application does at start, so the roaming SSID list is
        // in place before the lookups.
        Hosting.bindService();
        CMCCApplication app = (CMCCApplication) RuntimeEnvironment.getApplication();
        assertTrue(RoamingTools.isRoamingSsid(app, "Roam-HK"));
        // Neither the home SSID nor the operator's own CMCC counts as roaming.
        assertFalse(RoamingTools.isRoamingSsid(app, Hosting.HOME_SSID));
        assertFalse(RoamingTools.isRoamingSsid(app, "CMCC"));
    }
}
