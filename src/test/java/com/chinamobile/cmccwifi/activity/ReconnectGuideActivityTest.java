package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReconnectGuideActivityTest {

    private CMCCManager manager() {
        return ((CMCCApplication) RuntimeEnvironment.getApplication()).getCmccManager();
    }

    @Test
    public void openTurnsKeepLoginOnAndCloses() {
        Hosting.bindService();
        // Set false first, so the true read after the click can only come from the click.
        manager().getMperferce().is_keep_login = false;
        ReconnectGuideActivity a = Robolectric.buildActivity(ReconnectGuideActivity.class).setup().get();
        a.findViewById(R.id.open_reconnect).performClick();
        assertTrue(manager().getMperferce().is_keep_login);
        assertTrue(a.isFinishing());
    }

    @Test
    public void skipClosesWithoutTurningItOn() {
        Hosting.bindService();
        // False before, so still false after proves skip leaves it off.
        manager().getMperferce().is_keep_login = false;
        ReconnectGuideActivity a = Robolectric.buildActivity(ReconnectGuideActivity.class).setup().get();
        a.findViewById(R.id.skip_reconnect).performClick();
        assertFalse(manager().getMperferce().is_keep_login);
        assertTrue(a.isFinishing());
    }
}
