package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.chinamobile.cmccwifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdDialogActivityTest {

    /**
     * Runs create, start and resume so every view is bound; the screen reads nothing but the
     * intent's extras.
     */
    private static AdDialogActivity open(Intent in) {
        return Robolectric.buildActivity(AdDialogActivity.class, in).setup().get();
    }

    @Test
    public void textAdShowsItsContentAndOpensItsLinkInTheWebScreen() {
        // As the connect screen sends a text advert (adType 1).
        Intent in = new Intent().putExtra("adType", "1").putExtra("title", "Notice")
                .putExtra("content", "请到业务办理！").putExtra("url", "http://127.0.0.1/ad.html");
        AdDialogActivity a = open(in);
        assertEquals("Notice", ((TextView) a.findViewById(R.id.top_title)).getText().toString());
        TextView href = (TextView) a.findViewById(R.id.href_text);
        assertEquals(View.VISIBLE, href.getVisibility());
        assertEquals(a.getString(R.string.see_details), href.getText().toString());
        // The link's click starts the web screen with the advert's url and also closes the dialog.
        href.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://127.0.0.1/ad.html", next.getStringExtra("url"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void businessLinkInTheTextReturnsOk() {
        AdDialogActivity a = open(new Intent().putExtra("adType", "1").putExtra("title", "t")
                .putExtra("content", "请到业务办理！"));
        TextView content = (TextView) a.findViewById(R.id.content);
        // The business phrase in the content must be the only clickable span; a second link would
        // change the count.
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(content);
        // Tapping the phrase ends the dialog with RESULT_OK instead of starting another screen.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void imageAdWithoutImageShowsLoadFailed() {
        // adType 3 is an image advert; no image extra is given, so no picture can load.
        AdDialogActivity a = open(new Intent().putExtra("adType", "3").putExtra("imgTitle", "t"));
        TextView loading = (TextView) a.findViewById(R.id.ad_loading_text);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals("加载失败", loading.getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.pushImg).getVisibility());
    }

    @Test
    public void withoutATypeItCloses() {
        // Without an adType the screen finishes during setup and shows nothing.
        assertTrue(open(new Intent()).isFinishing());
    }
}
