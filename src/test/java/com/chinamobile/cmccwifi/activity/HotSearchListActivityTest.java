package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.chinamobile.cmccwifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HotSearchListActivityTest {

    private HotSearchListActivity open() throws Exception {
        // The city list that the start fills from the bundled data.
        CitySelectorActivityTest.bundledCities();
        return Robolectric.buildActivity(HotSearchListActivity.class).setup().get();
    }

    @Test
    public void opensOnTheFirstBundledCityWhoseTapOpensTheCitySelector() throws Exception {
        HotSearchListActivity a = open();
        assertEquals("北京", ((TextView) a.findViewById(R.id.city_text)).getText().toString());
        a.findViewById(R.id.city_text).performClick();
        assertEquals(CitySelectorActivity.class.getName(),
                shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void emptyOrPercentOnlyKeywordsAreNotSearched() throws Exception {
        HotSearchListActivity a = open();
        ((EditText) a.findViewById(R.id.keywords)).setText(" ");
        a.findViewById(R.id.select_btn).performClick();
        Dialog empty = ReflectionHelpers.getField(a, "progressDialog");
        assertTrue(empty.isShowing());
        assertEquals(null, ReflectionHelpers.getField(a, "searchKeyword"));

        ((EditText) a.findViewById(R.id.keywords)).setText("%%");
        a.findViewById(R.id.select_btn).performClick();
        Dialog percent = ReflectionHelpers.getField(a, "progressDialog");
        assertTrue(percent != empty && percent.isShowing());
        assertEquals("", ReflectionHelpers.getField(a, "searchKeyword"));
    }
}
