package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.chinamobile.cmccwifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlWebActivityTest {

    /**
     * The activity reads both extras when it is created. "url" is loaded into the web view and
     * "title" fills the top bar, so setup() alone must show both.
     */
    @Test
    public void opensTheUrlOfItsIntentUnderTheGivenTitle() {
        Intent in = new Intent().putExtra("url", "http://127.0.0.1/page.html").putExtra("title", "Life");
        UrlWebActivity a = Robolectric.buildActivity(UrlWebActivity.class, in).setup().get();
        WebView web = (WebView) a.findViewById(R.id.webview);
        // getLastLoadedUrl keeps only the most recent load, so any later load before this line
        // would replace it.
        assertEquals("http://127.0.0.1/page.html", shadowOf(web).getLastLoadedUrl());
        assertEquals("Life", ((TextView) a.findViewById(R.id.text_topbar)).getText().toString());
    }
}
