package com.chinamobile.cmccwifi.newui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.TextView;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.MoreActivity;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.activity.MainActivity;
import com.chinamobile.cmccwifi.utils.AccountHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import replacement.Server;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Hosting.Tabs.class, Hosting.Tab.class, Hosting.Group.class, Hosting.TabScreen.class,
        Hosting.Embedded.class})
public class GivePresentCoinActivityTest {

    @Test
    public void givingNeedsAFullNumberAndAnAmountAndBackCloses() {
        Hosting.bindService();
        // As the "more" page's give-coins entry starts it.
        GivePresentCoinActivity give = Robolectric.buildActivity(GivePresentCoinActivity.class, new Intent()).setup().get();
        EditText phone = (EditText) give.findViewById(R.id.phone_num);
        EditText coins = (EditText) give.findViewById(R.id.give_coin_num);
        coins.setText("10");
        // The amount is already set, so only the number's length decides the button. Ten digits
        // keep it disabled and the eleventh enables it.
        phone.setText("1380013800");
        assertFalse(give.findViewById(R.id.give_presentcoin).isEnabled());
        phone.append("0");
        assertTrue(give.findViewById(R.id.give_presentcoin).isEnabled());

        give.findViewById(R.id.title_back).performClick();
        assertTrue(give.isFinishing());
    }

    /** The older version's "more" page (a page of the main screen), its give-coins entry. */
    private static GivePresentCoinActivity open() throws Exception {
        // Built without setup; only its local activity manager is used to host the "more" page.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
        main.getLocalActivityManager().startActivity("more", new Intent(main, MoreActivity.class));
        // Runs the main looper's pending work so the "more" page is ready before its entry is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.getLocalActivityManager().getActivity("more").findViewById(R.id.give_coin_linear).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        GivePresentCoinActivity give = Robolectric.buildActivity(GivePresentCoinActivity.class, next).setup().get();
        // The balance is loaded asynchronously; the trailing 米 marks it as shown.
        assertTrue(Hosting.until(() -> text(give, R.id.coin_num).endsWith("米")));
        return give;
    }

    private static String text(GivePresentCoinActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void give(GivePresentCoinActivity a, String coins, String number) {
        ((EditText) a.findViewById(R.id.give_coin_num)).setText(coins);
        ((EditText) a.findViewById(R.id.phone_num)).setText(number);
        a.findViewById(R.id.give_presentcoin).performClick();
    }

    @Test
    public void coinsGoToTheOtherNumbersAndNotMoreThanTheBalance() throws Exception {
        for (String n : new String[] {"13800000001", "13800000002", "13900000003"}) {
            // Drops the server's stored state for these three numbers so every score starts from
            // the server's defaults.
            Server.state().keySet().removeIf(key -> key.endsWith(n));
        }
        Hosting.bindService();
        // Clears the AccountHelper singleton so the login below is not served from an account left
        // by an earlier test.
        ReflectionHelpers.setStaticField(AccountHelper.class, "instance", null);
        Hosting.loggedIn("13800000001");
        GivePresentCoinActivity give = open();
        // Example: 120 - 20 = 100 after the first gift, and 100 - 30 = 70 after the second.
        assertEquals("120米", text(give, R.id.coin_num));
        give(give, "20", "13800000002");
        assertTrue(Hosting.until(() -> "100米".equals(text(give, R.id.coin_num))));
        DialogFragment done = (DialogFragment) give.getSupportFragmentManager()
                .findFragmentByTag("GivePresentCoinDialogFragment");
        TextView given = (TextView) done.getView().findViewById(R.id.give_coin_tv);
        assertTrue(given.getText().toString().contains("13800000002"));
        // Closing the confirmation dialog also finishes the activity, so the second gift needs a
        // fresh open().
        done.getView().findViewById(R.id.iv_close).performClick();
        assertTrue(give.isFinishing());
        assertEquals("50", Server.state().get("score.13800000002"));

        GivePresentCoinActivity again = open();
        give(again, "30", "13900000003");
        assertTrue(Hosting.until(() -> "70米".equals(text(again, R.id.coin_num))));
        assertEquals("30", Server.state().get("score.13900000003"));

        // The give button drops a tap within 300 ms of the one before.
        Thread.sleep(400);
        // 500 exceeds the balance of 70. A toast must report it, and neither stored score may
        // change.
        give(again, "500", "13800000002");
        assertTrue(Hosting.until(() -> ShadowToast.getLatestToast() != null && "you have only 70 coins".equals(
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message)).getText()
                        .toString())));
        assertEquals("70", Server.state().get("score.13800000001"));
        assertEquals("50", Server.state().get("score.13800000002"));
    }
}
