package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.datamodule.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HotSpotsDetailsActivityTest {

    private HotSpotsDetailsActivity open(String ssid, String capabilities) {
        // Every hotspot here has level -60, which the screen shows as 40%.
        Intent in = new Intent().putExtra("SSID", ssid).putExtra("capabilities", capabilities).putExtra("level", -60);
        return Robolectric.buildActivity(HotSpotsDetailsActivity.class, in).setup().get();
    }

    private static String text(HotSpotsDetailsActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheHotspotAndConnectAsksForItsPassword() {
        HotSpotsDetailsActivity a = open("Cafe", "[WPA2-PSK-CCMP][ESS]");
        assertEquals("Cafe", text(a, R.id.hotspot_wifi_tv));
        assertEquals("40%", text(a, R.id.hotspot_signal_tv));
        // "[WPA2-PSK-CCMP][ESS]" is shown as "WPA2".
        assertEquals("WPA2", text(a, R.id.hotspot_encryption_tv));
        a.findViewById(R.id.connect_wifi_btn).performClick();
        // Removing the sticky event also clears it, so no later test sees it. Here an encrypted
        // hotspot posts what 3.
        MessageEvent event = EventBus.getDefault().removeStickyEvent(MessageEvent.class);
        assertEquals(3, event.getWhat());
        assertTrue(a.isFinishing());
    }

    @Test
    public void encryptionIsNamedByTheFirstMatchingRule() {
        // Flags carrying both WPA and WPA2 give "WPA/WPA2", not "WPA2".
        assertEquals("WPA/WPA2", text(open("Home", "[WPA-PSK-CCMP][WPA2-PSK-CCMP]"), R.id.hotspot_encryption_tv));
        // EAP flags give "PEAP".
        assertEquals("PEAP", text(open("CMCC", "[WPA-EAP-CCMP]"), R.id.hotspot_encryption_tv));
        HotSpotsDetailsActivity web = open("CMCC-WEB", "[ESS]");
        // A hotspot without encryption flags has a different connect button, which posts what 1.
        web.findViewById(R.id.connect_wifi).performClick();
        assertEquals(1, EventBus.getDefault().removeStickyEvent(MessageEvent.class).getWhat());
    }
}
