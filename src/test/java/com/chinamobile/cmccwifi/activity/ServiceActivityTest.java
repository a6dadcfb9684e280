package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.chinamobile.cmccwifi.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;

/** The online check goes through the JVM's proxy setting, here a closed port on 127.0.0.1: the network fails. */
@RunWith(RobolectricTestRunner.class)
public class ServiceActivityTest {

    /**
     * Clears the proxy after each test so later tests in the same JVM connect directly.
     */
    @After
    public void clearProxy() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void withoutNetworkThePageLoadsUnderAnErrorViewThatReloadRemoves() throws Exception {
        // Binding port 0 picks a free port, and closing it at once leaves a port that refuses
        // connections.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));

        Intent in = new Intent().putExtra("title", "Service").putExtra("url", "http://127.0.0.1/service.html");
        ServiceActivity a = Robolectric.buildActivity(ServiceActivity.class, in).setup().get();
        // The content root's first child is the page, and its last child is the swipe layout that
        // holds the web view.
        ViewGroup page = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        View swipe = page.getChildAt(page.getChildCount() - 1);
        WebView web = (WebView) swipe.findViewById(R.id.webview);
        // The url loads only after the online check. Poll for up to 5 seconds, draining the main
        // looper every 20 ms.
        long end = System.currentTimeMillis() + 5000;
        while (shadowOf(web).getLastLoadedUrl() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("http://127.0.0.1/service.html", shadowOf(web).getLastLoadedUrl());
        // Two children means the error view sits at index 0, above the swipe layout.
        assertEquals(2, page.getChildCount());
        assertNotNull(page.getChildAt(0).findViewById(R.id.reload));

        page.getChildAt(0).findViewById(R.id.reload).performClick();
        // Reload removes the error view and leaves the swipe layout as the only child.
        assertEquals(1, page.getChildCount());
        assertEquals(swipe, page.getChildAt(0));
    }
}
