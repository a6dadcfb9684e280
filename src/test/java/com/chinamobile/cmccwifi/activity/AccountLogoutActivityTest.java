/*
 * Robolectric tests of AccountLogoutActivity's steps: a read-hint step whose bottom button leads
 * to a confirm step, which either sends the account deletion or goes back. The first test starts
 * from SetUpActivity with an encrypted stored account, follows the intent it starts, and waits
 * with Hosting.until for the result step while the server replacement handles the request and
 * records the deletion in its state. The other tests build the screen directly and check which
 * step view is visible after each click and whether the screen is finishing.
 */
package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.utils.JsonUtils;
import com.chinamobile.cmccwifi.utils.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import replacement.Server;

@RunWith(RobolectricTestRunner.class)
public class AccountLogoutActivityTest {

    @Test
    public void setUpsAccountLogoutDeletesTheAccountAtTheServerAndHere() throws Exception {
        Hosting.bindService();
        Application app = RuntimeEnvironment.getApplication();
        // The account as the sign-on login leaves it.
        SharedPrefs.putEncryptedString(app, "sp_key_account_info", JsonUtils.toJson(new CMCCEntity("13800000001", "t")));
        SetUpActivity setUp = Robolectric.buildActivity(SetUpActivity.class).setup().get();
        setUp.findViewById(R.id.rl_accout_loginout).performClick();
        Intent next = shadowOf(setUp).getNextStartedActivity();
        // The logout screen is built from the very intent SetUpActivity started, so any extras it
        // carries are kept.
        AccountLogoutActivity a = Robolectric.buildActivity(AccountLogoutActivity.class, next).setup().get();
        // bottom moves from the hint to the confirm step, where btn_logout sends the deletion.
        a.findViewById(R.id.bottom).performClick();
        a.findViewById(R.id.btn_logout).performClick();
        // The request goes to the server replacement's account service (userAccountDel.service).
        Hosting.until(() -> a.findViewById(R.id.step_res).getVisibility() == View.VISIBLE);
        // Checked again after the wait so the test holds even if the wait returns without the
        // condition.
        assertEquals(View.VISIBLE, a.findViewById(R.id.step_res).getVisibility());
        // Success leaves sp_key_logout true in the shared preferences, and the server state marks
        // the number deleted under account.deleted followed by the number.
        assertTrue(SharedPrefs.getBoolean(app, "sp_key_logout", false));
        assertEquals("true", Server.state().get("account.deleted.13800000001"));
    }

    @Test
    public void readmeLeadsToTheConfirmStepAndBackReturnsBeforeClosing() {
        Hosting.bindService();
        AccountLogoutActivity a = Robolectric.buildActivity(AccountLogoutActivity.class).setup().get();
        View read = a.findViewById(R.id.step_read_hint);
        View confirming = a.findViewById(R.id.step_confirming);
        assertEquals(View.VISIBLE, read.getVisibility());
        assertEquals(View.GONE, confirming.getVisibility());

        a.findViewById(R.id.bottom).performClick();
        assertEquals(View.GONE, read.getVisibility());
        assertEquals(View.VISIBLE, confirming.getVisibility());

        // Back on the confirm step returns to the hint; a second back closes the screen.
        a.findViewById(R.id.title_back).performClick();
        assertFalse(a.isFinishing());
        assertEquals(View.VISIBLE, read.getVisibility());
        // Only a back on the hint step finishes the screen.
        a.findViewById(R.id.title_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void cancelOnTheConfirmStepGoesBackToTheHint() {
        Hosting.bindService();
        AccountLogoutActivity a = Robolectric.buildActivity(AccountLogoutActivity.class).setup().get();
        a.findViewById(R.id.bottom).performClick();
        // Cancel on the confirm step acts like back: the hint returns and the screen stays open.
        a.findViewById(R.id.btn_cancel).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.step_read_hint).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.step_confirming).getVisibility());
        assertFalse(a.isFinishing());
    }
}
