package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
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
public class ScoreAgreementActivityTest {

    /**
     * Builds the page with the single-top and clear-top flags through create, start and resume, so
     * its views are ready to query.
     */
    private ScoreAgreementActivity open(String url) {
        Intent in = new Intent().putExtra("help_url", url)
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return Robolectric.buildActivity(ScoreAgreementActivity.class, in).setup().get();
    }

    private static String title(ScoreAgreementActivity a) {
        return ((TextView) a.findViewById(R.id.title_text)).getText().toString();
    }

    @Test
    public void showsTheHelpPageUnderTheAgreementTitleAndBackCloses() {
        ScoreAgreementActivity a = open("http://127.0.0.1/kf/other.html");
        WebView web = (WebView) a.findViewById(R.id.webview);
        assertEquals("http://127.0.0.1/kf/other.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(a.getString(R.string.score_user_agreement), title(a));
        a.findViewById(R.id.title_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void knownPagesGetTheirOwnTitle() {
        // A known page name in the url replaces the agreement title with that page's own title.
        ScoreAgreementActivity a = open("http://wlan.example/kf/youhuima-es.html");
        assertEquals(a.getString(R.string.share_text_discount_desp), title(a));
        // Each open builds a fresh activity, so two pages can be checked in one test.
        assertEquals("签到规则", title(open("http://wlan.example/kf/qiandao-ex.html")));
    }
}
