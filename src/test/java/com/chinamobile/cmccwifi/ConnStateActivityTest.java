package com.chinamobile.cmccwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.chinamobile.cmccwifi.manager.StateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Hosting.Tabs.class, Hosting.Tab.class, Hosting.Group.class, Hosting.TabScreen.class,
        Hosting.Embedded.class})
public class ConnStateActivityTest {

    @Test
    public void followsTheLoginOfItsNetworkAndBackGoesToTheApList() {
        // The extras open the conn page for the CMCC network.
        NetworkActivityGroup g = NetworkActivityGroupTest.open(new Intent().putExtra("network", "conn").putExtra("netType", "CMCC"));
        ConnStateActivity c = (ConnStateActivity) g.getLocalActivityManager().getActivity("conn");
        TextView title = (TextView) c.findViewById(R.id.text_topbar);
        View disconnect = c.findViewById(R.id.disconnect_btn);
        View again = c.findViewById(R.id.again_connect_btn);

        // a login of this page ends well: the page shows it with its online time
        g.stateManager.onLogined("CMCC");
        // The state manager is told first; then the login message is delivered and the looper
        // idled, so the page updates from that state.
        c.uiHandler.obtainMessage(StateManager.MSG_LOGIN_RESULT, 0, 0, "CMCC").sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("CMCC connected", title.getText().toString());
        assertEquals(View.VISIBLE, disconnect.getVisibility());
        assertEquals(View.GONE, again.getVisibility());
        // The online time has just begun, so minutes read 00.
        assertEquals("00", ((TextView) c.findViewById(R.id.minute)).getText().toString());

        // the network goes: "connect again" asks for the password
        g.stateManager.getNetworkState().markOffline("CMCC");
        // The network is marked offline before the disconnect callback, so the page finds it
        // offline when it updates.
        g.connCallback.onDisconnected("CMCC");
        assertEquals("CMCC disconnected", title.getText().toString());
        assertEquals(View.GONE, disconnect.getVisibility());
        again.performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.t_pass));

        c.findViewById(R.id.title_back).performClick();
        assertTrue(g.getLocalActivityManager().getCurrentActivity() instanceof ApListActivity);
    }

    @Test
    public void onlineTimeIsSplitIntoHoursMinutesSeconds() {
        ConnStateActivity c = new ConnStateActivity();
        // 3725000 ms is 1 h 2 min 5 s. Hours aren't wrapped: 100 h reads "100".
        assertEquals("01", c.formatTime(3725000L, "HH"));
        assertEquals("02", c.formatTime(3725000L, "mm"));
        assertEquals("05", c.formatTime(3725000L, "ss"));
        assertEquals("100", c.formatTime(100L * 3600 * 1000, "HH"));
    }
}
