/*
 * Tests the SIM authentication set-up screen against the WifiManager and TelephonyManager shadows.
 * With a ready SIM and a line number, btn_auto_authon adds one EAP-SIM profile and connects to it.
 * Server.state() then holds the number under gateway.session, and a confirmation dialog closes the
 * screen. When the system refuses the profile, or a profile for that SSID already uses PEAP, the
 * dialog's positive button leads to SimAuthonGuide. The @After step removes gateway.session so no
 * session carries into the next test.
 */
package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import replacement.Server;

@RunWith(RobolectricTestRunner.class)
public class SimAuthonDespActivityTest {

    private static WifiManager wifi() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    @After
    public void offline() {
        Server.state().remove("gateway.session");
    }

    /** The operator's hotspots around, the phone's SIM (its number has WLAN service): the phone joins CMCC by SIM. */
    @Test
    public void setUpAddsTheSimProfileAndConfirms() {
        Hosting.surroundings();
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Both a ready SIM state and a line number are given; the number is what must end up in
        // gateway.session.
        shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(phone).setLine1Number("13900000003");
        SimAuthonDespActivity a = Robolectric.buildActivity(SimAuthonDespActivity.class).setup().get();
        a.findViewById(R.id.btn_auto_authon).performClick();
        List<WifiConfiguration> nets = wifi().getConfiguredNetworks();
        assertEquals(1, nets.size());
        // WifiConfiguration SSIDs carry literal double quotes, hence the escaped quotes in the
        // expected value; the connection info reports the SSID the same way.
        assertEquals("\"CMCC\"", nets.get(0).SSID);
        assertEquals(WifiEnterpriseConfig.Eap.SIM, nets.get(0).enterpriseConfig.getEapMethod());
        assertEquals("\"CMCC\"", wifi().getConnectionInfo().getSSID());
        // The session key holding the SIM's number shows that the sign-on went through after the
        // connection.
        assertEquals("13900000003", Server.state().get("gateway.session"));

        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // The dialog's single button both dismisses it and finishes the set-up screen.
        d.findViewById(R.id.singleButton).performClick();
        assertTrue(a.isFinishing());
    }

    /** The system refuses the new CMCC profile: the set-up fails and leads to the guide. */
    @Test
    public void aRefusedProfileFailsAndLeadsToTheGuide() {
        // setAddNetworkFailure makes the shadow refuse addNetwork, which is the failure this test
        // drives.
        shadowOf(wifi()).setAddNetworkFailure();
        SimAuthonDespActivity a = Robolectric.buildActivity(SimAuthonDespActivity.class).setup().get();
        a.findViewById(R.id.btn_auto_authon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertEquals(SimAuthonGuide.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCmccProfileWithoutSimFailsAndLeadsToTheGuide() {
        // A profile for the same SSID already set to PEAP, not SIM, must also take the failure
        // path instead of being reused.
        WifiConfiguration peap = new WifiConfiguration();
        peap.SSID = "\"CMCC\"";
        peap.enterpriseConfig.setEapMethod(WifiEnterpriseConfig.Eap.PEAP);
        wifi().addNetwork(peap);
        SimAuthonDespActivity a = Robolectric.buildActivity(SimAuthonDespActivity.class).setup().get();
        a.findViewById(R.id.btn_auto_authon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertEquals(SimAuthonGuide.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
