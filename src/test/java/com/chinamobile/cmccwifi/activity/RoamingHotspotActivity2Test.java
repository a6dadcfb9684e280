package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.datamodule.CountryModule;
import com.chinamobile.cmccwifi.provider.CMCCProviderHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class RoamingHotspotActivity2Test {

    private static void insert(String table, String... pairs) {
        ContentValues row = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            row.put(pairs[i], CMCCProviderHelper.encodeContent(pairs[i + 1]));
        }
        RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://com.chinamobile.cmccwifi/" + table), row);
    }

    /** The provider's database outlives a test: the roaming tables start empty. */
    static void clear() {
        for (String table : new String[] {"table_roam_country", "table_roam_city"}) {
            RuntimeEnvironment.getApplication().getContentResolver().delete(Uri.parse("content://com.chinamobile.cmccwifi/" + table), null, null);
        }
    }

    /** A roaming place with one hotspot of the bundled roaming data. */
    static void country(String code, String name, String ssid) {
        insert("table_roam_country", "countryCode", code, "countryName", name, "countryName_CN", name + "-cn",
                "ssid", ssid, "operatorName", "op-" + code, "authType", "web", "rate", "1");
    }

    static void city(String code, String name, String province) {
        insert("table_roam_city", "countryCode", code, "provinceCode", province, "cityName", name);
    }

    /** Japan has a city, France and Hong Kong have none. */
    private static RoamingHotspotActivity2 open(Intent in) {
        Hosting.bindService();
        clear();
        country("FR", "France", "Orange");
        country("HK", "Hong Kong", "CSL");
        country("JP", "Japan", "Wi2");
        city("JP", "Tokyo", "");
        RoamingHotspotActivity2 a = Robolectric.buildActivity(RoamingHotspotActivity2.class, in).setup().get();
        shadowOf(a.getMainLooper()).idle();
        return a;
    }

    private static int indexOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((CountryModule) list.getAdapter().getItem(i)).getCountryName())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void commonPlacesFirstThenLettersAndAPlaceWithCitiesOpensItsCityList() {
        RoamingHotspotActivity2 a = open(new Intent());
        ListView list = a.getListView();
        ListAdapter rows = list.getAdapter();
        // the common places and, under its letter, each place
        assertEquals(8, rows.getCount());
        assertEquals(0, indexOf(list, "常用漫游热点地区"));
        assertEquals(1, indexOf(list, "Hong Kong"));
        int japan = indexOf(list, "Japan");
        assertEquals(japan - 1, indexOf(list, "J"));
        assertFalse(rows.isEnabled(japan - 1));
        assertTrue(rows.isEnabled(japan));
        TextView cn = (TextView) rows.getView(japan, null, list).findViewById(R.id.country_cn);
        assertEquals("Japan-cn", cn.getText().toString());

        list.performItemClick(null, japan, japan);
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(RoamingCityListActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals("JP", next.intent.getStringExtra("countryCode"));
        assertEquals("Japan", next.intent.getStringExtra("countryName"));
        // the chosen place is now a recent one
        assertEquals("JP", CMCCProviderHelper.getAllCountry(a.getContentResolver(), false).get(0).getCountryCode());

        a.findViewById(R.id.iv_rate_page).performClick();
        Intent rates = shadowOf(a).getNextStartedActivity();
        assertEquals(RoamingRatesActivity.class.getName(), rates.getComponent().getClassName());
    }

    @Test
    public void forRatesAPlaceWithoutCitiesOpensItsRates() {
        // as the rates screen opens it
        RoamingHotspotActivity2 a = open(new Intent().putExtra("isRoamOrRates", "isRates"));
        assertEquals("漫游热点选择", ((TextView) a.findViewById(R.id.text_topbar)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.iv_rate_page).getVisibility());

        int france = indexOf(a.getListView(), "France");
        a.getListView().performItemClick(null, france, france);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(RoamingRatesSearchActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("extra_roaming_hotspot", false));
        assertEquals("FR", ((CountryModule) next.getParcelableExtra("selected_country")).getCountryCode());
    }
}
