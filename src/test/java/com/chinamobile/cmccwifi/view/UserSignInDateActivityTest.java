package com.chinamobile.cmccwifi.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.activity.HeldRequests;
import com.chinamobile.cmccwifi.activity.MainActivity;
import com.chinamobile.cmccwifi.activity.MyActivity;
import com.chinamobile.cmccwifi.manager.CMCCApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.zentezo.platform.android.http", shadows = {Hosting.Tabs.class, Hosting.Tab.class,
        Hosting.Group.class, Hosting.TabScreen.class, Hosting.Embedded.class, HeldRequests.class})
public class UserSignInDateActivityTest {

    @Test
    public void signInFromMyTabShowsTheMonthAndItsRulesAndBackCloses() throws Exception {
        Hosting.bindService();
        ((CMCCApplication) RuntimeEnvironment.getApplication()).getCmccManager().getMperferce().offer_wall_num = "13800000000";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.tab_more).performClick();
        MyActivity my = (MyActivity) main.getCurrentActivity();
        my.findViewById(R.id.ll_my_sign).performClick();
        Intent next = shadowOf(my).getNextStartedActivity();
        assertEquals(UserSignInDateActivity.class.getName(), next.getComponent().getClassName());

        UserSignInDateActivity signIn = Robolectric.buildActivity(UserSignInDateActivity.class, next).setup().get();
        // This month's calendar: a cell for each day, after the blank cells before the 1st; the month's sign-ins are asked for.
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        int cells = ((GridView) signIn.findViewById(R.id.date)).getAdapter().getCount();
        assertEquals(first.getActualMaximum(Calendar.DAY_OF_MONTH) + first.get(Calendar.DAY_OF_WEEK) - 1, cells);
        String asked = "https://portal.example:7443/wlanscore/getUserSignInDetails.service";
        for (int i = 0; i < 100 && !HeldRequests.URLS.contains(asked); i++) {
            Thread.sleep(20);
        }
        assertTrue(HeldRequests.URLS.toString(), HeldRequests.URLS.contains(asked));

        signIn.findViewById(R.id.user_signin_area).performClick();
        Intent rules = shadowOf(signIn).getNextStartedActivity();
        assertEquals(UserSignInRuleActivity.class.getName(), rules.getComponent().getClassName());
        UserSignInRuleActivity rule = Robolectric.buildActivity(UserSignInRuleActivity.class, rules).setup().get();
        rule.findViewById(R.id.title_back).performClick();
        assertTrue(rule.isFinishing());

        signIn.findViewById(R.id.title_back).performClick();
        assertTrue(signIn.isFinishing());
    }
}
