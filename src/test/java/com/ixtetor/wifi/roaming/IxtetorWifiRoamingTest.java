package com.ixtetor.wifi.roaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IxtetorWifiRoamingTest {

    @Test
    public void withoutImplementationJarNothingIsServed() {
        IxtetorWifiRoaming roaming = IxtetorWifiRoaming.sharedInstance();
        assertEquals(IxtetorWifiRoaming.IXTETOR_OK,
                roaming.setOption(IxtetorOption.IXTETOR_OPTION_LOG_LEVEL, LogLevel.LOG_LEVEL_WARN));
        assertEquals(IxtetorWifiRoaming.ERR_FAILED, roaming.moduleInit(RuntimeEnvironment.getApplication()));
        try {
            roaming.getRegionList();
            fail();
        } catch (IxtetorUninitializedException expected) {
        }
        try {
            IxtetorRoamingLoader.getInstance().getConfig("CMCC");
            fail();
        } catch (IxtetorUninitializedException expected) {
            assertTrue(expected instanceof BaseNetHelper);
        }
    }
}
