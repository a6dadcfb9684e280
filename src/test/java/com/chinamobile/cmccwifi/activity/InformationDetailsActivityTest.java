package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.chinamobile.cmccwifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class InformationDetailsActivityTest {

    @Test
    public void webLinksStayInsideAndBackRestoresTheTitle() {
        InformationActivityTest.joinWifi("CMCC-WEB");
        InformationDetailsActivity a = Robolectric.buildActivity(InformationDetailsActivity.class,
                new Intent().putExtra("url", "http://127.0.0.1/a")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = (WebView) a.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("http://127.0.0.1/a", shadow.getLastLoadedUrl());
        // The WebView records no history on its own here, so entries and titles are fed by hand
        // for back to have pages to return to.
        shadow.pushEntryToHistory("http://127.0.0.1/a");
        shadow.getWebChromeClient().onReceivedTitle(web, "First");

        // Other schemes are swallowed; http links load here.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "tel:5550100"));
        // The tel: link is swallowed, and nothing new loads.
        assertEquals("http://127.0.0.1/a", shadow.getLastLoadedUrl());
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/b");
        assertEquals("http://127.0.0.1/b", shadow.getLastLoadedUrl());
        shadow.pushEntryToHistory("http://127.0.0.1/b");
        // The title bar follows the title of the latest page.
        shadow.getWebChromeClient().onReceivedTitle(web, "Second");

        TextView title = (TextView) a.findViewById(R.id.title);
        assertEquals("Second", title.getText().toString());
        a.findViewById(R.id.title_back).performClick();
        // Back returns to the earlier page and restores its title.
        assertEquals("First", title.getText().toString());
        a.findViewById(R.id.title_back).performClick();
        // With no earlier page left, back finishes the screen.
        assertTrue(a.isFinishing());
    }
}
