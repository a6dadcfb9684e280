package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.datamodule.CountryModule;
import com.chinamobile.cmccwifi.datamodule.IRHotInfoModule;
import com.chinamobile.cmccwifi.datamodule.RoamCityModule;
import com.chinamobile.cmccwifi.provider.CMCCProviderHelper;
import com.chinamobile.cmccwifi.view.WLANSelectorActivityTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import replacement.Server;

/**
 * clear, country and city are also used by other roaming tests to seed the provider.
 */
@RunWith(RobolectricTestRunner.class)
public class RoamingHotspotActivity2Test {

    /**
     * The pairs alternate column and value; an odd count throws on the last value. Values are
     * stored in the form encodeContent gives, not as plain text.
     */
    private static void insert(String table, String... pairs) {
        ContentValues row = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            row.put(pairs[i], CMCCProviderHelper.encodeContent(pairs[i + 1]));
        }
        RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://com.chinamobile.cmccwifi/" + table), row);
    }

    /**
     * The provider's database outlives a test: the roaming tables start empty, once the roaming update that a screen
     * of an earlier test fetched is in (the app writes its files some 12 s after the server replacement served them,
     * on a thread of its own).
     */
    static void clear() {
        String served = Server.state().get("roaming.served");
        // The time the data was served is in ms; served 2 s ago gives 2000 + 14000 − 4000 = 12000
        // ms of waiting. If nothing was served, there is no wait, and a time long past clamps to
        // 0.
        long wait = served == null ? 0 : Long.parseLong(served) + 14000 - System.currentTimeMillis();
        try {
            Thread.sleep(Math.max(0, wait));
        } catch (InterruptedException e) {
            // Rethrown unchecked so callers need no throws clause.
            throw new IllegalStateException(e);
        }
        // Only the two roaming tables are emptied; the search history is kept unless a test
        // deletes it.
        for (String table : new String[] {"table_roam_country", "table_roam_city"}) {
            RuntimeEnvironment.getApplication().getContentResolver().delete(Uri.parse("content://com.chinamobile.cmccwifi/" + table), null, null);
        }
    }

    /** A roaming place with one hotspot of the bundled roaming data. */
    static void country(String code, String name, String ssid) {
        // The Chinese name is name + "-cn", so Japan shows "Japan-cn".
        insert("table_roam_country", "countryCode", code, "countryName", name, "countryName_CN", name + "-cn",
                "ssid", ssid, "operatorName", "op-" + code, "authType", "web", "rate", "1");
    }

    static void city(String code, String name, String province) {
        insert("table_roam_city", "countryCode", code, "provinceCode", province, "cityName", name);
    }

    @After
    public void up() {
        Server.state().remove("down");
    }

    /** Japan has a city, France and Hong Kong have none; the roaming data service is down. */
    private static RoamingHotspotActivity2 open(Intent in) {
        Hosting.bindService();
        clear();
        // With the data service down, the list holds only the places seeded below.
        Server.state().put("down", "wlan.operator.example");
        country("FR", "France", "Orange");
        country("HK", "Hong Kong", "CSL");
        country("JP", "Japan", "Wi2");
        city("JP", "Tokyo", "");
        RoamingHotspotActivity2 a = Robolectric.buildActivity(RoamingHotspotActivity2.class, in).setup().get();
        // Lets the list load before the test reads it.
        shadowOf(a.getMainLooper()).idle();
        return a;
    }

    /**
     * Gives -1 when the place is absent; the check that Japan is not yet there relies on this.
     */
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
        // The letter header directly above a place is not clickable.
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
        // Opened for rates, the rates button is hidden because the screen is already part of that
        // flow.
        assertEquals(View.GONE, a.findViewById(R.id.iv_rate_page).getVisibility());

        int france = indexOf(a.getListView(), "France");
        // France has no cities, so it goes straight to the rates search with the country as a
        // parcel.
        a.getListView().performItemClick(null, france, france);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(RoamingRatesSearchActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("extra_roaming_hotspot", false));
        assertEquals("FR", ((CountryModule) next.getParcelableExtra("selected_country")).getCountryCode());
    }

    /**
     * Robolectric records a started screen without launching it; the test builds the next screen
     * from the recorded intent.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Gives -1 when the city is absent.
     */
    private static int city(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((RoamCityModule) list.getAdapter().getItem(i)).getCityName())) {
                return i;
            }
        }
        return -1;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Types the keyword in the roaming search, taps search and waits for the count of what it found. */
    private static ListAdapter search(RoamHotSearchListActivity a, String keyword, int found) throws Exception {
        ((EditText) a.findViewById(R.id.keywords)).setText(keyword);
        a.findViewById(R.id.select_btn).performClick();
        // The total text with "$total" replaced by the count, e.g. 4. The test waits for that
        // exact text because the search answers later.
        String total = a.getString(R.string.search_total).replace("$total", String.valueOf(found));
        Hosting.until(() -> total.equals(text(a.getWindow().getDecorView(), R.id.tv_serach_result)));
        assertEquals(total, text(a.getWindow().getDecorView(), R.id.tv_serach_result));
        return ((ListView) a.findViewById(R.id.hot_search_list_view)).getAdapter();
    }

    /** Opens the hotspot list of Japan's city from the countries, as the user taps Japan and then the city. */
    private static RoamListActivity hotspots(RoamingHotspotActivity2 countries, String name) throws Exception {
        int japan = indexOf(countries.getListView(), "Japan");
        countries.getListView().performItemClick(null, japan, japan);
        RoamingCityListActivity cities = open(RoamingCityListActivity.class,
                shadowOf(countries).getNextStartedActivityForResult().intent);
        Hosting.until(() -> cities.getListView().getAdapter() != null);
        int at = city(cities.getListView(), name);
        cities.getListView().performItemClick(null, at, at);
        return open(RoamListActivity.class, shadowOf(cities).getNextStartedActivityForResult().intent);
    }

    /** Tokyo's hotspot list, then Osaka's: back on Tokyo's, its search looks in Tokyo. */
    @Test
    public void eachCitysHotspotListSearchesItsOwnCity() throws Exception {
        Hosting.surroundings();
        RoamingHotspotActivity2 countries = open(new Intent());
        // Inserted after the country list opens but before a city list loads, so Osaka still
        // shows.
        city("JP", "Osaka", "27");
        RoamListActivity tokyo = hotspots(countries, "Tokyo");
        // Osaka's list opens after Tokyo's; Tokyo's search must still use Tokyo, so the city is
        // kept per screen.
        hotspots(countries, "Osaka");

        tokyo.findViewById(R.id.keywords).performClick();
        RoamHotSearchListActivity search = open(RoamHotSearchListActivity.class,
                shadowOf(tokyo).getNextStartedActivityForResult().intent);
        // Row 1 of the four hits for "station" comes from the data Hosting.surroundings serves.
        assertEquals("Shinjuku Station", ((IRHotInfoModule) search(search, "station", 4).getItem(1)).getLocationName());
    }

    @Test
    public void roamingDataGivesCountriesCitiesHotspotsSearchAndRates() throws Exception {
        clear();
        // Empties the search history so its order below holds only this test's keywords.
        CMCCProviderHelper.deleteSearchIRHistory(RuntimeEnvironment.getApplication().getContentResolver());
        Hosting.surroundings();
        Hosting.bindService();
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("g3wlan_pref", 0);

        // Roaming help (SetUp → roaming guide → its roaming hotspots): no roaming data yet; the screen fetches it.
        SetUpActivity setUp = open(SetUpActivity.class, new Intent());
        setUp.findViewById(R.id.rl_roaming_introduce).performClick();
        RoamHelpActivity help = open(RoamHelpActivity.class, shadowOf(setUp).getNextStartedActivityForResult().intent);
        help.findViewById(R.id.roaming_hotspot_linear).performClick();
        RoamingHotspotActivity2 empty = open(RoamingHotspotActivity2.class,
                shadowOf(help).getNextStartedActivityForResult().intent);
        // Before the fetch, no seeded place is shown.
        assertEquals(-1, indexOf(empty.getListView(), "Japan"));
        // The fetch stores its time in this preference, so a non-zero value shows the data came
        // in.
        assertTrue(Hosting.until(() -> prefs.getLong("roaming_irssid_update", 0) > 0));

        // Later, nearby hotspots → roaming: the countries of the roaming data, the common ones first.
        HotAroundListActivity nearby = WLANSelectorActivityTest.nearby();
        nearby.findViewById(R.id.roaming_btn).performClick();
        RoamingHotspotActivity2 countries = open(RoamingHotspotActivity2.class,
                shadowOf(nearby).getNextStartedActivityForResult().intent);
        ListView list = countries.getListView();
        // the common places (Hong Kong) and the eight countries, each under its letter
        assertEquals(18, list.getAdapter().getCount());
        assertEquals(1, indexOf(list, "Hong Kong"));
        int japan = indexOf(list, "Japan");
        assertEquals("日本", text(list.getAdapter().getView(japan, null, list), R.id.country_cn));

        // Japan's cities, Tokyo's roaming hotspots with Japan's rates.
        list.performItemClick(null, japan, japan);
        RoamingCityListActivity cities = open(RoamingCityListActivity.class,
                shadowOf(countries).getNextStartedActivityForResult().intent);
        Hosting.until(() -> cities.getListView().getAdapter() != null);
        ListView cityList = cities.getListView();
        assertEquals(8, cityList.getAdapter().getCount());
        int tokyo = city(cityList, "Tokyo");
        // The row reads name,province; Tokyo's province code in the served data is 13.
        assertEquals("Tokyo,13", text(cityList.getAdapter().getView(tokyo, null, cityList), R.id.city_text));
        cityList.performItemClick(null, tokyo, tokyo);
        RoamListActivity hotspots = open(RoamListActivity.class,
                shadowOf(cities).getNextStartedActivityForResult().intent);
        ListView hotspotList = hotspots.findViewById(R.id.hot_around_list_view);
        // The list can first hold rows of another type, so the wait checks the row type, not only
        // the count.
        Hosting.until(() -> WLANSelectorActivityTest.rows(hotspotList).getCount() > 0
                && WLANSelectorActivityTest.rows(hotspotList).getItem(0) instanceof IRHotInfoModule);
        ListAdapter rows = WLANSelectorActivityTest.rows(hotspotList);
        assertEquals(6, rows.getCount());
        View first = rows.getView(0, null, hotspotList);
        assertEquals("Tokyo Station", text(first, R.id.hot_title));
        // The operator, then a tab and two spaces, then the rates.
        assertEquals("Wi2 300\t  rate m 0.4, rate dc 25", text(first, R.id.hot_rates));

        // A roaming search with two keywords, both kept in its history; a blank keyword is not searched.
        hotspots.findViewById(R.id.keywords).performClick();
        RoamHotSearchListActivity search = open(RoamHotSearchListActivity.class,
                shadowOf(hotspots).getNextStartedActivityForResult().intent);
        ListAdapter stations = search(search, "station", 4);
        assertEquals("Shinjuku Station", ((IRHotInfoModule) stations.getItem(1)).getLocationName());
        ListAdapter airports = search(search, "Airport", 1);
        assertEquals("Haneda Airport Terminal 3", ((IRHotInfoModule) airports.getItem(0)).getLocationName());
        // Clearing the keyword shows the history, newest first.
        search.findViewById(R.id.clear_keyword).performClick();
        ListAdapter history = ((ListView) search.findViewById(R.id.search_history_list_view)).getAdapter();
        assertEquals("Airport", history.getItem(0));
        assertEquals("station", history.getItem(1));
        ((EditText) search.findViewById(R.id.keywords)).setText(" ");
        // A blank keyword is refused with a dialog, and no search runs.
        search.findViewById(R.id.select_btn).performClick();
        assertEquals(search.getString(R.string.not_keywords),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tip_text));

        // The rates of a chosen country and city: the rates page → Japan → Tokyo.
        hotspots.findViewById(R.id.iv_rate_page).performClick();
        // The rates page is started without a result, so getNextStartedActivity is used here.
        RoamingRatesActivity rates = open(RoamingRatesActivity.class, shadowOf(hotspots).getNextStartedActivity());
        rates.findViewById(R.id.et_choose_city).performClick();
        RoamingHotspotActivity2 choose = open(RoamingHotspotActivity2.class,
                shadowOf(rates).getNextStartedActivityForResult().intent);
        int japanToo = indexOf(choose.getListView(), "Japan");
        choose.getListView().performItemClick(null, japanToo, japanToo);
        RoamingCityListActivity rateCities = open(RoamingCityListActivity.class,
                shadowOf(choose).getNextStartedActivityForResult().intent);
        Hosting.until(() -> rateCities.getListView().getAdapter() != null);
        int tokyoToo = city(rateCities.getListView(), "Tokyo");
        rateCities.getListView().performItemClick(null, tokyoToo, tokyoToo);
        RoamingRatesSearchActivity tokyoRates = open(RoamingRatesSearchActivity.class,
                shadowOf(rateCities).getNextStartedActivity());
        ListView rateList = tokyoRates.findViewById(R.id.roam_rates_list_view);
        // Waits for rate rows, not whatever the list held before.
        Hosting.until(() -> WLANSelectorActivityTest.rows(rateList).getCount() > 0
                && WLANSelectorActivityTest.rows(rateList).getItem(0) instanceof CountryModule);
        View rate = WLANSelectorActivityTest.rows(rateList).getView(0, null, rateList);
        assertEquals("Japan / Tokyo", text(rate, R.id.tv_roam_addr));
        assertEquals("Wi2 300", text(rate, R.id.tv_operatorName));
        assertEquals("rate m 0.4, rate dc 25", text(rate, R.id.tv_rates));
        assertTrue(text(rate, R.id.hot_name).contains("docomo"));
    }
}
