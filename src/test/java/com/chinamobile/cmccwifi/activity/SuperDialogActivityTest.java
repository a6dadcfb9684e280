package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.chinamobile.cmccwifi.web.RecommendAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SuperDialogActivityTest {

    /**
     * Builds a text holding one link to href, lets the page wrap its links, then clicks the single
     * clickable span.
     */
    private static void tapLink(SuperDialogActivity a, String href) {
        TextView text = new TextView(a);
        text.setText(Html.fromHtml("see <a href=\"" + href + "\">here</a>"));
        text.setMovementMethod(LinkMovementMethod.getInstance());
        // After wrapping, exactly one clickable span must remain for the link.
        a.linkifyLinks(text);
        ClickableSpan[] spans = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, spans.length);
        spans[0].onClick(text);
    }

    @Test
    public void linksOpenTheirScreens() {
        SuperDialogActivity a = Robolectric.buildActivity(SuperDialogActivity.class).setup().get();
        // "HotApp" opens the recommended apps page and finishes this page.
        tapLink(a, "HotApp");
        assertEquals(RecommendAppActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());

        // A new activity is needed because the first one has finished.
        a = Robolectric.buildActivity(SuperDialogActivity.class).setup().get();
        tapLink(a, "Feedback");
        assertEquals(FeedbackActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void managerSetLinkReturnsOk() {
        SuperDialogActivity a = Robolectric.buildActivity(SuperDialogActivity.class).setup().get();
        tapLink(a, "ManagerSet");
        // "ManagerSet" ends the page with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }
}
