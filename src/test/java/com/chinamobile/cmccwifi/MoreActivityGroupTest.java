package com.chinamobile.cmccwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.chinamobile.cmccwifi.activity.AutoIntroduceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Hosting.Group.class, MoreActivityGroupTest.Pages.class})
public class MoreActivityGroupTest {

    /**
     * Records the pages the group starts and hands back a plain activity's window: the "more" page itself
     * (MoreActivity) casts its parent to MainActivity, which this group (an older arrangement) is not.
     */
    @Implements(LocalActivityManager.class)
    public static class Pages {
        /**
         * These static lists outlive a single test, so any test that reads them clears them first.
         */
        static final List<String> ids = new ArrayList<>();
        static final List<Intent> intents = new ArrayList<>();

        @Implementation
        protected Window startActivity(String id, Intent intent) {
            ids.add(id);
            intents.add(intent);
            // A created, started and resumed plain activity supplies a real window to return, so
            // MoreActivity itself is never started.
            return Robolectric.buildActivity(Activity.class).create().start().resume().get().getWindow();
        }
    }

    @Test
    public void opensTheMorePageAndBackFromTheIntroPageReturnsToTheKeptOne() {
        Pages.ids.clear();
        Pages.intents.clear();
        // One key event is reused for both back presses.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        MoreActivityGroup g = Robolectric.buildActivity(MoreActivityGroup.class).setup().get();
        // The group's own layout is the first child of android.R.id.content, and the pages are
        // placed inside it.
        ViewGroup content = (ViewGroup) ((ViewGroup) g.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("more", Pages.ids.get(0));
        assertEquals(MoreActivity.class.getName(), Pages.intents.get(0).getComponent().getClassName());
        // The first page is started with CLEAR_TOP and no "page" extra, because no page came
        // before it.
        assertTrue((Pages.intents.get(0).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertNull(Pages.intents.get(0).getStringExtra("page"));
        View more = content.getChildAt(0);

        g.switchTab("intro");
        assertEquals("intro", Pages.ids.get(1));
        assertEquals(AutoIntroduceActivity.class.getName(), Pages.intents.get(1).getComponent().getClassName());
        // the page it came from
        assertEquals("more", Pages.intents.get(1).getStringExtra("page"));
        assertEquals(1, content.getChildCount());

        // True means the group consumed back itself by returning to the previous page.
        assertTrue(g.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        // the more page is shown again as kept, not started anew
        assertEquals(2, Pages.ids.size());
        assertSame(more, content.getChildAt(0));
        assertEquals(1, content.getChildCount());
        // on the more page, back is left to the host
        assertFalse(g.onKeyDown(KeyEvent.KEYCODE_BACK, back));
    }
}
