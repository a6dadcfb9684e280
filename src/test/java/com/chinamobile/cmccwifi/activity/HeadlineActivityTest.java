/*
 * Checks which URL the headline WebView loads: the intent's "url" extra first, else the
 * headlineURL kept in the application manager's preferences, else a fixed page when the service
 * was never bound. The back button in the title bar finishes the screen. Loaded URLs are read from
 * the WebView shadow.
 */
package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.manager.CMCCApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HeadlineActivityTest {

    private HeadlineActivity open(Intent intent) {
        // Binding comes first because the stored URL is set on the manager reached through the
        // application.
        Hosting.bindService();
        ((CMCCApplication) RuntimeEnvironment.getApplication()).getCmccManager().getMperferce().headlineURL = "http://127.0.0.1/stored";
        return Robolectric.buildActivity(HeadlineActivity.class, intent).setup().get();
    }

    private static String loaded(HeadlineActivity a) {
        // getLastLoadedUrl gives the URL of the last loadUrl call, so it reflects whichever source
        // the screen chose.
        return shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void theUrlOfTheIntentWinsOverTheStoredOne() {
        assertEquals("http://127.0.0.1/news", loaded(open(new Intent().putExtra("url", "http://127.0.0.1/news"))));
    }

    /** Restored before the service has made the manager: the fixed page opens. */
    @Test
    public void withoutTheManagerTheFixedPageOpens() {
        // No bindService here, unlike open(), so no manager exists when the screen is built.
        HeadlineActivity a = Robolectric.buildActivity(HeadlineActivity.class, new Intent()).setup().get();
        assertEquals("http://wlan.10086.cn/mm/news/p.i139.cn/p/l/?s=132&p=134&c=9069&j=l", loaded(a));
    }

    @Test
    public void withoutUrlTheStoredHeadlineOpensAndBackCloses() {
        HeadlineActivity a = open(new Intent());
        assertEquals("http://127.0.0.1/stored", loaded(a));
        // The title_back view finishes the activity instead of navigating inside the WebView.
        a.findViewById(R.id.title_back).performClick();
        assertTrue(a.isFinishing());
    }
}
