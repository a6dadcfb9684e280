package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class RoamListActivityTest {

    @Test
    public void searchOpensWithThePlaceAndItsPickIsPassedBack() {
        Hosting.bindService();
        // As the city list starts it for "all cities" of a country.
        Intent in = new Intent().putExtra("countryName", "Japan").putExtra("countryCode", "JP")
                .putExtra("rates", "1").putExtra("cityName", "");
        RoamListActivity a = Robolectric.buildActivity(RoamListActivity.class, in).setup().get();
        assertEquals("Japan", ((TextView) a.findViewById(R.id.text_topbar)).getText().toString());

        a.findViewById(R.id.keywords).performClick();
        ShadowActivity.IntentForResult search = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(RoamHotSearchListActivity.class.getName(), search.intent.getComponent().getClassName());
        // The search must keep the country code and rates it was opened with, or it looks in the
        // wrong place.
        assertEquals("JP", search.intent.getStringExtra("countryCode"));
        assertEquals("1", search.intent.getStringExtra("rates"));

        Intent picked = new Intent().putExtra("ssid", "CMCC");
        shadowOf(a).receiveResult(search.intent, Activity.RESULT_OK, picked);
        // The pick is passed back with result code 111, not RESULT_OK; the city list expects that
        // code.
        assertEquals(111, shadowOf(a).getResultCode());
        assertEquals("CMCC", shadowOf(a).getResultIntent().getStringExtra("ssid"));
        assertTrue(a.isFinishing());
    }
}
