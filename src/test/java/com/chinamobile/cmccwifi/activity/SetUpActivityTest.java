package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.define.UpdateConstant;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;

import java.io.File;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import replacement.Server;

@RunWith(RobolectricTestRunner.class)
public class SetUpActivityTest {

    /**
     * The application's manager, which holds the preferences the settings page writes.
     */
    private static CMCCManager manager() {
        return ((CMCCApplication) RuntimeEnvironment.getApplication()).getCmccManager();
    }

    @Test
    public void keepOnlineIsSavedAndSwitchesTheOfflineRemindersOff() {
        Hosting.bindService();
        // A reminder is switched on so the test can see keep-online turn it off.
        manager().getMperferce().is_remind_time_limit_on = true;
        SetUpActivity a = Robolectric.buildActivity(SetUpActivity.class).setup().get();
        // The start value may be either; the test only relies on each tap flipping it.
        boolean before = manager().getMperferce().is_keep_login;
        a.findViewById(R.id.rl_keepOnline).performClick();
        // Idle the main looper so any posted save runs before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(!before, manager().getMperferce().is_keep_login);
        // The reminders are checked only when this tap turned keep-online on.
        if (!before) {
            assertFalse(manager().getMperferce().is_remind_time_limit_on);
            assertFalse(manager().getMperferce().is_remind_flow_limit_on);
        }
        // A second tap restores the start value for later tests that share these preferences.
        a.findViewById(R.id.rl_keepOnline).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, manager().getMperferce().is_keep_login);
    }

    /** The text of the latest dialog's tip, or null while none shows. */
    static String dialogTip() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView tip = d == null ? null : (TextView) d.findViewById(R.id.tip_text);
        return tip == null ? null : tip.getText().toString();
    }

    @Test
    public void anOlderClientIsOfferedTheNewVersionDownloadsItToItsFileAndInstallsIt() throws Exception {
        // A newer version than this build is published.
        Server.state().put("update.latest", "7.2.0.1");
        // The finally block removes the published version so later tests see no update.
        try {
            Hosting.bindService();
            SetUpActivity a = Robolectric.buildActivity(SetUpActivity.class).setup().get();
            a.findViewById(R.id.rl_update).performClick();
            // The update service sends the version query on its own thread; the new version's dialog answers.
            String offer = a.getString(R.string.app_name) + a.getString(R.string.update_tips_normal);
            // This is a prefix match, since the tip may go on after the app name and the update
            // text.
            assertTrue(Hosting.until(() -> dialogTip() != null && dialogTip().startsWith(offer)));
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
            // On mobile data the download is confirmed once more.
            assertEquals(a.getString(R.string.download_by_gprs), dialogTip());
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
            File apk = new File(UpdateConstant.updateDir, "cmccwifi.apk");
            // The download is complete when the file has the same length as the served package.
            assertTrue(Hosting.until(() -> apk.length() == Server.data("cmccwifi.apk").toFile().length()));
            String install = a.getString(R.string.app_name) + a.getString(R.string.install_tips_normal);
            assertTrue(Hosting.until(() -> dialogTip() != null && dialogTip().startsWith(install)));
            // "yes" starts the installer on the package, handed out by the app's file provider.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
            // The installer is started from the application, so it is read from the application's
            // shadow.
            Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, installer.getAction());
            assertEquals("application/vnd.android.package-archive", installer.getType());
            assertEquals("com.chinamobile.cmccwifi.fileprovider", installer.getData().getAuthority());
            // Reading through the content resolver shows the provider uri serves the whole
            // downloaded file.
            try (InputStream in = a.getContentResolver().openInputStream(installer.getData())) {
                assertEquals(apk.length(), in.readAllBytes().length);
            }
        } finally {
            Server.state().remove("update.latest");
        }
    }

    @Test
    public void theLatestClientIsToldSo() throws Exception {
        Server.state().remove("update.latest");
        // The static flag may still be set by an earlier test, so it is reset before the check.
        MainActivity.updateShown = false;
        Hosting.bindService();
        SetUpActivity a = Robolectric.buildActivity(SetUpActivity.class).setup().get();
        View row = a.findViewById(R.id.rl_update);
        // The row must be shown with a nonzero height before it is tapped.
        assertTrue(row.isShown() && row.getHeight() > 0);
        row.performClick();
        assertTrue(Hosting.until(() -> a.getString(R.string.no_update).equals(dialogTip())));
        // No version was offered, so the page's "new version" mark stays hidden.
        assertFalse(a.findViewById(R.id.btn_new).isShown());
    }

    @Test
    public void helpOpensTheLocalHelpPageAndTheRoamingGuideOkClosesWithOk() {
        Hosting.bindService();
        ActivityController<SetUpActivity> c = Robolectric.buildActivity(SetUpActivity.class).setup();
        SetUpActivity a = c.get();
        a.findViewById(R.id.rl_help).performClick();
        // Help opens as a plain activity on the bundled help page.
        Intent help = shadowOf(a).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("file:///android_asset/help.htm", help.getStringExtra("help_url"));

        a.findViewById(R.id.rl_roaming_introduce).performClick();
        ShadowActivity.IntentForResult guide = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(RoamHelpActivity.class.getName(), guide.intent.getComponent().getClassName());
        // RESULT_OK from the roaming guide makes this page finish with RESULT_OK too.
        shadowOf(a).receiveResult(guide.intent, Activity.RESULT_OK, new Intent());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }
}
