package com.chinamobile.cmccwifi.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.activity.MyActivity;
import com.chinamobile.cmccwifi.activity.MyActivityTest;
import com.chinamobile.cmccwifi.manager.CMCCApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import replacement.Server;

/** The turntable through the server replacement: its rule from the ad service, the draw from the score service. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Hosting.Tabs.class, Hosting.Tab.class, Hosting.Group.class, Hosting.TabScreen.class,
        Hosting.Embedded.class})
public class LuckyTurntableActivityTest {
    // A number of its own, so this test's server entries do not mix with other tests'.
    private static final String NUMBER = "13800000001";

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aDrawCostsItsCoinsShowsThePrizeAndGoesIntoTheWinningRecords() throws Exception {
        // Removes every server entry ending in this number, so balances and draws from earlier
        // runs do not leak in.
        Server.state().keySet().removeIf(key -> key.endsWith(NUMBER));
        Hosting.bindService();
        // As the first start leaves it once the user agrees (WelcomeActivity), which the ad requests need.
        ((CMCCApplication) RuntimeEnvironment.getApplication()).getCmccManager().getMperferce()
                .welcome_versioncode = 701216;
        Hosting.loggedIn(NUMBER);
        MyActivity my = MyActivityTest.myTab();
        my.findViewById(R.id.ll_my_lucky_turntable).performClick();
        Intent next = shadowOf(my).getNextStartedActivity();
        LuckyTurntableActivity wheel = Robolectric.buildActivity(LuckyTurntableActivity.class, next).setup().get();
        // The cost comes from the ad service at 20 coins a draw. The balance reads 120 before any
        // draw.
        assertTrue(Hosting.until(() -> text(wheel, R.id.tv_take_score).equals("每次抽奖将花费20米币")
                && text(wheel, R.id.tv_lucky_score).endsWith("120")));

        wheel.findViewById(R.id.img_point).performClick();
        assertTrue(Hosting.until(() -> Server.state().containsKey("score.draws." + NUMBER)));
        String[] prize = Server.state().get("score.draws." + NUMBER).split("\\|");
        // The draw is stored as fields separated by '|'. Kind 3 pays prize[4] coins back and any
        // other kind pays none, so the balance is 120 - 20 + won, which is 100 + won.
        int won = "3".equals(prize[3]) ? Integer.parseInt(prize[4]) : 0;
        assertEquals(String.valueOf(120 - 20 + won), Server.state().get("score." + NUMBER));
        // The wheel turns once the app's own thread has posted the server's answer, stops, shows the prize and
        // the new balance: the test clock moves on until the prize dialog has come, on the real clock.
        assertTrue(Hosting.until(() -> {
            // The test clock is advanced a second at a time until the dialog appears, because the
            // wheel's animation runs on the main looper.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return wheel.getSupportFragmentManager().findFragmentByTag("lottery") != null;
        }));
        DialogFragment shown = (DialogFragment) wheel.getSupportFragmentManager().findFragmentByTag("lottery");
        // Kind 1 shows no result tip, so prize[7] is compared only for the other kinds.
        if (!"1".equals(prize[3])) {
            TextView tip = (TextView) shown.getDialog().findViewById(R.id.tv_result_tip);
            assertEquals(prize[7], tip.getText().toString());
        }
        // The shown balance catches up only after the wheel has stopped.
        assertTrue(Hosting.until(() -> text(wheel, R.id.tv_lucky_score).endsWith(String.valueOf(100 + won))));

        wheel.findViewById(R.id.tv_record).performClick();
        WinningRecordActivity records = Robolectric.buildActivity(WinningRecordActivity.class,
                shadowOf(wheel).getNextStartedActivity()).setup().get();
        ListView list = (ListView) records.findViewById(R.id.lotterydraw_list);
        assertTrue(Hosting.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        // The first record row and its detail page both show the ticket in prize[6].
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals(prize[6], ((TextView) row.findViewById(R.id.lotteryDraw_Ticket)).getText().toString());
        row.performClick();
        WinningRecordDetailsActivity details = Robolectric.buildActivity(WinningRecordDetailsActivity.class,
                shadowOf(records).getNextStartedActivity()).setup().get();
        assertEquals(prize[6], text(details, R.id.tickets_show));
    }

    @Test
    public void withTooFewCoinsTheWheelSaysSoAndDrawsNothing() throws Exception {
        Server.state().keySet().removeIf(key -> key.endsWith("13900000003"));
        Hosting.bindService();
        ((CMCCApplication) RuntimeEnvironment.getApplication()).getCmccManager().getMperferce()
                .welcome_versioncode = 701216;
        Hosting.loggedIn("13900000003");
        // Started directly rather than from the My tab. For a number with no coins, the balance
        // label ends in score0.
        LuckyTurntableActivity wheel = Robolectric.buildActivity(LuckyTurntableActivity.class).setup().get();
        assertTrue(Hosting.until(() -> text(wheel, R.id.tv_take_score).equals("每次抽奖将花费20米币")
                && text(wheel, R.id.tv_lucky_score).endsWith("score0")));

        wheel.findViewById(R.id.img_point).performClick();
        // With too few coins the click opens the lottery dialog with the cost at once, and no draw
        // reaches the server.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment shown = (DialogFragment) wheel.getSupportFragmentManager().findFragmentByTag("lottery");
        TextView cost = (TextView) shown.getDialog().findViewById(R.id.tv_lottery_score);
        assertEquals("20米币/次", cost.getText().toString());
        assertEquals(null, Server.state().get("score.draws.13900000003"));
    }
}
