package com.chinamobile.cmccwifi.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.activity.HotAroundListActivity;
import com.chinamobile.cmccwifi.business.PortalLoginManagerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NetworkLoginHelperTest {

    /** On the open CMCC, not logged in, the nearby list checks the login in the background and asks to log in. */
    private static HotAroundListActivity nearbyOnCmcc() {
        Hosting.surroundings();
        Hosting.bindService();
        PortalLoginManagerTest.joinCmcc();
        return Robolectric.buildActivity(HotAroundListActivity.class).setup().get();
    }

    private static String shown(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView view = d == null ? null : (TextView) d.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /** Whether a background check's thread is still alive. */
    private static boolean checking() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.isAlive() && t.getClass().getEnclosingClass() == NetworkLoginHelper.class) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theLoginPromptNamesTheNetworkAndTheCheckEndsItsThread() throws Exception {
        HotAroundListActivity a = nearbyOnCmcc();
        String yes = a.getString(R.string.yes);
        assertTrue(Hosting.until(() -> yes.equals(shown(R.id.btn_confirm))));
        assertEquals(a.getString(R.string.not_login).replace("$ssid", "CMCC"), shown(R.id.tip_text));
        assertTrue(Hosting.until(() -> !checking()));
    }
}
