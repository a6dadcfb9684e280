package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.fragment.VerifyFragment;
import com.chinamobile.cmccwifi.manager.CMCCApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ManagerSetActivityTest {

    private ManagerSetActivity open() {
        Hosting.bindService();
        ((CMCCApplication) RuntimeEnvironment.getApplication()).getCmccManager().getMperferce().offer_wall_num = "";
        return Robolectric.buildActivity(ManagerSetActivity.class).setup().get();
    }

    @Test
    public void withoutLoginAsksToVerifyAndRatesOpenTheRatesPage() {
        ManagerSetActivity a = open();
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.fragment_package) instanceof VerifyFragment);
        a.findViewById(R.id.ll_roam_rates).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(RoamingRatesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("rates", next.getStringExtra("isRoamOrRates"));
    }

    @Test
    public void openingWlanWithoutSimSendsNothingAndSaysSo() {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS);
        ManagerSetActivity a = open();
        a.findViewById(R.id.open_wlan_linear).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        TextView tip = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tip_text);
        assertEquals(a.getString(R.string.no_sim), tip.getText().toString());
    }
}
