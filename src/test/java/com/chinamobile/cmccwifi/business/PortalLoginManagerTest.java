package com.chinamobile.cmccwifi.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import replacement.Server;

/**
 * Portal login and logout against the server replacement's hotspot gateway (replacement.Gateway, its accounts in
 * stubs/server/data/accounts.txt), the phone joined to the open CMCC, run as the app's threads run them
 * (CMCCManager.login as ConnectStatusControler.doLogin calls it, CMCCManager.logout as the WLAN page's logout does).
 */
@RunWith(RobolectricTestRunner.class)
public class PortalLoginManagerTest {
    private CMCCApplication app;
    private CMCCManager manager;

    @Before
    public void offline() throws Exception {
        // With no gateway session in the server state, the phone starts logged out. done() removes
        // it again so no test inherits a session.
        Server.state().remove("gateway.session");
        // The authenticator is a process-wide singleton holding the first state tool it was given: start afresh.
        java.lang.reflect.Field instance = PortalAuthenticator.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Surroundings put the open CMCC in range before the phone tries to join it.
        Hosting.surroundings();
        Hosting.bindService();
        app = (CMCCApplication) RuntimeEnvironment.getApplication();
        manager = app.getCmccManager();
        joinCmcc();
    }

    /** The phone joins the operator's open CMCC in range (Hosting.surroundings); its gateway then stands before it. */
    public static void joinCmcc() {
        WifiConfiguration cmcc = new WifiConfiguration();
        // Configured SSIDs are stored in quotes. KeyMgmt NONE marks the network as open.
        cmcc.SSID = "\"CMCC\"";
        cmcc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        ((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).connect(cmcc, null);
        // Idling the main looper delivers the connection broadcasts before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void done() {
        Server.state().remove("gateway.session");
    }

    /** The CMCC portal logout, as the exit from the WLAN page runs it (that path ends the process, so: here). */
    @Test
    public void portalLogoutTakesTheLoggedInPhoneOffline() {
        // 1 is a successful login. The number and password must match an account on the gateway.
        assertEquals(1, manager.login(app, "13800000001", "wlan2024", ConstantDefine.MODE_STATIC_PWD, null,
                "CMCC", false));
        assertEquals(1, new LoginStateDetector().detectLoginState());

        assertTrue(manager.logout(app, "CMCC"));
        // After logout the probe meets the portal again and reports offline (0).
        assertEquals(0, new LoginStateDetector().detectLoginState());
    }
}
