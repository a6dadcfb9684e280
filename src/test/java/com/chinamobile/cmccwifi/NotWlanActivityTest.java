/*
 * Robolectric tests of NotWlanActivity, the screen that offers through a dialog to switch WLAN off
 * and watches scan results. Tests reach its package-visible dialog, wifiManager and scanReceiver
 * fields, either calling the receiver directly or sending a real broadcast and idling the main
 * looper. Scan results are made through ScanResult's non-public no-argument constructor, opened by
 * reflection, with only the SSID set.
 */
package com.chinamobile.cmccwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.CheckBox;

import com.chinamobile.cmccwifi.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NotWlanActivityTest {

    private static ScanResult scanResult(String ssid) throws Exception {
        // The no-argument constructor is not public, so it is made accessible before newInstance.
        Constructor<ScanResult> c = ScanResult.class.getDeclaredConstructor();
        c.setAccessible(true);
        ScanResult r = c.newInstance();
        r.SSID = ssid;
        return r;
    }

    @Test
    public void yesSwitchesWlanOffAndNotRemindIsSaved() {
        NotWlanActivity a = Robolectric.buildActivity(NotWlanActivity.class).setup().get();
        assertTrue(a.dialog.isShowing());
        // WLAN is turned on first so that the yes button's effect shows as the change to off.
        a.wifiManager.setWifiEnabled(true);

        ((CheckBox) a.dialog.findViewById(R.id.checkbox_not_notify)).setChecked(true);
        // Ticking the not-notify box writes "2" to pref_hot_remind_mode at once, before any button
        // is pressed.
        assertEquals("2", AppUtils.getPrefString(a, "pref_hot_remind_mode", null));

        a.dialog.findViewById(R.id.button1).performClick();
        assertFalse(a.wifiManager.isWifiEnabled());
        assertTrue(a.isFinishing());
    }

    @Test
    public void closesOnlyWhenAnOperatorHotspotAppears() throws Exception {
        NotWlanActivity a = Robolectric.buildActivity(NotWlanActivity.class).setup().get();
        WifiManager wm = (WifiManager) a.getSystemService(Context.WIFI_SERVICE);
        Intent scanned = new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);

        shadowOf(wm).setScanResults(Collections.singletonList(scanResult("HomeNet")));
        // A scan holding only another network leaves the screen open.
        a.scanReceiver.onReceive(a, scanned);
        assertFalse(a.isFinishing());

        // With a CMCC-EDU hotspot added, the next scan closes both the screen and its dialog.
        shadowOf(wm).setScanResults(Arrays.asList(scanResult("HomeNet"), scanResult("CMCC-EDU")));
        a.scanReceiver.onReceive(a, scanned);
        assertTrue(a.isFinishing());
        assertFalse(a.dialog.isShowing());
    }

    @Test
    public void aScanBroadcastWithAnOperatorHotspotClosesIt() throws Exception {
        NotWlanActivity a = Robolectric.buildActivity(NotWlanActivity.class).setup().get();
        WifiManager wm = (WifiManager) a.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wm).setScanResults(Arrays.asList(scanResult("HomeNet"), scanResult("CMCC-EDU")));
        a.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // A broadcast reaches the registered receiver only when the main looper runs, hence the
        // idle before asserting.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }
}
