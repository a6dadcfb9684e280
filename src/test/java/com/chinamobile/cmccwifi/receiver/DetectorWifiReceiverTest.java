package com.chinamobile.cmccwifi.receiver;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.chinamobile.cmccwifi.callback.ClickListener;
import com.chinamobile.cmccwifi.callback.DialogActionListener;
import com.chinamobile.cmccwifi.callback.WaitListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Which listener each broadcast the engine registers the receiver for reaches. */
@RunWith(RobolectricTestRunner.class)
public class DetectorWifiReceiverTest {

    private final StringBuilder calls = new StringBuilder();

    @Test
    public void broadcastsReachTheirListeners() {
        Context context = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // The receiver is created for the ssid "HOME".
        DetectorWifiReceiver receiver = new DetectorWifiReceiver("HOME");
        // For the enable timeout, onClick means Wi-Fi ended up enabled and onLongClick means it
        // did not.
        receiver.addWifiStateListener(new ClickListener() {
            public void onClick() { calls.append("enabled "); }
            public void onLongClick() { calls.append("not-enabled "); }
        });
        receiver.addScanListener(new DialogActionListener() {
            public void onConfirm() { calls.append("results "); }
            public void onCancel() { calls.append("scan-timeout "); }
        });
        receiver.addAirplaneModeListener(new WaitListener() {
            public void onWait() { calls.append("airplane "); }
        });

        // The timeout broadcast is judged by the Wi-Fi state at the moment it arrives, so the
        // state is set before each one.
        wifi.setWifiEnabled(true);
        receiver.onReceive(context, new Intent("g3wlan.operator.enablewlan.timeout"));
        wifi.setWifiEnabled(false);
        receiver.onReceive(context, new Intent("g3wlan.operator.enablewlan.timeout"));
        // Scan results reach onConfirm; the scan timeout reaches onCancel.
        receiver.onReceive(context, new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        receiver.onReceive(context, new Intent("g3wlan.operator.scan.timeout"));
        receiver.onReceive(context, new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));

        // Each broadcast reaches exactly one listener, exactly once, in the order sent.
        assertEquals("enabled not-enabled results scan-timeout airplane ", calls.toString());
    }
}
