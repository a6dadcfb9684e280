package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.PerferceConfiger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MarketInfoSettingActivityTest {

    @Test
    public void switchTogglesTheSavedPreferenceBothWays() {
        Hosting.bindService();
        PerferceConfiger pref = ((CMCCApplication) RuntimeEnvironment.getApplication()).getCmccManager().getMperferce();
        // Forced off before the screen is built, so the description starts as the "off" text. pref
        // is the live object the screen writes to, so the asserts see each toggle.
        pref.is_market_info_switch_on = false;
        MarketInfoSettingActivity a = Robolectric.buildActivity(MarketInfoSettingActivity.class).setup().get();
        TextView description = (TextView) a.findViewById(R.id.description);
        assertEquals(a.getString(R.string.market_info_turn_off_description), description.getText().toString());

        a.findViewById(R.id.market_info_switch).performClick();
        assertTrue(pref.is_market_info_switch_on);
        assertEquals(a.getString(R.string.market_info_turn_on_description), description.getText().toString());

        // A second click turns it back off and restores the "off" description.
        a.findViewById(R.id.market_info_switch).performClick();
        assertFalse(pref.is_market_info_switch_on);
        assertEquals(a.getString(R.string.market_info_turn_off_description), description.getText().toString());
    }
}
