package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.manager.CMCCApplication;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Sets the saved re-login number before the activity is built, because the login way shown
     * first depends on it. The wait returns after 5 seconds even if the login view never appears,
     * so the callers' asserts report the failure.
     */
    private LoginActivity open(String reLoginNum) throws Exception {
        Hosting.bindService();
        ((CMCCApplication) RuntimeEnvironment.getApplication()).getCmccManager().getMperferce().re_login_num = reLoginNum;
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The number prefetch runs on its own thread; the login view shows when it reports back.
        long end = System.currentTimeMillis() + 5000;
        // idle() runs what the prefetch thread posted to the main looper. The real sleep gives
        // that thread time to post.
        while (a.findViewById(R.id.ll_login_activity).getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return a;
    }

    private static String title(LoginActivity a) {
        return ((TextView) a.findViewById(R.id.text_topbar)).getText().toString();
    }

    /**
     * Handles message 513 the way the tests treat a failed login. The looper then moves ahead 3
     * seconds so that any follow-up posted with a delay runs before the next assert.
     */
    private static void fail(LoginActivity a) {
        a.handler.sendEmptyMessage(513);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void eachFailureStepsDownToTheNextLoginWay() throws Exception {
        // With a saved number, one-key login comes first and the number is shown.
        LoginActivity a = open("13800000000");
        assertEquals("一键登录", title(a));
        assertEquals("13800000000", ((TextView) a.findViewById(R.id.tv_china_mobile)).getText().toString());
        fail(a);
        assertEquals("SIM认证登录", title(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.bt_sim_logine_submit).getVisibility());
        fail(a);
        assertEquals("验证码登录", title(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.verify_edit_layout).getVisibility());

        ((EditText) a.findViewById(R.id.et_mobile)).setText("13800000000");
        ((EditText) a.findViewById(R.id.et_verify)).setText("");
        // Submitting with an empty code only shows the input_verify toast and leaves the screen
        // open.
        a.findViewById(R.id.tv_login_submit).performClick();
        TextView tip = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message);
        assertEquals(a.getString(R.string.input_verify), tip.getText().toString());
        assertFalse(a.isFinishing());
    }

    @Test
    public void withoutSavedNumberSimLoginComesFirstAndTheAgreementOpens() throws Exception {
        // An empty saved number skips one-key login, so SIM login is the first way shown.
        LoginActivity a = open("");
        assertEquals("SIM认证登录", title(a));
        a.findViewById(R.id.user_agreement).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://wlan.operator.example/portal/yhxy/index.html", next.getStringExtra("url"));
    }
}
