package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.cmccwifi.Hosting;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.business.CityManager;
import com.chinamobile.cmccwifi.datamodule.CityModule;
import com.chinamobile.cmccwifi.provider.CMCCProviderHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CitySelectorActivityTest {

    /** The start binds the service, whose manager loads the bundled cities (assets/city.txt) on a thread of its own. */
    static void bundledCities() throws Exception {
        Hosting.bindService();
        // Waits until the provider holds at least the seven bundled cities.
        Hosting.until(() -> CMCCProviderHelper.getAllCity(RuntimeEnvironment.getApplication().getContentResolver(), true).size() >= 7);
    }

    /** Opened as the hotspot search opens it, offline: the city list fills, the located city is "failed". */
    private static CitySelectorActivity open() throws Exception {
        bundledCities();
        ActivitiesListActivityTest.offline();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The mobile type is given the same info as the active network, so a lookup by type also
        // sees the offline state.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, cm.getActiveNetworkInfo());
        CitySelectorActivity a = Robolectric.buildActivity(CitySelectorActivity.class,
                new Intent().setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).setup().get();
        // The list adapter is set asynchronously; nothing can be read before it exists.
        Hosting.until(() -> a.getListView().getAdapter() != null);
        assertEquals(a.getString(R.string.getcity_failed), ((TextView) a.findViewById(R.id.city_by_gps)).getText().toString());
        return a;
    }

    /**
     * A pick ends the screen with RESULT_OK and returns the city as the serializable extra
     * "selected_city".
     */
    private static CityModule chosen(Activity a) {
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
        return (CityModule) shadowOf(a).getResultIntent().getSerializableExtra("selected_city");
    }

    @Test
    public void citiesUnderTheirLetterAndAPickIsStoredAndReturned() throws Exception {
        CitySelectorActivity a = open();
        ListView list = a.getListView();
        // The seven bundled cities by pinyin, each letter's header before its cities: B 北京, C 成都, G 广州,
        // H 杭州, N 南京, S 上海 深圳.
        assertEquals(13, list.getAdapter().getCount());
        View header = list.getAdapter().getView(10, null, list);
        assertEquals("S", ((TextView) header.findViewById(R.id.city_tag_text)).getText().toString());
        // Header rows are disabled, so they cannot be picked.
        assertFalse(list.getAdapter().isEnabled(10));
        assertEquals("上海", ((TextView) list.getAdapter().getView(11, null, list).findViewById(R.id.city_text)).getText().toString());

        list.performItemClick(null, 11, 11);
        assertEquals(21, chosen(a).getCid());
        // The pick is stored as the default city as well as returned.
        assertEquals(21, new CityManager().getDefaultCity(a.getContentResolver()).getCid());
    }

    @Test
    public void searchByLetterOrByNameAndAnEmptyKeywordIsRefused() throws Exception {
        CitySelectorActivity a = open();
        EditText keyword = (EditText) a.findViewById(R.id.city_keyword);
        ListView results = (ListView) a.findViewById(R.id.search_list);

        // A keyword made only of spaces is refused like an empty one.
        keyword.setText(" ");
        a.findViewById(R.id.search_btn).performClick();
        assertEquals(a.getString(R.string.not_keywords), AboutActivityTest.toastText());

        keyword.setText("shang");
        a.findViewById(R.id.search_btn).performClick();
        // A search switches the screen to search mode; "shang" finds two cities, with 上海 listed
        // first.
        assertEquals(View.VISIBLE, a.findViewById(R.id.search_mode).getVisibility());
        assertEquals(2, results.getAdapter().getCount());
        assertEquals("上海", ((CityModule) results.getAdapter().getItem(0)).getCityName());

        keyword.setText("x");
        a.findViewById(R.id.search_btn).performClick();
        // A keyword with no match shows the empty view.
        assertEquals(View.VISIBLE, a.findViewById(R.id.search_empty).getVisibility());

        // Searching by a Chinese name also works and gives a single result.
        keyword.setText("广州");
        a.findViewById(R.id.search_btn).performClick();
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(1, results.getAdapter().getCount());
        results.performItemClick(null, 0, 0);
        assertEquals(20, chosen(a).getCid());
    }
}
