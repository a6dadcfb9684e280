package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import replacement.Server;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Hosting.Tabs.class, Hosting.Tab.class, Hosting.Group.class, Hosting.TabScreen.class,
        Hosting.Embedded.class})
public class MyGetCoinActivityTest {

    /** As the user with the number logged in: the main screen, its My tab, my coins. */
    public static ExchangeScoreActivity coinsPage(String number) {
        Hosting.bindService();
        Hosting.loggedIn(number);
        MyActivity my = MyActivityTest.myTab();
        my.findViewById(R.id.ll_my_coin).performClick();
        return Robolectric.buildActivity(ExchangeScoreActivity.class, shadowOf(my).getNextStartedActivity()).setup()
                .get();
    }

    @Test
    public void theMyTabsCoinsPageListsTheCoinsGotNewestFirst() throws Exception {
        // Server state is shared by all tests. This drops every key for this number so that
        // records from earlier runs cannot change the counts.
        Server.state().keySet().removeIf(key -> key.endsWith("13800000002"));
        Server.state().put("score.13800000002", "85");
        // There are three records. The two with 1 in the second field, worth 5 and 50, are the
        // income rows. So the list below has 2 rows, and the newest, +50, comes first.
        Server.state().put("score.records.13800000002", "2024-06-01 08:00:00|1|5|daily sign-in\n"
                + "2024-06-02 09:00:00|0|20|turntable draw\n2024-06-03 10:00:00|1|50|share code WLAN2024");
        ExchangeScoreActivity coins = coinsPage("13800000002");
        TextView balance = (TextView) coins.findViewById(R.id.my_exchange_score);
        // The balance is loaded in the background and shown with the 米币 suffix, so this polls.
        assertTrue(Hosting.until(() -> "85米币".equals(balance.getText().toString())));

        coins.findViewById(R.id.exchange_score_record).performClick();
        MyGetCoinActivity a = Robolectric.buildActivity(MyGetCoinActivity.class,
                shadowOf(coins).getNextStartedActivity()).setup().get();
        assertEquals(a.getString(R.string.activity_coin_src),
                ((TextView) a.findViewById(R.id.activity_my_coin_src_tv)).getText().toString());
        ListView list = (ListView) a.findViewById(R.id.coin_record_list_view);
        assertTrue(Hosting.until(() -> list.getAdapter() != null));
        // the income records only, all on one page
        assertEquals(2, list.getAdapter().getCount());
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("+50", ((TextView) row.findViewById(R.id.tv_coin_count)).getText().toString());
        assertEquals("share code WLAN2024", ((TextView) row.findViewById(R.id.tv_coin_des)).getText().toString());
    }

    @Test
    public void withNoNumberLoggedInTheServicesRefusalShowsAndTheScreenCloses() throws Exception {
        Hosting.bindService();
        // No number is logged in, so the service refuses the request. The screen shows that
        // refusal as a toast and closes itself.
        MyGetCoinActivity a = Robolectric.buildActivity(MyGetCoinActivity.class,
                new Intent().putExtra("type", 1)).setup().get();
        assertTrue(Hosting.until(a::isFinishing));
        assertEquals("no number logged in",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message)).getText().toString());
    }
}
