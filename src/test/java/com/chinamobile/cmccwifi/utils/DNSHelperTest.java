package com.chinamobile.cmccwifi.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DNSHelperTest {

    @Test
    public void theBundledListMakesTheHotspotServersSafeAndNoOthers() {
        Context context = RuntimeEnvironment.getApplication();
        // Clears the singleton so getInstance loads the list again with this test's context
        // instead of reusing one left by another test.
        ReflectionHelpers.setStaticField(DNSHelper.class, "instance", null);
        // The helper loads the operator's DNS list from wlan.properties (preDefineDns) into the database.
        DNSHelper dns = DNSHelper.getInstance(context);
        assertTrue(dns.isDNSSafe(new String[] {"10.1.0.1", "10.1.0.2"}));
        assertTrue(dns.isDNSSafe(new String[] {"10.2.0.1"}));
        // Every server must be on the list. One address outside it makes the whole set unsafe.
        assertFalse(dns.isDNSSafe(new String[] {"10.1.0.1", "192.0.2.53"}));
        assertFalse(dns.isDNSSafe(new String[] {"0.0.0.0"}));
    }
}
