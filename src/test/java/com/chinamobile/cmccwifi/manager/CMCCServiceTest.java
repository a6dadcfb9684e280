package com.chinamobile.cmccwifi.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.DhcpInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.define.ConstantDefine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The service's Wi-Fi security check against the check server (replacement.WifiCheck, data/wifi-check.txt). */
@RunWith(RobolectricTestRunner.class)
public class CMCCServiceTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private int results;

    /**
     * Connects to the given network, open when key is null and WPA-PSK otherwise, then sets the
     * DHCP DNS server. It waits until at least one check result has been broadcast and
     * notification 11 is present exactly when warned is true. Returns notification 11, or null
     * when none is posted.
     */
    private Notification join(String ssid, String key, int dns, boolean warned) throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration takes ASCII SSIDs and passphrases inside double quotes.
        config.SSID = '"' + ssid + '"';
        if (key == null) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.preSharedKey = '"' + key + '"';
        }
        // Reset before connecting so a broadcast left over from the previous join cannot satisfy
        // the wait below.
        results = 0;
        wifi.connect(config, null);
        // The hotspot's DHCP names its DNS server.
        DhcpInfo dhcp = wifi.getDhcpInfo();
        // dns1 takes the address packed by ip(), lowest octet first.
        dhcp.dns1 = dns;
        shadowOf(wifi).setDhcpInfo(dhcp);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Hosting.until(() -> results > 0 && (shadowOf(notifications).getNotification(11) != null) == warned);
        assertTrue(results > 0);
        return shadowOf(notifications).getNotification(11);
    }

    /**
     * Packs the octets low byte first, as DhcpInfo holds addresses; << binds tighter than |.
     * Example: ip(192, 168, 10, 1) = 0x010AA8C0. A last octet of 128 or more gives a negative int.
     */
    private static int ip(int a, int b, int c, int d) {
        return a | b << 8 | c << 16 | d << 24;
    }

    @Test
    public void joiningAHotspotChecksItAndWarnsOfAnUntrustedDnsServer() throws Exception {
        Hosting.surroundings();
        Hosting.bindService();
        // The user has agreed to the terms (WelcomeActivity): the service starts watching the Wi-Fi.
        ((CMCCApplication) app).agreement(701216);
        // Registered before any join, so every check result is counted.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results++;
            }
        }, new IntentFilter(ConstantDefine.ACTION_WIFI_CHECK_RESULT));
        // The home network with this DNS server must finish its check without notification 11.
        assertNull(join(Hosting.HOME_SSID, Hosting.HOME_KEY, ip(192, 168, 10, 1), false));

        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).disconnect();
        // The open hotspot with this DNS server must post notification 11.
        Notification warning = join("CMCC-WEB", null, ip(203, 0, 113, 53), true);
        assertEquals(app.getString(R.string.unsafe_wifi_title), shadowOf(warning).getContentTitle().toString());
        // The description's "$num" placeholder holds the count, here 1.
        assertEquals(app.getString(R.string.unsafe_wifi_des).replace("$num", "1"), shadowOf(warning).getContentText().toString());
    }
}
