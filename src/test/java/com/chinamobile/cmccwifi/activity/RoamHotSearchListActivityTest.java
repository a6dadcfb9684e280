package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RoamHotSearchListActivityTest {

    /**
     * Each refused search shows a dialog; this reads the message of the latest one.
     */
    private static String tip() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tip_text)).getText().toString();
    }

    @Test
    public void showsThePlaceAndRefusesEmptyKeywords() {
        Hosting.bindService();
        // As the hotspot list of a city starts it.
        Intent in = new Intent().putExtra("countryName", "Japan").putExtra("countryCode", "JP")
                .putExtra("cityName", "Tokyo").putExtra("rates", "1");
        RoamHotSearchListActivity a = Robolectric.buildActivity(RoamHotSearchListActivity.class, in).setup().get();
        assertEquals("Tokyo", ((TextView) a.findViewById(R.id.text_topbar)).getText().toString());

        EditText keywords = (EditText) a.findViewById(R.id.keywords);
        // Only spaces count as no keywords, so the keyword is judged after trimming.
        keywords.setText("   ");
        a.findViewById(R.id.select_btn).performClick();
        assertEquals(a.getString(R.string.not_keywords), tip());

        // Percent signs get their own message, separate from the empty case.
        keywords.setText("%%");
        a.findViewById(R.id.select_btn).performClick();
        assertEquals(a.getString(R.string.not_baifenhao_input), tip());
    }
}
