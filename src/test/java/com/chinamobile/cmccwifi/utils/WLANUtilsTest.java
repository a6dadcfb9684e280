package com.chinamobile.cmccwifi.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.business.PortalLoginManagerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WLANUtilsTest {

    /** Joined to the open CMCC, the check by its documented security words (EAP or Open). */
    @Test
    public void theJoinedApIsFoundByItsSecurity() {
        Hosting.surroundings();
        PortalLoginManagerTest.joinCmcc();
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(WLANUtils.isAPConnected(context, "CMCC", WLANUtils.OPEN));
        assertFalse(WLANUtils.isAPConnected(context, "CMCC", WLANUtils.EAP));
    }
}
