package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiManager;

import com.chinamobile.cmccwifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SimAuthonDespActivityTest {

    private static WifiManager wifi() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    @Test
    public void setUpAddsTheSimProfileAndConfirms() {
        SimAuthonDespActivity a = Robolectric.buildActivity(SimAuthonDespActivity.class).setup().get();
        a.findViewById(R.id.btn_auto_authon).performClick();
        List<WifiConfiguration> nets = wifi().getConfiguredNetworks();
        assertEquals(1, nets.size());
        assertEquals("\"CMCC\"", nets.get(0).SSID);
        assertEquals(WifiEnterpriseConfig.Eap.SIM, nets.get(0).enterpriseConfig.getEapMethod());

        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(R.id.singleButton).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void aCmccProfileWithoutSimFailsAndLeadsToTheGuide() {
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
