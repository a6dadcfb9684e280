package com.chinamobile.cmccwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.cmccwifi.datamodule.MScanResultModule;
import com.chinamobile.cmccwifi.utils.NetworkUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Hosting.Tabs.class, Hosting.Tab.class, Hosting.Group.class, Hosting.TabScreen.class,
        Hosting.Embedded.class})
public class ApListActivityTest {

    // Every row gets the same level, -50, so signal strength can't tell them apart; caps is the
    // capabilities string that security is read from.
    private static ScanResult scan(String ssid, String bssid, String caps) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.BSSID = bssid;
        r.capabilities = caps;
        r.level = -50;
        return r;
    }

    // Finds a row by SSID, not by position, since the list's order isn't what is tested. Fails the
    // test if the SSID isn't listed.
    private static int row(ListAdapter adapter, String ssid) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (ssid.equals(((MScanResultModule) adapter.getItem(i)).SSID)) {
                return i;
            }
        }
        throw new AssertionError(ssid + " not listed");
    }

    @Test
    public void listsEachNetworkOnceAndJoinsAnOpenOneOrAsksForAPassword() {
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi must be on first, or Hosting.Wifi gives no scan results at all.
        wm.setWifiEnabled(true);
        shadowOf(wm).setScanResults(Arrays.asList(scan("CMCC", "00:01", "[ESS]"), scan("CMCC", "00:02", "[ESS]"),
                scan("", "00:03", "[ESS]"), scan("Home", "00:04", "[ESS]"), scan("Office", "00:05", "[WPA2-PSK-CCMP][ESS]")));
        NetworkActivityGroup g = NetworkActivityGroupTest.open(new Intent());
        ApListActivity ap = (ApListActivity) g.getLocalActivityManager().getActivity("ap");
        ListView list = (ListView) ap.findViewById(R.id.listView);
        // the second CMCC and the hidden network are left out
        assertEquals(3, list.getAdapter().getCount());

        // a secured network not saved yet asks for its password first
        int office = row(list.getAdapter(), "Office");
        list.performItemClick(null, office, office);
        // The click's work is posted; idling the main looper runs it before the dialog is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog password = ShadowDialog.getLatestDialog();
        assertTrue(password.isShowing());
        assertEquals("Office", ((TextView) password.findViewById(R.id.alert_title)).getText().toString());
        assertNull(NetworkUtil.findConfiguration(wm, "Office"));
        // Leaves the password dialog by button2 before the open network is tried.
        password.findViewById(R.id.button2).performClick();

        // an open one is joined at once
        int home = row(list.getAdapter(), "Home");
        list.performItemClick(null, home, home);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(NetworkUtil.findConfiguration(wm, "Home"));
        // The connection info gives the SSID in quotes, as a WifiConfiguration holds it.
        assertEquals("\"Home\"", wm.getConnectionInfo().getSSID());
    }
}
