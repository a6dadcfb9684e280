/*
 * Drives the offer wall screen under Robolectric, using the Hosting shadows for the tab and
 * embedded containers. replacement.Server keeps per-number state such as each number's score.
 * openedFromTheCoinsPage opens the coins page for NUMBER and waits until the client configuration
 * has switched exchanging on. It then taps the novice present entry and builds the offer wall from
 * the intent that tap started. The tests either buy a package with coins and check the score the
 * server keeps, or turn on airplane mode with Wi-Fi off and check the dialog a login tap shows.
 */
package com.chinamobile.cmccwifi.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.activity.ExchangeScoreActivity;
import com.chinamobile.cmccwifi.activity.MyGetCoinActivityTest;
import com.chinamobile.cmccwifi.utils.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import replacement.Server;

/** The offer wall: its packages from the ad service, bought with the coins of the score service. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Hosting.Tabs.class, Hosting.Tab.class, Hosting.Group.class, Hosting.TabScreen.class,
        Hosting.Embedded.class})
public class OfferWallActivityNewTest {
    // Used as the suffix of this number's keys in Server.state, so a test can remove all of them
    // by suffix.
    private static final String NUMBER = "13800000002";

    @Test
    public void thePackagesShowAndOneTheCoinsCoverIsBoughtOnceOnly() throws Exception {
        // Drops every entry left for this number by earlier runs, then sets the score to 15 coins.
        Server.state().keySet().removeIf(key -> key.endsWith(NUMBER));
        Server.state().put("score." + NUMBER, "15");
        OfferWallActivityNew wall = openedFromTheCoinsPage();

        ListView list = (ListView) wall.findViewById(R.id.lv_can_exchange_cards);
        // Three packages are listed, and the first one's summary carries the expected text.
        assertTrue(Hosting.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3
                && "6 minutes of WLAN after login".equals(((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.tv_card_summary)).getText().toString())));
        // 15 coins: the 10-coin package can be bought, the 50-coin one not.
        assertTrue(Hosting.until(() -> list.getAdapter().getView(0, null, list).findViewById(R.id.btn_progress)
                .isEnabled()));
        assertFalse(list.getAdapter().getView(1, null, list).findViewById(R.id.btn_progress).isEnabled());

        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_progress).performClick();
        // The buy button started OfferWallExchangeActivity, and its intent is replayed to build
        // that screen.
        Intent next = shadowOf(wall).getNextStartedActivity();
        OfferWallExchangeActivity buy = Robolectric.buildActivity(OfferWallExchangeActivity.class, next).setup().get();
        buy.findViewById(R.id.btn_exchange).performClick();
        // At once, before the exchange's thread reports: a second quick tap finds the button off.
        assertFalse(buy.findViewById(R.id.btn_exchange).isEnabled());
        // 15 − 10 = 5 coins are left in the server's state after the exchange.
        assertTrue(Hosting.until(() -> "5".equals(Server.state().get("score." + NUMBER))));
        assertTrue(Hosting.until(() -> buy.getString(R.string.tip_exchange_score_success).equals(tip())));
        // Once more: 5 coins are too few, and the service's refusal shows.
        buy.findViewById(R.id.btn_exchange).performClick();
        assertTrue(Hosting.until(() -> "you have only 5 coins".equals(tip())));
        // The refused exchange leaves the score at 5.
        assertEquals("5", Server.state().get("score." + NUMBER));
    }

    /** Opened from the coins page, on its own: in flight mode with Wi-Fi off, a tap on login tells why in a dialog. */
    @Test
    public void onItsOwnInFlightModeTheLoginTapTellsWhy() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        OfferWallActivityNew wall = openedFromTheCoinsPage();
        // Airplane mode is set through Settings.System and Wi-Fi is switched off through
        // WifiManager, both before the tap.
        Settings.System.putInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        // The login button lives in the fragment held in offerwall_fragment_content, so it is
        // reached through the fragment manager.
        wall.getSupportFragmentManager().findFragmentById(R.id.offerwall_fragment_content).getView()
                .findViewById(R.id.btn_start_login).performClick();
        // The tip_text check comes first so that tip() is only read on a dialog that has that
        // view; otherwise getText would throw on null.
        assertTrue(Hosting.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tip_text) != null
                && "飞行模式下无法打开wifi,请关闭飞行模式".equals(tip())));
    }

    /** The offer wall as the coins page opens it, on its own. */
    private static OfferWallActivityNew openedFromTheCoinsPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Builds the coins screen for this number through the helper in MyGetCoinActivityTest.
        ExchangeScoreActivity coins = MyGetCoinActivityTest.coinsPage(NUMBER);
        // The main screen asked for the client configuration: the list comes from the service, exchanging is open.
        assertTrue(Hosting.until(() -> SharedPrefs.getBoolean(app,
                "share_prefer_cmcc_web_free_exchange_is_available", false)));
        // Tapping the novice present entry starts the offer wall, and its intent is passed to
        // buildActivity.
        coins.findViewById(R.id.novice_present).performClick();
        return Robolectric.buildActivity(OfferWallActivityNew.class,
                shadowOf(coins).getNextStartedActivity()).setup().get();
    }

    // Text of tip_text in the latest dialog, or null when no dialog has been shown.
    private static String tip() {
        return ShadowDialog.getLatestDialog() == null ? null
                : ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tip_text)).getText().toString();
    }
}
