package com.chinamobile.cmccwifi.wxapi;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void withoutTheServiceManagerTheShareScreenCloses() {
        WXEntryActivity a = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        assertTrue(a.isFinishing());
    }
}
