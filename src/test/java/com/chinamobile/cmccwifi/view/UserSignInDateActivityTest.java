package com.chinamobile.cmccwifi.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.activity.MyActivity;
import com.chinamobile.cmccwifi.activity.MyActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import replacement.Server;

/** The daily sign-in through the server replacement's score service (replacement.Score). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Hosting.Tabs.class, Hosting.Tab.class, Hosting.Group.class, Hosting.TabScreen.class,
        Hosting.Embedded.class})
public class UserSignInDateActivityTest {
    private static final String NUMBER = "13900000003";

    // Waits for the dialog tagged checkinSuccess, which appears once the service answers, then
    // returns its message. Refusals use the same tag.
    private static String dialogText(UserSignInDateActivity signIn) throws Exception {
        assertTrue(Hosting.until(() -> signIn.getSupportFragmentManager().findFragmentByTag("checkinSuccess") != null));
        DialogFragment dialog = (DialogFragment) signIn.getSupportFragmentManager().findFragmentByTag("checkinSuccess");
        return ((TextView) dialog.getDialog().findViewById(R.id.checkin_info)).getText().toString();
    }

    @Test
    public void signingInFromTheMyTabMarksTodayAndPaysOnceADay() throws Exception {
        // Clears this number's server entries, so the balance starts from nothing.
        Server.state().keySet().removeIf(key -> key.endsWith(NUMBER));
        Hosting.bindService();
        Hosting.loggedIn(NUMBER);
        MyActivity my = MyActivityTest.myTab();
        my.findViewById(R.id.ll_my_sign).performClick();
        Intent next = shadowOf(my).getNextStartedActivity();
        assertEquals(UserSignInDateActivity.class.getName(), next.getComponent().getClassName());

        UserSignInDateActivity signIn = Robolectric.buildActivity(UserSignInDateActivity.class, next).setup().get();
        Button checkIn = (Button) signIn.findViewById(R.id.checkin);
        checkIn.performClick();
        // One sign-in pays 5 coins.
        assertEquals("signed in: 5 coins", dialogText(signIn));
        assertEquals("5", Server.state().get("score." + NUMBER));
        // The month's sign-ins come back with today in them: its cell is marked and the button says so.
        GridView month = (GridView) signIn.findViewById(R.id.date);
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // The grid starts on Sunday, with blanks before the 1st. For example, a month starting on
        // Wednesday (DAY_OF_WEEK 4) puts day 10 at position 10 + 4 - 2 = 12.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + first.get(Calendar.DAY_OF_WEEK) - 2;
        assertTrue(Hosting.until(() -> month.getAdapter().getView(today, null, month)
                .findViewById(R.id.user_signin_already_iv).getVisibility() == View.VISIBLE));
        assertFalse(checkIn.isEnabled());
        // The month's days signed and coins got from them.
        assertEquals("user sign day coin 1 5米币",
                ((TextView) signIn.findViewById(R.id.user_signin_day)).getText().toString());
        assertEquals("已签到", checkIn.getText().toString());

        // Tapped again the same day (on a fresh screen, before its calendar is back): the service's own answer.
        UserSignInDateActivity again = Robolectric.buildActivity(UserSignInDateActivity.class, next).setup().get();
        again.findViewById(R.id.checkin).performClick();
        assertEquals("already signed in today, come back tomorrow", dialogText(again));
        assertEquals("5", Server.state().get("score." + NUMBER));

        // The rules page opens from the sign-in area, and each page's back button finishes it.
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
