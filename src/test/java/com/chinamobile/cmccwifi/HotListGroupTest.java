/*
 * Robolectric tests of HotListGroup, the hot-spot screen whose top bar switches between pages
 * hosted in its LocalActivityManager. Each test builds the group with setup(), so the whole
 * start-up lifecycle has run before any view is touched, and the Hosting shadows named in the
 * config are installed for every test. The choose helper drives the top bar as a user would: it
 * clicks the bar, takes the content of the latest popup window and clicks the first view carrying
 * the chosen string. Activities the group starts are read from the shadow's next-started-activity
 * queue and are never run.
 */
package com.chinamobile.cmccwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.cmccwifi.activity.HotAroundListActivity;
import com.chinamobile.cmccwifi.activity.HotMapActivity;
import com.chinamobile.cmccwifi.activity.HotSearchListActivity;
import com.chinamobile.cmccwifi.activity.RoamingHotspotActivity2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Hosting.Tabs.class, Hosting.Tab.class, Hosting.Group.class, Hosting.TabScreen.class,
        Hosting.Embedded.class})
public class HotListGroupTest {

    /** As the user: opens the top bar's list and taps the row with the text. */
    private static void choose(HotListGroup g, int text) {
        g.findViewById(R.id.text_topbar).performClick();
        // This assumes the click just made showed a popup; if none was shown, getLatestPopupWindow
        // gives nothing to read the content view from.
        View list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ArrayList<View> rows = new ArrayList<>();
        list.findViewsWithText(rows, g.getString(text), View.FIND_VIEWS_WITH_TEXT);
        // rows.get(0) throws when no row carries the text, so a missing menu entry fails the test
        // at this line.
        rows.get(0).performClick();
    }

    @Test
    public void opensOnAroundAndTheTopBarSwitchesBetweenKeptPages() {
        HotListGroup g = Robolectric.buildActivity(HotListGroup.class).setup().get();
        LinearLayout container = (LinearLayout) g.findViewById(R.id.container);
        assertTrue(g.getLocalActivityManager().getCurrentActivity() instanceof HotAroundListActivity);
        // Kept so that the page's view can be compared by identity after switching back: it must
        // be the same object, not a newly opened page.
        View around = container.getChildAt(0);

        choose(g, R.string.hot_search);
        assertTrue(g.getLocalActivityManager().getCurrentActivity() instanceof HotSearchListActivity);
        assertEquals(g.getString(R.string.hot_search), ((TextView) g.findViewById(R.id.text_topbar)).getText().toString());
        choose(g, R.string.hot_around);
        // the page of the tab is kept, not opened again
        assertSame(around, container.getChildAt(0));
        // A single child shows that the shown page's view replaces the previous one in the
        // container rather than being added next to it.
        assertEquals(1, container.getChildCount());

        // The roaming button leaves the group: RoamingHotspotActivity2 is started as a separate
        // activity, not as a page of the group.
        g.findViewById(R.id.roaming_btn).performClick();
        assertEquals(RoamingHotspotActivity2.class.getName(),
                shadowOf((Activity) g).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mapModeWithLocationOnOpensTheMap() {
        // The GPS provider is switched on before the group is built, so the map button meets
        // location as on, the case in which it opens HotMapActivity.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        HotListGroup g = Robolectric.buildActivity(HotListGroup.class).setup().get();
        g.findViewById(R.id.map_mode).performClick();
        assertEquals(HotMapActivity.class.getName(),
                shadowOf((Activity) g).getNextStartedActivity().getComponent().getClassName());
    }
}
