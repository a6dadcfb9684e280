package com.ixtetor.wifi.roaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IxtetorWifiRoamingTest {

    @Test
    public void beforeInitialisationNothingIsServed() {
        // Both fronts are process-wide; an application started before may have initialised them.
        ReflectionHelpers.setStaticField(IxtetorWifiRoaming.class, "instance", null);
        ReflectionHelpers.setStaticField(IxtetorRoamingLoader.class, "instance", null);
        // setOption is accepted before initialisation and returns IXTETOR_OK.
        IxtetorWifiRoaming roaming = IxtetorWifiRoaming.sharedInstance();
        assertEquals(IxtetorWifiRoaming.IXTETOR_OK,
                roaming.setOption(IxtetorOption.IXTETOR_OPTION_LOG_LEVEL, LogLevel.LOG_LEVEL_WARN));
        try {
            // Region queries before initialisation must throw IxtetorUninitializedException.
            roaming.getRegionList();
            fail();
        } catch (IxtetorUninitializedException expected) {
        }
        try {
            IxtetorRoamingLoader.getInstance().getConfig("CMCC");
            fail();
        } catch (IxtetorUninitializedException expected) {
            // The loader's uninitialised exception is also a BaseNetHelper.
            assertTrue(expected instanceof BaseNetHelper);
        }
    }
}
