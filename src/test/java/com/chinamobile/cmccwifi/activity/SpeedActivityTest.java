package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.utils.WifiUtils;

import java.net.ServerSocket;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import replacement.Server;

@RunWith(RobolectricTestRunner.class)
public class SpeedActivityTest {

    /**
     * Ends the gateway session the login opened.
     */
    @After
    public void offline() {
        Server.state().remove("gateway.session");
    }

    /**
     * Logged in, but nothing beyond the hotspot answers (plain http goes to a closed port): on the app's first run
     * every download fails, and the run ends with "speed no internet" and reports nothing.
     */
    @Test
    public void loggedInWithoutInternetTheRunEndsWithSpeedNoInternet() throws Exception {
        Hosting.bindService();
        Hosting.surroundings();
        CMCCApplication app = (CMCCApplication) RuntimeEnvironment.getApplication();
        WifiUtils.connectToSsid(app, "CMCC", "Open");
        // The login must return 1 before any speed run is tried.
        assertEquals(1, app.getCmccManager().login(app, "13800000001", "wlan2024", ConstantDefine.MODE_STATIC_PWD,
                null, "CMCC", false));
        // downloadSpeed is static and outlives earlier tests, so it is zeroed to keep old samples
        // from counting.
        ReflectionHelpers.setStaticField(WifiUtils.class, "downloadSpeed", 0L);
        // The server records are cleared so that nulls at the end show this run reported nothing.
        Server.state().remove("speed.downloads");
        Server.state().remove("clientinfo.3.apSpeed");
        // Saves the JVM proxy settings for restoring afterwards; null means unset.
        String[] proxy = {System.getProperty("http.proxyHost"), System.getProperty("http.proxyPort")};
        // Port 0 binds a free port. Once closed, it refuses every connection sent through the
        // proxy.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        try {
            SpeedActivity a = Robolectric.buildActivity(SpeedActivity.class).setup().get();
            // While the button shows "speed end" the run is still going. The loop allows 600 steps
            // of 10 ms real sleep plus 50 ms clock advance, about 30 s of app time.
            for (int i = 0; i < 600 && text(a, R.id.btn_speed).equals(a.getString(R.string.speed_end)); i++) {
                Thread.sleep(10);
                ShadowSystemClock.advanceBy(Duration.ofMillis(50));
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(a.getString(R.string.speed_no_internet), AboutActivityTest.toastText());
            assertEquals("0KB/s", text(a, R.id.tv_speed_num));
            assertEquals(a.getString(R.string.speed_again), text(a, R.id.btn_speed));
            assertNull(Server.state().get("speed.downloads"));
            assertNull(Server.state().get("clientinfo.3.apSpeed"));
        } finally {
            // Index 0 is the host and 1 the port. An originally unset value is cleared rather than
            // set.
            for (int i = 0; i < 2; i++) {
                String key = i == 0 ? "http.proxyHost" : "http.proxyPort";
                if (proxy[i] == null) {
                    System.clearProperty(key);
                } else {
                    System.setProperty(key, proxy[i]);
                }
            }
        }
    }

    /** Without any network, so that no speed sample (a download) is taken. */
    private static String text(SpeedActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void withoutNetworkNoTestRunsAndAgainChecksAnew() {
        Hosting.bindService();
        // Built without setup so the networks can be marked disconnected before creation checks
        // them.
        ActivityController<SpeedActivity> c = Robolectric.buildActivity(SpeedActivity.class);
        for (NetworkInfo info : ((ConnectivityManager) c.get().getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        SpeedActivity a = c.setup().get();
        assertEquals(a.getString(R.string.speed_cmcc), text(a, R.id.tv_ssid));
        assertEquals("0KB/s", text(a, R.id.tv_speed_num));
        assertEquals(a.getString(R.string.speed_again), text(a, R.id.btn_speed));
        // Setup shows exactly one toast: the no-network one.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(a.getString(R.string.no_available_network), AboutActivityTest.toastText());

        // "Again": the network is checked again (and still missing), not a stop of a test that never ran.
        a.findViewById(R.id.btn_speed).performClick();
        // A second toast shows the tap ran the network check again.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(a.getString(R.string.speed_again), text(a, R.id.btn_speed));

        a.findViewById(R.id.back_btn).performClick();
        assertTrue(a.isFinishing());
    }
}
