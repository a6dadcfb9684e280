package com.chinamobile.cmccwifi.newui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GivePresentCoinActivityTest {

    @Test
    public void givingNeedsAFullNumberAndAnAmountAndBackCloses() {
        Hosting.bindService();
        // As the "more" page's give-coins entry starts it.
        GivePresentCoinActivity give = Robolectric.buildActivity(GivePresentCoinActivity.class, new Intent()).setup().get();
        EditText phone = (EditText) give.findViewById(R.id.phone_num);
        EditText coins = (EditText) give.findViewById(R.id.give_coin_num);
        coins.setText("10");
        phone.setText("1380013800");
        assertFalse(give.findViewById(R.id.give_presentcoin).isEnabled());
        phone.append("0");
        assertTrue(give.findViewById(R.id.give_presentcoin).isEnabled());

        give.findViewById(R.id.title_back).performClick();
        assertTrue(give.isFinishing());
    }
}
