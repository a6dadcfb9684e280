package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReConnActivityTest {

    private ReConnActivity open() {
        Hosting.bindService();
        return Robolectric.buildActivity(ReConnActivity.class).setup().get();
    }

    @Test
    public void yesAnswersReconnect() {
        ReConnActivity a = open();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.reconnection), ((TextView) d.findViewById(R.id.tip_text)).getText().toString());
        // button1 (yes) gives RESULT_OK with re_connect_and_login set and no application_exit.
        d.findViewById(R.id.button1).performClick();
        Intent result = shadowOf(a).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(result.getBooleanExtra("re_connect_and_login", false));
        assertFalse(result.hasExtra("application_exit"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void noAndCancelAnswerExit() {
        ReConnActivity a = open();
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("application_exit", false));

        // A fresh activity, since the first one is already finishing.
        ReConnActivity b = open();
        ShadowDialog.getLatestDialog().cancel();
        // Dialog.cancel delivers its cancel through a posted message, so the looper must idle
        // before the result is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(b).getResultIntent().getBooleanExtra("application_exit", false));
        assertTrue(b.isFinishing());
    }
}
