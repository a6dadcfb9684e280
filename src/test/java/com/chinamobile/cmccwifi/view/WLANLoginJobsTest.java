package com.chinamobile.cmccwifi.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.activity.HistoryRecordActivity;
import com.chinamobile.cmccwifi.activity.MainActivity;
import com.chinamobile.cmccwifi.activity.PackageSurplusActivity;
import com.chinamobile.cmccwifi.activity.SpeedActivity;
import com.chinamobile.cmccwifi.activity.WelcomeActivity;
import com.chinamobile.cmccwifi.business.PortalAuthenticator;
import com.chinamobile.cmccwifi.datamodule.LauncherAndRecommendAppModule;
import com.chinamobile.cmccwifi.datamodule.SSIDInfoModule;
import com.chinamobile.cmccwifi.datamodule.ScanResultListItem;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.newui.SpiritConnectStatusActivity;
import com.chinamobile.cmccwifi.provider.CMCCProviderHelper;
import com.chinamobile.cmccwifi.utils.AccountProvider;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.DNSHelper;
import com.chinamobile.cmccwifi.utils.RoamingTools;
import com.chinamobile.cmccwifi.utils.WifiUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import replacement.Server;

/**
 * The WLAN login jobs as the user runs them: the WLAN tab of the main screen with the operator's hotspots around,
 * a tap on the network, the number and password typed, login; the hotspot's gateway and portal are the server
 * replacement's (replacement.Gateway, accounts in stubs/server/data/accounts.txt), which the host's Wi-Fi asks as
 * the phone joins an EAP network.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Hosting.Tabs.class, Hosting.Tab.class, Hosting.Group.class, Hosting.TabScreen.class,
        Hosting.Embedded.class})
public class WLANLoginJobsTest {
    private static final String EAP = "[WPA2-EAP-CCMP][ESS]";
    private WLANActivityGroup group;

    /** The user opens the app: the start screens, agreeing and swiping as the user does, up to the main screen. */
    @Before
    public void start() throws Exception {
        Server.state().remove("gateway.session");
        // The portal authenticator is a process-wide singleton holding the first state tool it was given: afresh.
        ReflectionHelpers.setStaticField(PortalAuthenticator.class, "instance", null);
        // So is the account provider, holding the manager (and numbers) of the test it first met: afresh.
        ReflectionHelpers.setStaticField(AccountProvider.class, "instance", null);
        // So is the DNS helper, holding the context and the services' listeners of the test it first met: afresh.
        ReflectionHelpers.setStaticField(DNSHelper.class, "instance", null);
        Hosting.surroundings();
        // The operator's CMCC-AUTO (EAP), a roaming partner's Roam-SG and an org's BJGOV-WLAN are in range too.
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> around = new ArrayList<>(wifi.getScanResults());
        around.add(WLANSelectorActivityTest.scan("CMCC-AUTO", EAP, -58));
        around.add(WLANSelectorActivityTest.scan("Roam-SG", "[ESS]", -60));
        around.add(WLANSelectorActivityTest.scan("BJGOV-WLAN", "[ESS]", -62));
        shadowOf(wifi).setScanResults(around);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        for (int i = 0; i < 10 && !(screen instanceof MainActivity); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            // WelcomeActivity hands on from a thread of its own: on the real clock until it has (at most 20 s)
            for (int wait = 0; wait < 400 && screen instanceof WelcomeActivity
                    && shadowOf(screen).peekNextStartedActivity() == null; wait++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null) {
                ViewPager pages = screen.findViewById(R.id.vp_navigation);
                if (pages != null) {
                    pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                screen.findViewById(pages != null ? R.id.btn_navigation_experience : R.id.btn_agree).performClick();
                next = shadowOf(screen).getNextStartedActivity();
            }
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        group = (WLANActivityGroup) ((MainActivity) screen).getCurrentActivity();
    }

    @After
    public void offline() {
        Server.state().remove("gateway.session");
    }

    private Activity screen() {
        return group.getCurrentActivity();
    }

    private static void layout(Activity page) {
        View root = page.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /** Taps the network's row of the WLAN page (unless its form is open already); returns the row. */
    private View row(String ssid, String capabilities, boolean tap) {
        Activity page = screen();
        ExpandableListView list = (ExpandableListView) page.findViewById(R.id.wlan_list);
        int group = -1;
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            ScanResultListItem item = (ScanResultListItem) list.getExpandableListAdapter().getGroup(i);
            if (item.getScanResult() != null && ssid.equals(item.getScanResult().SSID)
                    && capabilities.equals(item.getScanResult().capabilities)) {
                group = i;
            }
        }
        // scrolled to it, as the user scrolls
        list.setSelectedGroup(group);
        layout(page);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        if (tap) {
            list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat,
                    list.getItemIdAtPosition(flat));
            shadowOf(Looper.getMainLooper()).idle();
            layout(page);
        }
        return list.getChildAt(flat - list.getFirstVisiblePosition());
    }

    /** Whether the network's login form is open under its row. */
    private boolean expanded(String ssid, String capabilities) {
        ExpandableListView list = (ExpandableListView) screen().findViewById(R.id.wlan_list);
        int flat = list.getPositionForView(row(ssid, capabilities, false));
        return list.isGroupExpanded(ExpandableListView.getPackedPositionGroup(list.getExpandableListPosition(flat)));
    }

    /** The login form of the network: its row tapped open, or already open under it. */
    private View form(String ssid, String capabilities) {
        if (!expanded(ssid, capabilities)) {
            row(ssid, capabilities, true);
        }
        ExpandableListView list = (ExpandableListView) screen().findViewById(R.id.wlan_list);
        View row = row(ssid, capabilities, !expanded(ssid, capabilities));
        View form = list.getChildAt(list.indexOfChild(row) + 1);
        assertTrue(form.isShown());
        return form;
    }

    /** Whether the status screen shows the phone online (it reaches the internet). */
    private boolean online() {
        View connected = screen().findViewById(R.id.mywifi_connect_linear);
        return connected != null && connected.getVisibility() == View.VISIBLE;
    }

    private static void type(View form, int id, String text) {
        EditText input = (EditText) form.findViewById(id);
        input.requestFocus();
        input.setText(text);
    }

    /** Runs the phone (looper and the app's threads, which reach the server) until done, at most 20 s. */
    private static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(100);
        }
    }

    /**
     * Types the number and password (the SMS code in the form's dynamic mode) into the network's form and taps
     * login; returns the dialog the status screen shows when it fails, null once the gateway has let the number in.
     */
    private Dialog login(String ssid, String capabilities, String number, String password, boolean dynamic)
            throws Exception {
        View form = form(ssid, capabilities);
        if (dynamic != (form.findViewById(R.id.dynamic_password).getVisibility() == View.VISIBLE)) {
            form.findViewById(R.id.txt_password_mode).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        type(form, R.id.input_phone, number);
        type(form, R.id.input_password, password);
        Dialog before = ShadowDialog.getLatestDialog();
        form.findViewById(R.id.btn_login).performClick();
        until(() -> ShadowDialog.getLatestDialog() != before || number.equals(Server.state().get("gateway.session")));
        return ShadowDialog.getLatestDialog() == before ? null : ShadowDialog.getLatestDialog();
    }

    /** Taps the form's button, which shows a progress dialog; returns the dialog that then answers. */
    private static Dialog answer(View button) throws Exception {
        button.performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        until(() -> ShadowDialog.getLatestDialog() != progress);
        return ShadowDialog.getLatestDialog();
    }

    private static String tip(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tip_text)).getText().toString();
    }

    /** The row's description on the WLAN page. */
    private String rowSays(String ssid, String capabilities) {
        return ((TextView) row(ssid, capabilities, false).findViewById(R.id.wlan_ssid_desp)).getText().toString();
    }

    @Test
    public void passwordLogin() throws Exception {
        Dialog empty = login("CMCC", "[ESS]", "13800000001", "", false);
        assertEquals(screen().getString(R.string.alert_pwd_empty), tip(empty));
        empty.findViewById(R.id.btn_confirm).performClick();
        Dialog error = login("CMCC", "[ESS]", "13800000001", "wlan2025", false);
        assertEquals(screen().getString(R.string.error_login_account), tip(error));
        error.findViewById(R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen() instanceof WLANSelectorActivity);

        assertEquals(null, login("CMCC", "[ESS]", "13800000001", "wlan2024", false));
        until(() -> screen() instanceof WLANSelectorActivity);
        assertEquals("网络已登录，点击查看详情", rowSays("CMCC", "[ESS]"));
        assertEquals("13800000001", Server.state().get("gateway.session"));
        // Its status: the phone reaches the internet.
        row("CMCC", "[ESS]", true);
        until(this::online);
        assertTrue(online());
    }

    @Test
    public void smsCodeLogin() throws Exception {
        View form = form("CMCC", "[ESS]");
        form.findViewById(R.id.txt_password_mode).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        type(form, R.id.input_phone, "13700000009");
        Dialog refused = answer(form.findViewById(R.id.dynamic_password));
        assertEquals("no WLAN service for this number", tip(refused));
        refused.findViewById(R.id.btn_cancel).performClick();
        type(form, R.id.input_phone, "13800000002");
        Dialog sent = answer(form.findViewById(R.id.dynamic_password));
        assertEquals(screen().getString(R.string.success_get_password2).replace("$phoneNumber", "13800000002"),
                tip(sent));
        sent.findViewById(R.id.btn_confirm).performClick();

        // The code, as the SMS brings it.
        assertEquals(null, login("CMCC", "[ESS]", "13800000002", Server.state().get("sms.13800000002"), true));
        until(() -> screen() instanceof WLANSelectorActivity);
        assertEquals("网络已登录，点击查看详情", rowSays("CMCC", "[ESS]"));
        assertEquals("13800000002", Server.state().get("gateway.session"));
    }

    /** 找回密码 on the form: the portal sends a known number its password by SMS, and refuses another. */
    @Test
    public void passwordRetrieval() throws Exception {
        Server.state().remove("sms.password.13800000002");
        View form = form("CMCC", "[ESS]");
        form.findViewById(R.id.password_retrieve).performClick();
        assertEquals(screen().getString(R.string.alert_phone_empty), tip(ShadowDialog.getLatestDialog()));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();

        type(form, R.id.input_phone, "13800000002");
        Dialog sent = answer(form.findViewById(R.id.password_retrieve));
        assertEquals(screen().getString(R.string.request_password_success2).replace("$phoneNumber", "13800000002"),
                tip(sent));
        assertEquals("pass5678", Server.state().get("sms.password.13800000002"));
        sent.findViewById(R.id.btn_confirm).performClick();

        type(form, R.id.input_phone, "13700000009");
        Dialog refused = answer(form.findViewById(R.id.password_retrieve));
        assertEquals(screen().getString(R.string.error_login_account), tip(refused));
    }

    /**
     * CMCC-FREE: the free password asked for with the number (the service at the code's fixed address, reached
     * through the replacement), sent by SMS, and the login with it; the status page counts down the free time;
     * 断开 logs out at the portal and the list returns.
     */
    @Test
    public void freeLogin() throws Exception {
        View form = form("CMCC-FREE", "[ESS]");
        type(form, R.id.phone, "");
        form.findViewById(R.id.get_password).performClick();
        assertEquals(screen().getString(R.string.alert_phone_empty), tip(ShadowDialog.getLatestDialog()));
        ShadowDialog.getLatestDialog().dismiss();
        type(form, R.id.phone, "13800000005");
        int toasts = ShadowToast.shownToastCount();
        form.findViewById(R.id.get_password).performClick();
        until(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(screen().getString(R.string.free_verify_code_success),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message)).getText().toString());

        // The password, as the SMS brings it.
        type(form, R.id.password, Server.state().get("free.13800000005"));
        form.findViewById(R.id.btn_experience).performClick();
        // The session shows with the free time it has left, as the portal tells it (an hour).
        TextView status = (TextView) screen().findViewById(R.id.time_left);
        TextView left = (TextView) screen().findViewById(R.id.free_timing);
        until(() -> "剩余时长".equals(status.getText().toString()) && left.getText().toString().startsWith("00:59:"));
        assertEquals("剩余时长", status.getText().toString());
        assertTrue(left.getText().toString().startsWith("00:59:"));
        assertEquals(View.VISIBLE, screen().findViewById(R.id.disconnect_btn).getVisibility());
        assertEquals("13800000005", Server.state().get("gateway.session"));

        // 断开: the portal's free logout ends the session, and the list returns.
        screen().findViewById(R.id.disconnect_btn).performClick();
        until(() -> screen() instanceof WLANSelectorActivity);
        assertTrue(screen() instanceof WLANSelectorActivity);
        assertEquals(null, Server.state().get("gateway.session"));
    }

    /** 断开 when the portal's logout fails (the gateway no longer knows the session): the page offers a retry. */
    @Test
    public void aFailedLogoutOffersARetry() throws Exception {
        assertEquals(null, login("CMCC-WEB", "[ESS]", "13900000003", "abc12345", false));
        String online = screen().getString(R.string.cmcc_conn).replace("$ssid", "CMCC-WEB");
        until(() -> screen() instanceof SpiritConnectStatusActivity && online.equals(topbar()));
        Server.state().remove("gateway.session");
        Dialog before = ShadowDialog.getLatestDialog();
        screen().findViewById(R.id.disconnect_btn).performClick();
        until(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().findViewById(R.id.tip_text) != null);
        assertEquals(screen().getString(R.string.retry_logout)
                + screen().getString(R.string.error_login_default_code).replace("$code", "2001"),
                tip(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void statusScreenShowsOnlineAndLogsOutAtThePortal() throws Exception {
        // Beijing's org SSIDs as an older file had them: one more, since dropped.
        SSIDInfoModule dropped = new SSIDInfoModule();
        dropped.setProvinceId("100");
        dropped.setSsid("BJOLD-WLAN");
        CMCCProviderHelper.addSsidInfo(screen().getContentResolver(), Collections.singletonList(dropped));
        assertEquals(null, login("CMCC-WEB", "[ESS]", "13900000003", "abc12345", false));
        String online = screen().getString(R.string.cmcc_conn).replace("$ssid", "CMCC-WEB");
        until(() -> screen() instanceof SpiritConnectStatusActivity && online.equals(topbar()));
        assertEquals(online, topbar());
        assertEquals("13900000003", Server.state().get("gateway.session"));
        // Once logged in, it downloads the org SSID list of the hotspot's province (its AC name's: Beijing), which
        // replaces the province's rows.
        until(() -> CMCCProviderHelper.querySsidInfoByProvinceId(screen().getContentResolver(), "100").size() == 2);
        List<SSIDInfoModule> beijing =
                CMCCProviderHelper.querySsidInfoByProvinceId(screen().getContentResolver(), "100");
        assertEquals(2, beijing.size());
        assertEquals("BJGOV-WLAN", beijing.get(0).getSsid());

        screen().findViewById(R.id.disconnect_btn).performClick();
        until(() -> screen() instanceof WLANSelectorActivity);
        assertTrue(screen() instanceof WLANSelectorActivity);
        assertEquals(null, Server.state().get("gateway.session"));
        // The org's WLAN in range shows as such: its organisation.
        until(() -> "北京市政务服务中心".equals(rowSays("BJGOV-WLAN", "[ESS]")));
        assertEquals("北京市政务服务中心", rowSays("BJGOV-WLAN", "[ESS]"));
    }

    /**
     * A roaming partner's hotspot (Roam-SG, whose logins the roaming plug-in makes): its form, the partner's rates
     * agreed to; a number one digit short gets the plug-in's error, an account logs in and the status page shows the
     * session, which lasts past the phone-book update that follows a login until 断开 logs it off.
     */
    @Test
    public void roamingLoginAndLogoff() throws Exception {
        Dialog rates = login("Roam-SG", "[ESS]", "1380000000", "wlan2024", false);
        rates.findViewById(R.id.btn_confirm).performClick();
        until(() -> ShadowDialog.getLatestDialog() != rates);
        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals(screen().getString(R.string.roaming_error_1021), tip(refused));
        refused.findViewById(R.id.btn_confirm).performClick();

        View form = form("Roam-SG", "[ESS]");
        type(form, R.id.input_phone, "13800000001");
        type(form, R.id.input_password, "wlan2024");
        form.findViewById(R.id.btn_login).performClick();
        CMCCManager manager = ((CMCCApplication) RuntimeEnvironment.getApplication()).getCmccManager();
        String online = screen().getString(R.string.cmcc_conn).replace("$ssid", "Roam-SG");
        until(() -> screen() instanceof SpiritConnectStatusActivity && online.equals(topbar())
                && manager.getMperferce().is_logined_operate);
        assertEquals(online, topbar());

        screen().findViewById(R.id.disconnect_btn).performClick();
        until(() -> screen() instanceof WLANSelectorActivity);
        assertTrue(screen() instanceof WLANSelectorActivity);
        assertEquals(0, RoamingTools.getRoamingState());
        assertEquals(32, manager.getMperferce().cmccs_login_state);
    }

    /**
     * After a login on CMCC-WEB with the password remembered (its older WLAN service, as the portal's form names no
     * newer one), the usage screen, opened as the status screen opens it, shows the number's packages and what is
     * left of them (stubs/server/data/usage.txt); the history of this month lists its two sessions with their length.
     */
    @Test
    public void usageLeftAfterAWebLogin() throws Exception {
        webLogin("13800000001", "wlan2024");
        PackageSurplusActivity usage = usage();
        LinearLayout using = (LinearLayout) usage.findViewById(R.id.listViewLayout1);
        until(() -> using.getChildCount() > 0);
        // The 20 yuan time package (6000 minutes, 1260 used), a divider, the 10 yuan flow package.
        assertEquals(3, using.getChildCount());
        assertEquals("WLAN 20元时长套餐", text(using.getChildAt(0), R.id.package_name));
        assertTrue(text(using.getChildAt(0), R.id.package_surplus_detail).endsWith("4740分钟"));
        assertEquals("WLAN 10元流量套餐", text(using.getChildAt(2), R.id.package_name));

        ListView sessions = history(usage, 0);
        until(() -> sessions.getAdapter() != null && sessions.getAdapter().getCount() == 2);
        assertEquals("01:30:00", text(sessions.getAdapter().getView(0, null, sessions), R.id.time_online));
        assertEquals("00:45:00", text(sessions.getAdapter().getView(1, null, sessions), R.id.time_online));
    }

    /**
     * The remembered password is no longer the number's: usage left tells the account or password is wrong; the
     * history asks for the service password, and with the right one typed lists last month's sessions.
     */
    @Test
    public void historyAsksForTheRightPassword() throws Exception {
        webLogin("13800000021", "web21pass");
        CmccWifiUtils.saveObjectValue(CMCCApplication.sharedApp, "encrypted_password_cmccweb", "web21old");
        PackageSurplusActivity usage = usage();
        TextView fail = (TextView) usage.findViewById(R.id.fail_tips);
        until(() -> fail.getVisibility() == View.VISIBLE);
        assertEquals(usage.getString(R.string.error_login_account), fail.getText().toString());

        ListView sessions = history(usage, 1);
        Dialog months = ShadowDialog.getLatestDialog();
        until(() -> ShadowDialog.getLatestDialog() != months);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(usage.getString(R.string.history_input_password), tip(ask));
        type(ask.getWindow().getDecorView(), R.id.input_password, "web21pass");
        ask.findViewById(R.id.button1).performClick();
        until(() -> sessions.getAdapter() != null && sessions.getAdapter().getCount() > 0);
        assertEquals(2, sessions.getAdapter().getCount());
        assertEquals("00:50:00", text(sessions.getAdapter().getView(0, null, sessions), R.id.time_online));
    }

    /** Logs the number in on CMCC-WEB, the password remembered (the form's box ticked as it opens). */
    private void webLogin(String number, String password) throws Exception {
        assertTrue(((CheckBox) form("CMCC-WEB", "[ESS]").findViewById(R.id.check_remeber_pwd)).isChecked());
        assertEquals(null, login("CMCC-WEB", "[ESS]", number, password, false));
        String online = screen().getString(R.string.cmcc_conn).replace("$ssid", "CMCC-WEB");
        until(() -> screen() instanceof SpiritConnectStatusActivity && online.equals(topbar()));
    }

    /** The usage screen, opened as the status screen opens it. */
    private PackageSurplusActivity usage() {
        Intent open = new Intent(screen(), PackageSurplusActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return Robolectric.buildActivity(PackageSurplusActivity.class, open).setup().get();
    }

    /** The history of the month (0 this one, 1 the one before, ...) as the usage screen opens it: its list. */
    private static ListView history(PackageSurplusActivity usage, int month) {
        usage.findViewById(R.id.query_history_linear).performClick();
        ListView months = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.date_list_view);
        months.getAdapter().getView(month, null, months).performClick();
        HistoryRecordActivity history = Robolectric.buildActivity(HistoryRecordActivity.class,
                shadowOf(usage).getNextStartedActivity()).setup().get();
        return (ListView) history.findViewById(R.id.history_record_list_view);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * The form of an EAP network (CMCC with EAP, CMCC-AUTO): continue, the number and password typed, login; the
     * hotspot checks them as the phone joins. Says whether the status screen then shows the phone online; else the
     * join has failed and the form opens again (15 s on).
     */
    private boolean eapLogin(String ssid, String number, String password) throws Exception {
        View form = form(ssid, EAP);
        if (form.findViewById(R.id.input_layout).getVisibility() != View.VISIBLE) {
            form.findViewById(R.id.btn_continue_login).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        type(form, R.id.input_phone, number);
        type(form, R.id.input_password, password);
        form.findViewById(R.id.btn_login).performClick();
        until(() -> online() || screen() instanceof WLANSelectorActivity && expanded(ssid, EAP));
        return online();
    }

    @Test
    public void peapLogin() throws Exception {
        assertFalse(eapLogin("CMCC", "13800000001", "wlan2025"));
        assertEquals(null, Server.state().get("gateway.session"));
        assertTrue(eapLogin("CMCC", "13800000001", "wlan2024"));
        assertEquals("13800000001", Server.state().get("gateway.session"));
    }

    @Test
    public void autoLogin() throws Exception {
        assertTrue(eapLogin("CMCC-AUTO", "13800000002", "pass5678"));
        assertEquals("13800000002", Server.state().get("gateway.session"));
    }

    /**
     * While online the service's online check goes off as the time passes (its alarm, CMCCService's
     * HeartBeatOnlineCheck); when the gateway has ended the session, the status screen shows the network disconnected
     * and the list offers the network's login form again.
     */
    @Test
    public void onlineCheckFindsTheSessionEnded() throws Exception {
        ShadowAlarmManager.setAutoSchedule(true);
        assertEquals(null, login("CMCC-WEB", "[ESS]", "13900000003", "abc12345", false));
        String online = screen().getString(R.string.cmcc_conn).replace("$ssid", "CMCC-WEB");
        until(() -> screen() instanceof SpiritConnectStatusActivity && online.equals(topbar()));
        assertEquals(online, topbar());

        // The hotspot's gateway ends the session (its idle timeout); a quarter of an hour on, the check goes off.
        Server.state().remove("gateway.session");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        String offline = screen().getString(R.string.cmcc_disconnect).replace("$ssid", "CMCC-WEB");
        until(() -> offline.equals(topbar()));
        assertEquals(offline, topbar());

        // Back on the list the network offers its login form again: a wrong password is refused, the right one
        // logs in again.
        screen().findViewById(R.id.title_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog error = login("CMCC-WEB", "[ESS]", "13900000003", "abc12399", false);
        assertEquals(screen().getString(R.string.error_login_account), tip(error));
        error.findViewById(R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, login("CMCC-WEB", "[ESS]", "13900000003", "abc12345", false));
        assertEquals("13900000003", Server.state().get("gateway.session"));
    }

    /**
     * The private network's form: its key typed, the phone joins it and the list stays; its row opens its status
     * page, whose controls show once its check finds the internet. The speed button runs the speed test: each sample
     * downloads the replacement's file while the phone's clock runs (the test sleeps and moves it on), and the last
     * speed shows and goes out in whole KB/s with the location; an app picked for its apps joins their list. The
     * page's disconnect leaves the network, and the list stays; the row, tapped again, joins it with the key saved as
     * a WPA-PSK network.
     */
    @Test
    public void privateNetworkJoinsWithItsKeyAndItsPageTestsItsSpeed() throws Exception {
        View form = form(Hosting.HOME_SSID, "[WPA2-PSK-CCMP][ESS]");
        type(form, R.id.input_password, Hosting.HOME_KEY);
        form.findViewById(R.id.btn_login).performClick();
        until(() -> Hosting.HOME_SSID.equals(WifiUtils.getConnectedSsid(screen())));
        assertTrue(screen() instanceof WLANSelectorActivity);
        row(Hosting.HOME_SSID, "[WPA2-PSK-CCMP][ESS]", true);
        until(() -> screen() instanceof MyWifiConnectStatusActivity);
        assertEquals("已连接" + Hosting.HOME_SSID,
                ((TextView) screen().findViewById(R.id.mywifi_text_topbar)).getText().toString());
        // No operator portal on it: the page's check finds the internet.
        until(() -> screen().findViewById(R.id.btn_speed).isShown());
        assertTrue(screen().findViewById(R.id.btn_speed).isShown());
        assertEquals(View.VISIBLE, screen().findViewById(R.id.mywifi_connect_linear).getVisibility());
        // Keys other than back (the volume) pass on to the system.
        assertFalse(screen().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

        Server.state().remove("speed.downloads");
        Server.state().remove("clientinfo.3.apSpeed");
        screen().findViewById(R.id.btn_speed).performClick();
        SpeedActivity speed = Robolectric.buildActivity(SpeedActivity.class,
                shadowOf(screen()).getNextStartedActivity()).setup().get();
        assertEquals(Hosting.HOME_SSID, ((TextView) speed.findViewById(R.id.tv_ssid)).getText().toString());
        for (int i = 0; i < 600 && Server.state().get("clientinfo.3.apSpeed") == null; i++) {
            Thread.sleep(10);
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("15", Server.state().get("speed.downloads"));
        int reported = Integer.parseInt(Server.state().get("clientinfo.3.apSpeed"));
        String shown = ((TextView) speed.findViewById(R.id.tv_speed_num)).getText().toString();
        assertTrue(shown + " " + reported, reported > 0 && (reported < 1024 ? shown.equals(reported + "KB/s")
                : Math.abs(Double.parseDouble(shown.replace("MB/s", "")) - reported / 1024.0) <= 0.1));
        assertEquals(Double.valueOf(Hosting.LONGITUDE) + "," + Double.valueOf(Hosting.LATITUDE),
                Server.state().get("clientinfo.3.location"));
        speed.findViewById(R.id.back_btn).performClick();
        // An app picked for the page's apps (the picker answers the group, code 3) joins its list.
        View disconnect = screen().findViewById(R.id.btn_disconnect);
        ListView apps = screen().findViewById(R.id.app_gridview);
        until(() -> apps.getAdapter() != null);
        int rows = apps.getAdapter().getCount();
        group.onActivityResult(3, Activity.RESULT_OK, new Intent().putExtra("packageName", screen().getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(rows + 2, apps.getAdapter().getCount());
        assertEquals(screen().getPackageName(),
                ((LauncherAndRecommendAppModule) apps.getAdapter().getItem(rows)).getPackageName());

        disconnect.performClick();
        until(() -> WifiUtils.getConnectedSsid(screen()) == null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(screen() instanceof WLANSelectorActivity);
        assertEquals(null, WifiUtils.getConnectedSsid(screen()));
        row(Hosting.HOME_SSID, "[WPA2-PSK-CCMP][ESS]", true);
        until(() -> Hosting.HOME_SSID.equals(WifiUtils.getConnectedSsid(screen())));
        assertEquals(Hosting.HOME_SSID, WifiUtils.getConnectedSsid(screen()));
    }

    /**
     * CMCC-WEB joined from its row after CMCC-EDU (ready for its login): its hotspot hands out the operator's DNS
     * servers, so the service's DNS check finds them safe; the row says the network is ready for the login and no
     * unsafe Wi-Fi warning comes. Joining the private network from there asks first, naming both networks.
     */
    @Test
    public void joinedCmccWebIsReadyForItsLogin() throws Exception {
        form("CMCC-EDU", "[ESS]");
        String ready = screen().getString(R.string.prepared_for_login);
        until(() -> ready.equals(rowSays("CMCC-EDU", "[ESS]")));
        assertEquals(ready, rowSays("CMCC-EDU", "[ESS]"));
        form("CMCC-WEB", "[ESS]");
        until(() -> ready.equals(rowSays("CMCC-WEB", "[ESS]")));
        assertEquals(ready, rowSays("CMCC-WEB", "[ESS]"));
        NotificationManager notifications =
                (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(null, shadowOf(notifications).getNotification(11));

        View home = form(Hosting.HOME_SSID, "[WPA2-PSK-CCMP][ESS]");
        type(home, R.id.input_password, Hosting.HOME_KEY);
        home.findViewById(R.id.btn_login).performClick();
        String asks = tip(ShadowDialog.getLatestDialog());
        assertTrue(asks, asks.contains("CMCC-WEB") && asks.contains(Hosting.HOME_SSID));
    }

    /**
     * The WLAN page's switch with CMCC-WEB joined: off, the phone leaves the network, the switch shows closed and the
     * list empties; tapped again, Wi-Fi comes back on, the switch shows open and the list the hotspots around (CMCC-WEB
     * offered again). Off and on from the phone's side, the list follows as well.
     */
    @Test
    public void wlanSwitchTurnsWifiOffAndOn() throws Exception {
        form("CMCC-WEB", "[ESS]");
        // joined and its checks done (ready for its login), so that none of them answers in between
        String ready = screen().getString(R.string.prepared_for_login);
        until(() -> ready.equals(rowSays("CMCC-WEB", "[ESS]")));
        ImageView wlan = (ImageView) screen().findViewById(R.id.wifi_switch);
        ExpandableListView list = (ExpandableListView) screen().findViewById(R.id.wlan_list);
        wlan.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, WifiUtils.getConnectedSsid(screen()));
        assertEquals(R.drawable.toolbar_wifi_switch_closed, shadowOf(wlan.getDrawable()).getCreatedFromResId());
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());

        wlan.performClick();
        until(() -> list.getExpandableListAdapter().getGroupCount() > 0);
        assertEquals(R.drawable.toolbar_wifi_switch_opened, shadowOf(wlan.getDrawable()).getCreatedFromResId());
        assertEquals("网络已断开，点击重新连接", rowSays("CMCC-WEB", "[ESS]"));

        // Off and on again from the phone's side (its settings), not through the app: the list follows. The user
        // leaves it off a few seconds (the page takes scan results at most every 3 s, on the real clock).
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());
        Thread.sleep(3500);
        wifi.setWifiEnabled(true);
        until(() -> list.getExpandableListAdapter().getGroupCount() > 0);
        assertEquals("网络已断开，点击重新连接", rowSays("CMCC-WEB", "[ESS]"));
    }

    private String topbar() {
        return ((TextView) screen().findViewById(R.id.text_topbar)).getText().toString();
    }
}
