package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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
public class ScoreUseRulesActivityTest {

    @Test
    public void showsTheRulesPageAndBackCloses() {
        // A local asset url is loaded exactly as given.
        Intent in = new Intent().putExtra("help_url", "file:///android_asset/score_use_rules.htm");
        ScoreUseRulesActivity a = Robolectric.buildActivity(ScoreUseRulesActivity.class, in).setup().get();
        WebView web = (WebView) a.findViewById(R.id.webview);
        assertEquals("file:///android_asset/score_use_rules.htm", shadowOf(web).getLastLoadedUrl());
        assertEquals(a.getString(R.string.score_use_rules),
                ((TextView) a.findViewById(R.id.title_text)).getText().toString());
        a.findViewById(R.id.title_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void withoutAUrlNothingIsLoaded() {
        // With no "help_url" extra the web view must stay empty: the last loaded url is null, not
        // some default page.
        ScoreUseRulesActivity a = Robolectric.buildActivity(ScoreUseRulesActivity.class).setup().get();
        assertNull(shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
