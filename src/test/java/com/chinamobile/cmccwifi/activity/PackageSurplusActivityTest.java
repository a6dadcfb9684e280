package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.business.PortalLoginManagerTest;
import com.chinamobile.cmccwifi.define.ConstantDefine;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import replacement.Server;

@RunWith(RobolectricTestRunner.class)
public class PackageSurplusActivityTest {

    private static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message)).getText().toString();
    }

    @Test
    public void withoutAnOperatorLoginHistoryAndRefreshOnlyTellSo() {
        Hosting.bindService();
        PackageSurplusActivity a = Robolectric.buildActivity(PackageSurplusActivity.class).setup().get();
        // Reset so that a dialog shown during setup cannot answer the null check. The click must
        // open none.
        ShadowDialog.reset();
        a.findViewById(R.id.query_history_linear).performClick();
        assertEquals(a.getString(R.string.my_package_unlogin_tip), toastText());
        assertNull(ShadowDialog.getLatestDialog());

        // Reset so that the toast read next comes from the refresh tap.
        ShadowToast.reset();
        a.findViewById(R.id.title_refresh).performClick();
        assertEquals(a.getString(R.string.my_package_unlogin_tip), toastText());
        // The refresh stays enabled after only showing the tip.
        assertEquals(true, a.findViewById(R.id.title_refresh).isEnabled());
    }

    @Test
    public void afterAPortalLoginItShowsWhatIsLeftAndAMonthsHistory() throws Exception {
        Hosting.surroundings();
        Hosting.bindService();
        CMCCApplication app = (CMCCApplication) RuntimeEnvironment.getApplication();
        CMCCManager manager = app.getCmccManager();
        // The phone joins the open CMCC and logs in at the portal, as the status screen does, which then counts
        // the session; the login form keeps the password, remembered.
        PortalLoginManagerTest.joinCmcc();
        // The finally logs out and drops gateway.session, so later tests start without a portal
        // session.
        try {
            assertEquals(1, manager.login(app, "13800000001", "wlan2024", ConstantDefine.MODE_STATIC_PWD, null, "CMCC",
                    false));
            // Stored under the key the login form uses, as if the password were remembered.
            CmccWifiUtils.saveObjectValue(app, "encrypted_password_cmcc", "wlan2024");

            PackageSurplusActivity a = Robolectric.buildActivity(PackageSurplusActivity.class).setup().get();
            LinearLayout using = (LinearLayout) a.findViewById(R.id.listViewLayout1);
            // Waits until the packages in use are filled in.
            assertTrue(Hosting.until(() -> using.getChildCount() > 0));
            // 20 yuan time package: 6000 minutes, 1260 used; the flow package 1 GB less 200 MB.
            View time = using.getChildAt(0);
            assertEquals("WLAN 20元时长套餐", ((TextView) time.findViewById(R.id.package_name)).getText().toString());
            TextView left = (TextView) time.findViewById(R.id.package_surplus_detail);
            // 6000 − 1260 = 4740 minutes left.
            assertTrue(left.getText().toString().endsWith("4740分钟"));

            a.findViewById(R.id.query_history_linear).performClick();
            ListView months = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.date_list_view);
            // Picks the second month row. Robolectric only records the started intent, so the
            // history activity is built from it.
            months.getAdapter().getView(1, null, months).performClick();
            HistoryRecordActivity history = Robolectric.buildActivity(HistoryRecordActivity.class,
                    shadowOf(a).getNextStartedActivity()).setup().get();
            ListView sessions = (ListView) history.findViewById(R.id.history_record_list_view);
            assertTrue(Hosting.until(() -> sessions.getAdapter() != null && sessions.getAdapter().getCount() > 0));
            // One session for that month: the portal login above.
            assertEquals(1, sessions.getAdapter().getCount());
        } finally {
            manager.logout(app, "CMCC");
            Server.state().remove("gateway.session");
        }
    }
}
