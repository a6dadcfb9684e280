package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.datamodule.CountryModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class RoamingRatesSearchActivityTest {

    @Test
    public void aPlaceFromTheRoamingListShowsItsRates() throws Exception {
        RoamingHotspotActivity2Test.clear();
        RoamingHotspotActivity2Test.country("FR", "France", "Orange");
        // as the roaming place list opens it for a place without cities
        Intent in = new Intent().putExtra("extra_roaming_hotspot", true)
                .putExtra("selected_country", new CountryModule("FR", "France", "France-cn", "", "", "", "1"));
        RoamingRatesSearchActivity a = Robolectric.buildActivity(RoamingRatesSearchActivity.class, in).setup().get();
        assertEquals("France", ((EditText) a.findViewById(R.id.et_choose_city)).getText().toString());
        assertEquals("France|Orange\n", RoamingRatesActivityTest.firstRate(a));
    }

    @Test
    public void aWholeCountryListsItsCitiesPageByPage() throws Exception {
        RoamingHotspotActivity2Test.clear();
        RoamingHotspotActivity2Test.country("JP", "Japan", "Wi2");
        // Twelve cities, City10 to City21: a page of 10 and a second page of 2.
        for (int i = 10; i < 22; i++) {
            RoamingHotspotActivity2Test.city("JP", "City" + i, "");
        }
        // as the city list opens it for "all cities" of a country
        Intent in = new Intent().putExtra("extra_roaming_hotspot", false)
                .putStringArrayListExtra("selected_city", new ArrayList<>(Arrays.asList("Japan", "JP", "")));
        RoamingRatesSearchActivity a = Robolectric.buildActivity(RoamingRatesSearchActivity.class, in).setup().get();
        assertEquals("Japan", ((EditText) a.findViewById(R.id.et_choose_city)).getText().toString());
        String first = RoamingRatesActivityTest.firstRate(a);
        // Only the prefix is checked, since the city that comes first is not fixed here.
        assertTrue(first, first.startsWith("Japan / City") && first.endsWith("|Wi2\n"));
        BaseAdapter rates = ReflectionHelpers.getField(a, "adapter");
        assertEquals(10, rates.getCount());

        // scrolled to the end of the first of two pages: the second is added
        ListView list = (ListView) a.findViewById(R.id.roam_rates_list_view);
        // The first visible row is 0 and the visible count equals the total, so the last row is on
        // screen and the next page is loaded.
        a.onScroll(list, 0, list.getCount(), list.getCount());
        // Polls up to 10 s, because the second page loads off the main thread.
        for (int i = 0; i < 500 && rates.getCount() < 12; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(12, rates.getCount());
        Set<String> cities = new HashSet<>();
        for (int i = 0; i < 12; i++) {
            cities.add(((CountryModule) rates.getItem(i)).getCountryName());
        }
        // Twelve different names means the second page adds new cities instead of repeating the
        // first page.
        assertEquals(12, cities.size());
    }
}
