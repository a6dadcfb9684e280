package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SetUpActivityTest {

    private static CMCCManager manager() {
        return ((CMCCApplication) RuntimeEnvironment.getApplication()).getCmccManager();
    }

    @Test
    public void keepOnlineIsSavedAndSwitchesTheOfflineRemindersOff() {
        Hosting.bindService();
        manager().getMperferce().is_remind_time_limit_on = true;
        SetUpActivity a = Robolectric.buildActivity(SetUpActivity.class).setup().get();
        boolean before = manager().getMperferce().is_keep_login;
        a.findViewById(R.id.rl_keepOnline).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(!before, manager().getMperferce().is_keep_login);
        if (!before) {
            assertFalse(manager().getMperferce().is_remind_time_limit_on);
            assertFalse(manager().getMperferce().is_remind_flow_limit_on);
        }
        a.findViewById(R.id.rl_keepOnline).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, manager().getMperferce().is_keep_login);
    }

    private static String dialogTip() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView tip = d == null ? null : (TextView) d.findViewById(R.id.tip_text);
        return tip == null ? null : tip.getText().toString();
    }

    @Test
    public void updateAsksTheUpdateServiceAndSaysSoWhenTheCheckFails() throws Exception {
        Hosting.bindService();
        SetUpActivity a = Robolectric.buildActivity(SetUpActivity.class).setup().get();
        a.findViewById(R.id.rl_update).performClick();
        // The update service sends the version query on its own thread; no update server answers here.
        String failed = a.getString(R.string.check_update_failed);
        for (int i = 0; i < 500 && !failed.equals(dialogTip()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(failed, dialogTip());
    }

    @Test
    public void helpOpensTheLocalHelpPageAndTheRoamingGuideOkClosesWithOk() {
        Hosting.bindService();
        ActivityController<SetUpActivity> c = Robolectric.buildActivity(SetUpActivity.class).setup();
        SetUpActivity a = c.get();
        a.findViewById(R.id.rl_help).performClick();
        Intent help = shadowOf(a).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("file:///android_asset/help.htm", help.getStringExtra("help_url"));

        a.findViewById(R.id.rl_roaming_introduce).performClick();
        ShadowActivity.IntentForResult guide = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(RoamHelpActivity.class.getName(), guide.intent.getComponent().getClassName());
        shadowOf(a).receiveResult(guide.intent, Activity.RESULT_OK, new Intent());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }
}
