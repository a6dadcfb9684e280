package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.chinamobile.cmccwifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppMobile10086ActivityTest {

    /**
     * Returns the screen's web view after full setup with the given url.
     */
    private static WebView open(String url) {
        AppMobile10086Activity a = Robolectric.buildActivity(AppMobile10086Activity.class,
                new Intent().putExtra("url", url)).setup().get();
        return (WebView) a.findViewById(R.id.wb_app_mobile);
    }

    @Test
    public void loadsAWebAddressOnly() {
        assertEquals("http://127.0.0.1/app.html", shadowOf(open("http://127.0.0.1/app.html")).getLastLoadedUrl());
        // A javascript: url is refused: nothing is loaded, so the last loaded url stays null.
        assertNull(shadowOf(open("javascript:alert(1)")).getLastLoadedUrl());
    }
}
