package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.chinamobile.cmccwifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private static final String URL = "http://127.0.0.1/yszc/detail_phone.html";

    private static WebViewActivity open() {
        Intent in = new Intent().putExtra("url", URL).putExtra("title", "Privacy");
        return Robolectric.buildActivity(WebViewActivity.class, in).setup().get();
    }

    @Test
    public void showsThePageAndShortensTheKnownTitles() {
        WebViewActivity a = open();
        // Work posted to the main looper during setup must run before the views are checked.
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = (WebView) a.findViewById(R.id.webview);
        TextView title = (TextView) a.findViewById(R.id.title_text);
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        assertEquals("Privacy", title.getText().toString());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.error).getVisibility());

        // The page title replaces the intent's title only in shortened form: this known agreement
        // title becomes "用户协议".
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "随e行WiFi用户使用协议");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("用户协议", title.getText().toString());
    }

    @Test
    public void offlineShowsTheErrorViewAndReloadLoadsOnceOnline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the online state can be restored before the reload.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network counts as offline. Nothing is loaded, and the error view takes the
        // web view's place.
        shadowOf(cm).setActiveNetworkInfo(null);
        WebViewActivity a = open();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        WebView web = (WebView) a.findViewById(R.id.webview);
        assertNull(shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, a.findViewById(R.id.error).getVisibility());
        assertEquals(View.GONE, web.getVisibility());

        shadowOf(cm).setActiveNetworkInfo(online);
        // Reload checks the network again. With it restored, the intent's URL is loaded and the
        // web view is shown again.
        a.findViewById(R.id.reload).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.getVisibility());
    }
}
