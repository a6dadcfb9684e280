/*
 * Robolectric tests of DialogActivity, which shows a title, a prompt and an optional link taken
 * from CPC intent extras. Each test builds the activity with setup() from an intent holding some
 * of those extras, then checks the title, prompt and link views, the intent the activity starts
 * and whether it is finishing. A title is needed for the dialog to stay open; the prompt and link
 * are optional.
 */
package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.web.RecommendAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {

    private static DialogActivity open(Intent in) {
        return Robolectric.buildActivity(DialogActivity.class, in).setup().get();
    }

    @Test
    public void showsTheMessageAndOpensItsDetailLink() {
        // The welcome screen's message: title CPC0002, prompt CPC0004, link CPC0012 under label CPC0013.
        DialogActivity a = open(new Intent().putExtra("CPC0002", "News").putExtra("CPC0004", "Hello")
                .putExtra("CPC0012", "http://127.0.0.1/news").putExtra("CPC0013", "More"));
        assertEquals("News", ((TextView) a.findViewById(R.id.alert_title)).getText().toString());
        assertEquals("Hello", ((TextView) a.findViewById(R.id.tip_text)).getText().toString());
        TextView href = (TextView) a.findViewById(R.id.href_text);
        assertEquals("More", href.getText().toString());
        // Clicking the label opens the link with ACTION_VIEW on the given address and closes the
        // dialog.
        href.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(Uri.parse("http://127.0.0.1/news"), next.getData());
        assertTrue(a.isFinishing());
    }

    @Test
    public void hotWordInAnExclaimedPromptOpensTheAppList() {
        // The prompt holds the hot word and ends in an exclamation mark; the page turns that into
        // exactly one clickable span.
        DialogActivity a = open(new Intent().putExtra("CPC0002", "t").putExtra("CPC0004", "看看热门应用!"));
        TextView tip = (TextView) a.findViewById(R.id.tip_text);
        ClickableSpan[] links = ((Spanned) tip.getText()).getSpans(0, tip.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        // Calling the span's onClick directly, as a tap would, starts RecommendAppActivity.
        links[0].onClick(tip);
        assertEquals(RecommendAppActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void okClosesAndNoTitleClosesAtOnce() {
        DialogActivity a = open(new Intent().putExtra("CPC0002", "t").putExtra("CPC0004", "p"));
        a.findViewById(R.id.button_ok).performClick();
        assertTrue(a.isFinishing());
        // Without a CPC0002 title the activity finishes during setup, before any button is
        // pressed.
        assertTrue(open(new Intent().putExtra("CPC0004", "p")).isFinishing());
    }

    @Test
    public void aTitleWithoutPromptStillShowsTheDialog() {
        // A missing prompt leaves the tip text empty but keeps the dialog open.
        DialogActivity a = open(new Intent().putExtra("CPC0002", "News"));
        assertEquals("News", ((TextView) a.findViewById(R.id.alert_title)).getText().toString());
        assertEquals("", ((TextView) a.findViewById(R.id.tip_text)).getText().toString());
        assertFalse(a.isFinishing());
    }
}
