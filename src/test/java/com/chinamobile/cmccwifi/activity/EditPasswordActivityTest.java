/*
 * Robolectric tests of EditPasswordActivity, reached from the My tab's change-password row, with a
 * ready SIM of operator 46000 and a stored phone number. The open helper types both passwords and
 * presses commit, leaving the screen waiting for the send result. The screen changes the password
 * by SMS; tests read the last message from the shadow SmsManager and fire its sent PendingIntent
 * with a result code in place of the radio's reply. They then idle the main looper so the receiver
 * and any pending timeout run.
 */
package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.manager.CMCCApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Hosting.Tabs.class, Hosting.Tab.class, Hosting.Group.class, Hosting.TabScreen.class, Hosting.Embedded.class})
public class EditPasswordActivityTest {

    /** From the My tab, as the user opens it, with the operator's SIM in the phone. */
    private EditPasswordActivity open(String oldPassword, String newPassword) {
        Hosting.bindService();
        // Cleared on each open because SmsManager.getDefault() is shared across calls; otherwise a
        // message from an earlier commit could be read as this one's.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46000");
        ((CMCCApplication) app).getCmccManager().getMperferce().my_phone_number = "13812345678";
        // MyActivityTest.myTab gives the My tab as the app hosts it; the row's click is read back
        // as the started intent, from which the screen is built.
        MyActivity my = MyActivityTest.myTab();
        my.findViewById(R.id.rl_change_password).performClick();
        Intent next = shadowOf(my).getNextStartedActivity();
        EditPasswordActivity a = Robolectric.buildActivity(EditPasswordActivity.class, next).setup().get();
        ((EditText) a.findViewById(R.id.old_password)).setText(oldPassword);
        ((EditText) a.findViewById(R.id.new_password)).setText(newPassword);
        a.findViewById(R.id.btn_commit).performClick();
        return a;
    }

    @Test
    public void commitSendsBothPasswordsBySmsAndClosesWhenSent() throws Exception {
        EditPasswordActivity a = open("old1", "new2");
        String tips = ((TextView) a.findViewById(R.id.edit_password_tips_text)).getText().toString();
        // The tip masks the stored number 13812345678 as 138****5678, keeping the first three and
        // last four digits; the tip text is the failure message.
        assertTrue(tips, tips.contains("138****5678"));
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("5550100", sms.getDestinationAddress());
        // The body is the command xgwlanmm followed by the old and new passwords, each separated
        // by a single space.
        assertEquals("xgwlanmm old1 new2", sms.getText());
        assertFalse(a.isFinishing());
        // The radio reports the message as sent: the receiver tells the screen, which closes.
        sms.getSentIntent().send(Activity.RESULT_OK);
        // Idling delivers the sent result to the receiver, which closes the screen on RESULT_OK.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void newPasswordOfOtherThanLettersAndDigitsIsNotSent() {
        EditPasswordActivity a = open("old1", "new-2");
        // A new password with a hyphen is refused before sending: no SMS is recorded and a dialog
        // is shown.
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(a.isFinishing());
    }

    @Test
    public void anEarlierSendsTimeoutDoesNotEndTheNextOne() throws Exception {
        EditPasswordActivity a = open("old1", "new2");
        // the first send fails at once; the user tries again 5 s later
        shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent().send(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
        // A failure result followed by 5 s leaves the screen open while the first send's 15 s
        // timer is still pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(a.isFinishing());
        a.findViewById(R.id.btn_commit).performClick();
        // past the first send's 15 s, the second is sent
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        // At 17 s the first send's 15 s timeout has passed, yet the second send's success still
        // closes the screen, so an old timeout does not end a newer send.
        shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent().send(Activity.RESULT_OK);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }
}
