/*
 * Tests the main tab screen across four paths: which screen each tab hosts, and the hand-over to
 * WelcomeActivity when no service manager exists. It also checks the visit sequence stored at
 * start, and a forced update dialog whose refusal leaves only the exit. The Hosting shadows in
 * @Config let the tab host run its embedded screens under Robolectric. Entries a test puts in
 * Server.state() are removed in finally, so later tests see no update.
 */
package com.chinamobile.cmccwifi.activity;

import static com.chinamobile.cmccwifi.activity.SetUpActivityTest.dialogTip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.utils.SharedPrefs;
import com.chinamobile.cmccwifi.view.WLANActivityGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import replacement.Server;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Hosting.Tabs.class, Hosting.Tab.class, Hosting.Group.class, Hosting.TabScreen.class, Hosting.Embedded.class})
public class MainActivityTest {

    @Test
    public void tabsHostTheirScreens() {
        Hosting.bindService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // getCurrentActivity returns the screen of the selected tab: WLANActivityGroup first,
        // DiscoveryActivityNew after tab_discovery is tapped.
        assertTrue(main.getCurrentActivity() instanceof WLANActivityGroup);
        main.findViewById(R.id.tab_discovery).performClick();
        assertEquals(DiscoveryActivityNew.class, main.getCurrentActivity().getClass());
    }

    /** Restored before the service has made the manager: the screen hands over to the welcome screen. */
    @Test
    public void withoutTheManagerTheWelcomeScreenTakesOver() {
        // Only created and not bound: the activity already finishes inside onCreate and starts
        // WelcomeActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        assertTrue(main.isFinishing());
        assertEquals(WelcomeActivity.class.getName(), shadowOf((Activity) main).getNextStartedActivity().getComponent().getClassName());
    }

    /** The start reports the visit (replacement.MainScreen); the sequence the server opened is kept for the logout's report. */
    @Test
    public void theStartOpensAVisitAndKeepsItsSequence() throws Exception {
        Hosting.bindService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The sequence is stored asynchronously, so it is waited for before being used to build
        // the key visit.<sequence>, which must read "open".
        assertTrue(Hosting.until(() -> !SharedPrefs.getAppString(main, "visitFlagSequence", "").isEmpty()));
        assertEquals("open", Server.state().get("visit." + SharedPrefs.getAppString(main, "visitFlagSequence", "")));
    }

    /**
     * A forced update published (replacement.Updates): on mobile data the launch check offers it as enforced
     * (behind the package check's dialog), naming its version; refused, only the exit is left.
     */
    @Test
    public void aRefusedForcedUpdateLeavesOnlyTheExit() throws Exception {
        Server.state().put("update.latest", "7.2.0.1");
        Server.state().put("update.enforce", "1");
        try {
            Hosting.surroundings();
            Hosting.bindService();
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            String force = main.getString(R.string.app_name) + main.getString(R.string.update_tips_force);
            // The tip must start with the app name directly followed by update_tips_force, and
            // must contain the published version.
            assertTrue(Hosting.until(() -> dialogTip() != null && dialogTip().startsWith(force)));
            assertTrue(dialogTip().contains("7.2.0.1"));
            // Cancelling a forced update replaces the tip with the downlaod_force_exit text
            // instead of closing the dialog.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
            assertEquals(main.getString(R.string.downlaod_force_exit), dialogTip());
        } finally {
            Server.state().remove("update.latest");
            Server.state().remove("update.enforce");
        }
    }
}
