package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.datamodule.RoamCityModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RoamingCityListActivityTest {

    /** Opened as the roaming place list opens it for Japan. */
    private static RoamingCityListActivity open(String flag) throws Exception {
        Hosting.bindService();
        RoamingHotspotActivity2Test.clear();
        RoamingHotspotActivity2Test.country("JP", "Japan", "Wi2");
        RoamingHotspotActivity2Test.city("JP", "Tokyo", "KT");
        RoamingHotspotActivity2Test.city("JP", "Osaka", "");
        Intent in = new Intent().putExtra("countryCode", "JP").putExtra("countryName", "Japan").putExtra("rates", "1");
        if (flag != null) {
            in.putExtra("isRoamOrRates", flag);
        }
        RoamingCityListActivity a = Robolectric.buildActivity(RoamingCityListActivity.class, in).setup().get();
        for (int i = 0; i < 500 && a.getListView().getAdapter() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return a;
    }

    private static String row(ListView list, int i) {
        return ((RoamCityModule) list.getAdapter().getItem(i)).getCityName();
    }

    @Test
    public void citiesUnderTheirLetterAndACityOpensItsHotspots() throws Exception {
        RoamingCityListActivity a = open(null);
        ListView list = a.getListView();
        // The "All" header, the all-cities row, then each letter header before its cities, in
        // alphabetical order.
        assertEquals(Arrays.asList("All", "全部城市和地区", "O", "Osaka", "T", "Tokyo"),
                Arrays.asList(row(list, 0), row(list, 1), row(list, 2), row(list, 3), row(list, 4), row(list, 5)));
        TextView tokyo = (TextView) list.getAdapter().getView(5, null, list).findViewById(R.id.city_text);
        // A city row reads name,province; Tokyo's province is KT.
        assertEquals("Tokyo,KT", tokyo.getText().toString());
        assertFalse(list.getAdapter().isEnabled(0));
        assertTrue(list.getAdapter().isEnabled(1));
        assertFalse(list.getAdapter().isEnabled(4));
        assertEquals(View.VISIBLE, a.findViewById(R.id.zimulist).getVisibility());
        // the index bar's "S" goes to the next letter that has cities
        assertEquals(4, ((SectionIndexer) list.getAdapter()).getPositionForSection('S' - 'A' + 1));

        // Position 5 is Tokyo.
        list.performItemClick(null, 5, 5);
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(RoamListActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals("JP", next.intent.getStringExtra("countryCode"));
        assertEquals("Tokyo", next.intent.getStringExtra("cityName"));

        // a hotspot picked further on is handed back
        shadowOf(a).receiveResult(next.intent, 111, new Intent().putExtra("ssid", "Wi2"));
        // The code 111 from the hotspot list is passed on unchanged.
        assertEquals(111, shadowOf(a).getResultCode());
        assertEquals("Wi2", shadowOf(a).getResultIntent().getStringExtra("ssid"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void forRatesAllCitiesSearchesTheWholeCountry() throws Exception {
        RoamingCityListActivity a = open("isRates");
        // "isRates" changes the title, and the all-cities row leads to the rates search instead of
        // the hotspot list.
        assertEquals("漫游热点选择", ((TextView) a.findViewById(R.id.text_topbar)).getText().toString());
        a.getListView().performItemClick(null, 1, 1);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(RoamingRatesSearchActivity.class.getName(), next.getComponent().getClassName());
        // Name, code and an empty city: the rates of the whole country.
        assertEquals(Arrays.asList("Japan", "JP", ""), next.getStringArrayListExtra("selected_city"));
    }
}
