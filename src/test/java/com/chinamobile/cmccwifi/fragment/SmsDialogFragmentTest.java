package com.chinamobile.cmccwifi.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.activity.ManagerSetActivity;
import com.chinamobile.cmccwifi.manager.CMCCApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The SMS login dialog as the package screen opens it: its VerifyFragment's button while no number is verified. */
@RunWith(RobolectricTestRunner.class)
public class SmsDialogFragmentTest {

    private ManagerSetActivity screen;

    /**
     * The SIM state is set before the screen opens, since it decides which login buttons the
     * dialog shows. An empty offer_wall_num keeps the verify button on the screen.
     */
    private SmsDialogFragment open(int simState) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(simState);
        Hosting.bindService();
        ((CMCCApplication) app).getCmccManager().getMperferce().offer_wall_num = "";
        screen = Robolectric.buildActivity(ManagerSetActivity.class).setup().get();
        screen.findViewById(R.id.btn_verify).performClick();
        screen.getSupportFragmentManager().executePendingTransactions();
        SmsDialogFragment dialog = (SmsDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("sms");
        assertNotNull(dialog);
        return dialog;
    }

    private static View view(SmsDialogFragment f, int id) {
        return f.getDialog().findViewById(id);
    }

    /**
     * Every rejected submit is reported by a toast, so the latest toast text is the verdict.
     */
    private static String submit(SmsDialogFragment f, String phone, String code) {
        ((TextView) view(f, R.id.et_phone_num)).setText(phone);
        ((TextView) view(f, R.id.et_verify)).setText(code);
        view(f, R.id.btn_confirm).performClick();
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message)).getText().toString();
    }

    @Test
    public void withoutSimOnlyTheSmsLoginIsOfferedAndCancelCloses() {
        SmsDialogFragment f = open(TelephonyManager.SIM_STATE_ABSENT);
        // With no SIM, both the one-click and the SIM login are hidden.
        assertEquals(View.GONE, view(f, R.id.btn_one_click_login).getVisibility());
        assertEquals(View.GONE, view(f, R.id.btn_sim_login).getVisibility());
        view(f, R.id.btn_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getDialog() may be null after dismissal, so both cases count as closed.
        assertFalse(f.getDialog() != null && f.getDialog().isShowing());
    }

    @Test
    public void withSimOneClickLoginIsOffered() {
        SmsDialogFragment f = open(TelephonyManager.SIM_STATE_READY);
        assertEquals(View.VISIBLE, view(f, R.id.btn_one_click_login).getVisibility());
    }

    @Test
    public void inputIsCheckedBeforeAnyRequest() {
        SmsDialogFragment f = open(TelephonyManager.SIM_STATE_ABSENT);
        // Each case fails on its first broken rule, and later cases fill in every earlier field:
        // empty number, empty code, malformed number (12345), then the agreement.
        assertEquals(screen.getString(R.string.input_num), submit(f, "", "1234"));
        assertEquals(screen.getString(R.string.input_verify), submit(f, "13800138000", ""));
        assertEquals("您输入的手机号码不正确，请重新输入", submit(f, "12345", "1234"));
        // With the agreement not ticked nothing is sent either.
        assertEquals(screen.getString(R.string.disagree_yhxy_yszc), submit(f, "13800138000", "1234"));

        // For the same input the no-internet toast replaces the agreement toast once the network
        // is down, so connectivity is checked before the agreement.
        NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(down);
        assertEquals(screen.getString(R.string.score_no_internet), submit(f, "13800138000", "1234"));
        // After a rejected submit, confirm stays enabled so the user can retry.
        assertEquals(true, view(f, R.id.btn_confirm).isEnabled());
    }
}
