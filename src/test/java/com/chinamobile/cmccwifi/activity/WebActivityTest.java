package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void loadsTheNoticeUrlAndHandsAlipayLinksToAnotherApp() {
        Hosting.bindService();
        Intent in = new Intent().putExtra("url", "http://127.0.0.1/notice.html");
        WebActivity a = Robolectric.buildActivity(WebActivity.class, in).setup().get();
        WebView web = (WebView) a.findViewById(R.id.webview);
        assertEquals("http://127.0.0.1/notice.html", shadowOf(web).getLastLoadedUrl());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // http links stay in the same web view: the client returns true and loads them itself.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://127.0.0.1/next.html"));
        assertEquals("http://127.0.0.1/next.html", shadowOf(web).getLastLoadedUrl());
        // tel: links are consumed, returning true, yet nothing is started.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:10086"));
        assertNull(shadowOf(a).getNextStartedActivity());

        // alipays links leave the app through an implicit browsable intent with no component, so
        // the system chooses the app that handles that scheme.
        client.shouldOverrideUrlLoading(web, "alipays://platformapi/startapp?appId=1");
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals("alipays", pay.getScheme());
        assertTrue(pay.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertNull(pay.getComponent());
    }
}
