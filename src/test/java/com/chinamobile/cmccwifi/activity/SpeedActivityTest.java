package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Without any network, so that no speed sample (a download) is taken. */
@RunWith(RobolectricTestRunner.class)
public class SpeedActivityTest {

    private static String text(SpeedActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void withoutNetworkNoTestRunsAndAgainChecksAnew() {
        Hosting.bindService();
        ActivityController<SpeedActivity> c = Robolectric.buildActivity(SpeedActivity.class);
        for (NetworkInfo info : ((ConnectivityManager) c.get().getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        SpeedActivity a = c.setup().get();
        assertEquals(a.getString(R.string.speed_cmcc), text(a, R.id.tv_ssid));
        assertEquals("0KB/s", text(a, R.id.tv_speed_num));
        assertEquals(a.getString(R.string.speed_again), text(a, R.id.btn_speed));
        assertEquals(1, ShadowToast.shownToastCount());

        // "Again": the network is checked again (and still missing), not a stop of a test that never ran.
        a.findViewById(R.id.btn_speed).performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(a.getString(R.string.speed_again), text(a, R.id.btn_speed));

        a.findViewById(R.id.back_btn).performClick();
        assertTrue(a.isFinishing());
    }
}
