package com.chinamobile.cmccwifi.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.activity.DiscoveryActivity2;
import com.chinamobile.cmccwifi.activity.HeldRequests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The pages of DiscoveryActivity2's pager: each shows its channel's page in a web view. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.zentezo.platform.android.http", shadows = HeldRequests.class)
public class NavigationFragmentTest {

    @Test
    public void firstPageLoadsTheRecommendedChannelWithScriptOn() {
        // The service is bound before the activity is built. Network calls from the instrumented
        // http package go through the HeldRequests shadow declared on the class.
        Hosting.bindService();
        DiscoveryActivity2 a = Robolectric.buildActivity(DiscoveryActivity2.class).setup().get();
        Fragment page = a.getSupportFragmentManager().getFragments().get(0);
        WebView web = (WebView) page.getView().findViewById(R.id.customer_webview);
        // The whole URL must match, including channelCode and ptType.
        assertEquals("http://nav.example/hao/0vu8d?channelCode=1380102802681&ptType=10",
                shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(web.getSettings().getDomStorageEnabled());
    }
}
