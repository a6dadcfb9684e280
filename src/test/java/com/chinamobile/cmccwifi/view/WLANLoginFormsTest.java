package com.chinamobile.cmccwifi.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.datamodule.ScanResultListItem;
import com.chinamobile.cmccwifi.newui.CmccAutoLoginView;
import com.chinamobile.cmccwifi.newui.PrivateApLoginView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** Each login form of the WLAN list opens under its network's row and takes what the user types. */
@RunWith(RobolectricTestRunner.class)
public class WLANLoginFormsTest {

    private WLANSelectorActivity page;
    private ExpandableListView list;

    /**
     * There are two CMCC entries with different security, so forms are found by SSID and
     * capability together.
     */
    @Before
    public void nearbyNetworks() throws Exception {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setScanResults(Arrays.asList(
                WLANSelectorActivityTest.scan("CMCC", "[ESS]", -50),
                WLANSelectorActivityTest.scan("CMCC", "[WPA2-EAP-CCMP][ESS]", -60),
                WLANSelectorActivityTest.scan("CMCC-WEB", "[ESS]", -70),
                WLANSelectorActivityTest.scan("CMCC-AUTO", "[WPA2-EAP-CCMP][ESS]", -80),
                WLANSelectorActivityTest.scan("HomeNet", "[WPA2-PSK-CCMP][ESS]", -90)));
        page = WLANSelectorActivityTest.startHosted(WLANSelectorActivity.class, new Intent());
        page.refreshList();
        // Idling the main looper lets the refreshed list settle before its groups are read.
        shadowOf(Looper.getMainLooper()).idle();
        list = (ExpandableListView) page.findViewById(R.id.wlan_list);
    }

    /** Taps the network's row as the user does and returns the form that opens under it. */
    private View open(String ssid, String security) {
        int group = -1;
        // Matches the SSID exactly and the security as a substring of capabilities. The group
        // stays -1 when no row matches.
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount() && group < 0; i++) {
            ScanResultListItem item = (ScanResultListItem) list.getExpandableListAdapter().getGroup(i);
            if (ssid.equals(item.getScanResult().SSID) && item.getScanResult().capabilities.contains(security)) {
                group = i;
            }
        }
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        // getChildAt reaches only laid-out, visible rows, counted from the first visible position.
        // The row is selected and laid out first so the click lands on a real view.
        list.setSelection(flat);
        layout();
        list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, list.getItemIdAtPosition(flat));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ssid, list.isGroupExpanded(group));
        layout();
        // The form is the child row directly below the expanded group, at flat + 1.
        return list.getChildAt(flat + 1 - list.getFirstVisiblePosition());
    }

    private void layout() {
        View root = page.getWindow().getDecorView();
        // A fixed 480x800 pass gives the list laid-out children to return.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    private static void type(View form, int id, String text) {
        EditText input = (EditText) form.findViewById(id);
        input.requestFocus();
        input.setText(text);
        // Checks that the field kept the text, so a form that alters or rejects the input fails
        // here rather than at login.
        assertEquals(text, input.getText().toString());
    }

    private static String tapLoginAndReadTip(View form) {
        form.findViewById(R.id.btn_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the latest dialog's tip, and fails with an exception if the click showed no
        // dialog.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tip_text)).getText().toString();
    }

    @Test
    public void webFormTakesNumberAndPassword() {
        View form = open("CMCC-WEB", "[ESS]");
        assertTrue(form.getTag() instanceof CmccWebLoginView);
        type(form, R.id.input_password, "secret");
        // The password is filled but the number is empty, so the web form complains about the
        // phone number.
        assertEquals(page.getString(R.string.alert_phone_empty), tapLoginAndReadTip(form));
    }

    @Test
    public void peapFormTakesAccountAfterContinue() {
        View form = open("CMCC", "EAP");
        assertTrue(form.getTag() instanceof CmccPEALoginView);
        // The account inputs stay hidden until Continue is tapped.
        form.findViewById(R.id.btn_continue_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, form.findViewById(R.id.input_layout).getVisibility());
        type(form, R.id.input_phone, "13800138000");
        // Only the phone is typed, so the form reports empty input.
        assertEquals(page.getString(R.string.alert_cmcc_auto_input_empty), tapLoginAndReadTip(form));
    }

    @Test
    public void autoFormTakesAccountAfterContinue() {
        View form = open("CMCC-AUTO", "EAP");
        assertTrue(form.getTag() instanceof CmccAutoLoginView);
        form.findViewById(R.id.btn_continue_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, form.findViewById(R.id.input_layout).getVisibility());
        type(form, R.id.input_password, "secret");
        // Only the password is typed, so the same empty-input tip shows.
        assertEquals(page.getString(R.string.alert_cmcc_auto_input_empty), tapLoginAndReadTip(form));
    }

    @Test
    public void privateNetworkFormTakesAPassword() {
        View form = open("HomeNet", "PSK");
        assertTrue(form.getTag() instanceof PrivateApLoginView);
        type(form, R.id.input_password, "short");
        // The five-character password draws the password tip instead of a login attempt.
        assertEquals(page.getString(R.string.wifi_password_tips), tapLoginAndReadTip(form));
    }
}
