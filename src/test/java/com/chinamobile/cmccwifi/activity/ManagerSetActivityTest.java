package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.fragment.VerifyFragment;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.business.MealHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Hosting.Tabs.class, Hosting.Tab.class, Hosting.Group.class, Hosting.TabScreen.class,
        Hosting.Embedded.class})
public class ManagerSetActivityTest {

    // An empty offer_wall_num is the logged-out case. The package area then holds the
    // VerifyFragment.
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
        // The SMS permissions are granted so that the missing SIM is the only thing stopping the
        // send.
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS);
        ManagerSetActivity a = open();
        a.findViewById(R.id.open_wlan_linear).performClick();
        // The confirm leads to a second dialog, whose tip is the no-SIM message.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        TextView tip = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tip_text);
        assertEquals(a.getString(R.string.no_sim), tip.getText().toString());
    }

    @Test
    public void theMyTabsPackagesComeFromTheServiceAndOrderingSendsTheSms() throws Exception {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setSimOperator("46000");
        // The order sends an SMS, so without these permissions nothing would be sent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS);
        Hosting.bindService();
        Hosting.loggedIn("13800000001");
        MyActivity my = MyActivityTest.myTab();
        // The My tab syncs the packages on offer: three flow packages, one more than the bundled list.
        assertTrue(Hosting.until(() -> new MealHelper().queryBusinessList(
                RuntimeEnvironment.getApplication().getContentResolver(), "1").size() == 3));
        my.findViewById(R.id.ll_my_package).performClick();
        // Builds the screen from the My tab's own intent, so it gets the extras the real
        // navigation passes.
        ManagerSetActivity a = Robolectric.buildActivity(ManagerSetActivity.class,
                shadowOf(my).getNextStartedActivity()).setup().get();
        GridView grid = (GridView) a.findViewById(R.id.traffic_gridview);
        assertEquals(3, grid.getAdapter().getCount());
        // Position 0 is the 10-yuan package, whose order text is checked below.
        View flow = grid.getAdapter().getView(0, null, grid);
        TextView price = (TextView) flow.findViewById(R.id.pkg_price);
        assertEquals("10" + a.getString(R.string.yuan), price.getText().toString());

        flow.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("10086", sms.getDestinationAddress());
        assertEquals("KTWLANLL10", sms.getText());
    }
}
