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

/** An article of the content server (replacement.Discovery, data/discovery.json), opened by its ids. */
@RunWith(RobolectricTestRunner.class)
public class ArticleDetialActivityTest {

    @Test
    public void theArticleOfTheAskedIdsShows() throws Exception {
        ArticleDetialActivity a = Robolectric.buildActivity(ArticleDetialActivity.class,
                new Intent().putExtra("serialId", 8).putExtra("columnId", 3)).setup().get();
        TextView title = (TextView) a.findViewById(R.id.tv_back_title);
        // The article arrives asynchronously: poll up to 200 × 10 ms = 2 s, idling the main looper
        // so posted updates reach the title.
        for (int i = 0; i < 200 && !"Safe public Wi-Fi".contentEquals(title.getText()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Safe public Wi-Fi", title.getText().toString());
        // The body is loaded as data with a base URL, not by address, so its HTML is checked
        // directly; it is also the failure message.
        String page = shadowOf((WebView) a.findViewById(R.id.web_articledetial)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("Check the network before you log in."));
    }
}
