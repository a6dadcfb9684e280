package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.utils.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SimLoginActivityTest {

    /**
     * The text of the latest toast's custom view, read through tv_message.
     */
    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message)).getText().toString();
    }

    @Test
    public void aMissingOrWrongNumberIsRefusedBeforeAnyLogin() {
        SimLoginActivity a = Robolectric.buildActivity(SimLoginActivity.class).setup().get();
        TextView submit = (TextView) a.findViewById(R.id.bt_sim_logine_submit);
        // An empty number is refused with the input prompt.
        submit.performClick();
        assertEquals(a.getString(R.string.input_num), toast());

        ((EditText) a.findViewById(R.id.et_china_mobile)).setText("12345");
        // A five-digit number fails the phone number check.
        submit.performClick();
        assertEquals("请输入正确的手机号码", toast());
        // The tip does not show the login tip and the page stays open: no login was tried.
        assertNotEquals(a.getString(R.string.sim_login_tip), ((TextView) a.findViewById(R.id.tv_sim_login_tip)).getText().toString());
        assertFalse(a.isFinishing());
    }

    @Test
    public void theRememberedNumberIsFilledInAndASuccessReturnsThePhone() {
        Hosting.bindService();
        // The remembered number is read from this app preference key.
        SharedPrefs.putAppString(RuntimeEnvironment.getApplication(), "remenber_phone", "13800000000");
        SimLoginActivity a = Robolectric.buildActivity(SimLoginActivity.class).setup().get();
        assertEquals("13800000000", ((EditText) a.findViewById(R.id.et_china_mobile)).getText().toString());

        // Posting message 519 with the account drives the success path directly, without a real
        // login.
        a.handler.sendMessage(a.handler.obtainMessage(519, new CMCCEntity("13800000000", "")));
        shadowOf(Looper.getMainLooper()).idle();
        // On success the result code is 2, with the number in the "phone" extra.
        assertEquals(2, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals("13800000000", result.getStringExtra("phone"));
        assertEquals(a.getString(R.string.click_login_success), toast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void aFailedLoginClosesWithoutResult() {
        SimLoginActivity a = Robolectric.buildActivity(SimLoginActivity.class).setup().get();
        // Message 518 takes the failure path: a failure toast, the result code left at 0, and the
        // page finishes.
        a.handler.sendEmptyMessage(518);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.click_login_failure), toast());
        assertEquals(0, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }
}
