package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.webkit.WebView;

import com.chinamobile.cmccwifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class InformationActivityTest {

    /** Joined to the operator's hotspot of the given name: the page opens without an online check. */
    static void joinWifi(String ssid) {
        Context app = RuntimeEnvironment.getApplication();
        // Connectivity reports Wi-Fi connected; the SSID below decides which operator hotspot it
        // is.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    @Test
    public void pageOpensOnTheHotspotAndLinksOpenInTheDetailScreen() {
        joinWifi("CMCC");
        InformationActivity a = Robolectric.buildActivity(InformationActivity.class,
                new Intent().putExtra("url", "http://127.0.0.1/news")).setup().get();
        // The page load is posted, so the main looper runs before the URL is checked.
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = (WebView) a.findViewById(R.id.webview);
        assertEquals("http://127.0.0.1/news", shadowOf(web).getLastLoadedUrl());

        // True means the screen handles the link itself: it starts the detail screen with that
        // URL, and the WebView keeps the list page.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/news/1"));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(InformationDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://127.0.0.1/news/1", next.getStringExtra("url"));
        assertEquals("http://127.0.0.1/news", shadowOf(web).getLastLoadedUrl());
    }
}
