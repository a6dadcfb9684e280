package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowActivity;

import replacement.Server;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Hosting.Tabs.class, Hosting.Tab.class, Hosting.Group.class, Hosting.TabScreen.class, Hosting.Embedded.class})
public class MyActivityTest {

    private MyActivity openTab() {
        Hosting.bindService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.tab_more).performClick();
        return (MyActivity) main.getCurrentActivity();
    }

    @Test
    public void theTabShowsTheLoggedInNumberAndItsCoinsFromTheScoreService() throws Exception {
        Server.state().put("score.13800000002", "30");
        Hosting.bindService();
        Hosting.loggedIn("13800000002");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_more).performClick();
        MyActivity my = (MyActivity) main.getCurrentActivity();
        assertEquals("138****0002", ((TextView) my.findViewById(R.id.tv_account_info)).getText().toString());
        TextView coins = (TextView) my.findViewById(R.id.tv_coin_count);
        assertTrue(Hosting.until(() -> "30".equals(coins.getText().toString())));
    }

    @Test
    public void packageEntryOpensThePackageManager() {
        MyActivity my = openTab();
        my.findViewById(R.id.ll_my_package).performClick();
        assertEquals(ManagerSetActivity.class.getName(),
                shadowOf(my).getNextStartedActivity().getComponent().getClassName());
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
        my.onActivityResult(801, 801, new Intent().putExtra("phone", "13800000000"));
        assertEquals(ExchangeScoreActivity.class.getName(),
                shadowOf(my).getNextStartedActivity().getComponent().getClassName());
    }
}
