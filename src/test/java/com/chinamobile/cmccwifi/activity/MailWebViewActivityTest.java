package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MailWebViewActivityTest {

    @Test
    public void mailOpensWithTheTokenAndBackWalksThePagesSkippingRedirects() {
        Hosting.bindService();
        MailWebViewActivity a = Robolectric.buildActivity(MailWebViewActivity.class,
                new Intent().putExtra("intent_name_token", "t0k")).setup().get();
        WebView web = (WebView) a.findViewById(R.id.wv_mail);
        String start = shadowOf(web).getLastLoadedUrl();
        assertTrue(start, start.contains("t0k"));

        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, start, null);
        client.onPageFinished(web, start);
        // This page starts but never finishes, so it counts as a redirect. Back skips it and
        // reloads the start page, not this one.
        client.onPageStarted(web, "http://127.0.0.1/redirect", null);
        client.onPageStarted(web, "http://127.0.0.1/inbox", null);
        client.onPageFinished(web, "http://127.0.0.1/inbox");

        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(start, shadowOf(web).getLastLoadedUrl());
        client.onPageStarted(web, start, null);
        client.onPageFinished(web, start);
        // Only the start page is left in the walk, so back now closes the screen.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
    }
}
