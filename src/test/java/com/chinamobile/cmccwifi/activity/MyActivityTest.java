package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.manager.CMCCApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import replacement.Server;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Hosting.Tabs.class, Hosting.Tab.class, Hosting.Group.class, Hosting.TabScreen.class, Hosting.Embedded.class})
public class MyActivityTest {

    /** As the user: the main screen (the service bound before), its My tab. */
    public static MyActivity myTab() {
        // Idling lets the main screen's posted setup finish before the My tab is picked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.tab_more).performClick();
        return (MyActivity) main.getCurrentActivity();
    }

    private MyActivity openTab() {
        Hosting.bindService();
        return myTab();
    }

    @Test
    public void theTabShowsTheLoggedInNumberAndItsCoinsFromTheScoreService() throws Exception {
        Server.state().put("score.13800000002", "30");
        Hosting.bindService();
        Hosting.loggedIn("13800000002");
        MyActivity my = myTab();
        assertEquals("138****0002", ((TextView) my.findViewById(R.id.tv_account_info)).getText().toString());
        TextView coins = (TextView) my.findViewById(R.id.tv_coin_count);
        assertTrue(Hosting.until(() -> "30".equals(coins.getText().toString())));
    }

    @Test
    public void packageEntryOpensThePackageManager() {
        MyActivity my = openTab();
        View row = my.findViewById(R.id.ll_my_package);
        shadowOf(Looper.getMainLooper()).idle();
        // The row must be laid out and visible with a height, not just present in the tree.
        assertTrue(row.isShown() && row.getHeight() > 0);
        row.performClick();
        assertEquals(ManagerSetActivity.class.getName(),
                shadowOf(my).getNextStartedActivity().getComponent().getClassName());
        // Back on the tab must not close it.
        my.onBackPressed();
        assertFalse(my.isFinishing());
    }

    @Test
    public void coinsAskForLoginFirstAndOpenAfterIt() throws Exception {
        MyActivity my = openTab();
        ((CMCCApplication) RuntimeEnvironment.getApplication()).getCmccManager().getMperferce().offer_wall_num = "";
        my.findViewById(R.id.ll_my_coin).performClick();
        ShadowActivity.IntentForResult login = shadowOf(my).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(801, login.requestCode);

        // The login screen answers with result code 801; the interrupted action is then replayed.
        ((CMCCApplication) RuntimeEnvironment.getApplication()).getCmccManager().getMperferce().offer_wall_num = "13800000000";
        Thread.sleep(320);
        // 801 is used both as the request code and as the login screen's result code.
        my.onActivityResult(801, 801, new Intent().putExtra("phone", "13800000000"));
        assertEquals(ExchangeScoreActivity.class.getName(),
                shadowOf(my).getNextStartedActivity().getComponent().getClassName());
    }

    /** The quick-login core and its wrapper are process-wide: each test starts with the phone it sets up. */
    @Before
    public void freshLoginCore() {
        // Both helpers keep a process-wide instance. Clearing them makes each test build a fresh
        // one against its own phone setup.
        ReflectionHelpers.setStaticField(com.cmic.cmccssolibrary.auth.AuthnHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(com.cmic.sso.sdk.auth.AuthnHelper.class, "instance", null);
    }

    private static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Gives at most 250 rounds of 50 ms looper time plus 20 ms real sleep, which is 12.5 s
        // simulated and about 5 s real. It returns quietly on timeout, so the caller's assert
        // reports it.
        for (int i = 0; i < 250 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    private static String tip() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message)).getText().toString();
    }

    /** The login screen the entry asked for, shown once its SIM prefetch is done, terms agreed. */
    private static LoginActivity login(ShadowActivity.IntentForResult asked) throws Exception {
        assertEquals(LoginActivity.class.getName(), asked.intent.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, asked.intent).setup().get();
        idleUntil(() -> login.findViewById(R.id.ll_login_activity).getVisibility() == View.VISIBLE);
        ((CheckBox) login.findViewById(R.id.cb_agree)).setChecked(true);
        return login;
    }

    /** The login screen's answer goes back to the tab, which shows the number logged in. */
    private static String answered(MyActivity my, ShadowActivity.IntentForResult asked, LoginActivity login) throws Exception {
        idleUntil(login::isFinishing);
        // The tab treats only result code 801 as a login. Any other code would leave the number
        // unshown.
        assertEquals(801, shadowOf(login).getResultCode());
        my.onActivityResult(asked.requestCode, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) my.findViewById(R.id.tv_account_info)).getText().toString();
    }

    @Test
    public void signInWhileLoggedOutLogsInWithThePhonesSim() throws Exception {
        // The phone's SIM is one the operator's sign-on server knows (stubs/server/data/sims.txt).
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // The sign-on server knows this subscriber ID, so the SIM login succeeds.
        shadowOf(tm).setSubscriberId("460001234567890");
        MyActivity my = openTab();
        my.findViewById(R.id.ll_my_sign).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(my).getNextStartedActivityForResult();
        LoginActivity login = login(asked);
        assertEquals("SIM认证登录", ((TextView) login.findViewById(R.id.text_topbar)).getText().toString());

        ((EditText) login.findViewById(R.id.et_mobile)).setText("13800000001");
        login.findViewById(R.id.bt_sim_logine_submit).performClick();
        assertEquals("138****0001", answered(my, asked, login));
    }

    @Test
    public void signInWhileLoggedOutLogsInWithAnSmsCode() throws Exception {
        MyActivity my = openTab();
        my.findViewById(R.id.ll_my_coin).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(my).getNextStartedActivityForResult();
        LoginActivity login = login(asked);
        EditText number = (EditText) login.findViewById(R.id.et_mobile);
        // The phone has no SIM the network knows: the SIM login fails and the SMS code login follows.
        number.setText("13800000002");
        // This number has no known SIM, so the SIM login fails and the SMS code login takes over.
        login.findViewById(R.id.bt_sim_logine_submit).performClick();
        idleUntil(() -> "验证码登录".contentEquals(((TextView) login.findViewById(R.id.text_topbar)).getText()));
        assertEquals("验证码登录", ((TextView) login.findViewById(R.id.text_topbar)).getText().toString());

        // An empty number stops at the input_num toast and requests no code.
        number.setText("");
        login.findViewById(R.id.tv_get_verify).performClick();
        assertEquals(login.getString(R.string.input_num), tip());
        number.setText("13800000002");
        login.findViewById(R.id.tv_get_verify).performClick();
        // The code is sent in the background. The server keeps it under this key.
        idleUntil(() -> Server.state().containsKey("signon.sms.13800000002"));
        // Submitting before a code is typed only shows the input_verify toast.
        login.findViewById(R.id.tv_login_submit).performClick();
        assertEquals(login.getString(R.string.input_verify), tip());

        String code = Server.state().get("signon.sms.13800000002");
        // A mistyped code is refused by the sign-on server; the code sent stays good.
        EditText verify = (EditText) login.findViewById(R.id.et_verify);
        // The wrong code is picked so that it always differs from the code sent.
        verify.setText(code.equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.tv_login_submit).performClick();
        idleUntil(() -> login.getString(R.string.click_login_failure).equals(tip()));
        assertEquals(login.getString(R.string.click_login_failure), tip());
        // A refused code clears the field, but the code sent stays valid for the next try.
        assertEquals("", verify.getText().toString());

        verify.setText(code);
        login.findViewById(R.id.tv_login_submit).performClick();
        assertEquals("138****0002", answered(my, asked, login));
    }
}
