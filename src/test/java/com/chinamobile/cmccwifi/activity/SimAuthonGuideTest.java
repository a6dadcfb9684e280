package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.chinamobile.cmccwifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SimAuthonGuideTest {

    @Test
    public void setNowOpensTheSystemWlanSettingsAndBackCloses() {
        SimAuthonGuide a = Robolectric.buildActivity(SimAuthonGuide.class).setup().get();
        a.findViewById(R.id.btn_auto_authon).performClick();
        // The button starts the system wifi settings by action, and the back icon finishes the
        // guide.
        assertEquals("android.settings.WIFI_SETTINGS", shadowOf(a).getNextStartedActivity().getAction());
        a.findViewById(R.id.iv_back).performClick();
        assertTrue(a.isFinishing());
    }
}
