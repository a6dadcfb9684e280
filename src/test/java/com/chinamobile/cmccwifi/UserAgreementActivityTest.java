package com.chinamobile.cmccwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserAgreementActivityTest {

    @Test
    public void showsThePageItIsOpenedWithAndSwallowsLongClicks() {
        // opened as the "user agreement" link of the introduction does (Robolectric's WebView only records the URL)
        FirstIntroduceActivity intro = Robolectric.buildActivity(FirstIntroduceActivity.class).setup().get();
        intro.findViewById(R.id.user_agreement).performClick();
        Intent open = shadowOf(intro).getNextStartedActivity();
        // The page is opened with the exact intent the introduction's link produced, so help_url
        // comes from that link.
        UserAgreementActivity a = Robolectric.buildActivity(UserAgreementActivity.class, open).setup().get();

        assertEquals(a.getString(R.string.user_agreement), ((TextView) a.findViewById(R.id.title_text)).getText().toString());
        WebView web = (WebView) a.findViewById(R.id.webview);
        // The WebView loads the URL given in the help_url extra.
        assertEquals(open.getStringExtra("help_url"), shadowOf(web).getLastLoadedUrl());
        // The page is loaded with JavaScript on.
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // Robolectric's WebView does not dispatch performLongClick to the listener: ask the listener itself
        assertTrue(shadowOf(web).getOnLongClickListener().onLongClick(web));

        // The title bar's back button closes the page.
        a.findViewById(R.id.title_back).performClick();
        assertTrue(a.isFinishing());
    }
}
