package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.chinamobile.cmccwifi.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BannerDetailsActivityTest {

    /**
     * Proxy properties are process-wide; they are cleared so later tests' connections do not go to
     * the dead proxy.
     */
    @After
    public void noProxy() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void loadsThePageAndOffersAReloadWhenTheProbeFails() throws Exception {
        // The online probe goes through a proxy on this machine where nothing listens: it fails.
        System.setProperty("http.proxyHost", "127.0.0.1");
        // A loopback port with no listener makes the probe fail quickly.
        System.setProperty("http.proxyPort", "9");
        ActivityController<BannerDetailsActivity> c = Robolectric.buildActivity(BannerDetailsActivity.class,
                new Intent().putExtra("url", "http://127.0.0.1/banner.html")).create();
        BannerDetailsActivity a = c.get();
        // The web view is fetched after create, before start begins the load and probe.
        WebView web = (WebView) a.findViewById(R.id.webview);
        c.start().resume().visible();
        // Poll up to 500 × 10 ms = 5 s for the page load, running posted work each round.
        for (int i = 0; i < 500 && shadowOf(web).getLastLoadedUrl() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("http://127.0.0.1/banner.html", shadowOf(web).getLastLoadedUrl());
        // The failed probe adds a reload view; clicking it removes that view from the hierarchy
        // again.
        assertNotNull(a.findViewById(R.id.reload));
        a.findViewById(R.id.reload).performClick();
        assertNull(a.findViewById(R.id.reload));
    }
}
