package com.chinamobile.cmccwifi.business.wifidetector;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.chinamobile.cmccwifi.manager.CMCCApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The detector's rule: WLAN off is reported at once, a scan's end only while a detection runs. */
@RunWith(RobolectricTestRunner.class)
public class WifiDetectorTest {
    private CMCCApplication app;
    private WifiDetector detector;
    private final StringBuilder events = new StringBuilder();

    @Before
    public void setUp() {
        app = (CMCCApplication) RuntimeEnvironment.getApplication();
        // Handler on the main looper, so callbacks run when that looper is idled.
        detector = new WifiDetector(app, new Handler(Looper.getMainLooper()), null);
        detector.setCallback(new DetectorCallback() {
            public void onWifiDisabled() { events.append("off;"); }
            public void onScanFinished() { events.append("scan;"); }
            public void onConnected(String ssid) { }
            public void onDisconnected(String ssid) { }
        });
    }

    /**
     * Idling after the broadcast delivers it to registered receivers before returning.
     */
    private void scanResults() {
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scanEndIsReportedOncePerDetection() {
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        // A scan before startDetect is not reported. Two scans during one detection are reported
        // once.
        scanResults();
        detector.startDetect();
        scanResults();
        scanResults();
        detector.startDetect();
        // reset ends the detection just started, so the next scan is not reported either.
        detector.reset();
        scanResults();
        assertEquals("scan;", events.toString());
    }

    @Test
    public void wifiOffIsReportedAndDestroyStopsAll() {
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        // With WLAN off, startDetect reports at once, without waiting for a scan.
        detector.startDetect();
        assertEquals("off;", events.toString());
        // After destroy, neither startDetect nor a scan reports anything, not even WLAN off.
        detector.destroy();
        detector.startDetect();
        scanResults();
        assertEquals("off;", events.toString());
    }
}
