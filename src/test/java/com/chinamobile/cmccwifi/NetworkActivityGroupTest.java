/*
 * Robolectric tests of NetworkActivityGroup, the page that switches between the access-point list,
 * the connection state page and the login page inside its own LocalActivityManager. The open
 * helper hosts the group under an uncreated MainActivity with the test's intent extras and drains
 * the main looper so the group's posted setup has run. Tests read the shown child activity and the
 * last page kept in stateManager's app state, and drive navigation through onKeyDown and
 * sendListItemClick. The last test builds the group by hand to tear it down before that deferred
 * setup runs.
 */
package com.chinamobile.cmccwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.chinamobile.cmccwifi.activity.MainActivity;
import com.chinamobile.cmccwifi.define.ConstantDefine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Hosting.Tabs.class, Hosting.Tab.class, Hosting.Group.class, Hosting.TabScreen.class,
        Hosting.Embedded.class})
public class NetworkActivityGroupTest {

    /**
     * The group runs as a page of the main screen (its parent must be MainActivity), with the extras it reads. The
     * main screen is not created: its onCreate sends a request to the fixed portal address.
     */
    static NetworkActivityGroup open(Intent extras) {
        Hosting.bindService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
        // setClass reuses the caller's intent, so its extras "network" and "netType" reach the
        // group unchanged.
        main.getLocalActivityManager().startActivity("wlan", extras.setClass(main, NetworkActivityGroup.class));
        shadowOf(Looper.getMainLooper()).idle();
        return (NetworkActivityGroup) main.getLocalActivityManager().getActivity("wlan");
    }

    @Test
    public void opensThePageOfItsIntentAndBackReturnsToTheApList() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The "network" extra "conn" selects the connection state page, and "netType" is passed on
        // to that page.
        NetworkActivityGroup g = open(new Intent().putExtra("network", "conn").putExtra("netType", "CMCC-EDU"));
        ConnStateActivity conn = (ConnStateActivity) g.getLocalActivityManager().getCurrentActivity();
        assertEquals("CMCC-EDU", conn.getNetType());
        assertEquals(ConstantDefine.SHOW_CONN_PAGE, g.stateManager.getAppState().getLastPage());
        // A non-null wifi detector shows that the deferred setup ran while open drained the
        // looper.
        assertNotNull(g.getWifiDetector());

        // Back from a child page returns true, meaning it is consumed, and switches to the AP
        // list, which updates the last page.
        assertTrue(g.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(g.getLocalActivityManager().getCurrentActivity() instanceof ApListActivity);
        assertEquals(ConstantDefine.SHOW_AP_PAGE, g.stateManager.getAppState().getLastPage());
        // on the ap list, back is left to the main screen
        assertFalse(g.onKeyDown(KeyEvent.KEYCODE_BACK, back));
    }

    @Test
    public void withoutAPageTheApListOpensAndAnItemOfAnotherPageOpensItsLogin() {
        NetworkActivityGroup g = open(new Intent());
        assertTrue(g.getLocalActivityManager().getCurrentActivity() instanceof ApListActivity);

        // An item of another page opens the login page with the item's text as its netType extra;
        // idling lets the posted switch run.
        g.sendListItemClick("CMCC");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ConstantDefine.SHOW_LOGIN_PAGE, g.stateManager.getAppState().getLastPage());
        assertEquals("CMCC", g.getLocalActivityManager().getCurrentActivity().getIntent().getStringExtra("netType"));
    }

    @Test
    public void closedBeforeItsDeferredSetupItIsDestroyed() {
        Hosting.bindService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
        ActivityController<NetworkActivityGroup> c = Robolectric.buildActivity(NetworkActivityGroup.class);
        // Both the activity's mParent field and the shadow's parent are set by hand, so the group
        // sees MainActivity as its parent without being started through a LocalActivityManager.
        ReflectionHelpers.setField(c.get(), "mParent", main);
        shadowOf((Activity) c.get()).setParent(main);
        // The lifecycle runs up to resume without idling the main looper, so messages posted
        // during creation stay queued.
        c.create().start().postCreate(null).resume();
        // the main screen closes before the group's deferred setup (message 16) has run
        assertNull(c.get().getWifiDetector());
        // Teardown must still complete with that setup left unrun.
        c.pause().stop().destroy();
        assertTrue(c.get().isDestroyed());
    }
}
