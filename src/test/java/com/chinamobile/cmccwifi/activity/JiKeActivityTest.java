package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.chinamobile.cmccwifi.R;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class JiKeActivityTest {

    @After
    public void noProxy() {
        // The proxy properties are JVM-wide, so they are cleared after the test and later tests do
        // not route through the closed port.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void offlineThePageLoadsUnderAnErrorViewThatReloadTakesAway() throws Exception {
        // The online probe goes through the JVM's proxy setting to a closed port here: it fails.
        ServerSocket closed = new ServerSocket(0);
        // Closed at once, so nothing listens on the port the proxy points to.
        closed.close();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));

        JiKeActivity a = Robolectric.buildActivity(JiKeActivity.class,
                new Intent().putExtra("url", "http://127.0.0.1/geek")).setup().get();
        WebView web = ReflectionHelpers.getField(a, "webView");
        // The probe's result comes back asynchronously. The main looper is polled for up to 5
        // seconds until the page load appears.
        long end = System.currentTimeMillis() + 5000;
        while (shadowOf(web).getLastLoadedUrl() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("http://127.0.0.1/geek", shadowOf(web).getLastLoadedUrl());
        // The WebView's grandparent holds the page. A second child there is the error view, placed
        // at index 0 with the reload button.
        ViewGroup page = (ViewGroup) web.getParent().getParent();
        assertEquals(2, page.getChildCount());
        page.getChildAt(0).findViewById(R.id.reload).performClick();
        // Reload removes the error view, leaving only the page.
        assertEquals(1, page.getChildCount());
    }
}
